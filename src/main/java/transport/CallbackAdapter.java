/*
 * One adapter class implementing many single-method callbacks, where kind picks the behaviour and
 * target holds the object it acts on. Its methods cover Flutter key-event replies, timing of
 * samples, session command dispatch, database cleanup and rescheduling, Firebase messaging task
 * results, database helper creation, media controller connection setup and track selection. Each
 * method casts target to the type its kind expects, so an adapter must be built with a kind and
 * target that match the method that will be called on it.
 */
package transport;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.internal.measurement.qa;

import io.flutter.embedding.android.KeyboardManager;
import io.flutter.plugin.common.BasicMessageChannel;

import j6.d2_2;
import j6.x1_2;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.tasks.b4_2;
import app.media.tasks.e2_2;
import app.media.tasks.e4_2;
import app.media.tasks.f2_2;
import app.media.tasks.g4_2;
import app.media.tasks.l4_2;
import app.media.tasks.o4_2;
import app.media.tasks.r4_2;
import app.media.tasks.s4_2;
import app.media.tasks.t4_2;
import app.media.tasks.u4_2;
import app.media.tasks.y3_2;

public final class CallbackAdapter implements i3.c_2, d5.b_2, h6.a_2, h6.c_2, u2.a0_2, d1.m_2, o0.k_2, j6.s1_2, BasicMessageChannel.Reply, i1.f_2, s2.g1_2, e2_2, b4_2, y3_2 {
   /**
    * Set once by a constructor; two constructors fix it themselves and ignore any value passed in.
    */
   public final int kind;
   public final Object target;

   /**
    * Builds a kind 26 adapter around a session command, which g later sends through a binder.
    */
   public CallbackAdapter(o4_2 command) {
      this.kind = 26;
      Bundle extras = Bundle.EMPTY;
      this.target = command;
   }

   @Override
   public final void reply(Object reply) {
      // target here is another adapter, whose own target is the key-event callback.
      CallbackAdapter owner = (CallbackAdapter)this.target;
      // A null reply or a JSON error leaves handled false, so the event is reported as not
      // handled.
      boolean handled = false;
      if (reply != null) {
         try {
            handled = ((JSONObject)reply).getBoolean("handled");
         } catch (JSONException e) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
         }
      }

      ((KeyboardManager.Responder.OnKeyEventHandledCallback)owner.target).onKeyEventHandled(handled);
   }

   public final void a(long timeUs, o0.x_2 buffer) {
      switch(this.kind) {
      case 4:
         i1.a_2.c(timeUs, buffer, ((c2.p_2)this.target).I);
         break;
      case 21:
         i1.a_2.c(timeUs, buffer, ((p2.b0_2)this.target).c);
         break;
      default:
         i1.a_2.d(timeUs, buffer, ((p2.b0_2)this.target).c);
      }

   }

   @Override
   public final void accept(Object value) {
      ((j6.j0_2)this.target).c((f2.a_2)value);
   }

   @Override
   public final Object b(f2_2 session, s2.u1_2 controller, int sequence) {
      // Kind 27 reports the session to the delegate only when session.l() is false, and always
      // returns p6.p0_2.u; other kinds return session.s with the target item wrapped by j6.n0_2.q.
      switch(this.kind) {
      case 27:
         y3_2 delegate = (y3_2)this.target;
         p6.p0_2 done = p6.p0_2.u;
         if (!session.l()) {
            session.x();
            delegate.e(session.t, controller);
            e4_2.i1(session, controller, sequence, new s4_2(0));
         }

         return p6.p0_2.u;
      default:
         return session.s(controller, j6.n0_2.q((l0.n0_2)this.target), -1, -9223372036854775807L);
      }
   }

   @Override
   public final Object c() {
      switch(this.kind) {
      // Kind 2 clears the dropped-event table and stamps the upload time in one transaction; if
      // either statement throws, setTransactionSuccessful is skipped, so endTransaction in finally
      // rolls both back.
      case 2:
         c5.f_2 store = ((b5.k_2)this.target).i;
         SQLiteDatabase database = store.a();
         database.beginTransaction();

         try {
            database.compileStatement("DELETE FROM log_event_dropped").execute();
            database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.u.h()).execute();
            database.setTransactionSuccessful();
         } finally {
            database.endTransaction();
         }

         return null;
      // Other kinds pass every v4.i_2 returned by the store query to scheduler.w.A with 1 and
      // false.
      default:
         com.google.firebase.messaging.w_2 scheduler = (com.google.firebase.messaging.w_2)this.target;
         for (v4.i_2 context : (Iterable<v4.i_2>)((c5.f_2)scheduler.v).e(new a4.g_2(9))) {
            ((a4.m0_2)scheduler.w).A(context, 1, false);
         }

         return null;
      }
   }

   @Override
   public final Object d(h6.h_2 task) {
      try {
         switch(this.kind) {
         // Kind 5 acts only on a failed task whose message contains FID_ALREADY_USED: it calls
         // delete() on the object from c.k() and returns a fresh task from messaging.t(). Any
         // other outcome returns the task unchanged.
         case 5: {
            a5.b_2 messaging = (a5.b_2)this.target;
            messaging.getClass();
            if (!task.g()) {
               Throwable error = task.d();
               if (error != null && !TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("FID_ALREADY_USED:")) {
                  Log.w("FirebaseMessaging", "FID_ALREADY_USED Detected. Retrying with FID cache clearing!");
                  ((h7.d_2)(h7.e)messaging.v).c.k().delete();
                  task = messaging.t();
               }
            }

            return task;
         }
         // Other kinds read a finished task under its lock: a cancelled task throws
         // CancellationException, a failure is thrown, and only a success yields a Bundle.
         default: {
            ((qa)this.target).getClass();
            h6.p_2 completed = (h6.p_2)task;
            Object taskResult;
            synchronized(completed.a) {
               n5.y_2.i("Task is not yet complete", completed.c);
               if (completed.d) {
                  throw new CancellationException("Task is already canceled.");
               }

               // An IOException is rethrown as is so callers can catch it by type; other failures
               // are wrapped in h6.f_2.
               boolean isIoException = IOException.class.isInstance(completed.f);
               Exception failure = completed.f;
               if (isIoException) {
                  throw IOException.class.cast(failure);
               }

               if (failure != null) {
                  throw new h6.f_2(failure);
               }

               taskResult = completed.e;
            }

            // registration_id wins, then an unregistered value; otherwise the error string decides
            // what a4.g_2.u gets, with RST mapped to INSTANCE_ID_RESET and a missing error or a
            // null bundle mapped to SERVICE_NOT_AVAILABLE.
            BaseBundle bundle = (Bundle)taskResult;
            if (bundle != null) {
               String token = bundle.getString("registration_id");
               if (token != null) {
                  return token;
               }

               token = bundle.getString("unregistered");
               if (token != null) {
                  return token;
               }

               String error = bundle.getString("error");
               if ("RST".equals(error)) {
                  a4.g_2.u("INSTANCE_ID_RESET");
               } else if (error != null) {
                  a4.g_2.u(error);
               } else {
                  Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                  a4.g_2.u("SERVICE_NOT_AVAILABLE");
               }
            } else {
               a4.g_2.u("SERVICE_NOT_AVAILABLE");
            }

            // Reached only if a4.g_2.u returns.
            return null;
         }
         }
      } catch (Throwable thrown) {
         // Checked exceptions such as IOException leave d without being wrapped.
         throw rethrow(thrown);
      }
   }

   @Override
   public final void e(l4_2 event, s2.u1_2 controller) {
      ((o0.k_2)this.target).accept(event);
   }

   @Override
   public final i3.d_2 f(i3.b_2 configuration) {
      // Creates a j3.h_2 helper for the configured name and callback, passing both flags as true.
      // A null or empty name goes to j1.a_2.l, and null is returned if that call returns.
      Context context = (Context)this.target;
      String name = (String)configuration.e;
      l0_2 callback = (l0_2)configuration.f;
      callback.getClass();
      if (name != null && name.length() != 0) {
         return new j3.h_2(context, name, callback, true, true);
      } else {
         j1.a_2.l("Must set a non-null database name to a configuration that uses the no backup directory.");
         return null;
      }
   }

   @Override
   public final void g(s2.t1_2 binder, int sequence) throws RemoteException {
      // Sends the stored command through the binder under the caller's sequence number.
      o4_2 command = (o4_2)this.target;
      Bundle extras = Bundle.EMPTY;
      binder.j(sequence, command);
   }

   @Override
   public final long h(long timeUs) {
      // Scales timeUs to units of e per second, multiplying before dividing to keep precision, and
      // hands it with bounds 0 and j - 1 to o0.n0_2.i; for e = 1000 and timeUs = 2500000 the
      // scaled value is 2500.
      i1.t_2 seekTable = (i1.t_2)this.target;
      return o0.n0_2.i(timeUs * seekTable.e / 1000000L, 0L, seekTable.j - 1L);
   }

   @Override
   public final Object i(Object key, Object values) {
      // values must be a List; the result is j6.s_2.x over it with a j6.o1_2 made from the map's
      // factory y and the key.
      x1_2 map = (x1_2)this.target;
      List list = (List)(Collection)values;
      a2.d_2 factory = map.y;
      return j6.s_2.x(new j6.o1_2(factory, key), list);
   }

   @Override
   public final void j(s2.a1_2 controller) {
      switch(this.kind) {
      // Kind 23 applies a connection result to the controller; a controller whose D is already set
      // refuses a second one and calls V0 on the instance.
      case 23: {
         s2.l_2 connection = (s2.l_2)this.target;
         controller.getClass();
         s2.r sessionBinder = connection.c;
         t4_2 token = controller.e;
         s2.v_2 instance = controller.a;
         if (controller.D != null) {
            o0.b_2.c("MCImplBase", "Cannot be notified about the connection result many times. Probably a bug or malicious app.");
            instance.V0();
         } else {
            j6.n0_2 buttons = connection.n;
            Bundle tokenExtras = connection.i;
            controller.D = sessionBinder;
            controller.p = connection.j;
            controller.q = connection.d;
            controller.v = connection.e;
            controller.w = connection.f;
            controller.x = connection.g;
            // The command set from w and x must be built before F and E run, since both read it.
            l0.z0_2 commands = controller.d(controller.w, controller.x);
            controller.y = commands;
            j6.n0_2 layout = connection.k;
            controller.r = layout;
            controller.s = connection.l;
            controller.t = s2.a1_2.F(controller.s, layout, controller.v, commands, tokenExtras);
            controller.u = s2.a1_2.E(controller.t, controller.r, connection.i, controller.v, controller.y, connection.b);
            // Only buttons whose command has an a of zero are keyed by the command's b in this
            // map.
            l0_2 buttonsBySlot = new l0_2(4, 4);

            for(int index = 0; index < buttons.size(); ++index) {
               s2.d_2 button = (s2.d_2)buttons.get(index);
               o4_2 command = button.a;
               if (command != null && command.a == 0) {
                  buttonsBySlot.p(command.b, button);
               }
            }

            buttonsBySlot.c(true);
            MediaSession.Token sessionToken = connection.m;
            // Falls back to the token's own session token when the connection carries none; with
            // neither, no MediaController is created.
            if (sessionToken == null) {
               sessionToken = token.a.i;
            }

            if (sessionToken != null) {
               controller.E = new MediaController(controller.d, sessionToken);
            }

            // If linking to the binder's death fails, V0 is called and setup stops before the
            // controller token n is built.
            try {
               sessionBinder.asBinder().linkToDeath(controller.g, 0);
            } catch (RemoteException e) {
               instance.V0();
               return;
            }

            u4_2 tokenInfo = token.a;
            controller.n = new t4_2(tokenInfo.a, connection.a, connection.b, tokenInfo.d, connection.c, connection.h, sessionToken, connection.o);
            controller.I = tokenExtras;
            instance.getClass();
            // Both checks need the call on the instance's looper thread and g still false; setting
            // g makes a second pass fail the check.
            ca.a_2.r(Looper.myLooper() == instance.e_2.getLooper());
            ca.a_2.r(!instance.g);
            instance.g = true;
            s2.x_2 listener = instance.h;
            listener.C = true;
            s2.v_2 pending = listener.B;
            // A pending instance held by the listener is delivered now that C is set.
            if (pending != null) {
               listener.l(pending);
            }
         }
         break;
      }
      // Kind 24 accepts a position only when q() holds, k is empty, its c is larger than the
      // current one and g4_2.e agrees with it.
      case 24: {
         r4_2 positionInfo = (r4_2)this.target;
         if (controller.q() && controller.k.isEmpty()) {
            r4_2 current = controller.p.c;
            if (current.c < positionInfo.c && g4_2.e(positionInfo, current)) {
               controller.p = controller.p.j(positionInfo);
            }
         }
         break;
      }
      // Other kinds replace the stored activity PendingIntent only when q() holds and it differs,
      // after checking the caller runs on the instance's looper thread.
      default: {
         PendingIntent activity = (PendingIntent)this.target;
         if (controller.q() && !Objects.equals(controller.q, activity)) {
            controller.q = activity;
            s2.v_2 instance = controller.a;
            instance.getClass();
            ca.a_2.r(Looper.myLooper() == instance.e_2.getLooper());
            instance.d.getClass();
         }
      }
      }

   }

   @Override
   public final void k(h6.h_2 task) {
      // Kind 7 passes the intent to g0_2.c, kind 8 calls d(null) on the target's b field, and any
      // other kind cancels the scheduled future without interrupting it; the task is not read.
      switch(this.kind) {
      case 7:
         com.google.firebase.messaging.g0_2.c((Intent)this.target);
         break;
      case 8:
         ((com.google.firebase.messaging.i0_2)this.target).b.d(null);
         break;
      default:
         ((ScheduledFuture)this.target).cancel(false);
      }

   }

   @Override
   public final d2_2 l(int groupIndex, l0.o1_2 group, int[] support) {
      // Builds one d1.h_2 per track in the group, pairing each track index with its support value,
      // so support needs at least group.a entries.
      d1.k_2 parameters = (d1.k_2)this.target;
      j6.j0_2 builder = j6.n0_2.j();

      for(int trackIndex = 0; trackIndex < group.a; ++trackIndex) {
         builder.c(new d1.h_2(groupIndex, group, trackIndex, parameters, support[trackIndex]));
      }

      return builder.g();
   }

   /**
    * General form: kind and target are stored as given, so they must match the method that will be
    * called.
    */
   public CallbackAdapter(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   // The kind argument is ignored; this form always uses kind 25.
   public CallbackAdapter(int kind, PendingIntent target) {
      this.kind = 25;
      this.target = target;
   }

   // Rethrows a checked throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
