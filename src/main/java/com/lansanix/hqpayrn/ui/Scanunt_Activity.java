/*
 * Shows a stored payment code as a logo-marked QR image with its number and holder name, and
 * offers back navigation, a screenshot save and unbinding of the code. bindViews loads the code,
 * name and payment-method string from CacheStore, so it must run before onCreate reads them.
 * Unbinding goes through the handler: a click posts message 33, which opens a confirm dialog.
 * Confirming calls unbindPaymentCode, whose network callback posts 44 on success (return to the
 * list screen) or 45 with a message to show. The handler thus serialises all unbind UI work onto
 * the main thread.
 */
package com.lansanix.hqpayrn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lansanix.hqpayrn.R;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.interceptor.BackendInterceptor;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.presenter.Bitmap_add;
import com.lansanix.hqpayrn.presenter.CommomDialogActivity;
import com.lansanix.hqpayrn.presenter.MyOkHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Scanunt_Activity extends AppCompatActivity implements View.OnClickListener {
    private Button payButton;
    private LinearLayout scanLayout;
    private ImageView qrImage;
    private LinearLayout backLayout;
    private RelativeLayout alipayLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout hqhtLayout;
    private RelativeLayout unionPayLayout;
    TextView nameText;
    TextView numberText;
    private String paymentCode;
    private String userName;
    private String paymentMethod;
    /**
     * Built with no Looper argument, so it binds to the thread creating the activity (the main
     * thread); this lets the OkHttp callback, which runs on a background thread, safely trigger
     * Toasts and startActivity by posting messages here.
     */
    private Handler handler = new Handler(){

        public void handleMessage(Message msg){
            switch (msg.what){
                // Only a confirmed choice dismisses the dialog and sends the unbind request;
                // cancelling leaves the code bound.
                case 33:{
                    new CommomDialogActivity(Scanunt_Activity.this, R.style.dialog, "解绑后该二维码即将失效，不能再发起交易，你确定要解绑吗", new CommomDialogActivity.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                dialog.dismiss();
                                try {
                                    Log.i("", paymentCode);
                                    unbindPaymentCode(paymentCode, new okhttp3.Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            Log.i("123:", e + "");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) {
                                            if (response != null) {
                                                try{
                                                    Log.i("respose", response.toString());
                                                }catch (Exception e) {
                                                    Log.i("123:", "没有可执行的任务");
                                                }
                                            }
                                        }
                                    });
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).setTitle("").show();
                    break;
                }
                // return_msg holds either the server's error text or, when the HTTP call failed or
                // the body was not parsed, the HTTP status message.
                case 45:
                    Toast.makeText(Scanunt_Activity.this, msg.getData().getString("return_msg"), Toast.LENGTH_LONG).show();
                    break;
                // Success: the list screen is opened and this one finished, so the unbound code's
                // screen does not remain in the back stack.
                case 44:{
                    Toast.makeText(Scanunt_Activity.this,"",Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(Scanunt_Activity.this,Scanlist_Activity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        }
    };

    ScreenshotSaver screenshotSaver = new ScreenshotSaver();

    /**
     * Encodes content as a 250x250 UTF-8 QR matrix and copies it into an ARGB bitmap, one pixel
     * per matrix cell. Returns null if encoding fails.
     */
    public static Bitmap createQrCode(String content) {
        Hashtable<EncodeHintType, Object> hints =
                new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 250, 250, hints);
            int[] pixels = new int[250 * 250];


            for (int y = 0; y < 250; y++) {
                for (int x = 0; x < 250; x++) {
                    // Pixels are stored row by row, so cell (x=3, y=2) goes to index 2*250+3 =
                    // 503; set cells become opaque black, the rest opaque white.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * 250 + x] = 0xff000000;
                    } else {
                        pixels[y * 250 + x] = 0xffffffff;
                    }
                }
            }


            Bitmap bitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 250, 0, 0, 250, 250);
            return bitmap;


        } catch (WriterException e) {
            e.printStackTrace();


        }
        return null;
    }



    /**
     * 解绑扫码支付码
     * payCode 扫码支付码
     */
    private void unbindPaymentCode(String payCode, okhttp3.Callback callback) throws KeyManagementException, NoSuchAlgorithmException {
        // Token and merchant id come from the shared cache. The code is sent with its double
        // quotes stripped in both the form body and the URL, e.g. "\"123\"" becomes 123.
        String token = CacheStore.getInstance().getString("token_upay");
        String user_id = CacheStore.getInstance().getString("token_user_id");
        Log.i("scan_token+user_id", "user_id:" + user_id + "///paymentCodeNo:" + payCode);
        Log.i("paymentCode:", "///"+payCode+"///");
        FormBody body = new FormBody.Builder()
                .add("merchantId", user_id)
                .add("paymentCodeNo", payCode.replace("\"",""))
                .build();
        OkHttpClient client = BackendInterceptor.apply(new OkHttpClient.Builder()).build();
        // 使用系统默认的证书校验
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, null, new SecureRandom());

        // The merchant id forms part of the path and the stripped code is repeated as a query
        // parameter.
        String url ="https://www.merchant-portal.example/business-platform.web.services.app-merchant/rest/merchant/v2/"
                +user_id+"/unBinding/paymentCode?paymentCodeNo="+paymentCode.replace("\"","");

        // Posted asynchronously with the cached token; the result is reported only through handler
        // messages 44 or 45.
        MyOkHttp.getMyOkHttp().sendAsyncPost(url, body, token, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("123:", e + "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is kept in a local variable for
                // both logging and parsing.
                String body = response.body().string();
                Log.d("", body);
                // The JSON is parsed only for a successful HTTP status; otherwise bean stays null.
                BaseBean<String> bean = response.isSuccessful() ? JsonUtils.instance.getGson().<BaseBean<String>>fromJson(body, BaseBean.Companion.getString()) : null;
                Message msg = new Message();
                msg.setData(new Bundle());
                msg.getData().putString("return_msg", bean == null ? response.message() : bean.getErrorMsg());
                // 44 requires both a parsed body and a success flag inside it; an HTTP failure or
                // a business-level failure both give 45.
                msg.what = bean != null && bean.isSuccess() ? 44 : 45;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three clickable views registered in bindViews.
        switch (v.getId()){
            case R.id.back_unt:
                Intent intent=new Intent(Scanunt_Activity.this,Scanlist_Activity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.unt_button:
                // The screenshot is captured and written synchronously on the UI thread; the
                // returned flag only chooses which Toast to show.
                boolean issucess = screenshotSaver.saveScreenshot(Scanunt_Activity.this);
                if (issucess) {
                    Toast.makeText(Scanunt_Activity.this,"",Toast.LENGTH_LONG).show();
                    Log.i("boolean","");
                } else {
                    Toast.makeText(Scanunt_Activity.this,"",Toast.LENGTH_LONG).show();
                    Log.i("boolean","");
                }
                break;
            case R.id.unt_scan:
                // Unbinding is not started here: the request is routed through the handler so the
                // confirm dialog and its outcome are all handled in handleMessage.
                Message msg = new Message();
                msg.setData(new Bundle());
                msg.what = 33;
                handler.sendMessage(msg);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanunt_);
        // Must come first: bindViews finds the views and fills paymentCode and userName from the
        // cache, and both are used below. paymentCode must be non-null for replace to work.
        bindViews();

        nameText.setText(userName);
        numberText.setText(paymentCode.replace("\"", ""));
        // The QR content is a URL carrying the quote-stripped code followed by a trailing "&", and
        // the logo bitmap is overlaid on the result.
        Bitmap mBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.hqht_logo);
//生成带logo的二维码，宽高均为250
        Bitmap qrCodeBitmap = Bitmap_add.addLogo(createQrCode("https://www.merchant-portal.example/qrcode/qr.html?paymentCodeNo="+paymentCode.replace("\"","")+"&"),mBitmap);
//把转换完成的二维码显示在imageView上面。
        qrImage.setImageBitmap(qrCodeBitmap);

    }
    /**
     * Finds the views and registers this activity as click listener for the back, save and unbind
     * views. It then hides all four payment-method rows and re-shows each one whose keyword
     * appears in the cached payment-method string.
     */
    public void bindViews(){
        backLayout=(LinearLayout)findViewById(R.id.back_unt);
        backLayout.setOnClickListener(this);
        payButton=(Button)findViewById(R.id.unt_button);
        payButton.setOnClickListener(this);
        scanLayout=(LinearLayout)findViewById(R.id.unt_scan);
        scanLayout.setOnClickListener(this);
        qrImage = (ImageView)findViewById(R.id.erweima_unt);
        nameText = (TextView)findViewById(R.id.name_unt);
        numberText = (TextView)findViewById(R.id.no_unt);
        alipayLayout = (RelativeLayout)findViewById(R.id.scan_unt_zfb);
        wechatLayout = (RelativeLayout)findViewById(R.id.scan_unt_wx);
        hqhtLayout = (RelativeLayout)findViewById(R.id.scan_unt_hqht);
        unionPayLayout = (RelativeLayout)findViewById(R.id.scan_unt_yl);

        alipayLayout.setVisibility(View.GONE);
        wechatLayout.setVisibility(View.GONE);
        hqhtLayout.setVisibility(View.GONE);
        unionPayLayout.setVisibility(View.GONE);

        // These cache keys are the only source of the displayed code, name and method list. None
        // of them is checked for null before use.
        paymentCode = CacheStore.getInstance().getString("nub_scan");
        userName = CacheStore.getInstance().getString("name_scan");
        paymentMethod = CacheStore.getInstance().getString("paymentMethod");
        // Matching is by substring, so a value such as "WXPAY,ALIPAY" makes both matching rows
        // visible.
        if(paymentMethod.contains("WXPAY")){
            wechatLayout.setVisibility(View.VISIBLE);
        }
        if(paymentMethod.contains("ALIPAY")){
            alipayLayout.setVisibility(View.VISIBLE);
        }
        if (paymentMethod.contains("UNIONPAY")){
            unionPayLayout.setVisibility(View.VISIBLE);
        }
        if (paymentMethod.contains("")){
            hqhtLayout.setVisibility(View.VISIBLE);
        }


    }
    /**
     * Renders the activity's decor view through its drawing cache and writes it as a PNG into a
     * screenshots folder under external storage, named by the current time in milliseconds.
     */
    public class ScreenshotSaver {
        public boolean saveScreenshot(Activity activity) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "screenshots";
            File file1 = new File(path);

            // mkdir creates only the last folder level, which is enough here because the parent is
            // the storage root.
            if (!file1.exists()) {
                file1.mkdir();
            }

            String screenShotName = System.currentTimeMillis() + ".jpg";
            File file = new File(file1, screenShotName);

            // 生成屏幕截图到SD中
            View decorView = activity.getWindow().getDecorView();
            // The drawing cache must be enabled and built before getDrawingCache returns a bitmap
            // of the current window contents.
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            Bitmap bitmap = decorView.getDrawingCache();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                boolean b=bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();
                fos.close();
                Uri uri=Uri.fromFile(file);
                // The media-scanner broadcast makes the new file visible to gallery apps.
                activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                // Returns the compress result; any exception while writing is caught and yields
                // false.
                if(b){
                    return true;
                }
                else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
