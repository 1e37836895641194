/*
 * Wraps fastjson parsing and writing, so callers get null or an empty array instead of exceptions.
 */
package info.mivirel.kcdhrss.helpers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.lang.reflect.Array;
import java.util.List;

/**
 * JSON through fastjson: lenient (unquoted keys, any case of a field's name, dates as text or
 * numbers). parseObject gives null, never an exception, for null or bad input.
 */
public class JSONHelper {

    /** Writes the models' own (PascalCase) fields, not their getters. */
    private static final SerializeConfig fields = new SerializeConfig(true);

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null)
            return null;
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(String json, Class<T> clazz) {
        List<T> list = null;
        try {
            list = json == null ? null : JSON.parseArray(json, clazz);
        } catch (Exception e) {
            list = null;
        }
        // Array.newInstance builds a real clazz[] because a generic T[] cannot be created
        // directly. It is sized exactly to the list, so toArray fills and returns this same array.
        T[] result = (T[]) Array.newInstance(clazz, list == null ? 0 : list.size());
        return list == null ? result : list.toArray(result);
    }

    public static String toJSON(Object value) {
        return JSON.toJSONString(value, fields);
    }
}
