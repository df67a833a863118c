/*
 * Handles one message type on a Flutter basic message channel, with $selector choosing among three
 * operations. Each branch decodes the List message, creates a TaskCompletionSource, queues the
 * work on FlutterFirebasePlugin.cachedThreadPool, and passes that source with a ReplyAdapter to
 * TransportCommandListener.forward. The channel thread therefore returns at once, and the work
 * runs on the pool.
 */
package app.firebase;

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;

import java.util.List;

import s2.DispatchTask;

import io.flutter.plugin.common.BasicMessageChannel.Reply;

import io.flutter.plugin.common.BasicMessageChannel.MessageHandler;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class CoreMethodHandler implements MessageHandler {

    public final FirebaseCoreDefaults api;
    /**
     * Fixed when the handler is built; 0 and 1 choose the two-argument operations, and every other
     * value chooses the one-argument operation.
     */
    public final int $selector;

    public CoreMethodHandler(FirebaseCoreDefaults firebaseCoreApi, int selector) {
        this.$selector = selector;
        this.api = firebaseCoreApi;
    }

    @Override
    public final void onMessage(Object message, Reply reply) {
        switch (this.$selector) {
            case 0:
                // A null message throws NullPointerException here, before any work is queued.
                message.getClass();
                List<?> safeVariables = (List<?>) message;
                // The list must hold at least two items, an app name String and a Boolean, or the
                // get, cast or unboxing throws on the channel thread.
                Object nativeVars = safeVariables.get(0);
                nativeVars.getClass();
                String appName = (String) nativeVars;
                Object baseVars = safeVariables.get(1);
                baseVars.getClass();
                boolean enabled = (Boolean) baseVars;
                r8.ReplyAdapter replyCallback = new r8.ReplyAdapter(reply, 12);
                FirebaseCoreDefaults api = this.api;
                api.getClass();
                TaskCompletionSource<Object> apiCompletion = new TaskCompletionSource<>();
                // PluginTask selector 1 takes its default branch, which calls setDataCollectionDefaultEnabled
                // with the flag.
                FlutterFirebasePlugin.cachedThreadPool.execute(new PluginTask(appName, enabled, apiCompletion, 1));
                TransportCommandListener.forward(apiCompletion, replyCallback);
                break;
            // Takes the same two arguments as case 0 but runs PluginTask selector 0, so the flag
            // updates the app's autoManaged value instead.
            case 1:
                message.getClass();
                List<?> args = (List<?>) message;
                Object extraVars = args.get(0);
                extraVars.getClass();
                String appName2 = (String) extraVars;
                Object debugVars = args.get(1);
                debugVars.getClass();
                boolean enabled2 = (Boolean) debugVars;
                r8.ReplyAdapter replyCallback2 = new r8.ReplyAdapter(reply, 14);
                FirebaseCoreDefaults api2 = this.api;
                api2.getClass();
                TaskCompletionSource<Object> apiCompletion2 = new TaskCompletionSource<>();
                // The two mappings are crossed: handler selector 1 uses PluginTask selector 0, and
                // handler selector 0 uses PluginTask selector 1.
                FlutterFirebasePlugin.cachedThreadPool.execute(new PluginTask(appName2, enabled2, apiCompletion2, 0));
                TransportCommandListener.forward(apiCompletion2, replyCallback2);
                break;
            default:
                message.getClass();
                // This branch reads only the first list item, the app name.
                Object baseArg = ((List<?>) message).get(0);
                baseArg.getClass();
                String baseAppName = (String) baseArg;
                r8.ReplyAdapter baseReply = new r8.ReplyAdapter(reply, 13);
                FirebaseCoreDefaults baseApi = this.api;
                baseApi.getClass();
                TaskCompletionSource<Object> baseCompletion = new TaskCompletionSource<>();
                FlutterFirebasePlugin.cachedThreadPool.execute(new DispatchTask(10, baseAppName, baseCompletion));
                TransportCommandListener.forward(baseCompletion, baseReply);
                break;
        }
    }
}
