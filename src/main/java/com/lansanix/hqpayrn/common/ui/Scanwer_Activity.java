/*
 * Shows a payment-code web page in a WebView and turns its "app" scheme requests into a native
 * confirmation flow. The page URL is built from a code and name read from CacheStore, plus a
 * timestamp taken when the screen opens. The WebViewClient posts each "app" request to
 * messageHandler as message 48, which parses the trade number, amounts and merchant id from that
 * URL, reloads the page and shows a bottom popup with the amounts. The popup's buttons post 33
 * (password dialog for that trade) or 58 (reload). The "popoview" cache flag, which onBackPressed
 * reads, records whether the popup is open.
 */
package com.lansanix.hqpayrn.common.ui;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.util.CacheStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Scanwer_Activity extends  TitleBarActivity implements View.OnClickListener {
    private String paymentCodeNo;
    private String registrationName;
    private WebView webView;
    /**
     * Set once in onCreate in the "yyyy年MM月dd日 HH:mm:ss" form; every load converts it with
     * toTimestamp, so all loads of this screen send the same time.
     */
    private String payTime;

    /**
     * Each *Param field is the slice of redirectUrl that begins at its key, kept only as a step
     * toward the bare value parsed in message 48.
     */
    String tradeNoParam,payAmountParam,merchantIdParam,redAmountParam,redirectUrl;

    String totalAmountParam, totalAmountRaw,totalAmount;
    /*商户ID*/
    String merchantId ;
    /*实付金额*/
    String payAmount ;
    /*订单号*/
    String tradeNo ;
    /*使用的红包的额度*/
    String redAmount ;
    private LinearLayout backButtonLayout;
    private LinearLayout   mainLayout;
    /**
     * Captured in onCreate; its alpha is lowered while the popup shows and restored on dismiss.
     */
    private WindowManager.LayoutParams windowLayoutParams;

    /**
     * Created as a field of the activity, so it runs on the main thread, and WebView callbacks
     * from other threads reach the UI through it.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 69:
                    // Replaces the client installed in onCreate, so each later navigation loads
                    // the payment-code URL instead, and returning true drops the original target.
                    webView.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(paymentCodeNo+"&time="+toTimestamp(payTime)+"&registrationName="+registrationName+"&");
                            return true;
                        }
                    });
                    break;
                case 48:
                    // Falls back to the field when the bundle lacks the key; the message from
                    // shouldOverrideUrlLoading carries no "redirectUrl", so the URL that method
                    // stored is parsed.
                    redirectUrl = msg.getData().getString("redirectUrl", redirectUrl);
                    /*订单号*/
                    tradeNoParam = redirectUrl.substring(redirectUrl.indexOf("tradeNo="));
                    tradeNo = tradeNoParam.substring(0, tradeNoParam.indexOf("&")).substring(8);

                    /*实付金额*/
                    payAmountParam = redirectUrl.substring(redirectUrl.indexOf("payAmount="),redirectUrl.indexOf("&redAmount="));
                    // Taken between "payAmount=" and "&redAmount=", so redAmount must follow
                    // payAmount directly; the example gives "8.00".
                    payAmount = payAmountParam.substring(10);
                    /*商户ID*/
                    merchantIdParam = redirectUrl.substring(redirectUrl.indexOf("merchantId="),redirectUrl.indexOf("&totalAmount="));
                    // Requires merchantId to be followed directly by "&totalAmount="; the example
                    // gives "M9".
                    merchantId = merchantIdParam.substring(11);
                    /*使用的红包的额度*/
                    redAmountParam = redirectUrl.substring(redirectUrl.indexOf("redAmount="));
                    // Runs to the end of the URL, so redAmount must be the last parameter; the
                    // example gives "2.00".
                    redAmount = redAmountParam.substring(10);
                    totalAmountParam = redirectUrl.substring(redirectUrl.indexOf("totalAmount="));
                    totalAmountRaw = totalAmountParam.substring(0, totalAmountParam.indexOf("&payAmount"));
                    // "totalAmount=10.00" minus its 12-character key leaves "10.00".
                    totalAmount = totalAmountRaw.substring(12);
                    Log.i("money", totalAmountParam+"///"+totalAmountRaw+"///"+totalAmount);



                    Log.i("tradeNo_true",tradeNo+"///money:"+payAmount+"///red_money_ture"+redAmount+"///aaaa"+merchantId);
                    webView.loadUrl(paymentCodeNo+"time="+toTimestamp(payTime)+"&registrationName="+registrationName+"&");

                    // "open" lets onBackPressed reload the page; both popup buttons reset it to
                    // "close".
                    CacheStore.getInstance().putString("popoview","open");
                    CacheStore.getInstance().putString("money_true",payAmount);

                    // Argument order maps paid amount, red-packet amount and total onto the
                    // popup's string, file and key parameters.
                    showPaymentPopup(mainLayout,payAmount,redAmount,totalAmount);

                    break;
                case 58:
                    webView.loadUrl(paymentCodeNo+"time="+toTimestamp(payTime)+"&registrationName="+registrationName+"&");

                    break;
                case 85:
                    Bundle bundle = msg.getData();
                    Toast.makeText(Scanwer_Activity.this, "付款捕获的scheme:" + bundle.getString("app_scheme") +"付款捕获的url:"+bundle.getString("app_hander"), Toast.LENGTH_SHORT).show();
                    break;
                case 33:

                    Log.i("tradeNo_true",tradeNo+"///money:"+payAmount+"///red_money_ture"+redAmount);

                    // Reached from the popup's Scan_open button, using the tradeNo and merchantId
                    // parsed in message 48; the activity closes only when the dialog reports
                    // confirmed.
                    PasswordDialog dialogs = new PasswordDialog(Scanwer_Activity.this, R.style.dialog, tradeNo, new PasswordDialog.DialogResultListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirmed) {
                            if (confirmed) {
                                finish();
                            }
                        }
                    });

                    dialogs.withTitle(merchantId);
                    dialogs.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Parses the Chinese-formatted date in the default time zone and returns epoch milliseconds as
     * decimal text; a value from onCreate round-trips to whole seconds, so it ends in "000". On
     * ParseException the result stays null.
     */
    public static  String toTimestamp(String CreateDate ){

        String str = null;

        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

        Date date;
        try {
            date = format.parse(CreateDate);
            long  s =date.getTime();
            str = String.valueOf(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * string is the paid amount, file the red-packet amount and key the total. Each goes through
     * Double.valueOf and two-decimal formatting, so non-numeric text throws NumberFormatException.
     * The red-packet row hides only for the exact text "0": "0.00" keeps it visible.
     */
    private void showPaymentPopup(View view, String string, String file, String key) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
        TextView  sf_money = (TextView) contentView.findViewById(R.id.sf_money);
        TextView  sy_money = (TextView) contentView.findViewById(R.id.textView1);
        TextView  red_money_ture = (TextView) contentView.findViewById(R.id.textView2);
        sy_money.setText(String.format("%.2f", Double.valueOf(key)));
        red_money_ture.setText(String.format("%.2f", Double.valueOf(file)));
        sf_money.setText(String.format("%.2f",Double.valueOf(string)));
        LinearLayout layout_red = (LinearLayout) contentView.findViewById(R.id.layout_red);
        if(file.equals("0")){
            layout_red.setVisibility(View.GONE);
        }else {
            layout_red.setVisibility(View.VISIBLE);
        }
        Button Scan_open = (Button) contentView.findViewById(R.id.Scan_open);
        Button closed = (Button) contentView.findViewById(R.id.closed);

        // The final true makes the popup focusable, so it takes key and back events while shown.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Scan_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.setData(new Bundle());
                msg.what = 33;
                messageHandler.sendMessage(msg);

              CacheStore.getInstance().putString("popoview","close");
                popupWindow.dismiss();
            }
        });
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.setData(new Bundle());
                msg.what = 58;
                messageHandler.sendMessage(msg);
                CacheStore.getInstance().putString("popoview","close");
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popup_touch", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // Dims the whole activity window to 30% while the popup shows; the dismiss listener
        // restores alpha 1 whichever way the popup closes.
        windowLayoutParams.alpha = 0.30f;
        getWindow().setAttributes(windowLayoutParams);


        // 设置好参数之后再show
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowLayoutParams.alpha = 1f;
                getWindow().setAttributes(windowLayoutParams);
            }
        });

    }


    @Override
    public void initData(Bundle mSavedInstanceState) {

    }

    @Override
    public Integer getLayoutId() {
        return null;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("按下了back键   onBackPressed()");
        // Reloads the QR page only while the popup flag set in message 48 is still "open".
        if(  CacheStore.getInstance().getString("popoview").equals("open") ){
            webView.loadUrl("https://www.payment.example/qrcode/qr.html?paymentCodeNo="+paymentCodeNo+"&time="+toTimestamp(payTime)+"&registrationName="+registrationName+"&");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_webview) {
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanwer_);
        /*设置popupwindow透明*/
        windowLayoutParams = getWindow().getAttributes();
        /*父布局*/
        mainLayout= (LinearLayout) findViewById(R.id.mainview);

        webView = (WebView) findViewById(R.id.webview);

        // Read once; every page URL on this screen is built from these two values.
        paymentCodeNo = CacheStore.getInstance().getString("user_paymentCodeNo");
        registrationName = CacheStore.getInstance().getString("registrationName");

        backButtonLayout = (LinearLayout) findViewById(R.id.back_webview);
        backButtonLayout.setOnClickListener(this);

        /*改变UA*/
        String ua =webView. getSettings().getUserAgentString();


        Log.i("TAG_gettoken", "TAG_gettoken:");
        String ua1 = webView.getSettings().getUserAgentString();

        WebSettings webSettings = webView.getSettings();
        // Every request from this WebView sends the default agent string with " hqpay" appended.
        webSettings.setUserAgentString(ua1 + " hqpay");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());//系统当前时间
        // Captured once when the screen opens; later reloads reuse this same time.
        payTime = sdf.format(date);

        webView.getSettings().setJavaScriptEnabled(true);
        //设置支持JS
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置支持JS
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setLoadsImagesAutomatically(true);//加载自动图片
        webView.getSettings().setDomStorageEnabled(true);//LocalStorage 前端本地存储 需要设置支持并打开
        webView.setWebChromeClient(new WebChromeClient());

        // registrationName is percent-encoded with Uri.encode for this first load.
        webView.loadUrl(paymentCodeNo+"time="+toTimestamp(payTime)+"&registrationName="+Uri.encode(registrationName)+"&");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                webView.stopLoading();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request == null || request.getUrl() == null) {
                    return null;
                }

                shouldOverrideUrlLoading(webView, request.getUrl().toString());

                String scheme = request.getUrl().getScheme().trim();
                Log.i("weburl", request.getUrl().toString());

                final String requestUrl=request.getUrl().toString();

                if(scheme.equalsIgnoreCase("app") || scheme.equalsIgnoreCase("app")) {
                    Log.i("weburl", scheme+"///进来了");
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("redirectUrl", requestUrl);
                    msg.setData(bundle);
                    msg.what = 48;
                    messageHandler.sendMessage(msg);
                    // The default implementation passes the wrapper's URL to the String overload
                    // below, which returns null, so the request proceeds unchanged.
                    return super.shouldInterceptRequest(view, new WebResourceRequest() {
                        @Override
                        public Uri getUrl() {
                            Log.i("weburl_geturl", Uri.parse(request.getUrl().toString()).toString());
                            return Uri.parse(request.getUrl().toString());
                        }

                        @Override
                        public boolean isForMainFrame() {
                            return false;
                        }

                        @Override
                        public boolean isRedirect() {
                            return false;
                        }

                        @Override
                        public boolean hasGesture() {
                            return request.hasGesture();
                        }

                        @Override
                        public String getMethod() {
                            Log.i("weburl_getMethod", request.getMethod());
                            return request.getMethod();
                        }

                        @Override
                        public Map<String, String> getRequestHeaders() {
                            return request.getRequestHeaders();
                        }
                    });
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl().getScheme().trim();
                redirectUrl=request.getUrl().toString();

                if(scheme.equalsIgnoreCase("app") || scheme.equalsIgnoreCase("app")) {
                    Log.i("weburl", "拦截"+"   app" );
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("app_hander", "weburl");
                    // These keys are read only by case 85; case 48 ignores them.
                    bundle.putString("app_scheme", ">26");
                    msg.setData(bundle);
                    msg.what = 48;
                    messageHandler.sendMessage(msg);
                    return true;
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() == null) {
                    return null;
                }
                String scheme = Uri.parse(url).getScheme().trim();
                if (!scheme.equalsIgnoreCase("app") && scheme.equalsIgnoreCase("app")) {
                }
                return null;
            }
        });









    }

}
