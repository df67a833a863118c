/*
 * Clears ViewTreeLogger's static enabled flag and its last web view when run, switching that
 * logger off.
 */
package tasks;

import webview.tracking.ViewTreeLogger;

/** Merged runnable; the kind fixes what it runs. Kind 4 ends the view-tree diagnostics window. */
public final class IndexedRunnable implements Runnable {

  public final int kind;

  public IndexedRunnable(int kind) {
    this.kind = kind;
  }

  @Override
  public final void run() {
    // Every kind value takes the default branch.
    switch (this.kind) {
      default:
        ViewTreeLogger.enabled = false;
        ViewTreeLogger.lastWebView = null;
        return;
    }
  }
}
