package cn.lanriza.api.net.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Header fields in the order added; names match case-insensitively. Plain lists, so the Gson copy
 * of ConnectionProperties keeps them.
 */
public class HttpHeaders {
    final List<String> names = new ArrayList<String>();
    final List<String> values = new ArrayList<String>();

    public HttpHeaders append(String name, String value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /**
     * Pairs already present with the same value are not added again, so a request resent through
     * several pools keeps one copy of the custom headers.
     */
    public HttpHeaders append(HttpHeaders other) {
        if (other != null) {
            for (int i = 0; i < other.names.size(); i++) {
                if (!contains(other.names.get(i), other.values.get(i))) {
                    append(other.names.get(i), other.values.get(i));
                }
            }
        }
        return this;
    }

    public HttpHeaders set(String name, String value) {
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equalsIgnoreCase(name)) {
                names.remove(i);
                values.remove(i);
            }
        }
        return append(name, value);
    }

    public String firstValue(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return values.get(i);
            }
        }
        return null;
    }

    private boolean contains(String name, String value) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name) && values.get(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i)).append(": ").append(values.get(i)).append("\r\n");
        }
        return sb.toString();
    }
}
