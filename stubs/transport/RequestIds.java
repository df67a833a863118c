package transport;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for media3's LoadEventInfo id source (package-private there): the next load task id. */
public final class RequestIds {
  public static final AtomicLong NEXT_ID = new AtomicLong();

  private RequestIds() {}
}
