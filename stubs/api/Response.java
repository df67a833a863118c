package api;

import com.google.android.gms.common.api.Status;

/** Stand-in for play-services-base's ApiException as a pending call fails with it: the status. */
public final class Response extends Exception {
  public final Status status;

  public Response(Status status) {
    // The message here is the status's toString, whereas ApiException builds it from the status
    // code and status message.
    super(status.toString());
    this.status = status;
  }
}
