package app.messagepush;

/**
 * Result for one notification reply attempt.
 */
public enum ReplyResult {
  /**
   * Declaration order sets ordinal values; keep it if ordinals are stored or compared.
   */
  SENT,
  RETRY,
  FAILED,
}
