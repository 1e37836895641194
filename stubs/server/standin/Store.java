/*
 * Stand-in server (tests and the start): in-memory tables, each seeded from stubs/data/standin/<table>.json
 * (a JSON array of objects) on first use.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
    /** Files served by the CDN, by key (uploads land here). */
    public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

    public synchronized JSONArray table(String name) {
        JSONArray table = tables.get(name);
        if (table == null) {
            String seed = resource("/standin/" + name + ".json");
            table = seed == null ? new JSONArray() : JSON.parseArray(seed);
            tables.put(name, table);
        }
        return table;
    }

    /** The rows of a table whose field equals the value. */
    public synchronized List<JSONObject> find(String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object row : table(table))
            if (String.valueOf(((JSONObject) row).get(field)).equals(String.valueOf(value)))
                rows.add((JSONObject) row);
        return rows;
    }

    public synchronized JSONObject first(String table, String field, Object value) {
        List<JSONObject> rows = find(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds the row with the next free integer "Id" (or the given idField) and returns it. */
    public synchronized JSONObject insert(String table, String idField, JSONObject row) {
        int max = 0;
        for (Object each : table(table))
            max = Math.max(max, ((JSONObject) each).getIntValue(idField));
        row.put(idField, max + 1);
        table(table).add(row);
        return row;
    }

    /** One page (1-based) of the rows. */
    public static <T> List<T> page(List<T> rows, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size())));
    }

    public static String resource(String name) {
        try {
            InputStream in = Store.class.getResourceAsStream(name);
            if (in == null)
                return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            return new String(bytes.toByteArray(), "utf-8");
        } catch (Exception e) {
            return null;
        }
    }
}
