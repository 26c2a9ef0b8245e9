/*
 * Shows a rotating payment code to the user as a barcode and a QR image, and polls a presenter
 * until that code is paid. startPolling runs a 2-second timer that fetches codes and queries the
 * status of the newest one. Fetched codes reach onStatus, which appends them to codes and renders
 * them, and status results reach onSummary. A paid status opens the result screen and finishes; a
 * pending status that needs a password stops polling and opens a PassKeyDialog, whose entry goes
 * to submitMicroPay, and dismissing that dialog clears the codes and restarts polling. A listener
 * registered on channel 7 can also end the screen with a payment result.
 */
package com.lansanix.hqpayrn.person.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ArrayListExtKt;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.DisplayUtils;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.common.ui.PayResultActivity;
import com.lansanix.hqpayrn.common.ui.dialog.PassKeyDialog;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.common.util.QrCodeUtils;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonStatusCallback;
import com.lansanix.hqpayrn.person.paycode.PaymentCodePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class PersonPayCodeActivity extends MvpActivity<PersonStatusCallback, PaymentCodePresenter> implements PersonStatusCallback, Analytics.ResultListener {
    public static final Companion companion = new Companion(null);
    /**
     * Codes received from the presenter in arrival order; only the one end returns is queried, and
     * the list is emptied whenever the password dialog closes so a stale code is not queried
     * again.
     */
    private final ArrayList<String> codes = new ArrayList<>();
    /**
     * Handle of the running timer; null when no polling is active.
     */
    private Disposable timerDisposable;
    /**
     * Created on first use in showPasswordDialog and reused afterwards, so its dismiss listener is
     * attached only once.
     */
    private PassKeyDialog payDialog;
    private final Animation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    /**
     * Ticks counted since the last code request; 0 means the next tick requests a new code.
     */
    private int refreshCount;
    private boolean running = true;
    private HashMap _$_findViewCache;

    /**
     * Sets up the refresh spinner: one full turn about its centre every 500 ms, repeating until
     * onComplete clears it.
     */
    public PersonPayCodeActivity() {
        ((RotateAnimation) rotateAnimation).setDuration(500L);
        ((RotateAnimation) rotateAnimation).setInterpolator(new LinearInterpolator());
        ((RotateAnimation) rotateAnimation).setRepeatMode(Animation.RESTART);
        ((RotateAnimation) rotateAnimation).setRepeatCount(Animation.INFINITE);
    }

    /**
     * Lets the anonymous listeners below reach the private image reset.
     */
    public static final void resetPayCodeImages(PersonPayCodeActivity $this) {
        $this.clearImageViews();
    }

    public static final Animation getRotateAnimation(PersonPayCodeActivity $this) {
        return $this.rotateAnimation;
    }

    private final void clearImageViews() {
        ((ImageView) _$_findCachedViewById(R.id.pc_i1)).setImageDrawable(null);
        ((ImageView) _$_findCachedViewById(R.id.pc_i2)).setImageDrawable(null);
    }

    /**
     * Stops the timer and zeroes refreshCount, so the next startPolling requests a new code on its
     * first tick. The null check lets this run when no timer exists.
     */
    private final void cancelPolling() {
        Disposable disposable = timerDisposable;

        if (disposable != null) {
            disposable.dispose();
        }

        timerDisposable = null;
        refreshCount = 0;
    }

    /**
     * Renders one code three ways: label text through truncateWithStars(code, 4, 6) rather than
     * the raw code, a 308×71 dp barcode, and a 163 dp QR code with the app icon drawn in.
     */
    private final void showPayCode(String code) {
        String truncate = StringUtils.instance.truncateWithStars(code, 4, 6);
        TextView pcT = (TextView) _$_findCachedViewById(R.id.pc_t1);
        Intrinsics.checkExpressionValueIsNotNull(pcT, "pc_t1");
        pcT.setText(truncate);
        ImageView pcI1 = (ImageView) _$_findCachedViewById(R.id.pc_i1);
        Bitmap iconImage = QrCodeUtils.createBarCode(code, DisplayUtils.instance.dpToPx(this, 308), DisplayUtils.instance.dpToPx(this, 71));
        pcI1.setImageBitmap(iconImage);
        ImageView pcI2 = (ImageView) _$_findCachedViewById(R.id.pc_i2);
        iconImage = QrCodeUtils.createQrCode(code, DisplayUtils.instance.dpToPx(this, 163), 0, BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_ls_hqyt_84));
        pcI2.setImageBitmap(iconImage);
    }

    /**
     * Opens the password prompt for a pending payment that needs one. Polling stops first, so no
     * new code replaces the displayed one and no status queries run while the user types.
     */
    private final void showPasswordDialog(double totalPrice, String orderId, String paymentCode, String sellerName) {
        cancelPolling();

        if (payDialog == null) {
            payDialog = new PassKeyDialog(this);
            PassKeyDialog newDialog = payDialog;

            if (newDialog != null) {
                newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface it) {
                        // Emptying codes stops status queries until a fresh code arrives, and the
                        // blank images keep the old code from being shown again.
                        codes.clear();
                        resetPayCodeImages(PersonPayCodeActivity.this);

                        // When the dismissal happens because the screen is finishing, polling must
                        // not restart on an activity that is going away.
                        if (!PersonPayCodeActivity.this.isFinishing()) {
                            PersonPayCodeActivity.this.startPolling();
                        }
                    }
                });
            }
        }

        PassKeyDialog dialog = payDialog;

        if (dialog != null) {
            // The same dialog instance is reused, so input left from an earlier attempt is
            // cleared.
            dialog.clearInput();
        }

        dialog = payDialog;

        if (dialog != null) {
            // Formats the amount through formatDouble with its default arguments.
            String money = StringUtils.Companion.formatDouble$default(StringUtils.instance, totalPrice, 0, 2, null);
            dialog.setMoney(money);
            dialog = payDialog;
            if (dialog != null) {
                dialog.setDialogTitle(sellerName != null ? sellerName : "");
            }
        }

        dialog = payDialog;

        if (dialog != null) {
            dialog.setCallback(new PassKeyDialog.PassCallback() {
                @Override
                public void onPasswordComplete(Dialog dialog, String pass) {
                    Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                    Intrinsics.checkParameterIsNotNull(pass, "pass");
                    PaymentCodePresenter presenter = (PaymentCodePresenter) getPresenter();
                    if (presenter != null) {
                        // Sends the entered password with the order and code captured from the
                        // summary that opened this dialog; the outcome comes back through the
                        // presenter callbacks.
                        presenter.submitMicroPay(AppContext2.getInstance().getUser().getRegisterName(), orderId, paymentCode, pass);
                    }

                }
            });
        }

        dialog = payDialog;
        if (dialog != null) {
            dialog.show();
        }

    }

    // Every 2 s: fetch a fresh pay code on the first tick and every 25 ticks after,
    // and query the payment status of the latest code.
    private final void startPolling() {
        // Cancelling first keeps at most one timer alive, and the reset refreshCount makes tick
        // one fetch a code at once.
        cancelPolling();
        timerDisposable = Observable.interval(0L, 2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public final void accept(Long it) {
                // The comparison reads refreshCount before the increment, and the || skips the
                // increment when the count is 0. Trace: tick 1 sees 0 and sets 1; each later tick
                // k compares k-1 and stores k, so tick 26 compares 25 and requests again. That
                // gives a new code every 50 seconds, and resetting to 1 restarts the cycle.
                if (refreshCount == 0 || refreshCount++ == 25) {
                    refreshCount = 1;
                    PaymentCodePresenter presenter = (PaymentCodePresenter) getPresenter();
                    if (presenter != null) {
                        presenter.requestPayCode(AppContext2.getInstance().getUser().getRegisterName());
                    }
                }

                String lastCode = (String) ArrayListExtKt.end(codes);

                // No query runs before the first code has arrived.
                if (lastCode != null && running) {
                    PaymentCodePresenter presenter = (PaymentCodePresenter) getPresenter();
                    if (presenter != null) {
                        presenter.queryPaymentCode(AppContext2.getInstance().getUser().getRegisterName(), 1900L, lastCode);
                    }
                }

            }
        });

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleBarColor(0);
        tintBackButton(-1);
        // The back button finishes the screen.
        final class BackClickListener extends Lambda<Unit> implements Function1<View, Unit> {
            BackClickListener() {
                super(1);
            }

            @Override
            public Unit invoke(View view) {
                onBackClick(view);
                return Unit.INSTANCE;
            }

            public final void onBackClick(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                finish();
            }
        }
        setBackClickListener(new BackClickListener());
        ((ImageButton) _$_findCachedViewById(R.id.pc_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((ImageButton) _$_findCachedViewById(R.id.pc_refresh)).startAnimation(rotateAnimation);
                startPolling();
            }
        });
        // Subscribes to channel 7 so that onResult receives the results posted there; onDestroy
        // unregisters it.
        Analytics.EventBus.register(this, 7);
    }

    @Override
    public void onStatus(BaseBean<String> result) {
        Intrinsics.checkParameterIsNotNull(result, "result");

        // Each successful code is appended so the timer queries it next, and it is displayed at
        // once.
        if (result.isSuccess()) {
            String content = result.getContent();

            if (content != null) {
                codes.add(content);
                showPayCode(content);
            }
        } else {
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }

    }

    @Override
    public void onDetail(BaseBean<JsonObject> result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        if (result.isSuccess()) {
            JsonObject content = result.getContent();
            if (content!=null) {
                // The success event is posted even when the screen is already finishing.
                Analytics.EventBus.post(2,"SUCCESS");
                if (!isFinishing()) {
                    JsonElement jsonElement = content.get("fundBills");
                    String fundBills = jsonElement!=null?jsonElement.getAsString():null;
                    jsonElement = content.get("totalPrice");
                    double totalPrice = jsonElement!=null?jsonElement.getAsDouble():0.0;
                    jsonElement = content.get("sellerName");
                    String sellerName = jsonElement!=null?jsonElement.getAsString():null;
                    if (fundBills != null) {
                        // Passes the fund bills when present; otherwise the launch with default
                        // arguments runs without them.
                        PayResultActivity.launcher.launch(this,true, totalPrice,sellerName!=null?sellerName:"", fundBills);
                        if (fundBills==null){
                            PayResultActivity.Launcher.launch$default(PayResultActivity.launcher, this,true, totalPrice,sellerName!=null?sellerName:"", null, 16, null);
                        }
                    } else {
                        PayResultActivity.Launcher.launch$default(PayResultActivity.launcher, this,true, totalPrice,sellerName!=null?sellerName:"", null, 16, null);
                    }
                    // finish runs before the dialog is dismissed below, so the dismiss listener
                    // sees isFinishing and does not restart polling.
                    finish();
                }
                if (payDialog!=null){
                    payDialog.dismiss();
                }
            }
        } else {
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }

    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_person_pay_code;
    }

    @Override
    public boolean shouldHandle(Object configType) {
        // Of the request types, only the password payment is reported as handled by this screen.
        return Intrinsics.areEqual("scanPay", configType);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Polling begins only once the views exist, because the first tick may render a code into
        // them.
        startPolling();
    }

    /**
     * Looks a view up once by id and caches it. A null result is stored, but because a null from
     * the map counts as a miss, it is looked up again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }


    @Override
    public void onResult(int i, String result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        // Ignores other channels, and results that arrive after the screen has begun finishing.
        if (7==i&&!isFinishing()) {
            try {
                JsonElement jsonElement;
                // A parse failure, or a missing totalPrice or sellerName, throws into the catch
                // below, and the screen still finishes without opening the result screen.
                JsonObject jsonObject = JsonUtils.instance.fromJson(result, JsonObject.class);
                String fundBills = (jsonElement = jsonObject.get("fundBills"))!=null?jsonElement.getAsString():null;
                if (fundBills!=null) {
                    PayResultActivity.launcher.launch(this,true, jsonObject.get("totalPrice").getAsDouble(),jsonObject.get("sellerName").getAsString(), fundBills);
                }else {
                    PayResultActivity.Launcher.launch$default(PayResultActivity.launcher, this,true, jsonObject.get("totalPrice").getAsDouble(),jsonObject.get("sellerName").getAsString(), null, 16, null);
                }

            } catch (Exception e) {
            }
            finish();
        }
    }

    @Override
    public PaymentCodePresenter createPresenter() {
        return new PaymentCodePresenter();
    }

    @Override
    public void onComplete(Object configType) {
        super.onComplete(configType);
        // The refresh spinner started by the button stops once a code request completes.
        if (Intrinsics.areEqual("getPayCode", configType)) {
            ((ImageButton) _$_findCachedViewById(R.id.pc_refresh)).clearAnimation();
        } else if (Intrinsics.areEqual("scanPay", configType)) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so ticks no longer reach the presenter or the views after destruction,
        // and releases the channel 7 listener.
        cancelPolling();
        Analytics.EventBus.unregister(this, 7);
    }

    @Override
    public void showError(String msg, Object configType) {
        // Errors from any other request type are not shown.
        if (Intrinsics.areEqual("getPayCode", configType) || Intrinsics.areEqual("scanPay", configType)) {
            super.showError(msg, configType);
            if (Intrinsics.areEqual("scanPay", configType)) {
                // A scanPay error whose message contains the fixed text checked here closes the
                // password dialog; its dismiss listener then clears the codes and restarts
                // polling.
                if (msg!=null&&StringsKt.contains(msg, "支付超时",false)){
                    if (payDialog!=null) {
                        payDialog.dismiss();
                    }
                }

            }

        }
    }

    @Override
    public boolean shouldCancelLoadDialog(Object configType) {
        // The loading dialog stays up during the password payment and is cancelled for every other
        // request.
        return !Intrinsics.areEqual("scanPay", configType);
    }

    @Override
    public void onSummary(BaseBean<JsonObject> result) {
        Intrinsics.checkParameterIsNotNull(result, "result");

        if (result.isSuccess()) {
            JsonObject content = (JsonObject) result.getContent();
            if (content!=null) {
                JsonElement jsonElement = content.get("be");
                int be = jsonElement!=null?jsonElement.getAsInt():0;

                // Status fields are read only when be is 1; a missing be reads as 0, and then the
                // result is ignored.
                if (be==1){
                    jsonElement = content.get("paymentStatus");
                    String paymentStatus = jsonElement!=null?jsonElement.getAsString():"";
                    jsonElement = content.get("needPwd");
                    // A missing needPwd reads as false, so a pending payment without it just keeps
                    // polling.
                    boolean needPwd = jsonElement!=null?jsonElement.getAsBoolean():false;
                    if (Intrinsics.areEqual("PAID",paymentStatus)){
                        Analytics.EventBus.post(2,"SUCCESS");
                        if (!isFinishing()) {
                            jsonElement = content.get("fundBills");
                            String fundBills = jsonElement!=null?jsonElement.getAsString():null;
                            jsonElement = content.get("totalPrice");
                            double totalPrice = jsonElement!=null?jsonElement.getAsDouble():0.0;
                            jsonElement = content.get("sellerName");
                            String sellerName = jsonElement!=null?jsonElement.getAsString():"";
                            if (fundBills != null) {
                                PayResultActivity.launcher.launch(this,true, totalPrice,sellerName!=null?sellerName:"", fundBills);
                                if (fundBills==null){
                                    PayResultActivity.Launcher.launch$default(PayResultActivity.launcher, this,true, totalPrice,sellerName!=null?sellerName:"", null, 16, null);
                                }
                            } else {
                                PayResultActivity.Launcher.launch$default(PayResultActivity.launcher, this,true, totalPrice,sellerName!=null?sellerName:"", null, 16, null);
                            }
                            finish();
                        }
                    }else if (Intrinsics.areEqual("PENDING",paymentStatus)&&needPwd){
                        jsonElement = content.get("totalPrice");
                        // Boxed so that a missing total can be told apart from zero. The dialog
                        // opens only when the total, orderId and paymentCode are all present;
                        // otherwise polling continues.
                        Double totalPrice = jsonElement!=null?jsonElement.getAsDouble():null;
                        jsonElement = content.get("orderId");
                        String orderId = jsonElement!=null?jsonElement.getAsString():null;
                        jsonElement = content.get("paymentCode");
                        String paymentCode = jsonElement!=null?jsonElement.getAsString():null;
                        if (totalPrice==null||orderId==null||paymentCode==null){
                        }else {
                            jsonElement = content.get("sellerName");
                            String sellerName = jsonElement!=null?jsonElement.getAsString():null;
                            showPasswordDialog(totalPrice.doubleValue(),orderId,paymentCode,sellerName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point for starting this screen.
     */
    public static final class Companion {
        private Companion() {
        }

        public final void launch(Context context) {
            // A null context is ignored rather than failing.
            if (context != null) {
                Intent intent = new Intent(context, PersonPayCodeActivity.class);
                context.startActivity(intent);
            }

        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
