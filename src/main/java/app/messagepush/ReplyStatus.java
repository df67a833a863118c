package app.messagepush;

/**
 * Delivery states of a local quick reply.
 */
public enum ReplyStatus {
  /**
   * Declaration order sets ordinal values; keep it if ordinals are stored or compared.
   */
  QUEUED,
  SENDING,
  SENT,
  FAILED,
}
