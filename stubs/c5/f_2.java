package c5;

import android.database.sqlite.SQLiteDatabase;

/** Stand-in for datatransport's SQLiteEventStore: its database (a), clock (u) and contexts (e). */
public class f_2 {
  public SQLiteDatabase database;
  public Clock u;

  public SQLiteDatabase a() {
    return database;
  }

  /** The transport contexts the query of the given kind yields. */
  public Iterable e(a4.g_2 query) {
    return java.util.Collections.emptyList();
  }

  /** Stand-in for datatransport's Clock (getTime named h). */
  public static class Clock {
    public long h() {
      return System.currentTimeMillis();
    }
  }
}
