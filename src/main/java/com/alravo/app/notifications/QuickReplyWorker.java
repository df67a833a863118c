/*
 * Runs one queued quick reply as a coroutine WorkManager job. doWork reads the thread, sender,
 * request key and encrypted text from the input data and decrypts the text with AES-GCM. It then
 * passes the text to SendReplyJob on the main thread, along with a shared engine reference and a
 * CompletableDeferred whose Pair decides the final status. doWork is a resumable state machine:
 * the label in ReplyContinuation picks the step to run on each resume, and values needed later are
 * saved in that continuation before each suspension. Every path after step 0 ends in
 * destroyEngine, which rethrows the stored error or returns the stored result only after the
 * engine is gone.
 */
package com.alravo.app.notifications;

import android.content.Context;
import android.util.Base64;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import io.flutter.embedding.engine.FlutterEngine;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.NonCancellable;

import app.messagepush.QuickReplyUtils;
import app.messagepush.ReplyContinuation;
import app.messagepush.ReplyResult;
import app.messagepush.ReplyStatus;
import app.messagepush.ReplyStatusNotifier;
import app.messagepush.SendReplyJob;

/**
 * Sends one queued quick reply through the app's Dart code, in a background Flutter engine, and
 * shows how it went in the reply status notification.
 */
public final class QuickReplyWorker extends CoroutineWorker {

    public QuickReplyWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Decrypts the queued reply (a reply that no longer decrypts fails with status FAILED and no
     * Retry), clears the notification it was typed in, shows SENDING and starts the background
     * engine on the main thread, then waits for Dart's answer to sendReply. (ok) is SENT; (not ok,
     * retry) is FAILED with a Retry action; anything else is FAILED. The engine is destroyed on
     * the main thread whatever happens, even when the work is stopped.
     */
    @Override
    public Object doWork(Continuation completion) {
        ReplyContinuation cont;
        // A continuation whose label has the sign bit set is this method's own continuation being
        // resumed. Clearing the bit recovers the real step; any other continuation is wrapped in a
        // fresh ReplyContinuation that starts at step 0.
        if (completion instanceof ReplyContinuation && (((ReplyContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            cont = (ReplyContinuation) completion;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new ReplyContinuation(this, completion);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = cont.result;
        while (true) {
            try {
                switch (cont.label) {
                    case 0: {
                        ResultKt.throwOnFailure(result);
                        Data input = getInputData();
                        // Missing keys fall back to 0 and "". An empty encrypted text decodes to
                        // fewer than 29 bytes, so decrypt rejects it.
                        long threadId = input.getLong("thread_id", 0L);
                        long senderId = input.getLong("sender_id", 0L);
                        String requestKey = input.getString("request_key");
                        requestKey = requestKey != null ? requestKey : "";
                        String encryptedText = input.getString("encrypted_text");
                        encryptedText = encryptedText != null ? encryptedText : "";
                        String text;
                        try {
                            text = decrypt(encryptedText);
                        } catch (Exception e) {
                            // Passes sender 0 and empty text with the retry flag off, so this
                            // notification carries nothing to resend. Result.failure also stops
                            // WorkManager from rescheduling the work.
                            ReplyStatusNotifier.showReplyStatus(getApplicationContext(), requestKey, threadId, ReplyStatus.FAILED, 0L, "", false);
                            return ListenableWorker.Result.failure();
                        }
                        // A retry carries no notification id: its notification is already gone.
                        int notificationId = input.getInt("notification_id", 0);
                        if (notificationId > 0) {
                            NotificationManagerCompat.from(getApplicationContext()).cancel(notificationId);
                        }
                        ReplyStatusNotifier.showReplyStatus(getApplicationContext(), requestKey, threadId, ReplyStatus.SENDING, 0L, "", false);
                        // Starts empty. SendReplyJob may fill it, and DestroyEngineJob reads it,
                        // so both steps see the same engine through this shared holder.
                        Ref.ObjectRef engine = new Ref.ObjectRef();
                        CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred((Job) null);
                        // Locals do not survive a suspension, so every value that steps 1 to 3
                        // read is copied into the continuation first.
                        cont.requestKey = requestKey;
                        cont.encryptedText = encryptedText;
                        cont.threadId = threadId;
                        cont.senderId = senderId;
                        cont.engine = engine;
                        cont.deferred = deferred;
                        // The label is set before the call, so a suspended withContext resumes at
                        // step 1. An exception thrown from it is also caught with label 1 and
                        // still reaches destroyEngine.
                        cont.label = 1;
                        result = BuildersKt.withContext(Dispatchers.getMain(),
                                new SendReplyJob(this, engine, senderId, threadId, text, requestKey, deferred, null), cont);
                        if (result == suspended) {
                            return suspended;
                        }
                        continue;
                    }
                    case 1: {
                        ResultKt.throwOnFailure(result);
                        cont.label = 2;
                        // Suspends until the deferred is completed with the Pair that step 2
                        // reads.
                        result = cont.deferred.await(cont);
                        if (result == suspended) {
                            return suspended;
                        }
                        continue;
                    }
                    case 2: {
                        ResultKt.throwOnFailure(result);
                        // The first element means sent and the second means retry. For example,
                        // (false, true) gives RETRY, and (false, null) or a non-Boolean second
                        // element gives FAILED.
                        Pair answer = (Pair) result;
                        ReplyResult replyResult = Boolean.TRUE.equals(answer.getFirst()) ? ReplyResult.SENT
                                : Boolean.TRUE.equals(answer.getSecond()) ? ReplyResult.RETRY : ReplyResult.FAILED;
                        if (replyResult == ReplyResult.SENT) {
                            ReplyStatusNotifier.showReplyStatus(getApplicationContext(), cont.requestKey, cont.threadId, ReplyStatus.SENT, 0L, "", false);
                            cont.workResult = ListenableWorker.Result.success();
                        } else {
                            // On failure, the sender id and the still-encrypted text go to the
                            // notifier together with the retry flag. Only a RETRY result asks for
                            // the Retry action.
                            ReplyStatusNotifier.showReplyStatus(getApplicationContext(), cont.requestKey, cont.threadId, ReplyStatus.FAILED,
                                    cont.senderId, cont.encryptedText, replyResult == ReplyResult.RETRY);
                            cont.workResult = ListenableWorker.Result.failure();
                        }
                        return destroyEngine(cont, suspended);
                    }
                    case 3: {
                        ResultKt.throwOnFailure(result);
                        // Reached only when the engine teardown suspended. It finishes the way
                        // destroyEngine would have finished without suspending.
                        if (cont.error != null) {
                            throw cont.error;
                        }
                        return cont.workResult;
                    }
                    default:
                        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                }
            } catch (Throwable error) {
                // At step 0 there is no engine yet, and at step 3 the teardown has already run.
                // Rethrowing directly in both cases keeps a failure from starting the teardown
                // twice.
                if (cont.label == 0 || cont.label == 3) {
                    throw sneakyThrow(error);
                }
                // The error is kept and thrown only after the engine is destroyed, the same way a
                // finally block works.
                cont.error = error;
                return destroyEngine(cont, suspended);
            }
        }
    }

    /** The finally step: destroys the engine on the main thread, then ends with label 3's outcome. */
    private static Object destroyEngine(ReplyContinuation cont, Object suspended) {
        // The label is set first so that a suspended teardown resumes at step 3.
        cont.label = 3;
        // NonCancellable lets the teardown run and finish even when the work has been stopped and
        // the coroutine is cancelled.
        Object result = BuildersKt.withContext(NonCancellable.INSTANCE.plus(Dispatchers.getMain()),
                new DestroyEngineJob(cont.engine, null), cont);
        if (result == suspended) {
            return suspended;
        }
        if (cont.error != null) {
            throw sneakyThrow(cont.error);
        }
        return cont.workResult;
    }

    /** Reads the reply as QuickReplyReceiver wrote it: Base64 of the 12-byte IV, ciphertext and tag. */
    private static String decrypt(String encryptedText) throws Exception {
        byte[] encrypted = Base64.decode(encryptedText, Base64.NO_WRAP);
        // 12 bytes of IV plus the 16-byte GCM tag (128 bits) is 28, so 29 bytes is the smallest
        // input that still holds one byte of ciphertext.
        if (encrypted.length < 29) {
            throw new IllegalArgumentException("Invalid quick reply ciphertext");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are the nonce. In a 40-byte input, bytes 0 to 11 are the IV and bytes
        // 12 to 39 hold 12 bytes of ciphertext followed by the 16-byte tag.
        cipher.init(Cipher.DECRYPT_MODE, QuickReplyUtils.getOrCreateKey(), new GCMParameterSpec(128, ArraysKt.copyOfRange(encrypted, 0, 12)));
        // doFinal checks the tag before it returns anything, so a wrong key or altered bytes throw
        // here instead of producing garbled text.
        String text = new String(cipher.doFinal(ArraysKt.copyOfRange(encrypted, 12, encrypted.length)), StandardCharsets.UTF_8);
        // Decrypted text that is blank or longer than 1500 characters is rejected like a
        // decryption failure. doWork then reports it as FAILED.
        if (StringsKt.isBlank(text) || text.length() > 1500) {
            throw new IllegalArgumentException("Invalid quick reply text");
        }
        return text;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Destroys the background engine, if one was made, on the thread it was made on. */
    static final class DestroyEngineJob extends SuspendLambda implements Function2<Object, Object, Object> {
        private final Ref.ObjectRef engine;

        DestroyEngineJob(Ref.ObjectRef engine, Continuation continuation) {
            super(2, continuation);
            this.engine = engine;
        }

        @Override
        public Object invoke(Object scope, Object continuation) {
            return ((DestroyEngineJob) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public Continuation create(Object scope, Continuation continuation) {
            // Each invocation gets a fresh lambda instance, but all of them share the same engine
            // holder.
            return new DestroyEngineJob(engine, continuation);
        }

        @Override
        public Object invokeSuspend(Object outcome) {
            ResultKt.throwOnFailure(outcome);
            // The holder stays null when SendReplyJob never created an engine. Clearing it after
            // destroy makes a second teardown do nothing.
            if (engine.element != null) {
                ((FlutterEngine) engine.element).destroy();
                engine.element = null;
            }
            return Unit.INSTANCE;
        }
    }
}
