/*
 * Wraps one deferred action in a Runnable so it can be posted to a handler or executor. The kind
 * picks a branch in run(), and target and payload carry that branch's receiver and argument. The
 * branches cover media session setup and media button intents, custom command results, music
 * commands forwarded to MainActivity and MusicPlaybackService, media metrics reports, timeline
 * updates, audio routing changes, Firebase app deletion, a WebView JavaScript channel message,
 * one-time future provisioning, and running a task or callable with a result sink. Kind 26 posts a
 * new kind-27 instance, so a routing change always takes two steps.
 */
package s2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.StrictMode;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.CueGroup;
import androidx.media3.session.MediaSessionService;

import com.alravo.app.MainActivity;
import com.alravo.app.music.MusicPlaybackService;
import com.alravo.app.player.PlayerFunction;

import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.firebase.FirebaseApp;

import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/** Runs one of several deferred actions, chosen by {@code kind}. */
public final class DispatchTask implements Runnable {
    /**
     * kind selects the branch in run(); target and payload are cast to the types that branch
     * expects, so a mismatched pair fails with ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Always builds a kind-2 action; the second argument is not stored.
     */
    public DispatchTask(f2_2 target, u1_2 ignored, Runnable payload) {
        this(2, target, payload);
    }

    @Override
    public final void run() {
        // These are declared outside the switch because case 11 assigns all three on every path
        // before passing them to C1.
        int index;
        boolean positionDiscontinuity;
        long positionMs;

        // Kinds 0 to 28 each have a case; any other value, including negatives, runs the default
        // callable branch.
        switch (this.kind) {
            case 0: {
                m8.h_2 handler = (m8.h_2) this.target;
                i_2 result = (i_2) this.payload;
                handler.o(result);
                break;
            }
            case 1: {
                a1_2 adapter = (a1_2) this.target;
                g1_2 request = (g1_2) this.payload;
                // The request runs only while o is false.
                if (!adapter.o) {
                    request.j(adapter);
                }
                break;
            }
            case 2: {
                f2_2 session = (f2_2) this.target;
                Runnable task = (Runnable) this.payload;
                // getClass() dereferences target, so a null target throws NullPointerException
                // before the task runs.
                session.getClass();
                task.run();
                break;
            }
            case 3: {
                f2_2 session = (f2_2) this.target;
                l4_2 wrapper = (l4_2) this.payload;
                // The wrapper and its listener are stored on the session before the remote call,
                // so they stay set even if that call throws.
                c3_2 implSession = session.h;
                // The fields are written in a fixed order: t first, then the listener registered
                // through I, then v. The snapshot and h below run with the new wrapper already on
                // the session.
                session.t = wrapper;
                d2_2 listener = new d2_2(session, wrapper);
                wrapper.I(listener);
                session.v = listener;
                try {
                    // A RemoteException is only logged, and setup continues with activation and
                    // the state snapshot.
                    implSession.k.n(0, wrapper);
                } catch (RemoteException e) {
                    o0.b_2.d("MediaSessionImpl", "Exception in using media1 API", e);
                }
                ((t2.z_2) implSession.o.u).a.setActive(true);
                // Snapshot of the wrapper's current state; each Y-guarded getter is read only when
                // Y returns true, and otherwise the listed default is used.
                session.s = new j4_2(
                    wrapper.h(), 0, wrapper.W0(), wrapper.V0(), wrapper.V0(), 0, wrapper.e(),
                    wrapper.s0(), wrapper.B0(), wrapper.Q(), wrapper.Y0(), 0,
                    wrapper.Y(18) ? wrapper.J() : MediaMetadata.EMPTY,
                    wrapper.Y(22) ? wrapper.T() : 1.0f, 1.0f,
                    wrapper.Y(21) ? wrapper.V() : AudioAttributes.DEFAULT, 0,
                    wrapper.Y(28) ? wrapper.O() : CueGroup.EMPTY_TIME_ZERO,
                    wrapper.b0(), wrapper.Y(23) ? wrapper.i() : 0,
                    wrapper.a1(), wrapper.w(), 1,
                    wrapper.p0(), wrapper.C(),
                    wrapper.K(), wrapper.a(),
                    wrapper.Z0(), wrapper.T0(),
                    wrapper.m(), wrapper.G(),
                    wrapper.Y(30) ? wrapper.E() : Tracks.EMPTY,
                    wrapper.C0());
                // h is called only after s holds the new snapshot, with the value of wrapper.t().
                session.h(wrapper.t());
                break;
            }
            case 4: {
                p6.p0_2 result = (p6.p0_2) this.target;
                ResultReceiver receiver = (ResultReceiver) this.payload;
                s4_2 sessionResult;
                try {
                    // Never taken; keeps the handlers for checked failures in place.
                    if (false) {
                        throw (ExecutionException) null;
                    }
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    sessionResult = (s4_2) result.t;
                    ca.a_2.m(sessionResult, "SessionResult must not be null");
                } catch (CancellationException e) {
                    o0.b_2.j("MediaSessionLegacyStub", "Custom command cancelled", e);
                    // A cancelled command is replaced by s4_2(1) and a failed or interrupted one
                    // by s4_2(-1). Every path through these handlers ends in exactly one
                    // receiver.send with the chosen result's a and b.
                    sessionResult = new s4_2(1);
                } catch (ExecutionException | InterruptedException e) {
                    o0.b_2.j("MediaSessionLegacyStub", "Custom command failed", e);
                    sessionResult = new s4_2(-1);
                }
                receiver.send(sessionResult.a, sessionResult.b);
                break;
            }
            case 5: {
                f2_2 session = (f2_2) this.target;
                Intent intent = (Intent) this.payload;
                String serviceInterface = MediaSessionService.SERVICE_INTERFACE;
                u1_2 controllerInfo = session.g();
                // When g() has no controller, one is derived from the intent itself.
                if (controllerInfo == null) {
                    controllerInfo = u1_2.c(intent);
                }
                // A false result from q is only logged, and the intent is then dropped.
                if (!session.q(controllerInfo, intent)) {
                    o0.b_2.b("MSessionService", "Ignored unrecognized media button intent.");
                }
                break;
            }
            case 6: {
                MediaSessionService service = (MediaSessionService) this.target;
                j1_2 session = (j1_2) this.payload;
                String serviceInterface = MediaSessionService.SERVICE_INTERFACE;
                // The session is passed to j1_2.d and is also stored into the B field of the
                // object that call returns.
                j1_2.d(service, session).B = session;
                break;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.target;
                String action = (String) this.payload;
                // Kinds 7, 8, 9 and 22 forward their payload unchanged to MainActivity or
                // MusicPlaybackService methods, so that work runs on whichever thread this
                // Runnable is posted to.
                MainActivity.sendMusicRemoteCommand(activity, action);
                break;
            }
            case 8: {
                MainActivity activity = (MainActivity) this.target;
                Map<String, Object> payload = (Map) this.payload;
                MainActivity.dispatchMusicState(activity, payload);
                break;
            }
            case 9: {
                MethodChannel.Result methodResult = (MethodChannel.Result) this.target;
                String alias = (String) this.payload;
                MainActivity.resolveWithString(methodResult, alias);
                break;
            }
            case 10: {
                String tag = (String) this.target;
                TaskCompletionSource<Object> callback = (TaskCompletionSource<Object>) this.payload;
                Unit unit = Unit.INSTANCE;
                // An IllegalStateException from the lookup or from b() is reported as success, the
                // same as a normal return; any other exception goes to the error callback.
                try {
                    // FirebaseApp.getInstance throws IllegalStateException when no app with this
                    // name exists, so deleting an app that is already gone still completes the
                    // task with a result.
                    FirebaseApp.getInstance(tag).delete();
                    callback.setResult(unit);
                } catch (IllegalStateException e) {
                    callback.setResult(unit);
                } catch (Exception e) {
                    callback.setException(e);
                }
                break;
            }
            case 11: {
                u0.w_2 mediaSourceList = (u0.w_2) this.target;
                c3.t_2 message = (c3.t_2) this.payload;
                // J is reduced by the count carried in this message; the timeline is applied only
                // once J is back to zero.
                int removedCount = message.b;
                // If J is 3 and the message carries 2, J becomes 1 and this message's timeline is
                // not applied.
                mediaSourceList.J -= removedCount;
                // A discontinuity reason from any message in the batch is kept in K and flagged by
                // L until the batch is applied.
                if (message.d) {
                    mediaSourceList.K = message.e;
                    mediaSourceList.L = true;
                }
                if (mediaSourceList.J == 0) {
                    l0.n1_2 newTimeline = ((u0.u0_2) message.f).a;
                    // Going from a non-empty to an empty timeline resets t0 to -1 and u0_3 to 0.
                    if (!mediaSourceList.s0.a.p() && newTimeline.p()) {
                        mediaSourceList.t0 = -1;
                        mediaSourceList.u0_3 = 0L;
                    }
                    if (!newTimeline.p()) {
                        // A non-empty timeline must be a u0.y0_2, or this cast throws
                        // ClassCastException.
                        List subTimelines = Arrays.asList(((u0.y0_2) newTimeline).k);
                        // Each child source receives the sub-timeline at the same position, so
                        // both lists must have the same length.
                        ca.a_2.r(subTimelines.size() == mediaSourceList.p.size());
                        for (int i = 0; i < subTimelines.size(); i++) {
                            ((u0.u_2) mediaSourceList.p.get(i)).c = (l0.n1_2) subTimelines.get(i);
                        }
                    }
                    if (mediaSourceList.L) {
                        boolean bothEmpty = ((u0.u0_2) message.f).a.p() && mediaSourceList.s0.a.p();
                        boolean samePeriod = ((u0.u0_2) message.f).b.b(mediaSourceList.s0.b);
                        boolean sameStartPosition = ((u0.u0_2) message.f).d == mediaSourceList.s0.s;
                        // There is no discontinuity when both timelines are empty, or when both
                        // the period and the start position are unchanged.
                        positionDiscontinuity = !(bothEmpty || samePeriod && sameStartPosition);
                        index = -1;
                        positionMs = -9223372036854775807L; // time unset
                        if (positionDiscontinuity) {
                            // index is taken from X() only when there is a discontinuity;
                            // otherwise it stays -1.
                            index = mediaSourceList.X();
                            // Unless the timeline is empty or b.c() holds, the position is the
                            // content position plus the period's e offset, e.g. 5000 + 2000 = 7000
                            // ms.
                            if (!newTimeline.p() && !((u0.u0_2) message.f).b.c()) {
                                u0.u0_2 info = (u0.u0_2) message.f;
                                b1.e0_2 id = info.b;
                                long contentPositionMs = info.d;
                                Object obj = id.a;
                                l0.k1_2 period = mediaSourceList.o_2;
                                newTimeline.g(obj, period);
                                positionMs = contentPositionMs + period.e;
                            } else {
                                positionMs = ((u0.u0_2) message.f).d;
                            }
                        }
                    } else {
                        positionDiscontinuity = false;
                        index = -1;
                        positionMs = -9223372036854775807L; // time unset
                    }
                    // L is cleared before C1 so the next batch starts with no pending
                    // discontinuity.
                    mediaSourceList.L = false;
                    // K is passed even when L was false, and then holds whatever reason an earlier
                    // batch stored. The other fixed arguments are always 1 and false.
                    mediaSourceList.C1((u0.u0_2) message.f, 1, positionDiscontinuity, mediaSourceList.K, positionMs, index, false);
                }
                break;
            }
            case 12: {
                u2.c0 task = (u2.c0) this.target;
                Bitmap bitmap = (Bitmap) this.payload;
                u2.c0.a(task, bitmap);
                break;
            }
            case 13: {
                t9.g_2 result = (t9.g_2) this.target;
                u9.e permission = (u9.e) this.payload;
                result.C(permission);
                break;
            }
            case 14: {
                v0.k_2 session = (v0.k_2) this.target;
                TrackChangeEvent event = (TrackChangeEvent) this.payload;
                // Kinds 14 to 18 each hand one android.media.metrics event to session.d. These
                // classes exist only from API 31, so these kinds can only run on such devices.
                session.d.reportTrackChangeEvent(event);
                break;
            }
            case 15: {
                v0.k_2 session = (v0.k_2) this.target;
                NetworkEvent networkEvent = (NetworkEvent) this.payload;
                session.d.reportNetworkEvent(networkEvent);
                break;
            }
            case 16: {
                v0.k_2 session = (v0.k_2) this.target;
                PlaybackErrorEvent errorEvent = (PlaybackErrorEvent) this.payload;
                session.d.reportPlaybackErrorEvent(errorEvent);
                break;
            }
            case 17: {
                v0.k_2 session = (v0.k_2) this.target;
                PlaybackMetrics metrics = (PlaybackMetrics) this.payload;
                session.d.reportPlaybackMetrics(metrics);
                break;
            }
            case 18: {
                v0.k_2 session = (v0.k_2) this.target;
                PlaybackStateEvent event = (PlaybackStateEvent) this.payload;
                session.d.reportPlaybackStateEvent(event);
                break;
            }
            case 19: {
                v6.n_2 listenableFuture = (v6.n_2) this.target;
                g7.a_2 future = (g7.a_2) this.payload;
                // b starts as the sentinel n_2.d; any other value means a future was already
                // provided, so a second call is reported and ignored.
                if (listenableFuture.b != v6.n_2.d) {
                    // A second call only reports the misuse through n; a and b keep their values,
                    // and the new future is not passed on.
                    a4.g_2.n("provide() can be called only once.");
                    break;
                } else {
                    v0.e pair;
                    // The pending pair is taken and the future stored under one lock, so no other
                    // thread sees only half of the swap.
                    synchronized (listenableFuture) {
                        pair = listenableFuture.a;
                        listenableFuture.a = null;
                        listenableFuture.b = future;
                    }
                    // The pending handler is then handed the provider.
                    pair.reply(future);
                    break;
                }
            }
            case 20: {
                v6.m_2 lazySet = (v6.m_2) this.target;
                g7.a_2 future = (g7.a_2) this.payload;
                synchronized (lazySet) {
                    // While b is null, futures are queued in a; once b exists, the future's value
                    // is added to b directly.
                    if (lazySet.b == null) {
                        // A queued future is only stored here, and its value is not read until
                        // later.
                        lazySet.a.add(future);
                        break;
                    } else {
                        // future.get() is called while holding the lock on lazySet, so the lock
                        // stays held until get returns.
                        lazySet.b.add(future.get());
                        break;
                    }
                }
            }
            case 21: {
                Map.Entry entry = (Map.Entry) this.target;
                d7.a_2 state = (d7.a_2) this.payload;
                ((d7.b_2) entry.getKey()).a(state);
                break;
            }
            case 22: {
                MusicPlaybackService playbackService = (MusicPlaybackService) this.target;
                Intent intent = (Intent) this.payload;
                playbackService.handleBridgeCommand(intent);
                break;
            }
            case 23: {
                v8.r jsChannel = (v8.r) this.target;
                String payload = (String) this.payload;
                v8.l_2 api = jsChannel.b;
                PlayerFunction callback = new PlayerFunction(17);
                // The payload and the registrar are null-checked first, so either one missing
                // throws NullPointerException before anything is sent.
                Objects.requireNonNull(payload);
                a5.b_2 pigeonRegistrar = api.a;
                Objects.requireNonNull(pigeonRegistrar);
                // The message is posted over the channel only when the instance manager holds
                // jsChannel.
                if (!((v8.c_2) pigeonRegistrar.u).d(jsChannel)) {
                    new v8.a_2(
                        "missing-instance-error",
                        "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                        ""
                    );
                    break;
                } else {
                    m8.f_2 messenger = (m8.f_2) pigeonRegistrar.t;
                    m8.l_2 codec = pigeonRegistrar.m();
                    j4.i_2 messageChannel = new j4.i_2(messenger,
                        "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                        codec,
                        null
                    );
                    // The message goes out as the two-element list of jsChannel and payload, with
                    // v0.e(14, callback) passed alongside it. callback is a PlayerFunction of kind
                    // 17, which falls to that class's default branch.
                    messageChannel.h(CollectionsKt.listOf(jsChannel, payload), new v0.e(14, callback));
                    break;
                }
            }
            case 24: {
                t2.f0_2 onSeekProcessed = (t2.f0_2) this.target;
                u0.b_2 eventTime = (u0.b_2) this.payload;
                u0.s_2 listeners = (u0.s_2) onSeekProcessed.v;
                String tag = o0.n0_2.a;
                j4.c_2.j(listeners.t.F, eventTime);
                break;
            }
            case 25: {
                t2.f0_2 onSeekProcessed = (t2.f0_2) this.target;
                synchronized ((u0.c_2) this.payload) {
                }
                u0.s_2 listeners = (u0.s_2) onSeekProcessed.v;
                String tag = o0.n0_2.a;
                v0.f_2 analytics = listeners.t.s;
                analytics.p(analytics.l((b1.e0_2) analytics.w.e_2), 1013, new v0.c_2(9));
                break;
            }
            case 26: {
                j4.n_2 taskRunner = (j4.n_2) this.target;
                // getRoutedDevice can return null; only a non-null device is posted to the handler
                // as a kind-27 action.
                AudioDeviceInfo earpieceDevice = ((AudioRouting) this.payload).getRoutedDevice();
                if (earpieceDevice != null) {
                    ((Handler) taskRunner.w).post(new DispatchTask(27, taskRunner, earpieceDevice));
                }
                break;
            }
            case 27: {
                j4.n_2 taskRunner = (j4.n_2) this.target;
                AudioDeviceInfo newDevice = (AudioDeviceInfo) this.payload;
                // Nothing happens while x is null or the stored i holder is null.
                if ((w0.x_2) taskRunner.x != null) {
                    w0.e audioProvider = ((w0.b0_2) ((l8.c_2) taskRunner.v).u).i;
                    // Work is done only when the new device differs from the one already stored in
                    // i.
                    if (audioProvider != null && !newDevice.equals(audioProvider.i)) {
                        audioProvider.i = newDevice;
                        Context context = audioProvider.a;
                        AudioAttributes audioAttributes = audioProvider.j;
                        List devices = audioProvider.a();
                        j6.d2_2 staticDefault = w0.b_2.e_2;
                        // registerReceiver with a null receiver registers nothing; it returns the
                        // last sticky HDMI audio plug broadcast, or null if there is none.
                        Intent stickyIntent = context.registerReceiver(null, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG"));
                        // b receives the result of w0.b_2.b, computed from the context, the sticky
                        // intent (which may be null), the stored attributes j, the new device and
                        // the device list from a().
                        audioProvider.b(w0.b_2.b(context, stickyIntent, audioAttributes, newDevice, devices));
                    }
                }
                break;
            }
            case 28: {
                w6.a_2 taskRunner = (w6.a_2) this.target;
                Runnable task = (Runnable) this.payload;
                // Priority and StrictMode policy apply to the calling thread and are set before
                // the task, so the task runs under them.
                android.os.Process.setThreadPriority(taskRunner.c);
                StrictMode.ThreadPolicy threadPolicy = taskRunner.d;
                // A null policy leaves the thread's current StrictMode policy unchanged.
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                task.run();
                break;
            }
            default: {
                // Any kind without its own case: the callable's value is passed to k, and an
                // exception thrown inside the try is passed to l.
                Callable<?> callable = (Callable<?>) this.target;
                l8.j_2 taskRunnable = (l8.j_2) this.payload;
                w6.g_2 result = (w6.g_2) taskRunnable.u;
                try {
                    // Only Exception is caught, so an Error thrown by call() or by k escapes
                    // run(); an exception thrown by k itself also reaches l.
                    result.k(callable.call());
                } catch (Exception e) {
                    result.l(e);
                }
                break;
            }
        }
    }
}
