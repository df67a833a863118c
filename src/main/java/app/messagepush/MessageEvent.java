/*
 * Immutable value that holds one message's id, text and send time, with value-based equality,
 * hashing and a readable string form. EventTimeComparator sorts these by send time.
 */
package app.messagepush;

public final class MessageEvent {
	public final long messageId;
	public final String text;
	public final long sentAtMillis;
	
	public MessageEvent(long messageId, long sentAtMillis, String text) {
		this.messageId = messageId;
		this.text = text;
		this.sentAtMillis = sentAtMillis;
	}
	
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof MessageEvent) {
				MessageEvent messageEvent = (MessageEvent) obj;
				// All three fields must match. Text is compared with String.equals, so a null text
				// on this side throws NullPointerException.
				if (this.messageId == messageEvent.messageId && this.text.equals(messageEvent.text) && this.sentAtMillis == messageEvent.sentAtMillis) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	public final int hashCode() {
		long id = this.messageId;
		long sentAt = this.sentAtMillis;
		// Uses the usual multiply-by-31 chain. Each long is folded by XOR of its high and low 32
		// bits, the same result as Long.hashCode.
		return ((((int) (id ^ (id >>> 32))) * 31) + this.text.hashCode()) * 31 + ((int) (sentAt ^ (sentAt >>> 32)));
	}
	
	public final String toString() {
		StringBuilder sb = new StringBuilder("Event(messageId=");
		sb.append(this.messageId);
		sb.append(", text=");
		sb.append(this.text);
		sb.append(", sentAtMillis=");
		sb.append(this.sentAtMillis);
		sb.append(")");
		return sb.toString();
	}
}
