/*
 * MoreFunActivity shows the list returned by createItems and hands a tapped item to onItemClick,
 * which starts the matching screen by the item's numeric id. Only withdrawal looks at shared
 * preferences, to choose between the pattern check and the withdraw screen.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.DefaultPatternCheckingActivity;
import com.lansanix.hqpayrn.common.ui.MessageActivity;
import com.lansanix.hqpayrn.common.ui.MoreFunActivity;
import com.lansanix.hqpayrn.person.R;

import java.util.ArrayList;

/** Grid of the private user's further functions (recharge, withdraw, bank cards, messages). */
public final class PersonMoreActivity extends MoreFunActivity {

    /** A null context starts nothing. */
    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, PersonMoreActivity.class));
        }
    }

    @Override
    public ArrayList<MoreFunItem> createItems() {
        // Ids 1 to 4 must match the cases in onItemClick.
        ArrayList<MoreFunItem> items = new ArrayList<>();
        // Each item carries an id, a title resolved from string resources with this activity as
        // context, and an icon drawable.
        items.add(new MoreFunItem(1, ToastExtKt.getString(R.string.person_more_recharge, this),
                ColorUtils.instance.getDrawable(this, R.mipmap.person_more_cz)));
        items.add(new MoreFunItem(2, ToastExtKt.getString(R.string.person_more_withdraw, this),
                ColorUtils.instance.getDrawable(this, R.mipmap.person_more_tx)));
        items.add(new MoreFunItem(3, ToastExtKt.getString(R.string.person_more_bank, this),
                ColorUtils.instance.getDrawable(this, R.mipmap.person_more_bank)));
        items.add(new MoreFunItem(4, ToastExtKt.getString(R.string.person_more_message, this),
                ColorUtils.instance.getDrawable(this, R.mipmap.person_more_message)));
        return items;
    }

    @Override
    public void onItemClick(MoreFunItem item) {
        // An id outside 1 to 4 matches no case and the tap does nothing.
        switch (item.getId()) {
            case 1:
                PersonRechargeActivity.Companion.start(this);
                break;
            case 2:
                // With the gesture lock on, withdrawal first goes through the pattern check "8".
                if (SharedPrefs.companion.requireInstance().getNonNullString("success", "").equals("success")) {
                    DefaultPatternCheckingActivity.companion.start(this, "8");
                } else {
                    PersonWithDrawActivity.Companion.launch(this, null);
                }
                break;
            case 3:
                // Bank cards and messages open through the launchers of their screens.
                PersonBankActivity.launcher.start(this);
                break;
            case 4:
                MessageActivity.launcher.start(this, false);
                break;
        }
    }
}
