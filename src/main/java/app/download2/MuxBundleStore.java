/*
 * Keeps a JSON registry of bundles, each pairing one anime video download job with up to 32
 * subtitle jobs, and schedules a WorkManager worker to mux a bundle once every one of its jobs is
 * completed, in public storage and present on disk. registerBundle validates and stores a bundle
 * and then calls enqueueMuxIfReady; enqueueWaitingBundlesFor repeats that check when a job
 * changes; recoverStalledBundles reschedules failed or long-running muxes within retry limits. The
 * worker reports back through updateBundle, after which cleanupPublishedSources removes the source
 * files and clearHistory or buildHistoryJson serve the history view. Every access goes through
 * loadBundles and saveBundles while holding the INSTANCE monitor, and each change reads the whole
 * array, edits it and writes it all back.
 */
package app.download2;

import app.download.DownloadHelpers;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.alravo.app.MainActivity;
import com.alravo.app.downloads.AndroidAnimeMuxWorker;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Singleton whose synchronized methods all lock INSTANCE, so reading, editing and writing the one
 * registry file never interleave between callers.
 */
public final class MuxBundleStore {
    /**
     * 512 KiB, or 524288 bytes, checked both when the registry is read and before it is written.
     */
    private static final long MAX_REGISTRY_BYTES = 512L * 1024L;
    /**
     * Ten minutes, or 600000 ms, without an updatedAt change before a bundle still marked muxing
     * is treated as stalled.
     */
    private static final long STALLED_MUXING_MS = 10L * 60L * 1000L;
    /**
     * A bundle gets at most one retry for a publish size mismatch, counted in
     * publishFixRetryCount.
     */
    private static final int MAX_PUBLISH_FIX_RETRIES = 1;
    /**
     * Error code matched against a failed bundle's "error" field to choose the publish retry path.
     */
    private static final String PUBLISH_SIZE_MISMATCH = "mux_publish_size_mismatch";

    public static final MuxBundleStore INSTANCE = new MuxBundleStore();
    /**
     * Between 8 and 96 ASCII letters, digits, underscores or hyphens; the id is also used to build
     * the unique work name.
     */
    public static final Regex BUNDLE_ID_PATTERN = new Regex("^[a-zA-Z0-9_-]{8,96}$");
    /**
     * Subtitle languages are checked after lowercasing and must be 1 to 20 characters.
     */
    public static final Regex LANGUAGE_PATTERN = new Regex("^[a-z0-9_-]{1,20}$");

    /**
     * Any invalid input makes the method return without writing anything, and so does an API level
     * below Q. A bundle id that is already registered is never overwritten; only its readiness is
     * checked again, so a repeated call does no harm.
     */
    public synchronized void registerBundle(Context ctx, JSONArray jobsJson, JSONArray jobIdsJson) throws IOException, JSONException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        if (jobsJson.length() == 0) return;
        // Job 0 must be the anime video, and it supplies the bundle key and the title, quality and
        // resource id.
        JSONObject anime = jobsJson.optJSONObject(0);
        if (anime == null || !"anime".equals(anime.optString("kind"))) return;
        String bundleId = anime.optString("muxBundleKey");
        if (!BUNDLE_ID_PATTERN.matches(bundleId)) return;
        // jobIdsJson entry i supplies the id of job i, so both arrays must have equal length. 33
        // allows the video plus 32 subtitles.
        if (jobsJson.length() != jobIdsJson.length() || jobsJson.length() > 33) return;
        // languages holds only the subtitle jobs, so languages[k] belongs to jobs[k+1].
        JSONArray jobIds = new JSONArray();
        JSONArray languages = new JSONArray();
        for (int i = 0; i < jobsJson.length(); i++) {
            JSONObject job = jobsJson.optJSONObject(i);
            if (job == null) return;
            String jobId = jobIdsJson.optString(i);
            if (StringsKt.isBlank(jobId)) return;
            if (i == 0 && !"anime".equals(job.optString("kind"))) return;
            if (i > 0) {
                if (!"anime_subtitle".equals(job.optString("kind"))) return;
                String language = job.optString("muxLanguage");
                // Lowercasing first lets "EN" pass as "en".
                language = language.toLowerCase(Locale.ROOT);
                if (!LANGUAGE_PATTERN.matches(language)) return;
                languages.put(language);
            }
            jobIds.put(jobId);
        }
        // Reject a bundle that lists the same job more than once.
        ArrayList<String> ids = new ArrayList<>(jobIds.length());
        for (int i = 0; i < jobIds.length(); i++) {
            ids.add(jobIds.getString(i));
        }
        // For example, ids ["a","b","a"] give a set of size 2 against 3 entries, so the bundle is
        // rejected.
        if (new HashSet<>(ids).size() != jobIds.length()) {
            return;
        }

        // Throws IllegalStateException if the registry file is too large or has no bundles array.
        JSONArray bundles = loadBundles(ctx);
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject existing = bundles.optJSONObject(i);
            if (bundleId.equals(existing == null ? null : existing.optString("id"))) {
                enqueueMuxIfReady(ctx, bundles.getJSONObject(i));
                return;
            }
        }

        // The output tree chosen at registration is stored with the bundle and checked later by
        // isRegisteredOutput.
        SharedPreferences prefs = ctx.getSharedPreferences("alravo_video_output_location_v1", Context.MODE_PRIVATE);
        String tree = prefs.getString("tree", "");
        // The title is capped at 200 characters and the quality at 24.
        JSONObject bundle = new JSONObject()
                .put("id", bundleId)
                .put("videoId", anime.optString("resourceId"))
                .put("title", StringsKt.take(anime.optString("title"), 200))
                .put("quality", StringsKt.take(anime.optString("quality"), 24))
                .put("jobs", jobIds)
                .put("languages", languages)
                .put("state", "waiting")
                .put("createdAt", System.currentTimeMillis())
                .put("outputTreeUri", tree == null ? "" : tree);
        bundles.put(bundle);
        // The bundle is saved before anything is enqueued, so the worker can look it up by id.
        saveBundles(ctx, bundles);
        enqueueMuxIfReady(ctx, bundle);
    }

    /**
     * Meant to run when a job changes state. Only bundles that are still waiting and that list
     * jobId are checked, and nothing is written back.
     */
    public synchronized void enqueueWaitingBundlesFor(Context ctx, String jobId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        JSONArray bundles = loadBundles(ctx);
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject bundle = bundles.optJSONObject(i);
            if (bundle == null || !"waiting".equals(bundle.optString("state"))) continue;
            JSONArray jobs = bundle.optJSONArray("jobs");
            if (jobs == null) continue;
            boolean relevant = false;
            for (int j = 0; j < jobs.length(); j++) {
                if (jobId.equals(jobs.optString(j))) { relevant = true; break; }
            }
            if (relevant) enqueueMuxIfReady(ctx, bundle);
        }
    }

    /**
     * Returns how many bundles had work scheduled. A bundle qualifies only if it is failed or
     * stalled in muxing, is within its retry limits, has every job ready and has no unique work
     * still pending.
     */
    public synchronized int recoverStalledBundles(Context ctx) throws IOException, JSONException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return 0;
        JSONArray bundles = loadBundles(ctx);
        // The single "now" value serves both for the stall check and as the new updatedAt.
        long cutoff = System.currentTimeMillis();
        WorkManager manager = WorkManager.getInstance(ctx);
        int recovered = 0;
        bundles: for (int bundleIndex = 0; bundleIndex < bundles.length(); bundleIndex++) {
            JSONObject bundle = bundles.optJSONObject(bundleIndex);
            if (bundle == null) continue;
            String state = bundle.optString("state");
            if (!"failed".equals(state) && !"muxing".equals(state)) continue;
            // A publish size mismatch gets its own bounded retry, separate from
            // the ordinary diagnostic retry.
            boolean publishMismatch = "failed".equals(state)
                    && "publish".equals(bundle.optString("phase"))
                    && PUBLISH_SIZE_MISMATCH.equals(bundle.optString("error"))
                    && bundle.optInt("publishFixRetryCount", 0) < MAX_PUBLISH_FIX_RETRIES;
            // Outside the publish-mismatch path, a bundle gets one diagnostic retry; a failed
            // bundle whose diagnosticRetryCount is already 1 is skipped.
            if (!publishMismatch && bundle.optInt("diagnosticRetryCount", 0) >= 1) continue;
            // The value falls back to createdAt and then to now. With neither field present,
            // cutoff minus changedAt is 0, so such a muxing bundle never counts as stalled.
            long changedAt = bundle.optLong("updatedAt", bundle.optLong("createdAt", cutoff));
            // A muxing bundle counts as stalled only after it has not been updated for a while.
            if ("muxing".equals(state) && cutoff - changedAt < STALLED_MUXING_MS) continue;
            String bundleId = bundle.optString("id");
            if (!BUNDLE_ID_PATTERN.matches(bundleId)) continue;
            JSONArray jobs = bundle.optJSONArray("jobs");
            // At least the video and one subtitle are required, so a bundle holding only the video
            // job is never recovered.
            if (jobs == null || jobs.length() < 2 || jobs.length() > 33) continue;
            // If any job is missing, not completed, not in public storage or not present, the
            // labeled continue skips the whole bundle.
            for (int index = 0; index < jobs.length(); index++) {
                JSONObject job = DownloadRegistry.INSTANCE.getJob(ctx, jobs.optString(index));
                if (job == null || !"completed".equals(job.optString("state"))
                        || !job.optBoolean("publicStorage", false)
                        || DownloadManager.queryDestinationState(ctx, job).status != FileStatus.PRESENT) continue bundles;
            }
            String uniqueName = "alravo_mux_" + bundleId;
            List<WorkInfo> current;
            try {
                // Blocks for up to 10 seconds; on a failure or timeout the bundle is skipped
                // rather than scheduled without knowing what work already exists.
                current = manager.getWorkInfosForUniqueWork(uniqueName)
                        .get(10L, TimeUnit.SECONDS);
            } catch (Exception e) {
                continue;
            }
            // Leave the bundle alone while its work is still pending or running.
            for (WorkInfo info : current) {
                WorkInfo.State workState = info.getState();
                if (workState == WorkInfo.State.RUNNING || workState == WorkInfo.State.ENQUEUED
                        || workState == WorkInfo.State.BLOCKED) continue bundles;
            }
            // Record the retry before the worker is scheduled.
            if (publishMismatch) {
                // Setting diagnosticRetryCount to 1 uses up the ordinary retry too. After this, a
                // second mismatch has publishFixRetryCount 1, which is not less than 1, and
                // diagnosticRetryCount 1, so it is skipped.
                bundle.put("publishFixRetryCount", bundle.optInt("publishFixRetryCount", 0) + 1);
                bundle.put("diagnosticRetryCount", 1);
            } else {
                bundle.put("diagnosticRetryCount", bundle.optInt("diagnosticRetryCount", 0) + 1);
            }
            bundle.put("state", "waiting");
            bundle.put("phase", "recovery_scheduled");
            bundle.put("updatedAt", cutoff);
            bundle.remove("error");
            // The state and the counters are saved before enqueueing; if enqueueing fails, the
            // bundle is saved again as failed below.
            saveBundles(ctx, bundles);
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AndroidAnimeMuxWorker.class);
            Data.Builder input = new Data.Builder();
            input.put("bundleId", bundleId);
            builder.setInputData(input.build());
            builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS);
            builder.addTag("alravo_anime_mkv");
            OneTimeWorkRequest request = builder.build();
            try {
                // REPLACE is used here because the loop above has already confirmed that no work
                // under this name is running, enqueued or blocked.
                manager.enqueueUniqueWork(uniqueName, ExistingWorkPolicy.REPLACE, request);
                recovered++;
            } catch (Exception e) {
                // The counter was already raised, so on the ordinary path a later recovery pass
                // skips this bundle.
                bundle.put("state", "failed");
                bundle.put("phase", "recovery");
                bundle.put("error", "mux_recovery_schedule_failed");
                saveBundles(ctx, bundles);
            }
        }
        return recovered;
    }

    /**
     * Static and not synchronized; it reads only the given bundle object and the job registry and
     * never changes the bundle's state. KEEP together with the unique name shared with recovery
     * keeps repeated calls from queuing a second worker while one is pending.
     */
    public static void enqueueMuxIfReady(Context ctx, JSONObject bundle) {
        if (!"waiting".equals(bundle.optString("state"))) return;
        JSONArray jobs = bundle.optJSONArray("jobs");
        if (jobs == null || jobs.length() == 0) return;
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = DownloadRegistry.INSTANCE.getJob(ctx, jobs.optString(i));
            if (job == null || !"completed".equals(job.optString("state")) ||
                    !job.optBoolean("publicStorage", false)) return;
            String uri = job.optString("destinationUri");
            // A blank destination URI also makes the bundle not ready.
            if (StringsKt.isBlank(uri) || DownloadManager.queryDestinationState(ctx, job).status != FileStatus.PRESENT) return;
        }
        String bundleId = bundle.optString("id");
        if (!BUNDLE_ID_PATTERN.matches(bundleId)) return;
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AndroidAnimeMuxWorker.class);
        Data.Builder input = new Data.Builder();
        input.put("bundleId", bundleId);
        builder.setInputData(input.build());
        builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS);
        builder.addTag("alravo_anime_mkv");
        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance(ctx)
                .enqueueUniqueWork("alravo_mux_".concat(bundleId), ExistingWorkPolicy.KEEP, request);
    }

    /**
     * Writes the state and updatedAt every time. A blank phase or outputUri, or negative
     * outputBytes, keeps the stored value, while a blank error removes the stored error. If no
     * bundle has the id, nothing is written.
     */
    public static void updateBundle(Context ctx, String id, String state, String error, String outputUri, long outputBytes, String phase, int defaultMask) {
        try {
            MuxBundleStore store = INSTANCE;
            // Bits 8, 16, 32 and 64 reset error, outputUri, outputBytes and phase to their defaults.
            if ((defaultMask & 8) != 0) error = "";
            if ((defaultMask & 16) != 0) outputUri = "";
            if ((defaultMask & 32) != 0) outputBytes = -1L;
            if ((defaultMask & 64) != 0) phase = "";
            // Locks the same monitor as the synchronized instance methods, because this method is
            // static.
            synchronized (store) {
                JSONArray bundles = store.loadBundles(ctx);
                for (int i = 0; i < bundles.length(); i++) {
                    JSONObject bundle = bundles.optJSONObject(i);
                    if (bundle == null || !bundle.optString("id").equals(id)) continue;
                    bundle.put("state", state).put("updatedAt", System.currentTimeMillis());
                    if (!StringsKt.isBlank(phase)) bundle.put("phase", StringsKt.take(phase, 48));
                    if (!StringsKt.isBlank(error)) bundle.put("error", StringsKt.take(error, 120)); else bundle.remove("error");
                    if (!StringsKt.isBlank(outputUri)) bundle.put("outputUri", outputUri);
                    if (outputBytes >= 0L) bundle.put("outputBytes", outputBytes);
                    store.saveBundles(ctx, bundles);
                    return;
                }
            }
        } catch (Throwable t) {
            // Lets checked exceptions from loading or saving propagate even though the method does
            // not declare them.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns a copy parsed from the bundle's text, or null when the id is absent; changes to the
     * copy reach the registry only through a method that saves.
     */
    public synchronized JSONObject findBundle(Context ctx, String id) {
        try {
            JSONArray bundles = loadBundles(ctx);
            for (int i = 0; i < bundles.length(); i++) {
                JSONObject bundle = bundles.optJSONObject(i);
                if (bundle != null && bundle.optString("id").equals(id)) return new JSONObject(bundle.toString());
            }
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Handles only completed bundles that are still visible. It returns counts, for example
     * {"cleared":2,"deleted":1,"kept":1}, where every bundle counted as kept stays visible.
     */
    public synchronized JSONObject clearHistory(Context ctx, boolean deleteOutputs) throws IOException, JSONException {
        JSONArray bundles = loadBundles(ctx);
        int cleared = 0;
        int deleted = 0;
        int kept = 0;
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject bundle = bundles.optJSONObject(i);
            if (bundle == null || bundle.optBoolean("hiddenFromHistory", false)
                    || !"completed".equals(bundle.optString("state"))) continue;
            String outputText = bundle.optString("outputUri");
            Uri outputUri;
            try {
                outputUri = Uri.parse(outputText);
            } catch (Exception e) {
                kept++;
                continue;
            }
            // Only outputs recorded by this registry are touched.
            if (!isRegisteredOutput(ctx, outputText)) { kept++; continue; }
            if (deleteOutputs) {
                // hiddenFromHistory is written only after the delete succeeds.
                try {
                    // Zero deleted rows counts as kept, and the bundle stays visible. A document in
                    // the output tree is deleted through its provider, which refuses a plain delete.
                    if ("media".equals(outputUri.getAuthority()) ? ctx.getContentResolver().delete(outputUri, null, null) <= 0
                            : !DocumentsContract.deleteDocument(ctx.getContentResolver(), outputUri)) {
                        kept++;
                        continue;
                    }
                    deleted++;
                } catch (Exception e) {
                    kept++;
                    continue;
                }
            }
            // Without deleteOutputs the entry is only hidden and the output file stays.
            bundle.put("hiddenFromHistory", true);
            cleared++;
        }
        // The file is rewritten only when at least one bundle was hidden.
        if (cleared > 0) saveBundles(ctx, bundles);
        return new JSONObject().put("cleared", cleared).put("deleted", deleted).put("kept", kept);
    }

    /**
     * A null onlyBundleId processes every bundle. Returns how many source job records were removed
     * after their files were deleted or found missing.
     */
    public synchronized int cleanupPublishedSources(Context ctx, String onlyBundleId) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return 0;
            JSONArray bundles = loadBundles(ctx);
            int deleted = 0;
            for (int i = 0; i < bundles.length(); i++) {
                JSONObject bundle = bundles.optJSONObject(i);
                if (bundle == null || (onlyBundleId != null && !onlyBundleId.equals(bundle.optString("id")))) continue;
                if (!"completed".equals(bundle.optString("state")) ||
                        "done".equals(bundle.optString("sourceCleanupState"))) continue;
                String outputUri = bundle.optString("outputUri");
                long outputBytes = bundle.optLong("outputBytes", -1L);
                // A recorded size is required, and the output must be one this registry
                // recognizes, before any source is considered.
                if (outputBytes <= 0L || !isRegisteredOutput(ctx, outputUri)) continue;
                long bytes = 0L;
                // Count the published bytes; the sources stay unless the size matches exactly.
                try (InputStream in = ctx.getContentResolver().openInputStream(Uri.parse(outputUri))) {
                    if (in == null) continue;
                    // Reading in 128 KiB chunks stops as soon as the count passes the recorded
                    // size, since any larger total is already a mismatch.
                    byte[] chunk = new byte[128 * 1024];
                    int read;
                    while ((read = in.read(chunk)) >= 0) {
                        bytes += read;
                        if (bytes > outputBytes) break;
                    }
                } catch (Exception e) {
                    continue;
                }
                // For example, an output truncated at 900 of 1000 bytes keeps the sources; the
                // cleanup state is left unset, so a later call checks again.
                if (bytes != outputBytes) continue;
                JSONArray jobIds = bundle.optJSONArray("jobs");
                if (jobIds == null) continue;
                String bundleTitle = bundle.optString("title");
                // The title is copied from the anime job before that job record may be removed, so
                // the history keeps a title.
                if (StringsKt.isBlank(bundleTitle)) {
                    JSONObject anime = DownloadRegistry.INSTANCE.getJob(ctx, jobIds.optString(0));
                    String title = anime == null ? null : anime.optString("title");
                    if (title == null) title = "";
                    if (StringsKt.isBlank(title)) title = "Anime Offline";
                    bundle.put("title", StringsKt.take(title, 200));
                }
                // Counts jobs left in place; 0 marks the bundle "done", and it is then never
                // revisited.
                int remaining = 0;
                for (int j = 0; j < jobIds.length(); j++) {
                    String jobId = jobIds.optString(j);
                    if (StringsKt.isBlank(jobId)) { remaining++; continue; }
                    // A job still listed by another bundle is kept.
                    boolean stillReferenced = false;
                    for (int k = 0; k < bundles.length(); k++) {
                        // k == i skips the bundle being cleaned, so only other bundles can keep a
                        // job.
                        JSONObject other = k == i ? null : bundles.optJSONObject(k);
                        if (other == null) continue;
                        JSONArray otherJobs = other.optJSONArray("jobs");
                        if (otherJobs == null) continue;
                        for (int l = 0; l < otherJobs.length(); l++) {
                            if (jobId.equals(otherJobs.optString(l))) {
                                stillReferenced = true;
                                break;
                            }
                        }
                        if (stillReferenced) break;
                    }
                    if (stillReferenced) { remaining++; continue; }
                    JSONObject job = DownloadRegistry.INSTANCE.getJob(ctx, jobId);
                    // A job record that is already gone counts as neither deleted nor remaining.
                    if (job == null) continue;
                    // Position 0 must be the anime video and the rest subtitles, matching the
                    // order registerBundle enforces.
                    String expectedKind = j == 0 ? "anime"
                            : "anime_subtitle";
                    Uri source;
                    try { source = Uri.parse(job.optString("destinationUri")); }
                    catch (Exception e) { remaining++; continue; }
                    // Only a completed MediaStore source that is not the output itself is deleted.
                    if (!expectedKind.equals(job.optString("kind")) ||
                            !"completed".equals(job.optString("state")) ||
                            !job.optBoolean("publicStorage", false) ||
                            !"media_store".equals(job.optString("destinationMode")) ||
                            !"content".equals(source.getScheme()) ||
                            !"media".equals(source.getAuthority()) ||
                            source.toString().equals(outputUri)) { remaining++; continue; }
                    boolean removedOrGone;
                    try {
                        removedOrGone = ctx.getContentResolver().delete(source, null, null) > 0;
                    } catch (Exception ne) {
                        removedOrGone = false;
                    }
                    // A source that is already missing counts as removed.
                    if (!removedOrGone) {
                        removedOrGone = DownloadManager.queryDestinationState(ctx, job).status == FileStatus.MISSING;
                    }
                    if (removedOrGone) {
                        // The job record is dropped only after its file is deleted or confirmed
                        // missing.
                        DownloadRegistry.INSTANCE.removeJob(ctx, jobId);
                        deleted++;
                    } else remaining++;
                }
                bundle.put("sourceCleanupState", remaining == 0 ? "done" : "partial");
                bundle.put("sourceCleanupAt", System.currentTimeMillis());
                // Saved after each bundle, so finished cleanups persist even if a later bundle
                // throws.
                saveBundles(ctx, bundles);
            }
            return deleted;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * True only for a content URI exactly equal to the outputUri of a completed bundle with a
     * positive byte count. MediaStore URIs qualify directly.
     */
    public synchronized boolean isRegisteredOutput(Context ctx, String uriText) {
        Uri uri;
        try { uri = Uri.parse(uriText); }
        catch (Exception e) { return false; }
        if (!"content".equals(uri.getScheme()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
        JSONArray bundles = loadBundles(ctx);
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject bundle = bundles.optJSONObject(i);
            if (bundle == null || !"completed".equals(bundle.optString("state")) ||
                    bundle.optLong("outputBytes", -1L) <= 0L ||
                    !uriText.equals(bundle.optString("outputUri"))) continue;
            if ("media".equals(uri.getAuthority())) return true;
            // Otherwise the recorded output tree must still resolve.
            String tree = bundle.optString("outputTreeUri");
            if (DownloadHelpers.resolveTreeUri(ctx, tree) != null) return true;
        }
        return false;
    }

    public synchronized JSONArray loadBundles(Context ctx) {
        // The file name is fixed inside the app's private files directory, and saveBundles uses
        // the same one.
        AtomicFile file = new AtomicFile(new File(ctx.getFilesDir(), "android_anime_mkv_bundles_v1.json"));
        if (!file.getBaseFile().exists()) return new JSONArray();
        // An oversized file throws instead of reading as empty, so callers cannot overwrite it
        // with a shorter list.
        if (file.getBaseFile().length() > MAX_REGISTRY_BYTES) throw new IllegalStateException("mux_registry_too_large");
        try (InputStream input = file.openRead()) {
            // The buffer starts at 8 KiB or more, sized up by the stream's available byte count.
            ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, input.available()));
            DownloadHelpers.copyStream(input, output, 8192);
            JSONArray bundles = new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8)).optJSONArray("bundles");
            // A file that parses but has no "bundles" array is treated as corrupt rather than as
            // empty.
            if (bundles == null) throw new IllegalStateException("mux_registry_corrupt");
            return bundles;
        } catch (IOException | JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public synchronized void saveBundles(Context ctx, JSONArray bundles) throws IOException, JSONException {
        // The file holds {"version":1,"bundles":[...]}.
        byte[] data = new JSONObject().put("version", 1).put("bundles", bundles).toString().getBytes(StandardCharsets.UTF_8);
        // The size is checked before startWrite, so an oversized save leaves the existing file
        // untouched.
        if (data.length > MAX_REGISTRY_BYTES) throw new IllegalArgumentException("mux_registry_too_large");
        AtomicFile file = new AtomicFile(new File(ctx.getFilesDir(), "android_anime_mkv_bundles_v1.json"));
        FileOutputStream output = file.startWrite();
        // failWrite discards the partial write and keeps the previous file before the exception is
        // rethrown.
        try { output.write(data); file.finishWrite(output); } catch (Exception e) { file.failWrite(output); throw e; }
    }

    /**
     * Builds the history list for the UI, leaving out hidden bundles. A blank title falls back to
     * the anime job's title and then to "Anime Offline", as in cleanupPublishedSources.
     */
    public synchronized String buildHistoryJson(MainActivity ctx) throws JSONException {
        JSONArray bundles = loadBundles(ctx);
        JSONArray out = new JSONArray();
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject bundle = bundles.optJSONObject(i);
            // Hidden bundles are left out of the history.
            if (bundle == null || bundle.optBoolean("hiddenFromHistory", false)) continue;
            JSONObject entry = new JSONObject()
                    .put("id", bundle.optString("id"))
                    .put("jobs", bundle.optJSONArray("jobs"))
                    .put("state", bundle.optString("state"))
                    .put("outputUri", bundle.optString("outputUri"))
                    .put("outputBytes", bundle.optLong("outputBytes", -1L));
            String title = bundle.optString("title");
            if (StringsKt.isBlank(title)) {
                JSONArray jobs = bundle.optJSONArray("jobs");
                // optString(0) on an empty array gives "", so the lookup then runs with an empty
                // id.
                String firstJobId = jobs == null ? null : jobs.optString(0);
                if (firstJobId == null) firstJobId = "";
                JSONObject anime = DownloadRegistry.INSTANCE.getJob(ctx, firstJobId);
                title = anime == null ? null : anime.optString("title");
                if (title == null) title = "";
                if (StringsKt.isBlank(title)) title = "Anime Offline";
            }
            out.put(entry.put("title", title)
                    .put("createdAt", bundle.optLong("createdAt", 0L))
                    .put("quality", bundle.optString("quality"))
                    .put("languages", bundle.optJSONArray("languages"))
                    .put("sourceCleanupState", bundle.optString("sourceCleanupState"))
                    .put("error", bundle.optString("error"))
                    .put("phase", bundle.optString("phase"))
                    .put("diagnosticRetryCount", bundle.optInt("diagnosticRetryCount", 0))
                    .put("publishFixRetryCount", bundle.optInt("publishFixRetryCount", 0)));
        }
        return out.toString();
    }

    /**
     * True if any bundle that is not completed, such as one that is waiting, muxing or failed,
     * still lists jobId.
     */
    public synchronized boolean hasPendingJob(Context ctx, String jobId) {
        JSONArray bundles = loadBundles(ctx);
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject bundle = bundles.optJSONObject(i);
            if (bundle != null && !"completed".equals(bundle.optString("state"))) {
                JSONArray jobs = bundle.optJSONArray("jobs");
                if (jobs == null) continue;
                for (int j = 0; j < jobs.length(); j++) if (jobs.optString(j).equals(jobId)) return true;
            }
        }
        return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged. The RuntimeException
        // return type lets callers write "throw sneakyThrow(t)" so the compiler sees that the path
        // ends there.
        throw (T) thrown;
    }
}
