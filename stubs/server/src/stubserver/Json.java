/* Part of the server stand-in: small helpers to build JSON replies. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Json {

    private Json() {
    }

    /** {"status":status,"message":message, key: value, ...}; values go through Gson. */
    public static JsonObject envelope(int status, String message, Object... keysAndValues) {
        JsonObject object = object(keysAndValues);
        object.addProperty("status", status);
        object.addProperty("message", message);
        return object;
    }

    /** An object of key/value pairs; values go through Gson. */
    public static JsonObject object(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            object.add(String.valueOf(keysAndValues[i]), tree(keysAndValues[i + 1]));
        }
        return object;
    }

    public static JsonElement tree(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : StubServer.GSON.toJsonTree(value);
    }

    /** A deep copy of an array of the seed data, so that the seed stays as it was. */
    public static JsonArray copy(JsonArray array) {
        return array == null ? new JsonArray() : array.deepCopy();
    }
}
