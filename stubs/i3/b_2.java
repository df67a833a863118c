package i3;

/** Stand-in for androidx.sqlite's SupportSQLiteOpenHelper.Configuration: name (e), callback (f). */
public final class b_2 {
  public final Object e;
  public final Object f;

  public b_2(Object name, Object callback) {
    this.e = name;
    this.f = callback;
  }
}
