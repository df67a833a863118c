/*
 * Adapts a Kotlin one-argument function to several small transformations, and an integer kind
 * fixed at construction picks which one runs. Instances are passed wherever a Function1 is
 * expected, such as a map or filter over ffprobe lines, map entries or JSON jobs.
 */
package com.alravo.app.player;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Merged one-argument functions; the kind fixes what it computes. 2: is the text blank; 4: a map
 * entry as key:value; 6 and 7: a line of ffprobe output, trimmed; 8: is the line non-empty; 13: a
 * job's id; any other kind: a byte as two lowercase hex digits (hashes are joined from these).
 */
public final class PlayerFunction implements Function1 {

    public final int kind;

    public PlayerFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        // The value is cast to the type its kind expects, so passing a value that does not match
        // the kind fails with ClassCastException.
        switch (this.kind) {
            case 2:
                return StringsKt.isBlank((CharSequence) value);
            case 4: {
                Map.Entry entry = (Map.Entry) value;
                return entry.getKey() + ":" + entry.getValue();
            }
            case 6:
            case 7:
                return StringsKt.trim((CharSequence) value).toString();
            case 8:
                // Only the length is checked, so a line of spaces passes here even though kind 2
                // would call it blank.
                return ((CharSequence) value).length() > 0;
            case 13:
                // optString returns "" when the job has no id.
                return ((JSONObject) value).optString("id");
            default:
                // Every unlisted kind lands here, including 17, which DispatchTask builds as a
                // reply callback. Byte 10 gives "0a", and byte -1 gives "ff" because the formatter
                // treats negative bytes as unsigned.
                return String.format("%02x", (Byte) value);
        }
    }
}
