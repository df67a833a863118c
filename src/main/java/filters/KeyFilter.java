/*
 * Tests cache map entries against a file name. Every kind hashes the entry's key with
 * DownloadRegistry.sha256Key, appends ".json", and compares the result with name.
 */
package filters;

import app.download2.DownloadRegistry;

import java.util.Map;

/**
 * Merged predicates over cache entries, against a file name; the kind fixes the rule. Kind 2: the
 * entry's progress file (sha256 of its id, .json) is that file.
 */
public final class KeyFilter {

    public final String name;
    public final int kind;

    public KeyFilter(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    public final boolean matches(Map.Entry<String, ?> entry) {
        switch (this.kind) {
            default:
                // The match is exact and case-sensitive, so name must be built in the same text
                // form that sha256Key returns.
                return (DownloadRegistry.sha256Key(entry.getKey()) + ".json").equals(this.name);
        }
    }
}
