/*
 * Shows the merchant account-security screen, where five rows open change flows and an image
 * toggles the gesture lock. Each row reads the gesture state from SharedPrefs at tap time. When
 * the lock is on, the user is sent to DefaultPatternCheckingActivity with a row code; otherwise
 * the change screen opens directly. The icon is drawn from the preference in initData and redrawn
 * when an Analytics.EventBus result with key 14 reaches onResult. The registration in initData is
 * paired with the removal in onDestroy.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.DefaultPatternCheckingActivity;
import com.lansanix.hqpayrn.common.ui.DefaultPatternSettingActivity;
import com.lansanix.hqpayrn.common.ui.ModifyLoginPassActivity;
import com.lansanix.hqpayrn.common.ui.ModifyWaySelectActivity;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.merchant.R;

import kotlin.Unit;

/** Merchant account security: change login/pay password, security question, phone, email, and the gesture lock. */
public final class MerChantAccountSafeActivity extends TitleBarActivity implements Analytics.ResultListener {
    public static final Launcher launcher = new Launcher();

    /**
     * Assigned in initData and redrawn by onResult from key-14 results.
     */
    private ImageView gestureImage;

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_merchant_account_safe;
    }

    /** The gesture lock is on while the "success" preference holds "success". */
    private boolean isGestureOn() {
        // A missing preference falls back to the default, which is not "success", so the lock
        // counts as off.
        return SharedPrefs.companion.requireInstance().getNonNullString("success", "").equals("success");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleRes(R.string.merchant_account_safe);
        setBackClickListener(v -> {
            finish();
            return Unit.INSTANCE;
        });
        // results with id 14 carry the gesture switch state
        Analytics.EventBus.register(this, 14);
        // With the gesture lock on, the pattern is checked first with the matching lock type; the
        // merchant ways are 5 for the pay password and 21 for the others.
        findViewById(R.id.mas_login).setOnClickListener(v -> {
            if (isGestureOn()) {
                // Each row passes its own code, "1" to "5", to the checking screen instead of
                // opening the change flow.
                DefaultPatternCheckingActivity.companion.start(this, "1");
            } else {
                ModifyLoginPassActivity.launcher.start(this, true);
            }
        });
        findViewById(R.id.mas_pay).setOnClickListener(v -> {
            if (isGestureOn()) {
                DefaultPatternCheckingActivity.companion.start(this, "2");
            } else {
                // The first argument differs per row: 1 for the pay password, 3 for the question,
                // 4 for the phone and 2 for the email.
                ModifyWaySelectActivity.launcher.launch(this, 1, 5, true);
            }
        });
        findViewById(R.id.mas_question).setOnClickListener(v -> {
            if (isGestureOn()) {
                DefaultPatternCheckingActivity.companion.start(this, "3");
            } else {
                ModifyWaySelectActivity.launcher.launch(this, 3, 21, true);
            }
        });
        findViewById(R.id.mas_phone).setOnClickListener(v -> {
            if (isGestureOn()) {
                DefaultPatternCheckingActivity.companion.start(this, "4");
            } else {
                ModifyWaySelectActivity.launcher.launch(this, 4, 21, true);
            }
        });
        findViewById(R.id.mas_email).setOnClickListener(v -> {
            if (isGestureOn()) {
                DefaultPatternCheckingActivity.companion.start(this, "5");
            } else {
                ModifyWaySelectActivity.launcher.launch(this, 2, 21, true);
            }
        });
        gestureImage = (ImageView) findViewById(R.id.mas_gesture);
        // Only the start state comes from the preference here; later changes reach the image
        // through onResult.
        gestureImage.setImageResource(isGestureOn() ? R.mipmap.gesture_on : R.mipmap.gesture_off);
        gestureImage.setOnClickListener(v -> {
            if (isGestureOn()) {
                // With the lock on, a tap opens the checking screen with an "off" extra; with it
                // off, the setting screen opens.
                startActivity(new Intent(this, DefaultPatternCheckingActivity.class).putExtra("off", "off"));
            } else {
                DefaultPatternSettingActivity.companion.start(this);
            }
        });
    }

    @Override
    public void onResult(int key, String result) {
        if (key == 14) {
            // Only exactly "0" shows the off icon; any other value, null included, shows the on
            // icon.
            gestureImage.setImageResource("0".equals(result) ? R.mipmap.gesture_off : R.mipmap.gesture_on);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so the bus stops calling onResult on this
        // finished screen.
        Analytics.EventBus.unregister(this, 14);
    }

    public static final class Launcher {
        /** A null context starts nothing. */
        public void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, MerChantAccountSafeActivity.class));
            }
        }
    }
}
