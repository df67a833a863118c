package com.alravo.app.notifications;

import app.runner.b0_2;
import app.runner.c0;
import app.runner.d_2;
import app.runner.j_2;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.b_2;
import android.util.Base64;

import b4.s_2;

import app.platform2.q_2;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

import k4.e;

import m9.i_2;

import app.messagepush.QuickReplyUtils;
import app.messagepush.ReplyStatus;
import app.messagepush.ReplyStatusNotifier;

import s9.a_2;
import s9.f_2;
import s9.n_2;

import z8.h_2;

/**
 * Turns a notification quick reply, or a retry of one, into queued background work; the reply text
 * is only ever passed on AES-GCM encrypted.
 */
public final class QuickReplyReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        boolean isRetry = i_2.a(intent.getAction(), "com.alravo.app.notifications.QUICK_REPLY_RETRY");
        if (!isRetry && !i_2.a(intent.getAction(), "com.alravo.app.notifications.QUICK_REPLY"))
        {
            return;
        }

        long threadId = intent.getLongExtra("thread_id", 0L);
        long senderId = intent.getLongExtra("sender_id", 0L);
        // Missing extras read as 0, so a broadcast without a thread or sender is dropped, as is a
        // sender of Long.MAX_VALUE.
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
                // Retry keys must be "qr_" plus 32 lowercase hex digits; any other key ends the
                // retry silently.
                if (!Pattern.compile("qr_[a-f0-9]{32}").matcher(requestKey).matches())
                {
                    return;
                }

                // Payload layout: 12-byte IV followed by the ciphertext and GCM tag
                byte[] encrypted = Base64.decode(encryptedText, Base64.NO_WRAP);
                // 12-byte IV plus 16-byte GCM tag is 28 bytes, so at least 29 leaves room for one
                // byte of text.
                if (encrypted.length < 29)
                {
                    throw new IllegalArgumentException("Invalid quick reply ciphertext");
                }

                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
                SecretKey key = QuickReplyUtils.getOrCreateKey();
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new javax.crypto.spec.GCMParameterSpec(128, h_2.O(encrypted, 0, 12)));
                String validatedText = new String(cipher.doFinal(h_2.O(encrypted, 12, encrypted.length)), a_2.a);
                // Decrypting only checks the stored reply; a failed tag check throws and ends in
                // the catch below, and the ciphertext is passed on unchanged.
                if (f_2.Q(validatedText) || validatedText.length() > 1500)
                {
                    return;
                }
            }
            else
            {
                Bundle resultsFromIntent = RemoteInput.getResultsFromIntent(intent);
                CharSequence replyCharSequence;
                String text = resultsFromIntent == null || (replyCharSequence = resultsFromIntent.getCharSequence("alravo.quick_reply.text")) == null ? null : replyCharSequence.toString();
                text = text == null ? "" : f_2.a0(text).toString();
                if (f_2.Q(text) || text.length() > 1500)
                {
                    return;
                }

                // A fresh key per first attempt; it names both the enqueued request and the status
                // notification.
                requestKey = "qr_" + n_2.K(UUID.randomUUID().toString(), "-", "");
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is supplied, so the cipher picks one; it is prepended below to give the
                // IV-then-ciphertext layout the retry branch splits.
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, QuickReplyUtils.getOrCreateKey());
                byte[] encrypted = cipher.doFinal(text.getBytes(a_2.a));
                byte[] iv = cipher.getIV();
                byte[] combined = Arrays.copyOf(iv, iv.length + encrypted.length);
                System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
                encryptedText = Base64.encodeToString(combined, Base64.NO_WRAP);
            }

            // Work input carries only the ciphertext, never the plain reply.
            LinkedHashMap<String, Object> inputValues = new LinkedHashMap<>();
            inputValues.put("thread_id", threadId);
            inputValues.put("sender_id", senderId);
            inputValues.put("notification_id", intent.getIntExtra("notification_id", 0));
            inputValues.put("request_key", requestKey);
            inputValues.put("encrypted_text", encryptedText);
            j_2 workData = new j_2(inputValues);
            b_2.C(workData);
            b0_2 builder = new b0_2(QuickReplyWorker.class);
            ((q_2) builder.v).e = workData;
            Object networkDefaults = e.b;
            LinkedHashSet<Object> triggers = new LinkedHashSet<>();
            e networkRequest = new e(null);
            Set<Object> triggerSet = z8.i_2.W(triggers);
            d_2 constraints = new d_2(networkRequest, 2, false, false, false, false, -1L, -1L, triggerSet);
            ((q_2) builder.v).j = constraints;
            builder.k(20L);
            c0 request = builder.a();
            s_2.c(context).b(requestKey, 2, request);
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
            // Any failure, including a bad tag, drops the reply with no status shown and logs only
            // the exception class.
            android.util.Log.w("ALRAVO-QuickReply", "Unable to queue reply (" + ex.getClass().getSimpleName() + ")");
        }
    }
}
