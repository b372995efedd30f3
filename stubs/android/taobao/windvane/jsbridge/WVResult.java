// Stand-in for WindVane's WVResult (the hybrid container's JS-bridge answer), which can't be had: the
// data a bridge call answers with, as one JSON object.
package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WVResult {
    private final JSONObject data = new JSONObject();

    public void addData(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String toJsonString() {
        return data.toString();
    }
}
