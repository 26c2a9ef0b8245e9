/*
 * Runs a QR scanning screen that reads codes either from a live camera preview, through
 * CameraManager and CaptureActivityHandler, or from a gallery image decoded with QRCodeDecoder.
 * Both paths end in handleScanResult, which routes the decoded text by its content to a WebView,
 * to Scanwer_Activity, or to a server request that binds a payment code. The camera opens only
 * once the preview surface exists: onResume either starts it at once or registers for
 * surfaceCreated, and onPause quits the capture handler and stops the preview. String flags in
 * CacheStore decide which buttons show and where the back button leads.
 */
package com.lansanix.hqpayrn.common.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.lansanix.hqpayrn.base.ext.StringExtKt;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;
import com.lansanix.hqpayrn.common.ui.dialog.ConfirmDialog;
import com.lansanix.hqpayrn.common.ui.dialog.ConfirmDialog2;
import com.lansanix.hqpayrn.common.ui.view.ScanPreView;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.zing_client.scan.camera.CameraManager;
import com.lansanix.zing_client.zxing.android.BarcodeCallback;
import com.lansanix.zing_client.zxing.android.CaptureActivityHandler;
import com.lansanix.zing_client.zxing.android.InactivityTimer;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ScanActivity extends TitleBarActivity implements SurfaceHolder.Callback, BarcodeCallback {
    /**
     * Entry point for callers: other screens start the scanner through this shared instance.
     */
    public static final ScanCompanion Companion = new ScanCompanion(null);

    public static final class ScanCompanion {

        private ScanCompanion() {
        }

        /**
         * Public constructor that simply delegates to the private one; the argument is ignored.
         */
        public ScanCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Starts the scanner from the fragment rather than the activity, so onActivityResult is
         * delivered to that fragment with the given requestCode.
         */
        public final void startForResult(int requestCode, Fragment fragment) {
            fragment.startActivityForResult(new Intent(fragment.getContext(), ScanActivity.class), requestCode);
        }
    }

    /**
     * Receives decode results from the camera; it is rebuilt on every resume and set to null on
     * pause, so getHandler and sendDelayedMessage must tolerate null.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * True while the preview SurfaceView's surface exists; it tells onResume whether the camera
     * can open immediately or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;

    private CameraManager cameraManager;
    // Decodes the QR code of an image picked from the gallery
    private final SimpleTarget<Bitmap> qrCodeTarget = new SimpleTarget<Bitmap>(250, 205) {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
            String result = QRCodeDecoder.syncDecodeQRCode(bitmap);
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(ScanActivity.this, "二维码解析失败", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("123321:",result);
                ScanActivity scanActivity = ScanActivity.this;
                scanActivity.handleScanResult(result);
                Toast.makeText(ScanActivity.this, "识别成功", Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Opens the camera on the given surface only when a manager exists and is not already open,
     * then creates the capture handler once. A failure to open, such as a missing camera
     * permission, shows a toast, sets RESULT_CANCELED and closes the screen.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            return;
        }
        if (this.cameraManager == null || this.cameraManager.isOpen()) {
            return;
        }
        try {
            this.cameraManager.openDriver(surfaceHolder);
            if (this.captureHandler == null) {
                this.captureHandler = new CaptureActivityHandler(this, null, null, null, this.cameraManager);
            }
        } catch (Exception e) {
            ToastExtKt.toast$default(this, "打开相机失败,检查是否有相机权限", 0, 2, null);
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    @Override
    public void barcodeResult(Result result, Bitmap bitmap, float factor) {
        if (this.inactivityTimer != null) {
            this.inactivityTimer.onActivity();
        }
        if (result != null) {
            String str = result.getText();
            handleScanResult(str);
        }
    }

    @Override
    public void initData(Bundle bundle) {
        this.setTitleBarColor(Color.TRANSPARENT);
        this.tintBackButton(Color.WHITE);
        this.setTitleTextColor(Color.WHITE);
        this.setSureTextColor(Color.WHITE);
        this.setTitleRes(R.string.scan_title);

        // The gallery button is hidden only when "ysje_xp" is "1" and shown for every other value.
        if (CacheStore.getInstance().getString("ysje_xp").equals("1")) {
            Button xiangce_sys = (Button) findCachedView(R.id.xiangce_sys);
            xiangce_sys.setVisibility(View.GONE);
        } else {
            Button xiangce_sys = (Button) findCachedView(R.id.xiangce_sys);
            xiangce_sys.setVisibility(View.VISIBLE);
        }


        setBackClickListener(new Function1<View, Unit>() {

            @Override
            public Unit invoke(View p1) {
                invokeView(p1);
                return Unit.INSTANCE;
            }

            // Branches are checked in order and the first match wins: a "user" scan_user goes to
            // the person home screen, a "1" in sys_back or ysje_xp resets ysje_xp to "0" and just
            // closes, and anything else opens the scan list screen.
            public final void invokeView(View it) {

                if (CacheStore.getInstance().getString("scan_user").equals("user")) {
                    ActivityLauncher.Builder builder = new ActivityLauncher.Builder(ScanActivity.this);
                    builder.setClassName("com.lansanix.hqpayrn.person.ui.PersonMainActivity");
                    builder.build().launch();
                } else if (CacheStore.getInstance().getString("sys_back").equals("1")){
                    CacheStore.getInstance().putString("ysje_xp", "0");
                    ScanActivity.this.finish();
                } else if (CacheStore.getInstance().getString("ysje_xp").equals("1")){
                    CacheStore.getInstance().putString("ysje_xp", "0");
                    ScanActivity.this.finish();
                }else {
                    ActivityLauncher.Builder builder = new ActivityLauncher.Builder(ScanActivity.this);
                    builder.setClassName("com.lansanix.hqpayrn.ui.Scanlist_Activity");
                    builder.build().launch();

                }
            }
        });


        ((Button) findCachedView(R.id.xiangce_sys)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                // Request code 5 is what onActivityResult checks to treat the returned URI as a
                // picked image.
                Intent innerIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(innerIntent, 5);

            }
        });

        ((ImageView) findCachedView(R.id.scan_light_img)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so a click before the manager exists does
                // nothing and falls through to the off state.
                CameraManager cameraManager = ScanActivity.this.cameraManager;
                if (cameraManager != null) {
                    cameraManager.toggleFlash();
                }
                // The state is read back after toggling rather than assumed; while the torch is
                // on, the hint shows the text for turning it off, and the reverse.
                if (cameraManager != null && true == cameraManager.isTorchOn()) {
                    ((ImageView) ScanActivity.this.findCachedView(R.id.scan_light_img)).setImageResource(R.mipmap.flash_light_on);
                    TextView scan_light_hint = (TextView) ScanActivity.this.findCachedView(R.id.scan_light_hint);
                    scan_light_hint.setText(ToastExtKt.getString(R.string.flash_light_off, ScanActivity.this));
                } else {

                    ((ImageView) ScanActivity.this.findCachedView(R.id.scan_light_img)).setImageResource(R.mipmap.flash_light_off);
                    TextView scan_light_hint2 = (TextView) ScanActivity.this.findCachedView(R.id.scan_light_hint);
                    scan_light_hint2.setText(ToastExtKt.getString(R.string.flash_light_on, ScanActivity.this));
                }
            }
        });

        // The viewfinder overlay shares this manager so it can draw the same framing rectangle the
        // decoder uses; the manager is created here but the camera itself is opened later by
        // initCamera.
        this.cameraManager = new CameraManager(getApplicationContext());
        ((ScanPreView) findCachedView(R.id.viewfinder_view)).setCameraManager(this.cameraManager);
        this.hasSurface = false;
        this.inactivityTimer = new InactivityTimer(this);
    }

    @Override
    public void beforeSetContent() {
        // Keeps the display awake while the camera preview runs.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return this.captureHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return this.cameraManager;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {

    }

    @Override
    public void updateBottomMargin() {
        ((ScanPreView) findCachedView(R.id.viewfinder_view)).refresh();
        Rect rect;
        if (cameraManager != null) {
            rect = cameraManager.getFramingRect();
        } else {
            rect = null;
        }
        if (rect == null) {
            return;
        }
        LinearLayout scan_bottom = (LinearLayout) findCachedView(R.id.scan_bottom);
        ViewGroup.LayoutParams layoutParams = scan_bottom.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            layoutParams = null;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        if (marginLayoutParams == null) {
            return;
        }
        marginLayoutParams.topMargin = rect.bottom;
        LinearLayout scan_bottom2 = (LinearLayout) findCachedView(R.id.scan_bottom);
        scan_bottom2.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 returns here without reaching super.onActivityResult.
        if (0 == requestCode) {
            return;
        }

        if (5 == requestCode && data != null) {
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            ContentResolver resolver = getContentResolver();
            // Asks the media provider for the file path column of the picked image; a null cursor
            // or a missing column leaves imgPath null and nothing is decoded.
            Cursor cursor = resolver.query(uri, proj, null, null, null);
            if (null != cursor) {
                String imgPath = null;
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        if (columnIndex >= 0) {
                            imgPath = cursor.getString(columnIndex);
                        }
                    }
                } finally {
                    // The cursor is closed in finally so it is released even if reading the row
                    // throws.
                    cursor.close();
                }
                if (imgPath != null) {
                    // Loading as a bitmap into qrCodeTarget makes decoding happen asynchronously
                    // when Glide has the image, not here.
                    BitmapTypeRequest<String> build = Glide.with(this).load(imgPath).asBitmap();
                    build.dontAnimate();
                    build.into(qrCodeTarget);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the inactivity timer, which was created in initData.
        if (this.inactivityTimer != null) {
            this.inactivityTimer.shutdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the decode loop before the preview so no frame is decoded after pausing; the
        // handler is dropped so onResume builds a fresh one.
        if (this.captureHandler != null) {
            this.captureHandler.quitSynchronously();
        }
        this.captureHandler = null;
        if (this.inactivityTimer != null) {
            this.inactivityTimer.onPause();
        }
        CameraManager cameraManager = this.cameraManager;
        if (cameraManager != null) {
            cameraManager.stopPreview();
        }
        ((ImageView) findCachedView(R.id.scan_light_img)).setImageResource(R.mipmap.flash_light_off);
        TextView scan_light_hint = (TextView) findCachedView(R.id.scan_light_hint);
        scan_light_hint.setText(ToastExtKt.getString(R.string.flash_light_on, this));

        // If the surface never appeared, the callback registered in onResume is removed so a late
        // surfaceCreated cannot open the camera while paused.
        if (!this.hasSurface) {
            SurfaceView preview_view = (SurfaceView) findCachedView(R.id.preview_view);
            preview_view.getHolder().removeCallback(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so initCamera creates a new capture handler for this resume.
        this.captureHandler = null;
        // With a live surface the camera opens now; otherwise surfaceCreated will open it once the
        // surface exists.
        if (this.hasSurface) {
            SurfaceView preview_view = (SurfaceView) findCachedView(R.id.preview_view);
            initCamera(preview_view.getHolder());
        } else {
            SurfaceView preview_view2 = (SurfaceView) findCachedView(R.id.preview_view);
            preview_view2.getHolder().addCallback(this);
        }

        if (this.inactivityTimer != null) {
            this.inactivityTimer.onResume();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guarded by hasSurface so a repeated creation callback does not open the camera twice.
        if (!this.hasSurface) {
            this.hasSurface = true;
            this.initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Resetting the flag makes the next onResume wait for a new surface instead of using the
        // destroyed one.
        this.hasSurface = false;
    }

    public void handleScanResult(String str) {
        String url = null;

        Log.i("str.tostring", str);


        // Holds the extracted payment code so the dialog listener below can log it.
        String pay_shizhelizhix;
        // Only wallet links containing the ticket index fragment get the user's phone appended.
        if (StringsKt.contains(str, "webchat/?iticketid=1#/smgIndex", false) && str.startsWith("https://www.wallet.example/")) {

            String phone = AppContext2.getInstance().getUserInfo().getPhone();
            // Inserts the phone before the last '#', so "?iticketid=1#/smgIndex" becomes
            // "?iticketid=1&phone=<phone>#/smgIndex", keeping it in the query rather than the
            // fragment.
            url = StringExtKt.replaceLast$default(str, "#", "&phone=" + phone+"#", null, 4, null);
            WebViewActivity.Launcher.launch$default(WebViewActivity.Companion, this, url, null, null, true, 12, null);
            finish();
        } else if (StringsKt.contains(str, "paymentCodeNo", false)) {

            Ref.ObjectRef<String> objectRef = new Ref.ObjectRef<>();
            // The value is taken from the query string by getUrlParam; for example
            // "...?paymentCodeNo=42" yields "42".
            objectRef.element = getUrlParam(str, "paymentCodeNo");
            pay_shizhelizhix = (String) objectRef.element;
            Log.i("paymentCodeNo_str", pay_shizhelizhix);

             Log.i("pay_shizhelizhix", pay_shizhelizhix);


            String user_s = CacheStore.getInstance().getString("scan_user");
            // A "user" scanner stores the whole scanned text for Scanwer_Activity to read and
            // stays open underneath it; other users bind the code to the merchant on the server.
            if (user_s.equals("user")) {
                CacheStore.getInstance().putString("user_paymentCodeNo", str);
                startActivity(new Intent(this, Scanwer_Activity.class));

            } else {

                String post_url = "https://www.pay-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/binding/paymentCode";
                Object[] objs = new Object[]{Integer.valueOf(AppContext2.getInstance().getUser().getId())};
                String post_format = String.format(post_url, Arrays.copyOf(objs, 1));
                Log.i("post_url", post_format.toString());

                // The current user's id fills the path placeholder, and the code is sent both in
                // the query string and as a form parameter.
                String stringplus = String.format("https://www.pay-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/binding/paymentCode", AppContext2.getInstance().getUser().getId());

                HttpManager.RequestFactory requestFactory = HttpManager.FACTORY;
                BodyRequestBuilder requestBuilder = requestFactory.postForm(stringplus + "?paymentCodeNo=" + (String) objectRef.element);
                requestBuilder.putParam("paymentCodeNo", (String) objectRef.element);
                RequestBuilder.buildDefaults(requestBuilder, false, 1, null).queue(new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), null, null, 4, null) {

                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        // A confirmation dialog shows the server's content only when it is not
                        // null; otherwise success produces no visible change.
                        if (((CharSequence) t.getContent()) != null) {
                            new ConfirmDialog2(ScanActivity.this, R.style.dialog, t.getContent(), new ConfirmDialog.ConfirmListener() {

                                @Override
                                public void onClick(Dialog dialog, boolean always) {
                                    Log.d("打印二维码扫码信息", pay_shizhelizhix);

                                    // Confirming opens the scan list screen and then dismisses the
                                    // dialog.
                                    ActivityLauncher.Builder builder = new ActivityLauncher.Builder(ScanActivity.this);
                                    builder.setClassName("com.lansanix.hqpayrn.ui.Scanlist_Activity");
                                    builder.build().launch();

                                    Log.i("收款url", "https://www.pay-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/paymentCode");

                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    }

                    @Override
                    public void error(String message, boolean isShow) {
                        if (StringsKt.contains(message, "content", false)) {
                            ToastExtKt.toast$default(ScanActivity.this, "success", 0, 2, null);

                        }
                        super.error(message, isShow);
                    }
                }, true);

            }
        } else {
            // Any other text is opened as a web page, and the scanner closes.
            WebViewActivity.Launcher.launch$default(WebViewActivity.Companion, this, str, null, null, true, 12, null);
            finish();
        }
    }
    
    /**
     * Takes everything after the first '?', or the whole string when there is none because indexOf
     * returns -1 and adding one gives 0, splits it on '&', and keeps the first part that contains
     * the key. For "a?x=1&k=7" with key "k", the parts are "x=1" and "k=7", and removing "k="
     * leaves "7". No match returns an empty string.
     */
    public final String getUrlParam(String url, String key) {
        String substring = url.substring(StringsKt.indexOf(url, "?", 0, false) + 1);
        String result = "";
        List parts = StringsKt.split(substring, new String[]{"&"}, false, 0);
        Iterator it = parts.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object part = it.next();
            if (StringsKt.contains((String) part, key, false)) {
                result = (String) part;
                break;
            }
        }
        if (result.length() == 0) {
            result = "";
        } else {
            result = StringsKt.replace(result, key + '=', "", false);
        }
        return result;
    }

    /**
     * Reveals the merchant amount bars and formats money with the currency-symbol string; onclick
     * is wrapped so it runs when the help text is tapped.
     */
    public final void showMoneyBar(String money, Function1<? super View, Unit> onclick) {
        LinearLayout scan_bottom_merchant = (LinearLayout) findCachedView(R.id.scan_bottom_merchant);
        scan_bottom_merchant.setVisibility(View.VISIBLE);

        // A "1" in scanfinish closes the screen and resets the flag to "0"; the views below are
        // still filled in before the finish takes effect.
        if (CacheStore.getInstance().getString("scanfinish").equals("1")) {
            ScanActivity.this.finish();
            CacheStore.getInstance().putString("scanfinish", "0");
        }



        TextView scan_money = (TextView) findCachedView(R.id.scan_money);
        scan_money.setText(ToastExtKt.getFormattedString(R.string.money_symbol_params, this, money));
        LinearLayout scan_top_merchant = (LinearLayout) findCachedView(R.id.scan_top_merchant);
        scan_top_merchant.setVisibility(View.VISIBLE);
        ((TextView) findCachedView(R.id.scan_help)).setOnClickListener(new ClickListenerWrapper(onclick));
    }

    /**
     * Posts message code 100 to the capture handler after the given delay in milliseconds; it does
     * nothing while no handler exists, such as while paused.
     */
    protected final void sendDelayedMessage(long delay) {
        if (this.captureHandler != null) {
            Message message = this.captureHandler.obtainMessage(100);
            this.captureHandler.sendMessageDelayed(message, delay);
        }
    }

    private HashMap _$_findViewCache;

    /**
     * Looks up each id at most once and serves later calls from the map. A null lookup is stored
     * too, but since get then returns null, that id is searched again on the next call.
     */
    public View findCachedView(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }


}
