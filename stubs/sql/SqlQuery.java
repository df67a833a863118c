package sql;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/** Stand-in for Room's RoomSQLiteQuery under the name the DAO code gives it (bind is value, index). */
public final class SqlQuery implements SupportSQLiteQuery {
  private final RoomSQLiteQuery query;

  private SqlQuery(RoomSQLiteQuery query) {
    this.query = query;
  }

  public static SqlQuery acquire(String sql, int argumentCount) {
    return new SqlQuery(RoomSQLiteQuery.acquire(sql, argumentCount));
  }

  /**
   * Takes the value first and the index second, the reverse of RoomSQLiteQuery.bindString.
   */
  public void bind(String value, int index) {
    query.bindString(index, value);
  }

  public void release() {
    query.release();
  }

  @Override
  public String getSql() {
    return query.getSql();
  }

  @Override
  public void bindTo(SupportSQLiteProgram statement) {
    query.bindTo(statement);
  }

  @Override
  public int getArgCount() {
    return query.getArgCount();
  }
}
