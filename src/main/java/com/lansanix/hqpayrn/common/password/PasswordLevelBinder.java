/*
 * Binds an EditText to a TextView label that rates the typed text. Each text change runs
 * LevelUpdater, which hides the label while the field is empty and asks
 * BillStatus.getPasswordStrength for a level. The label then shows a red message for level 1 and a
 * green one for levels 2 and 3.
 */
package com.lansanix.hqpayrn.common.password;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.util.BillStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PasswordLevelBinder {
    /**
     * Both arguments must be non-null; the label starts updating only from the next text change,
     * not for text already in the field.
     */
    public static final void bindLevelView(EditText $this$setLevelTv, TextView view) {
        Intrinsics.checkParameterIsNotNull($this$setLevelTv, "$this$setLevelTv");
        Intrinsics.checkParameterIsNotNull(view, "view");
        // Passes the updater as the third argument, with the two before it null and a mask of 3,
        // which has bits 1 and 2 set.
        ViewExtKt.addSimpleTextChange$default($this$setLevelTv, null, null, new LevelUpdater(view, $this$setLevelTv), 3, null);
    }

    // Shows the strength level of the typed password in the given view
    static final class LevelUpdater extends Lambda<Unit> implements Function1<String, Unit> {
        final  TextView view;
        /**
         * Kept only to get a Context for looking up the level strings.
         */
        final EditText $this_setLevelTv;

        LevelUpdater(TextView textView, EditText editText) {
            // Declares an arity of one, matching the single String argument of invoke.
            super(1);
            this.view =textView;
            this.$this_setLevelTv = editText;
        }

        @Override
        public Unit invoke(String str) {
            applyLevel(str);
            return Unit.INSTANCE;
        }

        public final void applyLevel(String it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            // Uses INVISIBLE (4), which keeps the label's layout space, when the text is empty,
            // and VISIBLE (0) otherwise.
            view.setVisibility(it.length() == 0 ? 4 : 0);
            int level = BillStatus.Companion.getPasswordStrength(it);
            // Any level other than 1, 2 or 3 returns without touching text or color, so the label
            // keeps whatever it last showed.
            if (level != 1) {
                if (level != 2) {
                    if (level == 3) {
                        Context context = this.$this_setLevelTv.getContext();
                        view.setText(ToastExtKt.getString(R.string.register_pass_level3, context));
                        // 0xFF00FF00 is opaque green, the same color as level 2.
                        view.setTextColor(-16711936);
                        return;
                    }
                    return;
                }
                Context context = this.$this_setLevelTv.getContext();
                view.setText(ToastExtKt.getString(R.string.register_pass_level2, context));
                view.setTextColor(-16711936);
                return;
            }
            Context context = this.$this_setLevelTv.getContext();
            view.setText(ToastExtKt.getString(R.string.register_pass_level1, context));
            // 0xFFFF0000 is opaque red, marking the weakest level.
            view.setTextColor(-65536);
        }
    }
}
