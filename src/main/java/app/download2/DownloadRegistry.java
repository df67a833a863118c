/*
 * Keeps the list of download jobs as JSON objects, with an in-memory cache (jobs, jobsById) backed
 * by two stores: a revisioned registry file written through AtomicFile and a SharedPreferences
 * replica. When the list is loaded, the store with the higher revision wins. Fast-changing
 * progress for queued or downloading jobs goes to small per-job files that are merged over the
 * manifest on read, but only while run generation, timestamps and states agree. A used-bytes
 * counter in a separate preferences file is adjusted by deltas or rebuilt by walking the downloads
 * folder. reconcileArtifacts periodically prunes stale files and checks completed files against
 * their recorded sizes. Mutating instance methods synchronize on INSTANCE; the static helpers
 * share the same static caches without locking.
 */
package app.download2;

import com.alravo.app.player.PlayerFunction;
import filters.CutoffFilter;
import filters.KeyFilter;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.TransformingSequence;
import kotlin.text.StringsKt;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AtomicFile;

import app.platform.PlatformUtils;









import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes all manifest mutations, kinetic progress upserts, and durable byte-counter adjustments.
 */
public final class DownloadRegistry {
    /**
     * Once true, readRegistry returns the cached snapshot without touching the file, even when
     * that cached value is null. writeRegistry also sets it.
     */
    public static boolean registryLoaded;
    /**
     * Holds the last registry that was read or written successfully; null when the file is missing
     * or cannot be parsed.
     */
    public static RegistrySnapshot snapshot;
    public static boolean jobsLoaded;
    /**
     * The loaded job list. loadJobs hands out this list itself, so callers that change entries
     * work on copies from snapshotJobs or copyJobs.
     */
    public static ArrayList jobs;
    public static boolean progressLoaded;
    /**
     * Serves as the monitor for the synchronized methods and for the block in reconcileArtifacts.
     */
    public static final DownloadRegistry INSTANCE = new DownloadRegistry();
    /**
     * Maps each non-blank id to the same object held in jobs, so loadJob copies an entry before
     * merging into it.
     */
    public static final LinkedHashMap<String, JSONObject> jobsById = new LinkedHashMap<>();
    /**
     * Maps each id to a compact progress record that mirrors one progress file. loadProgressFiles
     * fills it lazily, and saveJobs empties it after a durable save.
     */
    public static final LinkedHashMap<String, JSONObject> progressCache = new LinkedHashMap<>();

    private static final String JOBS_DIR = "offline";
    private static final String STAGING_DIR = "staging/music";
    private static final String LEGACY_PREF = "demoapp_downloads_v1";
    private static final String STATS_PREF = "demoapp_download_stats_v1";
    private static final String LEGACY_JOBS_KEY = "jobs";
    private static final String LEGACY_JOBS_BACKUP_KEY = "jobs_durable_backup_v1";
    private static final String REGISTRY_REVISION_KEY = "registry_revision_v2";
    private static final String USED_BYTES_KEY = "used_bytes_v3";
    private static final String LAST_ARTIFACT_RECONCILE_KEY = "last_artifact_reconcile_ms_v1";
    private static final String LAST_ORPHAN_CLEANUP_KEY = "last_orphan_cleanup_ms_v1";
    private static final String REGISTRY_FILE = "download_registry_v2.json";
    private static final String PROGRESS_DIR = "download_progress_v1";
    private static final String TRANSFER_LOCK_DIR = "download_transfer_locks";
    /**
     * Caps only the history entries kept by retainActiveJobs. Active jobs and protected completed
     * jobs do not count toward it.
     */
    private static final int MAX_HISTORY = 200;
    private static final long DAY = 86_400_000L;
    /**
     * Six hours, that is 21,600,000 ms, between orphan prunes.
     */
    private static final long ORPHAN_CLEANUP_MIN_INTERVAL = 6L * 60L * 60_000L;
    /**
     * Five minutes, that is 300,000 ms, between checks of artifact sizes.
     */
    private static final long ARTIFACT_RECONCILE_INTERVAL = 5L * 60_000L;

    /**
     * Uses internal files storage when getExternalFilesDir returns null. The folder is created on
     * every call, and a failed mkdirs is ignored because the folder often exists already.
     */
    public static File getDownloadsDir(Context context) {
        File external = context.getExternalFilesDir(null);
        File root = external != null ? external : context.getFilesDir();
        File dir = new File(root, JOBS_DIR);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }

    /**
     * The first call picks one source. If the registry exists and the legacy list is missing or
     * has a lower revision, the registry wins and is copied back into preferences. For example,
     * registry revision 5 against legacy revision 3 picks the registry. Otherwise the legacy list
     * is used, and if that is also absent the backup key is used and restored to the main key.
     * parseJobs returns null for a missing or broken value but an empty list for "[]", so an empty
     * legacy list still wins over the backup.
     */
    public static List loadJobs(Context context) {
        if (jobsLoaded) return jobs != null ? jobs : new ArrayList();
        SharedPreferences legacy = context.getSharedPreferences(LEGACY_PREF, Context.MODE_PRIVATE);
        ArrayList legacyJobs = parseJobs(legacy.getString(LEGACY_JOBS_KEY, null));
        long legacyRevision = legacy.getLong(REGISTRY_REVISION_KEY, 0L);
        // A negative stored revision is treated as 0 so that any positive registry revision beats
        // it.
        if (legacyRevision < 0L) legacyRevision = 0L;
        RegistrySnapshot registry = readRegistry(context);
        ArrayList primary;
        // On equal revisions the legacy list is kept.
        if (registry != null && (legacyJobs == null || registry.revision > legacyRevision)) {
            primary = registry.jobs;
            String encoded = jobsToJson(primary);
            // apply() is asynchronous, so this replication is not guaranteed to reach disk before
            // the process dies.
            legacy.edit()
                .putString(LEGACY_JOBS_KEY, encoded)
                .putString(LEGACY_JOBS_BACKUP_KEY, encoded)
                .putLong(REGISTRY_REVISION_KEY, registry.revision)
                .apply();
            primary = copyJobs(primary);
        } else if (legacyJobs != null) {
            primary = legacyJobs;
        } else {
            // The backup key is written together with the main key on every durable save, so it
            // can stand in when the main entry is missing or cannot be parsed.
            ArrayList backup = parseJobs(legacy.getString(LEGACY_JOBS_BACKUP_KEY, null));
            if (backup == null) backup = new ArrayList();
            primary = backup;
            if (!primary.isEmpty()) {
                legacy.edit().putString(LEGACY_JOBS_KEY, jobsToJson(primary)).apply();
            }
        }
        jobs = copyJobs(primary);
        rebuildJobsIndex();
        jobsLoaded = true;
        return jobs != null ? jobs : new ArrayList();
    }

    /**
     * Reads the file only once per process. A missing file, bad JSON, a version other than 1, a
     * revision of 0 or less, or a missing jobs array all produce null, and that null is cached as
     * well.
     */
    public static RegistrySnapshot readRegistry(Context context) {
        if (registryLoaded) return snapshot;
        AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), REGISTRY_FILE));
        RegistrySnapshot result = null;
        try {
            String raw;
            try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(file.openRead(), StandardCharsets.UTF_8), 8192)) {
                raw = PlatformUtils.readAllText(reader);
            }
            JSONObject root = new JSONObject(raw);
            if (root.optInt("version", -1) == 1) {
                long revision = root.optLong("revision", -1L);
                JSONArray array = root.optJSONArray("jobs");
                if (revision > 0L && array != null) {
                    // Serializes the array back to text so that parseJobs drops blank ids and
                    // deep-copies each entry.
                    ArrayList parsed = parseJobs(array.toString());
                    if (parsed != null) result = new RegistrySnapshot(revision, parsed);
                }
            }
        } catch (Exception ignored) { }
        snapshot = result;
        registryLoaded = true;
        return result;
    }

    /**
     * AtomicFile writes to a side file and commits only in finishWrite, so a failure leaves the
     * previous registry readable. The method then returns false and leaves the cached snapshot
     * untouched.
     */
    public static boolean writeRegistry(long revision, Context context, ArrayList nextJobs) {
        AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), REGISTRY_FILE));
        FileOutputStream output = null;
        try {
            byte[] bytes = new JSONObject()
                .put("version", 1)
                .put("revision", revision)
                .put("jobs", new JSONArray(jobsToJson(nextJobs)))
                .toString()
                .getBytes(StandardCharsets.UTF_8);
            output = file.startWrite();
            output.write(bytes);
            output.flush();
            // Forces the bytes to the device before the commit, so a crash after finishWrite
            // cannot expose a file whose contents never reached disk.
            output.getFD().sync();
            file.finishWrite(output);
        } catch (Exception ex) {
            if (output != null) {
                try { file.failWrite(output); } catch (Exception ignored) { }
            }
            return false;
        }
        // The cache is refreshed only after a successful write. It takes a copy, so later edits to
        // nextJobs do not leak into it.
        snapshot = new RegistrySnapshot(revision, copyJobs(nextJobs));
        registryLoaded = true;
        return true;
    }

    /**
     * Returns the stored counter when present. Otherwise it rebuilds the counter from the disk and
     * stores it, so the first call without a counter walks the whole downloads tree.
     */
    public final long usedBytes(Context context) {
        SharedPreferences prefs = statsPreferences(context);
        if (prefs.contains(USED_BYTES_KEY)) {
            return prefs.getLong(USED_BYTES_KEY, 0L);
        }
        return recalculateUsedBytes(context);
    }

    /**
     * Sums the length of every file under the downloads folder and overwrites the counter with
     * that total, discarding any earlier deltas.
     */
    public final synchronized long recalculateUsedBytes(Context context) {
        long bytes = directorySize(getDownloadsDir(context));
        statsPreferences(context).edit().putLong(USED_BYTES_KEY, bytes).apply();
        return bytes;
    }

    /**
     * Returns a fresh copy with any valid progress merged in, or null for a blank or unknown id.
     */
    public final synchronized JSONObject getJob(Context context, String id) {
        return loadJob(context, id);
    }

    /**
     * A job without a runGeneration field counts as generation 1 (see runGeneration).
     */
    public final synchronized boolean hasJobWithGeneration(Context context, String id, long generation) {
        JSONObject job = getJob(context, id);
        return job != null && runGeneration(job) == generation;
    }

    /**
     * A generation of 0 or less skips the generation check. For example, generation 0 on a failed
     * job returns true, while generation 3 against a stored 2 returns false. Paused, completed and
     * cancelled jobs are never retryable.
     */
    public final synchronized boolean isRetryable(Context context, String id, long generation) {
        JSONObject job = getJob(context, id);
        if (job == null) return false;
        long current = runGeneration(job);
        if (generation > 0L && current != generation) return false;
        return CollectionsKt.listOf(new String[] { "queued", "downloading", "failed" }).contains(job.optString("state"));
    }

    /**
     * Deep-copies the loaded list and overlays progress, so callers may change the result freely.
     * As a side effect, progress files that cannot be merged are deleted.
     */
    public final synchronized ArrayList snapshotJobs(Context context) {
        ArrayList snapshot = copyJobs(loadJobs(context));
        mergeProgressInto(context, snapshot);
        return snapshot;
    }

    /**
     * Returns false without writing anything if the job is missing or its run generation differs.
     * A non-durable update that stays queued or downloading first tries to write only the
     * progress file, which mergeJob keeps only between those states, and falls back to a full
     * manifest save if that write fails. Any other non-durable change goes to the manifest.
     */
    public final synchronized boolean replaceJob(Context context, JSONObject job, long generation, boolean durable) throws JSONException {
        String id = job.optString("id");
        JSONObject current = loadJob(context, id);
        if (current == null || runGeneration(current) != generation) return false;
        // Both byte counts are taken before saving, so the counter moves by the difference. For
        // example, 1,000 stored bytes replaced by 4,000 adds 3,000.
        long oldBytes = storedBytes(current);
        long newBytes = storedBytes(job);
        // Checked before any write, because the fallback usedBytes call below creates the key.
        boolean hasCounter = statsPreferences(context).contains(USED_BYTES_KEY);
        List progressStates = CollectionsKt.listOf(new String[] { "queued", "downloading" });
        if (!durable && progressStates.contains(current.optString("state"))
            && progressStates.contains(job.optString("state")) && writeProgressFile(context, job, generation)) {
            // Without a stored counter, rebuild it instead of applying the delta.
            if (hasCounter) adjustUsedBytes(context, newBytes - oldBytes);
            else usedBytes(context);
            return true;
        }
        // The slow path saves a list built by snapshotJobs, so other jobs' pending progress is
        // folded into the manifest. This matters because a durable save deletes every progress
        // file.
        ArrayList snapshot = snapshotJobs(context);
        int index = -1;
        for (int i = 0; i < snapshot.size(); i++) {
            if (Intrinsics.areEqual(((JSONObject) snapshot.get(i)).optString("id"), id)) {
                index = i;
                break;
            }
        }
        if (index < 0 || runGeneration((JSONObject) snapshot.get(index)) != generation) return false;
        snapshot.set(index, job);
        // The durable flag becomes bumpRevision. When it is false, only the main preferences key
        // is rewritten, asynchronously, and the registry file and revision stay unchanged.
        saveJobs(context, snapshot, durable);
        if (hasCounter) adjustUsedBytes(context, newBytes - oldBytes);
        else usedBytes(context);
        return true;
    }

    /**
     * Replaces the entry with the same id in place, or inserts a new one at the front. For
     * example, a new job with 500 downloaded bytes adds 500 to the counter. Every call does a
     * revision-bumping save.
     */
    public final synchronized void upsertJob(Context context, JSONObject job) {
        ArrayList snapshot = snapshotJobs(context);
        String id = job.optString("id");
        int index = -1;
        for (int i = 0; i < snapshot.size(); i++) {
            if (Intrinsics.areEqual(((JSONObject) snapshot.get(i)).optString("id"), id)) {
                index = i;
                break;
            }
        }
        long oldBytes = index >= 0 ? storedBytes((JSONObject) snapshot.get(index)) : 0L;
        long newBytes = storedBytes(job);
        if (index >= 0) snapshot.set(index, job);
        else snapshot.add(0, job);
        boolean hasCounter = statsPreferences(context).contains(USED_BYTES_KEY);
        saveJobs(context, snapshot, true);
        if (hasCounter) adjustUsedBytes(context, newBytes - oldBytes);
        else usedBytes(context);
    }

    /**
     * Validates the whole batch before touching any store: a blank or repeated id throws
     * IllegalArgumentException and nothing is saved.
     */
    public final synchronized void upsertJobs(Context context, ArrayList batch) {
        if (batch.isEmpty()) return;
        Set<String> batchIds = new LinkedHashSet<>();
        for (Object item : batch) {
            String id = ((JSONObject) item).optString("id");
            if (StringsKt.isBlank(id)) throw new IllegalArgumentException("Download id is required");
            if (!batchIds.add(id)) throw new IllegalArgumentException("Duplicate download id in batch");
        }
        ArrayList existing = snapshotJobs(context);
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(existing, 10));
        Map<String, JSONObject> existingById = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object item : existing) existingById.put(((JSONObject) item).optString("id"), (JSONObject) item);
        long delta = 0L;
        for (Object item : batch) {
            JSONObject nextJob = (JSONObject) item;
            JSONObject previous = existingById.get(nextJob.optString("id"));
            long oldBytes = previous != null ? storedBytes(previous) : 0L;
            long deltaItem = storedBytes(nextJob) - oldBytes;
            // Saturating addition: once the running delta would pass Long.MAX_VALUE or
            // Long.MIN_VALUE, it stays at that bound instead of wrapping.
            if (deltaItem > 0L && delta > Long.MAX_VALUE - deltaItem) delta = Long.MAX_VALUE;
            else if (deltaItem < 0L && delta < Long.MIN_VALUE - deltaItem) delta = Long.MIN_VALUE;
            else delta += deltaItem;
        }
        ArrayList nextSnapshot = new ArrayList();
        // Batch items go to the front in reverse. For example, batch [A, B, C] yields C, B, A,
        // followed by the existing jobs in their old order.
        for (Iterator it = CollectionsKt.asReversed(batch).iterator(); it.hasNext(); ) {
            nextSnapshot.add((JSONObject) it.next());
        }
        // Existing entries whose ids appear in the batch are dropped from their old positions.
        for (Object item : existing) {
            String id = ((JSONObject) item).optString("id");
            if (!batchIds.contains(id)) nextSnapshot.add(item);
        }
        boolean hasCounter = statsPreferences(context).contains(USED_BYTES_KEY);
        saveJobs(context, nextSnapshot, true);
        if (hasCounter) adjustUsedBytes(context, delta);
        else usedBytes(context);
    }

    /**
     * Saves durably and bumps the revision even when the id is not found. In that case the counter
     * is left alone.
     */
    public final synchronized void removeJob(Context context, String id) {
        ArrayList snapshot = snapshotJobs(context);
        JSONObject removed = null;
        for (Object job : snapshot) {
            if (Intrinsics.areEqual(((JSONObject) job).optString("id"), id)) { removed = (JSONObject) job; break; }
        }
        ArrayList next = new ArrayList();
        for (Object job : snapshot) {
            if (!Intrinsics.areEqual(((JSONObject) job).optString("id"), id)) next.add(job);
        }
        saveJobs(context, next, true);
        if (removed != null) adjustUsedBytes(context, -storedBytes(removed));
    }

    /**
     * A zero delta returns without writing. When the counter is missing, it is first seeded from
     * the directory size. The result is floored at 0; for example, a counter of 100 with a delta
     * of -250 stores 0.
     */
    public final synchronized void adjustUsedBytes(Context context, long delta) {
        if (delta == 0L) return;
        SharedPreferences prefs = statsPreferences(context);
        long current = prefs.contains(USED_BYTES_KEY)
            ? prefs.getLong(USED_BYTES_KEY, 0L)
            : directorySize(getDownloadsDir(context));
        prefs.edit().putLong(USED_BYTES_KEY, Math.max(0L, current + delta)).apply();
    }

    /**
     * Trims the list with retainActiveJobs before writing, so history beyond the cap is dropped on
     * every save. Without a revision bump, only the main preferences key changes, asynchronously,
     * and progress files are kept.
     */
    public final synchronized void saveJobs(Context context, ArrayList nextJobs, boolean bumpRevision) {
        ArrayList authoritative = retainActiveJobs(nextJobs);
        String encoded = jobsToJson(authoritative);
        SharedPreferences legacy = context.getSharedPreferences(LEGACY_PREF, Context.MODE_PRIVATE);
        if (!bumpRevision) {
            legacy.edit().putString(LEGACY_JOBS_KEY, encoded).apply();
            jobs = copyJobs(authoritative);
            rebuildJobsIndex();
            jobsLoaded = true;
            return;
        }
        long legacyRevision = legacy.getLong(REGISTRY_REVISION_KEY, 0L);
        if (legacyRevision < 0L) legacyRevision = 0L;
        RegistrySnapshot existing = readRegistry(context);
        long currentRevision = existing != null ? existing.revision : 0L;
        if (currentRevision < 0L) currentRevision = 0L;
        // Taking the larger of the two revisions ensures the new revision beats both stores. For
        // example, legacy 4 and registry 6 give 7, and the value stays at Long.MAX_VALUE once it
        // gets there.
        long nextRevision = Math.max(legacyRevision, currentRevision);
        nextRevision = nextRevision >= Long.MAX_VALUE - 1L ? Long.MAX_VALUE : nextRevision + 1L;
        // The registry file is written first, then preferences through commit(), which blocks
        // until it is written and reports whether that succeeded.
        boolean primaryDurable = writeRegistry(nextRevision, context, authoritative);
        boolean replicaDurable = legacy.edit()
            .putString(LEGACY_JOBS_KEY, encoded)
            .putString(LEGACY_JOBS_BACKUP_KEY, encoded)
            .putLong(REGISTRY_REVISION_KEY, nextRevision)
            .commit();
        // If neither durable write succeeded, still queue the preferences asynchronously.
        if (!primaryDurable && !replicaDurable) {
            legacy.edit()
                .putString(LEGACY_JOBS_KEY, encoded)
                .putString(LEGACY_JOBS_BACKUP_KEY, encoded)
                .putLong(REGISTRY_REVISION_KEY, nextRevision)
                .apply();
        }
        // The in-memory cache takes the new list even when both durable writes failed.
        jobs = copyJobs(authoritative);
        rebuildJobsIndex();
        jobsLoaded = true;
        // The callers in this class pass lists from snapshotJobs, which already contain merged
        // progress. So once a store holds the new list, every progress file and cache entry is
        // redundant and is cleared. Setting progressLoaded stops a rescan of the emptied folder.
        if (primaryDurable || replicaDurable) {
            progressCache.clear();
            progressLoaded = true;
            File[] progressFiles = progressDir(context).listFiles();
            if (progressFiles != null) {
                for (File progressFile : progressFiles) {
                    if (progressFile.isFile()) {
                        try { //noinspection ResultOfMethodCallIgnored
                            progressFile.delete();
                        } catch (Exception ignored) { }
                    }
                }
            }
        }
    }

    /**
     * Queued, downloading, paused and failed count as active. Completed, cancelled and any other
     * state do not.
     */
    public static boolean isActiveState(String state) {
        return "queued".equals(state) || "downloading".equals(state)
            || "paused".equals(state) || "failed".equals(state);
    }

    /**
     * Keeps list order. Active jobs and completed jobs with a private path or a saf_tree
     * destination are always kept. The remaining entries are kept only up to MAX_HISTORY, counted
     * from the front. For example, 250 cancelled jobs keep the first 200 and drop the last 50. A
     * completed public job counts as history.
     */
    public static ArrayList retainActiveJobs(ArrayList source) {
        ArrayList retained = new ArrayList();
        int historyCount = 0;
        for (Object item : source) {
            JSONObject job = (JSONObject) item;
            boolean keep;
            if (isActiveState(job.optString("state"))) {
                keep = true;
            } else if ("completed".equals(job.optString("state"))
                && ((!job.optBoolean("publicStorage", false) && !StringsKt.isBlank(job.optString("path")))
                    || "saf_tree".equals(job.optString("destinationMode")))) {
                // Completed private files and SAF tree downloads are kept outside the history limit.
                keep = true;
            } else if (historyCount < MAX_HISTORY) {
                keep = true;
                historyCount++;
            } else {
                keep = false;
            }
            if (keep) retained.add(item);
        }
        return retained;
    }

    /**
     * Returns null for null or unparseable text, which loadJobs treats as "absent". Array slots
     * that are not objects, or that have a blank id, are skipped, and each kept entry is
     * deep-copied.
     */
    public static ArrayList parseJobs(String payload) {
        if (payload == null) return null;
        JSONArray array;
        try { array = new JSONArray(payload); } catch (Exception ex) { return null; }
        try {
            ArrayList out = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject job = array.optJSONObject(i);
                String id = job != null ? job.optString("id") : "";
                if (!StringsKt.isBlank(id)) out.add(new JSONObject(job.toString()));
            }
            return out;
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    public static String jobsToJson(ArrayList jobs) {
        JSONArray array = new JSONArray();
        for (Object job : jobs) array.put((JSONObject) job);
        return array.toString();
    }

    /**
     * Copies through a string round trip, so the result shares no JSONObject instances with the
     * source.
     */
    public static ArrayList copyJobs(List jobs) {
        try {
            ArrayList out = new ArrayList();
            for (Object job : jobs) out.add(new JSONObject(((JSONObject) job).toString()));
            return out;
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Loads the job list and progress files on demand and always returns a copy. If the id's
     * progress does not merge, the cache entry and its file are removed and the manifest entry is
     * returned alone.
     */
    public static JSONObject loadJob(Context context, String id) {
        try {
            if (StringsKt.isBlank(id)) return null;
            loadJobs(context);
            JSONObject base = jobsById.get(id);
            if (base == null) return null;
            base = new JSONObject(base.toString());
            loadProgressFiles(context);
            JSONObject progress = progressCache.get(id);
            if (progress == null) return base;
            JSONObject merged = mergeJob(context, base, progress);
            if (merged != null) return merged;
            progressCache.remove(id);
            try {
                new AtomicFile(new File(progressDir(context), sha256Key(id) + ".json")).delete();
            } catch (Exception ignored) { }
            return base;
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * With duplicate ids, the later entry in jobs replaces the earlier one in the index.
     */
    public static void rebuildJobsIndex() {
        jobsById.clear();
        if (jobs == null) return;
        for (Object candidate : jobs) {
            JSONObject job = (JSONObject) candidate;
            String id = job.optString("id");
            if (!StringsKt.isBlank(id)) jobsById.put(id, job);
        }
    }

    /**
     * Builds an id-to-position map over the snapshot. An empty snapshot gives the empty range
     * 0..-1. Progress whose id is not in the snapshot, or that fails mergeJob, is marked for
     * deletion.
     */
    public static void mergeProgressInto(Context context, ArrayList snapshot) {
        loadProgressFiles(context);
        if (progressCache.isEmpty()) return;
        IntRange indexes = new IntRange(0, snapshot.size() - 1);
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(indexes, 10));
        Map<String, Integer> indexesById = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Iterator it = indexes.iterator(); it.hasNext(); ) {
            int index = ((Number) it.next()).intValue();
            indexesById.put(((JSONObject) snapshot.get(index)).optString("id"), index);
        }
        ArrayList malformedIds = new ArrayList();
        for (Map.Entry<String, JSONObject> entry : progressCache.entrySet()) {
            String id = entry.getKey();
            JSONObject progress = entry.getValue();
            Integer index = indexesById.get(id);
            if (index == null) {
                malformedIds.add(id);
                continue;
            }
            JSONObject merged = mergeJob(context, (JSONObject) snapshot.get(index), progress);
            if (merged != null) {
                snapshot.set(index, merged);
            } else {
                // Progress that cannot be merged is discarded.
                malformedIds.add(id);
            }
        }
        // Removal happens after the loop, because removing from progressCache while iterating its
        // entry set would throw ConcurrentModificationException.
        for (Object candidate : malformedIds) {
            String id = (String) candidate;
            progressCache.remove(id);
            try {
                new AtomicFile(new File(progressDir(context), sha256Key(id) + ".json")).delete();
            } catch (Exception ignored) { }
        }
    }

    /**
     * Returns null unless the run generations match, the progress updatedAt is not older than the
     * base, and both states are queued or downloading. For example, base generation 2 downloading
     * at 1,000 with progress generation 2 at 1,200 merges, but a paused base does not. Only state,
     * downloadedBytes, speed, updatedAt and a positive totalBytes are taken from the progress.
     */
    public static JSONObject mergeJob(Context context, JSONObject base, JSONObject progress) {
        try {
            String baseState = base.optString("state");
            String nextState = progress.optString("state");
            long baseGeneration = runGeneration(base);
            long progressGeneration = runGeneration(progress);
            boolean sameGeneration = baseGeneration == progressGeneration;
            boolean progressIsNewer = progress.optLong("updatedAt", 0L) >= base.optLong("updatedAt", 0L);
            boolean baseActive = "queued".equals(baseState) || "downloading".equals(baseState);
            boolean progressActive = "queued".equals(nextState) || "downloading".equals(nextState);
            if (!sameGeneration || !progressIsNewer || !baseActive || !progressActive) return null;
            JSONObject merged = new JSONObject(base.toString())
                .put("state", nextState)
                .put("downloadedBytes", Math.max(0L, progress.optLong("downloadedBytes", 0L)))
                .put("speedBytesPerSecond", Math.max(0L, progress.optLong("speedBytesPerSecond", 0L)))
                .put("updatedAt", Math.max(0L, progress.optLong("updatedAt", 0L)));
            long total = progress.optLong("totalBytes", -1L);
            if (total > 0L) merged.put("totalBytes", total);
            // A value of -1 means there is no file to check, as for a private job without a path,
            // so no cap is applied. For example, progress claiming 10,000 bytes with an 8,192-byte
            // partial file reports 8,192.
            long physicalBytes = -1L;
            if (merged.optBoolean("publicStorage", false)) {
                String stagingPath = merged.optString("stagingPath");
                File staging = !StringsKt.isBlank(stagingPath) ? new File(stagingPath)
                    : stagingFile(context, merged.optString("id"));
                physicalBytes = staging.isFile() ? Math.max(0L, staging.length()) : 0L;
            } else {
                String path = merged.optString("path");
                if (!StringsKt.isBlank(path)) {
                    File part = new File(path + ".part");
                    physicalBytes = part.isFile() ? Math.max(0L, part.length()) : 0L;
                }
            }
            if (physicalBytes >= 0L && merged.optLong("downloadedBytes", 0L) > physicalBytes) {
                // Cap the reported bytes at what is present on disk.
                merged.put("downloadedBytes", physicalBytes);
            }
            return merged;
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Refuses a blank id or a generation that differs from the job's. The file carries a version 2
     * envelope, but the cache stores the compact record without the version field.
     */
    public static boolean writeProgressFile(Context context, JSONObject job, long generation) throws JSONException {
        String id = job.optString("id");
        if (StringsKt.isBlank(id) || runGeneration(job) != generation) return false;
        File target = new File(progressDir(context), sha256Key(id) + ".json");
        AtomicFile atomic = new AtomicFile(target);
        JSONObject compact = toProgressRecord(job);
        JSONObject envelope = new JSONObject(compact.toString())
            .put("version", PROGRESS_SCHEMA_V2);
        FileOutputStream output = null;
        try {
            output = atomic.startWrite();
            byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
            output.write(bytes);
            output.flush();
            output.getFD().sync();
            atomic.finishWrite(output);
            progressCache.put(id, compact);
            progressLoaded = true;
            return true;
        } catch (Exception ex) {
            if (output != null) {
                atomic.failWrite(output);
            }
            // A failed write lets the caller fall back to the manifest.
            return false;
        }
    }

    /**
     * Deletes only regular files older than a cutoff that no job still references: staging files,
     * files in category folders, progress files and transfer locks. reservationsChanged turns true
     * only for staging or category deletions; deleted progress and lock files raise the count
     * only.
     */
    public static CleanupResult pruneOrphans(long now, Context context, ArrayList snapshot) {
        File offlineDir = getDownloadsDir(context);
        File root = null;
        try { root = offlineDir.getCanonicalFile(); } catch (Exception ignored) { }
        // If the downloads folder cannot be canonicalized, nothing is deleted.
        if (root == null) return new CleanupResult(0, false);

        int removed = 0;
        boolean reservationsChanged = false;
        // Seven days is 604,800,000 ms and thirty days is 2,592,000,000 ms.
        long musicCutoff = now - (7L * DAY);
        long fileCutoff = now - (30L * DAY);

        // Staging files still owned by unfinished public downloads.
        HashSet<String> activeStagingPaths = new HashSet<>();
        // Protects the staging file of each public job that is not completed. When no stagingPath
        // is stored, the hashed-id staging name is used.
        for (Object item : snapshot) {
            JSONObject job = (JSONObject) item;
            if (job.optBoolean("publicStorage", false)
                && !"completed".equals(job.optString("state"))) {
                String stagingPath = job.optString("stagingPath");
                File stagingFile = !StringsKt.isBlank(stagingPath)
                    ? new File(stagingPath)
                    : stagingFile(context, job.optString("id"));
                String canonical = canonicalPathOrNull(stagingFile);
                if (canonical != null) activeStagingPaths.add(canonical);
            }
        }

        File musicStaging = new File(root, STAGING_DIR);
        File[] staging = musicStaging.listFiles();
        if (staging != null) {
            for (File file : staging) {
                // Comparing canonical parents skips entries such as symlinks that resolve outside
                // the staging folder.
                if (file.isFile()
                    && isDirectChild(musicStaging, file)
                    && !activeStagingPaths.contains(canonicalPathOrNull(file))
                    && isOlderThan(file, musicCutoff)) {
                    try {
                        if (file.delete()) {
                            removed++;
                            reservationsChanged = true;
                        }
                    } catch (Exception ignored) { }
                }
            }
        }

        // Private destinations of known jobs, and the category folders that hold them.
        HashSet<String> protectedDestinationPaths = new HashSet<>();
        // Starts from the three fixed category names and adds the parent folder name of each
        // qualifying private destination.
        LinkedHashSet<String> categoryNames = new LinkedHashSet<>(MapsKt.mapCapacity(3));
        ArraysKt.toCollection(new String[] { "manga", "anime", "file" }, categoryNames);
        for (Object item : snapshot) {
            JSONObject job = (JSONObject) item;
            if (job.optBoolean("publicStorage", false)) continue;
            // Jobs with this error are skipped, so their paths get no protection.
            if ("download_destination_conflict".equals(job.optString("error"))) continue;
            String path = job.optString("path");
            if (StringsKt.isBlank(path)) continue;
            File destination = new File(path);
            File canonicalDestination = null;
            try { canonicalDestination = destination.getCanonicalFile(); } catch (Exception ignored) { }
            if (canonicalDestination == null) continue;
            File canonicalRoot = null;
            try { canonicalRoot = root.getCanonicalFile(); } catch (Exception ignored) { }
            File resolvedDestinationFile = null;
            if (canonicalRoot != null) {
                try { resolvedDestinationFile = canonicalDestination.getCanonicalFile(); } catch (Exception ignored) { }
            }
            File canonicalParent = resolvedDestinationFile != null ? resolvedDestinationFile.getParentFile() : null;
            File canonicalGrandParent = canonicalParent != null
                ? canonicalParent.getParentFile()
                : null;
            // A destination qualifies only as root/category/file, with a category not named
            // staging. For example, root/anime/x.mp4 qualifies, while root/a/b/x.mp4 does not.
            boolean managedChild = canonicalRoot != null
                && canonicalParent != null
                && Intrinsics.areEqual(
                    canonicalGrandParent != null ? canonicalGrandParent.getAbsolutePath() : null,
                    canonicalRoot.getAbsolutePath()
                )
                && !Intrinsics.areEqual(canonicalParent.getName(), "staging");
            if (!managedChild) continue;
            String resolvedDestination = canonicalDestination.getAbsolutePath();
            protectedDestinationPaths.add(resolvedDestination);
            // The partial sibling of each destination is protected as well.
            String resolvedPart = canonicalPathOrNull(new File(path + ".part"));
            if (resolvedPart != null) protectedDestinationPaths.add(resolvedPart);
            File parent = canonicalDestination.getParentFile();
            if (parent != null && !StringsKt.isBlank(parent.getName())) categoryNames.add(parent.getName());
        }
        for (String name : categoryNames) {
            File categoryDirectory = new File(root, name);
            // Category names that resolve outside the root, for example through a symlink, are
            // skipped.
            if (!isDirectChild(root, categoryDirectory)) continue;
            File[] files = categoryDirectory.listFiles();
            if (files == null) continue;
            for (File file : files) {
                String resolved = canonicalPathOrNull(file);
                if (resolved != null
                    && file.isFile()
                    && isDirectChild(categoryDirectory, file)
                    && !protectedDestinationPaths.contains(resolved)
                    && isOlderThan(file, fileCutoff)) {
                    try {
                        if (file.delete()) {
                            removed++;
                            reservationsChanged = true;
                        }
                    } catch (Exception ignored) { }
                }
            }
        }

        // Progress files of queued or downloading jobs are protected by their hashed-id file name.
        HashSet<String> activeProgress = new HashSet<>();
        for (Object item : snapshot) {
            JSONObject job = (JSONObject) item;
            String activeState = job.optString("state");
            if (CollectionsKt.listOf(new String[] { "queued", "downloading" }).contains(activeState)) {
                String id = job.optString("id");
                if (!StringsKt.isBlank(id)) activeProgress.add(sha256Key(id) + ".json");
            }
        }
        File[] progressFiles = progressDir(context).listFiles();
        if (progressFiles != null) {
            for (File file : progressFiles) {
                if (file.isFile()
                    && isOlderThan(file, musicCutoff)) {
                    String name = file.getName();
                    // A trailing .bak or .new is stripped, so side files of a protected record,
                    // such as x.json.bak, match the same name.
                    String normalized = name.endsWith(".bak")
                        ? StringsKt.removeSuffix(file.getName(), ".bak")
                        : name.endsWith(".new")
                        ? StringsKt.removeSuffix(file.getName(), ".new")
                        : file.getName();
                    if (activeProgress.contains(normalized)) continue;
                    try {
                        if (file.delete()) {
                            progressCache.entrySet().removeIf((new KeyFilter(normalized, 2))::matches);
                            removed++;
                        }
                    } catch (Exception ignored) { }
                }
            }
        }

        // Lock files whose owner ids are still produced from the job list are kept.
        CutoffFilter staleActiveLockCutoff = new CutoffFilter(musicCutoff, 1);
        FilteringSequence activeLockOwnerIds = new FilteringSequence(
            new TransformingSequence(new FilteringSequence(CollectionsKt.asSequence(snapshot), true, staleActiveLockCutoff), new PlayerFunction(13)),
            false,
            new PlayerFunction(2)
        );
        // Each id from the sequence above is hashed and given the .lock suffix. Lock files older
        // than seven days with no matching name are deleted.
        Set<String> activeLockNames = new HashSet<>();
        Iterator activeLockOwnerIterator = activeLockOwnerIds.iterator();
        while (activeLockOwnerIterator.hasNext()) {
            activeLockNames.add(sha256Key((String) activeLockOwnerIterator.next()) + ".lock");
        }
        File[] transferLocks = new File(context.getNoBackupFilesDir(), TRANSFER_LOCK_DIR).listFiles();
        if (transferLocks != null) {
            for (File file : transferLocks) {
                if (file.isFile()
                    && !activeLockNames.contains(file.getName())
                    && isOlderThan(file, musicCutoff)) {
                    try {
                        if (file.delete()) removed++;
                    } catch (Exception ignored) { }
                }
            }
        }
        return new CleanupResult(removed, reservationsChanged);
    }

    private static final int PROGRESS_SCHEMA_V2 = 2;

    public static File progressDir(Context context) {
        File dir = new File(context.getNoBackupFilesDir(), PROGRESS_DIR);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }

    /**
     * Negative counts become 0. A completed public job counts 0, so for example a public job with
     * 2,000 bytes drops by 2,000 when it completes. A completed private job keeps its
     * downloadedBytes.
     */
    public static long storedBytes(JSONObject job) {
        long bytes = Math.max(0L, job.optLong("downloadedBytes", 0L));
        if (!job.optBoolean("publicStorage", false)) return bytes;
        if ("completed".equals(job.optString("state"))) return 0L;
        return bytes;
    }

    /**
     * Recursive. A path that is not a file and cannot be listed, such as a missing or unreadable
     * folder, adds 0.
     */
    public static long directorySize(File directory) {
        if (directory.isFile()) return directory.length();
        long value = 0L;
        File[] children = directory.listFiles();
        if (children == null) return 0L;
        for (File child : children) value += directorySize(child);
        return value;
    }

    /**
     * Hashes the UTF-8 bytes with SHA-256 and joins the bytes through PlayerFunction(12) with no
     * separator. Progress, staging and lock file names are built from this key.
     */
    public static String sha256Key(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest(value.getBytes(StandardCharsets.UTF_8));
            return ArraysKt.joinToString(hash, "", "", "", -1, "...", new PlayerFunction(12));
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw sneakyThrow(ex);
        }
    }

    public static String canonicalPathOrNull(File file) {
        File canonical = null;
        try { canonical = file.getCanonicalFile(); } catch (Exception ignored) { }
        return canonical != null ? canonical.getAbsolutePath() : null;
    }

    /**
     * Resolves both paths canonically and returns false if either one cannot be resolved, so a
     * symlink is judged by where it actually points.
     */
    public static boolean isDirectChild(File root, File candidate) {
        File canonicalRoot = null;
        try { canonicalRoot = root.getCanonicalFile(); } catch (Exception ignored) { }
        if (canonicalRoot == null) return false;
        File canonicalCandidate = null;
        try { canonicalCandidate = candidate.getCanonicalFile(); } catch (Exception ignored) { }
        if (canonicalCandidate == null) return false;
        File parent = canonicalCandidate.getParentFile();
        return Intrinsics.areEqual(
            parent != null ? parent.getAbsolutePath() : null,
            canonicalRoot.getAbsolutePath()
        );
    }

    /**
     * A lastModified of 0, which File returns for a missing file or an error, never counts as old.
     */
    public static boolean isOlderThan(File file, long cutoff) {
        long lastModified = file.lastModified();
        return lastModified > 0L && lastModified < cutoff;
    }

    /**
     * On each call, copies the used-bytes and last-reconcile keys from the legacy preferences,
     * clamped to at least 0, when the dedicated file lacks them. The orphan-cleanup timestamp is
     * not copied.
     */
    public static SharedPreferences statsPreferences(Context context) {
        SharedPreferences dedicated = context.getSharedPreferences(STATS_PREF, Context.MODE_PRIVATE);
        SharedPreferences legacy = context.getSharedPreferences(LEGACY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        if (!dedicated.contains(USED_BYTES_KEY)
            && legacy.contains(USED_BYTES_KEY)) {
            editor = dedicated.edit().putLong(
                USED_BYTES_KEY,
                Math.max(0L, legacy.getLong(USED_BYTES_KEY, 0L))
            );
        }
        if (!dedicated.contains(LAST_ARTIFACT_RECONCILE_KEY)
            && legacy.contains(LAST_ARTIFACT_RECONCILE_KEY)) {
            if (editor == null) editor = dedicated.edit();
            editor.putLong(LAST_ARTIFACT_RECONCILE_KEY,
                Math.max(0L, legacy.getLong(LAST_ARTIFACT_RECONCILE_KEY, 0L)));
        }
        if (editor != null) editor.apply();
        return dedicated;
    }

    /**
     * A missing, zero or negative value becomes 1. For example, 0 and -5 both give 1, while 3
     * stays 3.
     */
    public static long runGeneration(JSONObject job) {
        return Math.max(1L, job.optLong("runGeneration", 1L));
    }

    /**
     * Runs entirely under the INSTANCE lock and works on a snapshot that is saved durably only if
     * a job changed. A missing timestamp, or one later than now, forces the throttled steps to
     * run.
     */
    public static void reconcileArtifacts(Context context) throws JSONException {
        DownloadRegistry registry = INSTANCE;
        long now = System.currentTimeMillis();
        synchronized (registry) {
            ArrayList snapshot = registry.snapshotJobs(context);
            SharedPreferences prefs = statsPreferences(context);
            long lastGc = prefs.getLong(LAST_ORPHAN_CLEANUP_KEY, 0L);
            // For example, a last run at 1,000,000 with now at 20,000,000 gives 19,000,000, which
            // is below 21,600,000, so pruning is skipped.
            boolean forceRetentionGc = lastGc <= 0L || now < lastGc || now - lastGc >= ORPHAN_CLEANUP_MIN_INTERVAL;
            boolean reservationsChanged = false;
            boolean canonicalChanged = false;
            if (forceRetentionGc) {
                CleanupResult cleanup = pruneOrphans(now, context, snapshot);
                reservationsChanged = cleanup.reservationsChanged;
                prefs.edit().putLong(LAST_ORPHAN_CLEANUP_KEY, now).apply();
            }
            long lastReconcile = prefs.getLong(LAST_ARTIFACT_RECONCILE_KEY, 0L);
            if (lastReconcile <= 0L
                || now < lastReconcile
                || now - lastReconcile >= ARTIFACT_RECONCILE_INTERVAL) {
                for (Object candidate : snapshot) {
                    JSONObject job = (JSONObject) candidate;
                    if (job.optBoolean("publicStorage", false)) {
                        switch (job.optString("state")) {
                            case "completed":
                                // A completed public job that is still pending is published if
                                // possible. If it stays pending or its entry is missing, the job
                                // becomes failed with a matching error.
                                FileStatus publicState = DownloadManager.queryDestinationState(
                                    context,
                                    job
                                ).status;
                                if (publicState == FileStatus.PENDING
                                    && DownloadManager.publishPendingMediaStoreEntry(context, job)) {
                                    publicState = FileStatus.PRESENT;
                                }
                                if (publicState == FileStatus.MISSING
                                    || publicState == FileStatus.PENDING) {
                                    job.put("state", "failed")
                                        .put("downloadedBytes", 0L)
                                        .put("speedBytesPerSecond", 0L)
                                        .put("error", publicState == FileStatus.PENDING
                                            ? "download_publish_incomplete"
                                            : "download_file_missing")
                                        .put("updatedAt", now);
                                    canonicalChanged = true;
                                }
                                break;
                            case "failed":
                            case "paused":
                            case "cancelled":
                                // Failed, paused and cancelled public jobs have any pending media
                                // entry discarded. The job is saved only if a discard reports
                                // success.
                                if (DownloadManager.discardPendingMediaStoreEntry(context, job)) {
                                    canonicalChanged = true;
                                }
                                break;
                            default:
                                // Queued and downloading jobs are left alone.
                                break;
                        }
                        continue;
                    } else if (job.optBoolean("publicStorage", false)
                        || !"completed".equals(job.optString("state"))) {
                        continue;
                    }
                    String path = job.optString("path");
                    File completed = StringsKt.isBlank(path) ? null : new File(path);
                    long actualBytes = completed != null && completed.isFile()
                        ? Math.max(0L, completed.length())
                        : -1L;
                    long expectedBytes = job.optLong("exactBytes", -1L);
                    long remoteBytes = job.optLong("responseTotalBytes", -1L);
                    String artifactError = null;
                    // A missing file (-1) or an empty one (0) counts as missing. A positive
                    // exactBytes or responseTotalBytes that differs from the real size is a
                    // mismatch; for example, a 1,000-byte file with exactBytes 1,200.
                    if (actualBytes <= 0L) {
                        artifactError = "download_file_missing";
                    } else if ((expectedBytes > 0L && actualBytes != expectedBytes)
                        || (remoteBytes > 0L && actualBytes != remoteBytes)) {
                        artifactError = "download_size_mismatch";
                    }
                    if (artifactError != null) {
                        // A failed job keeps the size of any leftover partial file as its
                        // downloaded bytes, and 0 when there is none.
                        long partBytes = 0L;
                        if (!StringsKt.isBlank(path)) {
                            File transientPart = new File(path + ".part");
                            if (transientPart.isFile()) {
                                partBytes = Math.max(0L, transientPart.length());
                            }
                        }
                        job.put("state", "failed")
                            .put("downloadedBytes", partBytes)
                            .put("speedBytesPerSecond", 0L)
                            .put("error", artifactError)
                            .put("updatedAt", now);
                        reservationsChanged = true;
                        canonicalChanged = true;
                    } else {
                        // Brings both stored sizes in line with the file. For example, stored
                        // 900/950 with a 1,000-byte file become 1,000/1,000.
                        long storedDownloaded = job.optLong("downloadedBytes", -1L);
                        long storedTotal = job.optLong("totalBytes", -1L);
                        if (storedDownloaded != actualBytes || storedTotal != actualBytes) {
                            job.put("downloadedBytes", actualBytes)
                                .put("totalBytes", actualBytes)
                                .put("speedBytesPerSecond", 0L)
                                .put("updatedAt", now);
                            reservationsChanged = true;
                            canonicalChanged = true;
                        }
                    }
                }
                // The timestamp is stored even when no job changed, which starts the next
                // five-minute wait.
                prefs.edit().putLong(
                    LAST_ARTIFACT_RECONCILE_KEY,
                    now
                ).apply();
            }
            // The durable save also clears all progress files, because the snapshot already
            // contains their merged data.
            if (canonicalChanged) {
                registry.saveJobs(context, snapshot, true);
            }
            if (reservationsChanged) registry.recalculateUsedBytes(context);
        }
    }

    /**
     * Names the file by the hashed id under the music staging folder, creating that folder if
     * needed.
     */
    public static File stagingFile(Context context, String id) {
        String key = sha256Key(id);
        File dir = new File(getDownloadsDir(context), STAGING_DIR);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return new File(dir, key + ".part");
    }

    /**
     * Copies only the fields mergeJob uses. The generation is normalized, negative counts become
     * 0, and totalBytes is included only when positive.
     */
    public static JSONObject toProgressRecord(JSONObject job) throws JSONException {
        JSONObject record = new JSONObject()
            .put("id", job.optString("id"))
            .put("runGeneration", runGeneration(job))
            .put("state", job.optString("state"))
            .put("downloadedBytes", Math.max(0L, job.optLong("downloadedBytes", 0L)))
            .put("speedBytesPerSecond", Math.max(0L, job.optLong("speedBytesPerSecond", 0L)))
            .put("updatedAt", Math.max(0L, job.optLong("updatedAt", 0L)));
        long total = job.optLong("totalBytes", -1L);
        if (total > 0L) record.put("totalBytes", total);
        return record;
    }

    /**
     * A version 1 record must carry an embedded job whose id and generation match the outer
     * fields. A version 2 record is itself the progress. Anything else, or a record with a blank
     * id, a generation of 0 or less, a negative updatedAt, or a state other than queued or
     * downloading, gives null. For example, a version 2 record with state paused yields null.
     */
    public static JSONObject restoreJob(JSONObject envelope) throws JSONException {
        int version = envelope.optInt("version", -1);
        JSONObject progress;
        if (version == 1) {
            // Version 1 records embed the whole job; only its progress fields are kept.
            JSONObject nestedJob = envelope.optJSONObject("job");
            if (nestedJob == null) return null;
            String envelopeId = envelope.optString("id");
            long envelopeGeneration = envelope.optLong("runGeneration", -1L);
            if (StringsKt.isBlank(envelopeId)
                || envelopeGeneration <= 0L
                || !Intrinsics.areEqual(nestedJob.optString("id"), envelopeId)
                || runGeneration(nestedJob) != envelopeGeneration) return null;
            progress = toProgressRecord(nestedJob);
        } else if (version == 2) {
            progress = envelope;
        } else {
            return null;
        }
        String id = progress.optString("id");
        long generation = progress.optLong("runGeneration", -1L);
        String state = progress.optString("state");
        if (StringsKt.isBlank(id)
            || generation <= 0L
            || progress.optLong("updatedAt", -1L) < 0L
            || !CollectionsKt.listOf(new String[] { "queued", "downloading" }).contains(state)) {
            return null;
        }
        return toProgressRecord(progress);
    }

    /**
     * Scans only once until progressLoaded is reset. Only .json names are read, and a record that
     * fails restoreJob is deleted. If two files share an id, the one listed later wins.
     */
    public static void loadProgressFiles(Context context) {
        if (progressLoaded) return;
        progressCache.clear();
        File[] files = progressDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile() || !file.getName().endsWith(".json")) continue;
                JSONObject progress = null;
                try {
                    String raw;
                    try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new AtomicFile(file).openRead(), StandardCharsets.UTF_8), 8192)) {
                        raw = PlatformUtils.readAllText(reader);
                    }
                    progress = restoreJob(new JSONObject(raw));
                } catch (Exception ignored) { }
                if (progress == null) {
                    // Unreadable or inactive progress records are deleted.
                    try { //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    } catch (Exception ignored) { }
                    continue;
                }
                progressCache.put(progress.optString("id"), progress);
            }
        }
        progressLoaded = true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception propagates
        // unchanged. The return type lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }

}
