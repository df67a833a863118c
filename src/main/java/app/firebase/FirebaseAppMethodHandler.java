/*
 * Second handler on the same pattern, with $selector choosing among three operations. Each branch
 * builds a TaskCompletionSource, runs a task on FlutterFirebasePlugin.cachedThreadPool with the
 * api's Context, and passes the source with a ReplyAdapter to TransportCommandListener.forward.
 * Selector 0 takes an app name and options; the other two take no arguments.
 */
package app.firebase;

import app.runner.CompletionRunnable;

import android.content.Context;

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;

import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel.Reply;

import io.flutter.plugin.common.BasicMessageChannel.MessageHandler;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class FirebaseAppMethodHandler implements MessageHandler {

    /**
     * Declared as the interface, but every branch casts it to TransportCommandListener, so a
     * handler built with any other implementation throws ClassCastException when it handles a
     * message.
     */
    public final FirebaseCoreApi api;
    public final int $selector;

    public FirebaseAppMethodHandler(FirebaseCoreApi firebaseCoreApi, int i) {
        this.$selector = i;
        this.api = firebaseCoreApi;
    }

    @Override
    public final void onMessage(Object obj, Reply reply) {

        switch (this.$selector) {
            case 0:
                obj.getClass();
                List<?> args = (List<?>) obj;
                // The message must be a list whose first item is the app name String and whose
                // second is an already decoded CoreFirebaseOptions, or the cast throws.
                Object obj0 = args.get(0);
                obj0.getClass();
                String appName = (String) obj0;
                Object obj1 = args.get(1);
                obj1.getClass();
                CoreFirebaseOptions options = (CoreFirebaseOptions) obj1;

                r8.ReplyAdapter pigeonReply = new r8.ReplyAdapter(reply, 17);
                TransportCommandListener api = (TransportCommandListener) this.api;
                api.getClass();
                TaskCompletionSource<Object> result = new TaskCompletionSource<>();
                // CompletionRunnable gets the context, the options, the name, the result source
                // and the api, with mode 2.
                FlutterFirebasePlugin.cachedThreadPool.execute(new CompletionRunnable(api.context, options, appName, result, api, 2));
                TransportCommandListener.forward(result, pigeonReply);

                break;
            case 1: {
                r8.ReplyAdapter pigeonReply2 = new r8.ReplyAdapter(reply, 15);
                TransportCommandListener api2 = (TransportCommandListener) this.api;
                api2.getClass();
                TaskCompletionSource<Object> result2 = new TaskCompletionSource<>();
                Context context = api2.context;
                // Note the argument order (context, api, result).
                FlutterFirebasePlugin.cachedThreadPool.execute(new ContextTask(context, api2, result2));
                TransportCommandListener.forward(result2, pigeonReply2);
                break;
            }
            default: {
                r8.ReplyAdapter pigeonReply3 = new r8.ReplyAdapter(reply, 16);
                TransportCommandListener api3 = (TransportCommandListener) this.api;
                api3.getClass();
                TaskCompletionSource<Object> result3 = new TaskCompletionSource<>();
                Context context2 = api3.context;
                // Arguments are passed as (context, result, api), the reverse of case 1, so a
                // different ContextTask constructor runs; keep each order tied to its selector.
                FlutterFirebasePlugin.cachedThreadPool.execute(new ContextTask(context2, result3, api3));
                TransportCommandListener.forward(result3, pigeonReply3);
                break;
            }
        }
    }
}
