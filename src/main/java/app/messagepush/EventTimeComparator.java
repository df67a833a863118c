package app.messagepush;

import com.google.android.gms.internal.measurement.gg;

import java.util.Comparator;

/**
 * Orders MessageEvent values by sentAtMillis alone. Events from the same millisecond compare as
 * equal.
 */
public final class EventTimeComparator implements Comparator {
	public final int compare(Object obj, Object obj2) {
		return gg.e(((MessageEvent) obj).sentAtMillis, ((MessageEvent) obj2).sentAtMillis);
	}
}
