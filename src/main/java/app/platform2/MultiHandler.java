/*
 * Combines many unrelated roles in one object, and its two untyped fields, primary and secondary,
 * change meaning with the constructor used and the methods called, so each instance must keep to
 * one role. The roles are: managing a playback wake lock, holding a cross-process file lock,
 * keeping an int offset array in step with a list of PositionHolder ranges, caching a map
 * snapshot, running one job at a time from a set, forwarding key events and method calls over
 * Flutter channels, adapting NativeBridge futures, running async tasks in order, and failing
 * pending results. Methods of one role assume the casts set up by that role's constructor, and
 * they throw ClassCastException otherwise.
 */
package app.platform2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import transport.CallbackAdapter;
import transport.RequestIds;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.common.util.concurrent.ListenableFuture;

import io.flutter.embedding.android.KeyboardManager;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableIterator;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import metadata.Request;

import com.google.common.util.concurrent.AsyncCallable;
import concurrent.ChainCallback;
import concurrent.ChainState;
import concurrent.CombinedFuture;
import concurrent.DirectExecutor;
import concurrent.EmptyFuture;
import concurrent.FutureState;
import concurrent.Futures;
import concurrent.SettableFuture;

import app.download.PermissionTarget;

import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.MethodCall;
import app.plugin.bridge.ResultHandler;

import app.runner.CompletionRunnable;

import api.Response;
import config.Settings;
import io.flutter.plugin.common.BinaryMessenger.BinaryReply;
import entries.Entry;
import entries.ParseException;
import entries.Wrapper;
import jobs.Job;
import jobs.JobRequest;
import jobs.RequestTask;
import list.PositionHolder;
import mapping.FutureMapper;
import media.MediaLoader;
import media.MediaLog;
import messaging.Router;
import options.Options;
import platform.NativeBridge;
import results.ResultReply;
import sql.SqlQuery;
import tasks.ApiKey;
import tasks.Listenable;
import tasks.Result;
import tasks.ResultCallback;
import tasks.TaskCompletionSource;
import tasks.TaskListener;

public final class MultiHandler implements KeyboardManager.Responder, Listenable, BinaryMessageHandler, MediaLoader {
   /**
    * Role-dependent slot: a Context, FileChannel, int[] offsets, source HashMap, HashSet of jobs,
    * AtomicReference to the last queued future, KeyEventChannel, NativeBridge, WorkDatabase_Impl,
    * MethodCallHandler or synchronized WeakHashMap of pending results.
    */
   public Object primary;
   /**
    * Partner of primary: a WakeLock, FileLock, ArrayList of PositionHolder, cached snapshot,
    * active Job, CharacterCombiner, request Bundle, MethodChannel or WeakHashMap of callbacks; in
    * the lazy roles null means not created yet.
    */
   public Object secondary;

   public MultiHandler(String[] options, Options optionSet) {
      this.secondary = optionSet;
      // Throws NullPointerException on a null array, after optionSet is already stored.
      options.getClass();
      this.primary = options;
   }

   public MultiHandler() {
   }

   public MultiHandler(Object origin, Object target) {
      this.primary = origin;
      this.secondary = target;
   }

   /**
    * Flag 8 builds the two synchronized weak maps for notifyListeners, 12 seeds the chain for
    * chainFuture with EmptyFuture.INSTANCE, 13 the source map for getSnapshot, 17 the job set for
    * enqueue and failAll; any other value gives a 500-byte direct buffer.
    */
   public MultiHandler(int flag) {
      switch(flag) {
         case 8:
            this.primary = Collections.synchronizedMap(new WeakHashMap());
            this.secondary = Collections.synchronizedMap(new WeakHashMap());
            return;
         case 12:
            this.primary = new AtomicReference(EmptyFuture.INSTANCE);
            this.secondary = new ResultHandler(6);
            return;
         case 13:
            this.primary = new HashMap();
            return;
         case 17:
            this.primary = new HashSet();
            return;
         default:
            this.primary = ByteBuffer.allocateDirect(500);
      }
   }

   /**
    * Keeps the lock held exactly when both flags are true. For example, request true with play
    * false creates the lock and then releases it, and request false with no lock yet returns
    * without creating one. Synchronizing on this0 makes concurrent callers share one lock.
    */
   public static void updateWakeLock(MultiHandler this0, boolean requestWakeLock, boolean playWhenReady) {
      PowerManager.WakeLock wakeLock;
      boolean needWakeLock;
      synchronized(this0) {
         needWakeLock = requestWakeLock && playWhenReady;
         // the wake lock is created as soon as it is requested, even if not acquired yet
         if(requestWakeLock && (PowerManager.WakeLock)this0.secondary == null) {
            // A non-zero result means denied; secondary stays null, so the next call checks again.
            if(((Context)this0.primary).checkSelfPermission("android.permission.WAKE_LOCK") != 0) {
               MediaLog.warn("WakeLockManager", "WAKE_LOCK permission not granted, can't acquire wake lock for playback");
               return;
            }

            PowerManager powerManager = (PowerManager)((Context)this0.primary).getSystemService("power");
            if(powerManager == null) {
               MediaLog.warn("WakeLockManager", "PowerManager is null, therefore not creating the WakeLock.");
               return;
            }

            // Level 1 is PARTIAL_WAKE_LOCK, which keeps the CPU running while the screen may turn
            // off.
            this0.secondary = powerManager.newWakeLock(1, "ExoPlayer:WakeLockManager");
            ((PowerManager.WakeLock)this0.secondary).setReferenceCounted(false);
         }

         // Reference counting is off, so any number of acquire calls are undone by one release,
         // matching the on or off state computed above.
         wakeLock = (PowerManager.WakeLock)this0.secondary;
         if(wakeLock == null) {
            return;
         }

         if(needWakeLock) {
            wakeLock.acquire();
            return;
         }

         wakeLock.release();
      }

   }

   /**
    * Blocks until an exclusive lock on generatefid.lock in the app files directory is held, and
    * returns a handler whose primary is the channel and whose secondary is the lock, ready for
    * releaseLock. On an IOException, an Error or an OverlappingFileLockException (lock already
    * held in this JVM), it logs the problem, closes whatever was opened and returns null.
    */
   public static MultiHandler acquireCrossProcessLock(Context applicationContext) {
      FileChannel channel = null;
      FileLock lock = null;
      Throwable t;
      try  {
         File lockFile = new File(applicationContext.getFilesDir(), "generatefid.lock");
         channel = (new RandomAccessFile(lockFile, "rw")).getChannel();
         lock = channel.lock();
         return new MultiHandler(channel, lock);
      } catch(IOException error) {
         t = error;
      } catch(Error e) {
         t = e;
      } catch(OverlappingFileLockException e) {
         t = e;
      }

      Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", t);
      // Each cleanup step swallows its own IOException so that the other step still runs.
      if(lock != null) {
         try {
            lock.release();
         } catch (IOException ignored) {
         }
      }

      if(channel != null) {
         try {
            channel.close();
         } catch (IOException ignored) {
         }
      }

      return null;
   }

   /**
    * Sets every offset to -1, the unset marker, and drops the tracked ranges; the array length is
    * kept.
    */
   public void clearOffsets() {
      if((int[])this.primary != null) {
         Arrays.fill((int[])this.primary, -1);
      }

      this.secondary = null;
   }

   /**
    * Grows the offset array until index is valid. On a first call with index 3, the size is
    * max(3,10)+1 = 11. With length 11 and index 30, the length grows 11→22→44, and slots 11..43
    * become -1.
    */
   public void ensureCapacity(int index) {
      if((int[])this.primary == null) {
         int size = Math.max(index, 10) + 1;
         this.primary = new int[size];
         Arrays.fill((int[])this.primary, -1);
      } else if(index >= ((int[])this.primary).length) {
         int[] oldArray = (int[])this.primary;
         int newLength;

         // grow by doubling until the index fits; new slots are marked -1
         for(newLength = oldArray.length; newLength <= index; newLength *= 2) {
         }

         int[] newArray = new int[newLength];
         System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
         this.primary = newArray;
         Arrays.fill(newArray, oldArray.length, newArray.length, -1);
      }

   }

   /**
    * Builds an unmodifiable copy of the source map once and caches it in secondary; the same copy
    * is returned until secondary is cleared. Synchronized so that two callers don't build separate
    * copies.
    */
   public synchronized Map getSnapshot() {
      if((Map)this.secondary == null) {
         Map newMap = Collections.unmodifiableMap(new HashMap((HashMap)this.primary));
         this.secondary = newMap;
      }

      return (Map)this.secondary;
   }

   /**
    * Shifts offsets right by count from start, fills the gap with -1 and moves tracked ranges at
    * or after start. Example: [5,6,7,8] with insertGap(1,2) copies 4-1-2=1 element to give
    * [5,-1,-1,6], and values pushed past the end are lost. Does nothing with no array or with
    * start past its end.
    */
   public void insertGap(int start, int count) {
      if((int[])this.primary != null && start < ((int[])this.primary).length) {
         this.ensureCapacity(start + count);
         System.arraycopy(((int[])this.primary), start, ((int[])this.primary), start + count, ((int[])this.primary).length - start - count);
         Arrays.fill((int[])this.primary, start, start + count, -1);
         if((ArrayList)this.secondary != null) {
            for(int i = ((ArrayList)this.secondary).size() - 1; i >= 0; --i) {
               PositionHolder range = (PositionHolder)((ArrayList)this.secondary).get(i);
               if(range.position >= start) {
                  range.position += count;
               }
            }
         }
      }

   }

   public ArrayList getTagsForWorkSpec(String workSpecId) {
      // The one ? placeholder is bound at index 1 below.
      SqlQuery Statement = SqlQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
      Statement.bind(workSpecId, 1);
      WorkDatabase database = (WorkDatabase_Impl)this.primary;
      database.assertNotSuspendingTransaction();
      Cursor cursor = database.query(Statement);

      ArrayList b;
      try {
         // Sized from the row count, so no rows gives an empty list. The finally block closes the
         // cursor and releases the query even if a read throws.
         b = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            b.add(cursor.getString(0));
         }
      } finally {
         cursor.close();
         Statement.release();
      }

      return b;
   }

   public boolean hasPermission(PermissionTarget target, String permission) {
      // Grants are reported only when the platform check returns 0, PERMISSION_GRANTED.
      int pid = target.pid;
      Context context = (Context)this.primary;
      // without a valid pid the check falls back to the package name
      if(pid < 0 ? context.getPackageManager().checkPermission(permission, target.packageName) == 0 : context.checkPermission(permission, pid, target.uid) == 0) {
         return true;
      }

      return false;
   }

   /**
    * Removes count offsets at start, shifts the rest left and fills the vacated tail with -1.
    * Ranges inside the removed span are dropped and later ones move back by count. Example:
    * [5,6,7,8] with removeRange(1,2) gives [5,8,-1,-1]; a range at 4 becomes 2, and one at 2 is
    * removed.
    */
   public void removeRange(int start, int count) {
      if((int[])this.primary != null && start < ((int[])this.primary).length) {
         this.ensureCapacity(start + count);
         System.arraycopy(((int[])this.primary), start + count, ((int[])this.primary), start, ((int[])this.primary).length - start - count);
         Arrays.fill((int[])this.primary, ((int[])this.primary).length - count, ((int[])this.primary).length, -1);
         if((ArrayList)this.secondary != null) {
            // Walking backwards lets remove(i) run without skipping the next element.
            for(int i = ((ArrayList)this.secondary).size() - 1; i >= 0; --i) {
               PositionHolder range = (PositionHolder)((ArrayList)this.secondary).get(i);
               if(range.position >= start) {
                  if(range.position < start + count) {
                     ((ArrayList)this.secondary).remove(i);
                  } else {
                     range.position -= count;
                  }
               }
            }
         }
      }

   }

   /**
    * Clears the active job and fails every queued job, with code 1 on cancel and 3 otherwise. The
    * set is copied and emptied first, so the fail calls run over a fixed list and not the live
    * set.
    */
   public void failAll(Exception exception, boolean isCancel) {
      this.secondary = null;
      HashSet jobs = (HashSet)this.primary;
      ImmutableList jobList = ImmutableList.copyOf(jobs);
      jobs.clear();
      UnmodifiableIterator it = jobList.listIterator(0);

      while(it.hasNext()) {
         ((Job)it.next()).fail(isCancel ? 1 : 3, exception);
      }

   }

   /**
    * Every job enters the set, but only the first one while none is active becomes secondary and
    * gets its request built and posted.
    */
   public void enqueue(Job job) {
      ((HashSet)this.primary).add(job);
      // only one job is in flight at a time
      if((Job)this.secondary != null) {
         return;
      }

      this.secondary = job;
      JobRequest request = job.source.createRequest();
      job.request = request;
      Handler handler = job.handler;
      // A null request or handler throws NullPointerException here, after the job is already
      // marked active.
      request.getClass();
      handler.getClass();
      // Posted as message 1, with an id from the shared counter and the current elapsedRealtime
      // timestamp.
      handler.obtainMessage(1, new RequestTask(RequestIds.NEXT_ID.getAndIncrement(), true, SystemClock.elapsedRealtime(), request)).sendToTarget();
   }

   /**
    * Sends key down and key up events as a map over the key event channel. The reply reaches
    * result through the two CallbackAdapter wrappers, and any other action is reported unhandled
    * at once.
    */
   @Override
   public void handleEvent(KeyEvent v, KeyboardManager.Responder.OnKeyEventHandledCallback result) {

      // event must be either keydown or keyup
      if (v.getAction() != KeyEvent.ACTION_DOWN && v.getAction() != KeyEvent.ACTION_UP) {
         result.onKeyEventHandled(false);
         return;
      }
      String type;
      // Passes the code point through the combiner, so a pending dead key can merge with this base
      // character; the result is sent as the character field.
      Character unicode = ((KeyboardManager.CharacterCombiner)this.secondary).applyCombiningCharacterToBaseCharacter(v.getUnicodeChar());
      if (v.getAction() == KeyEvent.ACTION_UP) {
         type = "keyup";
      } else {
         type = "keydown";
      }

      KeyEventChannel keyChannel = (KeyEventChannel)this.primary;
      CallbackAdapter handledCallback = new CallbackAdapter(16, result);
      BasicMessageChannel channel = keyChannel.channel;
      HashMap message = new HashMap();
      message.put("type", type);
      message.put("keymap", "android");
      message.put("flags", v.getFlags());
      // Meta state 0 gives the code point with no modifiers, next to codePoint, which applies
      // them.
      message.put("plainCodePoint", v.getUnicodeChar(0));
      message.put("codePoint", v.getUnicodeChar());
      message.put("keyCode", v.getKeyCode());
      message.put("scanCode", v.getScanCode());
      message.put("metaState", v.getMetaState());
      message.put("character", unicode.toString());
      message.put("source", v.getSource());
      message.put("deviceId", v.getDeviceId());
      message.put("repeatCount", v.getRepeatCount());
      channel.send(message, new CallbackAdapter(18, handledCallback));
   }

   /**
    * Failed results, and bundles without the google.messenger key, pass through unchanged.
    * Otherwise the stored request bundle is sent again through the Router, and a fresh
    * TaskCompletionSource is returned, completed by a listener on the resent task.
    */
   @Override
   public Object handleIncomingMessage(Result result) {
      Router r = (Router) this.primary;
      Bundle requestBundle = (Bundle) this.secondary;
      r.getClass();

      if (!result.isSuccessful()) {
         return result;
      }

      Bundle v = (Bundle) result.getResult();
      if (v == null || !v.containsKey("google.messenger")) {
         return result;
      }

      // the request is sent again and its result becomes the outcome
      TaskCompletionSource retried = r.sendRequest(requestBundle);
      retried.getClass();
      TaskCompletionSource outcome = new TaskCompletionSource();
      TaskListener listener = new TaskListener(ApiKey.INSTANCE, Settings.INSTANCE, outcome);
      retried.listeners.add(listener);
      retried.flushListeners();
      return outcome;
   }

   /**
    * Returns null when the bridge does; otherwise the bridge future's value goes through
    * FutureMapper on the completing thread, since DirectExecutor runs it inline.
    */
   @Override
   public ListenableFuture dispatchRequest(Request request) {
      ListenableFuture coreFuture = ((NativeBridge)this.primary).dispatchRequest(request);
      if (coreFuture == null) {
         return null;
      }
      FutureMapper mapFn = new FutureMapper(3, this);
      return Futures.transform(coreFuture, mapFn, DirectExecutor.INSTANCE);
   }

   /**
    * Decodes the call with the channel's codec and passes it to the handler with a ResultReply. A
    * RuntimeException from the handler is logged and answered with an error envelope carrying its
    * message and stack trace, so the sender still gets a reply; a decode failure is not caught
    * here.
    */
   @Override
   public void onMessage(ByteBuffer m, BinaryReply reply) {
      MethodChannel channel = (MethodChannel) secondary;
      MethodCodec codec = channel.codec;
      MethodCall methodCall;
      methodCall = codec.decodeMethodCall(m);
      try {
         ((MethodChannel.MethodCallHandler) primary).onMethodCall(methodCall, new ResultReply(1, this, reply));
      } catch (RuntimeException e) {
         Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e);
         reply.reply(codec.encodeErrorEnvelopeWithStacktrace("error", e.getMessage(), null, Log.getStackTraceString(e)));
      }
   }

   @Override
   public ListenableFuture sendBytes(byte[] b) {
      // Maps the bridge future the same way as dispatchRequest.
      ListenableFuture coreFuture = ((NativeBridge) primary).sendBytes(b);
      FutureMapper mapFn = new FutureMapper(3, this);
      return Futures.transform(coreFuture, mapFn, DirectExecutor.INSTANCE);
   }

   @Override
   public ListenableFuture openUri(Uri uri) {
      // Same mapping as dispatchRequest and sendBytes.
      ListenableFuture coreFuture = ((NativeBridge)this.primary).openUri(uri);
      FutureMapper mapFn = new FutureMapper(3, this);
      return Futures.transform(coreFuture, mapFn, DirectExecutor.INSTANCE);
   }

   /**
    * For handlers returned by acquireCrossProcessLock: the lock is released before its channel is
    * closed, and failures are logged instead of thrown.
    */
   public void releaseLock() {
      try {
         ((FileLock)this.secondary).release();
         ((FileChannel)this.primary).close();
      } catch (IOException e) {
         String s = "encountered error while releasing, ignoring";
         Log.e("CrossProcessLock", s, (Throwable)e);
      }
   }

   /**
    * Runs callable on executor only after the previously chained task finishes, so calls through
    * one handler run one at a time in call order.
    */
   public ListenableFuture chainFuture(final AsyncCallable callable, Executor executor){
      // A null executor throws here, before the chain is touched.
      executor.getClass();
      FutureState futureStateNotRun = FutureState.NOT_RUN;

      ChainState state = new ChainState(futureStateNotRun);

      state.executor = executor;
      state.sequencer = this;

      CallableAdapter runnableToAsyncCallable = new CallableAdapter(12, state, callable, false);

      SettableFuture ns;
         ns = new SettableFuture();

      // the new task starts only after the previously queued future is done
      AtomicReference AR = (AtomicReference) this.primary;
      // getAndSet gives each caller the previous tail and installs its own future in one atomic
      // step, so concurrent callers form a strict order.
      ListenableFuture inputFuture = (ListenableFuture) AR.getAndSet(ns);

      CombinedFuture combinedFuture = new CombinedFuture();

      ChainCallback chainCallback = new ChainCallback(combinedFuture, runnableToAsyncCallable);
      combinedFuture.callback = chainCallback;
      // When the predecessor completes, combinedFuture is started through state, which holds the
      // caller's executor.
      inputFuture.addListener(combinedFuture, state);

      ListenableFuture n = Futures.wrap(combinedFuture);

      // Listens on both the returned wrapper and the inner future, with ns, the tail the next
      // caller waits on, passed in alongside the predecessor.
      CompletionRunnable completionRunnable = new CompletionRunnable(combinedFuture, ns, inputFuture, n, state, 1);
      DirectExecutor instance = DirectExecutor.INSTANCE;

      n.addListener(completionRunnable, instance);
      combinedFuture.addListener(completionRunnable, instance);

      return n;
   }



   /**
    * Each entry of type 1 is wrapped into secondary, so with several the last one that parses
    * wins. A ParseException leaves the earlier value in place.
    */
   public void processEntries(ArrayList fileInfo) {
      for (int i = 0; i < fileInfo.size(); ++i) {
         if (((Entry) fileInfo.get(i)).type == 1) {
            Entry e = (Entry) fileInfo.get(i);
            try {
               secondary = new Wrapper(e);
            } catch (ParseException exception) {
               ;
            }
         }


      }

   }

   /**
    * Copies both weak maps under their own locks, then works on the copies with no lock held. Each
    * pending result or callback whose Boolean value is true, or every one when forceAll is set, is
    * failed with status. Callbacks get the status wrapped in a Response.
    */
   public void notifyListeners(boolean forceAll, Status status) {
      HashMap som;
      HashMap callback;
      Map pending = (Map)this.primary;
      synchronized (pending) {
         som = new HashMap(pending);
      }
      Map callbacks = (Map)this.secondary;
      synchronized (callbacks) {
         callback = new HashMap(callbacks);
      }
      for (Map.Entry x : (Set<Map.Entry>) som.entrySet()) {
         if (!forceAll && !(Boolean) x.getValue()) {
            continue;
         }
         ((BasePendingResult) x.getKey()).forceFailureUnlessReady(status);
      }
      for (Map.Entry x : (Set<Map.Entry>) callback.entrySet()) {
         if (!forceAll && !(Boolean) x.getValue()) {
            continue;
         }
         Response test = new Response(status);
         ((ResultCallback) x.getKey()).setError(test);
      }
   }

}
