package i3;

/** Stand-in for androidx.sqlite's SupportSQLiteOpenHelper.Factory (create named f). */
public interface c_2 {
  d_2 f(b_2 configuration);
}
