// Replacement for the catssoftware.json library, with only the members this app calls. It hands the
// parsing on to the platform's org.json, which keeps the document's key order; nested objects wrap the
// same org.json object, so put on them changes the object they came from.
package catssoftware.json;

import java.util.Iterator;

public class JSONObject {
    final org.json.JSONObject _o;

    JSONObject(org.json.JSONObject o) {
        _o = o;
    }

    public JSONObject(String s) {
        this(JSONArray.parse(s, org.json.JSONObject.class));
    }

    public int length() {
        return _o.length();
    }

    public String getKeyAt(int index) {
        Iterator<String> keys = _o.keys();
        for (int i = 0; i < index; i++) {
            keys.next();
        }
        return keys.next();
    }

    public Object get(int index) {
        return get(getKeyAt(index));
    }

    public Object get(String key) {
        Object v = _o.opt(key);
        return v instanceof org.json.JSONObject ? new JSONObject((org.json.JSONObject) v) : v;
    }

    public boolean has(String key) {
        return _o.has(key);
    }

    public String getString(String key) {
        return _o.optString(key);
    }

    public int getInt(String key) {
        return _o.optInt(key);
    }

    public boolean getBoolean(String key) {
        return _o.optBoolean(key);
    }

    public JSONObject getJSONObject(String key) {
        org.json.JSONObject o = _o.optJSONObject(key);
        return o == null ? null : new JSONObject(o);
    }

    public JSONObject put(String key, Object value) {
        try {
            _o.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
