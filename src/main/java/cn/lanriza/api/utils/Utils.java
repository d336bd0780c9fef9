/*
 * Holds the shared Gson instance, which leaves HTML characters unescaped, and one constant.
 */
package cn.lanriza.api.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Utils {

    public static final Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

    public static final int MIN_DATACENTER_PRIORITY = -100;
}
