/*
 * Static helpers for quick-reply notifications whose only shared state is keyLock. Reply text goes
 * through a filter that drops blank, untimed and system texts, then a merge that skips replies
 * already present by id or by matching text and time, then a bounded, sorted history. A keystore
 * helper fetches or creates one AES key under a fixed alias while holding keyLock, and a URL check
 * admits only https links on a fixed list of hosts.
 */
package app.messagepush;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.net.URL;
import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Utility helpers for building and resolving messaging style notifications.
 */
public abstract class QuickReplyUtils {
  /**
   * getOrCreateKey both looks up and generates under this alias, so changing it leaves any key
   * already stored unreachable.
   */
  private static final String KEY_ALIAS = "alravo_quick_reply_v1";

  private static final String KEY_STORE_PROVIDER = "AndroidKeyStore";

  /**
   * Replies are cut to this many characters after trimming and before the blank and system checks.
   */
  private static final int MAX_TEXT_LENGTH = 1500;

  /**
   * Guards the check-then-generate sequence in getOrCreateKey so that two threads cannot each
   * create a key for the alias.
   */
  public static final Object keyLock = new Object();

  /**
   * Merges transcript events using message ids first so a resent reply does
   * not duplicate the notification conversation, then falls back to text plus
   * timestamp for notifications that arrived without ids.
   */
  public static List mergeMessages(
    List existing,
    long messageId,
    String replyText,
    long sentAtMillis,
    int maxMessages
  ) {
    ArrayList filtered = new ArrayList<>();
    Iterator iterator = existing.iterator();
    while (iterator.hasNext()) {
      Object item = iterator.next();
      // The cast throws ClassCastException if existing holds anything other than MessageEvent.
      MessageEvent event = (MessageEvent) item;
      if (
        event.sentAtMillis > 0L &&
        !StringsKt.isBlank(event.text) &&
        !isSystemMessage(event.text)
      ) {
        filtered.add(item);
      }
    }

    // Trimming first means leading spaces don't use up the 1500-character limit.
    String trimmed = StringsKt.take(StringsKt.trim(replyText).toString(), MAX_TEXT_LENGTH);
    boolean shouldDropReply =
      StringsKt.isBlank(trimmed) ||
      isSystemMessage(trimmed) ||
      sentAtMillis <= 0L;
    // Clamps the history size to 1..10: a value of 0 gives 1, and 25 gives 10.
    int safeMax = RangesKt.coerceIn(maxMessages, 1, 10);
    // A reply that is blank, a system message, or untimed (sentAtMillis 0 or less) is not added,
    // but the cleaned history is still returned.
    if (shouldDropReply) return CollectionsKt.takeLast(filtered, safeMax);

    // A positive id already present means the reply was recorded before. The history comes back
    // without a second copy and without re-sorting.
    if (messageId > 0L && !filtered.isEmpty()) {
      for (int index = 0; index < filtered.size(); index++) {
        if (((MessageEvent) filtered.get(index)).messageId == messageId) {
          return CollectionsKt.takeLast(filtered, safeMax);
        }
      }
    }

    // Only replies without an id use this fallback, and only against the last entry in list order.
    // For example, last (id 0, text ok, at 10000) and a reply ok at 13000 differ by 3000 ms, which
    // is at most 5000, so the reply counts as a duplicate.
    if (messageId <= 0L) {
      MessageEvent last =
        (MessageEvent) (filtered.isEmpty() ? null : filtered.get(filtered.size() - 1));
      if (
        last != null &&
        last.messageId <= 0L &&
        last.text.equals(trimmed) &&
        Math.abs(last.sentAtMillis - sentAtMillis) <= 5000L
      ) {
        return CollectionsKt.takeLast(filtered, safeMax);
      }
    }

    // The stored text is the trimmed, truncated form, so later fallback comparisons are made
    // against it.
    MessageEvent reply = new MessageEvent(messageId, sentAtMillis, trimmed);
    ArrayList combined = new ArrayList<>(filtered.size() + 1);
    combined.addAll(filtered);
    combined.add(reply);
    // The list is re-sorted after the append, so the reply's position follows EventTimeComparator
    // rather than arrival order.
    List updated = CollectionsKt.sortedWith(combined, new EventTimeComparator());
    // takeLast keeps the final safeMax entries of the sorted list and drops any before them.
    return CollectionsKt.takeLast(updated, safeMax);
  }

  /**
   * Identifies messages that should not be shown in a notification history.
   */
  public static boolean isSystemMessage(String message) {
    // Matching uses the trimmed text lower-cased with Locale.ROOT, so case and surrounding spaces
    // don't matter.
    String normalized = StringsKt.trim(message).toString().toLowerCase(Locale.ROOT);
    // matches requires the whole string to fit: any non-empty prefix, the fixed phrase, and an
    // optional final period or exclamation mark.
    Pattern pattern = Pattern.compile(".+ mengirim pesan pribadi kepadamu[.!]?");
    return pattern.matcher(normalized).matches() ||
      normalized.equals("new private message") ||
      normalized.equals("pesan pribadi baru");
  }

  /**
   * Returns a compact one-line preview suitable for notification summaries.
   */
  public static String previewText(String message, int limit) {
    // Three MessagePushContent regexes are applied in turn (replace with a space, delete, replace
    // with a space), and the trimmed result is then cut to limit characters.
    String withoutLineBreaks = MessagePushContent.lineBreakRegex.replace(message, " ");
    String withoutHtmlTags = MessagePushContent.htmlTagRegex.replace(withoutLineBreaks, "");
    String collapsed =
      StringsKt.trim(MessagePushContent.whitespaceRegex.replace(withoutHtmlTags, " ")).toString();
    // limit counts characters, and take throws IllegalArgumentException for a negative limit.
    return StringsKt.take(collapsed, limit);
  }

  public static SecretKey getOrCreateKey() {
    try {
      SecretKey key;
      // Lookup and creation both run under keyLock, so concurrent callers get the same stored key.
      synchronized (keyLock) {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
        key = null;
        // An AndroidKeyStore instance must be loaded, here with a null parameter, before getKey
        // can be called.
        keyStore.load(null);
        Key existingKey = keyStore.getKey(KEY_ALIAS, null);
        // If the alias is missing or holds something other than a SecretKey, key stays null and a
        // new key is generated under the alias.
        if (existingKey instanceof SecretKey) {
          key = (SecretKey) existingKey;
        }
        if (key == null) {
          KeyGenerator keyGenerator =
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE_PROVIDER);
          // The key is 256-bit AES for encrypt and decrypt, limited to GCM with no padding, so any
          // cipher using it must be AES/GCM/NoPadding.
          KeyGenParameterSpec spec =
            new KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
              )
              .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
              .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
              .setKeySize(256)
              .build();
          keyGenerator.init(spec);
          key = keyGenerator.generateKey();
        }
      }
      return key;
    } catch (Throwable error) {
      throw QuickReplyUtils.<RuntimeException>sneakyThrow(error);
    }
  }

  public static URL toAllowedUrl(String raw) {
    String trimmed = StringsKt.trim(raw).toString();
    // Empty strings and strings starting with // return null before any parsing.
    if (trimmed.length() == 0 || StringsKt.startsWith(trimmed, "//", false)) return null;
    URL parsed;
    try {
      // A single leading slash marks a site-relative path: /img/a.png becomes the fixed https base
      // followed by /img/a.png.
      if (StringsKt.startsWith(trimmed, "/", false)) {
        parsed = new URL("https://media-site.example".concat(trimmed));
      } else {
        parsed = new URL(trimmed);
      }
    } catch (Exception e) {
      return null;
    }
    // The scheme must be https in any case, so http or ftp links return null.
    if (!parsed.getProtocol().toLowerCase(Locale.ROOT).equals("https")) return null;
    // getPort is -1 when no port is written, so only a missing port or an explicit 443 passes;
    // :8443 fails.
    if (parsed.getPort() != -1 && parsed.getPort() != 443) return null;
    // Any user-info part, as in user@host, rejects the URL.
    if (parsed.getUserInfo() != null) return null;

    String host = StringsKt.trimEnd(parsed.getHost().toLowerCase(Locale.ROOT), '.');
    // Exact matches cover the bare hosts. The suffix checks start with a dot, so cdn.x.example
    // matches .x.example but otherx.example does not.
    boolean allowed =
      host.equals("media-site.example") ||
        host.equals("www.media-site.example") ||
        host.equals("graph.facebook.com") ||
        host.equals("gravatar.com") ||
        StringsKt.endsWith(host, ".fbcdn.net", false) ||
        host.endsWith(".fbsbx.com") ||
        host.endsWith(".googleusercontent.com") ||
        host.endsWith(".ggpht.com") ||
        host.endsWith(".gravatar.com");
    return allowed ? parsed : null;
  }

  // Rethrows checked keystore exceptions without wrapping them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
