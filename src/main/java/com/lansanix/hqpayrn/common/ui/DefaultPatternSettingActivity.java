/*
 * Records a new gesture pattern. When a pattern is completed, savePattern passes it to
 * PatternManager.recordPattern, and the locker and indicator views show an error state if the
 * manager does not accept it. updatePatternState then shows the manager's message; on the success
 * message it stores "success" under the "success" preference and posts event 14 with "1". The
 * pattern checker's off mode later clears that same preference. Clearing the pattern closes the
 * screen once the manager reports it is finished.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternIndicatorView;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.common.util.PatternManager;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.List;

public final class DefaultPatternSettingActivity extends TitleBarActivity {

    public final static DefaultPatternSettingActivity.DefaultPatternSettingCompanion companion = new DefaultPatternSettingCompanion((DefaultConstructorMarker) null);

    /**
     * Created last in initData. The listener callbacks that follow user drawing read it through
     * savePattern, updatePatternState and handlePatternEnd.
     */
    private PatternManager patternManager;

    public static final void onPatternDrawEnd(DefaultPatternSettingActivity activity) {
        activity.handlePatternEnd();
    }

    public static final boolean matchPatternFrom(DefaultPatternSettingActivity activity, List items) {
        return activity.savePattern(items);
    }

    public static final void onPatternChanged(DefaultPatternSettingActivity activity) {
        activity.updatePatternState();
    }

    /**
     * Until the manager reports it is finished, clearing the pattern leaves the screen open, so
     * the user can draw again.
     */
    private final void handlePatternEnd() {
        PatternManager patternManager;
        patternManager = this.patternManager;
        if (patternManager.isFinished()) {
            finish();
        }
    }

    /**
     * recordPattern updates the manager's message and result. The returned result decides the
     * error state of both the locker and the indicator views.
     */
    private final boolean savePattern(List<Integer> items) {
        PatternManager patternManager;
        patternManager = this.patternManager;
        patternManager.recordPattern(items);
        return this.patternManager.isPatternOk();
    }

    private final void updatePatternState() {
        String message = this.patternManager.getMessage();
        // Only this exact success message stores the flag and posts the event; any other message
        // just updates the text.
        if (message.equals("手势解锁图案设置成功！")) {
            SharedPrefs.companion.getInstance().putString("success", "success");
            Analytics.EventBus.post(14, "1");
        }

        TextView textView = (TextView) this.findCachedView(R.id.textMsg);
        Intrinsics.checkNotNullExpressionValue(textView, "this.textMsg");
        textView.setText((CharSequence) message);
        textView = (TextView)this.findCachedView(R.id.textMsg);
        Context context = (Context)this;
        int colorRes;
        if (this.patternManager.isPatternOk()) {
            colorRes = R.color.colorPrimary;
        } else {
            // Failures use red2 here, where the checking screen uses colorAccent.
            colorRes = R.color.red2;
        }

        textView.setTextColor(ContextCompat.getColor(context, colorRes));

    }

    @Override
    public void initData(Bundle bundle) {
        // Passed to setBackClickListener; it finishes the screen and returns Unit as Function1
        // requires.
        final class CloseAction extends Lambda<Unit> implements Function1<View, Unit> {

            CloseAction() {
                super(1);
            }

            @Override
            public final Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                DefaultPatternSettingActivity.this.finish();
                return Unit.INSTANCE;
            }
        }
        this.setBackClickListener((Function1) (new CloseAction()));
        View lockerView = (PatternLockerView) this.findCachedView(R.id.patternLockerView);
        Intrinsics.checkNotNullExpressionValue(lockerView, "patternLockerView");
        lockerView.isSaveEnabled();
        ((PatternLockerView) this.findCachedView(R.id.patternLockerView)).setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(hitIndexList, "hitIndexList");
                boolean status = DefaultPatternSettingActivity.matchPatternFrom(DefaultPatternSettingActivity.this, hitIndexList);

                view.updateStatus(!status);

                ((PatternIndicatorView) DefaultPatternSettingActivity.this.findCachedView(R.id.patternIndicatorView)).updateState(hitIndexList, !status);
                DefaultPatternSettingActivity.onPatternChanged(DefaultPatternSettingActivity.this);
            }


            @Override
            public void onClear(PatternLockerView view) {
                Intrinsics.checkNotNullParameter(view, "view");
                DefaultPatternSettingActivity.onPatternDrawEnd(DefaultPatternSettingActivity.this);
            }

            @Override
            public void onChange(PatternLockerView view, List<Integer> hitIndexList) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(hitIndexList, "hitIndexList");
            }

            @Override
            public void onStart(PatternLockerView view) {
                Intrinsics.checkNotNullParameter(view, "view");
            }
        });
        TextView messageView = (TextView) this.findCachedView(R.id.textMsg);
        Intrinsics.checkNotNullExpressionValue(messageView, "this.textMsg");
        // Initial prompt, replaced by the manager's message after the first completed pattern.
        messageView.setText((CharSequence)"绘制解锁图案");
        this.patternManager = new PatternManager();
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_default_pattern_setting;
    }
    public static final class DefaultPatternSettingCompanion {
        private DefaultPatternSettingCompanion() {
        }

        public DefaultPatternSettingCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * No extras are passed, because this screen reads none.
         */
        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = (new Intent(context, DefaultPatternSettingActivity.class));
            context.startActivity(intent);
        }
    }
    private HashMap viewCache;

    /**
     * Caches each view by id on first lookup. An id that resolves to null is stored as null and
     * looked up again on the next call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(viewId);
        View result;
        if (cached == null) {
            result = this.findViewById(viewId);
            this.viewCache.put(viewId, result);
        } else {
            result = cached;
        }

        return result;
    }

}
