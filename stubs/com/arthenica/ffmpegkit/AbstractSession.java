package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FFmpegKit's AbstractSession: one run of a tool with its arguments. The tool is the
 * host's program (Debian's ffmpeg or ffprobe on the PATH), run with the same arguments; its exit
 * code becomes the return code and everything it prints (stdout and stderr, in order) the output,
 * as FFmpegKit collects both through its log callback. A run that cannot start or is interrupted
 * leaves the return code null, as a failed FFmpegKit session does. FFmpegKit runs inside the app's
 * process, where /proc/self/fd/N is one of the app's open files: such an argument is given to the
 * host's program as the file that descriptor has open here.
 */
public abstract class AbstractSession {
  private final String[] arguments;
  private ReturnCode returnCode;
  private String output = "";

  AbstractSession(String[] arguments) {
    this.arguments = arguments;
  }

  public ReturnCode getReturnCode() {
    return returnCode;
  }

  public String getOutput() {
    return output;
  }

  void run(String program) {
    List<String> command = new ArrayList<>();
    command.add(program);
    for (String argument : arguments) {
      try {
        command.add(argument.startsWith("/proc/self/fd/")
            ? Files.readSymbolicLink(Paths.get(argument)).toString() : argument);
      } catch (IOException e) {
        command.add(argument);
      }
    }
    Process process;
    try {
      process = new ProcessBuilder(command).redirectErrorStream(true).start();
    } catch (IOException e) {
      output = String.valueOf(e.getMessage());
      return;
    }
    try {
      process.getOutputStream().close();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (InputStream in = process.getInputStream()) {
        in.transferTo(bytes);
      }
      int exit = process.waitFor();
      output = bytes.toString(StandardCharsets.UTF_8);
      returnCode = new ReturnCode(exit);
    } catch (IOException e) {
      process.destroy();
      output = String.valueOf(e.getMessage());
    } catch (InterruptedException e) {
      process.destroy();
      Thread.currentThread().interrupt();
    }
  }
}
