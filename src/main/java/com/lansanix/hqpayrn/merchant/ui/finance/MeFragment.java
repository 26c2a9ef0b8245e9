/*
 * Merchant account page that shows the balance, an unread-message badge, a display name and a
 * masked phone, and opens related screens when its rows are tapped. initViews wires the click
 * listeners, registers the fragment with AppContext2 for user-info changes and draws the current
 * info. onUserInfoChanged redraws on later updates. onDestroyView unregisters and empties the view
 * cache, which ties the registration and cached views to the life of one root view. Logging out
 * goes through a confirmation dialog.
 */
package com.lansanix.hqpayrn.merchant.ui.finance;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.UserInfoBean;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;
import com.lansanix.hqpayrn.common.ui.AboutActivity;
import com.lansanix.hqpayrn.common.ui.MessageActivity;
import com.lansanix.hqpayrn.common.ui.dialog.NormalDialog;
import com.lansanix.hqpayrn.common.ui.fragment.BaseLazyFragment;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.ui.BalanceActivity;
import com.lansanix.hqpayrn.merchant.ui.ContactActivity;
import com.lansanix.hqpayrn.merchant.ui.MerChantAccountSafeActivity;
import com.lansanix.hqpayrn.merchant.ui.SettlementActivity;
import com.lansanix.hqpayrn.merchant.ui.SettlementBaseInfoActivity;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class MeFragment extends BaseLazyFragment implements AppContext2.UserInfoListener {
    /**
     * View id to View, filled by findViewCached and emptied in clearCache when the view is
     * destroyed.
     */
    private HashMap viewCache;

    /**
     * Needs the root view to exist. findViewCached returns null without it, and the casts and
     * setText calls here dereference the result.
     */
    private void showUserInfo(final UserInfoBean userInfoBean) {
        final TextView textView = (TextView) this.findViewCached(R.id.me_money);
        Intrinsics.checkExpressionValueIsNotNull(textView, "me_money");
        // The balance is formatted by formatDouble with its default second argument, then put into
        // the money_china_params template.
        textView.setText((CharSequence)ToastExtKt.getFormattedString(R.string.money_china_params, this.requireContext(), StringUtils.Companion.formatDouble$default(StringUtils.instance, userInfoBean.getMoney(), 0, 2, null)));
        final TextView textView2 = (TextView) this.findViewCached(R.id.merchant_me_unRead);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "merchant_me_unRead");
        textView2.setText((CharSequence)userInfoBean.getUnReadMessageStr());
        final TextView textView3 = (TextView) this.findViewCached(R.id.merchant_me_unRead);
        Intrinsics.checkExpressionValueIsNotNull(textView3, "merchant_me_unRead");
        int visibility;
        if (userInfoBean.haveUnReadMessage()) {
            // 0 is View.VISIBLE and 8 is View.GONE, so with no unread messages the badge takes no
            // space.
            visibility = 0;
        }
        else {
            visibility = 8;
        }
        textView3.setVisibility(visibility);
        String registerName;
        // The legal name wins. When it is null or empty, TextUtils.isEmpty sends the code to the
        // logged-in user's register name from AppContext2.
        if (TextUtils.isEmpty((CharSequence)userInfoBean.getLegalName())) {
            registerName = AppContext2.getInstance().getUser().getRegisterName();
        }
        else {
            registerName = userInfoBean.getLegalName();
        }
        final TextView textView4 = (TextView) this.findViewCached(R.id.merchant_me_name);
        Intrinsics.checkExpressionValueIsNotNull(textView4, "merchant_me_name");
        textView4.setText((CharSequence)registerName);
        final TextView textView5 = (TextView) this.findViewCached(R.id.merchant_me_phone);
        Intrinsics.checkExpressionValueIsNotNull(textView5, "merchant_me_phone");
        // Only the masked form of the phone, from StringUtils.maskPhone, is shown.
        textView5.setText((CharSequence)StringUtils.instance.maskPhone(userInfoBean.getPhone()));
    }

    @Override
    public void clearCache() {
        // Drops every cached view so nothing from a destroyed root is reused. A later
        // findViewCached looks views up again in the new root.
        final HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void initViews(final Bundle bundle) {
        // The bundle must be non-null or this throws, even though nothing below reads it.
        Intrinsics.checkParameterIsNotNull(bundle, "savedInstanceState");
        ((RelativeLayout)this.findViewCached(R.id.me_safe)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                MerChantAccountSafeActivity.launcher.start(MeFragment.this.requireContext());
            }
        });
        ((RelativeLayout)this.findViewCached(R.id.me_about)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                AboutActivity.launcher.start(MeFragment.this.requireContext());
            }
        });
        ((RelativeLayout)this.findViewCached(R.id.me_enterprise_info)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                SettlementBaseInfoActivity.Companion.start(MeFragment.this.requireContext());
            }
        });
        ((RelativeLayout)this.findViewCached(R.id.me_settlement)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                SettlementActivity.Companion.start(MeFragment.this.requireContext());
            }
        });
        ((RelativeLayout)this.findViewCached(R.id.me_balance)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                BalanceActivity.Companion.start(MeFragment.this.requireContext());
            }
        });
        ((RelativeLayout)this.findViewCached(R.id.me_contact)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                ContactActivity.Companion.start(MeFragment.this.requireContext());
            }
        });
        ((RelativeLayout)this.findViewCached(R.id.me_login_out)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                // The dialog is built on each tap, so each logout attempt gets a fresh
                // confirmation.
                final NormalDialog normalDialog = new NormalDialog(MeFragment.this.requireContext());
                normalDialog.setTitle(R.string.login_out_attention);
                normalDialog.setContentId(R.string.login_out_content);
                normalDialog.setCancelColor(Color.parseColor("#3479c9"));
                normalDialog.setSureColor(Color.parseColor("#414141"));
                normalDialog.setSureButton(R.string.sure, new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialogInterface, final int n) {
                        // Order matters: the session is cleared first, then the host activity is
                        // finished if still attached, then the login activity is started by its
                        // class-name string.
                        AppContext2.getInstance().logout();
                        final Activity activity = MeFragment.this.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        final ActivityLauncher.Builder builder = new ActivityLauncher.Builder(MeFragment.this.requireContext());
                        // Given as a string class name and resolved at launch time by
                        // ActivityLauncher.
                        builder.setClassName("com.lansanix.hqpayrn.ui.LoginActivity");
                        builder.build().launch();
                    }
                });
                normalDialog.show();
            }
        });
        ((ImageButton)this.findViewCached(R.id.merchant_me_message)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View view) {
                // The true flag is passed through to MessageActivity's launcher unchanged.
                MessageActivity.launcher.start(MeFragment.this.requireContext(), true);
            }
        });
        // Registration is balanced by removeListener in onDestroyView, so each created view adds
        // exactly one registration.
        AppContext2.getInstance().addListener(this);
        // Draws the current info once now; later updates arrive through onUserInfoChanged.
        this.showUserInfo(AppContext2.getInstance().getUserInfo());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    // Finds a view in the fragment's root view and keeps it cached by id.
    public View findViewCached(final int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            // Before the view is created or after it is destroyed there is no root. This returns
            // null and caches nothing, so a later call retries.
            final View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            // Null results are stored too, but the get above treats them as misses, so they are
            // looked up again next time.
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed and the cache cleared after the base teardown, so no callback
        // redraws into views of a finished root.
        super.onDestroyView();
        AppContext2.getInstance().removeListener((AppContext2.UserInfoListener)this);
        this.clearCache();
    }

    @Override
    public void onUserInfoChanged(final UserInfoBean userInfoBean) {
        // The info must be non-null. Each change redraws all four fields through showUserInfo.
        Intrinsics.checkParameterIsNotNull(userInfoBean, "info");
        this.showUserInfo(userInfoBean);
    }
}
