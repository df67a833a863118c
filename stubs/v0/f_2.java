package v0;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for media3 DefaultAnalyticsCollector (its members under other names). */
public class f_2 {
  public Queue w = new Queue();
  public final List<Object[]> events = new ArrayList<>();

  public Object l(b1.e0_2 periodId) {
    return periodId;
  }

  public void p(Object eventTime, int eventFlag, c_2 event) {
    events.add(new Object[] {eventTime, eventFlag, event});
  }

  /** The media period queue: its reading period e_2. */
  public static class Queue {
    public b1.e0_2 e_2;
  }
}
