/*
 * Orders MessageEvent objects by sentAtMillis, oldest first, using Kotlin's compareValues on the
 * boxed longs.
 */
package app.messagepush;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class EventTimeComparator implements Comparator {
	public final int compare(Object obj, Object obj2) {
		return ComparisonsKt.compareValues(((MessageEvent) obj).sentAtMillis, ((MessageEvent) obj2).sentAtMillis);
	}
}
