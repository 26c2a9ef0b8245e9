/*
 * Wraps JPushInterface alias calls behind a small message object. A caller fills a JPushMessage2
 * with an action and an alias, then calls send, which sets or deletes the alias. The push
 * service's results come back through the on...Result methods, and each of them only writes a log
 * line with the sequence and error code.
 */
package com.lansanix.hqpayrn.jpush;

import android.content.Context;

import com.lansanix.hqpayrn.base.util.LogUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Sets the push alias at login and deletes it at logout; MyJPushMessageReceiver hands the push
 * service's answers back here.
 */
public final class JPushHelper {
    /**
     * send acts only on these two action values; any other value does nothing.
     */
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    private static final JPushHelper instance = new JPushHelper();

    public static JPushHelper getInstance() {
        return instance;
    }

    /**
     * A mutable message; build returns the same instance rather than a copy.
     */
    public static final class JPushMessage2 {
        private int action;
        private boolean force;
        private String alias;

        public void setAction(int action) {
            this.action = action;
        }

        public void setType(int type) {
            // Writes the same field as setAction, so whichever is called last decides the action.
            this.action = type;
        }

        /**
         * Stored, but send never reads it.
         */
        public void setForce(boolean force) {
            this.force = force;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public JPushMessage2 build() {
            return this;
        }
    }

    /**
     * The sequence travels to the push service and comes back in the result's getSequence, which
     * the log lines print to match answers to calls.
     */
    public void send(Context context, int sequence, JPushMessage2 message) {
        if (message.action == ACTION_SET) {
            JPushInterface.setAlias(context, sequence, message.alias);
        } else if (message.action == ACTION_DELETE) {
            // Delete removes the current alias, so the message's alias is not passed.
            JPushInterface.deleteAlias(context, sequence);
        }
    }

    /**
     * Results are only logged; a failed alias operation is not retried here.
     */
    public void onAliasOperatorResult(Context context, JPushMessage message) {
        LogUtils.log("alias " + message.getSequence() + " " + message.getAlias() + " " + message.getErrorCode());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        LogUtils.log("check tag " + message.getSequence() + " " + message.getErrorCode());
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        LogUtils.log("mobile number " + message.getSequence() + " " + message.getErrorCode());
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        LogUtils.log("tags " + message.getSequence() + " " + message.getErrorCode());
    }
}
