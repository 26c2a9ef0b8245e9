/*
 * Shows a success page with a caller-given title and message, and from there sends the user to the
 * login screen. Launcher.launch puts title and content into the intent. initData reads them back,
 * using the success string when no title is given, styles the title bar, hides its back button and
 * makes the single button open login. The back key also leads to login, after the default back
 * handling.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PassSuccessActivity extends TitleBarActivity {
    /**
     * Extra keys written by Launcher.launch and read in initData; getContentKey and getTitleKey
     * expose them to other classes.
     */
    private static final String contentKey;
    private static final String titleKey;

    public static final String getContentKey() {
        return contentKey;
    }

    public static final String getTitleKey() {
        return titleKey;
    }

    static {
        // The keys are assigned after the Launcher is created; this order is harmless because
        // launch reads them only when it is called.
        Launcher localLauncher = new Launcher((DefaultConstructorMarker) null);
        launcher = localLauncher;
        contentKey = "content_key";
        titleKey = "title_key";
    }

    public static final Launcher launcher;

    @Override
    public void initData(Bundle bundle) {
        String title;
        String titleExtra = this.getIntent().getStringExtra(titleKey);
        if (titleExtra != null) {
            title = titleExtra;
        } else {
            title = ToastExtKt.getString(R.string.success, this);
        }

        // A fixed blue background is set, and -1 is the colour int for opaque white, used for the
        // back icon and title text. With the back button hidden, leaving the page goes through the
        // button or onBackPressed.
        this.setTitleBarBackground(Color.parseColor("#3479C9"));
        this.tintBackButton(-1);
        this.setTitleTextColor(-1);
        this.setTitleText(title);
        this.hideBackButton();
        TextView textView = (TextView) this.findCachedView(R
                .id.pass_success_attention
        );
        Intrinsics.checkExpressionValueIsNotNull(textView, "pass_success_attention");
        // A missing content extra passes null, which TextView shows as empty text.
        textView.setText(getIntent().getStringExtra(contentKey));
        String registerStr = ToastExtKt
                .getString(R.string.register_success_click, this);
        String loginStr = ToastExtKt
                .getString(R.string.login, this);
        Button clickButton = (Button) this.findCachedView(R
                .id.pass_success_click
        );
        Intrinsics.checkExpressionValueIsNotNull(clickButton, "pass_success_click");
        // The two strings are joined with no separator, register_success_click then login.
        clickButton.setText(registerStr + loginStr);
        // Same id as clickButton, so the cache returns the same Button instance.
        Button loginButton = (Button) this.findCachedView(R
                .id.pass_success_click
        );

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PassSuccessActivity.goToLogin(PassSuccessActivity.this);
            }
        });

    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_pass_success;
    }

    private HashMap viewCache;

    @Override
    public void onBackPressed() {
        // Default handling finishes this page first, then login is opened, so the back key and the
        // button both end at login.
        super.onBackPressed();
        this.openLoginActivity();
    }

    /**
     * Starts login by its class name through ActivityLauncher, so this module needs no
     * compile-time reference to that class.
     */
    private void openLoginActivity() {
        ActivityLauncher.Builder builder =
                        new ActivityLauncher
                                .Builder(this);

        builder.setClassName("com.lansanix.hqpayrn.ui.LoginActivity");
        builder.build().launch();
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context is skipped without error, while title and content must be non-null or the
         * checks throw.
         */
        public final void launch(
                Context context,
                String title,
                String content
        ) {

            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(content, "content");
            if (context != null) {
                context.startActivity(
                        new Intent(
                                context,
                                PassSuccessActivity.class
                        ).putExtra(titleKey, title).putExtra(
                                contentKey,
                                content
                        )
                );
            }
        }
    }

    /**
     * Looks up each view once and keeps it by id; a null result is stored and, since get then
     * returns null, looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Static bridge that lets the anonymous click listener call the private openLoginActivity.
     */
    public static final void goToLogin(PassSuccessActivity activity) {
        activity.openLoginActivity();
    }

}
