/*
 * Hosts a WebView page launched with a URL or raw HTML, a title, an optional return URL and a pay
 * flag, all read from Intent extras. Every navigation passes through shouldOverrideUrlLoading. An
 * auth callback URL opens the person main screen, and the return URL finishes with RESULT_OK. When
 * paying is allowed, a gateway URL carrying merchantId and outTradeNo first triggers an invoice
 * status query. PaymentCallback handles that reply and, through PasswordCallback, leads to
 * submitPayment, whose result opens PayResultActivity. The single payTask field holds whichever
 * request is pending; the callbacks' complete() clears it and onDestroy cancels it.
 */
package com.lansanix.hqpayrn.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.RequestCallback;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.GetBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.base.util.LogUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.common.util.UriUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public final class WebViewActivity extends TitleBarActivity {
    /**
     * Shared Launcher that other screens use to start this activity with the extras initData
     * expects.
     */
    public static final Launcher Companion = new Launcher(null);
    /**
     * Set from the can_pay_key extra; gateway URLs are checked for an invoice query only when this
     * is true.
     */
    private boolean canPay;
    /**
     * Title from the title_key extra; null or blank lets the page's own title fill the title bar.
     */
    private String pageTitle;
    /**
     * A navigation to exactly this URL finishes the activity with RESULT_OK; null disables that
     * check.
     */
    private String returnUrl;

    /**
     * The request in flight, if any. While it is non-null no new invoice query starts, and
     * onDestroy cancels it.
     */
    private HttpManager.HttpCall payTask;
    private HashMap viewCache;

    /**
     * These static accessors let the nested client classes and the callback classes in this
     * package reach private state and methods.
     */
    public static final boolean getCanPay(WebViewActivity webViewActivity) {
        return webViewActivity.canPay;
    }

    public static final String getReturnUrl(WebViewActivity webViewActivity) {
        return webViewActivity.returnUrl;
    }

    public static final String getPageTitle(WebViewActivity webViewActivity) {
        return webViewActivity.pageTitle;
    }

    /**
     * The callbacks' complete() calls this with null, so a later gateway page can query again.
     */
    public static final void setPayTask(WebViewActivity webViewActivity, HttpManager.HttpCall call) {
        webViewActivity.payTask = call;
    }

    public static final void queryInvoiceStatus(WebViewActivity webViewActivity, String merchantId, String outTradeNo, String pageUrl) {
        webViewActivity.requestInvoiceStatus(merchantId, outTradeNo, pageUrl);
    }

    public static final void finishFromCallback(WebViewActivity webViewActivity) {
        webViewActivity.finishWithOk();
    }

    public static final void payWithPassword(WebViewActivity webViewActivity, String issuerId, String outTradeNo, String payPassword, double amount, String sellerName, String pageUrl) {
        webViewActivity.submitPayment(issuerId, outTradeNo, payPassword, amount, sellerName, pageUrl);
    }

    @Override
    public Integer getLayoutId() {
        return Integer.valueOf(R.layout.activity_webview);
    }

    @Override
    public void initData(Bundle bundle) {
        // The title-bar back action simply finishes, unlike the hardware back key, which onKeyDown
        // handles.
        final class BackClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
            BackClickHandler() {
                super(1);
            }

            @Override
            public Unit invoke(View it) {
                WebViewActivity.this.finish();
                return Unit.INSTANCE;
            }
        }
        setBackClickListener(new BackClickHandler());
        // All extras are read before the WebView clients are attached and the first page loads,
        // because the clients consult these fields on every navigation.
        this.canPay = getIntent().getBooleanExtra("can_pay_key", false);
        String stringExtra = getIntent().getStringExtra("title_key");
        this.pageTitle = stringExtra;
        // A missing title shows as empty text until the page reports its own title.
        if (stringExtra != null) {
            setTitleText(stringExtra);
        } else {
            setTitleText("");
        }
        this.returnUrl = getIntent().getStringExtra("return_url_key");
        // Settings are applied before any load, so the first page already runs with JavaScript and
        // DOM storage enabled.
        studyWebSettings();
        WebView webView = (WebView) findCachedView(R.id.wv);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title wins only when the caller gave no title or a blank one; a given
                // title such as "Pay" stays.
                String currentTitle = WebViewActivity.getPageTitle(WebViewActivity.this);
                if (currentTitle != null) {
                    // a blank title passed in by the caller gets replaced by the page's own title
                    if (StringsKt.isBlank(currentTitle)) {
                        WebViewActivity.this.setTitleText(title);
                    }
                } else {
                    WebViewActivity.this.setTitleText(title);
                }
            }
        });
        WebView webView2 = (WebView) findCachedView(R.id.wv);
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.log("web url:" + url);
                // A match at position 0 does not count, so the marker must appear after some
                // prefix such as the scheme and host. The WebView itself never loads this URL.
                if (StringsKt.indexOf(url, "authPay/callback", 0, false) > 0) {
                    ActivityLauncher.Builder builder = new ActivityLauncher.Builder(WebViewActivity.this);
                    builder.setClassName("com.lansanix.hqpayrn.person.ui.PersonMainActivity");
                    builder.build().launch();
                } else if (WebViewActivity.getReturnUrl(WebViewActivity.this) != null
                        && url.equals(WebViewActivity.getReturnUrl(WebViewActivity.this))) {
                    // Sets RESULT_OK before finishing, so a caller using launchForResult can tell
                    // that the flow reached its return URL.
                    WebViewActivity.finishFromCallback(WebViewActivity.this);
                } else {
                    try {
                        // Only activities launched with canPay inspect URLs; otherwise every
                        // remaining URL is just loaded.
                        if (WebViewActivity.getCanPay(WebViewActivity.this)) {
                            // URI.create throws on malformed URLs. The catch below takes that and
                            // any parsing error, so the page still loads.
                            URI uri = URI.create(url);
                            String query = uri.getQuery();
                            String path = uri.getPath();
                            // a payment gateway page: look up the invoice before it is paid
                            if (query != null
                                    && StringsKt.contains(query, "merchantId", false)
                                    && StringsKt.contains(query, "outTradeNo", false)
                                    && path != null
                                    && StringsKt.endsWith(path, "hqpay/gateway/h5", false)) {
                                // The contains checks above are substring tests only, so the
                                // values parsed from the query are null-checked again before the
                                // query starts.
                                Map<String, String> params = UriUtils.parse(query);
                                String merchantId = params.get("merchantId");
                                String outTradeNo = params.get("outTradeNo");
                                if (merchantId != null && outTradeNo != null) {
                                    // The gateway page is still loaded below while the query runs.
                                    // The call does nothing while an earlier request is pending.
                                    WebViewActivity.queryInvoiceStatus(WebViewActivity.this, merchantId, outTradeNo, url);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    ((WebView) WebViewActivity.this.findCachedView(R.id.wv)).loadUrl(url);
                }
                // Returning true means the WebView never navigates on its own; every URL it shows
                // goes through the explicit loadUrl above.
                return true;
            }
        });
        String url = getIntent().getStringExtra("url_key");
        // Anything not starting with "http" is treated as HTML markup and rendered in UTF-8 with a
        // null base URL, e.g. "<p>Terms</p>".
        if (StringsKt.startsWith(url, "http", false)) {
            ((WebView) findCachedView(R.id.wv)).loadUrl(url);
        } else {
            ((WebView) findCachedView(R.id.wv)).loadDataWithBaseURL(null, url, null, "UTF-8", null);
        }
    }

    private final void studyWebSettings() {
        WebSettings webSettings = ((WebView) findCachedView(R.id.wv)).getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(1);
        webSettings.setDisplayZoomControls(false);
    }

    private final void requestInvoiceStatus(String merchantId, String outTradeNo, String pageUrl) {
        // While a request is pending, later gateway URLs are ignored. PaymentCallback.complete()
        // resets payTask, which lets the next query through.
        if (this.payTask == null) {
            HttpManager.RequestFactory requestFactory = HttpManager.FACTORY;
            // The path embeds the current user's register name. outTradeNo is the only query
            // parameter; the merchant id travels in the callback instead.
            String format = String.format("https://www.pay-service.example/business-platform.web.services.app-individual/api/user/v2/%s/invoice/status",
                    AppContext2.getInstance().getUser().getRegisterName());
            GetBuilder getBuilder = requestFactory.get(format);
            RequestBuilder.addUrlParamDefaults(getBuilder, "outTradeNo", outTradeNo, false, 4, null);
            // The returned call is kept so onDestroy can cancel it.
            this.payTask = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(getBuilder, false, 1, null),
                    new PaymentCallback(this, merchantId, outTradeNo, pageUrl), false, 2, null);
        }
    }

    private final void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends the issuer id, trade number, formatted amount and entered password as a form post.
     * amount and sellerName are captured for PayResultActivity, which opens on server success,
     * server failure, error and unparsable replies alike.
     */
    private final void submitPayment(String issuerId, String outTradeNo, String payPassword, final double amount, final String sellerName, String pageUrl) {
        HttpManager.RequestFactory requestFactory = HttpManager.FACTORY;
        String format = String.format("https://www.pay-service.example/business-platform.web.services.app-individual/api/user/v2/%s/hqpay",
                AppContext2.getInstance().getUser().getRegisterName());
        BodyRequestBuilder form = requestFactory.postForm(format);
        form.putParam("issuerId", issuerId);
        form.putParam("outTradeNo", outTradeNo);
        // Uses the same formatting call on the same value as the dialog's money text, so the
        // amount sent matches what the user saw.
        form.putParam("totalAmount", StringUtils.Companion.formatDouble$default(StringUtils.instance, amount, 0, 2, null));
        form.putParam("payPWD", payPassword);
        this.payTask = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(form, false, 1, null), new RequestCallback() {
            @Override
            public void complete() {
                // Hides the loading dialog shown in start() and clears payTask.
                WebViewActivity.this.dismissLoadDialog();
                WebViewActivity.setPayTask(WebViewActivity.this, null);
            }

            @Override
            public void error(String message, boolean isNetworkError) {
                // Toasts, closes the page and opens the result screen as failed; server-reported
                // failures from success() are routed here too.
                ToastExtKt.toast$default(WebViewActivity.this, message, 0, 2, null);
                WebViewActivity.this.finish();
                PayResultActivity.Launcher.launch$default(PayResultActivity.launcher, WebViewActivity.this, false, amount, sellerName, null, 16, null);
            }

            @Override
            public void start() {
                WebViewActivity.this.showLoadDialog(null, null, WebViewActivity.this.shouldCancelLoadDialog(null));
            }

            @Override
            public void success(String msg) {
                try {
                    Object fromJson = JsonUtils.instance.getGson().fromJson(msg, BaseBean.Companion.getString());
                    BaseBean baseBean = (BaseBean) fromJson;
                    if (baseBean.isSuccess()) {
                        // The page finishes with RESULT_OK before the success event is posted and
                        // the result screen opens with the captured amount and seller.
                        WebViewActivity.finishFromCallback(WebViewActivity.this);
                        Analytics.EventBus.post(2, "SUCCESS");
                        PayResultActivity.Launcher.launch$default(PayResultActivity.launcher, WebViewActivity.this, true, amount, sellerName, null, 16, null);
                    } else {
                        error(baseBean.getErrorMsg(), false);
                    }
                } catch (Exception e) {
                    // An unparsable reply closes the page and reports failure; no toast is shown
                    // on this path.
                    WebViewActivity.this.finish();
                    PayResultActivity.Launcher.launch$default(PayResultActivity.launcher, WebViewActivity.this, false, amount, sellerName, null, 16, null);
                }
            }
        }, false, 2, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from wv_parent before destroy(); the parent check skips both
        // steps when it is already detached.
        if (((WebView) findCachedView(R.id.wv)).getParent() != null) {
            ((LinearLayout) findCachedView(R.id.wv_parent)).removeView((WebView) findCachedView(R.id.wv));
            ((WebView) findCachedView(R.id.wv)).destroy();
        }
        // Any pending invoice query or payment is cancelled, and the field is cleared.
        HttpManager.HttpCall call = this.payTask;
        if (call != null) {
            call.cancel();
        }
        this.payTask = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is the back key. It steps back through WebView history while possible, and
        // only when there is no history does the activity handle it.
        if (keyCode == 4 & ((WebView) findCachedView(R.id.wv)).canGoBack()) {
            ((WebView) findCachedView(R.id.wv)).goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Lazily creates the cache and remembers each lookup by id, so repeated calls for R.id.wv
     * reach findViewById once. A null lookup is stored but reads as a miss, so it is retried next
     * time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Each set bit in mask swaps an argument for its default: 8 makes title null, 16 makes
         * returnUrl null, 32 makes canPay false. For example, mask 48 keeps the title and opens
         * with no return URL and no payment. marker is ignored.
         */
        public static void launchForResult$default(Launcher launcher, int requestCode, Activity activity, String url, String title, String returnUrl, boolean canPay, int mask, Object marker) {
            String titleArg;
            String returnUrlArg;
            boolean canPayArg;
            if ((mask & 8) != 0) {
                titleArg = null;
            } else {
                titleArg = title;
            }
            if ((mask & 16) != 0) {
                returnUrlArg = null;
            } else {
                returnUrlArg = returnUrl;
            }
            if ((mask & 32) != 0) {
                canPayArg = false;
            } else {
                canPayArg = canPay;
            }
            launcher.launchForResult(requestCode, activity, url, titleArg, returnUrlArg, canPayArg);
        }

        /**
         * Same scheme with the bits one place lower: 4 is title, 8 is returnUrl, 16 is canPay.
         * Mask 24 gives a page with the given title, no return URL and canPay false.
         */
        public static void launch$default(Launcher launcher, Context context, String url, String title, String returnUrl, boolean canPay, int mask, Object marker) {
            String titleArg;
            String returnUrlArg;
            boolean canPayArg;
            if ((mask & 4) != 0) {
                titleArg = null;
            } else {
                titleArg = title;
            }
            if ((mask & 8) != 0) {
                returnUrlArg = null;
            } else {
                returnUrlArg = returnUrl;
            }
            if ((mask & 16) != 0) {
                canPayArg = false;
            } else {
                canPayArg = canPay;
            }
            launcher.launch(context, url, titleArg, returnUrlArg, canPayArg);
        }

        /**
         * Logs the URL, then starts the activity with the four extras initData reads; a null
         * context starts nothing.
         */
        public final void launch(Context context, String url, String title, String returnUrl, boolean canPay) {
            LogUtils.Companion.logErrorWithTag$default(LogUtils.instance, url, null, 2, null);
            if (context != null) {
                context.startActivity(new Intent(context, WebViewActivity.class).putExtra("title_key", title).putExtra("url_key", url).putExtra("return_url_key", returnUrl).putExtra("can_pay_key", canPay));
            }
        }

        /**
         * Unlike launch, this has no null check on activity. The caller receives RESULT_OK when
         * the page reaches its return URL.
         */
        public final void launchForResult(int requestCode, Activity activity, String url, String title, String returnUrl, boolean canPay) {
            activity.startActivityForResult(new Intent(activity, WebViewActivity.class).putExtra("title_key", title).putExtra("url_key", url).putExtra("return_url_key", returnUrl).putExtra("can_pay_key", canPay), requestCode);
        }
    }
}
