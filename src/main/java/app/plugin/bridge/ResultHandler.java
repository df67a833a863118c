/*
 * Acts as one multi-purpose handler whose fixed kind value decides what the three untyped fields
 * target, payload and state hold and which branch of each callback runs. Kind 4 turns a list of
 * timed cues into sorted event times and active-cue lookups. Kind 5 writes transport-stream
 * samples after attach. Kinds 7 through 13 chain secure-storage steps (namespace key move,
 * migration, biometric cipher setup, method dispatch, reads), each finishing by calling the next
 * handler's onResult or onError. Kinds 15 and 16 keep a controller registry and process connection
 * results; other kinds cover an event-channel protocol, transport building and event sending,
 * layout publishing, cache reference release, and swapping in a route button.
 */
package app.plugin.bridge;

import app.runner.DrmLicenseCallback;
import app.runner.JsonEncoder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.internal.measurement.ef;
import com.google.android.gms.internal.measurement.gg;
import com.google.android.gms.internal.measurement.qa;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.messaging.w_2;
import com.alravo.app.R;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import ca.ValueClamper;

import d6.SelectorFunction;

import i1.SampleSink;

import j6.EntrySetView;
import j6.FixedMap;
import j6.FixedSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;

import l0.CommandSet;
import l0.DrmSettings;
import l0.EmptyMediaTimeline;
import l0.MediaTimeline;
import l0.MimeNames;
import l0.TrackGroups;

import o0.ByteReader;
import o0.Log2;
import o0.Tag;

import p2.SectionReader;
import p2.TrackIds;

import p6.DirectExecutor;
import p6.ResultListener;

import app.media.tasks.ConnectionRequest;
import app.media.tasks.ConnectionResult;
import app.media.tasks.ControllerInfo;
import app.media.tasks.ControllerTask;
import app.media.tasks.FutureSequencer;
import app.media.tasks.LegacyStub;
import app.media.tasks.PlayerProxy;
import app.media.tasks.SessionCommandItem;
import app.media.tasks.SessionCommandSet;
import app.media.tasks.SessionCore;

import app.download.CallerKey;

import w0.SilenceStage;
import w0.StreamCallback;

/**
 * Every method casts the untyped fields to the types its kind's constructor stored, so calling a
 * method meant for another kind fails with a ClassCastException or a NullPointerException rather
 * than doing something else.
 */
public final class ResultHandler implements BinaryMessenger.BinaryMessageHandler, f2.TimedCues, SectionReader, p7.StorageCallback, ResultListener, x4.ValueProvider {
   /**
    * Set once in each constructor and read by onResult, onError and onFailure to choose a branch;
    * the default branches handle every kind not listed there.
    */
   public final int kind;
   public Object target;
   public Object payload;
   public Object state;

   /**
    * Kind 4: payload holds start and end times in cue order, so cue i uses slots 2i and 2i+1.
    * State holds the same times sorted, for indexOfTime, timeUsAt and size. Example: cues [0,5)
    * and [2,3) give payload {0,5,2,3} and state {0,2,3,5}.
    */
   public ResultHandler(ArrayList list) {
      this.kind = 4;
      // The list is copied before being wrapped, so later changes to the caller's list cannot
      // shift cue positions out of step with the pairs in payload.
      this.target = Collections.unmodifiableList(new ArrayList<>(list));
      this.payload = new long[list.size() * 2];
      for (int i = 0; i < list.size(); i++) {
         o2.TimedCue timedCue = (o2.TimedCue) list.get(i);
         int index = i * 2;
         long[] times = (long[]) this.payload;
         times[index] = timedCue.startTimeUs;
         times[index + 1] = timedCue.endTimeUs;
      }
      long[] times = (long[]) this.payload;
      // A copy is sorted, not payload itself, because getCues relies on payload keeping each start
      // next to its own end.
      long[] sortedTimes = Arrays.copyOf(times, times.length);
      this.state = sortedTimes;
      Arrays.sort(sortedTimes);
   }

   /**
    * Builds a DRM session hub. License requests go through a callback that carries the license URI
    * and headers, the forced track types are checked, and the offline key set id is installed
    * while the hub still has no sessions.
    */
   public static x0.DrmSessionHub buildDrmSessionManager(DrmSettings drmSettings) {
      d2.HttpSourceFactory sourceFactory = new d2.HttpSourceFactory(1);
      byte[] noKeySetId = null;
      sourceFactory.userAgent = null;
      Uri licenseUri;
      // A missing license URI is passed on as null rather than as a string.
      DrmLicenseCallback callback = new DrmLicenseCallback((licenseUri = drmSettings.licenseUri) == null ? null : licenseUri.toString(), drmSettings.forceDefaultLicenseUri, sourceFactory);
      FixedMap headers = drmSettings.licenseRequestHeaders;
      EntrySetView entries = headers.cachedEntries;
      // The entry view is built only once and cached on the header map, so later calls reuse it.
      if (entries == null) {
         entries = headers.createEntries();
         headers.cachedEntries = entries;
      }
      Iterator iterator = entries.iterate();
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();
         String key = (String) entry.getKey();
         String value = (String) entry.getValue();
         // These getClass calls throw NullPointerException on a null header key or value before
         // anything reaches the header map.
         key.getClass();
         value.getClass();
         HashMap requestHeaders;
         requestHeaders = (HashMap) callback.headers;
         // Each put locks the header map itself, so writes are serialized with any other code that
         // synchronizes on the same map.
         synchronized (requestHeaders) {
            ((HashMap) callback.headers).put(key, value);
         }
      }
      HashMap map = new HashMap<>();
      int defaultFlags = l0.MediaConstants.DEFAULT_FLAGS;
      SelectorFunction mediaDrmProvider = new SelectorFunction(21);
      UUID scheme = drmSettings.scheme;
      scheme.getClass();
      boolean multiSession = drmSettings.multiSession;
      boolean playClearContentWithoutKey = drmSettings.playClearContentWithoutKey;
      int[] trackTypes = app.download.DownloadHelpers.toIntArray(drmSettings.forcedSessionTrackTypes);
      // Only track types 1 and 2 pass checkArgument, and any other value throws. An empty list
      // passes and gives an empty array.
      for (int trackType : trackTypes) {
         ValueClamper.checkArgument(trackType == 2 || trackType == 1);
      }
      // The hub receives a clone, so it never shares the array that this loop checked.
      int[] trackTypesCopy = (int[]) trackTypes.clone();
      x0.DrmSessionHub sessionManager = new x0.DrmSessionHub(scheme, callback, map, multiSession, trackTypesCopy, playClearContentWithoutKey, mediaDrmProvider);
      byte[] keySetId = drmSettings.keySetId;
      // A present key set id is copied so the hub does not share the settings' array; a missing
      // one stays null.
      byte[] keySetIdCopy = keySetId != null ? Arrays.copyOf(keySetId, keySetId.length) : noKeySetId;
      // The offline key set id may only be set while the hub has no sessions, and that is
      // guaranteed here because the hub was created a few lines above.
      ValueClamper.checkState(sessionManager.sessions.isEmpty());
      sessionManager.offlineKeySetId = keySetIdCopy;
      return sessionManager;
   }

   /**
    * A null name is reported and target is left unchanged, so a later build call still lists
    * backendName as missing.
    */
   public void setBackendName(String backendName) {
      if (backendName != null) {
         this.target = backendName;
         return;
      }
      app.runner.Reporter.nullValue("Null backendName");
   }

   /**
    * For kind 15, state holds the session only weakly. Once the session has been collected the
    * check is skipped; otherwise the caller must be on the session's application looper, or
    * checkState throws.
    */
   public void checkThread() {
      SessionCore session = (SessionCore) ((WeakReference) this.state).get();
      if (session != null) {
         ValueClamper.checkState(Looper.myLooper() == session.appHandler.getLooper());
      }
   }

   /**
    * Runs the success step for the handler's kind. The storage kinds always end by calling a
    * callback, a relay or the next handler, so a chain of ResultHandlers runs step by step.
    */
   @Override
   public void onResult(Object value) {
      // Read only by the isBiometricAvailable branch; it starts as true and is cleared by any
      // failed check.
      boolean available = true;
      switch (this.kind) {
         case 7: {
            // Kind 7 finishes a migration after the second biometric prompt. Target is the Cipher
            // that prompt unlocked, and payload maps the already decrypted entries that must be
            // written again.
            p7.Results.checkResult(value);
            p7.MigrationState migration = (p7.MigrationState) this.state;
            w_2 callback = migration.callback;
            try {
               Log.d("FlutterSecureStorage", "Step 6/7: Initializing current biometric cipher...");
               p7.SecureStorage storage = migration.storage;
               q7.StorageCipher cipher = storage.cipherFactory.create(storage.context, (Cipher) this.target);
               Log.d("FlutterSecureStorage", "Step 7/7: Encrypting all data with current biometric cipher...");
               // All data is re-encrypted before storage.cipher is replaced, so if re-encryption
               // throws, the storage keeps its old cipher and the error goes to the migration
               // callback instead.
               p7.SecureStorage.reencryptAll((HashMap) this.payload, migration.preferences, cipher);
               storage.cipher = cipher;
               Log.i("FlutterSecureStorage",
                     "Biometric\u2192Biometric migration completed! Data now uses new biometric cipher.");
               callback.a(null);
            } catch (Exception e) {
               Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e);
               callback.g(e);
            }
            return;
         }
         // Kind 8 completes a read. Value is the cipher that withCipher supplied, payload is the
         // preference key, state is the storage and target is the relay that receives the
         // plaintext or the error.
         case 8: {
            q7.StorageCipher cipher = (q7.StorageCipher) value;
            String key = (String) this.payload;
            p7.SecureStorage storage = (p7.SecureStorage) this.state;
            l8.CallbackRelay callback = (l8.CallbackRelay) this.target;
            try {
               // A key with no stored value gives a null result, not an error.
               String stored = storage.preferences.getString(key, null);
               String decrypted;
               if (stored == null) {
                  decrypted = null;
               } else {
                  // Stored values are Base64 text (flags 0, the default) of cipher output. They
                  // are decoded, decrypted and turned into a string with the storage's charset.
                  byte[] bytes = cipher.decrypt(Base64.decode(stored, 0));
                  Charset charset = p7.SecureStorage.CHARSET;
                  decrypted = new String(bytes, charset);
               }
               callback.onResult(decrypted);
            } catch (Exception e) {
               // A failed read is retried only if tryRecover agrees, and it is retried only once.
               // A second failure goes to the relay's onError, and if tryRecover refuses, the
               // first error goes there.
               if (p7.SecureStorage.tryRecover(storage, "read", key, e)) {
                  try {
                     String stored = storage.preferences.getString(key, null);
                     String decrypted;
                     if (stored == null) {
                        decrypted = null;
                     } else {
                        byte[] bytes = cipher.decrypt(Base64.decode(stored, 0));
                        Charset charset = p7.SecureStorage.CHARSET;
                        decrypted = new String(bytes, charset);
                     }
                     callback.onResult(decrypted);
                  } catch (Exception retryError) {
                     callback.onError(retryError);
                  }
               } else {
                  callback.onError(e);
               }
            }
            return;
         }
         // Kind 9 prepares the namespace before migration. It may move a wrapped key between the
         // shared and the per-namespace key stores, and then it always continues into
         // storage.migrate.
         case 9: {
            Void ignored = (Void) value;
            p7.SecureStorage storage = (p7.SecureStorage) this.state;
            p7.StorageOptions options = (p7.StorageOptions) this.target;
            ResultHandler next = (ResultHandler) this.payload;
            Context context = storage.context;
            // Mode 0 is Context.MODE_PRIVATE. This handle becomes the storage's preferences once
            // migration succeeds (see kind 10).
            SharedPreferences preferences = context.getSharedPreferences(options.preferencesName(), 0);
            String preferencesName = options.preferencesName();
            app.platform2.KeyContext keyContext = new app.platform2.KeyContext(context, preferencesName);
            j1.KeyWrapperFactory wrapperFactory = q7.KeyAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.wrapperFactory;
            String namespace = options.preferencesName();
            String keyPrefix = options.keyPrefix;
            // There are two key stores: the shared one, and one named after the namespace.
            // Example: namespace "prefs" gives "FlutterSecureKeyStorage:prefs".
            SharedPreferences sharedKeyStorage = context.getSharedPreferences("FlutterSecureKeyStorage", 0);
            SharedPreferences targetStorage = context.getSharedPreferences("FlutterSecureKeyStorage:" + namespace, 0);
            p7.StorageOptions sourceOptions;
            SharedPreferences sourceStorage;
            // With the default namespace the key moves from the shared store into the namespaced
            // one, and otherwise the other way. sourceOptions always describes where the key was
            // wrapped, because unwrapping needs those options.
            if (options.usesDefaultNamespace()) {
               sourceOptions = options.defaultNamespace();
               sourceStorage = sharedKeyStorage;
            } else {
               sourceOptions = options.withNamespace(namespace);
               sourceStorage = targetStorage;
               targetStorage = sharedKeyStorage;
            }
            // Move a wrapped key left under the other namespace, if it really belongs to this instance
            if (targetStorage.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                  null) == null
                  && sourceStorage.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                  null) != null && gg.s(context, namespace, keyPrefix) != null) {
               // Reached only when the target store has no wrapped key, the source store has one,
               // and gg.s returns non-null for this namespace and prefix.
               try {
                  byte[] wrappedKey = Base64.decode(sourceStorage.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                        null), 0);
                  // The key is unwrapped with the source location's options, since it was wrapped
                  // under them.
                  Key key = wrapperFactory.create(context, sourceOptions).unwrap(wrappedKey);
                  byte[] encoded = key.getEncoded();
                  // Only a 16-byte encoded key is accepted. A null encoding or any other length
                  // throws, and the catch below leaves both stores untouched.
                  if (encoded == null || encoded.length != 16) {
                     String message = new StringBuilder("Unwrapped key is not AES-key-shaped (")
                           .append(encoded == null ? "null" : encoded.length + " bytes")
                           .append("); likely belongs to a different instance").toString();
                     throw new Exception(message);
                  }
                  // The exception goes to the catch below, so a key that fails gg.n is never
                  // written to the target store.
                  if (!gg.n(context, namespace, keyPrefix, encoded)) {
                     throw new Exception("Unwrapped key does not decrypt this instance's own data; likely a different instance's key under the same preference name");
                  }
                  // The key is wrapped again under the current options and written to the target
                  // store. The source entry is left in place.
                  byte[] rewrappedKey = wrapperFactory.create(context, options).wrap(key);
                  targetStorage.edit()
                        .putString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                        Base64.encodeToString(rewrappedKey, 0)).apply();
                  Log.i("LegacyNamespaceKeyRecovery", "Moved wrapped key for namespace '" + namespace + "'");
               } catch (Throwable e) {
                  // Virtual machine errors are rethrown. Any other failure is only logged, so
                  // migration still goes ahead without the moved key.
                  if (e instanceof VirtualMachineError) {
                     throw (VirtualMachineError) e;
                  }
                  Log.w("LegacyNamespaceKeyRecovery", "Could not move wrapped key for namespace '" + namespace + "'",
                        e);
               }
            }
            // Migration runs whether or not a key was moved. Its kind 10 handler holds the storage
            // in state, the new preferences in target and this step's continuation in payload.
            storage.migrate(keyContext, new ResultHandler(storage, preferences, next, 10));
            return;
         }
         // Kind 10 installs the namespace's preferences on the storage before it resumes the next
         // handler, so that handler already reads and writes the migrated location.
         case 10: {
            Void ignored = (Void) value;
            ((p7.SecureStorage) this.state).preferences = (SharedPreferences) this.target;
            ((ResultHandler) this.payload).onResult(null);
            return;
         }
         // Kind 11 stores a relocated biometric app key. Target is the Cipher from authentication
         // and payload is the raw app key. The continuation comes from the relocation object in
         // state.
         case 11: {
            p7.Results.checkResult(value);
            w_2 relocation = (w_2) this.state;
            ResultHandler next = (ResultHandler) relocation.w;
            try {
               Context context = ((p7.SecureStorage) relocation.x).context;
               p7.StorageOptions options = (p7.StorageOptions) relocation.u;
               Cipher cipher = (Cipher) this.target;
               byte[] appKey = (byte[]) this.payload;
               SharedPreferences keyStorage = context.getSharedPreferences(options.keyPreferencesName(), 0);
               // The app key is encrypted and saved as Base64 under the options' key preferences.
               // Any failure is logged and passed to the continuation's onError, so the chain
               // never stalls.
               byte[] encryptedKey = cipher.doFinal(appKey);
               keyStorage.edit()
                     .putString("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                     Base64.encodeToString(encryptedKey, 0)).apply();
               Log.i("FlutterSecureStorage", "Biometric app key relocated for the new storage namespace.");
               next.onResult(null);
            } catch (Exception e) {
               Log.e("FlutterSecureStorage", "Failed to store relocated biometric app key", e);
               next.onError(e);
            }
            return;
         }
         // Kind 12 runs after a successful biometric prompt and builds the storage cipher from the
         // prompt's crypto object.
         case 12: {
            BiometricPrompt.AuthenticationResult authResult = (BiometricPrompt.AuthenticationResult) value;
            p7.StorageCallback callback = (p7.StorageCallback) this.target;
            p7.SecureStorage storage = (p7.SecureStorage) this.state;
            try {
               storage.cipher = storage.cipherFactory.create(storage.context, authResult.getCryptoObject().getCipher());
               Log.d("FlutterSecureStorage", "Biometric authentication succeeded");
               callback.onResult(null);
            } catch (Throwable e) {
               if (e instanceof VirtualMachineError) {
                  throw (VirtualMachineError) e;
               }
               // A failure after authentication succeeded is wrapped and handed to
               // failAuthentication along with the key context held in payload, rather than going
               // straight to the callback.
               storage.failAuthentication((app.platform2.KeyContext) this.payload, callback, new Exception(e),
                     "Biometric key decrypt failed after successful authentication");
            }
            return;
         }
         // Kind 13 dispatches a method call once storage is ready. Read, write and readAll finish
         // later through withCipher; the other methods reply before this branch returns.
         case 13: {
            Void ignored = (Void) value;
            p7.SecureStorage storage = (p7.SecureStorage) this.target;
            ef request = (ef) this.state;
            p7.MethodReply reply = (p7.MethodReply) request.v;
            try {
               MethodCall call = (MethodCall) request.u;
               switch (call.method) {
                  case "isDeviceSecure":
                     reply.success(storage.isDeviceSecure());
                     return;
                  case "isBiometricAvailable":
                     // From API 30 on, BiometricManager must allow the mode and the device must be
                     // secure. On older releases, availability just follows isDeviceSecure.
                     if (Build.VERSION.SDK_INT >= 30) {
                        BiometricManager biometricManager = storage.context.getSystemService(BiometricManager.class);
                        // 15: strong biometrics only; 32783: strong biometrics or device credential
                        if (biometricManager == null
                              || biometricManager.canAuthenticate(storage.settings.biometricOnly ? 15 : 32783) != 0 || !storage.isDeviceSecure()) {
                           available = false;
                        }
                     } else {
                        available = storage.isDeviceSecure();
                     }
                     reply.success(available);
                     return;
                  case "delete": {
                     // The preference key comes from KeyNames.forCall, and the same lookup is used
                     // for read, write and containsKey.
                     String key = p7.KeyNames.forCall(storage, call);
                     SharedPreferences.Editor editor = storage.preferences.edit();
                     editor.remove(key);
                     editor.apply();
                     reply.success(null);
                     return;
                  }
                  case "deleteAll":
                     storage.deleteAll();
                     reply.success(null);
                     return;
                  case "read": {
                     String key = p7.KeyNames.forCall(storage, call);
                     // A cipher is requested only when the key exists. A missing key is answered
                     // with null straight away.
                     if (storage.preferences.contains(key)) {
                        // The relay wraps this kind 13 handler, so the kind 8 read's result or
                        // error reaches the same reply.
                        l8.CallbackRelay relay = new l8.CallbackRelay(16, this);
                        storage.withCipher(new ResultHandler(storage, relay, key, 8), false);
                        return;
                     }
                     reply.success(null);
                     return;
                  }
                  case "write": {
                     String key = p7.KeyNames.forCall(storage, call);
                     String newValue = (String) ((Map) call.arguments).get("value");
                     // A null value writes nothing, and the reply is an error with code "null".
                     if (newValue != null) {
                        p7.ReplyCallback replyCallback = new p7.ReplyCallback(this, 0);
                        storage.withCipher(new app.platform2.StorageTask(storage, key, newValue, replyCallback, 6), false);
                        return;
                     }
                     reply.error("null", null, null);
                     return;
                  }
                  case "containsKey": {
                     String key = p7.KeyNames.forCall(storage, call);
                     reply.success(storage.preferences.contains(key));
                     return;
                  }
                  case "readAll": {
                     p7.ReplyCallback replyCallback = new p7.ReplyCallback(this, 1);
                     storage.withCipher(new app.download.DeferredTask(12, storage, replyCallback), false);
                     return;
                  }
                  default:
                     break;
               }
               // Reached only through the default break, so unknown methods get notImplemented.
               reply.notImplemented();
            } catch (Throwable e) {
               if (e instanceof VirtualMachineError) {
                  throw (VirtualMachineError) e;
               }
               // If resetOnError is set, any failure deletes all data and replies with a success
               // message, and an error during that reset is forwarded instead. Without the flag,
               // the original error is forwarded.
               if (((p7.StorageOptions) this.payload).resetOnError) {
                  try {
                     storage.deleteAll();
                     reply.success("Data has been reset");
                  } catch (Throwable resetError) {
                     request.a(resetError);
                  }
               } else {
                  request.a(e);
               }
            }
            return;
         }
         // Kind 16 handles a controller's connection result. The pending future and queued tasks
         // for the caller are removed first, whatever the outcome, so they never remain for a
         // rejected or released connection.
         case 16: {
            ConnectionResult connection = (ConnectionResult) value;
            Future future = (Future) ((LegacyStub) this.state).pendingFutures.remove((CallerKey) this.target);
            int flags = LegacyStub.FLAGS;
            List tasks = (List) ((LegacyStub) this.state).pendingTasks.remove((CallerKey) this.target);
            // The controller is registered, its timeout armed and its tasks run only when the
            // session is still live and the result exists and was accepted.
            if (!((LegacyStub) this.state).session.isReleased() && connection != null && connection.accepted) {
               ResultHandler controllers = ((LegacyStub) this.state).controllers;
               ControllerInfo controller = (ControllerInfo) this.payload;
               controllers.addController(controller.remoteKey, controller, connection.sessionCommands, connection.playerCommands);
               SessionCore session = ((LegacyStub) this.state).session;
               ControllerInfo connected = (ControllerInfo) this.payload;
               if (!session.notificationConnected || !SessionCore.isNotificationController(connected)) {
                  session.sessionCallback.getClass();
               }
               LegacyStub stub = (LegacyStub) this.state;
               Handler handler = stub.handler;
               ControllerInfo timedController = (ControllerInfo) this.payload;
               long timeoutMs = stub.timeoutMs;
               // Any earlier message 1001 for this controller is removed before a new one is sent,
               // so at most one is pending and it fires timeoutMs after the latest connection.
               handler.removeMessages(1001, timedController);
               handler.sendMessageDelayed(handler.obtainMessage(1001, timedController), timeoutMs);
               if (tasks != null) {
                  // Tasks queued while the connection was pending run in list order, and a
                  // RemoteException from one is logged without stopping the rest.
                  for (ControllerTask task : (List<ControllerTask>) tasks) {
                     try {
                        if (false) {
                           throw (RemoteException) null;
                        }
                        task.run((ControllerInfo) this.payload);
                     } catch (RemoteException e) {
                        Log2.warn("MediaSessionLegacyStub", "Exception in " + (ControllerInfo) this.payload, e);
                     }
                  }
               }
            }
            return;
         }
         // The default kind receives the route button as value and puts it in the placeholder's
         // place. It takes the placeholder's layout params, its position in the parent and the
         // placeholder id, then makes it visible (0) and attaches the route helper.
         default: {
            View button = (View) value;
            ViewGroup parent = (ViewGroup) this.payload;
            View placeholder = (View) this.target;
            ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
            // Without layout params, the problem is reported and the placeholder stays where it
            // is.
            if (layoutParams != null) {
               button.setId(R.id.exo_media_route_button_placeholder);
               button.setLayoutParams(layoutParams);
               // The index is read before the placeholder is removed, so the button lands in the
               // same slot among its siblings.
               int index = parent.indexOfChild(placeholder);
               parent.removeView(placeholder);
               parent.addView(button, index);
               button.setVisibility(0);
               ((u2.ControlsView) this.state).routeButtonHelper.attach(button, true);
            } else {
               app.runner.Reporter.report("The media route button placeholder missing layout params.");
            }
            return;
         }
      }
   }

   /**
    * Kind 5 setup must run before writeSample, which expects the adjuster in payload and the sink
    * in state. A new track id is generated and its sink immediately gets the initial format from
    * target.
    */
   @Override
   public void attach(o0.TimeOffsetAdjuster adjuster, i1.OutputSink output, TrackIds trackIds) {
      this.payload = adjuster;
      trackIds.generateNewId();
      trackIds.verifyGenerated();
      SampleSink sink = output.track(trackIds.trackId, 5);
      this.state = sink;
      sink.format((l0.MediaFormat) this.target);
   }

   @Override
   public void writeSample(ByteReader data) {
      ((o0.TimeOffsetAdjuster) this.payload).getClass();
      String label = Tag.LABEL;
      o0.TimeOffsetAdjuster adjuster = (o0.TimeOffsetAdjuster) this.payload;
      long sampleTimeUs;
      synchronized (adjuster) {
         long lastTimestampUs = adjuster.lastTimestampUs;
         // With a last timestamp, the sample time is that timestamp plus the offset, e.g. 1000
         // plus 500 gives 1500. Otherwise the adjuster's first-sample timestamp is used. Both
         // reads happen under the adjuster's lock.
         sampleTimeUs = lastTimestampUs != -9223372036854775807L ? lastTimestampUs + adjuster.offsetUs : adjuster.firstSampleTimestampUs();
      }
      o0.TimeOffsetAdjuster offsetSource = (o0.TimeOffsetAdjuster) this.payload;
      long offsetUs;
      synchronized (offsetSource) {
         offsetUs = offsetSource.offsetUs;
      }
      // When either the sample time or the offset still equals the unset sentinel, the sample is
      // dropped, so nothing is written before the adjuster's timing is known.
      if (sampleTimeUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
         l0.MediaFormat format = (l0.MediaFormat) this.target;
         // A new format is sent only when the offset differs from the current format's, so the
         // sink sees one format change for each offset change.
         if (offsetUs != format.subsampleOffsetUs) {
            l0.MediaFormatBuilder builder = format.toBuilder();
            builder.subsampleOffsetUs = offsetUs;
            l0.MediaFormat updated = new l0.MediaFormat(builder);
            this.target = updated;
            ((SampleSink) this.state).format(updated);
         }
         // The whole remaining buffer is written as one sample, and its size also goes into the
         // metadata.
         int sampleSize = data.bytesLeft();
         ((SampleSink) this.state).sampleData(sampleSize, data);
         ((SampleSink) this.state).sampleMetadata(sampleTimeUs, 1, sampleSize, 0, null);
      }
   }

   /**
    * Searches the sorted event times. An index the search returns past the end becomes -1, meaning
    * no event at or after timeUs.
    */
   @Override
   public int indexOfTime(long timeUs) {
      long[] times = (long[]) this.state;
      int index = Tag.binarySearchCeil(times, timeUs, false);
      if (index < times.length) {
         return index;
      }
      return -1;
   }

   @Override
   public long timeUsAt(int index) {
      long[] times = (long[]) this.state;
      // Indices must fall inside the sorted times array, from 0 to size minus 1.
      ValueClamper.checkArgument(index >= 0);
      ValueClamper.checkArgument(index < times.length);
      return times[index];
   }

   /**
    * Kind 0 implements the event channel protocol. "listen" installs a new sink and closes any
    * earlier one, "cancel" closes the active sink, and any other method gets a null reply. The
    * channel in state supplies the name (payload) and the codec (state).
    */
   @Override
   public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
      AtomicReference activeSink = (AtomicReference) this.payload;
      l8.CallbackRelay handler = (l8.CallbackRelay) this.target;
      ResultHandler channel = (ResultHandler) this.state;
      String channelName = (String) channel.payload;
      MethodCodec codec = (MethodCodec) channel.state;
      String method = codec.decodeMethodCall(message).method;
      if (method.equals("listen")) {
         StreamSink sink = new StreamSink(this);
         // getAndSet swaps in the new sink atomically. An earlier stream is closed by clearing the
         // bridge's sink before the new one is assigned, so only one stream is ever attached.
         if ((StreamSink) activeSink.getAndSet(sink) != null) {
            try {
               ((r7.StreamBridge) handler.source).sink = null;
            } catch (RuntimeException e) {
               Log.e("EventChannel#" + channelName, "Failed to close existing event stream", e);
            }
         }
         try {
            ((r7.StreamBridge) handler.source).sink = sink;
            reply.reply(codec.encodeSuccessEnvelope(null));
         } catch (RuntimeException e) {
            // If opening fails, the active reference is cleared so that a later cancel reports
            // that no stream is active.
            activeSink.set(null);
            Log.e("EventChannel#" + channelName, "Failed to open event stream", e);
            reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
         }
      } else {
         if (!method.equals("cancel")) {
            reply.reply(null);
            return;
         }
         // Clearing the reference first means that two cancels in a row give success and then the
         // "No active stream" error.
         if ((StreamSink) activeSink.getAndSet(null) != null) {
            try {
               ((r7.StreamBridge) handler.source).sink = null;
               reply.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
               Log.e("EventChannel#" + channelName, "Failed to close event stream", e);
               reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
         } else {
            reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
         }
      }
   }

   /**
    * Passes errors along each kind's chain. Kinds 9 and 10 forward to their continuation, and
    * kinds without a case reach the request object in state.
    */
   @Override
   public void onError(Exception e) {
      switch (this.kind) {
         case 7: {
            Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", e);
            ((p7.MigrationState) this.state).callback.g(new Exception("Migration cancelled: Second biometric authentication failed", e));
            return;
         }
         case 8:
            ((l8.CallbackRelay) this.target).onError(e);
            return;
         case 9:
            ((ResultHandler) this.payload).onError(e);
            return;
         case 10:
            ((ResultHandler) this.payload).onError(e);
            return;
         case 11: {
            // Logged here, then passed to the same continuation that kind 11's onResult would have
            // resumed.
            Log.e("FlutterSecureStorage",
                  "Authentication failed while relocating biometric app key (new location)", e);
            ((ResultHandler) ((w_2) this.state).w).onError(e);
            return;
         }
         case 12:
            ((p7.StorageCallback) this.target).onError(e);
            return;
         default:
            ((ef) this.state).a(e);
            return;
      }
   }

   /**
    * Each call builds a new runtime, with fresh clock objects and the current values of the three
    * providers held in target, payload and state.
    */
   @Override
   public Object get() {
      SelectorFunction eventClock = new SelectorFunction(23);
      SelectorFunction uptimeClock = new SelectorFunction(22);
      a5.EventDispatcher dispatcher = (a5.EventDispatcher) ((a5.DispatcherSource) this.target).get();
      b5.UploadWorker uploader = (b5.UploadWorker) ((b5.UploadWorkerSource) this.payload).get();
      w_2 initializer = (w_2) ((app.platform2.InitializerSource) this.state).get();
      return new v4.EventRuntime(eventClock, uptimeClock, dispatcher, uploader, initializer);
   }

   /**
    * For kind 16, a failed connection only removes the caller's pending future and queued tasks,
    * and nothing is registered. Other kinds hide the target view (8 is View.GONE).
    */
   @Override
   public void onFailure(Throwable error) {
      switch (this.kind) {
         case 16: {
            LegacyStub stub = (LegacyStub) this.state;
            i.SmallMapBase pendingFutures = stub.pendingFutures;
            CallerKey caller = (CallerKey) this.target;
            Future future = (Future) pendingFutures.remove(caller);
            int flags = LegacyStub.FLAGS;
            stub.pendingTasks.remove(caller);
            return;
         }
         default:
            ((View) this.target).setVisibility(8);
            return;
      }
   }

   /**
    * Scans every cue and keeps those whose interval [start, end) contains timeUs; cue [0,5) shows
    * at 0 but not at 5. Cues with a set line go straight to the result. The others are sorted and
    * then added after them.
    */
   @Override
   public List getCues(long timeUs) {
      List timedCues = (List) this.target;
      ArrayList cues = new ArrayList<>();
      ArrayList unpositionedCues = new ArrayList<>();
      int order = 0;
      for (int i = 0; i < timedCues.size(); i++) {
         long[] times = (long[]) this.payload;
         int index = i * 2;
         if (times[index] <= timeUs) {
            index++;
            if (timeUs < times[index]) {
               o2.TimedCue timedCue = (o2.TimedCue) timedCues.get(i);
               n0.TextCue cue = timedCue.cue;
               // A line equal to negative Float.MAX_VALUE marks a cue with no line of its own.
               if (cue.line == -3.4028235E38F) {
                  unpositionedCues.add(timedCue);
               } else {
                  cues.add(cue);
               }
            }
         }
      }
      Collections.sort(unpositionedCues, new d1.SwitchComparator(12));
      // Cues without a line get stacked from the bottom in sorted order
      for (; order < unpositionedCues.size(); order++) {
         n0.TextCueBuilder builder = ((o2.TimedCue) unpositionedCues.get(order)).cue.toBuilder();
         // Unpositioned cues get lines -1, -2 and so on in sorted order; two such cues get -1 and
         // -2.
         builder.line = -1 - order;
         builder.lineType = 1;
         cues.add(builder.build());
      }
      return cues;
   }

   /**
    * Counts event times rather than cues, so n cues give 2n.
    */
   @Override
   public int size() {
      return ((long[]) this.state).length;
   }

   /**
    * Kind 15 registry: target maps a controller key to its ControllerInfo, and payload maps a
    * ControllerInfo to its record. A new key gets a record holding a snapshot of the timeline and
    * tracks. A known key only has its command sets replaced on the record stored under the
    * existing ControllerInfo.
    */
   public void addController(Object controllerKey, ControllerInfo controller, SessionCommandSet sessionCommands, CommandSet playerCommands) {
      i.SmallMapBase records = (i.SmallMap) this.payload;
      checkThread();
      ControllerInfo existing = findController(controllerKey);
      if (existing == null) {
         ((i.SmallMap) this.target).put(controllerKey, controller);
         EmptyMediaTimeline emptyTimeline = MediaTimeline.EMPTY;
         TrackGroups tracks = TrackGroups.EMPTY;
         SessionCore session = (SessionCore) ((WeakReference) this.state).get();
         MediaTimeline timeline;
         if (session != null) {
            session.verifyThread();
            PlayerProxy player = session.player;
            timeline = player.currentTimeline();
            // Tracks stay empty unless the player reports command 30 as available.
            if (player.isCommandAvailable(30)) {
               tracks = player.currentTracks();
            }
         } else {
            // Once the session has been collected, the record starts with the empty timeline.
            timeline = emptyTimeline;
         }
         records.put(controller, new app.media.tasks.ControllerRecord(controllerKey, new FutureSequencer(), sessionCommands, playerCommands, timeline, tracks));
         return;
      }
      app.media.tasks.ControllerRecord record = (app.media.tasks.ControllerRecord) records.get(existing);
      record.getClass();
      record.sessionCommands = sessionCommands;
      record.playerCommands = playerCommands;
   }

   /**
    * Adds the code to the record's current player commands and queues the command without starting
    * the queue. An unknown controller is ignored.
    */
   public void queueCommand(ControllerInfo controller, int commandCode, app.media.tasks.QueuedCommand command) {
      checkThread();
      app.media.tasks.ControllerRecord record = (app.media.tasks.ControllerRecord) ((i.SmallMap) this.payload).get(controller);
      if (record != null) {
         CommandSet current = record.currentPlayerCommands;
         current.getClass();
         l0.CommandSetBuilder builder = new l0.CommandSetBuilder(current);
         builder.flags.add(commandCode);
         record.currentPlayerCommands = builder.build();
         record.commandQueue.add(command);
      }
   }

   /**
    * Collects the names of missing required fields. With target and state both null, it reports
    * "Missing required properties: backendName priority" and returns null. Payload, the extras,
    * may be null.
    */
   public v4.TransportTarget build() {
      String missing;
      if ((String) this.target == null) {
         missing = " backendName";
      } else {
         missing = "";
      }
      if ((com.google.android.datatransport.Priority) this.state == null) {
         missing = missing.concat(" priority");
      }
      if (missing.isEmpty()) {
         return new v4.TransportTarget((String) this.target, (byte[]) this.payload, (com.google.android.datatransport.Priority) this.state);
      }
      app.runner.Reporter.report("Missing required properties:".concat(missing));
      return null;
   }

   /**
    * Runs queued commands in order for as long as each returned future is already done. The first
    * future still pending gets a listener on the direct executor and processing stays true; an
    * empty queue sets processing to false. A collected session returns without changing the flag.
    */
   public void runQueuedCommands(app.media.tasks.ControllerRecord record) {
      SessionCore session = (SessionCore) ((WeakReference) this.state).get();
      if (session == null) {
         return;
      }
      checkThread();
      ListenableFuture future;
      do {
         app.media.tasks.QueuedCommand command = (app.media.tasks.QueuedCommand) record.commandQueue.poll();
         if (command == null) {
            record.processing = false;
            return;
         }
         AtomicReference result = new AtomicReference<>();
         findController(record.key);
         result.set(command.run());
         future = (ListenableFuture) result.get();
      } while (future.isDone());
      future.addListener(new app.runner.RunnableTask(this, session, record, 11), DirectExecutor.INSTANCE);
   }

   /**
    * Clears the current player commands and queues a task that restores the earlier set. The queue
    * is started only if it is not already running, so two calls do not process it twice.
    */
   public void holdPlayerCommands(ControllerInfo controller) {
      checkThread();
      app.media.tasks.ControllerRecord record = (app.media.tasks.ControllerRecord) ((i.SmallMap) this.payload).get(controller);
      if (record != null) {
         CommandSet previous = record.currentPlayerCommands;
         record.currentPlayerCommands = CommandSet.EMPTY;
         record.commandQueue.add(new app.media.tasks.RestoreCommandsTask(this, controller, previous));
         if (!record.processing) {
            record.processing = true;
            runQueuedCommands(record);
            return;
         }
      }
   }

   /**
    * Returns a copy of the connected controllers, unaffected by later registry changes.
    */
   public j6.FixedList connectedControllers() {
      checkThread();
      return j6.FixedList.copyOf(((i.SmallMap) this.target).values());
   }

   /**
    * Looks up by controller key, the key used in target, not by ControllerInfo.
    */
   public ControllerInfo findController(Object controllerKey) {
      checkThread();
      return (ControllerInfo) ((i.SmallMap) this.target).get(controllerKey);
   }

   /**
    * Returns null for a controller that has no record.
    */
   public FutureSequencer futureManagerFor(ControllerInfo controller) {
      checkThread();
      app.media.tasks.ControllerRecord record = (app.media.tasks.ControllerRecord) ((i.SmallMap) this.payload).get(controller);
      if (record != null) {
         return record.futureManager;
      }
      return null;
   }

   public boolean isConnected(ControllerInfo controller) {
      checkThread();
      return ((i.SmallMap) this.payload).get(controller) != null;
   }

   /**
    * True only when the record allows the code, the session still exists, and the player currently
    * reports the code as available.
    */
   public boolean isPlayerCommandAvailable(ControllerInfo controller, int commandCode) {
      checkThread();
      app.media.tasks.ControllerRecord record = (app.media.tasks.ControllerRecord) ((i.SmallMap) this.payload).get(controller);
      SessionCore session = (SessionCore) ((WeakReference) this.state).get();
      if (record != null && record.playerCommands.contains(commandCode) && session != null) {
         session.verifyThread();
         if (session.player.availableCommands().contains(commandCode)) {
            return true;
         }
      }
      return false;
   }

   /**
    * True when the record's session commands contain the command or its code is always allowed. An
    * unknown controller gives false.
    */
   public boolean isSessionCommandAvailable(ControllerInfo controller, SessionCommandItem command) {
      checkThread();
      app.media.tasks.ControllerRecord record = (app.media.tasks.ControllerRecord) ((i.SmallMap) this.payload).get(controller);
      if (record != null) {
         FixedSet commands = record.sessionCommands.commands;
         command.getClass();
         if (commands.contains(command) || app.media.tasks.CommandCodes.isAlwaysAllowed(command.code)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Kind 29: the lock guards the per-activity map of last layouts. A layout equal to the last one
    * is ignored, and listeners are called only after the lock is released, and only those bound to
    * the same activity.
    */
   public void publishLayoutInfo(Activity activity, u3.WindowLayout layout) {
      WeakHashMap lastLayouts = (WeakHashMap) this.state;
      activity.getClass();
      ReentrantLock lock = (ReentrantLock) this.payload;
      lock.lock();
      try {
         if (layout.equals((u3.WindowLayout) lastLayouts.get(activity))) {
            return;
         }
         u3.WindowLayout previous = (u3.WindowLayout) lastLayouts.put(activity, layout);
      } finally {
         lock.unlock();
      }
      for (x3.LayoutListener listener : (CopyOnWriteArrayList<x3.LayoutListener>) ((x3.LayoutListenerHub) ((l8.Holder) this.target).value).listeners) {
         if (!listener.activity.equals(activity)) {
            continue;
         }
         listener.lastInfo = layout;
         listener.consumer.accept(layout);
      }
   }

   /**
    * Kind 18: the handle's key mapping is removed, and getClass throws if the handle was unknown.
    * When the cache has an entry, its count drops by one under that entry's lock.
    */
   public void releaseReference(e1.ResourceHandle handle) {
      v0.ResourceKey key = (v0.ResourceKey) ((HashMap) this.target).remove(handle);
      key.getClass();
      u0.CacheEntry entry = (u0.CacheEntry) ((u0.ResourceCache) this.state).entries.get(key);
      if (entry != null) {
         synchronized (entry) {
            entry.refCount--;
         }
         return;
      }
   }

   /**
    * Removes both registry mappings and releases the record's future manager. The session task is
    * posted only while the session exists and is not released.
    */
   public void removeController(ControllerInfo controller) {
      checkThread();
      app.media.tasks.ControllerRecord record = (app.media.tasks.ControllerRecord) ((i.SmallMap) this.payload).remove(controller);
      if (record != null) {
         ((i.SmallMap) this.target).remove(record.key);
         record.futureManager.release();
         SessionCore session = (SessionCore) ((WeakReference) this.state).get();
         if (session != null && !session.isReleased()) {
            Tag.postOrRun(session.appHandler, new app.media.tasks.SessionTask(session, controller, 0));
         }
      }
   }

   /**
    * Builds a transport target for each call from the base target's backend name and extras, with
    * DEFAULT priority. It timestamps the record with both clocks, JSON-encodes the event payload
    * into bytes, and dispatches the record on the dispatcher's executor.
    */
   public void sendEvent(app.event.Event event) {
      v0.SelectorCallback callback = new v0.SelectorCallback(6);
      v4.EventRuntime runtime = (v4.EventRuntime) this.state;
      v4.TransportTarget baseTarget = (v4.TransportTarget) this.target;
      app.event.Encoding encoding = (app.event.Encoding) this.payload;
      a5.EventDispatcher dispatcher = runtime.dispatcher;
      ResultHandler builder = v4.TransportTarget.builder();
      builder.setBackendName(baseTarget.backendName);
      builder.state = com.google.android.datatransport.Priority.DEFAULT;
      builder.payload = baseTarget.extras;
      v4.TransportTarget transportTarget = builder.build();
      qa record = new qa();
      record.f = new HashMap<>();
      record.d = runtime.eventClock.currentTime();
      record.e_2 = runtime.uptimeClock.currentTime();
      record.a = "FCM_CLIENT_EVENT_LOGGING";
      m7.EventPayload eventPayload = event.payload;
      JsonEncoder encoder = com.google.firebase.messaging.s_2.a;
      encoder.getClass();
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      try {
         encoder.encode(eventPayload, stream);
      } catch (IOException e) {
         // writing into an in-memory stream is not expected to fail
      }
      byte[] bytes = stream.toByteArray();
      record.c = new v4.EncodedPayload(encoding, bytes);
      record.b = null;
      v4.EventRecord eventRecord = record.k();
      dispatcher.executor.execute(new app.runner.RunnableTask(dispatcher, transportTarget, callback, eventRecord));
   }

   /**
    * General constructor; the arguments come in the order state, target, payload, then kind.
    */
   public ResultHandler(Object state, Object target, Object payload, int kind) {
      this.kind = kind;
      this.state = state;
      this.target = target;
      this.payload = payload;
   }

   /**
    * Same as the general constructor but with arguments in the order target, payload, state; the
    * boolean only tells the two signatures apart.
    */
   public ResultHandler(Object target, Object payload, Object state, int kind, boolean unused) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
      this.state = state;
   }

   /**
    * Kind 2: target starts as an empty map, state as a fresh object and payload as the renderer.
    */
   public ResultHandler(io.flutter.embedding.engine.renderer.FlutterRenderer renderer) {
      this.kind = 2;
      this.target = new HashMap<>();
      this.state = new Object();
      this.payload = renderer;
   }

   /**
    * Kind 23: holds the base target, encoding and runtime that sendEvent reads.
    */
   public ResultHandler(v4.TransportTarget target, app.event.Encoding encoding, app.runner.Reporter reporter, v4.EventRuntime runtime) {
      this.kind = 23;
      this.target = target;
      this.payload = encoding;
      this.state = runtime;
   }

   /**
    * Sets only the kind, so all three fields start as null.
    */
   public ResultHandler(int kind) {
      this.kind = kind;
   }

   /**
    * Kind 1: the channel object. Payload is its name and state its codec, the two values that
    * onMessage reads through a kind 0 handler.
    */
   public ResultHandler(BinaryMessenger messenger) {
      this.kind = 1;
      StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
      this.target = messenger;
      this.payload = "miguelruivo.flutter.plugins.filepickerevent";
      this.state = codec;
   }

   public ResultHandler() {
      this.kind = 28;
      this.target = new Object();
   }

   /**
    * Kind 5: the initial format has the normalized "video/mp2t" container and the given sample
    * type. attach sends this format first.
    */
   public ResultHandler(String sampleMimeType) {
      this.kind = 5;
      l0.MediaFormatBuilder builder = new l0.MediaFormatBuilder();
      builder.containerMimeType = MimeNames.normalize("video/mp2t");
      builder.sampleMimeType = MimeNames.normalize(sampleMimeType);
      this.target = new l0.MediaFormat(builder);
   }

   /**
    * Kind 15: two empty maps for the registry. The session is held only weakly, so the registry
    * does not keep it alive.
    */
   public ResultHandler(SessionCore session) {
      this.kind = 15;
      this.target = new i.SmallMap(0);
      this.payload = new i.SmallMap(0);
      this.state = new WeakReference<>(session);
   }

   /**
    * Kind 14 with raw data only; the URI stays null.
    */
   public ResultHandler(byte[] data, ListenableFuture future) {
      this.kind = 14;
      this.target = data;
      this.payload = null;
      this.state = future;
   }

   /**
    * Kind 14 with a URI only; the data stays null.
    */
   public ResultHandler(Uri uri, ListenableFuture future) {
      this.kind = 14;
      this.target = null;
      this.payload = uri;
      this.state = future;
   }

   /**
    * Kind 14 with both the artwork data and URI taken from the request.
    */
   public ResultHandler(l0.Request request, ListenableFuture future) {
      this.kind = 14;
      this.target = request.artworkData;
      this.payload = request.artworkUri;
      this.state = future;
   }

   /**
    * Kind 26: a silence stage and a speed stage are appended after the given stages. Two stages
    * give an array of four, with silence at index 2 and speed at index 3. The speed stage starts
    * at speed and pitch 1.0, with every format NOT_SET.
    */
   public ResultHandler(m0.AudioStage[] stages) {
      this.kind = 26;
      SilenceStage silenceStage = new SilenceStage();
      m0.SpeedStage speedStage = new m0.SpeedStage();
      speedStage.speed = 1.0F;
      speedStage.pitch = 1.0F;
      m0.AudioFormatInfo notSet = m0.AudioFormatInfo.NOT_SET;
      speedStage.pendingInputFormat = notSet;
      speedStage.pendingOutputFormat = notSet;
      speedStage.inputFormat = notSet;
      speedStage.outputFormat = notSet;
      speedStage.outputBuffer = speedStage.buffer = m0.AudioStage.EMPTY_BUFFER;
      speedStage.pendingOutputSampleRate = -1;
      m0.AudioStage[] allStages = new m0.AudioStage[stages.length + 2];
      this.target = allStages;
      System.arraycopy(stages, 0, allStages, 0, stages.length);
      this.payload = silenceStage;
      this.state = speedStage;
      allStages[stages.length] = silenceStage;
      allStages[stages.length + 1] = speedStage;
   }

   /**
    * Kind 0: no sink is active at first; target is the relay whose bridge receives the sink.
    */
   public ResultHandler(ResultHandler channel, l8.CallbackRelay handler) {
      this.kind = 0;
      this.state = channel;
      this.payload = new AtomicReference<>(null);
      this.target = handler;
   }

   /**
    * Kind 29: a new lock and an empty weak map, so an activity that is no longer referenced drops
    * out of the map.
    */
   public ResultHandler(l8.Holder holder) {
      this.kind = 29;
      this.target = holder;
      this.payload = new ReentrantLock();
      this.state = new WeakHashMap<>();
   }

   /**
    * Kind 25: registers a stream event callback on the track. Events arrive through an executor
    * that wraps the handler stored in target.
    */
   public ResultHandler(w0.TrackHolder trackHolder) {
      this.kind = 25;
      this.state = trackHolder;
      Handler handler = (Handler) (this.target = Tag.newHandler(null));
      StreamCallback callback = new StreamCallback(this);
      this.payload = callback;
      trackHolder.audioTrack.registerStreamEventCallback(new app.media.tasks.SelectorExecutor(6, handler), callback);
   }

   /**
    * Kind 16: holds the stub, the caller key and the controller that onResult or onFailure
    * settles.
    */
   public ResultHandler(LegacyStub stub, CallerKey caller, ConnectionRequest request, ControllerInfo controller) {
      this.kind = 16;
      this.state = stub;
      this.target = caller;
      this.payload = controller;
   }

   /**
    * Kind 18: target starts as an empty handle-to-key map that releaseReference removes from.
    */
   public ResultHandler(u0.ResourceCache cache, v0.ResourceKey key) {
      this.kind = 18;
      this.state = cache;
      this.target = new HashMap<>();
      this.payload = key;
   }

   /**
    * Kind 19: the context is held weakly, and the listener is registered through an executor on a
    * handler created for the session's looper.
    */
   public ResultHandler(u0.DeviceSession session, Context context) {
      this.kind = 19;
      this.state = session;
      this.target = new WeakReference<>(context);
      u0.DeviceIdListener listener = new u0.DeviceIdListener(this);
      this.payload = listener;
      o0.HandlerRef handler = session.clock.createHandler(session.looper, null);
      context.registerDeviceIdChangeListener(new app.media.tasks.SelectorExecutor(5, handler), listener);
   }
}
