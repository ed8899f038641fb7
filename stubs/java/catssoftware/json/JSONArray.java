// Replacement for the catssoftware.json library, with only the members this app calls; the parsing is
// the platform's org.json.
package catssoftware.json;

public class JSONArray {
    private final org.json.JSONArray _a;

    public JSONArray(String s) {
        _a = parse(s, org.json.JSONArray.class);
    }

    static <T> T parse(String s, Class<T> type) {
        try {
            return type.cast(new org.json.JSONTokener(s).nextValue());
        } catch (org.json.JSONException | ClassCastException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int length() {
        return _a.length();
    }

    public JSONObject getJSONObject(int index) {
        return new JSONObject(_a.optJSONObject(index));
    }
}
