/*
 * Drives the app's scanning and payment flows end to end under Robolectric, for both the merchant
 * account and the private user account. Each test logs in through helpers the class inherits, then
 * moves between screens by pulling started intents and opening only the expected activity class. A
 * payment code reaches a scan screen as a made-up NV21 preview frame: a QR bitmap, either drawn by
 * ZXing or taken from the pay-code screen, is reduced to black and white in the luminance plane
 * and handed to the shadow camera's preview callback. Results are checked on screen, as balances
 * read again after a fresh login, and as fields of the backend's state read by reflection.
 */
package com.lansanix.hqpayrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansanix.hqpayrn.common.ui.TransactionActivity;
import com.lansanix.hqpayrn.merchant.ui.MerchantCalculatorActivity;
import com.lansanix.hqpayrn.merchant.ui.MerchantScanActivity;
import com.lansanix.hqpayrn.person.ui.PersonPayCodeActivity;
import com.lansanix.zing_client.scan.camera.CameraManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.ui.Scanlist_Activity;
import com.lansanix.hqpayrn.ui.Scanunt_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Scanning, collecting from a customer, the merchant's payment codes and paying. */
@RunWith(RobolectricTestRunner.class)
public class ScanPayTest extends AppTest {

    /**
     * Runs before every test and stores isFirstOpen as false, so every test starts as if the app
     * had already been opened once.
     */
    @Before
    public void consented() {
        SharedPrefs.Companion.getInstance().putBoolean("isFirstOpen", false);
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    private Activity login(String account, String password) throws Exception {
        return logIn(account, password);
    }

    /** The next screen of the given class that the activity starts (others, like a system intent, are passed over). */
    private static <T extends Activity> T openNext(Activity activity, Class<T> type) throws Exception {
        // Drains started intents until one names the requested class. Implicit intents, which have
        // no component, and other screens are discarded on the way, so they cannot be inspected
        // afterwards.
        Intent next = nextStarted(activity);
        while (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted(activity);
        }
        return open(next);
    }

    @Test
    public void merchantSeesItsPaymentCodesAndUnbindsOne() throws Exception {
        // Merchant account; the main screen's code button opens the list of its bound payment
        // codes.
        Activity main = login("hqshop", "Admin@123");
        click(main, R.id.erweima_main);
        Scanlist_Activity list = openNext(main, Scanlist_Activity.class);
        GridView grid = list.findViewById(R.id.gridview);
        // The list loads asynchronously, so the test waits until the adapter exists and holds
        // exactly the two codes the account starts with.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("No.PC10001001"));

        // Clicks the second tile (position 1), which opens the detail screen of PC10001002.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Scanunt_Activity one = openNext(list, Scanunt_Activity.class);
        assertTrue(screen(one).contains("PC10001002"));
        // Unbinding asks for confirmation first; pressing the dialog's submit button sends the
        // request, and on success the detail screen starts the list again.
        click(one, R.id.unt_scan);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit).performClick();
        Scanlist_Activity after = openNext(one, Scanlist_Activity.class);
        GridView grid2 = after.findViewById(R.id.gridview);
        // After the unbind only one tile is left, and it is the first code.
        waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 1);
        assertTrue(texts(grid2.getAdapter().getView(0, null, grid2)).contains("No.PC10001001"));

        // a screen still open on the code that is gone now: the server refuses, and the screen stays
        Scanunt_Activity stale = open(one.getIntent());
        click(stale, R.id.unt_scan);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        waitFor(() -> "收款码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
    }

    /** The private user's pay code screen: the code as masked text and as QR; returns the QR bitmap. */
    private Bitmap payCodeOfZhangsan() throws Exception {
        // Logs in as the private user and follows the pay button to the pay-code screen, skipping
        // any other started intents.
        Activity main = login("zhangsan", "Pass1234");
        click(main, R.id.ph_fk);
        Intent intent = nextStarted(main);
        while (intent.getComponent() == null || !PersonPayCodeActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = nextStarted(main);
        }
        // The screen is built through an ActivityController, not open, because the helper must
        // pause, stop and destroy it again before returning.
        ActivityController<PersonPayCodeActivity> screen = Robolectric.buildActivity(PersonPayCodeActivity.class, intent).setup();
        TextView text = screen.get().findViewById(R.id.pc_t1);
        ImageView qr = screen.get().findViewById(R.id.pc_i2);
        // Waits for the code text, which starts with 28, and for the QR image; both arrive
        // asynchronously.
        waitFor(() -> text.getText().toString().startsWith("28") && qr.getDrawable() != null);
        assertTrue(text.getText().toString().contains("*"));
        Bitmap shown = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        screen.pause().stop().destroy();
        // Logs out so the caller's next login starts without this user's session.
        AppContext2.getInstance().logout();
        return shown;
    }

    /** The balance the account's main screen loads after a login through the login screen. */
    private double moneyOf(String account, String password) throws Exception {
        // Logs in again and waits for the main screen to load the balance. An account whose
        // balance is zero never meets the wait condition.
        login(account, password);
        waitFor(() -> AppContext2.getInstance().getUserInfo().getMoney() > 0);
        return AppContext2.getInstance().getUserInfo().getMoney();
    }

    /** The newest bill of an account as the stand-in holds it: title, amount in cents, income. */
    private static String newestBill(String account) {
        // Walks the backend's accounts list by reflection and matches on registrationName.
        for (Object a : (java.util.List<?>) ReflectionHelpers.getField(backend.state(), "accounts")) {
            if (account.equals(ReflectionHelpers.getField(a, "registrationName"))) {
                // Index 0 of the bills list is taken as the newest bill. For a 12.00 collection
                // the result reads title, 1200 and true for the merchant, and false for the payer.
                Object bill = ((java.util.List<?>) ReflectionHelpers.getField(a, "bills")).get(0);
                return ReflectionHelpers.getField(bill, "title") + " " + ReflectionHelpers.getField(bill, "amount")
                        + " " + ReflectionHelpers.getField(bill, "income");
            }
        }
        // No account with that name gives null.
        return null;
    }

    /** Holds the image before the scan screen's camera: the next preview frame (NV21) shows it in the framing square. */
    private static void showToCamera(com.lansanix.hqpayrn.common.ui.ScanActivity scan, Bitmap image) {
        // Fires surfaceCreated on every callback of the fake holder, which makes the scan screen
        // open its camera; without it the camera field read below has no camera.
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        CameraManager manager = scan.getCameraManager();
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds width*height luminance bytes followed by half as many interleaved
        // chroma bytes. A 640x480 preview, for example, gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 255 makes everything outside the framing square plain white, so only the
        // drawn square holds a code.
        java.util.Arrays.fill(frame, (byte) 255);
        Rect rect = manager.getFramingRectInPreview();
        // The image is drawn into a square as wide as the shorter side of the framing rectangle,
        // starting at its top-left corner.
        int side = Math.min(rect.width(), rect.height());
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Nearest-neighbour scaling: with a 300-pixel image and a side of 200, x = 100
                // samples image column 150.
                int pixel = image.getPixel(x * image.getWidth() / side, y * image.getHeight() / side);
                // Only the blue channel is tested. Values below 128 become black (0) and the rest
                // white (255). The byte is written into the luminance plane at row rect.top + y.
                frame[(rect.top + y) * size.width + rect.left + x] = (byte) ((pixel & 0xff) < 128 ? 0 : 255);
            }
        }
        // Hands the frame to the camera's preview callback, which delivers it to the scan screen's
        // decoder.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void merchantCollectsByScanningThePrivateUsersPayCode() throws Exception {
        // Both balances are sampled before the payment; the pay-code helper leaves the private
        // user logged out before the second sample.
        double merchantBefore = moneyOf("hqshop", "Admin@123");
        Bitmap payCode = payCodeOfZhangsan();
        double payerBefore = moneyOf("zhangsan", "Pass1234");

        Activity main = login("hqshop", "Admin@123");
        click(main, R.id.erweima_main);   // the code list, left by its back button, first
        click(openNext(main, Scanlist_Activity.class), R.id.back_scan);
        // The collect button opens the amount keypad.
        click(main, R.id.home_sk);
        MerchantCalculatorActivity calculator = openNext(main, MerchantCalculatorActivity.class);
        // Keys 1 then 2 enter 12, which the scan screen shows as ¥12.00.
        click(calculator, R.id.calculator_1);
        click(calculator, R.id.calculator_2);
        click(calculator, R.id.calculator_sk);
        MerchantScanActivity scan = openNext(calculator, MerchantScanActivity.class);
        assertTrue(screen(scan).contains("¥12.00"));
        assertFalse(scan.isFinishing());
        // The private user's QR bitmap is pushed into the merchant's camera; a successful
        // collection opens the transaction result.
        showToCamera(scan, payCode);
        TransactionActivity result = openNext(scan, TransactionActivity.class);
        assertTrue(screen(result).toString(), screen(result).contains("¥12.00"));

        // The merchant gains 12 and the payer loses 12. The newest bills record 1200 cents, marked
        // as income for the merchant and not for the payer.
        assertEquals(merchantBefore + 12, moneyOf("hqshop", "Admin@123"), 0.001);
        assertEquals(payerBefore - 12, moneyOf("zhangsan", "Pass1234"), 0.001);
        assertEquals("当面付 1200 true", newestBill("hqshop"));
        assertEquals("当面付 1200 false", newestBill("zhangsan"));
    }

    @Test
    public void anEmptyAmountIsStoppedBeforeTheScan() throws Exception {
        // Presses collect without keying any digit; the calculator shows a toast and starts no
        // screen.
        Activity main = login("hqshop", "Admin@123");
        click(main, R.id.home_sk);
        MerchantCalculatorActivity calculator = openNext(main, MerchantCalculatorActivity.class);
        click(calculator, R.id.calculator_sk);
        assertEquals("金额不能为0", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(calculator).getNextStartedActivity());
    }

    /** Taps the digits on the pay keypad of a PassKeyDialog. */
    private static void keyIn(Dialog dialog, String digits) {
        // The keypad is a RecyclerView, which only creates its key views once it is measured and
        // laid out. The test gives it a 1080-wide, at most 1920-tall box for that.
        androidx.recyclerview.widget.RecyclerView keys = dialog.findViewById(R.id.epd2_r1);
        keys.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
        keys.layout(0, 0, 1080, keys.getMeasuredHeight());
        // For each digit the first key whose texts include it is clicked, and the break keeps it
        // to one click per digit. A digit with no matching key is skipped without notice.
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (texts(keys.getChildAt(i)).contains(String.valueOf(digit))) {
                    keys.getChildAt(i).performClick();
                    break;
                }
            }
        }
        // Runs the work the clicks posted to the main looper, such as the password check started
        // after the sixth digit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLargeAmountWaitsForThePayersPasswordAndAWrongOneIsRefused() throws Exception {
        // The payer's balance is sampled first; the pay-code screen then stays alive while the
        // merchant logs in.
        double payerBefore = moneyOf("zhangsan", "Pass1234");
        Activity main = login("zhangsan", "Pass1234");
        click(main, R.id.ph_fk);
        PersonPayCodeActivity payCode = openNext(main, PersonPayCodeActivity.class);
        ImageView qr = payCode.findViewById(R.id.pc_i2);
        waitFor(() -> qr.getDrawable() != null);

        Activity merchant = login("hqshop", "Admin@123");
        click(merchant, R.id.home_sk);
        MerchantCalculatorActivity calculator = openNext(merchant, MerchantCalculatorActivity.class);
        // Keys 3, 0, 0 enter 300, an amount for which the backend marks the order as needing the
        // payer's password.
        click(calculator, R.id.calculator_3);
        click(calculator, R.id.calculator_0);
        click(calculator, R.id.calculator_0);
        click(calculator, R.id.calculator_sk);
        // The scan screen is built by controller so it can be destroyed once the order exists.
        ActivityController<MerchantScanActivity> scan = Robolectric.buildActivity(MerchantScanActivity.class, nextStarted(calculator)).setup();
        showToCamera(scan.get(), ((BitmapDrawable) qr.getDrawable()).getBitmap());
        // Waits until the backend's orders list holds an order with needPwd set; until then the
        // merchant side starts no screen.
        waitFor(() -> ((java.util.List<?>) ReflectionHelpers.getField(backend.state(), "orders")).stream()
                .anyMatch(o -> (Boolean) ReflectionHelpers.getField(o, "needPwd")));
        assertEquals(null, shadowOf(scan.get()).getNextStartedActivity());
        scan.pause().stop().destroy();

        // Logging back in as the payer lets the still-open pay-code screen show its password
        // dialog, which is read from the payDialog field.
        login("zhangsan", "Pass1234");
        waitFor(() -> ReflectionHelpers.getField(payCode, "payDialog") != null
                && ((Dialog) ReflectionHelpers.getField(payCode, "payDialog")).isShowing());
        Dialog keypad = ReflectionHelpers.getField(payCode, "payDialog");
        assertTrue(texts(keypad.getWindow().getDecorView()).contains("环球便利店"));
        keyIn(keypad, "111111");
        // The first attempt uses a wrong password and must be refused with the server's message.
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((com.lansanix.hqpayrn.common.ui.dialog.PassKeyDialog) keypad).clearInput();
        // The six digits already entered are cleared by clearInput, so the correct password is
        // keyed in from an empty input.
        keyIn(keypad, "654321");
        com.lansanix.hqpayrn.common.ui.PayResultActivity result = openNext(payCode, com.lansanix.hqpayrn.common.ui.PayResultActivity.class);
        assertTrue(screen(result).toString(), screen(result).contains("环球便利店"));
        // The payer loses the full 300 after the correct password.
        assertEquals(payerBefore - 300, moneyOf("zhangsan", "Pass1234"), 0.001);
    }

    private static Bitmap qrImage(String text) throws Exception {
        // ZXing encodes the text into a 300x300 module matrix.
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set modules become opaque black and the rest opaque white, so their blue channel
                // is 0x00 or 0xff and the camera helper's threshold maps them exactly.
                image.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return image;
    }

    @Test
    public void merchantBindsANewPlateByScanningIt() throws Exception {
        // Camera permission is granted first, so the scan screen can open the camera.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity main = login("hqshop", "Admin@123");
        click(main, R.id.home_add);
        com.lansanix.hqpayrn.common.ui.ScanActivity scan = openNext(main, com.lansanix.hqpayrn.common.ui.ScanActivity.class);
        // Shows the camera a plate URL carrying paymentCodeNo PC10001009; the app binds that code
        // and reports success in a ConfirmDialog2.
        showToCamera(scan, qrImage("https://www.wallet.example/qrcode/qr.html?paymentCodeNo=PC10001009&"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.lansanix.hqpayrn.common.ui.dialog.ConfirmDialog2);
        Dialog bound = ShadowDialog.getLatestDialog();
        assertTrue(texts(bound.getWindow().getDecorView()).contains("收款码PC10001009绑定成功"));
        bound.findViewById(R.id.g_submit).performClick();
        // Submitting the dialog opens the code list, where the texts of every tile are gathered so
        // the new code can be found in any position.
        Scanlist_Activity list = openNext(scan, Scanlist_Activity.class);
        GridView grid = list.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            rows.addAll(texts(grid.getAdapter().getView(i, null, grid)));
        }
        assertTrue(rows.toString(), rows.contains("No.PC10001009"));
    }

    /** The gallery as the scan screen queries it: each image's file path in MediaStore's DATA column. */
    public static final class Gallery extends android.content.ContentProvider {
        /**
         * The file path returned for every query; a test sets it before registering the provider.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and order are ignored. Every query returns one row
            // whose only column, MediaStore's DATA, holds the path.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        /**
         * Insert, delete and update do nothing; only queries are served.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void privateUserScansAMerchantPlateFromTheGalleryAndWorksTheTorch() throws Exception {
        String plate = "https://www.wallet.example/qrcode/qr.html?paymentCodeNo=PC10001001&";
        Bitmap image = qrImage(plate);
        // The QR image is written as a PNG into the app's cache directory, so the gallery path
        // points at a real file.
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "plate.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getAbsolutePath();
        // Registered under the media authority, so the content URI passed back below resolves to
        // this provider.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new Gallery());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        Activity main = login("zhangsan", "Pass1234");
        click(main, R.id.ph_scan);
        com.lansanix.hqpayrn.common.ui.ScanActivity scan = openNext(main, com.lansanix.hqpayrn.common.ui.ScanActivity.class);

        // Fires surfaceCreated so the scan screen opens the camera, as in the camera helper.
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The shadow parameters must list torch among the supported flash modes; otherwise there
        // is no torch to switch on.
        Camera camera = ReflectionHelpers.getField(scan.getCameraManager(), "camera");
        ((org.robolectric.shadows.ShadowCamera.ShadowParameters) org.robolectric.shadow.api.Shadow.extract(camera.getParameters()))
                .setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        // One press turns the torch on, and the hint changes to the text for switching the light
        // off.
        click(scan, R.id.scan_light_img);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(scan.getString(R.string.flash_light_off), ((TextView) scan.findViewById(R.id.scan_light_hint)).getText().toString());

        // The gallery button starts a pick intent; its result carries a content URI, which the
        // provider resolves to the PNG's path.
        click(scan, R.id.xiangce_sys);
        Intent pick = shadowOf(scan).getNextStartedActivity();
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        // Decoding the picked image opens the plate screen and caches the whole plate text under
        // user_paymentCodeNo.
        Intent next = nextStarted(scan);
        assertEquals(com.lansanix.hqpayrn.common.ui.Scanwer_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(plate, com.lansanix.hqpayrn.common.util.CacheStore.getInstance().getString("user_paymentCodeNo"));
    }

    @Test
    public void payingAnH5OrderWithThePayPassword() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        double payerBefore = moneyOf("zhangsan", "Pass1234");
        // the merchant's H5 page makes the order for 12.50 and hands over its trade number
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(
                backend.baseUrl() + "/qrcode/qr.html?paymentCodeNo=PC10001001&amount=12.50").openConnection();
        // Redirects are not followed, so the Location header, which carries the new order's trade
        // number, can be read.
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        // Captures everything after tradeNo= up to the next & or the end: a Location ending in
        // tradeNo=T1&x=y gives T1. Without a match replaceAll returns the whole location
        // unchanged.
        String tradeNo = location.replaceAll(".*tradeNo=([^&]*).*", "$1");
        String gateway = "https://www.payment.example/business-platform.payment-channel.web/hqpay/gateway/h5?merchantId=hqshop&outTradeNo=" + tradeNo;

        Activity main = login("zhangsan", "Pass1234");
        click(main, R.id.ph_scan);
        com.lansanix.hqpayrn.common.ui.ScanActivity scan = openNext(main, com.lansanix.hqpayrn.common.ui.ScanActivity.class);
        // Scanning the gateway URL opens it in the web screen; passing the same URL to the web
        // client makes the app ask for the pay password.
        showToCamera(scan, qrImage(gateway));
        com.lansanix.hqpayrn.common.ui.WebViewActivity web = openNext(scan, com.lansanix.hqpayrn.common.ui.WebViewActivity.class);
        android.webkit.WebView view = web.findViewById(R.id.wv);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, gateway);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.lansanix.hqpayrn.common.ui.dialog.PassKeyDialog);
        keyIn(ShadowDialog.getLatestDialog(), "654321");
        com.lansanix.hqpayrn.common.ui.PayResultActivity result = openNext(web, com.lansanix.hqpayrn.common.ui.PayResultActivity.class);
        // The correct password ends in a successful result, and the payer loses 12.50.
        assertTrue(result.getIntent().getBooleanExtra("success_key", false));
        assertEquals(payerBefore - 12.5, moneyOf("zhangsan", "Pass1234"), 0.001);
    }

    /** The private user scans the merchant's plate and keys in 8.00; returns the plate with its password dialog open. */
    private com.lansanix.hqpayrn.common.ui.Scanwer_Activity plateAskingForThePassword() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity main = login("zhangsan", "Pass1234");
        click(main, R.id.ph_scan);
        com.lansanix.hqpayrn.common.ui.ScanActivity scan = openNext(main, com.lansanix.hqpayrn.common.ui.ScanActivity.class);
        // Scanning the merchant's plate opens the plate screen, which shows the merchant's page.
        showToCamera(scan, qrImage("https://www.wallet.example/qrcode/qr.html?paymentCodeNo=PC10001001&"));
        com.lansanix.hqpayrn.common.ui.Scanwer_Activity plate = openNext(scan, com.lansanix.hqpayrn.common.ui.Scanwer_Activity.class);

        // the plate's page, with an amount keyed in, answers with the app: link of the new order
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(
                backend.baseUrl() + "/qrcode/qr.html?paymentCodeNo=PC10001001&amount=8.00").openConnection();
        // Without following redirects, the page answers an amount of 8.00 with the app link of the
        // new order in its Location header.
        page.setInstanceFollowRedirects(false);
        final android.net.Uri appLink = android.net.Uri.parse(page.getHeaderField("Location"));
        android.webkit.WebView view = plate.findViewById(R.id.webview);
        // The link is passed through the WebResourceRequest overload as a main-frame GET redirect
        // without a gesture, as it would arrive from the page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new android.webkit.WebResourceRequest() {
            @Override public android.net.Uri getUrl() { return appLink; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
        // Idling the main looper lets the plate screen show its popup, which must show the 8.00
        // amount.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()).toString(), texts(popup.getContentView()).contains("8.00"));
        // The popup's open button leads to the password dialog, which is the latest dialog when
        // the helper returns.
        popup.getContentView().findViewById(R.id.Scan_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return plate;
    }

    @Test
    public void aWrongPayPasswordOnAScannedPlateIsRefusedWithTheServersMessage() throws Exception {
        com.lansanix.hqpayrn.common.ui.Scanwer_Activity plate = plateAskingForThePassword();
        // Writing six digits into the dialog's tv_title view submits them, as the wait for the
        // server's toast confirms.
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.tv_title)).setText("111111");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused payment still opens the result screen, with success false and the 8.0 amount.
        com.lansanix.hqpayrn.common.ui.PayResultActivity result = openNext(plate, com.lansanix.hqpayrn.common.ui.PayResultActivity.class);
        assertFalse(result.getIntent().getBooleanExtra("success_key", true));
        assertEquals(8.0, result.getIntent().getDoubleExtra("money_key", 0), 0.001);
    }

    @Test
    public void anEndedSessionOnAScannedPlateIsRefusedWithTheServersMessage() throws Exception {
        // Clearing the backend's tokens map ends every session, so the correct password is refused
        // with a 401 message and the result shows failure.
        com.lansanix.hqpayrn.common.ui.Scanwer_Activity plate = plateAskingForThePassword();
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(backend.state(), "tokens")).clear();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).setText("654321");
        waitFor(() -> "未登录或登录已失效(401)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(openNext(plate, com.lansanix.hqpayrn.common.ui.PayResultActivity.class).getIntent().getBooleanExtra("success_key", true));
    }

    @Test
    public void aTicketCodeCarriesThePhoneOnlyToTheWalletsOwnPage() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity main = login("zhangsan", "Pass1234");
        // The phone number comes from the user info loaded at login.
        String phone = AppContext2.getInstance().getUserInfo().getPhone();
        click(main, R.id.ph_scan);
        com.lansanix.hqpayrn.common.ui.ScanActivity scan = openNext(main, com.lansanix.hqpayrn.common.ui.ScanActivity.class);
        // A ticket code on the wallet's own host opens in the web screen with phone added as a
        // query parameter, placed before the # fragment.
        showToCamera(scan, qrImage("https://www.wallet.example/webchat/?iticketid=1#/smgIndex"));
        assertEquals("https://www.wallet.example/webchat/?iticketid=1&phone=" + phone + "#/smgIndex",
                openNext(scan, com.lansanix.hqpayrn.common.ui.WebViewActivity.class).getIntent().getStringExtra("url_key"));

        // The earlier scan screen has moved on, so a new one is opened from the main screen.
        click(main, R.id.ph_scan);
        scan = openNext(main, com.lansanix.hqpayrn.common.ui.ScanActivity.class);
        // The same ticket code on another host is passed through unchanged, without the phone.
        showToCamera(scan, qrImage("https://www.other.example/webchat/?iticketid=1#/smgIndex"));
        assertEquals("https://www.other.example/webchat/?iticketid=1#/smgIndex",
                openNext(scan, com.lansanix.hqpayrn.common.ui.WebViewActivity.class).getIntent().getStringExtra("url_key"));
    }
}
