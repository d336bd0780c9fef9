/*
 * Exposes one public static, mutable list of tags that starts empty.
 */
package cn.lanriza.api.kmip.logger;

import cn.lanriza.api.kmip.enumeration.Tag;

import java.util.ArrayList;
import java.util.List;

public class NotSecretTags {
    public static final List<Tag> tags = new ArrayList<>();
}
