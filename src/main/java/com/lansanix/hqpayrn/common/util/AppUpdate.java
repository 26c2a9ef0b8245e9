/*
 * Shows a new-version dialog when a server JSON object reports a higher app version than the
 * installed one. Callers go through the static Companion instance. checkUpdate reads appVersion,
 * forceUpdate and updateLog and builds a NormalDialog. It passes the confirm click to the caller's
 * listener, so the actual update action lives outside this class.
 */
package com.lansanix.hqpayrn.common.util;

import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.util.AppInfo;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.ui.dialog.NormalDialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppUpdate {
    public static final UpdateHelper Companion = new UpdateHelper(null);

    public static final class UpdateHelper {
        private UpdateHelper() {
        }

        /**
         * A null jsonObject makes this a no-op. A missing appVersion counts as 0, a missing
         * forceUpdate counts as false, and a missing updateLog becomes empty content.
         */
        public final void checkUpdate(Context context, JsonObject jsonObject, DialogInterface.OnClickListener onClickListener) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(onClickListener, "update");
            if (jsonObject != null) {
                JsonElement jsonElement = jsonObject.get("appVersion");
                long asLong = jsonElement != null ? jsonElement.getAsLong() : 0;
                JsonElement jsonElement2 = jsonObject.get("forceUpdate");
                boolean asBoolean = jsonElement2 != null ? jsonElement2.getAsBoolean() : false;
                // The check is a strict comparison: a server appVersion of 12 with installed code
                // 11 opens the dialog, while 12 with 12 does nothing.
                if (asLong > AppInfo.getVersionCode(context)) {
                    JsonElement jsonElement3 = jsonObject.get("updateLog");
                    String asString = jsonElement3 != null ? jsonElement3.getAsString() : null;
                    if (asString == null) {
                        asString = "";
                    }
                    NormalDialog normalDialog = new NormalDialog(context);
                    normalDialog.setTitle(R.string.version_find_new);
                    normalDialog.setContent(asString);
                    if (asBoolean) {
                        // forced update: no way to dismiss the dialog
                        normalDialog.hideCancel();
                        normalDialog.setCancelable(false);
                    } else {
                        // The listener body is empty, so any dismissal on this button is left to
                        // NormalDialog.
                        normalDialog.setCancelButton(R.string.version_cancel_upload, (dialog, which) -> {
                        });
                    }
                    // The sure button is added in both modes and forwards the dialog and button id
                    // unchanged to the caller's listener.
                    normalDialog.setSureButton(R.string.version_immediately_upload, (dialog, which) -> onClickListener.onClick(dialog, which));
                    normalDialog.show();
                    return;
                }
                return;
            }
        }

        /**
         * Exists only so the Companion field can be built; the marker argument is ignored.
         */
        public UpdateHelper(DefaultConstructorMarker marker) {
            this();
        }
    }
}
