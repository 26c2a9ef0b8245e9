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
import com.lansanix.hqpayrn.merchant.ui.MerchantMainActivity;
import com.lansanix.hqpayrn.ui.LoginActivity;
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

    @Before
    public void consented() {
        SharedPrefs.Companion.getInstance().putBoolean("isFirstOpen", false);
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    private Activity login(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, account);
        type(login, R.id.login_pass_edit, password);
        click(login, R.id.login_login);
        Activity main = open(nextStarted(login));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The next screen of the given class that the activity starts (others, like a system intent, are passed over). */
    private static <T extends Activity> T openNext(Activity activity, Class<T> type) throws Exception {
        Intent next = nextStarted(activity);
        while (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted(activity);
        }
        return open(next);
    }

    @Test
    public void merchantSeesItsPaymentCodesAndUnbindsOne() throws Exception {
        Activity main = login("hqshop", "Admin@123");
        click(main, R.id.erweima_main);
        Scanlist_Activity list = openNext(main, Scanlist_Activity.class);
        GridView grid = list.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("No.PC10001001"));

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Scanunt_Activity one = openNext(list, Scanunt_Activity.class);
        assertTrue(screen(one).contains("PC10001002"));
        click(one, R.id.unt_scan);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit).performClick();
        Scanlist_Activity after = openNext(one, Scanlist_Activity.class);
        GridView grid2 = after.findViewById(R.id.gridview);
        waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 1);
        assertTrue(texts(grid2.getAdapter().getView(0, null, grid2)).contains("No.PC10001001"));
    }

    /** The private user's pay code screen: the code as masked text and as QR; returns the QR bitmap. */
    private Bitmap payCodeOfZhangsan() throws Exception {
        Activity main = login("zhangsan", "Pass1234");
        click(main, R.id.ph_fk);
        Intent intent = nextStarted(main);
        while (intent.getComponent() == null || !PersonPayCodeActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = nextStarted(main);
        }
        ActivityController<PersonPayCodeActivity> screen = Robolectric.buildActivity(PersonPayCodeActivity.class, intent).setup();
        TextView text = screen.get().findViewById(R.id.pc_t1);
        ImageView qr = screen.get().findViewById(R.id.pc_i2);
        waitFor(() -> text.getText().toString().startsWith("28") && qr.getDrawable() != null);
        assertTrue(text.getText().toString().contains("*"));
        Bitmap shown = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        screen.pause().stop().destroy();
        AppContext2.getInstance().logout();
        return shown;
    }

    /** Holds the image before the scan screen's camera: the next preview frame (NV21) shows it in the framing square. */
    private static void showToCamera(MerchantScanActivity scan, Bitmap image) {
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        CameraManager manager = scan.getCameraManager();
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        Rect rect = manager.getFramingRectInPreview();
        int side = Math.min(rect.width(), rect.height());
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int pixel = image.getPixel(x * image.getWidth() / side, y * image.getHeight() / side);
                frame[(rect.top + y) * size.width + rect.left + x] = (byte) ((pixel & 0xff) < 128 ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void merchantCollectsByScanningThePrivateUsersPayCode() throws Exception {
        Bitmap payCode = payCodeOfZhangsan();

        Activity main = login("hqshop", "Admin@123");
        click(main, R.id.home_sk);
        MerchantCalculatorActivity calculator = openNext(main, MerchantCalculatorActivity.class);
        click(calculator, R.id.calculator_1);
        click(calculator, R.id.calculator_2);
        click(calculator, R.id.calculator_sk);
        MerchantScanActivity scan = openNext(calculator, MerchantScanActivity.class);
        assertTrue(screen(scan).contains("¥12.00"));
        showToCamera(scan, payCode);
        TransactionActivity result = openNext(scan, TransactionActivity.class);
        assertTrue(screen(result).toString(), screen(result).contains("¥12.00"));

        Activity merchantMain = login("hqshop", "Admin@123");
        waitFor(() -> AppContext2.getInstance().getUserInfo().getMoney() == 12812.0);
        AppContext2.getInstance().logout();
        login("zhangsan", "Pass1234");
        waitFor(() -> AppContext2.getInstance().getUserInfo().getMoney() == 488.0);
    }

    @Test
    public void anEmptyAmountIsStoppedBeforeTheScan() throws Exception {
        Activity main = login("hqshop", "Admin@123");
        click(main, R.id.home_sk);
        MerchantCalculatorActivity calculator = openNext(main, MerchantCalculatorActivity.class);
        click(calculator, R.id.calculator_sk);
        assertEquals("金额不能为0", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(calculator).getNextStartedActivity());
    }
}
