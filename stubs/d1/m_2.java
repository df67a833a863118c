package d1;

/** Stand-in for media3's DefaultTrackSelector.TrackInfo.Factory (create named l). */
public interface m_2 {
  j6.d2_2 l(int groupIndex, l0.o1_2 group, int[] support);
}
