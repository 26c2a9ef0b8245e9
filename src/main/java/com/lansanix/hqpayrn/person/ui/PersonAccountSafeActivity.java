/*
 * Builds the account security screen, where initData wires five modify rows and a gesture toggle.
 * Each one branches on whether the preference stored under "success" equals "success": in that
 * state a row first opens DefaultPatternCheckingActivity with its own code string, and otherwise
 * it opens the matching editor directly. The gesture icon is set from the same preference once in
 * initData and then changed only through onResult for event id 14. The phone and email text come
 * from AppContext2's user info on every onResume and on each user info change. initData registers
 * both listeners and onDestroy removes them.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.UserInfoBean;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.DefaultPatternCheckingActivity;
import com.lansanix.hqpayrn.common.ui.DefaultPatternSettingActivity;
import com.lansanix.hqpayrn.common.ui.ModifyLoginPassActivity;
import com.lansanix.hqpayrn.common.ui.ModifyWaySelectActivity;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.person.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Implements both listener interfaces so that AppContext2 can push user info changes and the event
 * bus can deliver the gesture switch result to this activity.
 */
public final class PersonAccountSafeActivity extends TitleBarActivity implements
        AppContext2.UserInfoListener, Analytics.ResultListener {
    /**
     * Static entry point built through the marker constructor; callers open this screen with
     * Companion.start.
     */
    public static final PersonAccountSafeActivity.Companion Companion = new PersonAccountSafeActivity.Companion(null);

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_account_safe;
    }


    /**
     * Gesture toggle icon, shared between initData, which sets its first image, and onResult,
     * which changes it later; it stays null until initData assigns it, hence the null checks.
     */
    private ImageView gestureImage;

    @Override
    public void initData(Bundle savedInstanceState) {

        setBackClickListener(new FinishClickAction());
        // results with id 14 carry the gesture switch state
        Analytics.EventBus.register(this, 14);
        // Every row below uses the same gate. When the stored value equals "success", which is
        // also the state that shows the gesture icon as on, the user goes through the pattern
        // check with a row-specific code. Otherwise the editor opens straight away. This row
        // passes code "1", or opens the login password editor with false.
        findViewById(R.id.modify_login_t).setOnClickListener(v -> {
            if (SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.Companion.getInstance(), "success", null, 2, null).equals("success")) {
                DefaultPatternCheckingActivity.companion.start(PersonAccountSafeActivity.this, "1");

            } else {
                ModifyLoginPassActivity.launcher.start(PersonAccountSafeActivity.this, false);

            }
        });
        findViewById(R.id.modify_email_t).setOnClickListener(v -> {
            if (SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.Companion.getInstance(), "success", null, 2, null).equals("success")) {
                DefaultPatternCheckingActivity.companion.start(PersonAccountSafeActivity.this, "5");
            } else {
                ModifyWaySelectActivity.launcher.launch(PersonAccountSafeActivity.this,
                        2, 21, false);

            }
        });
        findViewById(R.id.modify_pay_t).setOnClickListener(v -> {
            if (SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.Companion.getInstance(), "success", null, 2, null).equals("success")) {
                DefaultPatternCheckingActivity.companion.start(PersonAccountSafeActivity.this, "2");
            } else {
                ModifyWaySelectActivity.launcher.launch(PersonAccountSafeActivity.this,
                        1, 15, false);
            }
        });
        findViewById(R.id.modify_question_t).setOnClickListener(v -> {
            if (SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.Companion.getInstance(), "success", null, 2, null).equals("success")) {
                DefaultPatternCheckingActivity.companion.start(PersonAccountSafeActivity.this, "3");
            } else {
                ModifyWaySelectActivity.launcher.launch(PersonAccountSafeActivity.this,
                        3, 23, false);
            }
        });
        findViewById(R.id.modify_phone_t).setOnClickListener(v -> {
            if (SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.Companion.getInstance(), "success", null, 2, null).equals("success")) {
                DefaultPatternCheckingActivity.companion.start(PersonAccountSafeActivity.this, "4");
            } else {
                ModifyWaySelectActivity.launcher.launch(PersonAccountSafeActivity.this,
                        4, 57, false);
            }
        });


        // The icon is read from prefs only here. Later switches reach it through onResult,
        // and onResume does not refresh it.
        gestureImage = (ImageView) findViewById(R.id.modify_gesture_t);
        if (SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.Companion.getInstance(), "success", null, 2, null).equals("success")) {
            if (gestureImage != null) {
                gestureImage.setImageResource(R.mipmap.gesture_on);
            }
        } else {

            if (gestureImage != null) {
                gestureImage.setImageResource(R.mipmap.gesture_off);
            }
        }

        // Works as a toggle. When the gesture is on, the pattern check opens with an "off" extra;
        // when it is off, the pattern setting screen opens. The click itself does not change the
        // icon, which waits for onResult.
        findViewById(R.id.modify_gesture_t).setOnClickListener(v -> {
            if (SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.Companion.getInstance(), "success", null, 2, null).equals("success")) {
                Intent intent = new Intent(PersonAccountSafeActivity.this,DefaultPatternCheckingActivity.class);
                intent.putExtra("off","off");
                startActivity(intent);
            } else {
                DefaultPatternSettingActivity.companion.start(PersonAccountSafeActivity.this);
            }
        });
        // Paired with removeListener in onDestroy.
        AppContext2.getInstance().addListener(this);
    }


    /**
     * Shows the phone number through StringUtils.maskPhone and the email unchanged; info must be
     * non-null, since its getters are called directly.
     */
    private void showAccountInfo(UserInfoBean info) {
        TextView phone =  findViewById(R.id.safe_phone);
        phone.setText(StringUtils.instance.maskPhone(info.getPhone()));
        TextView email =  findViewById(R.id.safe_email);
        email.setText(info.getEmail());
    }

    @Override
    public void onUserInfoChanged(UserInfoBean info) {
        showAccountInfo(info);
    }

    @Override
    public void onResult(int propertyId, String result) {
        // Only event id 14 is handled and other ids are ignored; any result other than "0", not
        // just "1", shows the on image.
        if (propertyId == 14) {
            //如果result=0，就变成关闭的手势图片
            if (result.equals("0")) {
                if (gestureImage != null) {
                    gestureImage.setImageResource(R.mipmap.gesture_off);
                }
            } else {
                if (gestureImage != null) {
                    gestureImage.setImageResource(R.mipmap.gesture_on);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in initData, the user info listener and the id 14 event
        // subscription.
        super.onDestroy();
        AppContext2.getInstance().removeListener(this);
        Analytics.EventBus.unregister(this, 14);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads user info each time the screen comes back to the front, so values changed while
        // another screen was open are shown on return.
        showAccountInfo(AppContext2.getInstance().getUserInfo());
    }


    /**
     * One-argument Kotlin function object used as the back click handler; invoke forwards to
     * onBackClick and returns Unit.
     */
    private final class FinishClickAction extends Lambda<Unit> implements Function1<View, Unit> {
        public FinishClickAction() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            this.onBackClick(view);
            return Unit.INSTANCE;
        }

        public final void onBackClick(View it) {
            // Throws if the clicked view is null; otherwise the activity finishes.
            Intrinsics.checkParameterIsNotNull(it, "it");
            PersonAccountSafeActivity.this.finish();
        }
    }

    public static final class Companion {
        public final void start(Context context) {
            // A null context is ignored and nothing starts.
            if (context != null) {
                Intent intent = new Intent(context, PersonAccountSafeActivity.class);
                context.startActivity(intent);
            }

        }

        private Companion() {
        }

        /**
         * Used only to build the static Companion field; it delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
