/*
 * Posts and updates the low-priority notification that tracks a quick reply's delivery, and draws
 * circular avatar bitmaps for notifications. showReplyStatus registers the reply-delivery channel,
 * maps the status to localized text, and posts with the request key as tag and a fixed id, so each
 * later status for the same key replaces the earlier notice. A failed reply that can be retried
 * gets a Retry action that broadcasts to QuickReplyReceiver. That broadcast carries the thread,
 * sender, key and encrypted text. NotificationHelper uses makeCircleBitmap to shape downloaded
 * avatars.
 */
package app.messagepush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.alravo.app.MainActivity;
import com.alravo.app.R;
import com.alravo.app.notifications.QuickReplyReceiver;

import java.util.regex.Pattern;

public final class ReplyStatusNotifier {
	public static final void showReplyStatus(Context context, String requestKey, long threadId, ReplyStatus replyStatus, long senderId, String encryptedText, boolean canRetry) {
		int statusRes;
		// The request key must be qr_ followed by exactly 32 lowercase hex digits, otherwise
		// nothing is posted. The key is then embedded in data URIs and used as the notification
		// tag.
		Pattern requestKeyPattern = Pattern.compile("qr_[a-f0-9]{32}");
		if (requestKeyPattern.matcher(requestKey).matches()) {
			// Channels exist only from API 26. Registering again with the current localized name
			// keeps the channel label in the chosen language.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
				NotificationChannel channel = NotificationChannels.createReplyDeliveryChannel(NotificationStrings.getLocalizedString(context, R.string.quick_reply_delivery_channel));
				notificationManager.createNotificationChannel(channel);
			}
			// Ordinals 0 to 3 map to the queued, sending, sent and failed texts, so this switch
			// depends on the declaration order of ReplyStatus. Any other ordinal throws.
			switch (replyStatus.ordinal()) {
				case 0:
					statusRes = R.string.quick_reply_queued;
					break;
				case 1:
					statusRes = R.string.quick_reply_sending;
					break;
				case 2:
					statusRes = R.string.quick_reply_sent;
					break;
				case 3:
					statusRes = R.string.quick_reply_failed;
					break;
				default:
					throw new kotlin.NoWhenBranchMatchedException();
			}
			Intent intent = new Intent(context, MainActivity.class);
			// Every notice shares request code 0, and PendingIntent matching ignores extras. A
			// data URI per request key keeps each reply's intent distinct, so FLAG_UPDATE_CURRENT
			// refreshes only the same key's extras.
			intent.setData(Uri.parse("alravo://reply-status/" + requestKey + "/open"));
			// Tells MainActivity to open the reply's thread, for example /messages/42.
			intent.putExtra("com.alravo.app.extra.INTERNAL_ROUTE", "/messages/" + threadId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alravo_reply_delivery");
			builder.setSmallIcon(R.drawable.ic_alravo_notification);
			builder.setContentTitle(NotificationStrings.getLocalizedString(context, R.string.quick_reply_status_title));
			builder.setContentText(NotificationStrings.getLocalizedString(context, statusRes));
			builder.setContentIntent(contentIntent);
			builder.setCategory("status");
			builder.setPriority(NotificationCompat.PRIORITY_LOW);
			builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
			builder.setGroup("alravo_reply_status");
			builder.setSilent(true);
			builder.setOnlyAlertOnce(true);
			// Sent and failed notices are dismissed on tap. Queued and sending notices stay until
			// a later status replaces them.
			builder.setAutoCancel(replyStatus == ReplyStatus.SENT || replyStatus == ReplyStatus.FAILED);
			builder.setOngoing(false);
			if (replyStatus == ReplyStatus.SENDING) {
				// Shows an indeterminate bar. The max and progress values are ignored in that
				// mode.
				builder.setProgress(0, 0, true);
			}
			if (replyStatus == ReplyStatus.SENT) {
				// A sent notice also removes itself after 30 seconds.
				builder.setTimeoutAfter(30000L);
			}
			// Retry is offered only when a resend has all it needs: the caller allows it, sender
			// and thread ids are positive, and the encrypted text is non-empty.
			if (replyStatus == ReplyStatus.FAILED && canRetry && senderId > 0 && threadId > 0 && encryptedText.length() > 0) {
				Intent intent2 = new Intent(context, QuickReplyReceiver.class);
				intent2.setAction("com.alravo.app.notifications.QUICK_REPLY_RETRY");
				// The /retry suffix gives each request key its own retry broadcast, separate from
				// other replies despite the shared request code.
				intent2.setData(Uri.parse("alravo://reply-status/" + requestKey + "/retry"));
				intent2.putExtra("thread_id", threadId);
				intent2.putExtra("sender_id", senderId);
				intent2.putExtra("request_key", requestKey);
				intent2.putExtra("encrypted_text", encryptedText);
				PendingIntent retryIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				String retryLabel = NotificationStrings.getLocalizedString(context, R.string.quick_reply_retry);
				NotificationCompat.Action retryAction = new NotificationCompat.Action(IconCompat.createWithResource(null, "", android.R.drawable.ic_menu_rotate), retryLabel, retryIntent);
				builder.addAction(retryAction);
			}
			// Because the main notice is VISIBILITY_PRIVATE, the lock screen shows this version,
			// with a generic title and a privacy text instead of the status.
			NotificationCompat.Builder publicBuilder = new NotificationCompat.Builder(context, "alravo_reply_delivery");
			publicBuilder.setSmallIcon(R.drawable.ic_alravo_notification);
			publicBuilder.setContentTitle("ALRAVO");
			publicBuilder.setContentText(NotificationStrings.getLocalizedString(context, R.string.quick_reply_private));
			builder.setPublicVersion(publicBuilder.build());
			try {
				// The tag plus fixed id 61024 identify one notice per request key, so different
				// replies show side by side. A SecurityException from notify is swallowed, so a
				// status update never throws to the caller.
				NotificationManagerCompat.from(context).notify(requestKey, 61024, builder.build());
			} catch (SecurityException unused) {
			}
		}
	}
	
	/**
	 * Fills a 144x144 circle with the centred source. The scale is the larger ratio, so the
	 * shorter side fills the square. For example, 288x144 gives max(0.5, 1.0) = 1.0 and an x
	 * offset of (144 - 288) / 2 = -72. A zero-sized source throws IllegalArgumentException.
	 */
	public static final Bitmap makeCircleBitmap(Bitmap bitmap) {
		int size = 144;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Failed requirement.");
		}
		float sizeF = size;
		float max = Math.max(sizeF / width, sizeF / height);
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// CLAMP would stretch edge pixels only if the scaled image left gaps. Scaling by the
		// larger ratio covers the square, so no gaps appear.
		BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setScale(max, max);
		matrix.postTranslate((sizeF - (width * max)) / 2.0f, (sizeF - (max * height)) / 2.0f);
		bitmapShader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(bitmapShader);
		// Only the inscribed circle is painted, so the corners of the ARGB_8888 bitmap stay
		// transparent.
		new Canvas(circle).drawCircle(sizeF / 2.0f, sizeF / 2.0f, sizeF / 2.0f, paint);
		return circle;
	}
}
