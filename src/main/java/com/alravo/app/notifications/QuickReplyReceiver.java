/*
 * Turns a quick-reply broadcast into a queued background send of the reply. A fresh reply reads
 * the typed text from the RemoteInput results, encrypts it with AES-GCM and makes a new request
 * key. A retry broadcast carries the key and the ciphertext from an earlier attempt, and both are
 * checked before reuse. Either path enqueues a unique QuickReplyWorker job under the request key,
 * needing a network connection, then shows a QUEUED status for that key and thread.
 */
package com.alravo.app.notifications;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.messagepush.QuickReplyUtils;
import app.messagepush.ReplyStatus;
import app.messagepush.ReplyStatusNotifier;

public final class QuickReplyReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Only the two quick-reply actions are handled, and any other action is ignored.
        boolean isRetry = Intrinsics.areEqual(intent.getAction(), "com.alravo.app.notifications.QUICK_REPLY_RETRY");
        if (!isRetry && !Intrinsics.areEqual(intent.getAction(), "com.alravo.app.notifications.QUICK_REPLY"))
        {
            return;
        }

        long threadId = intent.getLongExtra("thread_id", 0L);
        long senderId = intent.getLongExtra("sender_id", 0L);
        // A missing extra reads as 0, so a thread or sender that was never supplied fails the
        // positive check.
        if (threadId <= 0L || senderId <= 0L || senderId == Long.MAX_VALUE)
        {
            return;
        }

        String encryptedText = "";
        try
        {
            String requestKey;
            if (isRetry)
            {
                requestKey = intent.getStringExtra("request_key");
                if (requestKey == null)
                {
                    requestKey = "";
                }
                String storedText = intent.getStringExtra("encrypted_text");
                if (storedText != null)
                {
                    encryptedText = storedText;
                }
                // The key must match the fresh-reply form exactly: "qr_" plus 32 lowercase hex
                // digits.
                if (!Pattern.compile("qr_[a-f0-9]{32}").matcher(requestKey).matches())
                {
                    return;
                }

                // Payload layout: 12-byte IV followed by the ciphertext and GCM tag
                byte[] encrypted = Base64.decode(encryptedText, Base64.NO_WRAP);
                // 12 IV bytes plus the 16-byte tag (128 bits) plus at least one ciphertext byte
                // gives 29, so an empty payload is rejected.
                if (encrypted.length < 29)
                {
                    throw new IllegalArgumentException("Invalid quick reply ciphertext");
                }

                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
                SecretKey key = QuickReplyUtils.getOrCreateKey();
                // The IV is the first 12 bytes of the payload, matching what the fresh-reply path
                // puts in front of its ciphertext.
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new javax.crypto.spec.GCMParameterSpec(128, ArraysKt.copyOfRange(encrypted, 0, 12)));
                // The decrypted text is only used to check it. A wrong key or altered bytes make
                // doFinal throw, which is caught below. The worker still gets the original Base64
                // string.
                String validatedText = new String(cipher.doFinal(ArraysKt.copyOfRange(encrypted, 12, encrypted.length)), java.nio.charset.StandardCharsets.UTF_8);
                if (StringsKt.isBlank(validatedText) || validatedText.length() > 1500)
                {
                    return;
                }
            }
            else
            {
                Bundle resultsFromIntent = RemoteInput.getResultsFromIntent(intent);
                CharSequence replyCharSequence;
                String text = resultsFromIntent == null || (replyCharSequence = resultsFromIntent.getCharSequence("alravo.quick_reply.text")) == null ? null : replyCharSequence.toString();
                // Trimming happens before the 1500-character limit, so surrounding whitespace does
                // not count toward it.
                text = text == null ? "" : StringsKt.trim(text).toString();
                if (StringsKt.isBlank(text) || text.length() > 1500)
                {
                    return;
                }

                // A UUID string is 36 lowercase hex characters with 4 hyphens, so removing the
                // hyphens leaves 32 and the key passes the retry pattern.
                requestKey = "qr_" + StringsKt.replace(UUID.randomUUID().toString(), "-", "", false);
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
                // With no parameters given, the GCM cipher makes its own random IV, which is read
                // back after encryption.
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, QuickReplyUtils.getOrCreateKey());
                byte[] encrypted = cipher.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                byte[] iv = cipher.getIV();
                // Builds the IV followed by the ciphertext and tag, the layout the retry path
                // expects.
                byte[] combined = Arrays.copyOf(iv, iv.length + encrypted.length);
                System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
                encryptedText = Base64.encodeToString(combined, Base64.NO_WRAP);
            }

            Data workData = new Data.Builder()
                .putLong("thread_id", threadId)
                .putLong("sender_id", senderId)
                .putInt("notification_id", intent.getIntExtra("notification_id", 0))
                .putString("request_key", requestKey)
                .putString("encrypted_text", encryptedText)
                .build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(QuickReplyWorker.class)
                .setInputData(workData)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 20L, TimeUnit.SECONDS)
                .build();
            // KEEP means a second broadcast with the same key does not replace or duplicate work
            // that is already queued. Failed runs back off exponentially, starting at 20 seconds.
            WorkManager.getInstance(context).enqueueUniqueWork(requestKey, ExistingWorkPolicy.KEEP, request);
            ReplyStatusNotifier.showReplyStatus(
                context,
                requestKey,
                threadId,
                ReplyStatus.QUEUED,
                0L,
                "",
                false
            );
        }
        catch (Exception ex)
        {
            // Only the exception's class name is logged, not its message.
            android.util.Log.w("ALRAVO-QuickReply", "Unable to queue reply (" + ex.getClass().getSimpleName() + ")");
        }
    }
}
