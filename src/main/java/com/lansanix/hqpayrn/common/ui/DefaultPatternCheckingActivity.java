/*
 * Checks the user's existing gesture pattern, then opens whatever screen the lock-type extra asks
 * for. initData reads the user-type flag and the "off" and "Locktype" extras, sets up the views
 * and listeners, and creates the PatternManager last. When a pattern is completed, matchPattern
 * runs the check and updatePatternState reacts to the manager's message, either clearing the
 * stored "success" flag or launching a follow-up screen chosen by the first character of lockType.
 * When the pattern is cleared, handlePatternEnd either closes the screen or, for lock types
 * starting with "6" after a failed check, logs out and opens login. The back key is swallowed, and
 * the close button is hidden for type "6".
 */
package com.lansanix.hqpayrn.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.ActivityRegistry;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.common.util.PatternManager;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.dialog.ConfirmDialog;
import com.lansanix.hqpayrn.common.ui.dialog.NormalDialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.List;

public final class DefaultPatternCheckingActivity extends TitleBarActivity {

    /**
     * Filled with String.valueOf on the extra, so a missing "Locktype" extra becomes the text
     * "null", which matches none of the prefix checks.
     */
    private String lockType = "";
    private Boolean isUserType = false;
    /**
     * A missing "off" extra likewise becomes "null", so off mode is on only when the extra's text
     * starts with "off".
     */
    private String offMode = "";
    /**
     * Built at the end of initData. The listener callbacks come from later touch events and read
     * it, along with its message and result, through the methods below.
     */
    private PatternManager patternManager;



    public static final DefaultPatternCheckingActivity.DefaultPatternCheckingCompanion companion = new DefaultPatternCheckingActivity.DefaultPatternCheckingCompanion(null);

    /**
     * Static bridges that let the anonymous listener in initData reach the private methods.
     */
    public static final void onPatternDrawEnd(DefaultPatternCheckingActivity activity) {
        activity.handlePatternEnd();
    }

    public static final boolean matchPatternFrom(DefaultPatternCheckingActivity activity, List items) {
        return activity.matchPattern(items);
    }

    public static final void onPatternChanged(DefaultPatternCheckingActivity activity) {
        activity.updatePatternState();
    }

    /**
     * Does nothing until the manager reports it is finished. On the failure message with a lock
     * type starting with "6", it logs out, finishes every registered activity and opens the login
     * screen. Any other finished state just closes this screen.
     */
    private final void handlePatternEnd() {
        PatternManager patternManager;
        patternManager = this.patternManager;
        if (patternManager.isFinished()) {
            if (this.patternManager.getMessage().equals("认证失败") && StringsKt.startsWith(this.lockType, "6", false)) {
                AppContext2.getInstance().logout();
                ActivityRegistry.CacheManager.getInstance().finishAll();
                ActivityLauncher.Builder builder = new ActivityLauncher.Builder(this);
                builder.setClassName("com.lansanix.hqpayrn.ui.LoginActivity");
                builder.build().launch();
                new NormalDialog(this);
            } else {
                this.finish();
            }

        }


    }

    /**
     * checkPattern updates the manager's state, including its message and finished flag, which
     * updatePatternState and handlePatternEnd read afterwards. The returned result is what the
     * locker view uses to decide its error state.
     */
    private final boolean matchPattern(List<Integer> items) {

        this.patternManager.checkPattern(items);
        return this.patternManager.isPatternOk();

    }

    /**
     * Off mode is tested first, so a successful unlock in off mode only clears the stored
     * "success" value and posts event 14 with "0", and never opens a follow-up screen. Without off
     * mode, success picks a target by the first character of lockType; "6" and any other value
     * open nothing. The message text and its colour are refreshed whatever the outcome.
     */
    private final void updatePatternState() {
        String message = this.patternManager.getMessage();
        ActivityLauncher.Builder builder;
        if (message.equals("解锁成功！") && StringsKt.startsWith(this.offMode, "off", false)) {
                SharedPrefs.companion.getInstance().putString("success", "");
                Analytics.EventBus.post(14, "0");
        }else if (message.equals("解锁成功！")) {
            // Open the follow-up screen that matches the lock type
            if (StringsKt.startsWith(this.lockType, "1", false)) {
                ModifyLoginPassActivity.launcher.start((Context)this, this.isUserType);
            }else if (StringsKt.startsWith(this.lockType, "2", false)){
                if (this.isUserType){
                    ModifyWaySelectActivity.launcher.launch((Context)this, 1, 5, this.isUserType);
                }else{
                    ModifyWaySelectActivity.launcher.launch((Context)this, 1, 15, this.isUserType);
                }
            }else if (StringsKt.startsWith(this.lockType, "3", false)){
                if (this.isUserType){
                    ModifyWaySelectActivity.Launcher launcher = ModifyWaySelectActivity.launcher;
                    launcher.launch(this, 3, 21,this.isUserType);
                }
                else {
                    ModifyWaySelectActivity.Launcher launcher = ModifyWaySelectActivity.launcher;
                    launcher.launch(this, 3, 23,this.isUserType);
                }

            }else if (StringsKt.startsWith(this.lockType, "4", false)) {
                if (this.isUserType){
                    ModifyWaySelectActivity.launcher.launch((Context) this, 4, 21, this.isUserType);
                } else{
                    ModifyWaySelectActivity.launcher.launch((Context) this, 4, 57, this.isUserType);
                }
            }
            else if (StringsKt.startsWith(this.lockType, "5", false)) {
                // Both branches pass the same arguments; only isUserType differs between them.
                if (this.isUserType){
                    ModifyWaySelectActivity.launcher.launch((Context) this, 2, 21, this.isUserType);
                }else{
                    ModifyWaySelectActivity.launcher.launch((Context) this, 2, 21, this.isUserType);
                }
            }else if (StringsKt.startsWith(this.lockType, "7", false)) {
                builder = new ActivityLauncher.Builder(this);
                builder.setClassName("com.lansanix.hqpayrn.merchant.ui.WithDrawActivity");
                builder.build().launch();
            } else if (StringsKt.startsWith(this.lockType, "8", false)) {
                builder = new ActivityLauncher.Builder(this);
                builder.setClassName("com.lansanix.hqpayrn.person.ui.PersonWithDrawActivity");
                builder.build().launch();
            }


        }

        TextView textView = (TextView) this.findCachedView(R.id.textMsg);
        Intrinsics.checkNotNullExpressionValue(textView, "this.textMsg");
        textView.setText((CharSequence)this.patternManager.getMessage());
        textView = (TextView)this.findCachedView(R.id.textMsg);
        Context context = (Context)this;
        int colorRes;
        // Primary colour when the last check passed, accent colour when it failed.
        if (this.patternManager.isPatternOk()) {
            colorRes = R.color.colorPrimary;
        } else {
            colorRes = R.color.colorAccent;
        }

        textView.setTextColor(ContextCompat.getColor(context, colorRes));

    }

    @Override
    public void initData(Bundle bundle) {

        // Read before the views are set up, because the follow-up launches in updatePatternState
        // pass this flag along.
        this.isUserType = SharedPrefs.getBooleanWithDefaults(SharedPrefs.companion.getInstance(), "typeuser", false, 2, null);
        Intent intent = this.getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "this.intent");
        Bundle extras = intent.getExtras();
        this.offMode = String.valueOf(extras != null?extras.get("off") : null);
        this.lockType = String.valueOf(extras != null?extras.get("Locktype") : null);
        String phone = StringUtils.instance.maskPhone(AppContext2.getInstance().getUserInfo().getPhone());

        final TextView phoneView = (TextView)this.findCachedView(R.id.phone);
        // The phone view is null-checked before use. Later lookups of the same id assume it is
        // present.
        if (phoneView != null) {
            phoneView.setText(phone);
        }
        ((ImageButton)this.findCachedView(R.id.top_close)).setOnClickListener( new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((PatternLockerView)this.findCachedView(R.id.patternLockerView)).setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(hitIndexList, "hitIndexList");
                // Passes the negated match result, so a failed check puts the locker into its
                // error state, and the message is refreshed only afterwards.
                view.updateStatus(!DefaultPatternCheckingActivity.matchPatternFrom(DefaultPatternCheckingActivity.this, hitIndexList));
                DefaultPatternCheckingActivity.onPatternChanged(DefaultPatternCheckingActivity.this);
            }

            @Override
            public void onClear(PatternLockerView view) {
                Intrinsics.checkNotNullParameter(view, "view");
                // Clearing the drawn pattern is when the screen may close or switch to login.
                DefaultPatternCheckingActivity.onPatternDrawEnd(DefaultPatternCheckingActivity.this);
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
        TextView messageView = (TextView)this.findCachedView(R.id.textMsg);
        Intrinsics.checkNotNullExpressionValue(messageView, "this.textMsg");
        // The prompt is set here, but outside off mode it is emptied again straight away. Only off
        // mode keeps the prompt visible, and it hides the phone number instead.
        messageView.setText((CharSequence)"请输入原手势密码");
        TextView targetView;
        if (StringsKt.startsWith(this.offMode, "off", false)) {
            targetView = (TextView)this.findCachedView(R.id.phone);
            Intrinsics.checkNotNullExpressionValue(targetView, "phone");
            targetView.setVisibility(View.GONE);
        } else {
            targetView = (TextView)this.findCachedView(R.id.textMsg);
            Intrinsics.checkNotNullExpressionValue(targetView, "this.textMsg");
            targetView.setText((CharSequence)"");
        }

        ((TextView)this.findCachedView(R.id.forget_gesture)).setOnClickListener( new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View it) {

                // Only a confirmed choice logs out, finishes every activity, clears the stored
                // "success" value and opens login. The dialog is dismissed in both cases.
                ConfirmDialog dialog = new ConfirmDialog(
                        DefaultPatternCheckingActivity.this, R.style.dialog, "忘记手势密码，需要重新登录", (ConfirmDialog.ConfirmListener) (new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        Intrinsics.checkNotNullParameter(dialog, "dialog");
                        if (confirm) {
                            AppContext2.getInstance().logout();
                            ActivityRegistry.CacheManager.getInstance().finishAll();
                            SharedPrefs.companion.getInstance().putString("success", "");
                            ActivityLauncher.Builder loginBuilder = new ActivityLauncher.Builder((Context) DefaultPatternCheckingActivity.this);
                            String className = "com.lansanix.hqpayrn.ui.LoginActivity";
                            loginBuilder.setClassName(className);
                            loginBuilder.build().launch();
                        }

                        dialog.dismiss();
                    }
                }));
                dialog.show();

            }
        });
        ((TextView)this.findCachedView(R.id.tab_num)).setOnClickListener( new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View it) {
                // Unlike the forget-gesture path, this logs out and opens login with no
                // confirmation and leaves the stored "success" value as it is.
                AppContext2.getInstance().logout();
                ActivityRegistry.CacheManager.getInstance().finishAll();
                ActivityLauncher.Builder loginBuilder = new ActivityLauncher.Builder((Context)DefaultPatternCheckingActivity.this);
                loginBuilder.setClassName("com.lansanix.hqpayrn.ui.LoginActivity");
                loginBuilder.build().launch();

                new NormalDialog((Context)DefaultPatternCheckingActivity.this);

            }
        });
        // For lock type "6" the close button is hidden. Since the back key is swallowed too,
        // leaving this screen then depends on the pattern or on the login paths.
        if (StringsKt.startsWith(this.lockType, "6", false)) {
            ImageButton topimg = (ImageButton)this.findCachedView(R.id.top_close);
            Intrinsics.checkNotNullExpressionValue(topimg, "top_close");
            topimg.setVisibility(View.GONE);


        }
        this.patternManager = new PatternManager();

    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_default_pattern_checking;
    }
    public static final class DefaultPatternCheckingCompanion {
        private DefaultPatternCheckingCompanion() {
        }

        public DefaultPatternCheckingCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Only "Locktype" is put into the Intent, so a screen started this way has offMode "null"
         * and runs in normal mode.
         */
        public final void start(Context context, String type) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(type, "type");
            Intent intent = (new Intent(context, DefaultPatternCheckingActivity.class));
            intent.putExtra("Locktype", type);
            context.startActivity(intent);
        }
    }
    private HashMap viewCache;

    /**
     * Same lazy per-id cache as the other screens. An id that resolves to null is looked up again
     * on each call.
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

    // The back key is swallowed on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled, so it neither closes the screen nor
        // reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
