/*
 * Helpers for the message-notification path: one cancels a thread's notification and its stored
 * history, one builds the history preference key, and one downloads a sender avatar as a small
 * circular bitmap. fetchAvatarBitmap validates the URL with QuickReplyUtils.toAllowedUrl and
 * checks the avatarCache shared with AlravoFirebaseMessagingService. It then fetches over HTTPS,
 * following up to two redirects by hand, and enforces limits on size, content type and dimensions.
 * Finally it downsamples the image and crops it with ReplyStatusNotifier.makeCircleBitmap.
 * Exceptions during the fetch give null instead of propagating.
 */
package app.messagepush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alravo.app.notifications.AlravoFirebaseMessagingService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import androidx.core.app.NotificationManagerCompat;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

public final class NotificationHelper {

    public static final void cancelThreadNotification(Context context, long threadId) {
        // Non-positive thread ids are ignored, so nothing is cancelled or removed for them.
        if (threadId > 0) {
            // The notification id is derived from the thread id into the range 30000 to 49999: the
            // absolute value of Long.hashCode, modulo 20000, plus 30000. For example, thread 12345
            // gives 12345 % 20000 + 30000 = 42345. This cancel only removes a notification posted
            // with a null tag and that same id.
            NotificationManagerCompat.from(context).cancel(null, (Math.abs(Long.hashCode(threadId)) % 20000) + 30000);
            // Also drops the thread's stored history under historyPreferenceKey. apply writes to
            // disk asynchronously.
            context.getSharedPreferences("alravo_message_notifications", Context.MODE_PRIVATE).edit().remove(historyPreferenceKey(threadId)).apply();
        }
    }

    public static final Bitmap fetchAvatarBitmap(String url) {
        URL allowedUrl = QuickReplyUtils.toAllowedUrl(url);
        if (allowedUrl == null) {
            return null;
        }
        // The cache key is the first validated URL, kept even after redirects, so a later call
        // with the same URL hits the cache.
        String cacheKey = allowedUrl.toString();
        URL currentUrl = allowedUrl;
        Bitmap bitmap;
        // Every access to the shared cache locks on it. The lock is not held during the download,
        // so two callers can fetch the same URL at once, and the later put wins.
        synchronized (AlravoFirebaseMessagingService.avatarCache) {
            bitmap = AlravoFirebaseMessagingService.avatarCache.get(cacheKey);
        }
        if (bitmap != null) {
            return bitmap;
        }
        // Redirects are followed manually so every target is validated again.
        for (int i = 0; i <= 2; i++) {
            // The loop makes three passes: the first request plus up to two redirects. A redirect
            // on the third pass leaves the loop and returns null.
            try {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) currentUrl.openConnection();
                httpsURLConnection.setConnectTimeout(1800);
                httpsURLConnection.setReadTimeout(2200);
                // Automatic redirects are off so that each Location target passes through
                // toAllowedUrl before it is requested.
                httpsURLConnection.setInstanceFollowRedirects(false);
                boolean hasBounds = true;
                httpsURLConnection.setUseCaches(true);
                httpsURLConnection.setRequestProperty("User-Agent", "ALRAVO-Android");
                try {
                    int responseCode = httpsURLConnection.getResponseCode();
                    // Only these five redirect codes are followed. Other 3xx codes, such as 304,
                    // fall to the next branch and return null.
                    if (CollectionsKt.listOf(new Integer[]{301, 302, 303, 307, 308}).contains(responseCode)) {
                        String headerField = httpsURLConnection.getHeaderField("Location");
                        if (headerField == null) {
                            return null;
                        }
                        URL redirectUrl = QuickReplyUtils.toAllowedUrl(new URL(currentUrl, headerField).toString());
                        if (redirectUrl == null) {
                            return null;
                        }
                        currentUrl = redirectUrl;
                    } else if (200 > responseCode || responseCode >= 300 || httpsURLConnection.getContentLengthLong() > AlravoFirebaseMessagingService.MAX_AVATAR_BYTES) {
                        return null;
                    } else {
                        String contentType = httpsURLConnection.getContentType();
                        if (contentType != null) {
                            contentType = contentType.toLowerCase(Locale.ROOT);
                        }
                        if (contentType == null) {
                            contentType = "";
                        }
                        // A missing content type is accepted. A present one must start with image/
                        // after lowercasing.
                        if (contentType.length() > 0 && !StringsKt.startsWith(contentType, "image/", false)) {
                            return null;
                        }
                        byte[] buffer = new byte[8192];
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        InputStream inputStream = httpsURLConnection.getInputStream();
                        boolean tooLarge = false;
                        try {
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                } else if (byteArrayOutputStream.size() + read > AlravoFirebaseMessagingService.MAX_AVATAR_BYTES) {
                                    tooLarge = true;
                                    break;
                                } else {
                                    byteArrayOutputStream.write(buffer, 0, read);
                                }
                            }
                        } catch (Throwable readError) {
                            // closeFinally closes the stream and keeps the read error as the one
                            // rethrown.
                            CloseableKt.closeFinally(inputStream, readError);
                            throw readError;
                        }
                        inputStream.close();
                        if (tooLarge) {
                            return null;
                        }
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first pass reads only the header to get dimensions, without
                        // allocating pixels. Undecodable data leaves outWidth at -1, which the
                        // check below rejects.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                        int outWidth = options.outWidth;
                        // Each side must be 1 to 4096 pixels.
                        if (1 > outWidth || outWidth >= 4097) {
                            return null;
                        }
                        int outHeight = options.outHeight;
                        if (1 > outHeight || outHeight >= 4097) {
                            return null;
                        }
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        int width = options.outWidth;
                        int height = options.outHeight;
                        if (width <= 0 || height <= 0) {
                            hasBounds = false;
                        }
                        int sampleSize;
                        if (hasBounds) {
                            // Halve until both sides fit within 288 pixels.
                            int scale = 1;
                            while (true) {
                                // For example, 1000x600 does not fit at scale 1 or 2 (1000 / 2 =
                                // 500 > 288) but fits at 4 (250x150), so inSampleSize becomes 4.
                                // With sides capped at 4096, the loop stops by scale 16 at the
                                // latest (4096 / 16 = 256), well before the 1048576 cap.
                                if (width / scale <= 288 && height / scale <= 288) {
                                    break;
                                }
                                scale *= 2;
                                if (scale >= 1048576) {
                                    break;
                                }
                            }
                            sampleSize = scale;
                        } else {
                            sampleSize = 1;
                        }
                        options2.inSampleSize = sampleSize;
                        Bitmap decoded = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options2);
                        if (decoded == null) {
                            return null;
                        }
                        Bitmap circle;
                        // The downsampled bitmap is recycled even if drawing throws, because only
                        // the 144x144 circle is cached and returned.
                        try {
                            circle = ReplyStatusNotifier.makeCircleBitmap(decoded);
                        } finally {
                            decoded.recycle();
                        }
                        synchronized (AlravoFirebaseMessagingService.avatarCache) {
                            AlravoFirebaseMessagingService.avatarCache.put(cacheKey, circle);
                        }
                        return circle;
                    }
                } finally {
                    // Runs on every exit from the inner try, including each early return.
                    httpsURLConnection.disconnect();
                }
            } catch (Exception unused) {
                return null;
            }
        }
        return null;
    }

    public static String historyPreferenceKey(long threadId) {
        StringBuilder sb = new StringBuilder();
        // Produces keys such as history_v3_thread_42. cancelThreadNotification removes the key
        // built here.
        sb.append("history_v3_thread_");
        sb.append(threadId);
        return sb.toString();
    }
}
