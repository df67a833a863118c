/*
 * Runs one download job from start to finish. runDownload limits concurrency with the shared
 * semaphore and a per-job file lock, then calls runDownloadLocked. runDownloadLocked loads the job
 * JSON from the registry, checks its generation and state, and opens an HTTPS connection, resuming
 * with Range and If-Range when a validator or checksum allows it. It streams bytes into a staging
 * file, checks size and SHA-256 through verifyChecksum, and moves the result into place with
 * publishFile. Job changes reach the registry through persistState, directly or via updateProgress
 * and markCompleted, and each of these passes the run generation along. Failures become a code, a
 * family and a backoff time on the job, and a DownloadOutcome tells the caller whether to retry,
 * reschedule, defer or stop.
 */
package app.download2;

import com.alravo.app.player.PlayerFunction;

import json.JsonUtils;

import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class DownloadEngine {
    /**
     * Shared by every caller in the process: a fair semaphore with three permits. runDownload
     * takes a permit with a zero wait, so a fourth concurrent caller gets DEFERRED instead of
     * blocking.
     */
    public static final java.util.concurrent.Semaphore slots = new java.util.concurrent.Semaphore(3, true);

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable th2) throws T {
        throw (T) th2;
    }

    /**
     * Records the response's strong ETag and its Last-Modified on the job, so that a later attempt
     * can send If-Range. A blank value does not remove a stored key; it leaves it as it was.
     * runDownloadLocked calls this after every 2xx response, before streaming begins.
     */
    public static final void applyResumeHeaders(org.json.JSONObject job, java.net.HttpURLConnection connection) throws org.json.JSONException {
        java.lang.String etag = connection.getHeaderField("ETag");
        // A null header becomes an empty string, so the blank check below treats absent and empty
        // headers alike.
        etag = etag != null ? StringsKt.trim(etag).toString() : null;
        if (etag == null) {
            etag = "";
        }
        // Weak validators cannot be used for If-Range.
        if (!StringsKt.isBlank(etag) && !StringsKt.startsWith(etag, "W/", true)) {
            job.put("resumeEtag", etag);
        }
        java.lang.String modified = connection.getHeaderField("Last-Modified");
        modified = modified != null ? StringsKt.trim(modified).toString() : null;
        if (modified == null) {
            modified = "";
        }
        if (!StringsKt.isBlank(modified)) {
            job.put("resumeLastModified", modified);
        }
    }

    /**
     * Adds two lengths that must not be negative and rejects overflow with
     * download_invalid_length. For example, x = Long.MAX_VALUE - 1 and y = 2 fails because x >
     * MAX_VALUE - 2. parseContentRange uses it for the span length, and runDownloadLocked uses it
     * for offset plus Content-Length.
     */
    public static final long addLengthChecked(long x, long y) throws app.download2.DownloadException {
        if (x < 0 || y < 0 || x > Long.MAX_VALUE - y) {
            throw new app.download2.DownloadException("download_invalid_length", 4);
        }
        return x + y;
    }

    /**
     * Writes the final completed state, with downloaded and total bytes both set to the published
     * size. It clears the error and all retry bookkeeping, then persists with force set. Only when
     * that persist succeeds on API 29 or later does it ask MuxBundleStore to queue bundles waiting
     * on this job. A failure there is logged and does not change the result. A false return makes
     * runDownloadLocked remove the published output and stop.
     */
    public static final boolean markCompleted(android.content.Context context, java.lang.String jobId, org.json.JSONObject job, long generation, long bytes) throws org.json.JSONException {
        long now = System.currentTimeMillis();
        // One timestamp feeds both updatedAt and lastSuccessAtEpochMs, so the two fields always
        // agree.
        job.put("state", "completed").put("downloadedBytes", bytes).put("totalBytes", bytes).put("speedBytesPerSecond", 0L).put("updatedAt", now).put("lastSuccessAtEpochMs", now).remove("error");
        job.remove("automaticRetryCount");
        job.remove("foregroundRetryCount");
        job.remove("retryNotBeforeEpochMs");
        boolean ok = persistState(context, jobId, job, generation, true);
        if (ok && android.os.Build.VERSION.SDK_INT >= 29) {
            try {
                app.download2.MuxBundleStore.INSTANCE.enqueueWaitingBundlesFor(context, jobId);
            } catch (java.lang.Exception e) {
                android.util.Log.w("SampleMux", "Mux scheduling unavailable", e);
            }
        }
        return ok;
    }

    /**
     * Turns an exception into a stable failure code string. Checks run in order and the first
     * match wins. SocketTimeoutException, which is an IOException, is tested before the general
     * IOException branch, so it maps to download_timeout. For HTTP errors, 503 becomes
     * download_server_error and 418 becomes download_http_418. Anything that matches no branch
     * gives download_failed.
     */
    public static final java.lang.String failureCodeFor(java.lang.Exception error) {
        if (error instanceof app.download2.StorageFullException) return "download_storage_full";
        if (error instanceof SecurityException) return "download_storage_permission_required";
        if (error instanceof app.download2.DownloadException) {
            java.lang.String m = error.getMessage();
            // A DownloadException already carries its code as its message; a null message falls
            // back to download_integrity_failed.
            return m == null ? "download_integrity_failed" : m;
        }
        if (error instanceof app.download2.HttpStatusException) {
            return switch (((app.download2.HttpStatusException) error).statusCode) {
                case 401, 403 -> "download_url_expired";
                case 404, 410 -> "download_source_unavailable";
                case 408 -> "download_timeout";
                case 429 -> "download_rate_limited";
                default -> {
                    int st = ((app.download2.HttpStatusException) error).statusCode;
                    yield st >= 500 ? "download_server_error" : "download_http_" + st;
                }
            };
        }
        if (error instanceof java.net.SocketTimeoutException) return "download_timeout";
        // publishFile and runDownloadLocked throw plain IOExceptions whose messages are codes such
        // as download_storage_full. The message is trimmed and lower-cased, and it passes through
        // only when the pattern matches. "Music staging file is missing" therefore becomes
        // download_io_failed.
        if (error instanceof java.io.IOException) {
            String m = error.getMessage();
            m = m != null ? StringsKt.trim(m).toString() : null;
            if (m != null) {
                m = m.toLowerCase(java.util.Locale.ROOT);
            }
            if (m == null) {
                m = "";
            }
            // Only messages that are already failure codes are passed through.
            java.util.regex.Pattern p = java.util.regex.Pattern.compile("^download_[a-z0-9_]{1,80}$");
            java.util.regex.Matcher matcher = p.matcher(m);

            if (matcher.matches()) {
                return m;
            }
            return "download_io_failed";
        }
        return "download_failed";
    }

    /**
     * Moves the finished staging file to its final place and returns the published size. Public
     * destinations are written under DownloadManager.lock, and their size is checked against the
     * staging file. Private files are renamed; when nothing was moved, an IOException carrying the
     * failure code is thrown.
     */
    public static final long publishFile(android.content.Context context, org.json.JSONObject job, java.io.File stagingFile, java.io.File safeDestinationFile, boolean publicStore) throws java.io.IOException, org.json.JSONException {
        if (publicStore) {
            long total;
            // Everything from the staging-file check to deleting the staging file runs while
            // DownloadManager.lock is held. Permission checks, destination reservation and the
            // copy therefore happen as one step with respect to that lock.
            synchronized (app.download2.DownloadManager.lock) {
                if (!stagingFile.isFile()) {
                    throw new java.io.IOException("Music staging file is missing");
                }
                // saf_tree and media_store each get their own branch below; any other mode falls
                // through to writing a file at a path.
                String m = app.download2.DownloadManager.destinationMode(job);
                String tree = job.optString("destinationTreeUri");
                // The tree URI must still resolve. A SecurityException here maps to
                // download_storage_permission_required, and runDownloadLocked never retries it
                // automatically.
                if (m.equals("saf_tree")) {
                    if (app.download.DownloadHelpers.resolveTreeUri(context, tree) == null) {
                        throw new SecurityException("download_location_unavailable");
                    }
                } else {
                    String kind = job.optString("kind");
                    // Outside SAF mode, anime kinds need API 29 or later, while other kinds need
                    // canWritePublicMusic.
                    boolean isAnime = kind.equals("anime") || kind.equals("anime_subtitle");
                    if (isAnime) {
                        if (android.os.Build.VERSION.SDK_INT < 29) {
                            throw new SecurityException("public_anime_requires_android_10");
                        }
                    } else {
                        if (!app.download2.DownloadManager.canWritePublicMusic(context)) {
                            throw new SecurityException("download_storage_permission_required");
                        }
                    }
                }
                total = stagingFile.length();
                long free = -1;
                // Free space is measured on the public Downloads directory only when the mode is
                // not saf_tree. A StatFs failure leaves free at -1, which skips the check.
                String tree2 = m.equals("saf_tree") ? tree : "";
                if (StringsKt.isBlank(tree2)) {
                    try {
                        java.io.File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
                        free = new android.os.StatFs(downloads.getAbsolutePath()).getAvailableBytes();
                    } catch (Exception ignored) {
                    }
                }
                // Requires 8 MiB of headroom beyond the staging length. A 100 MiB file needs at
                // least 108 MiB free.
                if (free >= 0 && free < total + (8L * 1024 * 1024)) {
                    throw new java.io.IOException("download_storage_full");
                }
                // Reuses the recorded destinationUri unless queryDocumentState reports it MISSING.
                // Otherwise a new document is reserved, and applyDestination writes it into the
                // job so a later retry can reuse it.
                if (m.equals("saf_tree")) {
                    String currentUriText = job.optString("destinationUri");
                    android.net.Uri uri = null;
                    if (!StringsKt.isBlank(currentUriText)) {
                        android.net.Uri candidate = null;
                        try {
                            candidate = android.net.Uri.parse(currentUriText);
                        } catch (Exception ignored) {
                        }
                        if (candidate != null) {
                            app.download2.DestinationState state = app.download2.DownloadManager.queryDocumentState(context, candidate);
                            if (state.status != FileStatus.MISSING) {
                                uri = candidate;
                            }
                        }
                    }
                    if (uri == null) {
                        app.download2.Destination info = app.download2.DownloadManager.reserveSafDestination(context, job);
                        app.download2.DownloadManager.applyDestination(job, info);
                        uri = android.net.Uri.parse(info.uri);
                    }
                    // When a copy fails, the partial document is deleted, a fresh one is reserved
                    // and the copy is tried once more. A second failure propagates to the caller.
                    try {
                        app.download2.DownloadManager.copyToDocument(context, stagingFile, uri);
                    } catch (Exception e) {
                        try {
                            android.provider.DocumentsContract.deleteDocument(context.getContentResolver(), uri);
                        } catch (Exception ignored) {
                        }
                        app.download2.Destination info = app.download2.DownloadManager.reserveSafDestination(context, job);
                        app.download2.DownloadManager.applyDestination(job, info);
                        uri = android.net.Uri.parse(info.uri);
                        app.download2.DownloadManager.copyToDocument(context, stagingFile, uri);
                    }
                    // After copying, the document must report PRESENT with exactly the staging
                    // length. Otherwise it is deleted and download_publish_size_mismatch is
                    // thrown.
                    app.download2.DestinationState state = app.download2.DownloadManager.queryDocumentState(context, uri);
                    if (state.status != FileStatus.PRESENT || state.sizeBytes != total) {
                        try {
                            android.provider.DocumentsContract.deleteDocument(context.getContentResolver(), uri);
                        } catch (Exception ignored) {
                        }
                        throw new java.io.IOException("download_publish_size_mismatch");
                    }
                } else {
                    // media_store needs API 29 or later and follows the same reuse-or-reserve
                    // pattern, checked through queryMediaStoreState.
                    if (m.equals("media_store")) {
                        if (android.os.Build.VERSION.SDK_INT < 29) {
                            throw new java.io.IOException("download_destination_mode_invalid");
                        }
                        String currentUriText = job.optString("destinationUri");
                        android.net.Uri uri = null;
                        if (!StringsKt.isBlank(currentUriText)) {
                            android.net.Uri candidate = null;
                            try {
                                candidate = android.net.Uri.parse(currentUriText);
                            } catch (Exception ignored) {
                            }
                            if (candidate != null) {
                                app.download2.DestinationState state = app.download2.DownloadManager.queryMediaStoreState(context, candidate);
                                if (state.status != FileStatus.MISSING) {
                                    uri = candidate;
                                }
                            }
                        }
                        if (uri == null) {
                            app.download2.Destination info = app.download2.DownloadManager.reserveMediaStoreDestination(context, job.optString("id"), job.optString("fileName"), job);
                            app.download2.DownloadManager.applyDestination(job, info);
                            uri = android.net.Uri.parse(info.uri);
                        }
                        try {
                            // The entry is marked pending before bytes are written and is released
                            // by setting is_pending to 0 further down. The retry in the catch
                            // block repeats both steps for the new entry.
                            app.download2.DownloadManager.markMediaStorePending(context, uri);
                            app.download2.DownloadManager.copyToDocument(context, stagingFile, uri);
                        } catch (Exception e) {
                            try {
                                context.getContentResolver().delete(uri, null, null);
                            } catch (Exception ignored) {
                            }
                            app.download2.Destination info = app.download2.DownloadManager.reserveMediaStoreDestination(context, job.optString("id"), job.optString("fileName"), job);
                            app.download2.DownloadManager.applyDestination(job, info);
                            uri = android.net.Uri.parse(info.uri);
                            app.download2.DownloadManager.markMediaStorePending(context, uri);
                            app.download2.DownloadManager.copyToDocument(context, stagingFile, uri);
                        }
                        android.content.ContentValues values = new android.content.ContentValues();
                        values.put("is_pending", 0);
                        // If the update changes no row, the entry never became visible. It is
                        // deleted and download_publish_failed is thrown.
                        int updated = context.getContentResolver().update(uri, values, null, null);
                        if (updated <= 0) {
                            try {
                                context.getContentResolver().delete(uri, null, null);
                            } catch (Exception ignored) {
                            }

                            throw new java.io.IOException("download_publish_failed");
                        }
                        // The released entry must report PRESENT with the staging length; on a
                        // mismatch it is deleted.
                        app.download2.DestinationState state = app.download2.DownloadManager.queryMediaStoreState(context, uri);
                        if (state.status != FileStatus.PRESENT || state.sizeBytes != total) {
                            try {
                                context.getContentResolver().delete(uri, null, null);
                            } catch (Exception ignored) {
                            }
                            throw new java.io.IOException("download_publish_size_mismatch");
                        }
                    } else {
                        // Direct file mode reuses destinationPath when set. If a file already
                        // exists at the chosen path, a fresh destination is reserved and written
                        // to the job instead.
                        java.lang.String currentPath = job.optString("destinationPath");
                        currentPath = !StringsKt.isBlank(currentPath) ? currentPath : null;
                        java.io.File destination;
                        if (currentPath != null) {
                            destination = new java.io.File(currentPath);
                        } else {
                            app.download2.Destination info = app.download2.DownloadManager.reserveMusicDestination(context, job.optString("id"), job.optString("fileName"));
                            app.download2.DownloadManager.applyDestination(job, info);
                            destination = new java.io.File(info.filePath);
                        }
                        if (destination.exists()) {
                            app.download2.Destination info = app.download2.DownloadManager.reserveMusicDestination(context, job.optString("id"), job.optString("fileName"));
                            app.download2.DownloadManager.applyDestination(job, info);
                            destination = new java.io.File(info.filePath);
                        }
                        java.io.File parent = destination.getParentFile();
                        // mkdirs can return false when the folder appears at the same moment, so
                        // isDirectory is checked again before failing.
                        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.isDirectory()) {
                            throw new java.io.IOException("Unable to create public Music download folder");
                        }
                        try (java.io.FileInputStream in = new java.io.FileInputStream(stagingFile);
                             java.io.FileOutputStream out = new java.io.FileOutputStream(destination, false)) {
                            app.download.DownloadHelpers.copyStream(in, out, 128 * 1024);
                            // The sync flushes the written bytes to storage before the length
                            // comparison below.
                            out.getFD().sync();
                        }
                        if (destination.length() != total) {
                            try {
                                destination.delete();
                            } catch (Exception ignored) {
                            }
                            throw new java.io.IOException("download_publish_size_mismatch");
                        }
                    }
                }
                // The staging file is deleted only after every check has passed. On any earlier
                // exception publishFile leaves it in place for a later attempt.
                if (stagingFile.exists()) stagingFile.delete();
            }
            // Returns the staging length measured before the copy, which the checks above matched
            // against the published size.
            return total;
        }
        // Private files are renamed from the .part file that runDownloadLocked places beside the
        // destination, so the rename stays within one directory.
        boolean ok = false;

        if (safeDestinationFile != null) {
            boolean replaced;
            // An existing destination is deleted first. If that delete fails,
            // download_destination_replace_failed is thrown and the staging file is kept.
            if (safeDestinationFile.exists()) {
                replaced = safeDestinationFile.delete();
            } else {
                replaced = true;
            }


            if (!replaced) {
                throw new java.io.IOException("download_destination_replace_failed");
            } else {
                ok = stagingFile.renameTo(safeDestinationFile);
                if (!ok) {
                    throw new java.io.IOException("download_finalize_failed");
                }
            }
        } else {
            // A null destination for a private job is reported as download_destination_missing.
            throw new java.io.IOException("download_destination_missing");
        }
        // ok is true whenever this line is reached, because every failed step above throws. The
        // value returned is the renamed file's length.
        return ok ? safeDestinationFile.length() : 0L;
    }

    /**
     * Returns true only when expectedSha256, lower-cased, is exactly 64 hex characters, so
     * uppercase hex is accepted. runDownloadLocked uses it to allow resuming without a server
     * validator.
     */
    public static final boolean hasValidSha256(org.json.JSONObject job) {
        java.lang.String actual = JsonUtils.optStringValue(job, "expectedSha256").toLowerCase(java.util.Locale.ROOT);
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("^[a-f0-9]{64}$");
        java.util.regex.Matcher matcher = pattern.matcher(actual);
        return matcher.matches();
    }

    /**
     * Builds the download_invalid_range exception used by range and validator checks.
     * runDownloadLocked later reads its discardPartial and retryable fields to decide whether to
     * delete the staging file and whether to retry.
     */
    public static final app.download2.DownloadException invalidRangeException() {
        return new app.download2.DownloadException("download_invalid_range", true, true);
    }

    public static final long parseContentRangeTotal(java.lang.String header) {
        if (header != null && !StringsKt.isBlank(header)) {
            java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("bytes\\s+\\*/(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
            java.lang.String trimmed = StringsKt.trim(header).toString();

            MatchResult m = new Regex(pattern).find(trimmed, 0);

            if (m != null) {
                java.lang.Long v = StringsKt.toLongOrNull(m.getGroupValues().get(1));
                if (v != null) return v;
            }
        }
        return -1;
    }

    /**
     * Negative byte counts and speeds are clamped to 0 and any error is cleared. totalBytes is
     * overwritten only when the new value is positive, so an unknown total keeps the earlier one.
     * runDownloadLocked stops whenever the persistState result is false.
     */
    public static final boolean updateProgress(android.content.Context context, java.lang.String jobId, org.json.JSONObject job, long generation, java.lang.String state, long downloadedBytes, long totalBytes, long speed, boolean durable) throws org.json.JSONException {
        job.put("state", state).put("downloadedBytes", downloadedBytes < 0L ? 0L : downloadedBytes).put("speedBytesPerSecond", speed < 0L ? 0L : speed).put("updatedAt", System.currentTimeMillis()).remove("error");
        if (totalBytes > 0L) {
            job.put("totalBytes", totalBytes);
        }
        return persistState(context, jobId, job, generation, durable);
    }

    /**
     * Chooses the If-Range value: a stored strong ETag first, then the stored Last-Modified,
     * otherwise null. A null means a partial file can resume only if hasValidSha256 holds.
     */
    public static final java.lang.String resumeValidator(org.json.JSONObject job) {
        java.lang.String etag = JsonUtils.optStringValue(job, "resumeEtag");
        if (!StringsKt.isBlank(etag) && !StringsKt.startsWith(etag, "W/", true)) {
            return etag;
        }
        java.lang.String modified = JsonUtils.optStringValue(job, "resumeLastModified");
        if (!StringsKt.isBlank(modified)) {
            return modified;
        }
        return null;
    }

    /**
     * Returns the Retry-After delay in milliseconds, or -1 when the header is absent, negative or
     * unparseable. The seconds form "120" gives 120000. Any delay is capped at six hours, which is
     * 21,600,000 ms.
     */
    public static final long parseRetryAfter(java.net.HttpURLConnection connection) {
        java.lang.String value = connection.getHeaderField("Retry-After");
        value = value != null ? StringsKt.trim(value).toString() : null;

        java.lang.String raw = value == null ? "" : value;
        if (StringsKt.isBlank(raw)) return -1;
        Long seconds = StringsKt.toLongOrNull(raw);
        if (seconds != null) {
            long k = seconds;
            if (k < 0) return -1;
            long ms;
            // Stops k * 1000 from overflowing; such a huge value saturates and is then cut to the
            // six-hour cap.
            if (k > 9223372036854775807L / 1000L) ms = Long.MAX_VALUE;
            else ms = k * 1000L;
            return ms > 6L * 60L * 60L * 1000L ? 6L * 60L * 60L * 1000L : ms;
        }
        long time;
        try {
            // The HTTP-date form is parsed strictly in GMT. A new SimpleDateFormat is built per
            // call because instances are not thread-safe.
            java.text.SimpleDateFormat parser = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US);
            parser.setLenient(false);
            parser.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            java.util.Date date = parser.parse(raw);
            if (date == null) return -1;
            time = date.getTime();
        } catch (java.lang.Exception ignored) {
            return -1;
        }
        // A date in the past gives 0 rather than a negative delay.
        long ms = Math.max(0L, time - System.currentTimeMillis());
        return Math.min(ms, 6L * 60L * 60L * 1000L);
    }

    /**
     * Returns DEFERRED when no permit or file lock is free, and STOPPED when interrupted. The
     * interrupt flag is restored in that case. The permit is released in the finally block, which
     * is reached only after tryAcquire succeeded, because both early returns come before the try.
     */
    public static final app.download2.DownloadOutcome runDownload(android.content.Context context, java.lang.String jobId, long generation, Function0 cancelSignal) {
        boolean acquired;
        try {
            acquired = slots.tryAcquire(0, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (java.lang.InterruptedException e) {
            java.lang.Thread.currentThread().interrupt();
            return app.download2.DownloadOutcome.STOPPED;
        }
        if (!acquired) return app.download2.DownloadOutcome.DEFERRED;
        try {
            // The lock file sits in the no-backup directory and is named from the registry's
            // sha256Key of the job id.
            java.lang.String id = app.download2.DownloadRegistry.sha256Key(jobId);
            java.io.File lockDir = new java.io.File(context.getNoBackupFilesDir(), "download_transfer_locks");
            lockDir.mkdirs();
            java.io.File lockPath = new java.io.File(lockDir, id + ".lock");
            // A file lock keeps a job from being transferred by two workers at once.
            try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(lockPath, "rw")) {
                java.nio.channels.FileLock lock = null;
                try {
                    // tryLock returns null when another process holds the lock.
                    // OverlappingFileLockException means this process already holds it. Both cases
                    // defer the job.
                    lock = out.getChannel().tryLock();
                } catch (java.nio.channels.OverlappingFileLockException ignored) {
                }
                if (lock == null) return app.download2.DownloadOutcome.DEFERRED;
                // The try-with-resources releases the lock before the RandomAccessFile closes, on
                // every return or exception from runDownloadLocked.
                try (java.nio.channels.FileLock held = lock) {
                    return runDownloadLocked(context, jobId, generation, cancelSignal);
                }
            } catch (java.nio.channels.OverlappingFileLockException | java.io.IOException ignored) {
                return app.download2.DownloadOutcome.DEFERRED;
            }
        } finally {
            slots.release();
        }
    }

    /**
     * Does one transfer attempt and must run while the per-job file lock is held, as runDownload
     * arranges. It returns SUCCESS, FAILURE, STOPPED, DEFERRED, RETRY or RESCHEDULE. Every
     * registry write carries jobGeneration, so a job replaced during the run makes later writes
     * fail and leads to STOPPED. Any Throwable leaving the inner try is rethrown unchanged by the
     * outer catch.
     */
    public static final app.download2.DownloadOutcome runDownloadLocked(android.content.Context context, java.lang.String jobId, long generation, Function0 cancelSignal) {
        try {
            app.download2.DownloadRegistry registry = app.download2.DownloadRegistry.INSTANCE;
            java.io.File destinationFile;
            java.io.File stagingFile;
            long existing;
            java.net.HttpURLConnection connection;
            org.json.JSONObject job = registry.getJob(context, jobId);
            // A job that is not in the registry fails at once without any state being written.
            if (job == null) return app.download2.DownloadOutcome.FAILURE;
            // The job's own generation is used from here on, also when none was requested.
            long jobGeneration = app.download2.DownloadRegistry.runGeneration(job);
            // A requested generation of 0 or less means any generation is accepted.
            if (generation > 0 && jobGeneration != generation) {
                return app.download2.DownloadOutcome.STOPPED;
            }
            String state = job.optString("state");
            // Only queued, downloading and failed jobs continue; paused, cancelled or completed
            // jobs give STOPPED.
            if (!SetsKt.setOf(new String[]{"queued", "downloading", "failed"}).contains(state)) {
                return app.download2.DownloadOutcome.STOPPED;
            }
            // Another job holding the same destination as primary makes this one stop.
            if (!app.download2.DownloadManager.isPrimaryForDestination(context, jobId)) return app.download2.DownloadOutcome.STOPPED;
            long notBefore = job.optLong("retryNotBeforeEpochMs", 0L);
            // The backoff window from an earlier failure has not ended yet. Once it has, the key
            // is dropped in memory and the next updateProgress persists that.
            if (notBefore > System.currentTimeMillis()) return app.download2.DownloadOutcome.DEFERRED;
            if (notBefore > 0L) job.remove("retryNotBeforeEpochMs");
            String url = job.optString("url");
            // URLs that are not HTTPS fail without any error being recorded on the job.
            if (!StringsKt.startsWith(url, "https://", false))
                return app.download2.DownloadOutcome.FAILURE;
            boolean publicStore = job.optBoolean("publicStorage", false);
            destinationFile = null;
            // Private jobs stage into path + ".part" beside the destination. Public jobs use
            // stagingPath, which is created on first run and stored on the job so a retry finds
            // the same partial file.
            if (!publicStore) {
                destinationFile = new java.io.File(job.optString("path"));
            }
            if (publicStore) {
                String stagingPath = job.optString("stagingPath");
                if (StringsKt.isBlank(stagingPath)) {
                    stagingFile = app.download2.DownloadRegistry.stagingFile(context, jobId);
                    job.put("stagingPath", stagingFile.getAbsolutePath());
                } else {
                    stagingFile = new java.io.File(stagingPath);
                }
            } else {
                stagingFile = new java.io.File(destinationFile.getAbsolutePath() + ".part");
            }
            java.io.File parent = stagingFile.getParentFile();
            if (parent != null) parent.mkdirs();
            // existing is the resume offset. Every later check and the Range header are based on
            // it.
            existing = stagingFile.exists() ? stagingFile.length() : 0L;
            connection = null;
            try {
                if (publicStore) {
                    // If the public destination already holds a verified file, the job is
                    // completed without any network request and the leftover staging file is
                    // removed.
                    Long n = app.download2.DownloadManager.verifiedPublicSize(context, job);
                    if (n != null) {
                        long bytes = n;
                        if (!registry.hasJobWithGeneration(context, jobId, jobGeneration))
                            return app.download2.DownloadOutcome.STOPPED;
                        if (!markCompleted(context, jobId, job, jobGeneration, bytes))
                            return app.download2.DownloadOutcome.STOPPED;
                        if (stagingFile.exists()) {
                            try {
                                stagingFile.delete();
                            } catch (Exception ignored) {
                            }
                        }
                        return app.download2.DownloadOutcome.SUCCESS;
                    }
                }
                long exact = job.optLong("exactBytes", -1L);
                // A partial file already longer than exactBytes cannot be correct; the exception
                // is thrown with discardPartial and retryable set.
                if (exact > 0L && existing > exact) {
                    throw new app.download2.DownloadException("download_size_mismatch", true, true);
                }
                // A partial file is only resumed when it can be checked against the server or a checksum.
                boolean resumable = existing <= 0L || resumeValidator(job) != null || hasValidSha256(job);
                // A fresh start forgets any validators and response total from an earlier attempt,
                // so they cannot be compared against a new server response.
                if (existing == 0L) {
                    job.remove("resumeEtag");
                    job.remove("resumeLastModified");
                    job.remove("responseTotalBytes");
                }
                // Passing -1 makes ensureStorageSpace fall back to the job's totalBytes.
                ensureStorageSpace(stagingFile, job, existing, -1L);
                if (!updateProgress(context, jobId, job, jobGeneration, "downloading", existing, job.optLong("totalBytes", -1L), 0L, false))
                    return app.download2.DownloadOutcome.STOPPED;

                connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setConnectTimeout(20_000);
                connection.setReadTimeout(30_000);
                connection.setRequestProperty("User-Agent", "SAMPLE-Android/1");
                // Asking for identity encoding keeps Content-Length and Range offsets counting raw
                // file bytes.
                connection.setRequestProperty("Accept-Encoding", "identity");
                // A partial file that cannot be checked gets no Range header. The server then
                // sends 200, and the restart branch below discards the partial file.
                if (existing > 0 && resumable) {
                    connection.setRequestProperty("Range", "bytes=" + existing + "-");
                    java.lang.String validator = resumeValidator(job);
                    // With If-Range the server returns 206 only if the validator still matches,
                    // and otherwise a full 200 body.
                    if (validator != null) connection.setRequestProperty("If-Range", validator);
                }
                connection.connect();
                int code = connection.getResponseCode();
                // 401 and 403 are handled before the 416 branch. They map to download_url_expired
                // and are never retried automatically.
                if (code == 401 || code == 403) {
                    throw new app.download2.HttpStatusException(parseRetryAfter(connection), code);
                }
                // 416 on a partial file may mean the file is already complete.
                if (code == 416 && stagingFile.exists() && stagingFile.length() > 0) {
                    long contentTotal = parseContentRangeTotal(connection.getHeaderField("Content-Range"));
                    java.lang.String validator = resumeValidator(job);
                    boolean checksumPresent = hasValidSha256(job);
                    if (contentTotal > 0 && contentTotal != stagingFile.length()) {
                        throw new app.download2.DownloadException("download_invalid_range", true, true);
                    }
                    if (!checksumPresent && validator == null) {
                        throw invalidRangeException();
                    }
                    // The 416 response's ETag or Last-Modified must match the stored validator, or
                    // the partial file is rejected.
                    if (validator != null) validateResumeValidator(job, connection);
                    verifyChecksum(job, stagingFile, stagingFile.length());
                    if (!registry.hasJobWithGeneration(context, jobId, jobGeneration))
                        return app.download2.DownloadOutcome.STOPPED;
                    long bytes = publishFile(context, job, stagingFile, destinationFile, publicStore);
                    // If completion cannot be persisted, the published output is removed so that
                    // no file is left without a completed job.
                    if (!markCompleted(context, jobId, job, jobGeneration, bytes)) {
                        if (publicStore) {
                            app.download2.DownloadManager.deletePublicArtifact(context, job);
                        } else if (destinationFile != null && destinationFile.exists()) {
                            try {
                                destinationFile.delete();
                            } catch (Exception ignored) {
                            }
                        }
                        return app.download2.DownloadOutcome.STOPPED;
                    }
                    return app.download2.DownloadOutcome.SUCCESS;
                }
                // Any other status outside 2xx becomes an HttpStatusException carrying the
                // Retry-After delay.
                if (code < 200 || code >= 300) {
                    throw new app.download2.HttpStatusException(parseRetryAfter(connection), code);
                }
                // A 200 on a resume means the server sent the whole body. The partial file is
                // deleted and the offset reset, so the output stream below opens without append.
                if (existing > 0 && code == 200) {
                    if (!stagingFile.delete() && stagingFile.exists()) {
                        throw new java.io.IOException("download_restart_failed");
                    }
                    job.remove("resumeEtag");
                    job.remove("resumeLastModified");
                    existing = 0;
                }
                // Content-Length is -1 when the server omits it.
                long declared = connection.getHeaderFieldLong("Content-Length", -1L);
                long contentTotal = -1L;
                // A 206 must start exactly at existing, and its span must match Content-Length.
                // The returned total is -1 when the header shows "*".
                if (existing > 0 && code == 206) {
                    contentTotal = parseContentRange(existing, declared, connection.getHeaderField("Content-Range"));
                    validateResumeValidator(job, connection);
                }
                // Stores this response's validators for the next resume attempt.
                applyResumeHeaders(job, connection);
                exact = job.optLong("exactBytes", -1L);
                long storedTotal = job.optLong("responseTotalBytes", -1L);
                // For a 206 the full size can also be computed from the offset. With existing 1000
                // and Content-Length 4000, computed is 5000.
                long computed = code == 206 && declared >= 0 ? addLengthChecked(existing, declared) : -1L;
                // expected takes the Content-Range total first, or Content-Length on a non-206
                // response. On a 206 the Content-Length covers only the remaining bytes, so it is
                // not used.
                long expected = contentTotal > 0 ? contentTotal : declared >= 0 && code != 206 ? declared : -1L;
                if (exact > 0 && expected > 0 && expected != exact) {
                    throw new app.download2.DownloadException("download_size_mismatch", 4);
                }
                if (expected > 0) job.put("responseTotalBytes", expected);
                // knownTotal falls back in this order: expected, exactBytes, the stored
                // responseTotalBytes, computed, the job's totalBytes, and finally -1 for unknown.
                long knownTotal = expected > 0 ? expected : exact > 0 ? exact : storedTotal > 0 ? storedTotal : computed > 0 ? computed : job.optLong("totalBytes", -1L) > 0 ? job.optLong("totalBytes", -1L) : -1;
                ensureStorageSpace(stagingFile, job, existing, knownTotal);
                // This progress write is durable, so the new total and validators are persisted
                // before any body bytes are written.
                if (!updateProgress(context, jobId, job, jobGeneration, "downloading", existing, knownTotal, 0L, true))
                    return app.download2.DownloadOutcome.STOPPED;

                try (java.io.InputStream input = connection.getInputStream();
                     java.io.FileOutputStream output = new java.io.FileOutputStream(stagingFile, existing > 0)) {
                    byte[] buffer = new byte[128 * 1024];
                    long bytesOut = existing;
                    long spaceCheckedBytes = existing;
                    long speedSampleWritten = existing;
                    long speedSampleTime = android.os.SystemClock.elapsedRealtime();
                    long lastProgressTime = speedSampleTime;
                    long speed = 0;
                    while (true) {
                        // Cancellation is checked before each read. If the job is still this
                        // generation and the user did not pause or cancel, it is re-queued with
                        // the bytes written so far and RESCHEDULE is returned; otherwise STOPPED.
                        if ((Boolean) cancelSignal.invoke()) {
                            app.download2.DownloadOutcome cancelResult = app.download2.DownloadOutcome.STOPPED;
                            org.json.JSONObject existingJob4 = registry.getJob(context, jobId);
                            if (existingJob4 != null && app.download2.DownloadRegistry.runGeneration(existingJob4) == jobGeneration) {
                                String cancelState = existingJob4.optString("state");
                                if (!SetsKt.setOf(new String[]{"paused", "cancelled"}).contains(cancelState)
                                        && updateProgress(context, jobId, job, jobGeneration, "queued", bytesOut, knownTotal, 0L, true)) {
                                    cancelResult = app.download2.DownloadOutcome.RESCHEDULE;
                                }
                            }
                            return cancelResult;
                        }
                        int readBytes = input.read(buffer);
                        if (readBytes < 0) break;
                        output.write(buffer, 0, readBytes);
                        bytesOut += readBytes;
                        // exactBytes is read from the job on each chunk, and the transfer aborts
                        // once the bytes written pass it.
                        long pinnedExact = job.optLong("exactBytes", -1L);
                        if (pinnedExact > 0 && bytesOut > pinnedExact) {
                            throw new app.download2.DownloadException("download_size_mismatch", 4);
                        }
                        // Free space is checked again after every 4 MiB written.
                        if (bytesOut - spaceCheckedBytes >= (4L * 1024 * 1024)) {
                            ensureStorageSpace(stagingFile, job, bytesOut, knownTotal);
                            spaceCheckedBytes = bytesOut;
                        }
                        long now = android.os.SystemClock.elapsedRealtime();
                        long sampleElapsed = now - speedSampleTime;
                        // Speed is measured over windows of at least one second. 3 MiB written in
                        // 1500 ms gives 3145728 * 1000 / 1500 = 2,097,152 bytes per second.
                        if (sampleElapsed >= 1000L) {
                            long delta = bytesOut - speedSampleWritten;
                            speed = (delta < 0L ? 0L : delta) * 1000L / (sampleElapsed < 1L ? 1L : sampleElapsed);
                            speedSampleWritten = bytesOut;
                            speedSampleTime = now;
                        }

                        // Progress is written every two seconds without the durable flag; a
                        // rejected write means the run stops.
                        if (now - lastProgressTime >= (long) (2 * 1000)) {
                            if (!updateProgress(context, jobId, job, jobGeneration, "downloading", bytesOut, knownTotal, speed, false))
                                return app.download2.DownloadOutcome.STOPPED;
                            lastProgressTime = now;
                        }
                    }
                    // The data is synced to storage before the file length is read and the file is
                    // hashed.
                    output.getFD().sync();
                }

                // The generation is checked before and after the checksum pass, so a job replaced
                // during hashing is not published.
                if (!registry.hasJobWithGeneration(context, jobId, jobGeneration))
                    return app.download2.DownloadOutcome.STOPPED;
                long finalSize = stagingFile.length();
                // A file whose size differs from a known total fails with download_incomplete, and
                // the partial file is kept for resuming.
                if (knownTotal > 0 && finalSize != knownTotal) {
                    throw new app.download2.DownloadException("download_incomplete", 2);
                }
                verifyChecksum(job, stagingFile, finalSize);
                if (!registry.hasJobWithGeneration(context, jobId, jobGeneration))
                    return app.download2.DownloadOutcome.STOPPED;
                long bytes = publishFile(context, job, stagingFile, destinationFile, publicStore);
                if (!markCompleted(context, jobId, job, jobGeneration, bytes)) {
                    if (publicStore) {
                        app.download2.DownloadManager.deletePublicArtifact(context, job);
                    } else if (destinationFile != null && destinationFile.exists()) {
                        try {
                            destinationFile.delete();
                        } catch (Exception ignored) {
                        }
                    }
                    return app.download2.DownloadOutcome.STOPPED;
                }
                return app.download2.DownloadOutcome.SUCCESS;
            } catch (java.lang.Exception e) {
                // A job replaced during the attempt gets no failure record, and the run simply
                // stops.
                if (!registry.hasJobWithGeneration(context, jobId, jobGeneration)) {
                    return app.download2.DownloadOutcome.STOPPED;
                }
                // When cancellation caused the exception, the same re-queue-or-stop decision as in
                // the read loop applies, using the current staging length.
                if ((Boolean) cancelSignal.invoke()) {
                    app.download2.DownloadOutcome nextState = app.download2.DownloadOutcome.STOPPED;
                    org.json.JSONObject existingJob = registry.getJob(context, jobId);
                    if (existingJob != null && app.download2.DownloadRegistry.runGeneration(existingJob) == jobGeneration) {
                        String s = existingJob.optString("state");
                        if (!SetsKt.setOf(new String[]{"paused", "cancelled"}).contains(s)) {
                            long current = stagingFile.exists() ? stagingFile.length() : 0;
                            if (updateProgress(context, jobId, job, jobGeneration, "queued", current, job.optLong("totalBytes", -1L), 0L, false)) {
                                nextState = app.download2.DownloadOutcome.RESCHEDULE;
                            }
                        }
                    }
                    return nextState;
                }
                // Only DownloadExceptions marked discardPartial delete the staging file; other
                // failures keep it so a resume can continue from it.
                boolean shouldDiscard = e instanceof app.download2.DownloadException && ((app.download2.DownloadException) e).discardPartial;
                if (shouldDiscard && stagingFile.exists()) {
                    try {
                        stagingFile.delete();
                    } catch (Exception ignored) {
                    }
                }
                long bytes = stagingFile.exists() ? stagingFile.length() : 0;
                org.json.JSONObject existingJob2 = registry.getJob(context, jobId);
                // The job is read again to see whether the user paused or cancelled it during the
                // transfer. That state is then kept, and no error is recorded.
                if (existingJob2 == null || app.download2.DownloadRegistry.runGeneration(existingJob2) != jobGeneration) {
                    return app.download2.DownloadOutcome.STOPPED;
                }

                java.lang.String currentState = existingJob2.optString("state");
                boolean pausedWasCancelled = Intrinsics.areEqual(currentState, "cancelled");
                boolean wasPaused = Intrinsics.areEqual(currentState, "paused");
                String pausedState;
                if (pausedWasCancelled) pausedState = "cancelled";
                else if (wasPaused) pausedState = "paused";
                else pausedState = null;

                long nowMs = System.currentTimeMillis();
                String code = failureCodeFor(e);
                // The family is chosen by the first matching type, in the same order as
                // failureCodeFor.
                String family = e instanceof app.download2.StorageFullException ? "storage" : e instanceof SecurityException ? "permission" : e instanceof app.download2.DownloadException ? "integrity" : e instanceof app.download2.HttpStatusException ? "http" : e instanceof java.net.SocketTimeoutException ? "timeout" : e instanceof java.io.IOException ? "io" : "unknown";
                int httpStatus = e instanceof app.download2.HttpStatusException ? ((app.download2.HttpStatusException) e).statusCode : -1;
                boolean timeoutOrIO;
                // timeoutOrIO marks failures that count toward automatic retry. Storage and
                // permission errors never count. A DownloadException uses its retryable flag. HTTP
                // counts only for 408, 429 and 5xx. Any other IOException counts, timeouts
                // included.
                if (e instanceof app.download2.StorageFullException || e instanceof SecurityException) {
                    timeoutOrIO = false;
                } else if (e instanceof app.download2.DownloadException) {
                    timeoutOrIO = ((app.download2.DownloadException) e).retryable;
                } else if (e instanceof app.download2.HttpStatusException) {
                    timeoutOrIO = httpStatus == 408 || httpStatus == 429 || httpStatus >= 500;
                } else {
                    timeoutOrIO = e instanceof java.net.SocketTimeoutException || e instanceof java.io.IOException;
                }
                // A job the user paused or cancelled never takes an automatic retry.
                timeoutOrIO = pausedState == null && timeoutOrIO;
                int automaticRetries;
                if (timeoutOrIO) {
                    // The counter rises only for failures that count, and a negative stored value
                    // is treated as 0. markCompleted clears it.
                    automaticRetries = job.optInt("automaticRetryCount", 0);
                    if (automaticRetries < 0) {
                        automaticRetries = 0;
                    }
                    automaticRetries = automaticRetries + 1;
                    job.put("automaticRetryCount", automaticRetries);
                } else {
                    automaticRetries = job.optInt("automaticRetryCount", 0);
                    if (automaticRetries < 0) {
                        automaticRetries = 0;
                    }
                }
                // Failures 1 through 3 go back to queued, and the fourth marks the job failed. For
                // example, a stored count of 3 becomes 4, and 4 <= 3 is false.
                boolean retryable = pausedState == null && timeoutOrIO && automaticRetries <= 3;

                // A paused or cancelled job keeps that state. Otherwise the job becomes queued or
                // failed depending on retryable.
                job.put("state", (pausedState == null ? (retryable ? "queued" : "failed") : pausedState)).put("downloadedBytes", bytes).put("speedBytesPerSecond", 0L).put("updatedAt", nowMs);
                if (pausedState == null) {
                    // lastFailureRetryable records whether the failure counted, even when the
                    // retry limit made the job fail.
                    job.put("error", code).put("lastFailureAtEpochMs", nowMs).put("lastFailureCode", code).put("lastFailureFamily", family).put("lastFailureRetryable", timeoutOrIO).put("lastFailureBytes", bytes < 0 ? 0 : bytes).put("lastFailureAutomaticRetryCount", automaticRetries);
                    if (httpStatus > 0) job.put("lastFailureHttpStatus", httpStatus);
                    else job.remove("lastFailureHttpStatus");
                } else {
                    job.remove("error");
                }
                long delay = -1;
                if (retryable) {
                    // Exponential backoff capped at five minutes, with a per-job jitter.
                    long base = 10_000L << RangesKt.coerceIn(automaticRetries - 1, 0, 20);
                    if (base > 5 * 60_000L) base = 5 * 60_000L;
                    // Base delays for retries 1, 2 and 3 are 10 s, 20 s and 40 s. The jitter is 0
                    // to 2499 ms, derived from the job id hash and the retry count, so jobs that
                    // fail together spread out.
                    long jitter = (0x7fffffffL & (jobId.hashCode() * 31L + automaticRetries)) % 2500L;
                    delay = Math.min(5 * 60_000L, base + jitter);
                    // Retry-After can lengthen the delay up to six hours. A 429 with "Retry-After:
                    // 120" on the first retry waits 120,000 ms instead of about 10 s.
                    delay = Math.min(6 * 60L * 60L * 1000L, Math.max(delay, e instanceof app.download2.HttpStatusException ? ((app.download2.HttpStatusException) e).retryAfterMs : -1));
                    // The saturating add keeps the retry time from wrapping past Long.MAX_VALUE.
                    long retryAt = addSaturated(nowMs, delay);
                    job.put("retryNotBeforeEpochMs", retryAt).put("lastFailureRetryNotBeforeEpochMs", retryAt);
                } else {
                    // A failure that will not retry clears any old retry time, so the check at the
                    // start of the next run does not defer it.
                    job.remove("retryNotBeforeEpochMs");
                    job.remove("lastFailureRetryNotBeforeEpochMs");
                    delay = -1;
                }
                // The failure state is persisted with force set; if it is rejected, the job has
                // been superseded and the run stops.
                if (!persistState(context, jobId, job, jobGeneration, true))
                    return app.download2.DownloadOutcome.STOPPED;
                if (pausedState == null) {
                    // Only real failures reach recordFailure; pauses and cancellations are not
                    // reported.
                    app.download2.DownloadManager.instance.recordFailure(context, job, code, family, httpStatus, timeoutOrIO, retryable, delay, bytes);
                }

                if (pausedState == null) {
                    return retryable ? app.download2.DownloadOutcome.RETRY : app.download2.DownloadOutcome.FAILURE;
                } else {
                    return app.download2.DownloadOutcome.STOPPED;
                }
            } finally {
                // The connection is disconnected on every path out of the attempt, including early
                // returns.
                if (connection != null) connection.disconnect();
            }
        } catch (java.lang.Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Adds right to left, capping at Long.MAX_VALUE. A right value of zero or less returns left
     * unchanged. For example, (MAX_VALUE - 5) + 10 gives MAX_VALUE.
     */
    public static final long addSaturated(long left, long right) {
        if (right <= 0) return left;
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    /**
     * Rejects a job whose id field differs from jobId. The registry's replaceJob then decides,
     * given the generation and force flag, whether the write is accepted. Only an accepted write
     * is broadcast and reflected in the notification. Every caller in this class stops the run
     * when this returns false.
     */
    public static final boolean persistState(android.content.Context context, java.lang.String jobId, org.json.JSONObject job, long generation, boolean force) throws org.json.JSONException {
        if (!Intrinsics.areEqual(job.optString("id"), jobId))
            return false;
        if (!app.download2.DownloadRegistry.INSTANCE.replaceJob(context, job, generation, force)) return false;
        app.download2.DownloadManager.broadcastChange(context, job);
        image.picker.DownloadNotifications.updateNotification(context, job);
        return true;
    }

    /**
     * Runs three checks in order: SHA-256 when a valid expected hash is set, then
     * responseTotalBytes, then exactBytes. Any mismatch deletes the file and throws with
     * discardPartial unset but a fixed code. A job without a valid hash skips hashing entirely.
     */
    public static final void verifyChecksum(org.json.JSONObject job, java.io.File file, long actualSize) throws java.io.IOException, java.security.NoSuchAlgorithmException {
        java.lang.String expected = JsonUtils.optStringValue(job, "expectedSha256").toLowerCase(java.util.Locale.ROOT);

        boolean checksumPresent = java.util.regex.Pattern.compile("^[a-f0-9]{64}$").matcher(expected).matches();
        if (checksumPresent) {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            try (java.io.FileInputStream input = new java.io.FileInputStream(file)) {
                int read;
                byte[] buf = new byte[128 * 1024];

                while ((read = input.read(buf)) >= 0) digest.update(buf, 0, read);
            }
            byte[] hex = digest.digest();

            // The digest bytes are joined through the PlayerFunction transform with no separator.
            // The result is compared with the expected hash ignoring case.
            java.lang.String actual = ArraysKt.joinToString(hex, "", "", "", -1, "...", new PlayerFunction(14));
            if (!actual.equalsIgnoreCase(expected)) {
                try {
                    file.delete();
                } catch (java.lang.Exception ignored) {
                }
                throw new app.download2.DownloadException("download_checksum_mismatch", 4);
            }
        }
        // Sizes are compared against actualSize as passed in by the caller; the file is not
        // measured again here.
        long responseTotal = job.optLong("responseTotalBytes", -1);
        if (responseTotal > 0 && actualSize != responseTotal) {
            try {
                file.delete();
            } catch (java.lang.Exception ignored) {
            }
            throw new app.download2.DownloadException("download_size_mismatch", 4);
        }
        long exactTotal = job.optLong("exactBytes", -1);
        if (exactTotal > 0 && actualSize != exactTotal) {
            try {
                file.delete();
            } catch (java.lang.Exception ignored) {
            }
            throw new app.download2.DownloadException("download_size_mismatch", 4);
        }
    }

    /**
     * Checks a 206 Content-Range against the resume offset and returns the total, or -1 for "*".
     * With downloadedBytes 1000 and contentLength 4000, "bytes 1000-4999/5000" returns 5000. A
     * start of 999, a span of 3999 bytes, or an end of 5000 or more each throw
     * download_invalid_range.
     */
    public static final long parseContentRange(long downloadedBytes, long contentLength, java.lang.String header) throws app.download2.DownloadException {
        if (header == null || StringsKt.isBlank(header)) {
            throw invalidRangeException();
        }
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)", java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);
        java.lang.String trimmed = StringsKt.trim(header).toString();

        MatchResult m = new Regex(pattern).find(trimmed, 0);

        if (m == null) throw invalidRangeException();
        Long start = StringsKt.toLongOrNull(m.getGroupValues().get(1));
        if (start == null) throw invalidRangeException();
        Long end = StringsKt.toLongOrNull(m.getGroupValues().get(2));
        if (end == null) throw invalidRangeException();
        if (start != downloadedBytes || end < start) {
            throw invalidRangeException();
        }
        // end - start is at least 0 here, and adding 1 goes through addLengthChecked so an end
        // near Long.MAX_VALUE cannot overflow.
        long rangeLength = addLengthChecked(end - start, 1);

        // A contentLength of -1 means the response had no Content-Length, so the span is not
        // compared with it.
        if (contentLength >= 0 && rangeLength != contentLength) throw invalidRangeException();
        java.lang.String total = m.getGroupValues().get(3);
        long totalValue;
        if (Intrinsics.areEqual(total, "*")) {
            totalValue = -1L;
        } else {
            Long parsedTotal = StringsKt.toLongOrNull(total);
            if (parsedTotal == null) throw invalidRangeException();
            totalValue = parsedTotal;
        }
        // A total of 0 skips the end check, because only positive totals are compared.
        if (totalValue > 0 && end >= totalValue) throw invalidRangeException();
        return totalValue;
    }

    /**
     * A stored ETag takes priority: the response must carry the exact same string, or
     * download_invalid_range is thrown. Last-Modified is compared only when no ETag is stored. A
     * job with neither stored validator always passes.
     */
    public static final void validateResumeValidator(org.json.JSONObject job, java.net.HttpURLConnection connection) throws app.download2.DownloadException {
        java.lang.String jobEtag = JsonUtils.optStringValue(job, "resumeEtag");
        java.lang.String currentEtag = connection.getHeaderField("ETag");
        currentEtag = currentEtag != null ? StringsKt.trim(currentEtag).toString() : null;

        java.lang.String storedEtag = currentEtag == null ? "" : currentEtag;
        if (!StringsKt.isBlank(jobEtag)) {
            if (StringsKt.isBlank(storedEtag) || !jobEtag.equals(storedEtag)) {
                throw invalidRangeException();
            }
            return;
        }
        java.lang.String jobModified = JsonUtils.optStringValue(job, "resumeLastModified");
        java.lang.String modifiedRaw = connection.getHeaderField("Last-Modified");
        modifiedRaw = modifiedRaw != null ? StringsKt.trim(modifiedRaw).toString() : null;

        java.lang.String currentModified = modifiedRaw == null ? "" : modifiedRaw;
        if (!StringsKt.isBlank(jobModified) && (StringsKt.isBlank(currentModified) || !jobModified.equals(currentModified))) {
            throw invalidRangeException();
        }
    }

    /**
     * Requires usable space on the staging directory for the remaining bytes plus 8 MiB. With a
     * total of 100 MiB and 40 MiB done, 68 MiB must be free. When no total is known, a flat 16 MiB
     * is required. A shortfall throws StorageFullException, which is never retried automatically.
     */
    public static final void ensureStorageSpace(java.io.File stagingFile, org.json.JSONObject job, long completed, long estimatedTotal) throws app.download2.StorageFullException {
        if (estimatedTotal <= 0) estimatedTotal = job.optLong("totalBytes", -1L);
        long remaining = estimatedTotal <= 0 ? 0 : Math.max(0, estimatedTotal - completed);
        // Keeps headroom beyond the remaining bytes; without a known size a fixed reserve is required.
        long reserve = remaining > 0 ? remaining + 8 * 1024 * 1024 : 16 * 1024 * 1024L;
        java.io.File parent = stagingFile.getParentFile();
        long free = parent != null ? parent.getUsableSpace() : stagingFile.getUsableSpace();
        if (free < reserve) throw new app.download2.StorageFullException("download_storage_full");
    }
}
