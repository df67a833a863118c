package app.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

// Yields the view itself, followed by every descendant of a ViewGroup, depth first.
@Suppress("FunctionName")
fun ViewTreeWalker(root: View): Sequence<View> = sequence {
    yield(root)
    if (root is ViewGroup) {
        yieldAll(root.descendants)
    }
}
