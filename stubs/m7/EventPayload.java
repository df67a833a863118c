package m7;

/** Stand-in for firebase-messaging's MessagingClientEventExtension, the logged event's payload. */
public final class EventPayload {}
