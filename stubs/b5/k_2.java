package b5;

/** Stand-in for datatransport's WorkInitializer/Uploader holder: the event store (i). */
public class k_2 {
  public c5.f_2 i;
}
