package w0;

/** Stand-in for media3's SilenceSkippingAudioProcessor. */
public final class SilenceStage extends m0.AudioStage {}
