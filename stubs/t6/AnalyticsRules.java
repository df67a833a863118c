package t6;

import j6.FixedList;
import java.util.Set;

/**
 * Stand-in for the analytics connector's rules (not public there): the origins a connector caller
 * may not log under (the measurement SDK's own), the event names reserved by Analytics, and the
 * parameter keys a logged event may not carry.
 */
public final class AnalyticsRules {
  private AnalyticsRules() {}

  public static final Set<String> blockedOrigins = Set.of("auto", "app", "am");

  public static final Set<String> blockedEvents = Set.of("ad_activeview", "ad_click", "ad_exposure",
      "ad_query", "ad_reward", "adunit_exposure", "app_background", "app_clear_data", "app_exception",
      "app_remove", "app_store_refund", "app_store_subscription_cancel",
      "app_store_subscription_convert", "app_store_subscription_renew", "app_update", "app_upgrade",
      "dynamic_link_app_open", "dynamic_link_app_update", "dynamic_link_first_open", "error",
      "first_open", "first_visit", "in_app_purchase", "notification_dismiss",
      "notification_foreground", "notification_open", "notification_receive", "os_update",
      "session_start", "session_start_with_rollout", "user_engagement");

  public static final FixedList restrictedParams = FixedList.of("_r", "_dbg");
}
