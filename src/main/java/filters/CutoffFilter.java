/*
 * Predicate over download job JSON objects, built with a time cutoff. Every kind runs the same
 * rule: keep a job whose state is queued or downloading, or whose updatedAt is at or after the
 * cutoff.
 */
package filters;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Merged predicates over jobs, against a time cutoff; the kind fixes the rule. Kind 1: the job
 * still owns its transfer lock, being queued or downloading, or updated since the cutoff.
 */
public final class CutoffFilter implements Function1 {

    public final long cutoff;
    public final int kind;

    public CutoffFilter(long cutoff, int kind) {
        this.cutoff = cutoff;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            default: {
                JSONObject job = (JSONObject) value;
                // A job without updatedAt reads as 0, so it passes only when active or when the
                // cutoff is 0 or below. With cutoff 1000, a completed job with updatedAt 1000
                // passes and one with 999 does not.
                return CollectionsKt.listOf(new String[] { "queued", "downloading" }).contains(job.optString("state"))
                        || job.optLong("updatedAt", 0L) >= this.cutoff;
            }
        }
    }
}
