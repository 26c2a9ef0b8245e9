/*
 * Tests the app's messages, push handling, update flow, about screen and crash handler under
 * Robolectric against the test backend. Some helpers act as another party through raw HTTP calls
 * to the backend, such as a customer paying the QR plate, the merchant charging a customer, or
 * reading the server's unread count; the tests then log in through the UI and check what the
 * message screens show. Push notifications are simulated by broadcasting the push library's
 * notification-opened intent with extras taken from the backend's recorded pushes. The update test
 * plays the download service itself: it fetches the file, marks the request done, answers the
 * app's path query through DownloadsProvider's static path and broadcasts completion.
 */
package com.lansanix.hqpayrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;

import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.MessageBean;
import com.lansanix.hqpayrn.common.crash.CrashHandler;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.storage.AppStorage;
import com.lansanix.hqpayrn.common.ui.AboutActivity;
import com.lansanix.hqpayrn.common.ui.MessageActivity;
import com.lansanix.hqpayrn.common.ui.MessageDetailActivity;
import com.lansanix.hqpayrn.common.ui.PersonChCounterActivity;
import com.lansanix.hqpayrn.common.ui.dialog.NormalDialog;
import com.lansanix.hqpayrn.merchant.ui.MerchantMainActivity;
import com.lansanix.hqpayrn.person.ui.PersonMainActivity;
import com.lansanix.hqpayrn.ui.SplashActivity;
import com.norvodex.privacy.WebAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import backend.State;
import cn.jpush.android.api.JPushInterface;

/** Messages (list, detail, read receipt), push, the app update and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class MessagesUpdateTest extends AppTest {

    @Before
    public void consented() {
        // Clearing the first-open flag before each test keeps the consent step from taking over
        // the first screen the test opens.
        SharedPrefs.Companion.getInstance().putBoolean("isFirstOpen", false);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends android.app.Activity> T login(String account, String password) throws Exception {
        return logIn(account, password);
    }

    /** A WeChat customer pays the merchant's QR plate: WeChat's order, then its paid notification; returns the trade number. */
    private static String payPlate(String amount) throws Exception {
        // Requests the QR page without following redirects, because the trade number is read from
        // the query of the redirect's Location header; a missing Location would make Uri.parse
        // fail.
        HttpURLConnection page = (HttpURLConnection) new URL(backend.baseUrl() + "/qrcode/qr.html?paymentCodeNo=PC10001001&amount=" + amount).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        String tradeNo = Uri.parse(location).getQueryParameter("tradeNo");
        HttpURLConnection wx = (HttpURLConnection) new URL(backend.baseUrl() + "/business-platform.integration.wxpay/tp/wxapp?outTradeNo=" + tradeNo).openConnection();
        // Opening the channel page creates the channel order for that trade; channelPaid then
        // reports it paid, which sends the merchant its payment push.
        assertEquals(200, wx.getResponseCode());
        channelPaid("WECHAT", tradeNo);
        return tradeNo;
    }

    /** A call to the backend as another party's app would make it; returns the reply's content. */
    private static com.google.gson.JsonElement call(String method, String path, String body, String type, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // A token is sent as a bearer header only when given, which lets the same method call the
        // login endpoints, which have no token.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            // The body's content type is the caller's choice: form encoding for the logins, JSON
            // for the micropay call.
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // HttpURLConnection's getInputStream throws on an error status, so a failed call ends the
        // test with an IOException instead of returning a null content.
        try (InputStream in = c.getInputStream()) {
            String text = new String(readAll(in), "UTF-8");
            // Every reply is expected to be a JSON object, and only its content member is
            // returned; a reply without one gives null.
            return new com.google.gson.JsonParser().parse(text).getAsJsonObject().get("content");
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String token(com.google.gson.JsonElement loginContent) {
        // The login reply's data member is itself a JSON document held as a string, so it is
        // parsed a second time to reach the access token.
        String data = loginContent.getAsJsonObject().get("data").getAsString();
        return new com.google.gson.JsonParser().parse(data).getAsJsonObject().get("uPay_accessToken").getAsString();
    }

    private static int unreadOfHqshop() throws Exception {
        // Logs the merchant in through the API, apart from the app's own session, so the count is
        // read as the server holds it and is not taken from the screen.
        String merchant = token(call("POST", "/business-platform.web.services.app-merchant/rest/merchant/v2/ssoMerchantLogin", "registrationName=hqshop&password=Admin@123", "application/x-www-form-urlencoded", null));
        return call("GET", "/business-platform.web.services.app-merchant/rest/merchant/v2/10001/pushMessage/countUnRead", null, null, merchant).getAsJsonObject().get("count").getAsInt();
    }

    /** The merchant scans zhangsan's payment code for an amount above the no-password limit. */
    private static void merchantChargesZhangsanAboveTheLimit() throws Exception {
        String form = "application/x-www-form-urlencoded";
        String merchant = token(call("POST", "/business-platform.web.services.app-merchant/rest/merchant/v2/ssoMerchantLogin", "registrationName=hqshop&password=Admin@123", form, null));
        String person = token(call("POST", "/business-platform.web.services.app-individual/api/user/v2/ssoLogin", "username=zhangsan&password=Pass1234", form, null));
        // The individual user's payment code is fetched with that user's own token and then given
        // to the merchant's micropay call as its auth code.
        String code = call("GET", "/business-platform.web.services.app-individual/api/user/v2/zhangsan/qrcode", null, null, person).getAsString();
        // Charges a single item of 300.00, which later shows as -300.00 on the customer's
        // pending-payment message.
        call("POST", "/business-platform.web.services.app-merchant/rest/merchant/v2/10001/micropay",
                "{\"authCode\":\"" + code + "\",\"invoice\":{\"offers\":[{\"unitPrice\":\"300.00\",\"quantity\":1}]}}", "application/json", merchant);
    }

    private static int messages(ListView list) {
        int n = 0;
        // Counts only MessageBean rows, so a loading or footer row the list adds does not count as
        // a message.
        for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i) instanceof MessageBean) n++;
        return n;
    }

    private static MessageActivity openMessages(android.app.Activity main, int id) throws Exception {
        click(main, id);
        MessageActivity list = open(nextStarted(main));
        ListView lv = list.findViewById(R.id.message_lv);
        // Returns only after the first page has loaded, so callers can read rows at once.
        waitFor(() -> messages(lv) > 0);
        return list;
    }

    private static NormalDialog latestNormalDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null not only when there is no dialog but also when the latest one is another
        // kind or has been closed, so a dismissed update dialog counts as none.
        return d instanceof NormalDialog && d.isShowing() ? (NormalDialog) d : null;
    }

    @Test
    public void aPaymentShowsInTheMerchantsMessagesAndItsDetailShowsTheBillAndMarksItRead() throws Exception {
        String tradeNo = payPlate("12.34");
        MerchantMainActivity main = login("hqshop", "Admin@123");
        // The server's unread count is read once, before any message is opened, and is used both
        // for the badge and for the drop expected after reading.
        int unread = unreadOfHqshop();
        main.setCurrentTab(2);
        // The "me" tab's badge must show the same number the server reports.
        waitFor(() -> String.valueOf(unread).equals(((android.widget.TextView) main.findViewById(R.id.merchant_me_unRead)).getText().toString()));
        main.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        MessageActivity list = openMessages(main, R.id.center_notify);
        ListView lv = list.findViewById(R.id.message_lv);
        MessageBean first = (MessageBean) lv.getItemAtPosition(0);
        assertEquals("收款成功", first.getMsgTitle());
        assertTrue(first.getMsgContent().contains("12.34"));
        // getView is false while the message is unread.
        assertFalse(first.getView());

        lv.performItemClick(null, 0, 0);
        MessageDetailActivity detail = open(nextStarted(list));
        waitFor(() -> screen(detail).contains(tradeNo));
        assertTrue(screen(detail).contains("12.34"));
        assertTrue(screen(detail).contains("交易单号"));
        // Opening the detail reports the message read to the server, whose count then falls by
        // exactly one.
        waitFor(() -> unreadOfHqshop() == unread - 1);

        ListView again = openMessages(main, R.id.center_notify).findViewById(R.id.message_lv);
        // Reopening the list reloads it from the server, which now returns the message as read.
        assertTrue(((MessageBean) again.getItemAtPosition(0)).getView());
    }

    @Test
    public void aRechargeAndAWithdrawalMessageShowTheirOwnBills() throws Exception {
        MerchantMainActivity main = login("hqshop", "Admin@123");
        MessageActivity list = openMessages(main, R.id.center_notify);
        // Each seeded message opens a detail with its own amount, channel, bank and account
        // details and trade number.
        assertTrue(detailOf(list, "充值成功").containsAll(java.util.Arrays.asList("+1,000.00", "线下刷卡", "招商银行", "20240525100000000004")));
        assertTrue(detailOf(list, "提现申请已受理").containsAll(java.util.Arrays.asList("-500.00", "环球便利店", "6222020200112233445", "中国工商银行")));
    }

    private static List<String> detailOf(MessageActivity list, String title) throws Exception {
        ListView lv = list.findViewById(R.id.message_lv);
        int i = 0;
        while (!title.equals(((MessageBean) lv.getItemAtPosition(i)).getMsgTitle())) i++;
        lv.performItemClick(null, i, i);
        MessageDetailActivity detail = open(nextStarted(list));
        waitFor(() -> screen(detail).contains("交易单号"));
        return screen(detail);
    }

    @Test
    public void theMessageListLoadsPageAfterPage() throws Exception {
        // Eleven payments make the pushed messages alone more than one page.
        for (int i = 1; i <= 11; i++) payPlate(i + ".00");
        MerchantMainActivity main = login("hqshop", "Admin@123");
        ListView lv = openMessages(main, R.id.center_notify).findViewById(R.id.message_lv);
        // The full count is the three messages that are not pushes plus every push the backend
        // recorded for the merchant.
        int all = 3 + backend.state().pushesTo("hqshop").size();
        // The first page holds 10 messages.
        assertEquals(10, messages(lv));
        waitFor(() -> {   // the user scrolls to the end of the list
            // Each attempt scrolls by one list height and idles the looper, so that reaching the
            // end triggers the next page until every message is loaded.
            lv.scrollListBy(lv.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
            return messages(lv) == all;
        });
        // Newest first: the 11.00 payment made last heads the list, and the oldest, the 500.00
        // message, ends it.
        assertEquals("收到WECHAT付款11.00元", ((MessageBean) lv.getItemAtPosition(0)).getMsgContent());
        assertTrue(((MessageBean) lv.getItemAtPosition(all - 1)).getMsgContent().contains("500.00"));

        payPlate("12.00");   // pulling the list down starts again from the first page
        // The refresh listener is read from SwipeRefreshLayout by reflection and called directly,
        // which stands for the user pulling down on the list.
        java.lang.reflect.Field pull = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(lv.getParent())).onRefresh();
        waitFor(() -> "收到WECHAT付款12.00元".equals(((MessageBean) lv.getItemAtPosition(0)).getMsgContent()));
        // A refresh starts again from the first page, so after the new 12.00 payment it heads a
        // list of exactly 10 messages.
        assertEquals(10, messages(lv));
    }

    @Test
    public void thePrivateUsersMessageOpensItsBillAndOnceReadLeavesTheHomeBadge() throws Exception {
        PersonMainActivity main = login("zhangsan", "Pass1234");
        View badge = main.findViewById(R.id.phf_un_read);
        // The home badge appears once unread messages are loaded after login.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        MessageActivity list = openMessages(main, R.id.phf_message);
        ListView lv = list.findViewById(R.id.message_lv);
        int paid = 0;
        while (!"支付成功".equals(((MessageBean) lv.getItemAtPosition(paid)).getMsgTitle())) paid++;
        lv.performItemClick(null, paid, paid);
        MessageDetailActivity detail = open(nextStarted(list));
        waitFor(() -> screen(detail).contains("-35.00"));
        assertTrue(screen(detail).contains("20240601100000000001"));
        // Reading the only unread message hides the home badge.
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void aPendingPaymentsMessageOffersToPayItAndClosesOncePaid() throws Exception {
        merchantChargesZhangsanAboveTheLimit();
        PersonMainActivity main = login("zhangsan", "Pass1234");
        MessageActivity list = openMessages(main, R.id.phf_message);
        ListView lv = list.findViewById(R.id.message_lv);
        // The charge made just before login is the newest message, so it heads the list as a
        // pending payment.
        assertEquals("待支付", ((MessageBean) lv.getItemAtPosition(0)).getMsgTitle());
        lv.performItemClick(null, 0, 0);
        MessageDetailActivity detail = open(nextStarted(list));
        waitFor(() -> screen(detail).contains("-300.00"));
        assertTrue(screen(detail).contains("立即支付"));
        click(detail, R.id.bd_b1);
        Intent cashier = nextStarted(detail);
        assertEquals(PersonChCounterActivity.class.getName(), cashier.getComponent().getClassName());
        // The pay button opens the cashier with the pending amount of 300.00 as a double extra.
        assertEquals(300.0, cashier.getDoubleExtra("amount_key", 0), 0.001);

        // Robolectric does not pass the cashier's result back by itself; handing the detail
        // RESULT_OK must make it finish.
        shadowOf(detail).receiveResult(cashier, android.app.Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aPushedPaymentShowsInTheBalanceAndItsNotificationOpensTheMessageDetail() throws Exception {
        MerchantMainActivity main = login("hqshop", "Admin@123");
        String tradeNo = payPlate("8.80");
        pushArrives("hqshop");
        main.setCurrentTab(2);
        // 12,800.00 plus the 8.80 just paid gives the 12,808.80 the "me" tab must show after the
        // push.
        waitFor(() -> screen(main).contains("12,808.80元"));
        List<State.Push> pushes = backend.state().pushesTo("hqshop");
        // Sends the push library's notification-opened broadcast with the extras of the last push
        // to the merchant, as tapping the notification would.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", pushes.get(pushes.size() - 1).notificationExtras));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the detail from the application context, so the started intent is
        // read from the application's shadow and not from an activity's.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        MessageDetailActivity detail = open(opened);
        waitFor(() -> screen(detail).contains(tradeNo));
        assertTrue(screen(detail).contains("8.80"));
    }

    @Test
    public void aNotificationOpensNothingLoggedOutAndAnUnknownBillShowsTheServersMessage() throws Exception {
        com.google.gson.JsonObject message = new com.google.gson.JsonObject();
        message.addProperty("", 1);
        message.addProperty("orderId", "NO-SUCH-ORDER");
        message.addProperty("businessType", "TRADE");
        com.google.gson.JsonObject extras = new com.google.gson.JsonObject();
        extras.addProperty("androidNotification extras key", message.toString());
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extras.toString());
        app().sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // While logged out, opening the notification starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());

        login("hqshop", "Admin@123");
        app().sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // Once logged in, the same broadcast opens the detail, and the server's toast replaces the
        // bill's fields, so no trade-number label is shown.
        MessageDetailActivity detail = open(shadowOf(app()).getNextStartedActivity());
        waitFor(() -> "账单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen(detail).contains("交易单号"));
    }

    @Test
    public void thePushAliasIsSetAtLoginAndDeletedAtLogout() throws Exception {
        login("hqshop", "Admin@123");
        // Login reports setting the merchant's account name as the push alias through the push
        // library's operation-result broadcast.
        assertEquals("hqshop", lastAliasBroadcast().getStringExtra("alias"));
        AppContext2.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        Intent deleted = lastAliasBroadcast();
        assertNull(deleted.getStringExtra("alias"));
        // The deletion carries no alias and the sequence number the logout passes.
        assertEquals(521, deleted.getIntExtra("sequence", 0));
    }

    private static Intent lastAliasBroadcast() {
        Intent last = null;
        // Keeps the last matching broadcast, so after login and logout it is the logout's.
        for (Intent i : shadowOf(app()).getBroadcastIntents())
            if (JPushInterface.ACTION_OPERATION_RESULT.equals(i.getAction())) last = i;
        assertNotNull(last);
        return last;
    }

    /** The download service's part: fetch the file, then answer the app's query for its path. */
    public static final class DownloadsProvider extends ContentProvider {
        /**
         * Static so that the test can set the path before Robolectric creates the provider, which
         * then reads it when queried.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Whatever the query asks, it returns one row with a single _data column holding the
            // path.
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhoseDownloadAsksToInstall() throws Exception {
        MerchantMainActivity main = login("hqshop", "Admin@123");
        waitFor(() -> latestNormalDialog() != null);
        NormalDialog dialog = latestNormalDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现新版本"));
        dialog.findViewById(R.id.nd_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Confirming the update first asks for storage permission, with request code 600.
        assertEquals(600, asked.requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call back after a permission request, so the grant is made and the
        // result is passed to the activity by hand with the same request code.
        main.onRequestPermissionsResult(600, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        // The app keeps the download's id in prefs; that id is how the test finds the request it
        // queued.
        long id = SharedPrefs.Companion.getInstance().getLong("key_apk_down_load_id", -1L);
        DownloadManager.Request request = downloads.getRequest(id);
        assertNotNull(request);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertTrue(shadowRequest.getUri().toString().endsWith("/download/hqpay-1.0.3.apk"));
        assertEquals(new File(AppStorage.companion.getApkDir(app()), "3.apk").getPath(), shadowRequest.getDestination().getPath());

        File apk = new File(shadowRequest.getDestination().getPath());
        // ShadowDownloadManager does not download anything, so the test fetches the APK to the
        // request's destination itself.
        try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(apk)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DownloadsProvider.path = apk.getPath();
        // Registers the provider under the downloads authority, so the app's query for the
        // finished file returns the path set above.
        Robolectric.buildContentProvider(DownloadsProvider.class).create("downloads");
        // The completion broadcast carries the same id the app stored, which the receiver uses to
        // find its download.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The finished download must be handed to a view intent with the APK MIME type, which asks
        // the system to install it.
        assertTrue(install.getData().toString().endsWith("3.apk"));
    }

    @Test
    public void theSameVersionShowsNoDialogAndTheAboutScreenSaysItIsUpToDate() throws Exception {
        // The installed version code is set to 3 so that it matches the server's version, and no
        // update is offered.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 3;
        MerchantMainActivity main = login("hqshop", "Admin@123");
        main.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.me_about);
        AboutActivity about = open(nextStarted(main));
        waitFor(() -> screen(about).contains("已是最新版本"));
        click(about, R.id.ab_t1);
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // With no update available, neither login nor the about screen's check may have opened the
        // update dialog.
        assertNull(latestNormalDialog());
    }

    @Test
    public void theAboutScreenShowsVersionPhonePolicyAndMarket() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor(() -> screen(about).contains("发现新版本 1.0.3"));
        assertTrue(screen(about).contains("版本号：1.0"));
        assertTrue(screen(about).contains("客服电话：400-000-0000"));
        // Opening the about screen alone shows the newer version as text but does not open the
        // update dialog.
        assertNull(latestNormalDialog());

        click(about, R.id.ab_t4);
        assertEquals("tel:400-000-0000", nextStarted(about).getData().toString());
        click(about, R.id.ab_t2);
        assertEquals("market://details?id=com.lansanix.hqpayrn", nextStarted(about).getData().toString());
        click(about, R.id.ab_t3);
        WebAct policy = open(nextStarted(about));
        assertEquals("https://www.pay.example/privacyPolicy.html", shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void theSplashRemovesTheApkOfTheInstalledVersion() throws Exception {
        File old = new File(AppStorage.companion.getApkDir(app()), "1.apk");
        // Creates a leftover APK named 1.apk and a stored download id, which the splash screen is
        // expected to remove and reset.
        assertTrue(old.createNewFile());
        SharedPrefs.Companion.getInstance().putLong("key_apk_down_load_id", 7L);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(old.exists());
        // The stored id must go back to -1, the default used when reading it, meaning that no
        // download is pending.
        assertEquals(-1L, SharedPrefs.Companion.getInstance().getLong("key_apk_down_load_id", -1L));
    }

    @Test
    public void theApplicationsCrashHandlerWritesACrashReport() throws Exception {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);
        final Throwable[] passedOn = new Throwable[1];
        // Replaces the handler the crash handler passes crashes on to with a lambda that only
        // records the throwable, so the test process is not ended by the crash.
        java.lang.reflect.Field next = CrashHandler.class.getDeclaredField("defaultHandler");
        next.setAccessible(true);
        next.set(installed, (Thread.UncaughtExceptionHandler) (t, e) -> passedOn[0] = e);
        RuntimeException crash = new IllegalStateException("boom");
        installed.uncaughtException(Thread.currentThread(), crash);
        // The crash must be passed on unchanged after the report is written.
        assertEquals(crash, passedOn[0]);
        // The report name uses today's date in the yyyy_MM_dd pattern, formatted in the default
        // time zone.
        String name = "crash-" + new java.text.SimpleDateFormat("yyyy_MM_dd").format(new java.util.Date()) + ".error";
        File report = new File(app().getFilesDir(), name);
        File external = new File(android.os.Environment.getExternalStorageDirectory(), "hqyt/log/" + name);
        // The report may be in the app's files directory or in the log folder on external storage,
        // so either location is accepted.
        assertTrue(report.exists() || external.exists());
        String text = new String(java.nio.file.Files.readAllBytes((report.exists() ? report : external).toPath()), "UTF-8");
        assertTrue(text.contains("boom"));
    }
}
