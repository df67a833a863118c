/*
 * Static helpers for choosing and checking a download location, working with Play services tasks,
 * and assorted utilities. The location lives in a private preferences file: savedTreeUri and
 * savedDisplayName read it, and hasCustomLocation tests the uri for content. resolveTreeUri
 * confirms that a persisted read and write grant still exists and that the tree's root can be
 * queried, and describeLocation combines these results into a JSON summary. The task helpers build
 * completed tasks, run a Callable on an executor and block for a result, and getTaskResult maps
 * success, cancellation and failure. Other helpers cover int parsing and range checks,
 * RecyclerView scroll metrics, stream copying, EXIF-aware bitmap decoding and registering three
 * HttpAuthHandler message channels.
 */
package app.download;

import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.UserManager;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.media3.common.ParserException;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.MoreExecutors;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.alravo.app.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import app.codec.StandardCodec;
import app.registrar.CodecProvider;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is abstract only because of the instance operations at the end; every helper above is
 * static and needs no instance.
 */
public abstract class DownloadHelpers {
   /**
    * Builds a task that has already succeeded with result, so await and getTaskResult return
    * result at once without blocking.
    */
   public static Task forResult(Object result) {
      TaskCompletionSource task = new TaskCompletionSource();
      task.setResult(result);
      return task.getTask();
   }

   /**
    * Assembles four bytes big-endian into an int: 0x01, 0x02, 0x03, 0x04 give 0x01020304 =
    * 16909060. b2 to b4 are masked with 0xff so their sign bits don't spread into higher bytes. b1
    * needs no mask because its extended bits shift past bit 31, and its top bit becomes the sign
    * of the result.
    */
   public static int fromBytes(byte b1, byte b2, byte b3, byte b4) {
      return b1 << 24 | (b2 & 0xff) << 16 | (b3 & 0xff) << 8 | b4 & 0xff;
   }

   // Maps a single-bit type flag to its bit position.
   public static int typeIndex(int type) {
       // Accepts only the powers of two from 1 to 512; 64 gives 6. Any other value throws an
       // IllegalArgumentException.
       return switch (type) {
           case 1 -> 0;
           case 2 -> 1;
           case 4 -> 2;
           case 8 -> 3;
           case 16 -> 4;
           case 32 -> 5;
           case 64 -> 6;
           case 128 -> 7;
           case 256 -> 8;
           case 512 -> 9;
           default -> {
               Preconditions.checkArgument(false, "type needs to be >= FIRST and <= LAST, type=" + type);
               yield 0;
           }
       };
   }

   /**
    * True when the trimmed saved tree uri has content. It doesn't check that the folder is still
    * reachable; resolveTreeUri does that.
    */
   public static boolean hasCustomLocation(Context context) {
      // This getClass call, and the same call in later methods, only forces a NullPointerException
      // on a null argument before any other work.
      context.getClass();
      return !StringsKt.isBlank(savedTreeUri(context));
   }

   /**
    * Reads UserManager.isUserUnlocked, which is false after boot until the user first unlocks the
    * device.
    */
   public static boolean isUserUnlocked(Context context) {
      return context.getSystemService(UserManager.class).isUserUnlocked();
   }

   public static String queryDisplayName(Context context, Uri uri) {
      Cursor cursor;
      // Returns "" when the document uri can't be built, the query fails, or it finds no row. A
      // null column becomes "" before it is trimmed.
      try {
         // Builds the uri of the tree's root document, which is the row that holds the folder's
         // display name.
         Uri documentUri = DocumentsContract
               .buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
         cursor = context.getContentResolver()
               .query(documentUri, new String[]{"_display_name"}, null, null, null);
         if (cursor == null) {
            return "";
         }
      } catch (Exception e) {
         return "";
      }
      String safeName;
      try {
         if (!cursor.moveToFirst()) {
            safeName = "";
         } else {
            String name = cursor.getString(0);
            safeName = StringsKt.trim(name == null ? "" : name).toString();
         }
      } catch (Throwable e) {
         // Closes the cursor and then rethrows. An Exception raised while reading ends as "",
         // while an Error leaves the method.
         try {
            CloseableKt.closeFinally(cursor, e);
            throw e;
         } catch (Exception ex) {
            return "";
         }
      }
      // The cursor is closed here only on the normal path, and a failure to close also yields "".
      try {
         cursor.close();
      } catch (Exception e) {
         return "";
      }
      return safeName;
   }

   /**
    * Sets the slots from from up to, but not including, to to null; from >= to changes nothing.
    * Indexes are not checked here.
    */
   public static final void clearRange(Object[] array, int from, int to) {
      array.getClass();
      for (; from < to; from++) {
         array[from] = null;
      }
   }

   /**
    * Passes the styles that ids look up in the map to an l2.g_2's a method. With no base style,
    * one id returns the map entry itself, several ids go into a new object, and null or empty ids
    * return null. With a base style, each entry goes to style.a and style itself is returned; null
    * or empty ids leave it untouched. An id missing from the map passes null to a.
    */
   public static l2.g_2 combineStyles(l2.g_2 style, String[] ids, Map styles) {
      int i = 0;
      if (style == null) {
         if (ids == null) {
            return null;
         }
         if (ids.length == 1) {
            return (l2.g_2) styles.get(ids[0]);
         }
         if (ids.length > 1) {
            l2.g_2 combined = new l2.g_2();
            int length = ids.length;
            for (; i < length; i++) {
               combined.a((l2.g_2) styles.get(ids[i]));
            }
            return combined;
         }
      } else {
         if (ids != null && ids.length == 1) {
            style.a((l2.g_2) styles.get(ids[0]));
            return style;
         }
         if (ids != null && ids.length > 1) {
            int length = ids.length;
            for (; i < length; i++) {
               style.a((l2.g_2) styles.get(ids[i]));
            }
         }
      }
      return style;
   }

   /**
    * Clamps a long to the int range instead of truncating it: 3_000_000_000L gives
    * Integer.MAX_VALUE, -3_000_000_000L gives Integer.MIN_VALUE and 42L gives 42.
    */
   public static int to_int(long value) {
      if (value > 2147483647L) {
         return Integer.MAX_VALUE;
      }
      if (value < -2147483648L) {
         return Integer.MIN_VALUE;
      }
      return (int) value;
   }

   /**
    * Binds the three HttpAuthHandler channel names on messenger. The same method unregisters them
    * when api is null, because all three handlers are then cleared.
    */
   public static void setUpHttpAuthHandler(BinaryMessenger messenger, v8.h_2 api) {
      messenger.getClass();
      CodecProvider registrar;
      MessageCodec<Object> codec;
      // The codec comes from api's registrar when present, otherwise a new StandardCodec(4). All three
      // channels share it.
      if (api != null && (registrar = api.a) != null) {
         codec = registrar.createCodec();
      } else {
         codec = new StandardCodec(4);
      }
      BasicMessageChannel<Object> useCredentialsChannel = new BasicMessageChannel<>(messenger,
            "dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.useHttpAuthUsernamePassword", codec, null);
      // A null api passes null to each channel instead of a handler.
      if (api != null) {
         // Each channel's handler is built from api with its own index: 0 here, 1 for cancel and 2
         // for proceed.
         useCredentialsChannel.setMessageHandler(new v8.HttpAuthHandlerMessageHandler(api, 0));
      } else {
         useCredentialsChannel.setMessageHandler(null);
      }
      BasicMessageChannel<Object> cancelChannel = new BasicMessageChannel<>(messenger,
            "dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.cancel", codec, null);
      if (api != null) {
         cancelChannel.setMessageHandler(new v8.HttpAuthHandlerMessageHandler(api, 1));
      } else {
         cancelChannel.setMessageHandler(null);
      }
      BasicMessageChannel<Object> proceedChannel = new BasicMessageChannel<>(messenger,
            "dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.proceed", codec, null);
      if (api != null) {
         proceedChannel.setMessageHandler(new v8.HttpAuthHandlerMessageHandler(api, 2));
         // Returns early so the proceed handler is not reset to null below.
         return;
      }
      proceedChannel.setMessageHandler(null);
   }

   /**
    * Pairs with createFailure: a value built there throws its exception here.
    */
   public static final void throwIfFailure(Object result) {
      // A failure result rethrows its exception unchecked; any other value returns normally.
      if (result instanceof Result.Failure) {
         throw sneakyThrow(((Result.Failure) result).exception);
      }
   }

   /**
    * Converts the numbers through intValue, so 2.9 becomes 2. An o6.c_2 is handled differently:
    * its t array is copied from index u to index v. A null element throws a NullPointerException.
    */
   public static int[] toIntArray(Collection collection) {
      if (collection instanceof o6.c_2) {
         o6.c_2 list = (o6.c_2) collection;
         return Arrays.copyOfRange(list.t, list.u, list.v);
      }
      Object[] values = collection.toArray();
      int length = values.length;
      int[] result = new int[length];
      for (int i = 0; i < length; i++) {
         Object value = values[i];
         value.getClass();
         result[i] = ((Number) value).intValue();
      }
      return result;
   }

   /**
    * Parses a plain base-10 int and returns null instead of throwing. An empty string, a lone "-",
    * a leading "+", any non-digit and any value outside the int range all give null. "-42" gives
    * -42, while "2147483648" parses as a long but fails the int check at the end.
    */
   public static Integer tryParseInt(String value) {
      value.getClass();
      Long parsed = null;
      if (!value.isEmpty()) {
         int start = value.charAt(0) == '-' ? 1 : 0;
         if (start != value.length()) {
            int index = start + 1;
            char first = value.charAt(start);
            // Character.digit with radix 36 also maps letters to 10 through 35, so the 0 to 9 test
            // is what limits input to decimal digits. Non-ASCII characters are set to -1 first.
            byte digit = first < '\u0080' ? (byte) Character.digit(first, 36) : -1;
            if (digit >= 0 && digit < 10) {
               // Accumulates negatively so that Long.MIN_VALUE stays representable.
               long accumulator = -digit;
               // An accumulator below this bound would overflow when multiplied by 10, so the loop
               // breaks and the result stays null.
               long limit = Long.MIN_VALUE / 10;
               while (true) {
                  if (index >= value.length()) {
                     if (start != 0) {
                        parsed = accumulator;
                     } else if (accumulator != Long.MIN_VALUE) {
                        parsed = -accumulator;
                     }
                     break;
                  }
                  char next = value.charAt(index);
                  index++;
                  byte nextDigit = next < '\u0080' ? (byte) Character.digit(next, 36) : -1;
                  if (nextDigit < 0 || nextDigit >= 10 || accumulator < limit) {
                     break;
                  }
                  long scaled = accumulator * 10;
                  // Checks that subtracting nextDigit won't go below Long.MIN_VALUE before
                  // subtracting.
                  if (scaled < nextDigit + Long.MIN_VALUE) {
                     break;
                  }
                  accumulator = scaled - nextDigit;
               }
            }
         }
      }
      // Narrows to an int only when the long survives the cast unchanged.
      if (parsed != null && parsed.longValue() == parsed.intValue()) {
         return parsed.intValue();
      }
      return null;
   }

   // Returns the tree uri only if it still has persisted read and write access and can be queried.
   public static Uri resolveTreeUri(Context context, String value) {
      context.getClass();
      value.getClass();
      // A blank string, an unparsable one, a non-tree uri and an empty grant list all return null
      // before any query runs.
      if (StringsKt.isBlank(value)) {
         return null;
      }

      Uri uri;
      try {
         uri = Uri.parse(value);
      } catch (Exception e) {
         return null;
      }

      if (DocumentsContract.isTreeUri(uri)) {
         List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
         permissions.getClass();
         if (!permissions.isEmpty()) {
            Iterator<UriPermission> iterator = permissions.iterator();
            UriPermission permission;
            // Looks for a grant on exactly this uri with both read and write access; running out
            // of grants returns null.
            do {
               if (!iterator.hasNext()) {
                  return null;
               }
               permission = iterator.next();
            } while (!Intrinsics.areEqual(permission.getUri(), uri) || !permission.isReadPermission()
                  || !permission.isWritePermission());

            Cursor cursor;
            try {
               // Queries the id of the tree's root document; an exception or a null cursor gives
               // null.
               Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri,
                     DocumentsContract.getTreeDocumentId(uri));
               cursor = context.getContentResolver()
                     .query(documentUri, new String[]{"document_id"}, null, null, null);
               if (cursor == null) {
                  return null;
               }
            } catch (Exception e) {
               return null;
            }

            // An Exception while reading closes the cursor and returns null. An Error
            // is rethrown to the caller.
            boolean found;
            try {
               found = cursor.moveToFirst();
            } catch (Throwable e) {
               try {
                  CloseableKt.closeFinally(cursor, e);
                  throw e;
               } catch (Exception ex) {
                  return null;
               }
            }

            try {
               // No row means the root document wasn't found, so null is returned after the cursor
               // closes. A failure to close also gives null.
               if (!found) {
                  uri = null;
               }
               cursor.close();
               return uri;
            } catch (Exception e) {
               return null;
            }
         }
      }

      return null;
   }

   /**
    * Reached only after the task completed or after waiting. Success returns its result, then canceled,
    * and anything else is wrapped as ExecutionException.
    */
   public static Object getTaskResult(Task task) throws ExecutionException {
      if (task.isSuccessful()) {
         return task.getResult();
      }
      if (task.isCanceled()) {
         throw new CancellationException("Task is already canceled");
      }
      // task.getException() becomes the cause, so callers reach it through getCause().
      throw new ExecutionException(task.getException());
   }

   /**
    * Formats length elements starting at offset as "[a, b]". An element that is owner itself
    * prints as "(this Collection)", which keeps a collection that contains itself from recursing
    * into its own toString. The capacity of length * 3 + 2 is only a starting size.
    */
   public static final String rangeToString(Object[] array, int offset, int length, Collection owner) {
      StringBuilder builder = new StringBuilder(length * 3 + 2);
      builder.append("[");
      for (int i = 0; i < length; i++) {
         if (i > 0) {
            builder.append(", ");
         }
         Object element = array[offset + i];
         if (element == owner) {
            builder.append("(this Collection)");
         } else {
            builder.append(element);
         }
      }
      return builder.append("]").toString();
   }

   /**
    * With no arguments this returns Collections.EMPTY_LIST; otherwise values becomes an o6.c_2
    * built with 0 and values.length. toIntArray has a separate path for that type.
    */
   public static List asIntList(int... values) {
      if (values.length == 0) {
         return Collections.EMPTY_LIST;
      }
      return new o6.c_2(0, values.length, values);
   }

   /**
    * A finished task returns at once. Otherwise listeners on a direct executor release waiter.t. Any
    * throwable, including ExecutionException, leaves unchecked through sneakyThrow.
    */
   public static Object await(Task task) {
      try {
         // Calls from the main thread are refused before anything else, even when the task is
         // already complete.
         com.google.android.gms.common.internal.Preconditions.checkNotMainThread("Must not be called on the main application thread");
         Looper looper = Looper.myLooper();
         // On the thread named GoogleApiHandler this throws IllegalStateException instead of
         // waiting.
         if (looper != null && Objects.equals(looper.getThread().getName(), "GoogleApiHandler")) {
            Preconditions.checkState(false, "Must not be called on GoogleApiHandler thread.");
            return null;
         }
         com.google.android.gms.common.internal.Preconditions.checkNotNull(task, "Task must not be null");
         if (task.isComplete()) {
            return getTaskResult(task);
         }
         // One waiter is registered for all three outcomes, so success, failure or cancellation
         // each end the wait, and getTaskResult then sorts out which outcome occurred.
         h6.k_2 waiter = new h6.k_2();
         Executor executor = MoreExecutors.directExecutor();
         task.addOnSuccessListener(executor, waiter);
         task.addOnFailureListener(executor, waiter);
         task.addOnCanceledListener(executor, waiter);
         waiter.t.await();
         return getTaskResult(task);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Runs the same checks and wait as await, but the wait is bounded and checked exceptions are
    * declared instead of thrown unchecked.
    */
   public static Object awaitWithTimeout(Task task, long timeout, TimeUnit unit) throws InterruptedException,
         ExecutionException, TimeoutException {
      com.google.android.gms.common.internal.Preconditions.checkNotMainThread("Must not be called on the main application thread");
      Looper looper = Looper.myLooper();
      if (looper != null && Objects.equals(looper.getThread().getName(), "GoogleApiHandler")) {
         Preconditions.checkState(false, "Must not be called on GoogleApiHandler thread.");
         return null;
      }
      com.google.android.gms.common.internal.Preconditions.checkNotNull(task, "Task must not be null");
      com.google.android.gms.common.internal.Preconditions.checkNotNull(unit, "TimeUnit must not be null");
      if (task.isComplete()) {
         return getTaskResult(task);
      }
      h6.k_2 waiter = new h6.k_2();
      Executor executor = MoreExecutors.directExecutor();
      task.addOnSuccessListener(executor, waiter);
      task.addOnFailureListener(executor, waiter);
      task.addOnCanceledListener(executor, waiter);
      // False means the timeout passed before any listener fired; the task may still finish later.
      if (!waiter.t.await(timeout, unit)) {
         throw new TimeoutException("Timed out waiting for Task");
      }
      return getTaskResult(task);
   }

   public static Task callAsync(Executor executor, Callable task) {
      com.google.android.gms.common.internal.Preconditions.checkNotNull(executor, "Executor must not be null");
      // The callable is not null-checked; a null one fails inside the executor's run and completes
      // the task with a NullPointerException.
      TaskCompletionSource result = new TaskCompletionSource();
      // Returns before the callable runs. The callable's value, or its exception (an Error wrapped
      // in a RuntimeException), completes the returned task.
      executor.execute(() -> {
         try {
            result.setResult(task.call());
         } catch (Exception e) {
            result.setException(e);
         } catch (Throwable t) {
            result.setException(new RuntimeException(t));
         }
      });
      return result.getTask();
   }

   /**
    * Zero is allowed: checkNonNegative("n", -1) throws "n (-1) must be >= 0".
    */
   public static void checkNonNegative(String name, long value) {
      if (value < 0L) {
         throw new IllegalArgumentException(name + " (" + value + ") must be >= 0");
      }
   }

   public static void checkRange(int fromIndex, int toIndex, int size) {
      // fromIndex == toIndex is a valid empty range. Out-of-bounds ends throw first; fromIndex >
      // toIndex throws IllegalArgumentException.
      if (fromIndex < 0 || toIndex > size) {
         throw new IndexOutOfBoundsException(new StringBuilder("fromIndex: ").append(fromIndex).append(", toIndex: ").append(toIndex).append(", size: ")
               .append(size).toString());
      }
      // For example, (2, 1, 5) passes the bounds test and fails here, while (0, 6, 5) has already
      // failed above.
      if (fromIndex <= toIndex) {
         return;
      }
      Preconditions.checkArgument(false, "fromIndex: " + fromIndex + " > toIndex: " + toIndex);
   }

   /**
    * Throws when a value had to be rounded even though the caller asked for an exact result.
    */
   public static void checkRoundingUnnecessary(boolean exact) {
      if (!exact) {
         throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
      }
   }

   /**
    * Casts and then checks that the int still equals the long: 4294967296L casts to 0, so it
    * throws "Out of range: 4294967296".
    */
   public static int checkedCast(long value) {
      int result = (int) value;
      Preconditions.checkArgument(result == value, "Out of range: %s", value);
      return result;
   }

   /**
    * Without smoothing this counts positions: views at 3 and 7 give 5. With it, the pixels from
    * startView's start to endView's end, capped at helper.getTotalSpace().
    */
   public static int scrollExtent(RecyclerView.State state, OrientationHelper helper, View startView, View endView,
         RecyclerView.LayoutManager layoutManager, boolean smooth) {
      // With no children, no items or a missing edge view, each of the three scroll helpers
      // returns 0.
      if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startView != null && endView != null) {
         if (!smooth) {
            return Math.abs(layoutManager.getPosition(startView) - layoutManager.getPosition(endView)) + 1;
         }
         int extent = helper.getDecoratedEnd(endView) - helper.getDecoratedStart(startView);
         return Math.min(helper.getTotalSpace(), extent);
      }
      return 0;
   }

   public static int scrollOffset(RecyclerView.State state, OrientationHelper helper, View startView, View endView,
         RecyclerView.LayoutManager layoutManager, boolean smooth, boolean reversed) {
      if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startView != null && endView != null) {
         int minPosition = Math.min(layoutManager.getPosition(startView), layoutManager.getPosition(endView));
         int maxPosition = Math.max(layoutManager.getPosition(startView), layoutManager.getPosition(endView));
         int itemsBefore;
         // Reversed layouts count the items after the last visible one: 20 items with 14 as the
         // larger position give 5. Otherwise the count is the smaller position.
         if (reversed) {
            itemsBefore = Math.max(0, state.getItemCount() - maxPosition - 1);
         } else {
            itemsBefore = Math.max(0, minPosition);
         }
         if (!smooth) {
            return itemsBefore;
         }
         // itemsBefore times the average item size, plus helper.getStartAfterPadding() - helper.getDecoratedStart(startView): 10
         // items, 500 px over 5 positions, and 30 give round(10 * 100 + 30) = 1030.
         return Math.round(itemsBefore
               * ((float) Math.abs(helper.getDecoratedEnd(endView) - helper.getDecoratedStart(startView))
                     / (Math.abs(layoutManager.getPosition(startView) - layoutManager.getPosition(endView)) + 1))
               + (helper.getStartAfterPadding() - helper.getDecoratedStart(startView)));
      }
      return 0;
   }

   /**
    * Without smoothing the range is the item count. With smoothing it is the average decorated
    * size of the visible items times the count, truncated: 500 px over 5 positions with 20 items
    * gives 2000.
    */
   public static int scrollRange(RecyclerView.State state, OrientationHelper helper, View startView, View endView,
         RecyclerView.LayoutManager layoutManager, boolean smooth) {
      if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startView != null && endView != null) {
         if (!smooth) {
            return state.getItemCount();
         }
         return (int) ((float) (helper.getDecoratedEnd(endView) - helper.getDecoratedStart(startView))
               / (Math.abs(layoutManager.getPosition(startView) - layoutManager.getPosition(endView)) + 1) * state.getItemCount());
      }
      return 0;
   }

   /**
    * Reads display_name from the same private preferences file as savedTreeUri. A missing key or a
    * null value becomes "" before trimming.
    */
   public static String savedDisplayName(Context context) {
      context.getClass();
      String name = context.getSharedPreferences("alravo_download_location_v1", 0).getString("display_name", "");
      return StringsKt.trim(name != null ? name : "").toString();
   }

   /**
    * Returns the trimmed tree_uri string, or "" when it is unset. Having content here is all that
    * hasCustomLocation tests.
    */
   public static String savedTreeUri(Context context) {
      context.getClass();
      String treeUri = context.getSharedPreferences("alravo_download_location_v1", 0).getString("tree_uri", "");
      return StringsKt.trim(treeUri != null ? treeUri : "").toString();
   }

   /**
    * Copies until read returns -1 and returns the total number of bytes written. Neither stream is
    * closed or flushed, and bufferSize sets the chunk size.
    */
   public static final long copyStream(InputStream input, OutputStream output, int bufferSize) throws IOException {
      byte[] buffer = new byte[bufferSize];
      int read = input.read(buffer);
      long total = 0L;
      for (; read >= 0; read = input.read(buffer)) {
         output.write(buffer, 0, read);
         total += (long) read;
      }
      return total;
   }

   /**
    * Wraps exception in a Kotlin Result failure value, which throwIfFailure later rethrows.
    */
   public static final Object createFailure(Throwable exception) {
      exception.getClass();
      return ResultKt.createFailure(exception);
   }

   /**
    * custom depends only on hasCustomLocation, and available is false only when a custom uri no
    * longer passes resolveTreeUri. In custom mode, path is the saved display name, or "Selected
    * folder" when that name is blank. Otherwise path is the fixed folder under DIRECTORY_DOWNLOADS
    * and mode is "default".
    */
   public static JSONObject describeLocation(MainActivity activity) throws JSONException {
      activity.getClass();
      boolean custom = hasCustomLocation(activity);
      Uri treeUri = resolveTreeUri(activity, savedTreeUri(activity));
      String displayName = savedDisplayName(activity);
      if (StringsKt.isBlank(displayName)) {
         if (custom) {
            displayName = "Selected folder";
         } else {
            displayName = Environment.DIRECTORY_DOWNLOADS + "/ALRAVO/Music";
         }
      }
      JSONObject result = new JSONObject()
            .put("path", !custom ? Environment.DIRECTORY_DOWNLOADS + "/ALRAVO/Music" : displayName)
            .put("mode", custom ? "custom" : "default")
            .put("available", !custom || treeUri != null)
            .put("custom", custom)
            .put("scope", "music");
      result.getClass();
      return result;
   }

   /**
    * Decodes the first length bytes of data, optionally downsampled, then rotates the image
    * upright using EXIF. A maxSize of -1 skips downsampling.
    */
   public static Bitmap decodeBitmap(byte[] data, int length, int maxSize) throws IOException {
      int rotation = 0;
      int orientation = 1;
      BitmapFactory.Options options;
      if (maxSize != -1) {
         options = new BitmapFactory.Options();
         // The first pass reads only the dimensions, so no pixels are allocated before the sample
         // size is chosen.
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeByteArray(data, 0, length, options);
         int largest = Math.max(options.outWidth, options.outHeight);
         options.inJustDecodeBounds = false;
         options.inSampleSize = 1;
         // Doubles the sample size until the halved longest side fits: 4000 px with maxSize 1000
         // gives 2, then 4, and stops at 1000.
         for (; largest > maxSize; largest /= 2) {
            options.inSampleSize *= 2;
         }
      } else {
         options = null;
      }
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length, options);
      // Resets the sample size after use; the decoded bitmap keeps its reduced size.
      if (options != null) {
         options.inSampleSize = 1;
      }
      // Undecodable data ends in a ParserException for a malformed container.
      if (bitmap == null) {
         throw ParserException.createForMalformedContainer("Could not decode image data", new IllegalStateException());
      }
      ExifInterface exif;
      // EXIF is read from the whole data array rather than only the first length bytes, and the
      // stream is closed afterwards.
      try (ByteArrayInputStream stream = new ByteArrayInputStream(data)) {
         exif = new ExifInterface(stream);
      }
      // A missing or unreadable orientation keeps the default.
      orientation = exif.getAttributeInt("Orientation", orientation);
      // EXIF values 3 and 4 turn the image 180 degrees, 6 and 7 turn it 90, and 5 and 8 turn it
      // 270. A value of 1, 2 or anything else leaves the bitmap as decoded.
      switch (orientation) {
         case 3:
         case 4:
            rotation = 180;
            break;
         case 5:
         case 8:
            rotation = 270;
            break;
         case 6:
         case 7:
            rotation = 90;
            break;
         default:
            break;
      }
      if (rotation != 0) {
         Matrix matrix = new Matrix();
         matrix.postRotate(rotation);
         // A rotation returns a new bitmap of the full image, with filtering off.
         return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
      }
      return bitmap;
   }

   // True if value equals expected, either directly or once one enclosing pair of parentheses is removed.
   public static boolean equalsUnwrapped(String value, String expected) {
      value.getClass();
      if (value.equals(expected)) {
         return true;
      }
      if (value.length() != 0) {
         int index = 0;
         int depth = 0;
         int position = 0;
         // For example, "((a))" passes the scan and compares "(a)", so only one pair is removed,
         // and "( b )" compares "b".
         while (index < value.length()) {
            char current = value.charAt(index);
            int nextPosition = position + 1;
            // The first char must be '(', and only the final ')' may bring depth back to 0. So
            // "(a)(b)" and "(a" fail, and only a fully wrapped value has its inner text, once
            // trimmed, compared.
            if (position == 0 && current != '(') {
               return false;
            }
            if (current == '(') {
               depth++;
            } else if (current == ')' && --depth == 0 && position != value.length() - 1) {
               return false;
            }
            index++;
            position = nextPosition;
         }
         // An unbalanced value such as "((a)" ends with depth 1 and fails.
         if (depth == 0) {
            return Intrinsics.areEqual(StringsKt.trim(value.substring(1, value.length() - 1)).toString(), expected);
         }
         return false;
      }
      return false;
   }

   /**
    * Builds a task that has already failed with exception; getTaskResult wraps that exception in
    * an ExecutionException.
    */
   public static Task forException(Exception exception) {
      TaskCompletionSource task = new TaskCompletionSource();
      task.setException(exception);
      return task.getTask();
   }

   /**
    * The remaining members are abstract, and none of the static helpers above calls them; a
    * concrete subclass must supply all twelve.
    */
   public abstract p6.FutureListener takeListeners(AbstractFuture future);

   public abstract p6.q_2 takeWaiters(AbstractFuture future);

   public abstract void setNextNode(k.h_2 node, k.h_2 next);

   public abstract void setPrevNode(p6.q_2 node, p6.q_2 next);

   public abstract void setNodeThread(k.h_2 node, Thread thread);

   public abstract void setWaiterThread(p6.q_2 node, Thread thread);

   /**
    * Each cas operation comes in two forms: one takes an AbstractResolvableFuture with k types,
    * the other an AbstractFuture with p6 types.
    */
   public abstract boolean casListeners(AbstractResolvableFuture future, k.ResolvableFutureListener expected, k.ResolvableFutureListener update);

   public abstract boolean casListeners(AbstractFuture future, p6.FutureListener expected, p6.FutureListener update);

   public abstract boolean casValue(AbstractResolvableFuture future, Object expected, Object update);

   public abstract boolean casValue(AbstractFuture future, Object expected, Object update);

   public abstract boolean casWaiters(AbstractResolvableFuture future, k.h_2 expected, k.h_2 update);

   public abstract boolean casWaiters(AbstractFuture future, p6.q_2 expected, p6.q_2 update);

   // Throws any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is unchecked and erased, so any throwable leaves as it is. The RuntimeException
      // return type lets callers write throw sneakyThrow(e), which ends the path for the compiler.
      throw (T) thrown;
   }
}
