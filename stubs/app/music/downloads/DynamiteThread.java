package app.music.downloads;

/**
 * Stand-in for play-services-basement's dynamite loader thread (obfuscated there): a daemon thread
 * that only waits, so that its context class loader can hold the dynamite modules' loader.
 */
public final class DynamiteThread extends Thread {
  public DynamiteThread(ThreadGroup group, String name) {
    super(group, name);
    setDaemon(true);
  }

  @Override
  public void run() {
    synchronized (this) {
      while (true) {
        try {
          wait();
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }
}
