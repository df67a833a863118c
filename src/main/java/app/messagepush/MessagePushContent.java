/*
 * Value type for the parts of a message push: the thread it belongs to, the sender name, a preview
 * line and an avatar URL, with field-wise equality and hashing. Static members hold regexes for a
 * message-thread route, HTML line breaks, tags and whitespace runs, plus a set of lowercase
 * generic notification titles.
 */
package app.messagepush;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.Regex;

public final class MessagePushContent {
	/**
	 * Matches a path that starts with /messages/ and a numeric id, captured in group 1, followed
	 * by a slash, a query or the end. For example, /messages/42?x=1 captures 42, while
	 * /messages/42abc does not match, because backtracking the digits never reaches an allowed
	 * follower.
	 */
	public static final Regex threadRouteRegex = new Regex("^/messages/(\\d+)(?:[/?]|$)");
	/**
	 * The (?i) flag makes it case-insensitive, so <BR>, <br/> and <br /> all match.
	 */
	public static final Regex lineBreakRegex = new Regex("(?i)<br\\s*/?>");
	/**
	 * Tag bodies are limited to 1 to 200 characters, so a lone < with no > within that span is not
	 * taken as a tag.
	 */
	public static final Regex htmlTagRegex = new Regex("<[^>]{1,200}>");
	public static final Regex whitespaceRegex = new Regex("\\s+");
	public static final Set genericTitles = SetsKt.setOf(new String[]{"alravo", "new message",
			"private message", "message", "pesan baru", "pesan pribadi baru", "new private message"});
	public final long threadId;
	public final String senderName;
	public final String preview;
	public final String avatarUrl;
	
	public MessagePushContent(long threadId, String senderName, String preview, String avatarUrl) {
		this.threadId = threadId;
		this.senderName = senderName;
		this.preview = preview;
		this.avatarUrl = avatarUrl;
	}
	
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof MessagePushContent) {
				MessagePushContent messagePushContent = (MessagePushContent) obj;
				// Every string field is compared with equals on this instance's value, so each
				// must be non-null here.
				if (this.threadId == messagePushContent.threadId && this.senderName.equals(messagePushContent.senderName) && this.preview.equals(messagePushContent.preview) && this.avatarUrl.equals(messagePushContent.avatarUrl)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	public final int hashCode() {
		long id = this.threadId;
		// Same 31-multiplier scheme as MessageEvent, with avatarUrl's hash added last.
		return this.avatarUrl.hashCode() + ((((((int) (id ^ (id >>> 32))) * 31) + this.senderName.hashCode()) * 31) + this.preview.hashCode()) * 31;
	}
	
	public final String toString() {
		StringBuilder sb = new StringBuilder("MessagePushContent(threadId=");
		sb.append(this.threadId);
		sb.append(", senderName=");
		sb.append(this.senderName);
		sb.append(", preview=");
		sb.append(this.preview);
		sb.append(", avatarUrl=");
		sb.append(this.avatarUrl);
		sb.append(")");
		return sb.toString();
	}
}
