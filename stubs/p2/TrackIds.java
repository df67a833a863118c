package p2;

/** Stand-in for media3's TsPayloadReader.TrackIdGenerator: one id per generation. */
public final class TrackIds {
  public final int firstTrackId;
  public final int trackIdIncrement;
  public int trackId = Integer.MIN_VALUE;

  public TrackIds(int firstTrackId, int trackIdIncrement) {
    this.firstTrackId = firstTrackId;
    this.trackIdIncrement = trackIdIncrement;
  }

  public void generateNewId() {
    trackId = trackId == Integer.MIN_VALUE ? firstTrackId : trackId + trackIdIncrement;
  }

  public void verifyGenerated() {
    if (trackId == Integer.MIN_VALUE) {
      throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
    }
  }
}
