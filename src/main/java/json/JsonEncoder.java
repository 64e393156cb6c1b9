/*
 * Turns event maps into JSON text and back with one Gson configured once per encoder.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/** Map <-> JSON text for the statistics events; whole numbers stay longs. */
public class JsonEncoder {
    private final Gson gson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    public String toJson(Map<String, Object> map) {
        return gson.toJson(map);
    }

    public HashMap<String, Object> fromJson(String json) {
        return gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType());
    }
}
