/*
 * Stand-in for the JPush Android client, which no registry here serves. A push service can't be
 * had, so this keeps only what the app calls: init, debug mode, clearing notifications, and the
 * alias calls, whose results come back to the app's own JPushMessageReceiver as a broadcast, as
 * the real service answers them. With no push service here, whoever plays it sends its own
 * broadcasts (a custom message, a notification opened) to the app's receivers.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public final class JPushInterface {
    public static final String ACTION_OPERATION_RESULT = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static boolean debugMode;
    private static boolean initialized;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        answer(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        answer(context, sequence, null);
    }

    private static void answer(Context context, int sequence, String alias) {
        Intent intent = new Intent(ACTION_OPERATION_RESULT).setPackage(context.getPackageName());
        intent.putExtra("operation", "alias");
        intent.putExtra("sequence", sequence);
        intent.putExtra("alias", alias);
        intent.putExtra("errorCode", initialized ? 0 : 6001);
        context.sendBroadcast(intent);
    }
}
