/*
 * Shows a list of verification-way choices for changing one account setting, and starts the
 * matching two-step verify screen when a row's button is tapped. A caller opens it through
 * Launcher.launch, which puts a modify type, a bit mask of allowed ways and a merchant flag into
 * the intent. initData reads those extras back under the same keys, sets the title from the type,
 * and builds one WayItem per set bit. WaySelectAdapter turns each item's way code into label text
 * and routes taps to a verify activity. The screen subscribes to result code 6 on
 * Analytics.EventBus in initData, drops that subscription in onDestroy, and finishes itself when
 * that result arrives.
 */
package com.lansanix.hqpayrn.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter;
import com.lansanix.hqpayrn.common.util.Analytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;

public final class ModifyWaySelectActivity extends TitleBarActivity
        implements Analytics.ResultListener {

    /**
     * Intent extra keys shared by Launcher.launch, which writes them, and initData, which reads
     * them; if the two sides used different keys, the reads would silently return their defaults
     * (false, 0, 0).
     */
    private static final String modifyKey;
    private static final String wayKey;
    private static final String merchantKey;

    static {
        modifyKey = "modify_key";
        wayKey = "way_key";
        merchantKey = "is_merchant_key";
    }

    /**
     * Stateless helper reached through the single static launcher instance: launch opens this
     * screen, openVerify moves on to an edit screen once a code exists, and getTitleResId maps a
     * modify type to its title.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The marker argument is ignored; this public constructor lets the static initializer
         * build the one instance while the no-argument constructor stays private.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Maps modifyType to an edit screen and passes on code and the merchant flag: 1
         * ModifyPayPassActivity, 2 ModifyEmailActivity, 3 ModifyQuestionActivity, 4
         * ModifyPhoneActivity. The calling activity is finished only after one of these four was
         * started; any other type returns early and leaves the caller open.
         */
        public final void openVerify(Activity activity, int modifyType,
                                     String code, boolean isMerchant) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(code, "code");
            if (modifyType == 1) {
                ModifyPayPassActivity.launcher.start(
                        activity,
                        code,
                        isMerchant
                );
            } else if (modifyType == 2) {
                ModifyEmailActivity.launcher.start(
                        activity,
                        code,
                        isMerchant
                );
            } else if (modifyType == 3) {
                ModifyQuestionActivity.Companion.launch(
                        activity,
                        code,
                        isMerchant
                );
            } else if (modifyType == 4) {
                ModifyPhoneActivity.launcher.start(
                        activity,
                        code,
                        isMerchant
                );
            } else {
                return;
            }
            activity.finish();
        }

        /**
         * A null context is skipped without error. wayFlags is read back as a bit mask in
         * initData; for example 1 | 32 = 33 yields two rows, way 1 and then way 32.
         */
        public final void launch(
                Context context,
                int modifyType,
                int wayFlags,
                boolean isMerchant
        ) {
            if (context != null) {
                context.startActivity(
                        new Intent(
                                context,
                                ModifyWaySelectActivity.class
                        ).putExtra(
                                modifyKey,
                                modifyType
                        ).putExtra(
                                wayKey,
                                wayFlags
                        ).putExtra(
                                merchantKey,
                                isMerchant
                        )
                );
            }
        }

        /**
         * Returns a boxed resource id for types 1 to 4 and null otherwise, so initData keeps the
         * layout's own title for unknown types, including the 0 read when the extra is absent.
         */
        public final Integer getTitleResId(int modifyType) {
            if (modifyType == 1) {
                return R.string.modify_pass_title;
            } else if (modifyType == 2) {
                return R.string.modify_email_title;
            } else if (modifyType == 3) {
                return R.string.modify_question_title;
            } else if (modifyType == 4) {
                return R.string.modify_phone_title;
            } else return null;
        }
    }

    /**
     * Binds WayItem rows of item_modify_select: text view ims_t1 shows the way description, and
     * ims_t2 is the control that starts verification.
     */
    private static final class WaySelectAdapter extends BaseListAdapter<
            WayItem> {

        /**
         * Runs on each bind and only refreshes the label; the click listener is attached once per
         * holder in onCreateViewHolder and looks up its item at click time.
         */
        @Override
        public void convert(
                WayItem t,
                BaseListAdapter.ViewHolder<WayItem> vh, final int position
        ) {

            Intrinsics.checkParameterIsNotNull(t, "t");
            Intrinsics.checkParameterIsNotNull(vh, "vh");
            TextView textView = vh.getTextView(R.id.ims_t1);
            Intrinsics.checkExpressionValueIsNotNull(textView, "vh.getTextView(R.id.ims_t1)");
            textView.setText(getWayText(t.getWayCode()));
        }

        /**
         * Formats modify_pass_hint1 with two way-name strings, one pair per single-bit code: 1 pp
         * and sms, 2 sms and idCard, 4 sms and question, 8 question and idCard, 16 pp and
         * question, 32 pp and idCard. Any other value, including a combined mask such as 3, yields
         * an empty string.
         */
        public final String getWayText(int wayCode) {
            int hintRes;
            int way1Res;
            int way2Res;
            // The nested inequality tests act as a switch: each block after a closing brace
            // handles the code its test just excluded. Trace for 4: it passes the tests for 1 and
            // 2, fails wayCode != 4, and so runs the block after the 8-test's block, giving sms
            // and question.
            if (wayCode != 1) {
                if (wayCode != 2) {
                    if (wayCode != 4) {
                        if (wayCode != 8) {
                            if (wayCode != 16) {
                                // Unrecognised codes leave the row with blank text instead of
                                // throwing.
                                if (wayCode != 32) return "";
                                hintRes = R.string.modify_pass_hint1;
                                Context context = this.context2;
                                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                                Object[] formatArgs = new Object[2];
                                way1Res = R.string.modify_pass_way_pp;
                                Context context2 = this.context2;
                                Intrinsics.checkExpressionValueIsNotNull(context2, "context");
                                formatArgs[0] = ToastExtKt.getString(way1Res, context2);
                                way2Res = R.string.modify_pass_way_idCard;
                                Context context3 = this.context2;
                                Intrinsics.checkExpressionValueIsNotNull(context3, "context");
                                formatArgs[1] = ToastExtKt.getString(way2Res, context3);
                                return ToastExtKt.getFormattedString(hintRes, context, formatArgs);
                            }
                            hintRes = R.string.modify_pass_hint1;
                            Context context3 = this.context2;
                            Intrinsics.checkExpressionValueIsNotNull(context3, "context");
                            Object[] formatArgs = new Object[2];
                            way1Res = R.string.modify_pass_way_pp;
                            Context context2 = this.context2;
                            Intrinsics.checkExpressionValueIsNotNull(context2, "context");
                            formatArgs[0] = ToastExtKt.getString(way1Res, context2);
                            way2Res = R.string.modify_pass_way_question;
                            Context context = this.context2;
                            Intrinsics.checkExpressionValueIsNotNull(context, "context");
                            formatArgs[1] = ToastExtKt.getString(way2Res, context);
                            return ToastExtKt.getFormattedString(hintRes, context3, formatArgs);
                        }
                        hintRes = R.string.modify_pass_hint1;
                        Context context = this.context2;
                        Intrinsics.checkExpressionValueIsNotNull(context, "context");
                        Object[] formatArgs = new Object[2];
                        way1Res = R.string.modify_pass_way_question;
                        Context context4 = this.context2;
                        Intrinsics.checkExpressionValueIsNotNull(context4, "context");
                        formatArgs[0] = ToastExtKt.getString(way1Res, context4);
                        way2Res = R.string.modify_pass_way_idCard;
                        Context context5 = this.context2;
                        Intrinsics.checkExpressionValueIsNotNull(context5, "context");
                        formatArgs[1] = ToastExtKt.getString(way2Res, context5);
                        return ToastExtKt.getFormattedString(hintRes, context, formatArgs);
                    }
                    hintRes = R.string.modify_pass_hint1;
                    Context context5 = this.context2;
                    Intrinsics.checkExpressionValueIsNotNull(context5, "context");
                    Object[] formatArgs = new Object[2];
                    way1Res = R.string.modify_pass_way_sms;
                    Context context6 = this.context2;
                    Intrinsics.checkExpressionValueIsNotNull(context6, "context");
                    formatArgs[0] = ToastExtKt.getString(way1Res, context6);
                    way2Res = R.string.modify_pass_way_question;
                    Context context7 = this.context2;
                    Intrinsics.checkExpressionValueIsNotNull(context7, "context");
                    formatArgs[1] = ToastExtKt.getString(way2Res, context7);
                    return ToastExtKt.getFormattedString(hintRes, context5, formatArgs);
                }
                hintRes = R.string.modify_pass_hint1;
                Context context7 = this.context2;
                Intrinsics.checkExpressionValueIsNotNull(context7, "context");
                Object[] formatArgs = new Object[2];
                way1Res = R.string.modify_pass_way_sms;
                Context context8 = this.context2;
                Intrinsics.checkExpressionValueIsNotNull(context8, "context");
                formatArgs[0] = ToastExtKt.getString(way1Res, context8);
                way2Res = R.string.modify_pass_way_idCard;
                Context context9 = this.context2;
                Intrinsics.checkExpressionValueIsNotNull(context9, "context");
                formatArgs[1] = ToastExtKt.getString(way2Res, context9);
                return ToastExtKt.getFormattedString(hintRes, context7, formatArgs);
            }
            hintRes = R.string.modify_pass_hint1;
            Context context9 = this.context2;
            Intrinsics.checkExpressionValueIsNotNull(context9, "context");
            Object[] formatArgs = new Object[2];
            way1Res = R.string.modify_pass_way_pp;
            Context context10 = this.context2;
            Intrinsics.checkExpressionValueIsNotNull(context10, "context");
            formatArgs[0] = ToastExtKt.getString(way1Res, context10);
            way2Res = R.string.modify_pass_way_sms;
            Context context11 = this.context2;
            Intrinsics.checkExpressionValueIsNotNull(context11, "context");
            formatArgs[1] = ToastExtKt.getString(way2Res, context11);
            return ToastExtKt.getFormattedString(hintRes, context9, formatArgs);
        }

        /**
         * Attaches one listener to ims_t2 per created holder and reads vh.getData() when tapped,
         * so the item used is the one bound at click time. The code-to-activity table must stay in
         * step with the label pairs in getWayText: 1 VerifyPpAndSmsActivity, 2
         * VerifySmsAndIdCardActivity, 4 VerifySmsAndQuestionActivity, 8
         * VerifyIdCardAndQuestionActivity, 16 VerifyPpAndQuestionActivity, 32
         * VerifyPpAndIdCardActivity.
         */
        @Override
        public void onCreateViewHolder(BaseListAdapter.ViewHolder<WayItem> vh, int position) {

            Intrinsics.checkParameterIsNotNull(vh, "vh");
            super.onCreateViewHolder(vh, position);
            vh.getTextView(R.id.ims_t2)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            WayItem item = (vh.getData());
                            // A holder with no data yet ignores the tap, and a code outside the
                            // six known bits also does nothing.
                            if (item != null) {
                                if (item.getWayCode() == 2) {
                                    VerifySmsAndIdCardActivity.Companion.start(
                                            contextOf(WaySelectAdapter.this),
                                            item.getModifyType(),
                                            item.getMerchant()
                                    );
                                } else if (item.getWayCode() == 1) {
                                    VerifyPpAndSmsActivity.Companion.start(
                                            contextOf(WaySelectAdapter.this),
                                            item.getModifyType(),
                                            item.getMerchant()
                                    );
                                } else if (item.getWayCode() == 32) {
                                    VerifyPpAndIdCardActivity
                                            .companion
                                            .launch(
                                                    contextOf(WaySelectAdapter.this),
                                                    item.getModifyType(),
                                                    item.getMerchant()
                                            );
                                } else if (item.getWayCode() == 4) {
                                    VerifySmsAndQuestionActivity.Companion.start(
                                            contextOf(WaySelectAdapter.this),
                                            item.getModifyType(),
                                            item.getMerchant()
                                    );
                                } else if (item.getWayCode() == 8) {
                                    VerifyIdCardAndQuestionActivity
                                            .companion
                                            .launch(
                                                    contextOf(WaySelectAdapter.this),
                                                    item.getModifyType(),
                                                    item.getMerchant()
                                            );
                                } else if (item.getWayCode() == 16) {
                                    VerifyPpAndQuestionActivity.Companion.start(
                                            contextOf(WaySelectAdapter.this),
                                            item.getModifyType(),
                                            item.getMerchant()
                                    );
                                }
                            }
                        }
                    });
        }

        public WaySelectAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
            Intrinsics.checkParameterIsNotNull(context, "context");
        }

        /**
         * Lets the anonymous click listener reach the context2 field that this adapter inherits
         * from BaseListAdapter.
         */
        public static final Context contextOf(
                WaySelectAdapter adapter
        ) {
            return adapter.context2;
        }
    }

    /**
     * Immutable row model holding the setting being changed, the single way bit this row offers
     * and the merchant flag, so the click handler needs no activity state.
     */
    private static final class WayItem {
        private final int modifyType;
        private final int wayCode;
        private final boolean merchant;

        public WayItem(int modifyType, int wayCode, boolean merchant) {
            this.modifyType = modifyType;
            this.wayCode = wayCode;
            this.merchant = merchant;
        }

        public final int getModifyType() {
            return modifyType;
        }

        public final int getWayCode() {
            return wayCode;
        }

        public final boolean getMerchant() {
            return merchant;
        }
    }

    @Override
    public void initData(Bundle bundle) {

        // Close this screen when a result with code 6 is posted
        Analytics.EventBus.register(this,
                6
        );
        // The title-bar back action only finishes the screen; nothing is posted to the event bus.
        this.setBackClickListener(new ModifyWaySelectActivity
                .BackClickAction());
        // Missing extras fall back to false and 0; modify type 0 gives no title change, and
        // wayFlags 0 leaves the list empty.
        this.isMerchant = getIntent().getBooleanExtra(merchantKey, false);
        this.modifyType = getIntent().getIntExtra(modifyKey, 0);

        Integer titleId = (ModifyWaySelectActivity.launcher)
                .getTitleResId(this.modifyType);
        if (titleId != null) {
            this.setTitleRes(titleId);
        }

        this.wayFlags = getIntent().getIntExtra(wayKey, 0);
        // The adapter is attached to the list before it has rows; replaceItems at the end supplies
        // them.
        this.adapter = new ModifyWaySelectActivity
                .WaySelectAdapter(this,
                R.layout.item_modify_select
        );
        ListView listView = (ListView) findCachedView(R.id.mp_lv);
        Intrinsics.checkExpressionValueIsNotNull(listView, "mp_lv");
        listView.setAdapter(this.adapter);

        // One list entry per way bit set in the flags
        ArrayList list = new ArrayList();
        // Bits are tested from 1 up to 32, which fixes the row order, and bits above 32 are
        // ignored. Example: wayFlags 6 (2 | 4) gives a way-2 row then a way-4 row, both with the
        // same modifyType and merchant flag.
        if ((this.wayFlags & 1) != 0) {
            list.add(new WayItem(
                    this.modifyType,
                    1,
                    this.isMerchant)
            );
        }

        if ((this.wayFlags & 2) != 0) {
            list.add(new WayItem(
                    this.modifyType,
                    2,
                    this.isMerchant)
            );
        }

        if ((this.wayFlags & 4) != 0) {
            list.add(new WayItem(
                    this.modifyType,
                    4,
                    this.isMerchant)
            );
        }

        if ((this.wayFlags & 8) != 0) {
            list.add(new WayItem(
                    this.modifyType,
                    8,
                    this.isMerchant)
            );
        }

        if ((this.wayFlags & 16) != 0) {
            list.add(new WayItem(
                    this.modifyType,
                    16,
                    this.isMerchant)
            );
        }

        if ((this.wayFlags & 32) != 0) {
            list.add(new WayItem(
                    this.modifyType,
                    32,
                    this.isMerchant)
            );
        }

        BaseListAdapter baseListAdapter = this.adapter;
        if (baseListAdapter != null) {
            baseListAdapter.replaceItems(list);
        }
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_modify_way_select;
    }

    private boolean isMerchant;
    private int modifyType;
    private int wayFlags;

    private WaySelectAdapter adapter;
    /**
     * Lazily created id-to-view map owned by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Delivered through the code-6 subscription made in initData; any other request code is
     * ignored, and for 6 the screen finishes whatever the result string holds.
     */
    @Override
    public void onResult(int requestCode, String result) {

        Intrinsics.checkParameterIsNotNull(result, "result");
        if (requestCode == 6) {
            this.finish();
        }
    }


    @Override
    protected void onDestroy() {

        // Removes the same code-6 subscription registered in initData, so the bus no longer calls
        // onResult on this destroyed instance.
        super.onDestroy();
        Analytics.EventBus.unregister(this,
                6
        );
    }

    /**
     * One-argument Kotlin function object given to setBackClickListener; invoke forwards the
     * clicked view to handleClick, which closes the screen.
     */
    private final class BackClickAction extends Lambda<Unit> implements Function1<View, Unit> {
        BackClickAction() {
            super(1);
        }

        @Override
        public Unit invoke(View value) {
            handleClick(value);
            return Unit.INSTANCE;
        }

        public final void handleClick(View it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            ModifyWaySelectActivity.this.finish();
        }
    }

    /**
     * Finds each view once and keeps it by id. A null from findViewById is stored too, and because
     * get then returns null, a later call for that id searches again.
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

    static {
        // Creates the single Launcher that callers reach as ModifyWaySelectActivity.launcher; the
        // earlier static block has already set the key constants.
        ModifyWaySelectActivity.Launcher localLauncher = new ModifyWaySelectActivity.Launcher((DefaultConstructorMarker) null);
        launcher = localLauncher;
    }

    public static final Launcher launcher;

    /**
     * Accessors that expose the extra keys to classes outside this one.
     */
    public static final String getModifyKey() {
        return modifyKey;
    }

    public static final String getWayKey() {
        return wayKey;
    }

    public static final String getMerchantKey() {
        return merchantKey;
    }

}
