/*
 * Coroutine block for QuickReplyWorker. It initialises the Flutter loader, creates a background
 * engine, stores it in the shared engine holder, installs a ReplyChannelHandler on the quick reply
 * channel and starts a named Dart entrypoint. The send happens later, when Dart calls ready and
 * the handler invokes sendReply. The outcome reaches the worker only through the deferred, so this
 * block returns Unit once the entrypoint has been launched.
 */
package app.messagepush;

import androidx.work.CoroutineWorker;

import com.alravo.app.notifications.QuickReplyWorker;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugin.common.MethodChannel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CompletableDeferred;

/**
 * Starts a background Flutter engine whose Dart entrypoint receives the reply
 * over the quick reply channel.
 */
public final class SendReplyJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final QuickReplyWorker this$0;

   public final Ref.ObjectRef $engine;

   public final long $senderId;

   public final long $threadId;

   public final String $text;

   public final String $requestKey;

   public final CompletableDeferred $result;

   public SendReplyJob(QuickReplyWorker worker, Ref.ObjectRef engine, long senderId, long threadId, String text, String requestKey, CompletableDeferred result, Continuation continuation) {
      // Arity 2: the block takes a coroutine scope and a continuation, as invoke receives them.
      super(2, continuation);
      this.this$0 = worker;
      this.$engine = engine;
      this.$senderId = senderId;
      this.$threadId = threadId;
      this.$text = text;
      this.$requestKey = requestKey;
      this.$result = result;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // invoke builds a fresh copy bound to the given continuation and runs its body at once,
      // returning Unit.
      SendReplyJob job = (SendReplyJob)this.create(scope, (Continuation)continuation);
      job.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Continuation create(Object scope, Continuation continuation) {
      // Every captured value is passed to the copy, so each run shares the same engine holder and
      // deferred with the worker.
      return new SendReplyJob(this.this$0, this.$engine, this.$senderId, this.$threadId, this.$text, this.$requestKey, this.$result, continuation);
   }

   @Override
   public final Object invokeSuspend(Object outcome) {
      // Rethrows if the incoming value is a failure result.
      ResultKt.throwOnFailure(outcome);
      FlutterLoader loader = FlutterInjector.instance().flutterLoader();
      CoroutineWorker worker = this.this$0;
      // startInitialization must come before ensureInitializationComplete, which blocks until
      // Flutter's assets are ready. Both use the application context, so no activity is needed.
      loader.startInitialization(worker.getApplicationContext());
      loader.ensureInitializationComplete(worker.getApplicationContext(), null);
      // The engine is created with no Dart VM arguments, automatic plugin registration on, and no
      // waiting for restoration data.
      FlutterEngine engine = new FlutterEngine(worker.getApplicationContext(), null, true, false);
      // Storing the engine in the holder lets the worker, which shares that holder, reach it after
      // this block returns.
      this.$engine.element = engine;
      DartExecutor executor = engine.getDartExecutor();
      MethodChannel channel = new MethodChannel(executor.getBinaryMessenger(), "com.alravo.app/quick_reply");
      ReplyChannelHandler handler = new ReplyChannelHandler(channel, this.$senderId, this.$threadId, this.$text, this.$requestKey, this.$result);
      // The handler is installed before the entrypoint starts, so it is already in place for
      // Dart's ready call.
      channel.setMethodCallHandler(handler);
      // The named function must exist in the app bundle's Dart code, and the channel name above
      // must match the one the Dart side opens.
      DartExecutor.DartEntrypoint entrypoint = new DartExecutor.DartEntrypoint(loader.findAppBundlePath(), "alravoQuickReplyBackgroundMain");
      executor.executeDartEntrypoint(entrypoint, null);
      return Unit.INSTANCE;
   }
}
