package app.download2;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.utils.NetworkRequestCompat;
import com.alravo.app.player.PlayerFunction;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import java.util.concurrent.TimeUnit;
import app.runner.Errors;
import json.JsonUtils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.AtomicFile;
import android.util.Log;

import com.alravo.app.MainActivity;
import com.alravo.app.downloads.AlravoDownloadWorker;
import com.alravo.app.downloads.UserInitiatedDownloadService;

import app.platform.PlatformUtils;
import app.download.DownloadHelpers;
import image.picker.DownloadNotifications;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadManager
{
    public static final DownloadManager instance = new DownloadManager();
    public static boolean enabled;
    public static final DownloadManager helper = new DownloadManager();
    public static final DownloadManager lock = new DownloadManager();

    public DownloadManager()
    {
    }

    public static boolean isConflictFreeLegacyFile(JSONObject object) {
        return isLegacyFile(object) && !Intrinsics.areEqual(object.optString("error"), "download_destination_conflict");
    }

    public static void markMediaStorePending(Context context, Uri uri) {
        FileStatus status = queryMediaStoreState(context, uri).status;
        if (status != FileStatus.PENDING) {
            if (status == FileStatus.MISSING || status == FileStatus.UNKNOWN) {
                Errors.fail("download_destination_missing");
                return;
            }
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("is_pending", Integer.valueOf(1));
            if (contentResolver.update(uri, values, null, null) <= 0) {
                Errors.fail("download_destination_prepare_failed");
            }
        }
    }

    public static boolean verifyArtifact(Context context, JSONObject object, long size) {
        long exactBytes = object.optLong("exactBytes", -1L);
        boolean verified;
        if (exactBytes > 0L) {
            if (size != exactBytes) {
                return false;
            }
            verified = true;
        }
        else {
            verified = false;
        }
        long responseTotalBytes = object.optLong("responseTotalBytes", -1L);
        if (responseTotalBytes > 0L) {
            if (size != responseTotalBytes) {
                return false;
            }
            verified = true;
        }
        else if (Intrinsics.areEqual(object.optString("state"), "completed")) {
            long totalBytes = object.optLong("totalBytes", -1L);
            if (totalBytes > 0L) {
                if (size != totalBytes) {
                    return false;
                }
                verified = true;
            }
        }
        String expected = JsonUtils.optStringValue(object, "expectedSha256").toLowerCase(Locale.ROOT);
        Pattern pattern = Pattern.compile("^[a-f0-9]{64}$");
        if (!pattern.matcher(expected).matches()) {
            return verified;
        }
        String actual = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            InputStream stream;
            if (!destinationMode(object).equals("saf_tree") && !destinationMode(object).equals("media_store")) {
                String path = object.optString("destinationPath");
                if (StringsKt.isBlank(path)) {
                    return false;
                }
                stream = new FileInputStream(new File(path));
            }
            else {
                String uriString = object.optString("destinationUri");
                if (StringsKt.isBlank(uriString)) {
                    return false;
                }
                stream = context.getContentResolver().openInputStream(Uri.parse(uriString));
                if (stream == null) {
                    return false;
                }
            }
            Throwable error = null;
            try {
                byte[] buffer = new byte[131072];
                while (true) {
                    int read = stream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    digest.update(buffer, 0, read);
                }
            }
            catch (Throwable e) {
                error = e;
                throw e;
            }
            finally {
                CloseableKt.closeFinally(stream, error);
            }
            actual = ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new PlayerFunction(15));
        }
        catch (Exception e) {
            // An unreadable destination counts as not verified.
        }
        return actual != null && actual.equalsIgnoreCase(expected);
    }

    public static String mimeTypeFor(String fileName, String kind) {
        String extension = StringsKt.substringAfterLast(fileName, '.', "").toLowerCase(Locale.ROOT);
        if (kind.equals("anime")) {
            return "video/mp4";
        }
        if (kind.equals("anime_subtitle")) {
            switch (extension) {
                case "ass":
                    return "text/x-ssa";
                case "srt":
                    return "application/x-subrip";
                case "ssa":
                    return "text/x-ssa";
                default:
                    return "text/vtt";
            }
        }
        switch (extension) {
            case "aac":
                return "audio/aac";
            case "m4a":
                return "audio/mp4";
            case "mp3":
                return "audio/mpeg";
            case "mp4":
                return "audio/mp4";
            case "oga":
                break;
            case "ogg":
                break;
            case "wav":
                return "audio/wav";
            case "flac":
                return "audio/flac";
            case "opus":
                return "audio/opus";
            case "webm":
                return "audio/webm";
            default:
                return "application/octet-stream";
        }
        return "audio/ogg";
    }

    public static String toSafeId(String kind) {
        String lower = StringsKt.trim(kind).toString().toLowerCase(Locale.ROOT);
        Pattern pattern = Pattern.compile("[^a-z0-9_-]");
        String replaced = pattern.matcher(lower).replaceAll("_");
        String taken = StringsKt.take(replaced, 32);
        return StringsKt.isBlank(taken) ? "file" : taken;
    }

    public static Destination reserveMusicDestination(Context context, String id, String fileName) {
        if (Build.VERSION.SDK_INT < 29) {
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "ALRAVO/Music");
            if (directory.exists() || directory.mkdirs() || directory.isDirectory()) {
                String availableName = findAvailableName(context, sanitizeDisplayName(fileName, id), id);
                File file = new File(directory, availableName);
                return new Destination(availableName, getMusicDirectory() + "/" + availableName,
                        mimeTypeFor(availableName, "music"), null, file.getAbsolutePath(), "legacy", null, 72);
            }
            Errors.fail("Unable to create public Music download folder");
        }
        else {
            Errors.fail("download_destination_mode_invalid");
        }
        return null;
    }

    public static String destinationKey(JSONObject object) {
        return object.optString("kind") + "\n" + new File(object.optString("path")).getAbsolutePath();
    }

    public static DestinationState queryDocumentState(Context context, Uri uri) {
        FileStatus unknown = FileStatus.UNKNOWN;
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_size"}, null, null, null);
            DestinationState state;
            if (cursor != null) {
                Throwable error = null;
                try {
                    if (!cursor.moveToFirst()) {
                        state = new DestinationState(FileStatus.MISSING);
                    }
                    else {
                        long size = cursor.isNull(0) ? -1L : cursor.getLong(0);
                        state = new DestinationState(FileStatus.PRESENT, size);
                    }
                }
                catch (Throwable e) {
                    error = e;
                    throw e;
                }
                finally {
                    CloseableKt.closeFinally(cursor, error);
                }
            }
            else {
                state = new DestinationState(unknown);
            }
            long size = state.sizeBytes;
            if (state.status != FileStatus.PRESENT || size >= 0L) {
                return DestinationState.withSize(state, size >= -1L ? size : -1L);
            }
            // The provider reported no size: ask the file descriptor instead.
            long statSize;
            try {
                ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                if (descriptor == null) {
                    statSize = -1L;
                }
                else {
                    Throwable error = null;
                    try {
                        statSize = descriptor.getStatSize();
                    }
                    catch (Throwable e) {
                        error = e;
                        throw e;
                    }
                    finally {
                        CloseableKt.closeFinally(descriptor, error);
                    }
                }
            }
            catch (Exception e) {
                statSize = -1L;
            }
            return DestinationState.withSize(state, statSize >= -1L ? statSize : -1L);
        }
        catch (Exception e) {
            return new DestinationState(unknown);
        }
    }

    public static DestinationState queryMediaStoreState(Context context, Uri uri) {
        FileStatus unknown = FileStatus.UNKNOWN;
        try {
            Cursor cursor = context.getContentResolver()
                    .query(uri, new String[]{"_size", "is_pending"}, null, null, null);
            if (cursor == null) {
                return new DestinationState(unknown);
            }
            DestinationState state;
            Throwable error = null;
            try {
                if (!cursor.moveToFirst()) {
                    state = new DestinationState(FileStatus.MISSING);
                }
                else {
                    long size = cursor.getLong(0);
                    long clamped = size < 0L ? 0L : size;
                    boolean pending = cursor.getInt(1) != 0;
                    state = new DestinationState(pending ? FileStatus.PENDING : FileStatus.PRESENT, clamped);
                }
            }
            catch (Throwable e) {
                error = e;
                throw e;
            }
            finally {
                CloseableKt.closeFinally(cursor, error);
            }
            return state;
        }
        catch (Exception e) {
            return new DestinationState(unknown);
        }
    }

    public static JSONArray readDiagnostics(Context context) throws IOException, JSONException {
        AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), "download_diagnostics_v1.json"));
        if (!file.getBaseFile().isFile()) {
            return new JSONArray();
        }
        FileInputStream stream = file.openRead();
        InputStreamReader streamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        BufferedReader reader = new BufferedReader(streamReader, 8192);
        String text;
        Throwable error = null;
        try {
            text = PlatformUtils.readAllText(reader);
        }
        catch (Throwable e) {
            error = e;
            throw e;
        }
        finally {
            CloseableKt.closeFinally(reader, error);
        }
        JSONObject object = new JSONObject(text);
        if (object.optInt("version", -1) != 1) {
            return new JSONArray();
        }
        JSONArray events = object.optJSONArray("events");
        return events == null ? new JSONArray() : events;
    }

    /** Fails every legacy file download that shares its destination with a preferred one. */
    public static void resolveConflicts(Context context) {
        try {
            ArrayList<JSONObject> jobs = DownloadRegistry.INSTANCE.snapshotJobs(context);
            ArrayList<JSONObject> updates = new ArrayList<>();
            ArrayList<JSONObject> legacyFiles = new ArrayList<>();
            for (JSONObject job : jobs) {
                if (isLegacyFile(job)) {
                    legacyFiles.add(job);
                }
            }
            LinkedHashMap<String, List<JSONObject>> byDestination = new LinkedHashMap<>();
            for (JSONObject job : legacyFiles) {
                String key = destinationKey(job);
                List<JSONObject> group = byDestination.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    byDestination.put(key, group);
                }
                group.add(job);
            }
            ArrayList<List<JSONObject>> conflicts = new ArrayList<>();
            for (List<JSONObject> group : byDestination.values()) {
                if (group.size() > 1) {
                    conflicts.add(group);
                }
            }
            for (List<JSONObject> group : conflicts) {
                ArrayList<JSONObject> candidates = new ArrayList<>();
                for (JSONObject job : group) {
                    if (isConflictFreeLegacyFile(job)) {
                        candidates.add(job);
                    }
                }
                JSONObject winner = pickPreferred(candidates);
                if (winner == null) {
                    winner = pickPreferred(group);
                    if (winner == null) {
                        continue;
                    }
                }
                for (JSONObject job : group) {
                    if (!Intrinsics.areEqual(job.optString("id"), winner.optString("id"))
                            && !Intrinsics.areEqual(job.optString("error"), "download_destination_conflict")) {
                        JSONObject failed = new JSONObject(job.toString());
                        failed.put("runGeneration", nextGeneration(failed)).put("state", "failed").put("speedBytesPerSecond", 0L)
                                .put("error", "download_destination_conflict")
                                .put("updatedAt", System.currentTimeMillis());
                        failed.remove("automaticRetryCount");
                        failed.remove("foregroundRetryCount");
                        failed.remove("retryNotBeforeEpochMs");
                        updates.add(failed);
                    }
                }
            }
            if (updates.isEmpty()) {
                return;
            }
            DownloadRegistry.INSTANCE.upsertJobs(context, updates);
            for (JSONObject job : updates) {
                String id = job.optString("id");
                cancelScheduledJob(context, id);
                broadcastChange(context, job);
                DownloadNotifications.updateNotification(context, job);
            }
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static Long verifiedPublicSize(Context context, JSONObject object) {
        if (object.optBoolean("publicStorage", false)) {
            if (!Intrinsics.areEqual(object.optString("kind"), "music")) {
                String kind = object.optString("kind");
                if (!kind.equals("anime") && !kind.equals("anime_subtitle")) {
                    return null;
                }
            }
            DestinationState state = queryDestinationState(context, object);
            long size = state.sizeBytes;
            if (state.status == FileStatus.PRESENT && size > 0L && verifyArtifact(context, object, size)) {
                return size;
            }
        }
        return null;
    }

    public static boolean discardPendingMediaStoreEntry(Context context, JSONObject object) {
        boolean mediaStore = destinationMode(object).equals("media_store");
        boolean discarded = false;
        if (mediaStore && Build.VERSION.SDK_INT >= 29) {
            String uriString = object.optString("destinationUri");
            if (!StringsKt.isBlank(uriString)) {
                Uri uri;
                try {
                    uri = Uri.parse(uriString);
                }
                catch (Exception e) {
                    return discarded;
                }
                // Branches on the declaration order of FileStatus.
                int ordinal = queryMediaStoreState(context, uri).status.ordinal();
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        object.remove("destinationUri");
                        return true;
                    }
                }
                else {
                    try {
                        if (context.getContentResolver().delete(uri, null, null) > 0) {
                            discarded = true;
                        }
                    }
                    catch (Exception e) {
                        // Deletion failure leaves the entry in place.
                    }
                    if (discarded) {
                        object.remove("destinationUri");
                    }
                }
            }
        }
        return discarded;
    }

    public static boolean publishPendingMediaStoreEntry(Context context, JSONObject object) {
        if (destinationMode(object).equals("media_store") && Build.VERSION.SDK_INT >= 29) {
            String uriString = object.optString("destinationUri");
            if (!StringsKt.isBlank(uriString)) {
                Uri uri;
                try {
                    uri = Uri.parse(uriString);
                }
                catch (Exception e) {
                    return false;
                }
                DestinationState state = queryMediaStoreState(context, uri);
                long size = state.sizeBytes;
                if (state.status == FileStatus.PENDING && size > 0L && verifyArtifact(context, object, size)) {
                    try {
                        ContentResolver contentResolver = context.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("is_pending", Integer.valueOf(0));
                        if (contentResolver.update(uri, values, null, null) > 0) {
                            DestinationState published = queryMediaStoreState(context, uri);
                            if (published.status == FileStatus.PRESENT && published.sizeBytes == size) {
                                return true;
                            }
                        }
                    }
                    catch (Exception e) {
                        // Publishing failed: the entry stays pending.
                    }
                }
            }
        }
        return false;
    }

    public static JSONObject requeueDownload(JSONObject existing, JSONObject request) throws JSONException {
        JSONObject requeued = new JSONObject(existing.toString());
        requeued.put("runGeneration", nextGeneration(requeued)).put("resourceId", request.optString("resourceId"))
                .put("title", request.optString("title")).put("subtitle", request.optString("subtitle"))
                .put("url", request.optString("url")).put("state", "queued").put("downloadedBytes", 0L)
                .put("speedBytesPerSecond", 0L).put("updatedAt", System.currentTimeMillis());
        long totalBytes = request.optLong("totalBytes", -1L);
        if (totalBytes > 0L) {
            requeued.put("totalBytes", totalBytes);
        }
        else {
            requeued.remove("totalBytes");
        }
        long exactBytes = request.optLong("exactBytes", -1L);
        if (exactBytes > 0L) {
            requeued.put("exactBytes", exactBytes);
        }
        else {
            requeued.remove("exactBytes");
        }
        String expectedSha256 = JsonUtils.optStringValue(request, "expectedSha256").toLowerCase(Locale.ROOT);
        Pattern pattern = Pattern.compile("^[a-f0-9]{64}$");
        if (pattern.matcher(expectedSha256).matches()) {
            requeued.put("expectedSha256", expectedSha256);
        }
        else {
            requeued.remove("expectedSha256");
        }
        requeued.remove("responseTotalBytes");
        requeued.remove("resumeEtag");
        requeued.remove("resumeLastModified");
        requeued.remove("automaticRetryCount");
        requeued.remove("foregroundRetryCount");
        requeued.remove("retryNotBeforeEpochMs");
        requeued.remove("error");
        return requeued;
    }

    public static Destination reserveMediaStoreDestination(Context context, String id, String fileName, JSONObject object) {
        String name = sanitizeDisplayName(fileName, id);
        String kind = object.optString("kind");
        String relativePath = (Intrinsics.areEqual(kind, "anime") ? Environment.DIRECTORY_DOWNLOADS + "/ALRAVO/Video"
                : Intrinsics.areEqual(kind, "anime_subtitle") ? Environment.DIRECTORY_DOWNLOADS + "/ALRAVO/Video/Subtitles" : getMusicDirectory())
                .concat("/");
        String currentKind = object.optString("kind");
        if (currentKind.equals("anime") || currentKind.equals("anime_subtitle")) {
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String extension;
            if (dot > 0) {
                extension = name.substring(dot);
            }
            else {
                extension = "";
            }
            int counter = 2;
            while (true) {
                boolean exists;
                try {
                    Cursor cursor = context.getContentResolver()
                            .query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                            "relative_path=? AND _display_name=?", new String[]{relativePath, name}, null);
                    if (cursor == null) {
                        break;
                    }
                    Throwable error = null;
                    try {
                        exists = cursor.moveToFirst();
                    }
                    catch (Throwable e) {
                        error = e;
                        throw e;
                    }
                    finally {
                        CloseableKt.closeFinally(cursor, error);
                    }
                }
                catch (Exception e) {
                    Errors.fail("download_destination_check_failed");
                    return null;
                }
                if (!exists) {
                    break;
                }
                String suffix = " (" + counter + ")";
                int maxBase = 180 - extension.length() - suffix.length();
                if (maxBase < 1) {
                    maxBase = 1;
                }
                name = StringsKt.take(base, maxBase) + suffix + extension;
                counter++;
            }
        }
        else {
            name = findAvailableName(context, name, id);
        }
        String mimeType = mimeTypeFor(name, object.optString("kind"));
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("mime_type", mimeType);
        values.put("relative_path", relativePath);
        values.put("is_pending", Integer.valueOf(1));
        Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            return new Destination(name, relativePath.concat(name), mimeType, uri.toString(), null, "media_store", null, 80);
        }
        Errors.fail("Unable to reserve public Music download");
        return null;
    }

    public static Destination reserveSafDestination(Context context, JSONObject object) throws FileNotFoundException {
        String treeUriString = object.optString("destinationTreeUri");
        Uri treeUri = DownloadHelpers.resolveTreeUri(context, treeUriString);
        if (treeUri == null) {
            throw new SecurityException("download_location_unavailable");
        }
        String displayName = sanitizeDisplayName(object.optString("fileName"), object.optString("id"));
        String availableSafName = findAvailableSafName(context, treeUri, displayName, object.optString("id"));
        String mimeType = mimeTypeFor(availableSafName, "music");
        Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        Uri documentUri = DocumentsContract.createDocument(context.getContentResolver(), parentUri, mimeType, availableSafName);
        if (documentUri != null) {
            String folderName = "Selected folder";
            if (treeUriString.equals(DownloadHelpers.savedTreeUri(context))) {
                String storedName = DownloadHelpers.savedDisplayName(context);
                if (!StringsKt.isBlank(storedName)) {
                    folderName = storedName;
                }
            }
            else {
                Uri resolved = DownloadHelpers.resolveTreeUri(context, treeUriString);
                if (resolved != null) {
                    String treeName = DownloadHelpers.queryDisplayName(context, resolved);
                    if (!StringsKt.isBlank(treeName)) {
                        folderName = treeName;
                    }
                }
            }
            return new Destination(availableSafName, folderName + "/" + availableSafName, mimeType, documentUri.toString(), null, "saf_tree",
                    treeUri.toString(), 16);
        }
        Errors.fail("Unable to create selected download destination");
        return null;
    }

    public static boolean deletePartialFile(JSONObject object) {
        String path = object.optString("path");
        if (!StringsKt.isBlank(path)) {
            File file = new File(path.concat(".part"));
            if (file.exists()) {
                try {
                    if (!file.delete() && file.exists()) {
                        return false;
                    }
                }
                catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static String sanitizeCode(String value, String fallback) {
        String lower = StringsKt.trim(value).toString().toLowerCase(Locale.ROOT);
        Pattern pattern = Pattern.compile("^[a-z0-9_:-]{1,96}$");
        if (!pattern.matcher(lower).matches()) {
            lower = null;
        }
        if (lower == null) {
            return fallback;
        }
        return lower;
    }

    public static String sanitizeDisplayName(String fileName, String id) {
        Pattern controls = Pattern.compile("[\\u0000-\\u001F\\u007F]");
        String extension = "";
        String withoutControls = controls.matcher(fileName).replaceAll("");
        Pattern reserved = Pattern.compile("[\\\\/:*?\"<>|]");
        String replaced = reserved.matcher(withoutControls).replaceAll("_");
        String name = StringsKt.trimEnd(StringsKt.trim(replaced).toString(), '.', ' ');
        if (StringsKt.isBlank(name)) {
            Pattern unsafe = Pattern.compile("[^A-Za-z0-9._-]");
            String safeId = unsafe.matcher(id).replaceAll("_");
            String base = StringsKt.take(StringsKt.trim(safeId, '.', '_'), 80);
            name = (StringsKt.isBlank(base) ? "alravo-music" : base).concat(".bin");
        }
        if (name.length() <= 180) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        if (1 <= dot && dot < name.length() - 1) {
            extension = name.substring(dot);
        }
        int maxBase = 180 - extension.length();
        return StringsKt.trimEnd(name.substring(0, maxBase >= 1 ? maxBase : 1), '.', ' ') + extension;
    }

    /** Picks the job with the highest state priority, then the newest update, then the newest creation. */
    public static JSONObject pickPreferred(List<JSONObject> list) {
        Iterator<JSONObject> iterator = list.iterator();
        JSONObject best;
        if (!iterator.hasNext()) {
            best = null;
        }
        else {
            best = iterator.next();
            while (iterator.hasNext()) {
                JSONObject candidate = iterator.next();
                Integer bestPriority = statePriority(best);
                int comparison = ComparisonsKt.compareValues(bestPriority, statePriority(candidate));
                if (comparison == 0) {
                    comparison = ComparisonsKt.compareValues(best.optLong("updatedAt", 0L), candidate.optLong("updatedAt", 0L));
                }
                if (comparison == 0) {
                    comparison = ComparisonsKt.compareValues(best.optLong("createdAt", 0L), candidate.optLong("createdAt", 0L));
                }
                if (comparison < 0) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    public static final int statePriority(final JSONObject jsonObject) {
        final String optString = jsonObject.optString("state");
        if (optString != null) {
            switch (optString) {
                case "completed": {
                    return new File(jsonObject.optString("path")).isFile() ? 400 : 50;
                }
                case "failed": {
                    return 200;
                }
                case "downloading": {
                    return 600;
                }
                case "paused": {
                    return 300;
                }
                case "queued": {
                    return 500;
                }
                case "cancelled": {
                    return 100;
                }
                default:
                    break;
            }
        }
        return 0;
    }

    public static String setDownloadLocation(MainActivity activity, Uri uri) throws JSONException {
        Uri treeUri = DownloadHelpers.resolveTreeUri(activity, uri.toString());
        if (treeUri == null) {
            throw new SecurityException("download_location_unavailable");
        }
        String treeName = DownloadHelpers.queryDisplayName(activity, treeUri);
        String displayName = StringsKt.isBlank(treeName) ? "Selected folder" : treeName;
        activity.getSharedPreferences("alravo_download_location_v1", 0).edit().putString("tree_uri", treeUri.toString())
                .putString("display_name", displayName).commit();
        return DownloadHelpers.describeLocation(activity).toString();
    }

    public static long nextGeneration(JSONObject object) {
        long generation = DownloadRegistry.runGeneration(object);
        if (generation >= 9223372036854775806L) {
            return 1L;
        }
        return generation + 1L;
    }

    public static void scheduleWork(Context context, JSONObject object) {
        String id = object.optString("id");
        long generation = DownloadRegistry.runGeneration(object);
        if (Build.VERSION.SDK_INT >= 34) {
            boolean scheduled = false;
            try {
                scheduled = scheduleJob(context, object, generation);
            }
            catch (Exception e) {
                // Fall back to WorkManager below.
            }
            if (scheduled) {
                WorkManager.getInstance(context).cancelUniqueWork("alravo_download_".concat(id));
                return;
            }
        }
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AlravoDownloadWorker.class);
        Pair[] pairs = new Pair[2];
        pairs[0] = new Pair("id", id);
        pairs[1] = new Pair("generation", generation);
        Data.Builder dataBuilder = new Data.Builder();
        for (int i = 0; i < 2; i++) {
            Pair pair = pairs[i];
            String key = (String) pair.getFirst();
            dataBuilder.put(key, pair.getSecond());
        }
        Data data = dataBuilder.build();
        builder.setInputData(data);
        LinkedHashSet triggers = new LinkedHashSet<>();
        NetworkRequestCompat networkRequest = new NetworkRequestCompat(null);
        Set triggerSet = CollectionsKt.toSet(triggers);
        Constraints constraints = new Constraints(networkRequest, NetworkType.CONNECTED, false, false, false, false, -1L, -1L, triggerSet);
        builder.setConstraints(constraints);
        builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10L, TimeUnit.SECONDS);
        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance(context).enqueueUniqueWork("alravo_download_".concat(id), ExistingWorkPolicy.REPLACE, request);
    }

    public static void applyDestination(JSONObject object, Destination destination) throws JSONException {
        String fileName = destination.fileName;
        String filePath = destination.filePath;
        String uri = destination.uri;
        object.put("fileName", fileName).put("path", destination.path).put("mimeType", destination.mimeType).put("destinationMode", destination.mode);
        String treeUri = destination.treeUri;
        if (!StringsKt.isBlank(treeUri)) {
            object.put("destinationTreeUri", treeUri);
        }
        if (!StringsKt.isBlank(uri)) {
            object.put("destinationUri", uri);
            object.remove("destinationPath");
        }
        if (!StringsKt.isBlank(filePath)) {
            object.put("destinationPath", filePath);
            object.remove("destinationUri");
        }
    }

    public static boolean scheduleJob(Context context, JSONObject object, long generation) {
        if (Build.VERSION.SDK_INT >= 34) {
            String id = object.optString("id");
            if (!StringsKt.isBlank(id)) {
                final PersistableBundle persistableBundle = new PersistableBundle();
                persistableBundle.putString("id", id);
                persistableBundle.putLong("generation", generation);
                final JobScheduler systemService = context.getSystemService(JobScheduler.class);
                // Stable job id derived from the download id.
                int jobId = (id.hashCode() & 0x3fffffff) + 40000;
                JobInfo pendingJob = systemService.getPendingJob(jobId);
                if (pendingJob != null) {
                    String pendingId = pendingJob.getExtras().getString("id");
                    if (pendingId == null) {
                        pendingId = "";
                    }
                    long pendingGeneration = pendingJob.getExtras().getLong("generation", -1L);
                    if (pendingId.equals(id) && pendingGeneration == generation) {
                        return true;
                    }
                    if (!pendingId.equals(id)) {
                        return false;
                    }
                }
                JobInfo.Builder builder = new JobInfo.Builder(jobId,
                        new ComponentName(context, UserInitiatedDownloadService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setUserInitiated(true)
                        .setExtras(persistableBundle).setBackoffCriteria(10000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
                long totalBytes = object.optLong("totalBytes", -1L);
                if (totalBytes > 0L) {
                    builder.setEstimatedNetworkBytes(totalBytes, 0L);
                }
                return systemService.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS;
            }
        }
        return false;
    }

    public static DestinationState queryDestinationState(Context context, JSONObject object) {
        String mode = destinationMode(object);
        boolean safTree = mode.equals("saf_tree");
        FileStatus missing = FileStatus.MISSING;
        if (safTree) {
            String uriString = object.optString("destinationUri");
            if (StringsKt.isBlank(uriString)) {
                return new DestinationState(missing);
            }
            Uri uri;
            try {
                uri = Uri.parse(uriString);
            }
            catch (Exception e) {
                return new DestinationState(missing);
            }
            return queryDocumentState(context, uri);
        }
        if (mode.equals("media_store")) {
            String uriString = object.optString("destinationUri");
            if (StringsKt.isBlank(uriString)) {
                return new DestinationState(missing);
            }
            Uri uri;
            try {
                uri = Uri.parse(uriString);
            }
            catch (Exception e) {
                return new DestinationState(missing);
            }
            return queryMediaStoreState(context, uri);
        }
        String path = object.optString("destinationPath");
        if (StringsKt.isBlank(path)) {
            return new DestinationState(missing);
        }
        try {
            File file = new File(path);
            if (file.isFile()) {
                return new DestinationState(FileStatus.PRESENT, file.length());
            }
            return new DestinationState(missing);
        }
        catch (Exception e) {
            return new DestinationState(FileStatus.UNKNOWN);
        }
    }

    public static String storageStatus(MainActivity activity) throws JSONException {
        DownloadRegistry registry = DownloadRegistry.INSTANCE;
        DownloadRegistry.reconcileArtifacts(activity);
        File downloadsDir = DownloadRegistry.getDownloadsDir(activity);
        JSONObject status = new JSONObject().put("usedBytes", registry.usedBytes(activity)).put("freeBytes", downloadsDir.getUsableSpace())
                .put("totalBytes", downloadsDir.getTotalSpace()).put("path", downloadsDir.getAbsolutePath());
        SharedPreferences sharedPreferences = activity.getSharedPreferences("alravo_download_location_v1", 0);
        String treeUri = sharedPreferences.getString("tree_uri", "");
        String musicPath;
        if (StringsKt.isBlank(StringsKt.trim(treeUri == null ? "" : treeUri).toString())) {
            musicPath = Environment.DIRECTORY_DOWNLOADS + "/ALRAVO/Music";
        }
        else {
            String displayName = activity.getSharedPreferences("alravo_download_location_v1", 0)
                    .getString("display_name", "");
            musicPath = StringsKt.trim(displayName != null ? displayName : "").toString();
            if (StringsKt.isBlank(musicPath)) {
                musicPath = "Selected folder";
            }
        }
        JSONObject withMusicPath = status.put("musicPath", musicPath);
        boolean hasTreeLocation = DownloadHelpers.hasCustomLocation(activity);
        String permission = "granted";
        if (hasTreeLocation) {
            if (DownloadHelpers.resolveTreeUri(activity, DownloadHelpers.savedTreeUri(activity)) == null) {
                permission = "location_unavailable";
            }
        }
        else if (Build.VERSION.SDK_INT >= 29) {
            permission = "not_required";
        }
        else if (PlatformUtils.checkPermissionStatus(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permission = "denied";
        }
        return withMusicPath.put("musicStoragePermission", permission).toString();
    }

    public static boolean isInFlightOrDone(JSONObject object) {
        String state = object.optString("state");
        return Intrinsics.areEqual(state, "queued") || Intrinsics.areEqual(state, "downloading")
                || Intrinsics.areEqual(state, "completed") && new File(object.optString("path")).isFile();
    }

    public static String findAvailableName(Context context, String fileName, String id) {
        String candidate = fileName;
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : candidate;
        String extension;
        if (dot > 0) {
            extension = fileName.substring(dot);
        }
        else {
            extension = "";
        }
        int counter = 2;
        while (true) {
            ArrayList<JSONObject> jobs = DownloadRegistry.INSTANCE.snapshotJobs(context);
            boolean taken = false;
            if (!jobs.isEmpty()) {
                for (JSONObject job : jobs) {
                    if (!Intrinsics.areEqual(job.optString("id"), id) && job.optBoolean("publicStorage", false)
                            && Intrinsics.areEqual(job.optString("kind"), "music")
                            && !Intrinsics.areEqual(job.optString("state"), "removed")
                            && StringsKt.equals(job.optString("fileName"), candidate, true)) {
                        taken = true;
                        break;
                    }
                }
            }
            if (!taken) {
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        Cursor cursor = context.getContentResolver()
                                .query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                                "relative_path=? AND _display_name=?", new String[]{getMusicDirectory().concat("/"), candidate},
                                "_id DESC");
                        if (cursor != null) {
                            boolean found;
                            Throwable error = null;
                            try {
                                found = cursor.moveToFirst();
                            }
                            catch (Throwable e) {
                                error = e;
                                throw e;
                            }
                            finally {
                                CloseableKt.closeFinally(cursor, error);
                            }
                            taken = found;
                        }
                    }
                    catch (Exception e) {
                        taken = false;
                    }
                }
                else {
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            "ALRAVO/Music");
                    taken = new File(directory, candidate).exists();
                }
            }
            if (!taken) {
                return candidate;
            }
            String suffix = " (" + counter + ")";
            int maxBase = 180 - extension.length() - suffix.length();
            candidate = StringsKt.trimEnd(StringsKt.take(base, maxBase >= 1 ? maxBase : 1), '.', ' ') + suffix + extension;
            counter++;
        }
    }

    public static boolean canWritePublicMusic(Context context) {
        if (DownloadHelpers.hasCustomLocation(context)) {
            if (DownloadHelpers.resolveTreeUri(context, DownloadHelpers.savedTreeUri(context)) != null) {
                return true;
            }
        }
        else {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 29) {
                return true;
            }
            String permission;
            if (DownloadHelpers.hasCustomLocation(context)) {
                if (DownloadHelpers.resolveTreeUri(context, DownloadHelpers.savedTreeUri(context)) == null) {
                    permission = "location_unavailable";
                }
                else {
                    permission = "granted";
                }
            }
            else if (sdk >= 29) {
                permission = "not_required";
            }
            else if (PlatformUtils.checkPermissionStatus(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permission = "denied";
            }
            else {
                permission = "granted";
            }
            if (permission.equals("granted")) {
                return true;
            }
        }
        return false;
    }

    public static String findAvailableSafName(Context context, Uri treeUri, String fileName, String id) {
        String candidate = fileName;
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : candidate;
        String extension;
        if (dot > 0) {
            extension = fileName.substring(dot);
        }
        else {
            extension = "";
        }
        int counter = 2;
        while (true) {
            boolean taken = false;
            try {
                Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri,
                        DocumentsContract.getTreeDocumentId(treeUri));
                Cursor cursor = context.getContentResolver()
                        .query(childrenUri, new String[]{"_display_name"}, null, null, null);
                if (cursor != null) {
                    boolean found = false;
                    Throwable error = null;
                    try {
                        int columnIndex = cursor.getColumnIndex("_display_name");
                        if (columnIndex >= 0) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(columnIndex);
                                if (name == null) {
                                    name = "";
                                }
                                if (name.equalsIgnoreCase(candidate)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    catch (Throwable e) {
                        error = e;
                        throw e;
                    }
                    finally {
                        CloseableKt.closeFinally(cursor, error);
                    }
                    taken = found;
                }
            }
            catch (Exception e) {
                // An unreadable folder falls back to the registry check.
            }
            if (!taken) {
                ArrayList<JSONObject> jobs = DownloadRegistry.INSTANCE.snapshotJobs(context);
                if (jobs.isEmpty()) {
                    return candidate;
                }
                for (JSONObject job : jobs) {
                    if (!Intrinsics.areEqual(job.optString("id"), id) && job.optBoolean("publicStorage", false)
                            && Intrinsics.areEqual(job.optString("kind"), "music")
                            && !Intrinsics.areEqual(job.optString("state"), "removed")
                            && Intrinsics.areEqual(job.optString("destinationMode"), "saf_tree")
                            && Intrinsics.areEqual(job.optString("destinationTreeUri"), treeUri.toString())
                            && StringsKt.equals(job.optString("fileName"), candidate, true)) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    return candidate;
                }
            }
            String suffix = " (" + counter + ")";
            int maxBase = 180 - extension.length() - suffix.length();
            candidate = StringsKt.trimEnd(StringsKt.take(base, maxBase >= 1 ? maxBase : 1), '.', ' ') + suffix + extension;
            counter++;
        }
    }

    public static void writeDiagnostics(Context context, JSONArray array) throws IOException, JSONException {
        AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), "download_diagnostics_v1.json"));
        FileOutputStream stream = null;
        try {
            stream = file.startWrite();
            String text = new JSONObject().put("version", 1).put("events", array).toString();
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            stream.write(bytes);
            stream.getFD().sync();
            file.finishWrite(stream);
        }
        catch (Exception e) {
            if (stream != null) {
                try {
                    file.failWrite(stream);
                }
                catch (Exception ignored) {
                    // The original error is rethrown below.
                }
            }
            throw e;
        }
    }

    public static void cancelScheduledJob(Context context, String id) {
        WorkManager.getInstance(context).cancelUniqueWork("alravo_download_".concat(id));
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                JobScheduler scheduler = context.getSystemService(JobScheduler.class);
                int jobId = (id.hashCode() & 0x3fffffff) + 40000;
                JobInfo pendingJob = scheduler.getPendingJob(jobId);
                if (pendingJob != null) {
                    String pendingId = pendingJob.getExtras().getString("id");
                    if ((pendingId == null ? "" : pendingId).equals(id)) {
                        scheduler.cancel(jobId);
                    }
                }
            }
            catch (Exception e) {
                // The job may already be gone.
            }
        }
    }

    public static void copyToDocument(final Context context, final File file, final Uri uri) throws IOException {
        final ParcelFileDescriptor openFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "w");
        if (openFileDescriptor != null) {
            Throwable descriptorError = null;
            try {
                final FileInputStream fileInputStream = new FileInputStream(file);
                Throwable inputError = null;
                try {
                    final FileOutputStream fileOutputStream = new FileOutputStream(openFileDescriptor.getFileDescriptor());
                    Throwable outputError = null;
                    try {
                        DownloadHelpers.copyStream(fileInputStream, fileOutputStream, 131072);
                        fileOutputStream.flush();
                        fileOutputStream.getFD().sync();
                    }
                    catch (Throwable e) {
                        outputError = e;
                        throw e;
                    }
                    finally {
                        CloseableKt.closeFinally(fileOutputStream, outputError);
                    }
                }
                catch (Throwable e) {
                    inputError = e;
                    throw e;
                }
                finally {
                    CloseableKt.closeFinally(fileInputStream, inputError);
                }
            }
            catch (Throwable e) {
                descriptorError = e;
                throw e;
            }
            finally {
                CloseableKt.closeFinally(openFileDescriptor, descriptorError);
            }
            return;
        }
        Errors.fail("Unable to open public Music destination");
    }

    public static FileStatus destinationStatus(Context context, JSONObject object) {
        return queryDestinationState(context, object).status;
    }

    public static String getMusicDirectory() {
        return Environment.DIRECTORY_DOWNLOADS + "/ALRAVO/Music";
    }

    public static void deletePublicArtifact(Context context, JSONObject object) {
        if (object.optBoolean("publicStorage", false)) {
            String mode = destinationMode(object);
            if (!mode.equals("saf_tree") && !mode.equals("media_store")) {
                String path = object.optString("destinationPath");
                if (!StringsKt.isBlank(path)) {
                    try {
                        new File(path).delete();
                    }
                    catch (Exception e) {
                        // Best effort.
                    }
                }
            }
            else {
                String uriString = object.optString("destinationUri");
                if (!StringsKt.isBlank(uriString)) {
                    try {
                        // A document in the picked tree is deleted through its provider, which
                        // refuses a plain delete.
                        if (mode.equals("saf_tree")) DocumentsContract.deleteDocument(context.getContentResolver(), Uri.parse(uriString));
                        else context.getContentResolver().delete(Uri.parse(uriString), null, null);
                    }
                    catch (Exception e) {
                        // Best effort.
                    }
                }
            }
        }
    }

    public static String destinationMode(JSONObject object) {
        String mode = object.optString("destinationMode");
        if (!StringsKt.isBlank(mode)) {
            return mode;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return "media_store";
        }
        return "legacy";
    }

    public static void broadcastChange(Context context, JSONObject object) {
        context.sendBroadcast(new Intent("com.alravo.app.DOWNLOAD_CHANGED").setPackage(context.getPackageName())
                .putExtra("download_id", object.optString("id")).putExtra("download_state", object.optString("state"))
                .putExtra("downloaded_bytes", object.optLong("downloadedBytes", 0L))
                .putExtra("total_bytes", object.optLong("totalBytes", -1L))
                .putExtra("speed_bps", object.optLong("speedBytesPerSecond", 0L)));
    }

    public static JSONObject buildDownloadRecord(Context context, JSONObject object, String id, String kind, String title, String fileName, String url)
            throws NoSuchAlgorithmException, JSONException {
        File downloadsDir = DownloadRegistry.getDownloadsDir(context);
        File directory = new File(downloadsDir, kind);
        directory.mkdirs();
        Pattern controls = Pattern.compile("[\0-\u001f\u007f]");
        String withoutControls = controls.matcher(fileName).replaceAll("");
        Pattern reserved = Pattern.compile("[\\/:*?\"<>|]");
        String replaced = reserved.matcher(withoutControls).replaceAll("_");
        String safeName = StringsKt.take(StringsKt.trimEnd(StringsKt.trim(replaced).toString(), '.', ' '), 180);
        if (StringsKt.isBlank(safeName) || safeName.equals(".") || safeName.equals("..")) {
            safeName = null;
        }
        if (safeName == null) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(id.getBytes(StandardCharsets.UTF_8));
            safeName = ArraysKt.joinToString(hash, "", "", "", -1, "...", new PlayerFunction(10)).concat(".bin");
        }
        File file = new File(directory, safeName);
        String partPath = file.getAbsolutePath() + ".part";
        File partFile = new File(partPath);
        JSONObject record = new JSONObject().put("id", id).put("kind", kind)
                .put("resourceId", object.optString("resourceId")).put("title", title)
                .put("subtitle", object.optString("subtitle")).put("url", url).put("fileName", file.getName())
                .put("path", file.getAbsolutePath()).put("state", "queued")
                .put("downloadedBytes", partFile.exists() ? partFile.length() : 0L)
                .put("totalBytes", object.optLong("totalBytes", -1L))
                .put("exactBytes", object.optLong("exactBytes", -1L));
        String expectedSha256 = JsonUtils.optStringValue(object, "expectedSha256").toLowerCase(Locale.ROOT);
        return record.put("expectedSha256", expectedSha256).put("speedBytesPerSecond", 0L).put("runGeneration", 1L)
                .put("createdAt", System.currentTimeMillis()).put("updatedAt", System.currentTimeMillis());
    }

    public static JSONObject buildPublicAnimeRecord(Context context, JSONObject object, String id, String kind, String title, String fileName, String url)
            throws NoSuchAlgorithmException, JSONException {
        String name;
        String mimeType;
        String path;
        synchronized (lock) {
            if (!kind.equals("anime") && !kind.equals("anime_subtitle")) {
                throw new IllegalArgumentException("Unsupported public anime download kind");
            }
            if (Build.VERSION.SDK_INT < 29) {
                throw new SecurityException("public_anime_requires_android_10");
            }
            String displayName = sanitizeDisplayName(fileName, id);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(id.getBytes(Charsets.UTF_8));
            // Short id hash keeps names unique across downloads of the same title.
            String idSuffix = CollectionsKt.joinToString(ArraysKt.take(hash, 6), "", "", "", -1, "...", new PlayerFunction(16));
            int dot = displayName.lastIndexOf('.');
            String extension = dot > 0 ? displayName.substring(dot) : "";
            name = sanitizeDisplayName(StringsKt.take(dot > 0 ? displayName.substring(0, dot) : displayName, 140) + "-" + idSuffix + extension, id);
            String subdirectory = kind.equals("anime") ? "ALRAVO/Video" : "ALRAVO/Video/Subtitles";
            mimeType = kind.equals("anime") ? "video/mp4" : mimeTypeFor(name, kind);
            path = Environment.DIRECTORY_DOWNLOADS + "/" + subdirectory + "/" + name;
        }
        File stagingFile = DownloadRegistry.stagingFile(context, id);
        JSONObject record = new JSONObject().put("id", id).put("kind", kind)
                .put("resourceId", object.optString("resourceId")).put("title", title)
                .put("subtitle", object.optString("subtitle")).put("quality", object.optString("quality"))
                .put("url", url).put("fileName", name).put("path", path).put("stagingPath", stagingFile.getAbsolutePath())
                .put("publicStorage", true).put("mimeType", mimeType).put("destinationMode", "media_store")
                .put("state", "queued").put("downloadedBytes", stagingFile.exists() ? stagingFile.length() : 0L)
                .put("totalBytes", object.optLong("totalBytes", -1L))
                .put("exactBytes", object.optLong("exactBytes", -1L));
        String expectedSha256 = JsonUtils.optStringValue(object, "expectedSha256").toLowerCase(Locale.ROOT);
        return record.put("expectedSha256", expectedSha256).put("speedBytesPerSecond", 0L).put("runGeneration", 1L)
                .put("createdAt", System.currentTimeMillis()).put("updatedAt", System.currentTimeMillis());
    }

    public static JSONObject buildPublicMusicRecord(Context context, JSONObject request, String id, String title, String fileName, String url) throws IOException, JSONException {
        Destination destination;
        synchronized (DownloadManager.lock) {
            if (!canWritePublicMusic(context)) {
                String treeUri = context.getSharedPreferences("alravo_download_location_v1", 0)
                        .getString("tree_uri", "");
                if (!StringsKt.isBlank(StringsKt.trim(treeUri != null ? treeUri : "").toString())) {
                    throw new SecurityException("download_location_unavailable");
                }
                throw new SecurityException("download_storage_permission_required");
            }
            final String safeDisplayName = sanitizeDisplayName(fileName, id);
            Uri treeUri = DownloadHelpers.resolveTreeUri(context, DownloadHelpers.savedTreeUri(context));
            if (treeUri != null) {
                final String availableSafName = findAvailableSafName(context, treeUri, safeDisplayName, "");
                final String mimeType = mimeTypeFor(availableSafName, "music");
                String storedName = DownloadHelpers.savedDisplayName(context);
                String folderName = StringsKt.isBlank(storedName) ? "Selected folder" : storedName;
                destination = new Destination(availableSafName, folderName + "/" + availableSafName, mimeType, null, null, "saf_tree", treeUri.toString(), 24);
            }
            else {
                final String availableName = findAvailableName(context, safeDisplayName, "");
                final String mimeType = mimeTypeFor(availableName, "music");
                if (Build.VERSION.SDK_INT >= 29) {
                    destination = new Destination(availableName, getMusicDirectory() + "/" + availableName, mimeType, null, null, "media_store", null, 88);
                }
                else {
                    final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ALRAVO/Music");
                    if (!file.exists() && !file.mkdirs() && !file.isDirectory()) {
                        throw new IOException("Unable to create public Music download folder");
                    }
                    final File file2 = new File(file, availableName);
                    destination = new Destination(availableName, getMusicDirectory() + "/" + availableName, mimeType, null, file2.getAbsolutePath(),
                            "legacy", null, 72);
                }
            }
        }
        final File stagingFile = DownloadRegistry.stagingFile(context, id);
        JSONObject record = new JSONObject().put("id", id).put("kind", "music").put("resourceId", request.optString("resourceId")).put("title", title).put("subtitle", request.optString("subtitle")).put("artist", request.optString("artist")).put("artworkUrl", request.optString("artworkUrl")).put("quality", request.optString("quality")).put("qualityLabel", request.optString("qualityLabel")).put("url", url).put("fileName", destination.fileName).put("path", destination.path).put("stagingPath", stagingFile.getAbsolutePath()).put("publicStorage", true).put("mimeType", destination.mimeType).put("destinationMode", destination.mode).put("state", "queued").put("downloadedBytes", stagingFile.exists() ? stagingFile.length() : 0L).put("totalBytes", request.optLong("totalBytes", -1L)).put("exactBytes", request.optLong("exactBytes", -1L));
        String expectedSha256 = JsonUtils.optStringValue(request, "expectedSha256").toLowerCase(Locale.ROOT);
        record.put("expectedSha256", expectedSha256).put("speedBytesPerSecond", 0L).put("runGeneration", 1L).put("createdAt", System.currentTimeMillis()).put("updatedAt", System.currentTimeMillis());
        if (!StringsKt.isBlank(destination.treeUri)) {
            record.put("destinationTreeUri", destination.treeUri);
        }
        if (!StringsKt.isBlank(destination.uri)) {
            record.put("destinationUri", destination.uri);
        }
        if (!StringsKt.isBlank(destination.filePath)) {
            record.put("destinationPath", destination.filePath);
        }
        return record;
    }

    public static void markResetFailed(Context context, JSONObject object) throws JSONException {
        object.put("state", "failed").put("speedBytesPerSecond", 0L).put("error", "download_partial_reset_failed")
                .put("updatedAt", System.currentTimeMillis());
        DownloadRegistry.INSTANCE.upsertJob(context, object);
        broadcastChange(context, object);
        DownloadNotifications.updateNotification(context, object);
    }

    public static JSONObject findReusableMusic(Context context, JSONObject request) {
        ArrayList<JSONObject> jobs = DownloadRegistry.INSTANCE.snapshotJobs(context);
        String resourceId = JsonUtils.optStringValue(request, "resourceId");
        String quality = JsonUtils.optStringValue(request, "quality");
        if (StringsKt.isBlank(resourceId) || StringsKt.isBlank(quality)) {
            return null;
        }
        for (JSONObject job : jobs) {
            String state = job.optString("state");
            if (!Intrinsics.areEqual(job.optString("kind"), "music")) {
                continue;
            }
            String jobResourceId = job.optString("resourceId");
            if (!Intrinsics.areEqual(StringsKt.trim(jobResourceId).toString(), resourceId)) {
                continue;
            }
            String jobQuality = job.optString("quality");
            if (Intrinsics.areEqual(StringsKt.trim(jobQuality).toString(), quality)
                    && (Intrinsics.areEqual(state, "queued") || Intrinsics.areEqual(state, "downloading"))) {
                return job;
            }
        }
        return null;
    }

    public static JSONObject findLatestForDestination(ArrayList<JSONObject> list, JSONObject object) {
        String key = destinationKey(object);
        ArrayList<JSONObject> matches = new ArrayList<>();
        for (JSONObject job : list) {
            if (isConflictFreeLegacyFile(job) && destinationKey(job).equals(key)) {
                matches.add(job);
            }
        }
        return pickPreferred(matches);
    }

    public static LinkedHashMap<String, JSONObject> groupLatestByKey(ArrayList<JSONObject> list) {
        LinkedHashMap<String, JSONObject> latest = new LinkedHashMap<>();
        ArrayList<JSONObject> candidates = new ArrayList<>();
        for (JSONObject job : list) {
            if (isConflictFreeLegacyFile(job)) {
                candidates.add(job);
            }
        }
        LinkedHashMap<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject job : candidates) {
            String key = destinationKey(job);
            List<JSONObject> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(job);
        }
        for (Map.Entry<String, List<JSONObject>> entry : groups.entrySet()) {
            String key = entry.getKey();
            JSONObject preferred = pickPreferred(entry.getValue());
            if (preferred != null) {
                latest.put(key, preferred);
            }
        }
        return latest;
    }

    public static boolean isPrimaryForDestination(Context context, String id) {
        ArrayList<JSONObject> jobs = DownloadRegistry.INSTANCE.snapshotJobs(context);
        JSONObject job = null;
        for (JSONObject candidate : jobs) {
            if (Intrinsics.areEqual(candidate.optString("id"), id)) {
                job = candidate;
                break;
            }
        }
        if (job != null) {
            if (isLegacyFile(job)) {
                if (Intrinsics.areEqual(job.optString("error"), "download_destination_conflict")) {
                    return false;
                }
                JSONObject latest = findLatestForDestination(jobs, job);
                if (latest != null) {
                    return Intrinsics.areEqual(latest.optString("id"), id);
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isLegacyFile(JSONObject object) {
        if (!object.optBoolean("publicStorage", false) && !Intrinsics.areEqual(object.optString("kind"), "music")) {
            String path = object.optString("path");
            if (!StringsKt.isBlank(path)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean pause(Context context, String id) throws JSONException {
        DownloadRegistry registry = DownloadRegistry.INSTANCE;
        JSONObject job = registry.getJob(context, id);
        if (job == null) {
            return false;
        }
        job.put("runGeneration", nextGeneration(job)).put("state", "paused").put("speedBytesPerSecond", 0L)
                .put("updatedAt", System.currentTimeMillis()).remove("error");
        registry.upsertJob(context, job);
        broadcastChange(context, job);
        DownloadNotifications.updateNotification(context, job);
        cancelScheduledJob(context, id);
        return true;
    }

    public synchronized void recordFailure(Context context, JSONObject object, String errorCode, String errorFamily, int httpStatus,
            boolean retryable, boolean willRetry, long retryDelayMs, long downloadedBytes) throws NoSuchAlgorithmException, JSONException {
        JSONObject event = new JSONObject().put("atEpochMs", System.currentTimeMillis())
                .put("event", willRetry ? "retry_scheduled" : "terminal_failure");
        String id = object.optString("id");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(id.getBytes(StandardCharsets.UTF_8));
        event.put("idHash", StringsKt.take(ArraysKt.joinToString(hash, "", "", "", -1, "...", new PlayerFunction(11)), 16));
        event.put("kind", sanitizeCode(object.optString("kind"), "unknown"));
        event.put("state", sanitizeCode(object.optString("state"), "unknown"));
        event.put("runGeneration", DownloadRegistry.runGeneration(object)).put("errorCode", sanitizeCode(errorCode, "download_failed"))
                .put("errorFamily", sanitizeCode(errorFamily, "unknown")).put("retryable", retryable).put("willRetry", willRetry);
        int start = 0;
        int automaticRetryCount = object.optInt("automaticRetryCount", 0);
        event.put("automaticRetryCount", automaticRetryCount < 0 ? 0 : automaticRetryCount)
                .put("downloadedBytes", downloadedBytes < 0L ? 0L : downloadedBytes);
        int foregroundRetryCount = object.optInt("foregroundRetryCount", 0);
        if (foregroundRetryCount < 0) {
            foregroundRetryCount = 0;
        }
        if (foregroundRetryCount > 0) {
            event.put("foregroundRetryCount", foregroundRetryCount);
        }
        if (httpStatus > 0) {
            event.put("httpStatus", httpStatus);
        }
        if (willRetry && retryDelayMs >= 0L) {
            event.put("retryDelayMs", retryDelayMs);
        }
        String code = event.optString("errorCode");
        int loggedStatus = event.optInt("httpStatus", -1);
        StringBuilder builder = new StringBuilder();
        builder.append(event.optString("event"));
        builder.append(" id=");
        builder.append(event.optString("idHash"));
        builder.append(" kind=");
        builder.append(event.optString("kind"));
        builder.append(" code=");
        builder.append(code);
        if (loggedStatus > 0) {
            builder.append(" http=");
            builder.append(loggedStatus);
        }
        Log.w("ALRAVO-DL", builder.append(" retry=").append(willRetry).toString());
        try {
            JSONArray events = readDiagnostics(context);
            events.put(event);
            // Keep only the latest 64 events.
            JSONArray trimmed = new JSONArray();
            int offset = events.length() - 64;
            if (offset >= 0) {
                start = offset;
            }
            int length = events.length();
            for (; start < length; start++) {
                JSONObject entry = events.optJSONObject(start);
                if (entry != null) {
                    trimmed.put(entry);
                }
            }
            writeDiagnostics(context, trimmed);
        }
        catch (Exception e) {
            // Diagnostics are best effort.
        }
    }

    public synchronized boolean remove(Context context, String id) throws JSONException {
        DownloadRegistry registry = DownloadRegistry.INSTANCE;
        JSONObject job = registry.getJob(context, id);
        if (job == null) {
            return false;
        }
        job.put("runGeneration", nextGeneration(job)).put("speedBytesPerSecond", 0L)
                .put("updatedAt", System.currentTimeMillis());
        if (!Intrinsics.areEqual(job.optString("state"), "completed")) {
            job.put("state", "cancelled");
        }
        registry.upsertJob(context, job);
        cancelScheduledJob(context, id);
        if (job.optBoolean("publicStorage", false)) {
            deletePublicArtifact(context, job);
            String stagingPath = job.optString("stagingPath");
            if (!StringsKt.isBlank(stagingPath)) {
                try {
                    new File(stagingPath).delete();
                }
                catch (Exception e) {
                    // Best effort.
                }
            }
        }
        else {
            ArrayList<JSONObject> jobs = registry.snapshotJobs(context);
            // Files still used by another job for the same destination are kept.
            boolean shared = false;
            if (isLegacyFile(job) && !jobs.isEmpty()) {
                for (JSONObject other : jobs) {
                    if (!Intrinsics.areEqual(other.optString("id"), id) && isConflictFreeLegacyFile(other)
                            && destinationKey(other).equals(destinationKey(job))) {
                        shared = true;
                        break;
                    }
                }
            }
            if (!shared) {
                String path = job.optString("path");
                if (!StringsKt.isBlank(path)) {
                    for (File file : ArraysKt.asList(new File[]{new File(path), new File(path + ".part")})) {
                        if (file.exists()) {
                            try {
                                file.delete();
                            }
                            catch (Exception e) {
                                // Best effort.
                            }
                        }
                    }
                }
            }
        }
        DownloadRegistry.INSTANCE.removeJob(context, id);
        DownloadNotifications.clearNotification(context, id);
        JSONObject removed = job.put("state", "removed");
        broadcastChange(context, removed);
        return true;
    }

    public synchronized boolean refreshUrl(MainActivity activity, String id, String url, long exactBytes, String sha256) throws JSONException {
        if (!StringsKt.startsWith(url, "https://", false)) {
            throw new IllegalArgumentException("HTTPS download URL required");
        }
        DownloadRegistry registry = DownloadRegistry.INSTANCE;
        final JSONObject job = registry.getJob(activity, id);
        if (job == null) {
            return false;
        }
        job.put("url", url).put("updatedAt", System.currentTimeMillis());
        job.remove("responseTotalBytes");
        job.remove("retryNotBeforeEpochMs");
        job.remove("error");
        if (exactBytes > 0L) {
            job.put("exactBytes", exactBytes);
        }
        else {
            job.remove("exactBytes");
        }
        String expected = StringsKt.trim(sha256).toString().toLowerCase(Locale.ROOT);
        Pattern pattern = Pattern.compile("^[a-f0-9]{64}$");
        if (pattern.matcher(expected).matches()) {
            job.put("expectedSha256", expected);
        }
        else {
            job.remove("expectedSha256");
        }
        registry.upsertJob(activity, job);
        broadcastChange(activity, job);
        return true;
    }

    public synchronized boolean resume(Context context, String id) throws JSONException {
        DownloadRegistry registry = DownloadRegistry.INSTANCE;
        JSONObject job = registry.getJob(context, id);
        boolean writable = false;
        if (job == null) {
            return false;
        }
        if (job.optBoolean("publicStorage", false)) {
            String mode = destinationMode(job);
            if (mode.equals("saf_tree")) {
                String treeUri = job.optString("destinationTreeUri");
                if (DownloadHelpers.resolveTreeUri(context, treeUri) != null) {
                    writable = true;
                }
            }
            else if (mode.equals("media_store") ? Build.VERSION.SDK_INT >= 29
                    : PlatformUtils.checkPermissionStatus(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                writable = true;
            }
            if (!writable) {
                throw new SecurityException("download_storage_permission_required");
            }
        }
        job.put("runGeneration", nextGeneration(job)).put("state", "queued").put("speedBytesPerSecond", 0L)
                .put("updatedAt", System.currentTimeMillis()).remove("error");
        job.remove("automaticRetryCount");
        job.remove("foregroundRetryCount");
        job.remove("retryNotBeforeEpochMs");
        registry.upsertJob(context, job);
        DownloadNotifications.clearNotification(context, id);
        broadcastChange(context, job);
        scheduleWork(context, job);
        return true;
    }

    public synchronized boolean cancel(Context context, String id) throws JSONException {
        DownloadRegistry registry = DownloadRegistry.INSTANCE;
        JSONObject job = registry.getJob(context, id);
        if (job == null) {
            return false;
        }
        job.put("runGeneration", nextGeneration(job)).put("state", "cancelled").put("speedBytesPerSecond", 0L)
                .put("updatedAt", System.currentTimeMillis()).remove("error");
        registry.upsertJob(context, job);
        broadcastChange(context, job);
        DownloadNotifications.updateNotification(context, job);
        cancelScheduledJob(context, id);
        return true;
    }

    public synchronized String clearJobs(Context context, boolean deleteFiles) throws IOException, JSONException {
        ArrayList<JSONObject> jobs = DownloadRegistry.INSTANCE.snapshotJobs(context);
        int hidden = 0;
        int deleted = 0;
        int kept = 0;
        for (JSONObject job : jobs) {
            String id = job.optString("id");
            if (StringsKt.isBlank(id) || job.optBoolean("hiddenFromJobs", false)) {
                continue;
            }
            if (!ArraysKt.asList(new String[]{"downloading", "queued", "paused"}).contains(job.optString("state"))) {
                String kind = job.optString("kind");
                if (!deleteFiles || !ArraysKt.asList(new String[]{"anime", "anime_subtitle"}).contains(kind)
                        || !MuxBundleStore.INSTANCE.hasPendingJob(context, id)) {
                    if (deleteFiles) {
                        boolean removed = remove(context, id);
                        boolean stillPresent;
                        if (job.optBoolean("publicStorage", false)) {
                            stillPresent = queryDestinationState(context, job).status != FileStatus.MISSING;
                        }
                        else {
                            String path = job.optString("path");
                            stillPresent = !StringsKt.isBlank(path) && new File(path).exists();
                        }
                        if (stillPresent) {
                            // The file survived deletion, so the job is restored.
                            DownloadRegistry.INSTANCE.upsertJob(context, job);
                        }
                        else if (removed) {
                            deleted++;
                            continue;
                        }
                    }
                    else if (hideFromJobs(context, id)) {
                        hidden++;
                        continue;
                    }
                }
            }
            kept++;
        }
        JSONObject mkv = MuxBundleStore.INSTANCE.clearHistory(context, deleteFiles);
        return new JSONObject().put("hidden", hidden).put("deletedJobs", deleted).put("keptJobs", kept).put("mkv", mkv)
                .toString();
    }

    public synchronized boolean hideFromJobs(Context context, String id) throws JSONException {
        DownloadRegistry registry = DownloadRegistry.INSTANCE;
        JSONObject job = registry.getJob(context, id);
        if (job == null) {
            return false;
        }
        if (ArraysKt.asList(new String[]{"downloading", "queued"}).contains(job.optString("state"))) {
            return false;
        }
        job.put("hiddenFromJobs", true);
        registry.upsertJob(context, job);
        broadcastChange(context, job);
        return true;
    }

    public synchronized String enqueue(MainActivity activity, String raw) throws IOException, NoSuchAlgorithmException,
            JSONException {
        resolveConflicts(activity);
        JSONObject request = new JSONObject(raw);
        String requestedId = request.optString("id");
        String id = StringsKt.isBlank(requestedId) ? UUID.randomUUID().toString() : requestedId;
        String kind = toSafeId(request.optString("kind", "file"));
        String title = request.optString("title", "ALRAVO");
        String requestedName = request.optString("fileName");
        String fileName = StringsKt.isBlank(requestedName) ? id + ".bin" : requestedName;
        String url = request.optString("url");
        if (!StringsKt.startsWith(url, "https://", false)) {
            throw new IllegalArgumentException("HTTPS download URL required");
        }
        if (kind.equals("music")) {
            JSONObject reusable = findReusableMusic(activity, request);
            if (reusable != null) {
                return reusable.optString("id");
            }
        }
        JSONObject record;
        if (kind.equals("music")) {
            record = buildPublicMusicRecord(activity, request, id, title, fileName, url);
        }
        else if (Build.VERSION.SDK_INT >= 29 && (kind.equals("anime") || kind.equals("anime_subtitle"))) {
            record = buildPublicAnimeRecord(activity, request, id, kind, title, fileName, url);
        }
        else {
            record = buildDownloadRecord(activity, request, id, kind, title, fileName, url);
        }
        if (!kind.equals("music") && !record.optBoolean("publicStorage", false)) {
            ArrayList<JSONObject> jobs = DownloadRegistry.INSTANCE.snapshotJobs(activity);
            JSONObject existing = null;
            for (JSONObject job : jobs) {
                if (Intrinsics.areEqual(job.optString("id"), id)) {
                    existing = job;
                    break;
                }
            }
            if (existing != null && (!isLegacyFile(existing) || !destinationKey(existing).equals(destinationKey(record)))) {
                throw new IllegalArgumentException("Download id already belongs to another destination");
            }
            JSONObject latest = findLatestForDestination(jobs, record);
            if (latest != null) {
                if (isInFlightOrDone(latest)) {
                    return latest.optString("id");
                }
                JSONObject requeued = requeueDownload(latest, record);
                DownloadRegistry.INSTANCE.upsertJob(activity, requeued);
                cancelScheduledJob(activity, requeued.optString("id"));
                if (!deletePartialFile(requeued)) {
                    markResetFailed(activity, requeued);
                    return requeued.optString("id");
                }
                DownloadNotifications.clearNotification(activity, requeued.optString("id"));
                broadcastChange(activity, requeued);
                scheduleWork(activity, requeued);
                return requeued.optString("id");
            }
        }
        DownloadRegistry.INSTANCE.upsertJob(activity, record);
        broadcastChange(activity, record);
        DownloadNotifications.clearNotification(activity, id);
        scheduleWork(activity, record);
        return id;
    }

    public synchronized String enqueueBatch(final MainActivity activity, final String raw) throws NoSuchAlgorithmException, JSONException {
        resolveConflicts(activity);
        final JSONArray jsonArray = new JSONArray(raw);
        if (jsonArray.length() == 0) {
            return "[]";
        }
        if (jsonArray.length() > 4096) {
            throw new IllegalArgumentException("Download batch is too large");
        }
        final ArrayList<JSONObject> snapshotJobs = DownloadRegistry.INSTANCE.snapshotJobs(activity);
        final LinkedHashMap<String, JSONObject> groupLatestByKey = groupLatestByKey(snapshotJobs);
        final int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(snapshotJobs, 10));
        final Map<String, JSONObject> jobsById = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (JSONObject job : snapshotJobs) {
            jobsById.put(job.optString("id"), job);
        }
        final LinkedHashMap<String, JSONObject> byId = new LinkedHashMap<>(jobsById);
        final ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        final HashSet<String> set = new HashSet<String>();
        final JSONArray jsonArray2 = new JSONArray();
        final HashSet<String> set2 = new HashSet<String>();
        for (int length = jsonArray.length(), i = 0; i < length; ++i) {
            final JSONObject optJSONObject = jsonArray.optJSONObject(i);
            if (optJSONObject == null) {
                throw new IllegalArgumentException("Download batch item " + i + " must be an object");
            }
            final String optString = optJSONObject.optString("id");
            String uuid;
            if (StringsKt.isBlank(optString)) {
                uuid = UUID.randomUUID().toString();
            }
            else {
                uuid = optString;
            }
            if (!set2.add(uuid)) {
                throw new IllegalArgumentException("Duplicate download id in batch");
            }
            final String safeId = toSafeId(optJSONObject.optString("kind", "file"));
            if (safeId.equals("music")) {
                throw new IllegalArgumentException("Music downloads must use the signed single-item enqueue path");
            }
            final String optString2 = optJSONObject.optString("title", "ALRAVO");
            String s2;
            if (StringsKt.isBlank(s2 = optJSONObject.optString("fileName"))) {
                s2 = uuid + ".bin";
            }
            final String optString3 = optJSONObject.optString("url");
            if (!StringsKt.startsWith(optString3, "https://", false)) {
                throw new IllegalArgumentException("HTTPS download URL required");
            }
            if (Build.VERSION.SDK_INT < 29 || (!safeId.equals("anime") && !safeId.equals("anime_subtitle"))) {
                final JSONObject buildDownloadRecord = buildDownloadRecord(activity, optJSONObject, uuid, safeId, optString2, s2, optString3);
                final JSONObject jsonObject = byId.get(uuid);
                if (jsonObject != null && (!isLegacyFile(jsonObject) || !destinationKey(jsonObject).equals(destinationKey(buildDownloadRecord)))) {
                    throw new IllegalArgumentException("Download id already belongs to another destination");
                }
                final String destinationKey = destinationKey(buildDownloadRecord);
                final JSONObject jsonObject2 = groupLatestByKey.get(destinationKey);
                if (jsonObject2 != null) {
                    if (isInFlightOrDone(jsonObject2)) {
                        jsonArray2.put(jsonObject2.optString("id"));
                    }
                    else {
                        final JSONObject requeueDownload = requeueDownload(jsonObject2, buildDownloadRecord);
                        list.add(requeueDownload);
                        set.add(requeueDownload.optString("id"));
                        groupLatestByKey.put(destinationKey, requeueDownload);
                        byId.put(requeueDownload.optString("id"), requeueDownload);
                        jsonArray2.put(requeueDownload.optString("id"));
                    }
                }
                else {
                    list.add(buildDownloadRecord);
                    groupLatestByKey.put(destinationKey, buildDownloadRecord);
                    byId.put(uuid, buildDownloadRecord);
                    jsonArray2.put(uuid);
                }
            }
            else {
                final Iterator<JSONObject> iterator = snapshotJobs.iterator();
                JSONObject jsonObject3;
                while (true) {
                    final boolean hasNext = iterator.hasNext();
                    jsonObject3 = null;
                    if (!hasNext) {
                        break;
                    }
                    final JSONObject jsonObject4 = iterator.next();
                    if (jsonObject4.optBoolean("publicStorage", false) && Intrinsics.areEqual(jsonObject4.optString("kind"), safeId) && Intrinsics.areEqual(jsonObject4.optString("resourceId"), optJSONObject.optString("resourceId")) && Intrinsics.areEqual(jsonObject4.optString("quality"), optJSONObject.optString("quality")) && CollectionsKt.listOf(new String[] { "queued", "downloading", "paused", "completed" }).contains(jsonObject4.optString("state")) && (!Intrinsics.areEqual(jsonObject4.optString("state"), "completed") || queryDestinationState(activity, jsonObject4).status == FileStatus.PRESENT)) {
                        jsonObject3 = jsonObject4;
                        break;
                    }
                }
                final JSONObject jsonObject5 = jsonObject3;
                if (jsonObject5 != null) {
                    jsonArray2.put(jsonObject5.optString("id"));
                }
                else {
                    list.add(buildPublicAnimeRecord(activity, optJSONObject, uuid, safeId, optString2, s2, optString3));
                    jsonArray2.put(uuid);
                }
            }
        }
        if (!list.isEmpty()) {
            final DownloadRegistry instance2 = DownloadRegistry.INSTANCE;
            final ArrayList<JSONObject> list2 = list;
            instance2.upsertJobs(activity, list2);
            for (JSONObject jsonObject6 : list2) {
                final String optString4 = jsonObject6.optString("id");
                if (set.contains(optString4)) {
                    cancelScheduledJob(activity, optString4);
                    if (!deletePartialFile(jsonObject6)) {
                        markResetFailed(activity, jsonObject6);
                        continue;
                    }
                }
                broadcastChange(activity, jsonObject6);
                DownloadNotifications.clearNotification(activity, optString4);
                scheduleWork(activity, jsonObject6);
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                final MuxBundleStore instance3 = MuxBundleStore.INSTANCE;
                instance3.registerBundle(activity, jsonArray, jsonArray2);
            }
            catch (Exception ex) {
                Log.w("AlravoMux", "Bundle registration unavailable", ex);
            }
        }
        return jsonArray2.toString();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
