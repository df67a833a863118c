/*
 * Static helper that reads a JSON string field with optString and trims it, so missing and
 * whitespace-only values both come back as "", and non-string values come back as their text form.
 */
package json;

import kotlin.text.StringsKt;

import org.json.JSONObject;

/** JSON reading shared by the download code. */
public final class JsonUtils {

    private JsonUtils() {}

    /** The string under key, trimmed; "" when it is missing. */
    public static String optStringValue(JSONObject object, String key) {
        return StringsKt.trim((CharSequence) object.optString(key)).toString();
    }
}
