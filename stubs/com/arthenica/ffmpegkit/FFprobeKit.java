package com.arthenica.ffmpegkit;

/** Stand-in for FFmpegKit's FFprobeKit: runs the host's ffprobe synchronously with the given arguments. */
public class FFprobeKit {
  private FFprobeKit() {}

  public static FFprobeSession executeWithArguments(String[] arguments) {
    FFprobeSession session = new FFprobeSession(arguments);
    session.run("ffprobe");
    return session;
  }
}
