package a4;

/** Stand-in for datatransport's WorkScheduler (schedule named A). */
public interface m0_2 {
  void A(v4.i_2 context, int attempt, boolean force);
}
