// Replacement of the B4A JSONParser (and its JSONGenerator): JSON text <-> Map.MyMap / ArrayList trees, on org.json.
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {
    private JSONTokener tokener;

    public void Initialize(String text) {
        tokener = new JSONTokener(text);
    }

    public List NextArray() throws JSONException {
        Object v = tokener.nextValue();
        if (!(v instanceof JSONArray))
            throw new JSONException("JSON array expected, found " + v);
        List list = new List();
        list.setObject(toList((JSONArray) v));
        return list;
    }

    public Map NextObject() throws JSONException {
        Object v = tokener.nextValue();
        if (!(v instanceof JSONObject))
            throw new JSONException("JSON object expected, found " + v);
        Map map = new Map();
        map.setObject(toMap((JSONObject) v));
        return map;
    }

    private static Object fromJson(Object v) throws JSONException {
        if (v == JSONObject.NULL)
            return null;
        if (v instanceof JSONObject)
            return toMap((JSONObject) v);
        if (v instanceof JSONArray)
            return toList((JSONArray) v);
        return v;
    }

    private static Map.MyMap toMap(JSONObject o) throws JSONException {
        Map.MyMap m = new Map.MyMap();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, fromJson(o.get(k)));
        }
        return m;
    }

    private static ArrayList<Object> toList(JSONArray a) throws JSONException {
        ArrayList<Object> l = new ArrayList<Object>(a.length());
        for (int i = 0; i < a.length(); i++)
            l.add(fromJson(a.get(i)));
        return l;
    }

    public static class JSONGenerator {
        private Object root;

        public void Initialize(Map map) throws JSONException {
            root = toJson(map.getObject());
        }

        public void Initialize2(List list) throws JSONException {
            root = toJson(list.getObject());
        }

        public String ToPrettyString(int indent) throws JSONException {
            return root instanceof JSONObject ? ((JSONObject) root).toString(indent) : ((JSONArray) root).toString(indent);
        }

        private static Object toJson(Object v) throws JSONException {
            if (v instanceof Map || v instanceof List)
                v = ((anywheresoftware.b4a.AbsObjectWrapper<?>) v).getObjectOrNull();
            if (v == null)
                return JSONObject.NULL;
            if (v instanceof java.util.Map) {
                JSONObject o = new JSONObject();
                for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) v).entrySet())
                    o.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                return o;
            }
            if (v instanceof java.util.List || v instanceof Object[]) {
                JSONArray a = new JSONArray();
                Iterable<?> items = v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : (java.util.List<?>) v;
                for (Object item : items)
                    a.put(toJson(item));
                return a;
            }
            if (v instanceof String || v instanceof Number || v instanceof Boolean)
                return v;
            return String.valueOf(v);
        }
    }
}
