package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.MediaColumns;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks: the
 * MediaStore collections the app publishes into (MediaStore.Downloads). A row is a real file at
 * RELATIVE_PATH/DISPLAY_NAME below Environment.getExternalStorageDirectory(), created on insert;
 * the rows live as long as the provider. It answers insert, query (one item, or a collection
 * with a "column=? AND column=value" selection) of the row's columns plus _size and
 * date_modified (the file's length and time),
 * update (IS_PENDING and the other columns), delete (the file too) and openFile.
 */
public final class MediaProvider extends ContentProvider {
  public static final String AUTHORITY = "media";
  private static final String[] COLUMNS = {MediaColumns._ID, MediaColumns.DISPLAY_NAME,
      MediaColumns.RELATIVE_PATH, MediaColumns.MIME_TYPE, MediaColumns.SIZE, MediaColumns.IS_PENDING};
  private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
  private long nextId = 1;

  @Override
  public boolean onCreate() {
    return true;
  }

  /** A new row and its empty file; the item's URI is the collection's with the row id. */
  @Override
  public synchronized Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues(values);
    if (row.getAsString(MediaColumns.RELATIVE_PATH) == null) {
      row.put(MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/");
    }
    if (row.getAsInteger(MediaColumns.IS_PENDING) == null) {
      row.put(MediaColumns.IS_PENDING, 0);
    }
    File file = fileOf(row);
    try {
      file.getParentFile().mkdirs();
      if (!file.createNewFile()) {
        throw new IllegalStateException("Failed to create " + file);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    long id = nextId++;
    row.put(MediaColumns._ID, id);
    rows.put(id, row);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
    for (ContentValues row : matching(uri, selection, selectionArgs)) {
      Object[] values = new Object[cursor.getColumnCount()];
      for (int i = 0; i < values.length; i++) {
        String column = cursor.getColumnName(i);
        values[i] = column.equals(MediaColumns.SIZE) ? fileOf(row).length()
            : column.equals(MediaColumns.DATE_MODIFIED) ? fileOf(row).lastModified() / 1000 : row.get(column);
      }
      cursor.addRow(values);
    }
    return cursor;
  }

  @Override
  public synchronized String getType(Uri uri) {
    List<ContentValues> found = matching(uri, null, null);
    return found.isEmpty() ? null : found.get(0).getAsString(MediaColumns.MIME_TYPE);
  }

  @Override
  public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    List<ContentValues> found = matching(uri, selection, selectionArgs);
    for (ContentValues row : found) {
      row.putAll(values);
    }
    return found.size();
  }

  /** Removes the rows and their files. */
  @Override
  public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
    List<ContentValues> found = matching(uri, selection, selectionArgs);
    for (ContentValues row : found) {
      rows.remove(row.getAsLong(MediaColumns._ID));
      fileOf(row).delete();
    }
    return found.size();
  }

  @Override
  public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    List<ContentValues> found = matching(uri, null, null);
    if (found.isEmpty()) {
      throw new FileNotFoundException("No item at " + uri);
    }
    return ParcelFileDescriptor.open(fileOf(found.get(0)), ParcelFileDescriptor.parseMode(mode));
  }

  /**
   * The item a URI ending in a row id names, or the collection's rows whose columns equal the
   * selection's values (a ? takes the next argument).
   */
  private List<ContentValues> matching(Uri uri, String selection, String[] selectionArgs) {
    List<ContentValues> found = new ArrayList<>();
    String last = uri.getLastPathSegment();
    if (last != null && last.matches("\\d+")) {
      ContentValues row = rows.get(Long.parseLong(last));
      if (row != null) {
        found.add(row);
      }
      return found;
    }
    String[] terms = selection == null ? new String[0] : selection.split("(?i)\\s+AND\\s+");
    rows: for (ContentValues row : rows.values()) {
      int arg = 0;
      for (String term : terms) {
        String[] sides = term.split("=", 2);
        String value = sides[1].trim().equals("?") ? selectionArgs[arg++] : sides[1].trim();
        if (!value.equals(row.getAsString(sides[0].trim()))) {
          continue rows;
        }
      }
      found.add(row);
    }
    return found;
  }

  private static File fileOf(ContentValues row) {
    return new File(new File(Environment.getExternalStorageDirectory(),
        row.getAsString(MediaColumns.RELATIVE_PATH)), row.getAsString(MediaColumns.DISPLAY_NAME));
  }
}
