package v4;

/** Stand-in for datatransport's TransportRuntime: clocks, scheduler, uploader and initializer. */
public final class EventRuntime {
  public final d6.SelectorFunction eventClock;
  public final d6.SelectorFunction uptimeClock;
  public final a5.EventDispatcher dispatcher;
  public final b5.UploadWorker uploader;
  public final com.google.firebase.messaging.w_2 initializer;

  public EventRuntime(d6.SelectorFunction eventClock, d6.SelectorFunction uptimeClock, a5.EventDispatcher dispatcher, b5.UploadWorker uploader, com.google.firebase.messaging.w_2 initializer) {
    this.eventClock = eventClock;
    this.uptimeClock = uptimeClock;
    this.dispatcher = dispatcher;
    this.uploader = uploader;
    this.initializer = initializer;
  }
}
