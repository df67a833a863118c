package app.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

// Yields the view itself, followed by the views of a ViewGroup.
@Suppress("FunctionName")
fun ViewTreeWalker(root: View): Sequence<View> = sequence {
    yield(root)
    if (root is ViewGroup) {
        // Only direct children are yielded; grandchildren and deeper descendants are never
        // visited.
        yieldAll(root.children)
    }
}
