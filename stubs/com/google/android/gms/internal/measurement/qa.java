package com.google.android.gms.internal.measurement;

import java.util.Map;

/** Stand-in for datatransport's EventInternal builder (named qa): transport name, code, payload, times, metadata. */
public final class qa {
  public String a;
  public Integer b;
  public Object c;
  public long d;
  public long e_2;
  public Map<String, String> f;

  public v4.EventRecord k() {
    return new v4.EventRecord(a, b, (v4.EncodedPayload) c, d, e_2, f);
  }
}
