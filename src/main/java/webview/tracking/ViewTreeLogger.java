/*
 * Logs a debug snapshot of an activity's view hierarchy. A breadth-first walk from the window's
 * decor view, capped at 5000 views, counts views per class, attached views, and WebView,
 * SurfaceView, TextureView and FlutterView instances. WebViews met on the way go into a shared
 * static list of weak references, numbered from a static counter, and each dump reports how many
 * are attached, detached or cleared. All state is static and unsynchronized; reset turns logging
 * off, removes clearRunnable from the main-looper handler and drops lastWebView, but keeps the
 * tracked list and counter.
 */
package webview.tracking;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alravo.app.player.PlayerFunction;

import io.flutter.embedding.android.FlutterView;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import media.Strings;

import ordering.IndexedComparator;

import tasks.IndexedRunnable;

public abstract class ViewTreeLogger {

  private static final String TAG = "ALRAVO_VIEWTREE";
  /**
   * Upper bound on views visited per dump; if views are still queued when it is reached, the log
   * shows truncated=1.
   */
  private static final int MAX_TRAVERSAL = 5000;
  public static boolean enabled;
  public static int webViewCounter;
  public static WeakReference lastWebView;
  /**
   * dumpViewTree adds to this list only while it holds fewer than 128 entries, and each entry
   * keeps only a weak reference to its WebView.
   */
  public static final ArrayList trackedWebViews = new ArrayList<>();
  public static final Handler handler = new Handler(Looper.getMainLooper());
  public static final IndexedRunnable clearRunnable = new IndexedRunnable(4);

  public ViewTreeLogger() {}

  public static void reset() {
    enabled = false;
    handler.removeCallbacks(clearRunnable);
    lastWebView = null;
  }

  public static void dumpViewTree(Activity activity) {
    // Requires both the enabled flag and debug-level logging (3 is Log.DEBUG) for the tag;
    // otherwise nothing is traversed.
    if (!enabled || !Log.isLoggable(TAG, 3)) {
      return;
    }

    final View windowDecorView = activity.getWindow().getDecorView();

    // A FIFO queue makes the walk breadth-first from the decor view.
    final ArrayDeque queue = new ArrayDeque<>();
    queue.addLast(windowDecorView);

    final HashMap classCounts = new HashMap<>();
    int traversed = 0;
    int attachedCount = 0;
    int webViewCount = 0;
    int surfaceViewCount = 0;
    int textureViewCount = 0;
    int flutterViewCount = 0;

    while (!queue.isEmpty() && traversed < MAX_TRAVERSAL) {
      final View view = (View) queue.removeFirst();

      traversed++;
      if (view.isAttachedToWindow()) {
        attachedCount++;
      }

      // Anonymous classes have an empty simple name, so they are counted together under
      // AnonymousView.
      String simpleName = view.getClass().getSimpleName();
      if (StringsKt.isBlank(simpleName)) {
        simpleName = "AnonymousView";
      }

      final Integer current = (Integer) classCounts.get(simpleName);
      int updated = 0;
      if (current != null) {
        updated = current;
      }

      classCounts.put(simpleName, updated + 1);

      if (view instanceof WebView) {
        ++webViewCount;
        final ArrayList webViews = trackedWebViews;

        // Matching is by identity with each referent, so a WebView still tracked is not added
        // again on later dumps.
        boolean found = false;
        if (!webViews.isEmpty()) {
          for (final Object trackedWebView : webViews) {
            final TrackedWebView tracked = (TrackedWebView) trackedWebView;

            if (tracked.ref.get() == view) {
              found = true;
              break;
            }
          }
        }

        if (!found) {
          // Drop cleared references once the list is full.
          if (webViews.size() >= 128) {
            // In-place compaction: delta is the write index for live entries, which keep their
            // order, and the tail from delta onward is then removed from the last index backwards.
            // For example 128 entries with 5 cleared shrink to 123, and the new WebView makes 124.
            final ArrayList deadRefs = webViews;
            int delta = 0;
            int last = deadRefs.size() - 1;
            int first = 0;
            if (first <= last) {
              while (true) {
                final TrackedWebView tracked = (TrackedWebView) deadRefs.get(first);
                final boolean deadRefStatus = tracked.ref.get() == null;

                if (!deadRefStatus) {
                  if (delta != first) {
                    deadRefs.set(delta, tracked);
                  }
                  ++delta;
                }
                if (first == last) {
                  break;
                }
                ++first;
              }
            }
            if (delta < deadRefs.size()) {
              final int fromIndex = delta;
              int toIndex = deadRefs.size() - 1;
              if (fromIndex <= toIndex) {
                while (true) {
                  deadRefs.remove(toIndex);
                  if (toIndex == fromIndex) {
                    break;
                  }
                  --toIndex;
                }
              }
            }
          }

          // When all 128 entries are still live, the new WebView is skipped and webViewCounter
          // does not advance, so the counter only counts additions.
          if (webViews.size() < 128) {
            webViews.add(new TrackedWebView(++webViewCounter, new WeakReference(view)));
          }
        }
      }

      if (view instanceof SurfaceView) {
        ++surfaceViewCount;
      }

      if (view instanceof TextureView) {
        ++textureViewCount;
      }

      if (view instanceof FlutterView) {
        ++flutterViewCount;
      }

      if (view instanceof ViewGroup) {
        final ViewGroup viewGroup = (ViewGroup) view;
        final int childCount = viewGroup.getChildCount();
        if (childCount > 0) {
          int index;
          for (index = 0; index < childCount; index++) {
            final View child = viewGroup.getChildAt(index);
            if (child != null) {
              queue.addLast(child);
            }
          }
        }
      }
    }

    final Set entrySet = classCounts.entrySet();

    // Entries are ordered by the IndexedComparator with ties broken by class name, and the first
    // 15 are joined with commas; the -1 limit adds no further truncation, and PlayerFunction
    // formats each entry.
    final IndexedComparator valueComparator = new IndexedComparator(2);

    final ChainedEntryComparator entryComparator = new ChainedEntryComparator(valueComparator);

    final String topClassesStr =
        CollectionsKt.joinToString(
            CollectionsKt.take(CollectionsKt.sortedWith(entrySet, entryComparator), 15),
            ",",
            "",
            "",
            -1,
            "...",
            new PlayerFunction(4));

    int reachableAttached = 0;
    int reachableDetached = 0;
    int cleared = 0;

    // Classifies every tracked entry, not only the WebViews met in this walk.
    for (final Iterator iterator = trackedWebViews.iterator(); iterator.hasNext(); ) {
      final TrackedWebView tracked = (TrackedWebView) iterator.next();
      final WeakReference ref = tracked.ref;
      final WebView webView = (WebView) ref.get();
      if (webView == null) {
        ++cleared;
      } else if (webView.isAttachedToWindow()) {
        ++reachableAttached;
      } else {
        ++reachableDetached;
      }
    }

    // observed is the cumulative counter across all dumps, while webview_count below counts only
    // WebViews met in this walk.
    Log.d(
        TAG,
        Strings.builderOf(
                "event=webview_weakrefs observed=",
                webViewCounter,
                " attached_reachable=",
                reachableAttached,
                " detached_reachable=")
            .append(reachableDetached)
            .append(" cleared=")
            .append(cleared)
            .toString());

    final int truncated;
    if (!queue.isEmpty()) {
      truncated = 1;
    } else {
      truncated = 0;
    }

    StringBuilder sb =
        Strings.builderOf(
            "event=view_tree attached_count=",
            attachedCount,
            " traversed=",
            traversed,
            " webview_count=");
    Strings.appendFields(sb, webViewCount, " surface_count=", surfaceViewCount, " texture_count=");
    Strings.appendFields(sb, textureViewCount, " flutter_count=", flutterViewCount, " truncated=");
    sb.append(truncated);
    sb.append(" top_classes=");
    sb.append(topClassesStr);
    String sbMsg = sb.toString();

    Log.d(TAG, sbMsg);
  }
}
