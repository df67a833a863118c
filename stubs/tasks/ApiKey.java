package tasks;

/** Stand-in for cloud-messaging's Rpc continuation that ignores the retried result (its singleton). */
public final class ApiKey {
  public static final ApiKey INSTANCE = new ApiKey();

  private ApiKey() {}
}
