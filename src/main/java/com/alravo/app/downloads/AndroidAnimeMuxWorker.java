/*
 * Merges one downloaded anime video and its downloaded subtitle files into a single MKV as a
 * WorkManager job, then publishes the result to shared storage. doWork takes a process-wide lock
 * and loads the bundle record and its source download jobs. It copies each source into a
 * per-bundle cache directory through copySource, remuxes the copies with FFmpeg, checks the result
 * with FFprobe, and passes it to publishOutput, which writes either to a chosen document tree or
 * to Downloads/ALRAVO/Video and verifies the written bytes by hash. Each phase is recorded through
 * MuxBundleStore, and failures become "mux_..." reason codes through failureReason.
 * createForegroundInfo creates the notification channel that showResultNotification also posts to,
 * and doWork calls it first.
 */
package com.alravo.app.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.FFprobeSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.alravo.app.player.PlayerFunction;

import app.download.DownloadHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.DownloadManager;
import app.download2.DownloadRegistry;
import app.download2.FileStatus;
import app.download2.MuxBundleStore;

public final class AndroidAnimeMuxWorker extends Worker {
  /**
   * Fair single-permit lock: doWork only tries it without waiting and asks WorkManager to retry
   * when it is held, so at most one mux runs in this process at a time; doWork's outer finally
   * releases it.
   */
  public static final Semaphore muxLock = new Semaphore(1, true);

  public AndroidAnimeMuxWorker(Context context, WorkerParameters parameters) {
    super(context, parameters);
  }

  /**
   * Maps a language tag to a three-letter code by lower-casing it and keeping the part before the
   * first '_' and then before the first '-'. For example, "pt_BR" becomes "pt" and returns "por",
   * and "en-US" becomes "en" and returns "eng". Two- and three-letter forms both match, and any
   * tag not listed returns "und".
   */
  public static String toIsoLanguageCode(String language) {
    String normalized = language.toLowerCase(Locale.ROOT);
    String base = StringsKt.substringBefore(normalized, '_', normalized);
    switch (StringsKt.substringBefore(base, '-', base)) {
      case "ar":
      case "ara":
        return "ara";
      case "de":
      case "deu":
        return "deu";
      case "en":
      case "eng":
        return "eng";
      case "es":
      case "spa":
        return "spa";
      case "fr":
      case "fra":
        return "fra";
      case "hi":
      case "hin":
        return "hin";
      case "id":
      case "ind":
        return "ind";
      case "it":
      case "ita":
        return "ita";
      case "ja":
      case "jpn":
        return "jpn";
      case "ko":
      case "kor":
        return "kor";
      case "ms":
      case "msa":
        return "msa";
      case "pl":
      case "pol":
        return "pol";
      case "pt":
      case "por":
        return "por";
      case "ru":
      case "rus":
        return "rus";
      case "th":
      case "tha":
        return "tha";
      case "tl":
      case "fil":
      case "tgl":
        return "tgl";
      case "vi":
      case "vie":
        return "vie";
      case "zh":
      case "zho":
        return "zho";
      default:
        return "und";
    }
  }

  /**
   * Hashes the UTF-8 bytes with SHA-256 and concatenates every byte's text form with no separator;
   * the limit of -1 keeps all 32 bytes. The result names the cache work directory and seeds the
   * result notification id. A missing SHA-256 provider is rethrown unchecked.
   */
  public static String sha256Prefix(String value) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] hash = digest.digest(value.getBytes(Charsets.UTF_8));
      return ArraysKt.joinToString(hash, "", "", "", -1, "...", new PlayerFunction(9));
    } catch (NoSuchAlgorithmException error) {
      throw new IllegalStateException(error);
    }
  }

  /**
   * Builds the reason code stored on a failed bundle as "mux_<phase>_<kind>". For example, an
   * IOException("disk full") in phase "ffmpeg" gives "mux_ffmpeg_io_exception". A message such as
   * "mux_cancelled" from any exception type is returned as is, so codes thrown in copySource and
   * publishOutput survive.
   */
  public static String failureReason(String phase, Exception error) {
    String message = error.getMessage();
    if (message == null) message = "";
    // Reasons raised by this worker are passed through unchanged.
    if (Pattern.compile("^mux_[a-z0-9_]{3,70}$").matcher(message).matches()) return message;
    // FileNotFoundException is tested before IOException because it is a subclass; in the other
    // order a missing file would be reported as io_exception.
    return "mux_" + phase + "_" + (error instanceof SecurityException ? "permission_denied"
        : error instanceof FileNotFoundException ? "file_missing"
        : error instanceof IOException ? "io_exception"
        : error instanceof IllegalArgumentException ? "invalid_argument" : "runtime_exception");
  }

  @Override
  public final Result doWork() {
    // Below Android 10 the worker reports success without muxing or touching the bundle.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return Result.success();
    final String bundleId = getInputData().getString("bundleId");
    if (bundleId == null) return Result.failure();
    // The permit is taken before the try so that the finally below releases only a permit this run
    // actually holds; returns inside the try still pass through that finally.
    if (!muxLock.tryAcquire()) return Result.retry();
    try {
      final JSONObject bundle = MuxBundleStore.INSTANCE.findBundle(getApplicationContext(), bundleId);
      if (bundle == null) return Result.failure();
      // A bundle already in a terminal state is not redone, so a duplicate or retried run ends
      // with the matching result.
      if (Intrinsics.areEqual(bundle.optString("state"), "completed")) return Result.success();
      if (Intrinsics.areEqual(bundle.optString("state"), "failed")) return Result.failure();
      final JSONArray sourceIds = bundle.optJSONArray("jobs");
      if (sourceIds == null) return Result.failure();
      final JSONArray languages = bundle.optJSONArray("languages");
      if (languages == null) return Result.failure();
      // The bundle needs one video job plus up to 32 subtitle jobs, and exactly one language per
      // subtitle. For example, 3 jobs need 2 languages.
      if (sourceIds.length() == 0 || sourceIds.length() > 33 || languages.length() != sourceIds.length() - 1) {
        return Result.failure();
      }
      final ArrayList<JSONObject> sources = new ArrayList<>();
      for (int index = 0; index < sourceIds.length(); index++) {
        final JSONObject job = DownloadRegistry.INSTANCE.getJob(getApplicationContext(), sourceIds.optString(index));
        // A missing, unfinished, non-public or absent source may still appear as downloads
        // progress, so it asks for a retry. A wrong kind at a position cannot change, so that case
        // fails.
        if (job == null
            || !Intrinsics.areEqual(job.optString("state"), "completed")
            || !job.optBoolean("publicStorage", false)
            || DownloadManager.destinationStatus(getApplicationContext(), job) != FileStatus.PRESENT) {
          return Result.retry();
        }
        // Position matters: job 0 must be the video and every later job a subtitle, because the
        // FFmpeg mapping below relies on that order.
        final String expectedKind = index == 0 ? "anime" : "anime_subtitle";
        if (!Intrinsics.areEqual(job.optString("kind"), expectedKind)) {
          return Result.failure();
        }
        sources.add(job);
      }
      if (isStopped()) return Result.retry();
      // Waits until the worker runs in the foreground with the data-sync notification before the
      // long copy and FFmpeg steps; this also creates the notification channel.
      setForegroundAsync(createForegroundInfo()).get();
      MuxBundleStore.updateBundle(getApplicationContext(), bundleId, "muxing", null, null, 0L, null, 120);
      // The directory name comes from the bundle id hash, so reruns of the same bundle reuse one
      // path, and the inner finally deletes it.
      File workDirectory = new File(getApplicationContext().getCacheDir(), "anime_mkv_mux/" + sha256Prefix(bundleId));
      String phase = "prepare";
      try {
        if (!workDirectory.exists() && !workDirectory.mkdirs()) throw new IOException("mux_temp_directory_failed");
        // Sums the recorded sizes of all sources, counting unknown (-1) as 0. The check then needs
        // room for the copies plus the output and 64 MiB spare. For example, 700 MiB of sources
        // need 1464 MiB usable.
        long budget = 0L;
        for (JSONObject source : sources) {
          long length = source.optLong("downloadedBytes", -1L);
          budget += length < 0L ? 0L : length;
        }
        // The upper bound keeps budget * 2 + 64 MiB from overflowing.
        if (budget <= 0L || budget > 4611686018393833471L || workDirectory.getUsableSpace() < budget * 2L + 64L * 1024L * 1024L) {
          throw new IOException("mux_insufficient_storage");
        }
        phase = "copy_sources";
        MuxBundleStore.updateBundle(getApplicationContext(), bundleId, "muxing", null, null, 0L, "copy_sources", 56);
        final ArrayList<File> inputs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sources, 10));
        for (int index = 0; index < sources.size(); index++) {
          JSONObject source = sources.get(index);
          final String name = source.optString("fileName");
          // The video copy is always named .mp4 whatever its real extension. Each subtitle keeps
          // its lower-cased extension, and only vtt, srt, ass and ssa are accepted, so FFmpeg can
          // detect the format from the name.
          String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
          if (index == 0) extension = "mp4";
          else if (!Intrinsics.areEqual(extension, "vtt") && !Intrinsics.areEqual(extension, "srt")
              && !Intrinsics.areEqual(extension, "ass") && !Intrinsics.areEqual(extension, "ssa")) {
            throw new IOException("mux_unsupported_subtitle_format");
          }
          File input = new File(workDirectory, "input_" + index + "." + extension);
          copySource(source, input);
          inputs.add(input);
        }
        if (isStopped()) throw new IOException("mux_cancelled");
        final File output = new File(workDirectory, "output.mkv");
        // With a video and two subtitles the command reads: -i input_0.mp4 -i input_1.srt -i
        // input_2.vtt -map 0:v:0 -map 0:a? -map 1:0 -map 2:0 -c copy -c:s srt -map_metadata 0,
        // then per-track metadata, then output.mkv. The "?" lets a video without audio still map.
        final ArrayList<String> arguments = CollectionsKt.arrayListOf(new String[]{
          "-nostdin", "-hide_banner", "-loglevel", "error", "-y"
        });
        for (File input : inputs) {
          arguments.add("-i");
          arguments.add(input.getAbsolutePath());
        }
        arguments.addAll(ArraysKt.asList(new String[]{
          "-map", "0:v:0", "-map", "0:a?"
        }));
        for (int index = 1; index < inputs.size(); index++) {
          arguments.add("-map");
          arguments.add(index + ":0");
        }
        // Video and audio streams are copied unchanged, while every subtitle is converted to SRT,
        // which the subrip probe below checks.
        arguments.addAll(ArraysKt.asList(new String[]{
          "-c", "copy", "-c:s", "srt", "-map_metadata", "0"
        }));
        // Output subtitle track i comes from input i+1 and takes languages[i]. Only track 0 is
        // marked default; the others get disposition 0.
        for (int index = 0; index < languages.length(); index++) {
          arguments.addAll(ArraysKt.asList(new String[]{
            "-metadata:s:s:" + index, "language=" + toIsoLanguageCode(languages.optString(index))
          }));
          arguments.addAll(ArraysKt.asList(new String[]{
            "-disposition:s:" + index, index == 0 ? "default" : "0"
          }));
        }
        arguments.add(output.getAbsolutePath());
        phase = "ffmpeg";
        MuxBundleStore.updateBundle(getApplicationContext(), bundleId, "muxing", null, null, 0L, "ffmpeg", 56);
        FFmpegSession session = FFmpegSession.create(
          arguments.toArray(new String[0])
        );
        // Runs synchronously on the worker thread. A non-success return code, a cancellation, or a
        // missing or empty output file each raise a distinct mux_ code.
        FFmpegKitConfig.ffmpegExecute(session);
        if (!ReturnCode.isSuccess(session.getReturnCode())) throw new IOException("mux_ffmpeg_failed");
        if (isStopped()) throw new IOException("mux_cancelled");
        if (!output.isFile() || output.length() <= 0L) throw new IOException("mux_output_empty");
        phase = "probe";
        MuxBundleStore.updateBundle(getApplicationContext(), bundleId, "muxing", null, null, 0L, "probe", 56);
        FFprobeSession videoProbe = FFprobeKit.executeWithArguments(new String[]{
          "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", output.getAbsolutePath()
        });
        if (!ReturnCode.isSuccess(videoProbe.getReturnCode())) throw new IOException("mux_probe_failed");
        // Lists one codec_type per output stream, one per line, and counts the video and subtitle
        // lines. The check that follows requires exactly one video track and one subtitle track
        // per language.
        final List<String> streamTypes = SequencesKt.toList(SequencesKt.map(StringsKt.lineSequence(videoProbe.getOutput()), new PlayerFunction(6)));
        int videoCount = 0;
        for (String streamType : streamTypes) {
          if (Intrinsics.areEqual(streamType, "video") && ++videoCount < 0) CollectionsKt.throwCountOverflow();
        }
        int subtitleCount = 0;
        for (String streamType : streamTypes) {
          if (Intrinsics.areEqual(streamType, "subtitle") && ++subtitleCount < 0) CollectionsKt.throwCountOverflow();
        }
        if (videoCount != 1 || subtitleCount != languages.length()) throw new IOException("mux_track_verification_failed");
        // Runs only when subtitles exist, since a video-only bundle has no subtitle stream to
        // inspect.
        if (languages.length() > 0) {
          FFprobeCheck: {
            FFprobeSession subtitleProbe = FFprobeKit.executeWithArguments(new String[]{
              "-v", "error", "-select_streams", "s", "-show_entries", "stream=codec_name", "-of", "csv=p=0", output.getAbsolutePath()
            });
            if (!ReturnCode.isSuccess(subtitleProbe.getReturnCode())) throw new IOException("mux_srt_probe_failed");
            // Each output line is mapped and then filtered before counting. Every remaining codec
            // must be "subrip", and their number must equal the language count.
            final List<String> subtitleCodecs = SequencesKt.toList(SequencesKt.filter(SequencesKt.map(StringsKt.lineSequence(subtitleProbe.getOutput()), new PlayerFunction(7)), new PlayerFunction(8)));
            if (subtitleCodecs.size() != languages.length() || subtitleCodecs.stream().anyMatch(
              codec -> !Intrinsics.areEqual(codec, "subrip")
            )) throw new IOException("mux_srt_track_verification_failed");
            // The first subtitle track must be marked as the default one.
            FFprobeSession defaultProbe = FFprobeKit.executeWithArguments(new String[]{
              "-v", "error", "-select_streams", "s:0", "-show_entries", "stream_disposition=default", "-of", "csv=p=0", output.getAbsolutePath()
            });
            if (!ReturnCode.isSuccess(defaultProbe.getReturnCode())
                || !Intrinsics.areEqual(StringsKt.trim(defaultProbe.getOutput()).toString(), "1")) {
              throw new IOException("mux_default_subtitle_verification_failed");
            }
          }
        }
        if (isStopped()) throw new IOException("mux_cancelled");
        phase = "publish";
        MuxBundleStore.updateBundle(getApplicationContext(), bundleId, "muxing", null, null, 0L, "publish", 56);
        // The video job's metadata supplies the published file name. The bundle is marked
        // completed with the destination URI and output size only after publishOutput has verified
        // the written copy.
        Uri destination = publishOutput(sources.get(0), bundleId, output);
        MuxBundleStore.updateBundle(getApplicationContext(), bundleId, "completed", null, destination.toString(), output.length(), null, 72);
        try {
          // A failed cleanup of the original downloads is only logged, and the run still succeeds
          // because the MKV is already published.
          MuxBundleStore.INSTANCE.cleanupPublishedSources(getApplicationContext(), bundleId);
        } catch (Exception ignored) { Log.w("AlravoMux", "source_cleanup_deferred"); }
        showResultNotification(bundleId, true);
        return Result.success();
      } catch (Exception error) {
        final String reason = failureReason(phase, error);
        Log.w("AlravoMux", "mux_failed phase=" + phase + " reason=" + reason);
        MuxBundleStore.updateBundle(getApplicationContext(), bundleId, "failed", reason, null, 0L, phase, 48);
        showResultNotification(bundleId, false);
        return Result.failure();
      } finally {
        // Runs on success and on failure, so the copied inputs and the temporary MKV never outlive
        // the run.
        FilesKt.deleteRecursively(workDirectory);
      }
    } catch (Exception error) {
      MuxBundleStore.updateBundle(getApplicationContext(), bundleId, "failed", "mux_worker_failed", null, 0L, null, 112);
      return Result.failure();
    } finally {
      muxLock.release();
    }
  }

  public final void copySource(JSONObject source, File target) throws IOException {
    final Uri uri = Uri.parse(source.optString("destinationUri"));
    if (!Intrinsics.areEqual(uri.getScheme(), "content") || !Intrinsics.areEqual(uri.getAuthority(), "media")) {
      Intrinsics.throwIllegalState("mux_source_uri_not_media_store");
      return;
    }
    final long expectedBytes = source.optLong("downloadedBytes", -1L);
    if (expectedBytes <= 0L) {
      Intrinsics.throwIllegalState("mux_source_length_unknown");
      return;
    }
    long copied = 0L;
    try (InputStream input = getApplicationContext().getContentResolver().openInputStream(uri)) {
      if (input == null) {
        Intrinsics.throwIllegalState("mux_source_open_failed");
        return;
      }
      try (FileOutputStream output = new FileOutputStream(target)) {
        final byte[] buffer = new byte[128 * 1024];
        while (true) {
          if (isStopped()) throw new IOException("mux_cancelled");
          int read = input.read(buffer);
          if (read < 0) break;
          output.write(buffer, 0, read);
          copied += read;
          // Stops as soon as more bytes arrive than were recorded, instead of copying an oversized
          // file to the end.
          if (copied > expectedBytes) throw new IOException("mux_source_size_mismatch");
        }
        // Forces the copy to disk before FFmpeg opens it.
        output.getFD().sync();
      }
    }
    // A short read also fails: the copy must match the recorded downloadedBytes exactly.
    if (copied != expectedBytes || copied <= 0L) Intrinsics.throwIllegalState("mux_source_size_mismatch");
  }

  /**
   * Publishes the finished MKV and returns its URI. It derives a display name, picks the first
   * free name in the target folder, creates the item, writes it while hashing, reads it back and
   * compares size and SHA-256, and only then commits. On any failure it deletes the half-written
   * item.
   */
  public final Uri publishOutput(JSONObject video, String bundleId, File source) throws IOException, NoSuchAlgorithmException {
    String fileName = video.optString("fileName");
    String baseName = StringsKt.substringBeforeLast(fileName, '.', fileName);
    // Drops trailing hash-like suffixes such as "-0123456789abcdef".
    String withoutHash = Pattern.compile("(?i)(?:[-_][0-9a-f]{10,})+$").matcher(baseName).replaceAll("");
    String displayBase = StringsKt.trim(StringsKt.trim(withoutHash).toString(), '-', '_', ' ');
    // If stripping leaves nothing or just "anime", the name is built from the trimmed non-empty
    // title and quality. For example, "Show Ep 1" and "720p" give "Show Ep 1 - 720p".
    if (StringsKt.isBlank(displayBase) || displayBase.equalsIgnoreCase("anime")) {
      final List<String> parts = ArraysKt.asList(new String[]{video.optString("title"), video.optString("quality")});
      final ArrayList<String> cleaned = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
      for (String part : parts) cleaned.add(StringsKt.trim(part).toString());
      final ArrayList<String> nonEmpty = new ArrayList<>();
      for (String value : cleaned) if (value.length() > 0) nonEmpty.add(value);
      displayBase = CollectionsKt.joinToString(nonEmpty, " - ", "", "", -1, "...", null);
    }
    // The base is cut to 175 characters before ".mkv" is added and sanitized with the bundle id.
    String outputName = DownloadManager.sanitizeDisplayName(StringsKt.take(displayBase, 175).concat(".mkv"), bundleId);
    String displayName = null;
    ContentResolver resolver = getApplicationContext().getContentResolver();
    String relativePath = Environment.DIRECTORY_DOWNLOADS + "/ALRAVO/Video/";
    JSONObject bundle = MuxBundleStore.INSTANCE.findBundle(getApplicationContext(), bundleId);
    // A blank tree URI publishes to Downloads/ALRAVO/Video. A set tree whose permission is gone
    // fails instead of falling back.
    String folderUriText = bundle == null ? null : bundle.optString("outputTreeUri");
    if (folderUriText == null) folderUriText = "";
    Uri tree;
    if (StringsKt.isBlank(folderUriText)) {
      tree = null;
    } else {
      tree = DownloadHelpers.resolveTreeUri(getApplicationContext(), folderUriText);
      if (tree == null) {
        Intrinsics.throwIllegalState("mux_output_folder_permission_lost");
        return null;
      }
    }
    // Names in the chosen tree are listed once and lower-cased, so collisions are found regardless
    // of case.
    if (tree != null) {
      ContentResolver treeResolver = getApplicationContext().getContentResolver();
      Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
      HashSet<String> existingNames = new HashSet<>();
      try (Cursor cursor = treeResolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null)) {
        if (cursor == null) {
          Intrinsics.throwIllegalState("mux_tree_list_unavailable");
          return null;
        }
        while (cursor.moveToNext()) {
          String name = cursor.getString(0);
          existingNames.add((name == null ? "" : name).toLowerCase(Locale.ROOT));
        }
      }
      String stem = StringsKt.substringBeforeLast(outputName, '.', outputName);
      // Tries "X.mkv", then "X (2).mkv" up to "X (1000).mkv". The stem is shortened to make room
      // for the suffix and loses trailing spaces and dots. If all 1000 names are taken, the method
      // fails.
      for (int duplicate = 1; duplicate < 1001; duplicate++) {
        String suffix = duplicate == 1 ? "" : " (" + duplicate + ")";
        String candidate = StringsKt.trimEnd(StringsKt.take(stem, 175 - suffix.length()), ' ', '.') + suffix + ".mkv";
        if (!existingNames.contains(candidate.toLowerCase(Locale.ROOT))) {
          displayName = candidate;
          break;
        }
      }
      if (displayName == null) {
        Intrinsics.throwIllegalState("mux_name_collision_limit");
        return null;
      }
    } else {
      String stem = StringsKt.substringBeforeLast(outputName, '.', outputName);
      for (int duplicate = 1; duplicate < 1001; duplicate++) {
        String suffix = duplicate == 1 ? "" : " (" + duplicate + ")";
        // The Downloads path allows 185 stem characters minus the suffix, and never fewer than 1.
        int maxBase = 185 - suffix.length();
        String candidate = StringsKt.trimEnd(StringsKt.take(stem, maxBase < 1 ? 1 : maxBase), ' ', '.') + suffix + ".mkv";
        boolean taken;
        // Each candidate is checked with its own MediaStore query on the exact folder and name;
        // any row found means it is taken.
        try (Cursor cursor = resolver.query(
          MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID},
          MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?",
          new String[]{relativePath, candidate}, null
        )) {
          if (cursor == null) throw new IOException("mux_name_query_unavailable");
          taken = cursor.moveToFirst();
        } catch (Exception error) { throw new IOException("mux_name_check_failed", error); }
        if (!taken) {
          displayName = candidate;
          break;
        }
      }
      if (displayName == null) {
        Intrinsics.throwIllegalState("mux_name_collision_limit");
        return null;
      }
    }
    Uri target;
    if (tree == null) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
      values.put(MediaStore.MediaColumns.MIME_TYPE, "video/x-matroska");
      values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
      // The item stays pending, hidden from other apps, until the verified commit below clears the
      // flag.
      values.put(MediaStore.MediaColumns.IS_PENDING, 1);
      target = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
    } else {
      Uri parent = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
      // In the tree case the document provider creates the file under the tree's root document.
      target = DocumentsContract.createDocument(resolver, parent, "video/x-matroska", displayName);
    }
    if (target == null) {
      Intrinsics.throwIllegalState("mux_publish_create_failed");
      return null;
    }
    // Everything from here to the commit is covered by the catch below, which removes the created
    // item if any step fails, including a cancellation.
    try {
      long expectedBytes = source.length();
      if (expectedBytes <= 0L) throw new IOException("mux_publish_source_empty");
      MessageDigest expectedDigest = MessageDigest.getInstance("SHA-256");
      long copied = 0L;
      try (OutputStream output = resolver.openOutputStream(target, "w")) {
        if (output == null) throw new IOException("mux_publish_open_failed");
        try (FileInputStream input = new FileInputStream(source)) {
          byte[] buffer = new byte[128 * 1024];
          while (true) {
            if (isStopped()) throw new IOException("mux_cancelled");
            int read = input.read(buffer);
            if (read < 0) break;
            if (read == 0) continue;
            output.write(buffer, 0, read);
            expectedDigest.update(buffer, 0, read);
            copied += read;
          }
          output.flush();
        }
      }
      // The write loop hashes exactly the bytes it passes to the output, so this count and that
      // digest describe what was sent.
      if (copied != expectedBytes) throw new IOException("mux_publish_write_size_mismatch");
      // Reads the published file back to verify its size and hash.
      MessageDigest readbackDigest = MessageDigest.getInstance("SHA-256");
      long readbackBytes = 0L;
      try (InputStream readback = resolver.openInputStream(target)) {
        if (readback == null) throw new IOException("mux_publish_verify_open_failed");
        byte[] buffer = new byte[128 * 1024];
        while (true) {
          if (isStopped()) throw new IOException("mux_cancelled");
          int read = readback.read(buffer);
          if (read < 0) break;
          if (read == 0) continue;
          readbackBytes += read;
          if (readbackBytes > expectedBytes) throw new IOException("mux_publish_size_mismatch");
          readbackDigest.update(buffer, 0, read);
        }
      }
      if (readbackBytes != expectedBytes) throw new IOException("mux_publish_size_mismatch");
      // The read-back must match the written bytes in both size and SHA-256, so a truncated or
      // altered store is caught before the file is made visible.
      if (!Arrays.equals(expectedDigest.digest(), readbackDigest.digest())) {
        throw new IOException("mux_publish_hash_mismatch");
      }
      // Only MediaStore items need a commit; a tree document is visible as soon as it is written.
      if (tree == null) {
        ContentValues publish = new ContentValues();
        publish.put(MediaStore.MediaColumns.IS_PENDING, 0);
        if (resolver.update(target, publish, null, null) <= 0) throw new IOException("mux_publish_commit_failed");
      }
      return target;
    } catch (Throwable error) {
      try {
        if (tree == null) resolver.delete(target, null, null);
        else DocumentsContract.deleteDocument(resolver, target);
      } catch (Exception ignored) {}
      throw error;
    }
  }

  /**
   * Builds the ongoing, low-importance foreground notification. It creates the channel on Android
   * 8 and later, which the result notification reuses.
   */
  public final ForegroundInfo createForegroundInfo() {
    NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel("alravo_anime_mux", "Anime offline", NotificationManager.IMPORTANCE_LOW));
    }
    Notification notification = new NotificationCompat.Builder(getApplicationContext(), "alravo_anime_mux")
      .setSmallIcon(android.R.drawable.stat_sys_download)
      .setContentTitle("ALRAVO \u00b7 Anime offline")
      .setContentText("Menggabungkan video dan subtitle menjadi MKV")
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .build();
    // Uses fixed id 7501 with the data-sync foreground service type.
    return new ForegroundInfo(7501, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
  }

  /**
   * Posts a dismissible success or failure notice on the shared channel. A SecurityException from
   * posting is swallowed, so a blocked notification never changes the worker result.
   */
  public final void showResultNotification(String bundleId, boolean success) {
    NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = new NotificationCompat.Builder(getApplicationContext(), "alravo_anime_mux")
      .setSmallIcon(success ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_notify_error)
      .setContentTitle(success ? "ALRAVO \u00b7 MKV selesai" : "ALRAVO \u00b7 MKV gagal")
      .setContentText(success ? "Video dan subtitle tersimpan di Download/ALRAVO/Video" : "File asli tetap aman; cek penyimpanan")
      .setAutoCancel(true)
      .build();
    try {
      // The first four hash characters are parsed in base 16 (0 to 65535) and mapped into 7600 to
      // 8599, so the id never equals the foreground id 7501. For example, "1a2b" is 6699, giving
      // 8299.
      String hashPrefix = StringsKt.take(sha256Prefix(bundleId), 4);
      // One notification slot per bundle, derived from its hash.
      manager.notify(Integer.parseInt(hashPrefix, 16) % 1000 + 7600, notification);
    } catch (SecurityException ignored) {}
  }

}
