/*
 * Parses two JSON texts with the shared Gson instance and decides whether they are equal while
 * skipping named fields and ignoring array order. compareElements dispatches on the element kind
 * to primitive, object or array comparison, and the object and array paths call back into it for
 * each child, carrying the same ignore list down every level. Numbers are compared by value,
 * objects by their remaining key sets and values, and arrays as multisets with one-to-one
 * matching.
 */
package cn.lanriza.api.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 忽略字段和顺序比较JSON文本是否等同
 */
public class JsonComparator {

    // 比较 JSON 文本是否等同
    public static boolean isJsonEqual(String json1, String json2, List<String> ignoreFields) {
        // Gson returns null for null input, and a null element makes the comparison false rather
        // than throwing.
        JsonElement element1 = Utils.gson.fromJson(json1, JsonElement.class);
        JsonElement element2 = Utils.gson.fromJson(json2, JsonElement.class);
        return compareElements(element1, element2, ignoreFields);
    }

    // 递归比较两个 JsonElement
    private static boolean compareElements(JsonElement a, JsonElement b, List<String> ignoreFields) {
        // Elements of different kinds, such as an object against an array or a primitive against
        // JSON null, are never equal.
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }

        if (a.isJsonNull()) {
            return true;
        }

        if (a.isJsonPrimitive()) {
            return comparePrimitives(a.getAsJsonPrimitive(), b.getAsJsonPrimitive());
        }

        if (a.isJsonObject()) {
            return compareObjects(a.getAsJsonObject(), b.getAsJsonObject(), ignoreFields);
        }

        if (a.isJsonArray()) {
            return compareArrays(a.getAsJsonArray(), b.getAsJsonArray(), ignoreFields);
        }

        return false;
    }

    // 比较原始类型 (数字, 字符串, 布尔)
    private static boolean comparePrimitives(JsonPrimitive p1, JsonPrimitive p2) {
        // 处理数字精度问题 (如 1.0 和 1 应视为相等)
        if (p1.isNumber() && p2.isNumber()) {
            // Comparing BigDecimal values with compareTo ignores scale and notation, so 2e1 and 20
            // compare equal.
            return p1.getAsBigDecimal().compareTo(p2.getAsBigDecimal()) == 0;
        }
        return p1.equals(p2);
    }

    // 比较 JSON 对象，忽略指定字段
    private static boolean compareObjects(JsonObject o1, JsonObject o2, List<String> ignoreFields) {
        // 过滤掉需要忽略的字段
        Set<String> fieldsToIgnore = new HashSet<>(ignoreFields);
        // Copies are taken so that removeAll below does not alter the parsed objects themselves.
        Set<String> keys1 = new HashSet<>(o1.keySet());
        Set<String> keys2 = new HashSet<>(o2.keySet());

        keys1.removeAll(fieldsToIgnore);
        keys2.removeAll(fieldsToIgnore);

        // After removing ignored names the key sets must match exactly: ignoring "id",
        // {"id":1,"v":2} and {"id":9,"v":2} pass this check, while an extra non-ignored key fails
        // it.
        if (!keys1.equals(keys2)) {
            return false;
        }

        // 递归比较每个字段
        for (String key : keys1) {
            // The same ignore list is passed down, so an ignored name is skipped in nested objects
            // at any depth.
            if (!compareElements(o1.get(key), o2.get(key), ignoreFields)) {
                return false;
            }
        }

        return true;
    }

    // 比较 JSON 数组 (无序)
    private static boolean compareArrays(JsonArray a1, JsonArray a2, List<String> ignoreFields) {
        // Equal sizes are required up front, so each element of a1 must consume a distinct element
        // of a2.
        if (a1.size() != a2.size()) {
            return false;
        }

        // 转换为可操作的 List
        List<JsonElement> list1 = new ArrayList<>();
        for (JsonElement jsonElement : a1) {
            list1.add(jsonElement);
        }

        List<JsonElement> list2 = new ArrayList<>();
        for (JsonElement jsonElement : a2) {
            list2.add(jsonElement);
        }

        // 逐个匹配元素 (忽略顺序)
        for (JsonElement e1 : list1) {
            boolean matched = false;
            for (int i = 0; i < list2.size(); i++) {
                if (compareElements(e1, list2.get(i), ignoreFields)) {
                    matched = true;
                    // Removing the match means one element of a2 cannot satisfy two elements of
                    // a1: [1,1] against [1,2] matches the first 1, then finds no second 1 and
                    // returns false.
                    list2.remove(i); // 避免重复匹配
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }

        return true;
    }
}
