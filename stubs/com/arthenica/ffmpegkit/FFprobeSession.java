package com.arthenica.ffmpegkit;

/** Stand-in for FFmpegKit's FFprobeSession: an ffprobe run, made by FFprobeKit.executeWithArguments. */
public class FFprobeSession extends AbstractSession {
  FFprobeSession(String[] arguments) {
    super(arguments);
  }
}
