/*
 * Resource-string and toast helpers. The Context-taking string lookups fetch the context's
 * Resources and delegate to the Resources-taking versions. The two toast overloads show a message
 * given either as a resource id or as a string. Their $default companions substitute duration 0,
 * which is Toast.LENGTH_SHORT, when mask bit 2 is set.
 */
package com.lansanix.hqpayrn.base.ext;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class ToastExtKt {
    public static final String getString(int resId, Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
        return getStringFromResources(resId, resources);
    }

    public static final String getFormattedString(int resId, Context context, Object... parms) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(parms, "parms");
        Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
        // The varargs array is copied with Arrays.copyOf before it is forwarded, so the formatting
        // call gets its own array.
        return getFormattedStringFromResources(resId, resources, Arrays.copyOf(parms, parms.length));
    }

    public static final String getStringFromResources(int resId, Resources resources) {
        Intrinsics.checkParameterIsNotNull(resources, "resources");
        String string = resources.getString(resId);
        Intrinsics.checkExpressionValueIsNotNull(string, "resources.getString(this)");
        return string;
    }

    public static final String getFormattedStringFromResources(int resId, Resources resources, Object... parms) {
        Intrinsics.checkParameterIsNotNull(resources, "resources");
        Intrinsics.checkParameterIsNotNull(parms, "parms");
        // Formats the resource text with the given arguments. An unknown resource id throws
        // Resources.NotFoundException instead of returning null.
        String string = resources.getString(resId, Arrays.copyOf(parms, parms.length));
        Intrinsics.checkExpressionValueIsNotNull(string, "resources.getString(this,*parms)");
        return string;
    }

    // Bit 2 of the mask selects the default duration
    public static void toast$default(Context context, int msgRes, int duration, int mask, Object marker) {
        if ((mask & 2) != 0) {
            // 0 is Toast.LENGTH_SHORT, so omitting the duration gives a short toast.
            duration = 0;
        }
        toast(context, msgRes, duration);
    }

    public static final void toast(Context context, int msgRes, int duration) {
        Intrinsics.checkParameterIsNotNull(context, "$this$toast");
        // An invalid resource id makes Toast.makeText throw, unlike the string overload, which
        // tolerates a null message.
        Toast.makeText(context, msgRes, duration).show();
    }

    // Bit 2 of the mask selects the default duration
    public static void toast$default(Context context, String msg, int duration, int mask, Object marker) {
        if ((mask & 2) != 0) {
            duration = 0;
        }
        toast(context, msg, duration);
    }

    public static final void toast(Context context, String msg, int duration) {
        Intrinsics.checkParameterIsNotNull(context, "$this$toast");
        // A null message shows nothing instead of failing.
        if (msg != null) {
            Toast.makeText(context, msg, duration).show();
        }
    }
}
