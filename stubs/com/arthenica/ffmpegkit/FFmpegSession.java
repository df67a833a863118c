package com.arthenica.ffmpegkit;

/** Stand-in for FFmpegKit's FFmpegSession: an ffmpeg run, executed by FFmpegKitConfig.ffmpegExecute. */
public class FFmpegSession extends AbstractSession {
  private FFmpegSession(String[] arguments) {
    super(arguments);
  }

  public static FFmpegSession create(String[] arguments) {
    return new FFmpegSession(arguments);
  }
}
