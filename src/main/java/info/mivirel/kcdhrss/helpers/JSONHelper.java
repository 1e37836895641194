package info.mivirel.kcdhrss.helpers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON through fastjson: lenient (unquoted keys, any case of a field's name, dates as text or
 * numbers). parseObject gives null, never an exception, for null or bad input.
 */
public class JSONHelper {

    private static final ParserConfig config = new ParserConfig();
    /** Writes the models' own (PascalCase) fields, not their getters. */
    private static final SerializeConfig fields = new SerializeConfig(true);

    static {
        // org.json values (JSONObjectResponseInfo) are read as text and handed to org.json.
        ObjectDeserializer orgJson = new ObjectDeserializer() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
                Object value = parser.parse();
                if (value == null)
                    return null;
                try {
                    String text = JSON.toJSONString(value);
                    return (T) (type == org.json.JSONArray.class ? new org.json.JSONArray(text) : new org.json.JSONObject(text));
                } catch (org.json.JSONException e) {
                    return null;
                }
            }

            @Override
            public int getFastMatchToken() {
                return 0;
            }
        };
        config.putDeserializer(org.json.JSONObject.class, orgJson);
        config.putDeserializer(org.json.JSONArray.class, orgJson);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null)
            return null;
        try {
            return JSON.<T>parseObject(json, (java.lang.reflect.Type) clazz, config);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(String json, Class<T> clazz) {
        List<T> list = null;
        try {
            list = json == null ? null : JSON.parseArray(json, clazz, config);
        } catch (Exception e) {
            list = null;
        }
        T[] result = (T[]) Array.newInstance(clazz, list == null ? 0 : list.size());
        return list == null ? result : list.toArray(result);
    }

    public static String toJSON(Object value) {
        return JSON.toJSONString(value, fields);
    }
}
