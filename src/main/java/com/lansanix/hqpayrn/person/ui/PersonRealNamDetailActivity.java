/*
 * Shows the current user's real-name verification details and lets them set an ID validity date or
 * reach the type and card-upload screens. onViewReady asks the presenter to load details, and
 * onPersonDetail passes a successful result to fillInfo, which fills the text views. Choosing a
 * date in the wheel dialog calls updateValidToDate, and a successful reply in onPersonExtra loads
 * the details again. The activity listens on the Analytics event bus under key 10 from initData
 * until onDestroy, and an event with that key also reloads. All views are reached through
 * findCachedViewById.
 */
package com.lansanix.hqpayrn.person.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.DateUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.bean.Next;
import com.lansanix.hqpayrn.common.bean.TimeNext;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.common.ui.dialog.WheelDialog;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonDetailCallback;
import com.lansanix.hqpayrn.person.bean.PersonInfoBean;
import com.lansanix.hqpayrn.person.paycode.ValidToDatePresenter;

import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public final class PersonRealNamDetailActivity extends MvpActivity<PersonDetailCallback, ValidToDatePresenter> implements PersonDetailCallback, Analytics.ResultListener {

    /**
     * Built on the first call to showYearPicker and reused, so its year list is fixed by the year
     * when the picker is first opened.
     */
    private WheelDialog pickerDialog;
    /**
     * Maps a view id to its view; created on first lookup.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                PersonRealNamDetailActivity.this.finish();
                return Unit.INSTANCE;
            }
        });
        ((LinearLayout) findCachedViewById(R.id.rn_ll8)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonRealNameTypeActivity.Companion.start(PersonRealNamDetailActivity.this);
            }
        });
        ((LinearLayout) findCachedViewById(R.id.rn_ll6)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPicker();
            }
        });
        ((LinearLayout) findCachedViewById(R.id.rn_ll7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonUploadCardActivity.Companion.start(PersonRealNamDetailActivity.this);
            }
        });
        // Key 10 is the only key onResult reacts to; the matching unregister is in onDestroy.
        Analytics.EventBus.register(this, 10);
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_real_name;
    }

    @Override
    public boolean shouldHandle(Object payload) {
        // Returns false only when the payload equals "detail"; any other payload, including null,
        // is handled.
        return !Intrinsics.areEqual("detail", payload);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        final ValidToDatePresenter presenter = getPresenter();
        if (presenter != null) {
            // Loads details for the logged-in user's registered name, the same call that
            // onPersonExtra repeats after an update.
            presenter.loadInfo(AppContext2.getInstance().getUser().getRegisterName(), true);
        }
    }

    // Looks up a view by id once and caches it for later calls
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null from findViewById is also stored, so a missing id is searched for again on every
        // call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onResult(int key, String payload) {
        // Events under any other key are ignored, and the payload is not read.
        switch (key) {
            case 10:
                onViewReady();
                break;
        }
    }

    @Override
    public void onPersonDetail(BaseBean<PersonInfoBean> result) {
        // A success with null content leaves the screen unchanged, and a failure only shows the
        // server's error message.
        if (result.isSuccess()) {
            final PersonInfoBean content = result.getContent();
            if (content != null) {
                fillInfo(content);
            }
        } else {
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }
    }

    @Override
    public ValidToDatePresenter createPresenter() {
        return new ValidToDatePresenter();
    }

    @Override
    public void onPersonExtra(BaseBean<JsonObject> result) {
        // After the validity date is saved, the details are fetched again so the new value shows
        // in fillInfo.
        if (result.isSuccess()) {
            final ValidToDatePresenter presenter = getPresenter();
            if (presenter != null) {
                presenter.loadInfo(AppContext2.getInstance().getUser().getRegisterName(), true);
            }
        } else {
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }
    }

    /**
     * A sex of 0 shows male and any other value female, a null nationality falls back to the china
     * string, and the document type row always shows the ID card label.
     */
    private void fillInfo(PersonInfoBean data) {
        ((TextView) findCachedViewById(R.id.rn_t1)).setText(data.getLegalName());
        ((TextView) findCachedViewById(R.id.rn_t2)).setText(ToastExtKt.getString(data.getSex() == 0 ? R.string.male : R.string.female, this));
        ((TextView) findCachedViewById(R.id.rn_t3)).setText(data.getNationality() == null ? ToastExtKt.getString(R.string.china, this) : data.getNationality());
        ((TextView) findCachedViewById(R.id.rn_t4)).setText(ToastExtKt.getString(R.string.idCard, this));
        ((TextView) findCachedViewById(R.id.rn_t5)).setText(data.getIdCard());
        // Long-term status wins over a stored date, and a validToDate of 0 is treated as not set,
        // so the row prompts the user to select.
        if (data.getLongTerm()) {
            ((TextView) findCachedViewById(R.id.rn_t6)).setText(ToastExtKt.getString(R.string.real_name_long, this));
        } else if (data.getValidToDate() != 0){
            ((TextView) findCachedViewById(R.id.rn_t6)).setText(DateUtils.formatDate$default(data.getValidToDate(), (char) 0, 2, null));
        } else {
            ((TextView) findCachedViewById(R.id.rn_t6)).setText(ToastExtKt.getString(R.string.pSelect, this));
        }
        // Levels "1", "2" and "3" are shown as I, II and III in the type string; any other level
        // leaves rn_t8 as it was.
        switch (data.getRealNameLevel()) {
            case "1":
                ((TextView) findCachedViewById(R.id.rn_t8)).setText(ToastExtKt.getFormattedString(R.string.real_name_type_param, this, "I"));
                break;
            case "2":
                ((TextView) findCachedViewById(R.id.rn_t8)).setText(ToastExtKt.getFormattedString(R.string.real_name_type_param, this, "II"));
                break;
            case "3":
                ((TextView) findCachedViewById(R.id.rn_t8)).setText(ToastExtKt.getFormattedString(R.string.real_name_type_param, this, "III"));
                break;
        }
        // Decides whether the upload row rn_ll7 is enabled and shows an arrow, which means the
        // user can open PersonUploadCardActivity from it.
        boolean showRight = false;
        if (!TextUtils.isEmpty(data.getCardPicStatus())) {
            // An unknown status leaves rn_t7 unchanged and showRight false, so the upload row is
            // disabled.
            switch (data.getCardPicStatus()) {
                case "WAITING":
                    ((TextView) findCachedViewById(R.id.rn_t7)).setText(ToastExtKt.getString(R.string.real_name_wait_approval, this));
                    break;
                case "PASSED":
                    // For a passed card, outdate values 1 and 2 re-enable uploading, while 0 and
                    // any other value keep the row locked.
                    switch (data.getIdCardOutDate()) {
                        case 0:
                            ((TextView) findCachedViewById(R.id.rn_t7)).setText(ToastExtKt.getString(R.string.real_name_approval_over, this));
                            break;
                        case 1:
                            ((TextView) findCachedViewById(R.id.rn_t7)).setText(ToastExtKt.getString(R.string.real_name_approval_old, this));
                            showRight = true;
                            break;
                        case 2:
                            ((TextView) findCachedViewById(R.id.rn_t7)).setText(ToastExtKt.getString(R.string.real_name_approval_expired, this));
                            showRight = true;
                            break;
                        default:
                            ((TextView) findCachedViewById(R.id.rn_t7)).setText(ToastExtKt.getString(R.string.real_name_approval_pass, this));
                            break;
                    }
                    break;
                case "DENIED":
                    ((TextView) findCachedViewById(R.id.rn_t7)).setText(ToastExtKt.getString(R.string.real_name_denied, this));
                    showRight = true;
                    break;
            }
        } else {
            ((TextView) findCachedViewById(R.id.rn_t7)).setText(ToastExtKt.getString(R.string.pUpload, this));
            showRight = true;
        }
        if (showRight) {
            ViewExtKt.setRightDrawable$default((TextView) findCachedViewById(R.id.rn_t7), R.mipmap.button_wd_gd, 0, 2, null);
            ((LinearLayout) findCachedViewById(R.id.rn_ll7)).setEnabled(true);
        } else {
            ViewExtKt.setRightDrawable$default((TextView) findCachedViewById(R.id.rn_t7), (Drawable) null, 0, 2, null);
            ((LinearLayout) findCachedViewById(R.id.rn_ll7)).setEnabled(false);
        }
    }

    /**
     * Builds the picker data once: the root item gets one YEAR item for each year from the current
     * one on, then a final long-term entry.
     */
    private void showYearPicker() {
        if (pickerDialog == null) {
            final Next nexts = new TimeNext("all_year", 0, TimeNext.TimeType.NONE);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // until excludes its upper bound, so for a current year Y this adds the 51 years Y
            // through Y+50.
            Iterator iterator = RangesKt.until(year, year + 51).iterator();
            while (iterator.hasNext()) {
                int y = ((IntIterator) iterator).nextInt();
                nexts.addNext(new TimeNext(String.valueOf(y), y, TimeNext.TimeType.YEAR));
            }
            // The long-term entry comes after every year, with value 0 and type NONE.
            nexts.addNext(new TimeNext(ToastExtKt.getString(R.string.rn_type_long, this), 0, TimeNext.TimeType.NONE));

            pickerDialog = new WheelDialog(this, nexts, 3);
            pickerDialog.setOnSureListener(new WheelDialog.OnSureListener() {
                @Override
                public void onSelected(Next[] nexts) {
                    String date = null;
                    boolean longTerm = false;
                    // If the first selection's calculationNexts list is empty, the update is sent
                    // as long-term with a null date. Otherwise the names of the three selected
                    // items are joined into the date string.
                    if (nexts[0].calculationNexts().isEmpty()) {
                        longTerm = true;
                    } else {
                        date = StringUtils.Companion.joinDate$default(StringUtils.instance, nexts[0].getName(), nexts[1].getName(), nexts[2].getName(), '\0', 8, null);
                    }
                    final ValidToDatePresenter presenter = getPresenter();
                    if (presenter != null) {
                        // The response arrives in onPersonExtra, which reloads the details on
                        // success.
                        presenter.updateValidToDate(AppContext2.getInstance().getUser().getRegisterName(), longTerm, date);
                    }
                }
            });
        }
        final Dialog dialog = pickerDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener here stops events under key 10 from reaching this activity after
        // it is gone.
        Analytics.EventBus.unregister(this, 10);
    }

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        /**
         * Does nothing when the context is null; otherwise it starts the detail screen with no
         * extras.
         */
        public final void start(Context context) {
            Intent intent;
            if (context != null) {
                intent = new Intent(context, PersonRealNamDetailActivity.class);
                context.startActivity(intent);
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
