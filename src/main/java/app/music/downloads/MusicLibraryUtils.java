/*
 * Builds a downloaded-music library and gathers unrelated static helpers. queryMusicFiles takes
 * completed public music jobs from getCompletedPublicMusicJobs and matches them to files it finds.
 * From API 29 those files are MediaStore download rows; below that they are files in a public
 * downloads subfolder. It then adds saf_tree documents, drops repeated URIs and sorts the result.
 * findTrackById searches that list, and toJsonObject turns one entry into JSON, inferring quality,
 * title and artwork from the file name when the job record lacks them. The other helpers cover
 * coroutine continuations, a class loader found through a named thread (cached in two static
 * fields under the class lock), bitmap flips, ASCII case folding, component dependency validation,
 * an AVC decoder probe and Flutter channel setup.
 */
package app.music.downloads;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.util.Log;

import app.codec.StandardCodec;
import app.registrar.CodecProvider;

import io.flutter.plugin.common.MessageCodec;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import androidx.core.content.FileProvider;

import datastore.f0_2;

import b4.m_2;

import com.google.common.util.concurrent.ListenableFuture;

import app.download2.DownloadManager;
import downloads.DownloadOrdering;
import app.download2.DownloadRegistry;
import downloads.MusicEntry;

import j6.d2_2;
import j6.j0_2;
import j6.n0_2;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import k.n_2;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import l0.v_2;
import l0.w_2;

import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;

import kotlin.jvm.internal.TypeIntrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.common.util.concurrent.MoreExecutors;
import p6.g0_2;

import t9.q_2;

import com.google.common.util.concurrent.Uninterruptibles;

import v8.z_2;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.collections.MapsKt;

/**
 * The class is abstract only because decodeBuffer is left to subclasses; decode is the one other
 * instance method, and every other member is static and needs no instance.
 */
public abstract class MusicLibraryUtils {
    /**
     * Written by getDynamiteClassLoader under the class lock. It stays null when no loader was
     * found, and then the next call repeats the whole lookup.
     */
    public static ClassLoader cachedClassLoader;
    /**
     * Once non-null, getDynamiteClassLoader reuses this thread and never enumerates thread groups
     * again. A null value is stored too, so a failed search is retried.
     */
    public static Thread dynamiteLoaderThread;

    /**
     * Wraps completion in one of two objects chosen by whether its context is
     * EmptyCoroutineContext, then calls block directly on this thread with receiver and that
     * wrapper. block's return value is passed back as is, including any suspension marker. A null
     * block fails at getClass before anything runs.
     */
    public static Object runCoroutineUnintercepted(Function2 block, Object receiver, Continuation completion) {
        block.getClass();
        CoroutineContext context = completion.getContext();
        BaseContinuationImpl wrapper = context == EmptyCoroutineContext.INSTANCE ? new d9.d_2(completion) : new d9.e(completion, context);
        // The arity check runs before invoke, so a function object of the wrong arity fails here
        // instead of inside block.
        TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
        return block.invoke(receiver, wrapper);
    }

    /**
     * Runs under the class lock, so only one caller searches at a time. It looks under the main
     * looper thread's group for a child group named "dynamiteLoader", creating it if absent.
     * Inside that group it finds the thread with the fixed name or starts a new one, then caches
     * that thread's context class loader.
     */
    public static synchronized ClassLoader getDynamiteClassLoader() {
        if (cachedClassLoader == null) {
            Thread thread = dynamiteLoaderThread;
            ClassLoader parentClassLoader = null;
            if (thread == null) {
                // The root for the search is the main thread's group; if that group is null, no
                // thread is looked up and the cached loader stays null.
                ThreadGroup rootThreadGroup = Looper.getMainLooper().getThread().getThreadGroup();
                if (rootThreadGroup != null) {
                    // Enumerating and creating groups and threads happens under a lock on
                    // Void.class, so any other code locking that same class object cannot
                    // interleave with this search.
                    synchronized (Void.class) {
                        try {
                            int numGroups = rootThreadGroup.activeGroupCount();
                            ThreadGroup[] threadGroups = new ThreadGroup[numGroups];
                            // enumerate fills at most numGroups slots, so groups added after
                            // activeGroupCount was read are not seen in this pass.
                            rootThreadGroup.enumerate(threadGroups);
                            ThreadGroup loaderGroup = null;
                            for (int i2 = 0; i2 < numGroups; i2++) {
                                if ("dynamiteLoader".equals(threadGroups[i2].getName())) {
                                    loaderGroup = threadGroups[i2];
                                    break;
                                }
                            }
                            // A missing group is created as a child of the root, so a later call
                            // finds it by name instead of creating another.
                            if (loaderGroup == null) {
                                loaderGroup = new ThreadGroup(rootThreadGroup, "dynamiteLoader");
                            }
                            int numThreads = loaderGroup.activeCount();
                            Thread[] threads = new Thread[numThreads];
                            loaderGroup.enumerate(threads);
                            for (int i3 = 0; i3 < numThreads; i3++) {
                                if ("GmsDynamite".equals(threads[i3].getName())) {
                                    thread = threads[i3];
                                    break;
                                }
                            }
                            if (thread == null) {
                                thread = new DynamiteThread(loaderGroup, "GmsDynamite");
                                thread.setContextClassLoader(null);
                                thread.start();
                            }
                        } catch (SecurityException e) {
                            // On a SecurityException the thread found so far, possibly null, is
                            // kept and the failure is only logged.
                            Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.getMessage());
                        }
                    }
                }
                dynamiteLoaderThread = thread;
            }
            if (thread != null) {
                // The loader is read under the thread object's own monitor, so the read is ordered
                // with any other code that locks the same thread.
                synchronized (thread) {
                    try {
                        parentClassLoader = dynamiteLoaderThread.getContextClassLoader();
                    } catch (SecurityException e) {
                        Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.getMessage());
                    }
                }
            }
            cachedClassLoader = parentClassLoader;
        }
        return cachedClassLoader;
    }

    /**
     * Removes only spans of the same class as span whose start, end and flags (33) match exactly,
     * then sets span with flag 33. For example, an existing span of that class on [2,5] is
     * replaced, while one on [2,6] is kept alongside the new one.
     */
    public static void setExclusiveSpan(SpannableStringBuilder lastTarget, Object span, int start, int end) {
        Object[] spans = lastTarget.getSpans(start, end, span.getClass());
        for (Object existingSpan : spans) {
            if (lastTarget.getSpanStart(existingSpan) == start && lastTarget.getSpanEnd(existingSpan) == end && lastTarget.getSpanFlags(existingSpan) == 33) {
                lastTarget.removeSpan(existingSpan);
            }
        }
        lastTarget.setSpan(span, start, end, 33);
    }

    /**
     * A null bitmap gives null. Values 1, 3, 6 and 8 return the input untouched. Value 2 and value
     * 7 mirror left to right about the bitmap's centre, and 4 and 5 mirror top to bottom. Any
     * other value is logged and the input is returned.
     */
    public static Bitmap applyExifOrientation(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        switch (orientation) {
            case 1:
            case 3:
            case 6:
            case 8:
                return bitmap;
            case 2:
            case 4:
            case 5:
            case 7:
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                // This inner switch only ever sees 2, 4, 5 or 7, because the outer switch routes
                // every other value elsewhere.
                switch (orientation) {
                    case 2:
                        matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f);
                        break;
                    case 3:
                    case 6:
                    case 8:
                    default:
                        return bitmap;
                    case 4:
                    case 5:
                        matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2.0f);
                        break;
                    case 7:
                        matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f);
                        break;
                }
                // createBitmap can hand back the same object. The source is recycled only when a
                // new bitmap was made, so after a flip the caller must use the returned bitmap and
                // not the argument.
                Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                if (transformed != bitmap) {
                    bitmap.recycle();
                }
                return transformed;
            default:
                Log.e("ImageUtils", "Unknown EXIF orientation: " + orientation);
                return bitmap;
        }
    }

    /**
     * A future that is already done is read with getUninterruptibly, so an interrupt does not
     * abort the read. An ExecutionException is unwrapped and its cause rethrown, and a cause of
     * null fails at getClass. Otherwise the method registers a listener on the future, runs the
     * calls on c in the order s, addListener, u, then returns what c.r() gives.
     */
    public static final Object awaitListenableFuture(ListenableFuture listenableFuture, e9.h_2 continuation) {
        try {
            try {
                // Lets the compiler accept the ExecutionException handler below.
                if (false) {
                    throw (ExecutionException) null;
                }
                if (listenableFuture.isDone()) {
                    return Uninterruptibles.getUninterruptibly(listenableFuture);
                }
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                cause.getClass();
                throw cause;
            }
            // The continuation is passed through getOrCreateInterceptedContinuation first, so a
            // continuation that supports it reuses its cached intercepted wrapper.
            t9.g_2 c = new t9.g_2(1, getOrCreateInterceptedContinuation(continuation));
            c.s();
            listenableFuture.addListener(new m_2(listenableFuture, c, 1), n_2.INSTANCE);
            c.u(new f0_2(1, listenableFuture));
            return c.r();
        } catch (Throwable th) {
            // Every throwable, checked ones included, leaves unchanged through rethrow, without
            // wrapping.
            throw rethrow(th);
        }
    }

    /**
     * Calls g() and sets v to true on the builder. A builder whose u is zero or negative is
     * replaced by the shared a9.c_2.w, so callers must keep the returned value rather than the
     * argument.
     */
    public static a9.c_2 releaseAndReturn(a9.c_2 builder) {
        builder.g();
        builder.v = true;
        if (builder.u > 0) {
            return builder;
        }
        return a9.c_2.w;
    }

    /**
     * Accepts 2 through 36 inclusive; for example, 37 throws with the range shown as "2..36".
     */
    public static void checkRadix(int radix) {
        if (!((2 <= radix && radix < 37))) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRange(2, 36));
        }
    }

    /**
     * The arithmetic shift makes j >> 8 zero only for 0 through 255; a negative j shifts to -1 and
     * fails. The check result goes to ca.a_2.f with the message, and the narrowing cast follows,
     * so 255 becomes (byte) -1.
     */
    public static byte toByteChecked(long j) {
        boolean z;
        if (j >> 8 == 0) {
            z = true;
        } else {
            z = false;
        }
        ca.a_2.f("out of range: %s", j, z);
        return (byte) j;
    }

    /**
     * Keeps the snapshot's order and its JSONObject elements. A job passes only if kind is
     * "music", publicStorage is true (an absent flag counts as false) and state is "completed".
     * For example, a music job in state "running" is dropped.
     */
    public static ArrayList getCompletedPublicMusicJobs(Context context) {
        ArrayList jobs = DownloadRegistry.INSTANCE.snapshotJobs(context);
        ArrayList musicJobs = new ArrayList();
        for (Object obj : jobs) {
            JSONObject job = (JSONObject) obj;
            if (Intrinsics.areEqual(job.optString("kind"), "music") && job.optBoolean("publicStorage", false) && Intrinsics.areEqual(job.optString("state"), "completed")) {
                musicJobs.add(obj);
            }
        }
        return musicJobs;
    }

    /**
     * A block that is a BaseContinuationImpl builds its own continuation through create(receiver,
     * completion). Any other function is wrapped with completion, receiver and block, in d9.b_2
     * when the context is EmptyCoroutineContext and in d9.c_2 otherwise.
     */
    public static Continuation intercepted(Object receiver, Continuation completion, Function2 block) {
        block.getClass();
        if (!(block instanceof BaseContinuationImpl)) {
            CoroutineContext context = completion.getContext();
            if (context == EmptyCoroutineContext.INSTANCE) {
                return new d9.b_2(completion, receiver, block);
            }
            return new d9.c_2(completion, context, block, receiver);
        }
        Continuation create = ((BaseContinuationImpl) block).create(receiver, completion);
        return create;
    }

    /**
     * The canonical form is taken first, so ".." segments and links are resolved before the parent
     * is chosen. The mkdirs result is ignored, and isDirectory is checked afterwards, so a
     * directory that already exists counts as success. When isDirectory is false, the file and
     * message are passed to j1.a_2.d. A file with no parent does nothing.
     */
    public static void ensureParentDirectory(File file) throws IOException {
        File parentFile = file.getCanonicalFile().getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
            if (!parentFile.isDirectory()) {
                j1.a_2.d(file, "Unable to create parent directories of ");
            }
        }
    }

    /**
     * Requires the request's buffer to be at position 0, to be backed by an accessible array and
     * to have array offset 0, so decodeBuffer can read array() from index 0. The check result is
     * passed to ca.a_2.h before delegating.
     */
    public Metadata decode(MetadataInputBuffer decodeRequest) {
        ByteBuffer byteBuffer = decodeRequest.data;
        byteBuffer.getClass();
        boolean z = true;
        if (!(byteBuffer.position() == 0 && byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0)) {
            z = false;
        }
        ca.a_2.h(z);
        return decodeBuffer(decodeRequest, byteBuffer);
    }

    /**
     * Receives the same buffer object that decode checked, taken from decodeRequest.data.
     */
    public abstract Metadata decodeBuffer(MetadataInputBuffer decodeRequest, ByteBuffer byteBuffer);

    /**
     * Validates rather than sorts: the list is never reordered. Each component's node is filed
     * under a key pairing every entry of its set b with whether e is non-zero. A second component
     * with e == 0 on a key throws. Dependencies with c == 0 link nodes, and nodes are then peeled
     * off starting from those with no remaining dependents. If fewer nodes are peeled than there
     * are components, it throws with the components still tangled.
     */
    public static void sortComponentsByDependency(ArrayList components) {
        HashMap resourceNameToNodes = new HashMap(components.size());
        for (Object obj : components) {
            v6.a_2 component = (v6.a_2) obj;
            v6.f_2 node = new v6.f_2(component);
            Set<v6.p_2> set = (Set<v6.p_2>) component.b;
            for (v6.p_2 key : set) {
                boolean isValueComponent = component.e == 0;
                v6.g_2 scopedKey = new v6.g_2(key, !isValueComponent);
                if (!resourceNameToNodes.containsKey(scopedKey)) {
                    resourceNameToNodes.put(scopedKey, new HashSet());
                }
                Set set2 = (Set) resourceNameToNodes.get(scopedKey);
                // Only components with e == 0 must be the sole provider of a key; components with
                // a non-zero e may share a key, since they all land in the same set.
                if (!set2.isEmpty() && isValueComponent) {
                    throw new IllegalArgumentException("Multiple components provide " + key + ".");
                }
                set2.add(node);
            }
        }
        Iterator it2 = resourceNameToNodes.values().iterator();
        while (it2.hasNext()) {
            Set set3 = (Set) it2.next();
            Iterator it3 = set3.iterator();
            while (it3.hasNext()) {
                v6.f_2 node2 = (v6.f_2) it3.next();
                Set<v6.h_2> set4 = (Set<v6.h_2>) node2.a.c;
                for (v6.h_2 dependency : set4) {
                    // Dependencies whose c is non-zero add no edges, so they can never take part
                    // in a cycle. The lookup key's flag is true only when b equals 2.
                    if (dependency.c == 0) {
                        Set setNeededDeps = (Set) resourceNameToNodes.get(new v6.g_2(dependency.a, dependency.b == 2));
                        if (setNeededDeps != null) {
                            Iterator it4 = setNeededDeps.iterator();
                            while (it4.hasNext()) {
                                v6.f_2 neededDep = (v6.f_2) it4.next();
                                // node2.b collects what node2 depends on, and each dependency's c
                                // collects its dependents; the peel below walks b and shrinks c.
                                node2.b.add(neededDep);
                                neededDep.c.add(node2);
                            }
                        }
                    }
                }
            }
        }
        int numSortedNodes = 0;
        HashSet nodes = new HashSet();
        Iterator it5 = resourceNameToNodes.values().iterator();
        while (it5.hasNext()) {
            nodes.addAll((Set) it5.next());
        }
        HashSet toSort = new HashSet();
        Iterator it6 = nodes.iterator();
        while (it6.hasNext()) {
            v6.f_2 node3 = (v6.f_2) it6.next();
            // Starting points are nodes that nothing depends on, so the peel begins at these and
            // works back toward their dependencies.
            if (node3.c.isEmpty()) {
                toSort.add(node3);
            }
        }
        while (!toSort.isEmpty()) {
            v6.f_2 sorted = (v6.f_2) toSort.iterator().next();
            toSort.remove(sorted);
            numSortedNodes++;
            Iterator it7 = sorted.b.iterator();
            while (it7.hasNext()) {
                v6.f_2 next = (v6.f_2) it7.next();
                next.c.remove(sorted);
                if (next.c.isEmpty()) {
                    toSort.add(next);
                }
            }
        }
        // Example: A depends on B and B depends on A, so each has a dependent, no node starts the
        // peel, the count stays 0 against 2, and both are reported.
        if (numSortedNodes != components.size()) {
            ArrayList dynamicComponentsWithUnresolvedDeps = new ArrayList();
            Iterator it8 = nodes.iterator();
            while (it8.hasNext()) {
                v6.f_2 node4 = (v6.f_2) it8.next();
                if (!node4.c.isEmpty() && !node4.b.isEmpty()) {
                    dynamicComponentsWithUnresolvedDeps.add(node4.a);
                }
            }
            throw new v6.i_2("Dependency cycle detected: " + Arrays.toString(dynamicComponentsWithUnresolvedDeps.toArray()), 6);
        }
    }

    /**
     * s1 must not be null, because its length is read before the identity check. Equal characters
     * pass. Unequal ones match only if both are ASCII letters of the same letter: OR 32 folds 'A'
     * (65) to 97, and subtracting 'a' gives 0 for both 'A' and 'a'. '@' (64) gives 96 - 97, which
     * wraps to 65535 as a char, is at least 26, and fails.
     */
    public static boolean equalsIgnoreAsciiCase(String s1, String s2) {
        int thisLength = s1.length();
        if (s1 == s2) {
            return true;
        }
        if (thisLength != s2.length()) {
            return false;
        }
        for (int i2 = 0; i2 < thisLength; i2++) {
            char otherChar = s1.charAt(i2);
            char c = s2.charAt(i2);
            if (otherChar != c) {
                char thisRelativeChar = (char) ((otherChar | 32) - 97);
                if (thisRelativeChar >= 26 || thisRelativeChar != ((char) ((c | 32) - 97))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns 0 when no decoder reports performance points or the decoder query fails. Returns 1
     * when points exist but none covers 720p60, and 2 when one does. Only the first decoder with a
     * non-empty list decides.
     */
    public static int probeAvcHardwareSupport(boolean requiresSecureDecoder) {
        try {
            v_2 builder = new v_2();
            builder.o = MimeTypes.normalizeMimeType("video/avc");
            w_2 format = new w_2(builder);
            String mimeType = format.p;
            // A format whose normalized MIME type is null is reported as 0 without asking
            // MediaCodecUtil.
            if (mimeType == null) {
                return 0;
            }
            List decoderInfos = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, false);
            String secondaryMimeType = MediaCodecUtil.getAlternativeCodecMimeType(format.format);
            // With no alternative MIME type the second list is empty; otherwise its decoders are
            // appended after the primary ones, so primary decoders are checked first.
            List secondaryDecoderInfos = secondaryMimeType == null ? d2_2.x : MediaCodecUtil.getDecoderInfos(secondaryMimeType, requiresSecureDecoder, false);
            j0_2 builder2 = n0_2.j();
            builder2.d(decoderInfos);
            builder2.d(secondaryDecoderInfos);
            d2_2 immutableCollection = builder2.g();
            for (int i2 = 0; i2 < immutableCollection.w; i2++) {
                // Entries without capabilities, or without video capabilities, are skipped, and
                // the loop moves on to the next decoder.
                if (((androidx.media3.exoplayer.mediacodec.MediaCodecInfo) immutableCollection.get(i2)).capabilities != null) {
                    MediaCodecInfo.VideoCapabilities videoCapabilities = ((androidx.media3.exoplayer.mediacodec.MediaCodecInfo) immutableCollection.get(i2)).capabilities.getVideoCapabilities();
                    if (videoCapabilities != null) {
                        List<MediaCodecInfo.VideoCapabilities.PerformancePoint> performancePoints = videoCapabilities.getSupportedPerformancePoints();
                        if (performancePoints != null && !performancePoints.isEmpty()) {
                            MediaCodecInfo.VideoCapabilities.PerformancePoint target720p60 = new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
                            boolean support = false;
                            // The loop does not stop at the first covering point, but the outcome
                            // is the same: any covering point yields 2.
                            for (int i3 = 0; i3 < performancePoints.size(); i3++) {
                                if (performancePoints.get(i3).covers(target720p60)) {
                                    support = true;
                                }
                            }
                            if (support) {
                                return 2;
                            }
                            return 1;
                        }
                    }
                }
            }
            return 0;
        } catch (MediaCodecUtil.DecoderQueryException e) {
            return 0;
        }
    }

    /**
     * When str is blank, null is returned without querying. Otherwise the whole library is
     * scanned and the first entry with an equal id wins. No match gives null.
     */
    public static MusicEntry findTrackById(Context context, String str) throws IOException {
        // Ids come from queryMusicFiles in the forms "media:42", "legacy:song.mp3" or "document:"
        // plus a job id. Each call rescans MediaStore, files and documents, and an IOException
        // from that scan propagates.
        MusicEntry track = null;
        if (StringsKt.isBlank(str)) {
            return null;
        }
        Iterator it = queryMusicFiles(context).iterator();
        while (it.hasNext()) {
            MusicEntry next = (MusicEntry) it.next();
            if (next.id.equals(str)) {
                track = next;
                break;
            }
        }
        return track;
    }

    /**
     * Only e9.c_2 continuations are changed. The first call looks up the context's
     * ContinuationInterceptor and wraps the continuation in y9.g_2 with it, or uses the
     * continuation itself when there is none. The result is stored in v, so later calls return the
     * same object. Any other continuation is returned unchanged.
     */
    public static Continuation getOrCreateInterceptedContinuation(Continuation continuation) {
        continuation.getClass();
        e9.c_2 continuationImpl = continuation instanceof e9.c_2 ? (e9.c_2) continuation : null;
        if (continuationImpl != null) {
            Continuation interceptedContinuation = continuationImpl.v;
            if (interceptedContinuation == null) {
                q_2 interceptor = (q_2) continuationImpl.getContext().get(ContinuationInterceptor.Key);
                if (interceptor != null) {
                    interceptedContinuation = new y9.g_2(interceptor, continuationImpl);
                } else {
                    interceptedContinuation = continuationImpl;
                }
                continuationImpl.v = interceptedContinuation;
            }
            return interceptedContinuation;
        }
        return continuation;
    }

    /**
     * Codes 7 and 8 are true on every API level, 26 and 27 only from API 31, and 30 only from API
     * 33; for example, 30 on API 32 gives false.
     */
    public static boolean isPermissionRelatedCode(int code) {
        return code == 8 || code == 7 || (Build.VERSION.SDK_INT >= 31 && (code == 26 || code == 27)) || (Build.VERSION.SDK_INT >= 33 && code == 30);
    }

    /**
     * Bytes are signed, and -65 is 0xBF. The test is false only for 0x80 through 0xBF, which are
     * UTF-8 continuation bytes, and true for ASCII and for lead bytes 0xC0 and up.
     */
    public static boolean isUtf8LeadByte(byte value) {
        return value > -65;
    }

    /**
     * Only 'A' through 'Z'; non-ASCII capitals such as 'Ä' give false, which keeps
     * toLowerAsciiCase ASCII-only.
     */
    public static boolean isUpperAsciiLetter(char c) {
        return c >= 'A' && c <= 'Z';
    }

    public static List queryMusicFiles(Context context) throws IOException {
        // The whole scan is wrapped so that any throwable, checked or not, leaves through rethrow
        // unchanged.
        try {
            context.getClass();
            ArrayList localEntries;
            if (Build.VERSION.SDK_INT >= 29) {
                ArrayList completedPublicMusicJobs = getCompletedPublicMusicJobs(context);
                ArrayList nonSafJobs = new ArrayList();
                for (Object next : completedPublicMusicJobs) {
                    // saf_tree jobs are left out here and handled by the document pass below, so
                    // they are never matched against MediaStore rows.
                    if (!Intrinsics.areEqual(((JSONObject) next).optString("destinationMode"), "saf_tree")) {
                        nonSafJobs.add(next);
                    }
                }
                int uriCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(nonSafJobs, 10));
                // Sized for the job count with a floor of 16; for example, 3 jobs give
                // mapCapacity(3) = 5, raised to 16.
                LinkedHashMap mapByUri = new LinkedHashMap(uriCapacity < 16 ? 16 : uriCapacity);
                for (Object next2 : nonSafJobs) {
                    // When several jobs share a destinationUri the later one replaces the earlier,
                    // and a job without the key is filed under "".
                    mapByUri.put(((JSONObject) next2).optString("destinationUri"), next2);
                }
                int nameCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(nonSafJobs, 10));
                LinkedHashMap mapByName = new LinkedHashMap(nameCapacity < 16 ? 16 : nameCapacity);
                for (Object next3 : nonSafJobs) {
                    mapByName.put(((JSONObject) next3).optString("fileName"), next3);
                }
                localEntries = new ArrayList();
                String[] projection = {"_id", "_display_name", "mime_type", "_size", "date_modified"};
                String selection = "relative_path=? AND is_pending=0";
                // relative_path must equal the music directory plus "/" exactly, so files in its
                // subfolders are not listed. is_pending=0 hides files still being written.
                String[] selectionArgs = {DownloadManager.getMusicDirectory().concat("/")};
                String sortOrder = "date_modified DESC";
                Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                // A null cursor leaves localEntries empty, and the document pass still runs.
                if (cursor != null) {
                    try {
                        int idCol = cursor.getColumnIndexOrThrow("_id");
                        int nameCol = cursor.getColumnIndexOrThrow("_display_name");
                        int mimeCol = cursor.getColumnIndexOrThrow("mime_type");
                        int sizeCol = cursor.getColumnIndexOrThrow("_size");
                        int modifiedCol = cursor.getColumnIndexOrThrow("date_modified");
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idCol);
                            // The entry URI is the Downloads collection URI with the row id
                            // appended, which is the same string form that jobs store as
                            // destinationUri.
                            Uri uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            String fileName = cursor.getString(nameCol);
                            if (fileName == null) {
                                fileName = "";
                            }
                            // A job is matched by exact URI first and by file name only when no
                            // URI matches. With neither, record stays null and the entry carries
                            // no job.
                            JSONObject record = (JSONObject) mapByUri.get(uri.toString());
                            if (record == null) {
                                record = (JSONObject) mapByName.get(fileName);
                            }
                            // For example, row id 42 becomes "media:42", the id that findTrackById
                            // compares against.
                            String entryId = "media:" + id;
                            String mimeType = cursor.getString(mimeCol);
                            if (mimeType == null) {
                                mimeType = "";
                            }
                            if (StringsKt.isBlank(mimeType)) {
                                mimeType = DownloadManager.mimeTypeFor(fileName, "music");
                            }
                            String musicDir = DownloadManager.getMusicDirectory();
                            String displayPath = musicDir + "/" + fileName;
                            long size = cursor.getLong(sizeCol);
                            long sizeBytes = size < 0L ? 0L : size;
                            long modified = cursor.getLong(modifiedCol);
                            if (modified < 0L) {
                                modified = 0L;
                            }
                            // date_modified is in seconds and is multiplied to milliseconds, so 5
                            // becomes 5000; negative values were clamped to 0 first.
                            localEntries.add(new MusicEntry(entryId, uri, fileName, mimeType, displayPath, sizeBytes, 1000L * modified, record));
                        }
                    } catch (Throwable th) {
                        // On any throwable the cursor is closed through closeFinally before
                        // rethrowing; the normal path closes it after the loop.
                        CloseableKt.closeFinally(cursor, th);
                        throw th;
                    }
                    cursor.close();
                }
            } else {
                ArrayList completedPublicMusicJobs2 = getCompletedPublicMusicJobs(context);
                ArrayList legacyJobs = new ArrayList();
                for (Object next4 : completedPublicMusicJobs2) {
                    if (!Intrinsics.areEqual(((JSONObject) next4).optString("destinationMode"), "saf_tree")) {
                        legacyJobs.add(next4);
                    }
                }
                int pathCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(legacyJobs, 10));
                LinkedHashMap mapByPath = new LinkedHashMap(pathCapacity < 16 ? 16 : pathCapacity);
                for (Object next5 : legacyJobs) {
                    // Jobs are keyed by destinationPath, which is compared below with each file's
                    // absolute path; a miss falls back to the file name.
                    mapByPath.put(((JSONObject) next5).optString("destinationPath"), next5);
                }
                int nameCapacity2 = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(legacyJobs, 10));
                LinkedHashMap mapByName2 = new LinkedHashMap(nameCapacity2 < 16 ? 16 : nameCapacity2);
                for (Object next6 : legacyJobs) {
                    mapByName2.put(((JSONObject) next6).optString("fileName"), next6);
                }
                File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // listFiles returns null when the folder is missing or unreadable, and the code
                // turns that into an empty list instead of failing.
                File[] fileArrListFiles = new File(downloads, "ALRAVO/Music").listFiles();
                Collection musicFiles;
                if (fileArrListFiles != null) {
                    ArrayList regularFiles = new ArrayList();
                    musicFiles = regularFiles;
                    for (File candidate : fileArrListFiles) {
                        // Only regular files directly inside the folder count; subdirectories are
                        // neither listed nor entered.
                        if (candidate.isFile()) {
                            regularFiles.add(candidate);
                        }
                    }
                } else {
                    musicFiles = CollectionsKt.emptyList();
                }
                // Files are put in DownloadOrdering(1) order before entries are built, so
                // localEntries follows that order into the merge.
                Iterable sortedFiles = CollectionsKt.sortedWith(musicFiles, new DownloadOrdering(1));
                localEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(sortedFiles, 10));
                for (File file : (Iterable<File>) sortedFiles) {
                    // The authority is the package name plus ".downloads". FileProvider throws
                    // IllegalArgumentException for a file outside the paths configured for it, and
                    // that exception leaves through rethrow.
                    Uri uri2 = FileProvider.getUriForFile(context, context.getPackageName() + ".downloads", file);
                    JSONObject record2 = (JSONObject) mapByPath.get(file.getAbsolutePath());
                    if (record2 == null) {
                        record2 = (JSONObject) mapByName2.get(file.getName());
                    }
                    String entryId = "legacy:" + file.getName();
                    String fileName = file.getName();
                    String mimeType = DownloadManager.mimeTypeFor(file.getName(), "music");
                    String displayPath = DownloadManager.getMusicDirectory() + "/" + file.getName();
                    long length = file.length();
                    long sizeBytes = length < 0L ? 0L : length;
                    long lastModified = file.lastModified();
                    // lastModified is already in milliseconds, and 0 means unknown; negative
                    // values are clamped to 0.
                    long modifiedAt = lastModified < 0L ? 0L : lastModified;
                    localEntries.add(new MusicEntry(entryId, uri2, fileName, mimeType, displayPath, sizeBytes, modifiedAt, record2));
                }
            }
            ArrayList documentEntries = new ArrayList();
            ArrayList safJobs = new ArrayList();
            // The document pass runs on every API level and takes its own fresh snapshot of
            // completed public music jobs.
            for (Object obj : getCompletedPublicMusicJobs(context)) {
                JSONObject job = (JSONObject) obj;
                if (Intrinsics.areEqual(job.optString("destinationMode"), "saf_tree")) {
                    String optString = job.optString("destinationUri");
                    optString.getClass();
                    // Jobs whose destinationUri is not blank are the only ones kept
                    // for querying.
                    if (!StringsKt.isBlank(optString)) {
                        safJobs.add(obj);
                    }
                }
            }
            for (Object obj2 : safJobs) {
                JSONObject job2 = (JSONObject) obj2;
                Uri uri3;
                ContentResolver contentResolver2;
                try {
                    // A job whose URI cannot be parsed, or whose resolver lookup fails, is
                    // skipped, and the others still load.
                    uri3 = Uri.parse(job2.optString("destinationUri"));
                    contentResolver2 = context.getContentResolver();
                } catch (Exception e) {
                    continue;
                }
                Cursor cursor2;
                try {
                    // The columns are read by position 0 to 3 in this projection's order, so
                    // reordering the array changes which value each read gets.
                    cursor2 = contentResolver2.query(uri3, new String[]{"_display_name", "mime_type", "_size", "last_modified"}, null, null, null);
                } catch (Exception e) {
                    continue;
                }
                if (cursor2 == null) {
                    continue;
                }
                try {
                    // Only the first row is read; an empty cursor adds nothing for that job.
                    if (cursor2.moveToFirst()) {
                        String fileName2 = cursor2.getString(0);
                        if (fileName2 == null) {
                            fileName2 = "";
                        }
                        // A blank display name falls back to the job's fileName, which also drives
                        // the MIME guess below.
                        if (StringsKt.isBlank(fileName2)) {
                            fileName2 = job2.optString("fileName");
                        }
                        String mimeType2 = cursor2.getString(1);
                        if (mimeType2 == null) {
                            mimeType2 = "";
                        }
                        if (StringsKt.isBlank(mimeType2)) {
                            fileName2.getClass();
                            mimeType2 = DownloadManager.mimeTypeFor(fileName2, "music");
                        }
                        long sizeBytes;
                        if (cursor2.isNull(2)) {
                            sizeBytes = 0L;
                        } else {
                            sizeBytes = cursor2.getLong(2);
                            if (sizeBytes < 0L) {
                                sizeBytes = 0L;
                            }
                        }
                        long modifiedAt;
                        // When the provider gives no last_modified, the job's updatedAt is used,
                        // and a missing or negative value becomes 0.
                        if (cursor2.isNull(3)) {
                            modifiedAt = job2.optLong("updatedAt", 0L);
                            if (modifiedAt < 0L) {
                                modifiedAt = 0L;
                            }
                        } else {
                            modifiedAt = cursor2.getLong(3);
                            if (modifiedAt < 0L) {
                                modifiedAt = 0L;
                            }
                        }
                        // The id is taken from the job, not the document, so a job without "id"
                        // yields "document:".
                        String entryId = "document:" + job2.optString("id");
                        String path = job2.optString("path");
                        // The job's path is shown when it is not blank, otherwise the resolved
                        // file name.
                        String displayPath = StringsKt.isBlank(path) ? fileName2 : path;
                        documentEntries.add(new MusicEntry(entryId, uri3, fileName2, mimeType2, displayPath, sizeBytes, modifiedAt, job2));
                    }
                } catch (Throwable th3) {
                    try {
                        CloseableKt.closeFinally(cursor2, th3);
                        throw th3;
                    } catch (Exception e) {
                        continue;
                    }
                }
                // Close failures are ignored so one bad provider cannot drop the entries already
                // built.
                try {
                    cursor2.close();
                } catch (Exception e) {
                }
            }
            // Document entries come first, so when a document and a local entry share a URI
            // string, the document entry is the one kept.
            ArrayList combined = (ArrayList) CollectionsKt.plus((Collection) documentEntries, (Iterable) localEntries);
            HashSet seenUris = new HashSet();
            ArrayList uniqueEntries = new ArrayList();
            for (Object next7 : combined) {
                // HashSet.add is false for a URI string already seen, so later duplicates are
                // dropped.
                if (seenUris.add(((MusicEntry) next7).uri.toString())) {
                    uniqueEntries.add(next7);
                }
            }
            // Ordered by DownloadOrdering(0); sortedWith is stable, so entries that compare equal
            // keep their merged order.
            return CollectionsKt.sortedWith(uniqueEntries, new DownloadOrdering(0));
        } catch (Throwable th4) {
            throw rethrow(th4);
        }
    }

    /**
     * Returns an immutable one-element list; a null value is allowed, and any attempt to add or
     * remove throws UnsupportedOperationException.
     */
    public static List singletonListOf(Object value) {
        List listSingletonList = Collections.singletonList(value);
        listSingletonList.getClass();
        return listSingletonList;
    }

    public static Executor wrapExecutorForDispatch(Executor executor, g0_2 future) {
        // A null executor fails here, before the comparison with the direct executor.
        executor.getClass();
        // The direct executor is passed through unwrapped; any other executor is wrapped together
        // with future.
        if (executor == MoreExecutors.directExecutor()) {
            return executor;
        }
        return new f1.a_2(executor, future, 1);
    }

    /**
     * Sets up four channels in the fixed order getCName, getDName, getOName, getUName, all sharing
     * one codec. With an api, each gets a z_2 built with the index 0 to 3 matching that order;
     * with a null api, each gets i(null) instead.
     */
    public static void setupSslCertificateDNameChannels(m8.f_2 binaryMessenger, v8.h_2 sslCertificateDNameApi) {
        binaryMessenger.getClass();
        CodecProvider registrar;
        MessageCodec<Object> codec;
        // The codec comes from the api's registrar when there is one, otherwise StandardCodec(4), so
        // channels can still be set up with a null api.
        if (sslCertificateDNameApi != null && (registrar = sslCertificateDNameApi.a) != null) {
            codec = registrar.createCodec();
        } else {
            codec = new StandardCodec(4);
        }
        j4.i_2 channel = new j4.i_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.getCName", codec, null);
        if (sslCertificateDNameApi != null) {
            channel.i(new z_2(sslCertificateDNameApi, 0));
        } else {
            channel.i(null);
        }
        j4.i_2 channel2 = new j4.i_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.getDName", codec, null);
        if (sslCertificateDNameApi != null) {
            channel2.i(new z_2(sslCertificateDNameApi, 1));
        } else {
            channel2.i(null);
        }
        j4.i_2 channel3 = new j4.i_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.getOName", codec, null);
        if (sslCertificateDNameApi != null) {
            channel3.i(new z_2(sslCertificateDNameApi, 2));
        } else {
            channel3.i(null);
        }
        j4.i_2 channel4 = new j4.i_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.getUName", codec, null);
        if (sslCertificateDNameApi != null) {
            channel4.i(new z_2(sslCertificateDNameApi, 3));
        } else {
            channel4.i(null);
        }
    }

    public static JSONObject toJsonObject(MusicEntry musicEntry) throws JSONException {
        JSONObject record = musicEntry.record;
        String fileName = musicEntry.fileName;
        // optString gives "" for a missing key, so the null branch only arises when the entry has
        // no job record.
        String strOptString = record == null ? null : record.optString("quality");
        if (strOptString == null) {
            strOptString = "";
        }
        String quality = strOptString;
        if (StringsKt.isBlank(quality)) {
            // Locale.ROOT keeps the lowercase mapping independent of the device locale, such as
            // the Turkish dotted and dotless i.
            Locale locale = Locale.ROOT;
            locale.getClass();
            String lowerCase = fileName.toLowerCase(locale);
            lowerCase.getClass();
            String normalizedFileName = lowerCase;
            // Checked in the order 320, 192, 128, original, so "Mix 128kbps 320kbps.mp3" gives
            // "320" and a name with none of them gives "".
            quality = StringsKt.contains(normalizedFileName, "320kbps", false) ? "320" : StringsKt.contains(normalizedFileName, "192kbps", false) ? "192" : StringsKt.contains(normalizedFileName, "128kbps", false) ? "128" : StringsKt.contains(normalizedFileName, "original", false) ? "original" : "";
        }
        String strOptString2 = record == null ? null : record.optString("qualityLabel");
        if (strOptString2 == null) {
            strOptString2 = "";
        }
        String qualityLabel = strOptString2;
        if (StringsKt.isBlank(qualityLabel)) {
            // Runs only when the record has no label; a quality outside the four known values,
            // including "", gives an empty label.
            switch (quality) {
                case "128":
                    qualityLabel = "128 kbps";
                    break;
                case "192":
                    qualityLabel = "192 kbps";
                    break;
                case "320":
                    qualityLabel = "320 kbps";
                    break;
                case "original":
                    qualityLabel = "Original";
                    break;
                default:
                    qualityLabel = "";
                    break;
            }
        }
        String strOptString3 = record == null ? null : record.optString("title");
        if (strOptString3 == null) {
            strOptString3 = "";
        }
        String str = strOptString3;
        if (StringsKt.isBlank(str)) {
            // Only the last extension is dropped: "a.b.mp3" becomes "a.b", and a name without a
            // dot is kept whole.
            String displayTitle = StringsKt.substringBeforeLast(fileName, '.', fileName);
            // 66 = CASE_INSENSITIVE | UNICODE_CASE
            Pattern patternCompile = Pattern.compile("\\s+-\\s+(128|192|320)kbps$", 66);
            patternCompile.getClass();
            // Strips a trailing " - 128kbps", " - 192kbps", " - 320kbps" or " - Original" in any
            // letter case, so "Song - 320KBPS" becomes "Song". If the result is blank,
            // "SAMPLEAPP Music" is used.
            String withoutBitrate = patternCompile.matcher(displayTitle).replaceAll("");
            withoutBitrate.getClass();
            Pattern pattern2 = Pattern.compile("\\s+-\\s+Original$", 66);
            pattern2.getClass();
            String withoutOriginal = pattern2.matcher(withoutBitrate).replaceAll("");
            withoutOriginal.getClass();
            str = StringsKt.trim((CharSequence) withoutOriginal).toString();
            if (StringsKt.isBlank(str)) {
                str = "SAMPLEAPP Music";
            }
        }
        String strOptString4 = record == null ? null : record.optString("artist");
        if (strOptString4 == null) {
            strOptString4 = "";
        }
        String artist = strOptString4;
        // A blank artist falls back to the record's subtitle, and then to "" when there is no
        // record.
        if (StringsKt.isBlank(artist)) {
            String strOptString5 = record == null ? null : record.optString("subtitle");
            artist = strOptString5 == null ? "" : strOptString5;
        }
        JSONObject jSONObjectPut = new JSONObject().put("id", musicEntry.id);
        String strOptString6 = record == null ? null : record.optString("resourceId");
        // sourceId comes from the record's resourceId and jobId from the record's id, while "id"
        // is the entry's own prefixed id.
        JSONObject jSONObjectPut2 = jSONObjectPut.put("sourceId", strOptString6 == null ? "" : strOptString6);
        String strOptString7 = record == null ? null : record.optString("id");
        JSONObject jSONObjectPut3 = jSONObjectPut2.put("jobId", strOptString7 == null ? "" : strOptString7).put("title", str).put("artist", artist).put("fileName", fileName).put("mimeType", musicEntry.mimeType).put("uri", musicEntry.uri.toString()).put("displayPath", musicEntry.displayPath).put("quality", quality).put("qualityLabel", qualityLabel);
        String artworkUrl = record == null ? null : record.optString("artworkUrl");
        if (artworkUrl == null) {
            artworkUrl = "";
        }
        String resolvedArtworkUrl = "";
        // An https URL is kept as given, a path starting with "/" is prefixed with the fixed
        // catalogue base, and anything else, including http URLs, becomes "".
        if (StringsKt.startsWith(artworkUrl, "https://", false)) {
            resolvedArtworkUrl = artworkUrl;
        } else if (StringsKt.startsWith(artworkUrl, "/", false)) {
            resolvedArtworkUrl = "https://catalog.example".concat(artworkUrl);
        }
        // sizeBytes and modifiedAt are stored as JSON numbers, and modifiedAt is in milliseconds
        // for every kind of entry.
        JSONObject jSONObjectPut4 = jSONObjectPut3.put("artworkUrl", resolvedArtworkUrl).put("sizeBytes", musicEntry.sizeBytes).put("modifiedAt", musicEntry.modifiedAt);
        jSONObjectPut4.getClass();
        return jSONObjectPut4;
    }

    /**
     * Scans until the first 'A' to 'Z'. If there is none, the same string instance is returned
     * without copying. Otherwise the copy flips bit 32 on that and every later uppercase letter,
     * so "abC!" becomes "abc!" and non-ASCII characters stay unchanged.
     */
    public static String toLowerAsciiCase(String str) {
        int length = str.length();
        for (int i2 = 0; i2 < length; i2++) {
            if (isUpperAsciiLetter(str.charAt(i2))) {
                char[] cArrCharArray = str.toCharArray();
                for (int i3 = i2; i3 < length; i3++) {
                    char c = cArrCharArray[i3];
                    if (isUpperAsciiLetter(c)) {
                        cArrCharArray[i3] = (char) (c ^ ' ');
                    }
                }
                return String.valueOf(cArrCharArray);
            }
        }
        return str;
    }

    /**
     * '{' comes right after 'z', so the test covers 'a' through 'z'. XOR with 32 clears the
     * lowercase bit, so "Hi!" becomes "HI!". A string with no such letter is returned as the same
     * instance.
     */
    public static String toUpperAsciiCase(String str) {
        int length = str.length();
        for (int i2 = 0; i2 < length; i2++) {
            char c = str.charAt(i2);
            if ('a' <= c && c < '{') {
                char[] cArrCharArray = str.toCharArray();
                for (int i3 = i2; i3 < length; i3++) {
                    char c2 = cArrCharArray[i3];
                    if ('a' <= c2 && c2 < '{') {
                        cArrCharArray[i3] = (char) (c2 ^ ' ');
                    }
                }
                return String.valueOf(cArrCharArray);
            }
        }
        return str;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked at runtime, so any throwable is thrown
        // as is. The RuntimeException return type lets callers write "throw rethrow(th)", although
        // the method never returns.
        throw (T) thrown;
    }
}
