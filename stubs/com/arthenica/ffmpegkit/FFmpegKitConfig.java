package com.arthenica.ffmpegkit;

/** Stand-in for FFmpegKit's FFmpegKitConfig: runs a session synchronously with the host's ffmpeg. */
public class FFmpegKitConfig {
  private FFmpegKitConfig() {}

  public static void ffmpegExecute(FFmpegSession session) {
    session.run("ffmpeg");
  }
}
