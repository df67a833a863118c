package d1;

/** Stand-in for media3's DefaultTrackSelector track info: group index, group, track index, parameters, support. */
public final class h_2 {
  public final int groupIndex;
  public final l0.o1_2 group;
  public final int trackIndex;
  public final k_2 parameters;
  public final int support;

  public h_2(int groupIndex, l0.o1_2 group, int trackIndex, k_2 parameters, int support) {
    this.groupIndex = groupIndex;
    this.group = group;
    this.trackIndex = trackIndex;
    this.parameters = parameters;
    this.support = support;
  }
}
