package v4;

/** Stand-in for datatransport's TransportContext as the store lists it. */
public class i_2 {}
