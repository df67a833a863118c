package f2;

import java.util.List;

/** Stand-in for media3's Subtitle. */
public interface TimedCues {
  int indexOfTime(long timeUs);

  long timeUsAt(int index);

  List getCues(long timeUs);

  int size();
}
