/*
 * Static Android helpers for an app that talks to Flutter through message channels. They cover a
 * chosen video output folder, WebView scroll channels, window measurement, API-level compatibility
 * shims, Firebase component builders and a backup-then-cleanup routine for secure-storage
 * preferences during migration. The video-folder methods share one preferences file with keys
 * "tree" and "display", and both the save and the clear method end by returning
 * describeVideoOutputLocation, so callers get the state just written. The migration helpers share
 * a status key and "_BACKUP"/"_MIGRATED" key suffixes. When options enable it,
 * createMigrationBackup moves that status from "started" to "complete", deleteMigrationBackup
 * removes it, and removeMigratedOriginals consults "_MIGRATED" markers before deleting. The class
 * is also abstract and declares four conversion hooks for subclasses.
 */
package app.platform;

import kotlin.jvm.internal.Intrinsics;

import app.registrar.CodecProvider;

import app.codec.StandardCodec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.ExecutorCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;

import app.display.SizeCallback;

import com.alravo.app.MainActivity;

import io.flutter.plugin.common.BasicMessageChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.common.base.Preconditions;

import kotlin.text.StringsKt;

import app.download.DownloadHelpers;

import app.windowinfo.VersionProvider;
import app.windowinfo.WindowConstants;

import app.factory.InstanceFactory;

import app.webview.ScrollChannelHandler;
import app.webview.WebViewApi;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import app.tracing.ViewPredicate;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import app.imaging.ImageMetadata;

import app.storage.MigrationOptions;

import app.pairs.PairComponent;

import app.runner.ThreadPoolFactory;
import app.runner.ContextComponentFactory;

import kotlin.jvm.functions.Function1;

import kotlin.io.CloseableKt;

import app.platform2.MigrationSources;

public abstract class PlatformUtils {
    public static Boolean cachedFlag;

    /**
     * NaN throws IllegalArgumentException from Preconditions. Other values go through Math.round,
     * which rounds half up and saturates at the int bounds: 2.5f gives 3, -2.5f gives -2, and
     * Float.MAX_VALUE gives Integer.MAX_VALUE.
     */
    public static int roundFloatToInt(float value) {
        if (Float.isNaN(value)) {
            Preconditions.checkArgument(false, "Cannot round NaN value.");
            return 0;
        }
        return Math.round(value);
    }

    /**
     * Resolves the picked tree URI to one the app can still use, reads the folder's display name,
     * persists both and returns the fresh description. If the URI cannot be resolved, a
     * SecurityException is thrown carrying a fixed code string, and nothing is written.
     */
    public static JSONObject saveVideoOutputFolder(MainActivity activity, Uri uri) throws JSONException {
        String str = uri.toString();
        str.getClass();
        Uri persistedDocumentUri = DownloadHelpers.resolveTreeUri(activity, str);
        if (persistedDocumentUri == null) {
            throw new SecurityException("video_location_permission_missing");
        }
        String str2 = null;
        try {
            // Builds the URI of the tree's root document so its display name can be queried.
            Uri buildDocumentUriUsingTree = DocumentsContract.buildDocumentUriUsingTree(persistedDocumentUri, DocumentsContract.getTreeDocumentId(persistedDocumentUri));
            Cursor query = activity.getContentResolver().query(buildDocumentUriUsingTree, new String[]{"_display_name"}, null, null, null);
            if (query != null) {
                String displayName;
                try {
                    // Only the first row is read, and an empty cursor leaves the name null.
                    displayName = query.moveToFirst() ? query.getString(0) : null;
                } catch (Throwable th) {
                    // closeFinally closes the cursor while keeping the original throwable as the
                    // one rethrown.
                    CloseableKt.closeFinally(query, th);
                    throw th;
                }
                query.close();
                str2 = displayName;
            }
        } catch (Exception unused) {
        }
        // Any failure in the name lookup above is swallowed, so a missing name falls back to the
        // default label below instead of aborting the save.
        SharedPreferences.Editor edit = activity.getSharedPreferences("alravo_video_output_location_v1", 0).edit();
        String uri2 = persistedDocumentUri.toString();
        if (str2 != null) {
            // Long names are cut to 180 characters; a 250-character folder name is stored as its
            // first 180.
            str2 = StringsKt.take(str2, 180);
        } else {
            str2 = "Selected folder";
        }
        // commit writes synchronously, so the values are persisted before the description is built
        // from them.
        edit.putString("tree", uri2).putString("display", str2).commit();
        return describeVideoOutputLocation(activity);
    }

    /**
     * Binds seven WebView view operations to their channel names on the messenger, all sharing one
     * codec. The codec comes from the api's provider when both exist, otherwise a StandardCodec. A
     * null api installs null handlers, which unregisters anything previously bound to these names.
     */
    public static void registerWebViewScrollChannels(BinaryMessenger messenger, WebViewApi api) {
        CodecProvider codecProvider;
        // Fails fast with NullPointerException on a null messenger before any channel is created.
        messenger.getClass();
        MessageCodec<Object> codec;
        if (api != null && (codecProvider = api.codecProvider) != null) {
            codec = codecProvider.createCodec();
        } else {
            codec = new StandardCodec(4);
        }
        BasicMessageChannel<Object> channelHolder = new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.View.scrollTo", codec, null);
        if (api != null) {
            // The integer passed to ScrollChannelHandler is the only thing that distinguishes the
            // seven handlers: 0 for scrollTo up to 6 for setInsetListenerToSetInsetsToZero.
            // Changing a channel's index changes which operation it reaches.
            channelHolder.setMessageHandler(new ScrollChannelHandler(api, 0));
        } else {
            channelHolder.setMessageHandler(null);
        }
        BasicMessageChannel<Object> channelHolder2 = new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.View.scrollBy", codec, null);
        if (api != null) {
            channelHolder2.setMessageHandler(new ScrollChannelHandler(api, 1));
        } else {
            channelHolder2.setMessageHandler(null);
        }
        BasicMessageChannel<Object> channelHolder3 = new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.View.getScrollPosition", codec, null);
        if (api != null) {
            channelHolder3.setMessageHandler(new ScrollChannelHandler(api, 2));
        } else {
            channelHolder3.setMessageHandler(null);
        }
        BasicMessageChannel<Object> channelHolder4 = new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.View.setVerticalScrollBarEnabled", codec, null);
        if (api != null) {
            channelHolder4.setMessageHandler(new ScrollChannelHandler(api, 3));
        } else {
            channelHolder4.setMessageHandler(null);
        }
        BasicMessageChannel<Object> channelHolder5 = new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.View.setHorizontalScrollBarEnabled", codec, null);
        if (api != null) {
            channelHolder5.setMessageHandler(new ScrollChannelHandler(api, 4));
        } else {
            channelHolder5.setMessageHandler(null);
        }
        BasicMessageChannel<Object> channelHolder6 = new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.View.setOverScrollMode", codec, null);
        if (api != null) {
            channelHolder6.setMessageHandler(new ScrollChannelHandler(api, 5));
        } else {
            channelHolder6.setMessageHandler(null);
        }
        BasicMessageChannel<Object> channelHolder7 = new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.webview_flutter_android.View.setInsetListenerToSetInsetsToZero", codec, null);
        if (api != null) {
            channelHolder7.setMessageHandler(new ScrollChannelHandler(api, 6));
        } else {
            channelHolder7.setMessageHandler(null);
        }
    }

    /**
     * Depth-first, pre-order search that stops at the first view the predicate accepts. A null
     * view is false, a non-group view tests only itself, and recursion depth equals the hierarchy
     * depth.
     */
    public static boolean containsMatchingView(View view, ViewPredicate viewPredicate) {
        if (view == null) {
            return false;
        }
        if (viewPredicate.matches(view)) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (containsMatchingView(viewGroup.getChildAt(i), viewPredicate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps 0, 1 and 2 to 1, 2 and 3. Any other input, negative or above 2, also yields 1.
     */
    public static int mapToOneBased(int position) {
        for (int value : new int[]{1, 2, 3}) {
            if ((value - 1) == position) {
                return value;
            }
        }
        return 1;
    }

    public static final ExecutorService createThreadPool(boolean daemon) {
        ThreadPoolFactory threadPoolFactory = new ThreadPoolFactory(daemon);
        // Pool size is the core count minus one, clamped to between 2 and 4. With 8 cores,
        // min(7,4) gives 4; with 4 cores it is 3; with 2 cores, min(1,4) is 1 and max raises it to
        // 2.
        int max = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));
        // A fixed pool queues excess tasks without bound instead of adding threads.
        ExecutorService executorServiceNewFixedThreadPool = Executors.newFixedThreadPool(max, threadPoolFactory);
        executorServiceNewFixedThreadPool.getClass();
        return executorServiceNewFixedThreadPool;
    }

    /**
     * The transform, when given, takes priority, and its result must be a CharSequence or the cast
     * throws ClassCastException. Without a transform, null and CharSequence elements are appended
     * directly (null appends "null"), Characters as a single char and anything else via toString.
     */
    public static void appendValue(StringBuilder builder, Object element, Function1 transform) throws IOException {
        if (transform != null) {
            builder.append((CharSequence) transform.invoke(element));
            return;
        }
        boolean z = true;
        if (element != null && !(element instanceof CharSequence)) {
            z = false;
        }
        if (z) {
            builder.append((CharSequence) element);
        } else if (element instanceof Character) {
            builder.append(((Character) element).charValue());
        } else {
            builder.append(element.toString());
        }
    }

    /**
     * Reports the window's maximum pixel width and height plus display density to the callback. If
     * no Activity can be found in the context's wrapper chain, it returns without calling the
     * callback.
     */
    public static void measureWindowSize(Context context, SizeCallback sizeCallback) {
        Rect rectBounds;
        WindowInsetsCompat metricsSourceCreate;
        Activity activityFindActivity = findActivity(context);
        if (activityFindActivity == null) {
            return;
        }
        VersionProvider.instance.getClass();
        int i2 = WindowConstants.VALUE;
        int i3 = Build.VERSION.SDK_INT;
        // Below API 30 the bounds are the display's real size anchored at (0,0); from API 30 they
        // come from the maximum window metrics.
        if (i3 < 30) {
            Object systemService = activityFindActivity.getSystemService("window");
            systemService.getClass();
            Display defaultDisplay = ((WindowManager) systemService).getDefaultDisplay();
            defaultDisplay.getClass();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            rectBounds = new Rect(0, 0, point.x, point.y);
        } else {
            WindowManager systemService2 = activityFindActivity.getSystemService(WindowManager.class);
            rectBounds = systemService2.getMaximumWindowMetrics().getBounds();
            rectBounds.getClass();
        }
        if (i3 >= 30) {
            if (i3 < 30) {
                throw sneakyThrow(new Exception("Incompatible SDK version"));
            }
            // On API 30 and later, insets are taken from the same maximum window metrics and
            // converted to the compat type.
            metricsSourceCreate = WindowInsetsCompat.toWindowInsetsCompat(activityFindActivity.getSystemService(WindowManager.class).getMaximumWindowMetrics().getWindowInsets());
        } else {
            // The builder picks the implementation matching the running API level
            metricsSourceCreate = new WindowInsetsCompat.Builder().build();
            metricsSourceCreate.getClass();
        }
        int i5 = rectBounds.left;
        int i6 = rectBounds.top;
        int i7 = rectBounds.right;
        int i8 = rectBounds.bottom;
        // Bounds with left > right or top > bottom throw IllegalArgumentException instead of reaching the
        // callback.
        if (i5 > i7) {
            Preconditions.checkArgument(false, "Left must be less than or equal to right, left: " + i5 + ", right: " + i7);
        } else {
            if (i6 <= i8) {
                metricsSourceCreate.getClass();
                // Width is right minus left and height is bottom minus top; bounds (0,0,1080,2400)
                // report 1080 by 2400 with the display's density scale.
                sizeCallback.onSize(new Rect(i5, i6, i7, i8).width(), new Rect(i5, i6, i7, i8).height(), context.getResources().getDisplayMetrics().density);
                return;
            }
            Preconditions.checkArgument(false, "top must be less than or equal to bottom, top: " + i6 + ", bottom: " + i8);
        }
    }

    /**
     * Returns normally for any non-null object and otherwise throws Kotlin's NullPointerException
     * carrying str as its message.
     */
    public static void requireNotNull(Object obj, String str) {
        if (obj != null) {
            return;
        }
        Intrinsics.throwJavaNpe(str);
    }

    public static int checkPermissionStatus(Context context, String str) {
        // Before API 33, notification posting is not a runtime permission, so its status is
        // derived from whether notifications are enabled. 0 and -1 match PERMISSION_GRANTED and
        // PERMISSION_DENIED, the values checkPermission returns.
        if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", str)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 0 : -1;
        }
        // Every other permission is checked against this process's own pid and uid.
        return context.checkPermission(str, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * Builds a Firebase set-contributing component whose single PairComponent instance is fixed
     * now from the two strings.
     */
    public static Component createLibraryVersionComponent(String libraryName, String version) {
        PairComponent pairComponent = new PairComponent(libraryName, version);
        Component.Builder componentBuilderBuilder = Component.intoSetBuilder(PairComponent.class);
        componentBuilderBuilder.factory(new InstanceFactory(pairComponent));
        return componentBuilderBuilder.build();
    }

    // Copies data entries and wrapped keys to *_BACKUP entries, tracking progress in the status key.
    public static void createMigrationBackup(SharedPreferences dataStore, SharedPreferences renamer, MigrationSources configSource, MigrationOptions migrationOptions, String observer) {
        SharedPreferences configSource2 = (SharedPreferences) configSource.configSource;
        // "complete" and "deleted" mean a backup already exists, so nothing is copied. "started"
        // means an earlier run stopped partway, so its partial backups are removed before copying
        // again.
        String status = configSource.getString("FlutterSecureStorageBackupStatus");
        if ("complete".equals(status) || "deleted".equals(status)) {
            Log.d("MigrationBackup", "Backup already exists (status: " + status + "), skipping");
            return;
        }
        if ("started".equals(status)) {
            Log.w("MigrationBackup", "Found incomplete backup (status: started), deleting and restarting");
            deleteBackupEntries(dataStore, renamer, observer);
        }
        Log.i("MigrationBackup", "Starting backup creation (rename operation)...");
        // The status is written only when options are enabled. Without it, each call finds no
        // status and repeats the copy.
        if (migrationOptions.enabled) {
            configSource2.edit().putString("FlutterSecureStorageBackupStatus", "started").commit();
        }
        SharedPreferences.Editor editorEdit = dataStore.edit();
        int dataItemCount = 0;
        for (Map.Entry<String, ?> entry : dataStore.getAll().entrySet()) {
            String key = entry.getKey();
            // Copies only string values whose key contains the observer and is not itself a
            // backup. With observer "foo", key "x_foo" gains "x_foo_BACKUP", and the original
            // stays in place.
            if ((entry.getValue() instanceof String) && key.contains(observer) && !key.endsWith("_BACKUP")) {
                editorEdit.putString(key.concat("_BACKUP"), (String) entry.getValue());
                dataItemCount++;
            }
        }
        int keyCount = 0;
        // A failed commit throws IllegalStateException and leaves the status at "started", so the
        // next call cleans up and retries.
        if (!editorEdit.commit()) {
            Preconditions.checkState(false, "Failed to copy encrypted data to backup");
            return;
        }
        SharedPreferences.Editor editorEdit2 = renamer.edit();
        // Unlike the data store, every non-backup string entry in the key store is copied,
        // whatever its name.
        for (Map.Entry<String, ?> entry2 : renamer.getAll().entrySet()) {
            String key2 = entry2.getKey();
            if ((entry2.getValue() instanceof String) && !key2.endsWith("_BACKUP")) {
                editorEdit2.putString(key2.concat("_BACKUP"), (String) entry2.getValue());
                keyCount++;
            }
        }
        if (!editorEdit2.commit()) {
            Preconditions.checkState(false, "Failed to copy wrapped keys to backup");
            return;
        }
        // "complete" is recorded only after both commits have succeeded.
        if (migrationOptions.enabled) {
            configSource2.edit().putString("FlutterSecureStorageBackupStatus", "complete").commit();
        }
        Log.i("MigrationBackup", "Backup complete: " + dataItemCount + " data items, " + keyCount + " wrapped keys, 0 ESP items - originals preserved until migration succeeds");
    }

    /**
     * Builds a JSON object with "path", "custom" and "available". A blank or missing tree reports
     * the default path, custom false and available true. A stored tree reports its saved label and
     * custom true, and is marked unavailable when it no longer resolves.
     */
    public static JSONObject describeVideoOutputLocation(Context context) throws JSONException {
        context.getClass();
        SharedPreferences sharedPreferences = context.getSharedPreferences("alravo_video_output_location_v1", 0);
        // The empty default keeps a null stored value from reaching the blank check.
        String str = "";
        String string = sharedPreferences.getString("tree", "");
        if (string != null) {
            str = string;
        }
        boolean zIsEmpty = StringsKt.isBlank(str);
        JSONObject jSONObjectPut = new JSONObject().put("path", !zIsEmpty ? context.getSharedPreferences("alravo_video_output_location_v1", 0).getString("display", "Selected folder") : "Download/ALRAVO/Video").put("custom", !zIsEmpty);
        if (!zIsEmpty && DownloadHelpers.resolveTreeUri(context, str) == null) {
            jSONObjectPut.put("available", false);
        } else {
            jSONObjectPut.put("available", true);
        }
        jSONObjectPut.getClass();
        return jSONObjectPut;
    }

    /**
     * Removes the backup copies, then the status key. With the key gone, the next
     * createMigrationBackup sees no status and builds a new backup.
     */
    public static void deleteMigrationBackup(SharedPreferences source, SharedPreferences config, MigrationSources configSource, String base) {
        deleteBackupEntries(source, config, base);
        ((SharedPreferences) configSource.configSource).edit().remove("FlutterSecureStorageBackupStatus").commit();
        Log.d("MigrationBackup", "Backup deleted and status key removed");
    }

    /**
     * Applies the same key rules as the backup copy. Data-store backups must also contain the
     * given value, while every backup in the key store is removed. Commit results are not checked,
     * and the summary is logged only when something was removed.
     */
    public static void deleteBackupEntries(SharedPreferences prefs, SharedPreferences keyStore, String value) {
        SharedPreferences.Editor editorEdit = prefs.edit();
        int i = 0;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("_BACKUP") && key.contains(value)) {
                editorEdit.remove(key);
                i++;
            }
        }
        editorEdit.commit();
        SharedPreferences.Editor editorEdit2 = keyStore.edit();
        int i2 = 0;
        for (Map.Entry<String, ?> entry2 : keyStore.getAll().entrySet()) {
            String key2 = entry2.getKey();
            if (key2.endsWith("_BACKUP")) {
                editorEdit2.remove(key2);
                i2++;
            }
        }
        editorEdit2.commit();
        if (i <= 0 && i2 <= 0) {
            return;
        }
        Log.d("MigrationBackup", "Deleted " + i + " data _BACKUP entries, " + i2 + " key _BACKUP entries, 0 ESP _BACKUP entries");
    }

    /**
     * Removes "_MIGRATED" markers containing the observer from the config source only, leaving any
     * in the data source.
     */
    public static void deleteMigratedMarkers(MigrationSources configSource, String observer) {
        SharedPreferences configSource2 = (SharedPreferences) configSource.configSource;
        SharedPreferences.Editor editorEdit = configSource2.edit();
        int i = 0;
        for (Map.Entry<String, ?> entry : configSource2.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("_MIGRATED") && key.contains(observer)) {
                editorEdit.remove(key);
                i++;
            }
        }
        editorEdit.commit();
        if (i > 0) {
            Log.d("MigrationBackup", "Deleted " + i + " _MIGRATED marker entries from configSource");
        }
    }

    // Removes original entries unless a _MIGRATED marker exists for them.
    public static void removeMigratedOriginals(SharedPreferences config, SharedPreferences source, MigrationSources prefs, String migrator) {
        boolean shouldDeleteOriginal;
        SharedPreferences.Editor editorEdit = config.edit();
        int preservedCount = 0;
        int entryCount = 0;
        int entryCount2 = 0;
        for (Map.Entry<String, ?> entry : config.getAll().entrySet()) {
            String key = entry.getKey();
            // Originals are non-backup keys containing the migrator string; backups are never
            // touched here.
            if (!key.endsWith("_BACKUP") && key.contains(migrator)) {
                String migratedKey = key.concat("_MIGRATED");
                // A marker for the key, such as "x_foo_MIGRATED" for "x_foo", in either the config
                // or the data source preserves that original.
                if (((SharedPreferences) prefs.configSource).contains(migratedKey) || ((SharedPreferences) prefs.dataSource).contains(migratedKey)) {
                    shouldDeleteOriginal = false;
                } else {
                    shouldDeleteOriginal = true;
                }
                if (shouldDeleteOriginal) {
                    editorEdit.remove(key);
                    entryCount++;
                } else {
                    Log.d("MigrationBackup", "Preserving already-migrated key in dataSource: ".concat(key));
                    entryCount2++;
                }
            }
        }
        editorEdit.commit();
        // The whole key store, backups aside, is wiped only when the config source holds no
        // matching marker. hasMigratedEntries does not look at the data source, so markers held
        // only there do not preserve the key store.
        if (!hasMigratedEntries(prefs, migrator)) {
            SharedPreferences.Editor editorEdit2 = source.edit();
            for (Map.Entry<String, ?> entry2 : source.getAll().entrySet()) {
                String key2 = entry2.getKey();
                if (!key2.endsWith("_BACKUP")) {
                    editorEdit2.remove(key2);
                    preservedCount++;
                }
            }
            editorEdit2.commit();
        } else {
            Log.d("MigrationBackup", "Preserving keyStorage originals (new wrapped AES key) — already-migrated keys exist");
        }
        Log.d("MigrationBackup", "Deleted " + entryCount + " original data entries (preserved " + entryCount2 + " already-migrated), " + preservedCount + " original key entries");
    }

    /**
     * Two nulls or the same reference are equal, a null first argument against a non-null second
     * is not, and otherwise first.equals decides.
     */
    public static boolean equalsNullSafe(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    /**
     * Unlike the fixed-instance builder above, this component requires a Context dependency. Its
     * factory receives the name and an extractor, so the value is computed from the Context when
     * the component is created.
     */
    public static Component createContextComponent(String name, LibraryVersionComponent.VersionExtractor<Context> loader) {
        Component.Builder componentBuilderBuilder = Component.intoSetBuilder(PairComponent.class);
        componentBuilderBuilder.add(Dependency.required(Context.class));
        componentBuilderBuilder.factory(new ContextComponentFactory(9, name, loader));
        return componentBuilderBuilder.build();
    }

    /**
     * Unwraps ContextWrapper chains recursively until an Activity appears. A theme wrapper around
     * an Activity yields that Activity, while an application context ends at a non-wrapper base
     * and yields null.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * API 28 and later use the platform's main executor; older versions wrap a Handler on the main
     * looper.
     */
    public static Executor getMainExecutor(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return context.getMainExecutor();
        }
        return ExecutorCompat.create(new Handler(context.getMainLooper()));
    }

    /**
     * Scans only the config source and returns on the first key that ends with "_MIGRATED" and
     * contains the prefix.
     */
    public static boolean hasMigratedEntries(MigrationSources source, String prefix) {
        for (Map.Entry<String, ?> entry : ((SharedPreferences) source.configSource).getAll().entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("_MIGRATED") && key.contains(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the first track whose MIME type starts with "image/" and copies its raw size into width
     * and height, with rotation defaulting to 0 when absent. Raw 4000x3000 with rotation 90
     * becomes 3000x4000, while 180 keeps 4000x3000. If there is no image track or an exception
     * occurs, the output fields are left as they were.
     */
    public static void readHeifMetadata(ImageMetadata imageMetadata, MediaExtractor mediaExtractor) {
        try {
            int trackCount = mediaExtractor.getTrackCount();
            int integer = 0;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String string = trackFormat.getString("mime");
                if (string != null && string.startsWith("image/")) {
                    if (trackFormat.containsKey("rotation-degrees")) {
                        integer = trackFormat.getInteger("rotation-degrees");
                    }
                    int i2 = imageMetadata.rawWidth;
                    int i3 = imageMetadata.rawHeight;
                    // Quarter-turn rotations swap the two dimensions
                    if (integer == 90 || integer == 270) {
                        int i4 = i3;
                        i3 = i2;
                        i2 = i4;
                    }
                    imageMetadata.width = i2;
                    imageMetadata.height = i3;
                    imageMetadata.rotation = integer;
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", e);
        }
    }

    /**
     * Reads in 8192-character chunks until read returns -1, then returns everything read; the
     * reader is not closed here.
     */
    public static final String readAllText(BufferedReader bufferedReader) throws IOException {
        StringWriter stringWriter = new StringWriter();
        char[] cArr = new char[8192];
        for (int i = bufferedReader.read(cArr); i >= 0; i = bufferedReader.read(cArr)) {
            stringWriter.write(cArr, 0, i);
        }
        String string = stringWriter.toString();
        string.getClass();
        return string;
    }

    /**
     * API 33 and later require an explicit export flag, and RECEIVER_EXPORTED is passed. API 26 to
     * 32 use the flags overload with 0, and older versions the four-argument form. A null
     * permission means senders need none, and a null scheduler delivers onReceive on the main
     * thread.
     */
    public static void registerReceiverCompat(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        int i = Build.VERSION.SDK_INT;
        if (i >= 33) {
            context.registerReceiver(broadcastReceiver, intentFilter, null, null, Context.RECEIVER_EXPORTED);
        } else if (i >= 26) {
            context.registerReceiver(broadcastReceiver, intentFilter, null, null, 0);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter, null, null);
        }
    }

    public static JSONObject clearVideoOutputLocation(MainActivity activity) throws JSONException {
        activity.getClass();
        // Removing both keys makes the following description report the default path with custom
        // false.
        activity.getSharedPreferences("alravo_video_output_location_v1", 0).edit().remove("tree").remove("display").commit();
        return describeVideoOutputLocation(activity);
    }

    /**
     * Subclasses supply conversion between strings and byte ranges; parseBytes declares
     * InvalidProtocolBufferException for input it cannot parse.
     */
    public abstract String parseBytes(byte[] bytes, int offset, int length) throws InvalidProtocolBufferException;

    public abstract Object provideValue();

    public abstract int writeBytes(String string, byte[] bytes, int offset, int length);

    public abstract PlatformUtils withCallback(String name, Function1 callback);

    /**
     * NaN throws IllegalArgumentException. Values beyond the int range saturate: 3e9 gives
     * Integer.MAX_VALUE and -3e9 gives Integer.MIN_VALUE. Others round half up, so -1.5 gives -1
     * and 2.5 gives 3.
     */
    public static int roundDoubleToInt(double value) {
        if (Double.isNaN(value)) {
            Preconditions.checkArgument(false, "Cannot round NaN value.");
            return 0;
        }
        if (value > 2.147483647E9d) {
            return Integer.MAX_VALUE;
        }
        if (value < -2.147483648E9d) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round(value);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable propagates unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)" to satisfy flow
        // analysis.
        throw (T) thrown;
    }
}
