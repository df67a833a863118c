package com.arthenica.ffmpegkit;

/** Stand-in for FFmpegKit's ReturnCode: the exit code of one ffmpeg or ffprobe run (0 is success). */
public class ReturnCode {
  public static final int SUCCESS = 0;

  private final int value;

  public ReturnCode(int value) {
    this.value = value;
  }

  public static boolean isSuccess(ReturnCode returnCode) {
    return returnCode != null && returnCode.getValue() == SUCCESS;
  }

  public int getValue() {
    return value;
  }
}
