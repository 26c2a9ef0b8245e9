/*
 * Drives the private user's account flows end to end under Robolectric: registration, real-name
 * data, binding and unbinding bank cards, withdrawal, recharge and red envelopes. Each test logs
 * in or registers through the real screens. It then moves from tab to screen by clicking a view
 * and opening the intent that the click starts. Results are read from toasts, view texts and list
 * rows. The helpers share the inherited backend state, reading the captchas it issues so the codes
 * can be typed back. Server answers are met by polling with waitFor, and the main looper is idled
 * after tab switches and pad clicks so that posted work runs before views are read.
 */
package com.lansanix.hqpayrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.ui.PersonChCounterActivity;
import com.lansanix.hqpayrn.common.ui.dialog.WheelDialog;
import com.lansanix.hqpayrn.person.ui.PersonBankActivity;
import com.lansanix.hqpayrn.person.ui.PersonBindBankOneActivity;
import com.lansanix.hqpayrn.person.ui.PersonBindBankTwoActivity;
import com.lansanix.hqpayrn.person.ui.PersonMainActivity;
import com.lansanix.hqpayrn.person.ui.PersonRealNamDetailActivity;
import com.lansanix.hqpayrn.person.ui.PersonRealNameGuideActivity;
import com.lansanix.hqpayrn.person.ui.PersonRealNameTypeActivity;
import com.lansanix.hqpayrn.person.ui.PersonRechargeActivity;
import com.lansanix.hqpayrn.person.ui.PersonRedListReciveActivity;
import com.lansanix.hqpayrn.person.ui.PersonRedListzSendActivity;
import com.lansanix.hqpayrn.person.ui.PersonUnBindBankCardActivity;
import com.lansanix.hqpayrn.person.ui.PersonUploadCardActivity;
import com.lansanix.hqpayrn.person.ui.PersonWithDrawActivity;
import com.lansanix.hqpayrn.person.ui.RegisterOneActivity;
import com.lansanix.hqpayrn.person.ui.RegisterThreeActivity;
import com.lansanix.hqpayrn.person.ui.RegisterTwoActivity;
import com.lansanix.hqpayrn.person.ui.fragment.PersonHomeFragment;
import com.lansanix.hqpayrn.person.ui.fragment.PersonMeFragment;
import com.lansanix.hqpayrn.ui.LoginActivity;
import com.lansanix.hqpayrn.ui.PersonRedActivity;
import com.lansanix.hqpayrn.ui.ShareRedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/** The private user's registration, real name, bank cards, recharge, withdrawal and red envelopes. */
@RunWith(RobolectricTestRunner.class)
public class PersonAccountsTest extends AppTest {


    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * buttons can be clicked at once. The controller is dropped here, so later lifecycle steps
     * cannot be driven on this screen.
     */
    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    private static PersonMainActivity main(String account, String password) throws Exception {
        // Registered users created by register below log in with Pass1234a, the password it types
        // twice on step two.
        return logIn(account, password);
    }

    private static PersonMainActivity main() throws Exception {
        // zhangsan is the account most tests use; the tests assert one bound card, a 500.00
        // balance, a real name and a 12.5 red-envelope balance for it.
        return main("zhangsan", "Pass1234");
    }

    /** Selects a tab of the main screen and returns its fragment's view. */
    private static View tab(PersonMainActivity main, int index, Class<? extends Fragment> type) {
        ((TabLayout) main.findViewById(R.id.main_tl)).getTabAt(index).select();
        // Idling the looper runs the page change and the fragment work it posts, so the fragment
        // list read next is current.
        shadowOf(Looper.getMainLooper()).idle();
        // The manager may also hold fragments of neighbouring pages, so the match goes by class;
        // the first fragment of the requested type wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // requireView throws if the matched fragment has not created its view yet.
                return f.requireView();
            }
        }
        // Reached when no fragment of that class exists, for example when the index and the type
        // name different tabs.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks a view of a tab and opens the screen that click starts. */
    private static <T extends Activity> T openFrom(PersonMainActivity main, View tab, int id) throws Exception {
        // The click must come before nextStarted, which reads the intent the click left on main;
        // open then launches that intent's activity and returns it typed as the caller expects.
        tab.findViewById(id).performClick();
        return open(nextStarted(main));
    }

    private static String toast() {
        // ShadowToast returns null when no toast has been shown yet, so callers that wrap this in
        // String.valueOf or call equals on their own text cope with that case.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(String text) throws Exception {
        try {
            // text is the receiver of equals, so a null toast simply fails the check; text itself
            // must not be null.
            waitFor(() -> text.equals(toast()));
        } catch (AssertionError e) {
            // This replaces waitFor's timeout error with one that names both toasts, for example
            // "expected toast X but was null" when none appeared.
            throw new AssertionError("expected toast " + text + " but was " + toast());
        }
    }

    private static String text(Activity a, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows a list shows (not its header or footer views), each as its texts. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // ListView wraps its adapter when it has headers or footers, so getCount includes them.
        // With 1 header, 2 rows and no footer the count is 3, and the loop reads positions 1 and
        // 2.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // getView with a null convertView builds a fresh row from the current data. Clicking
            // such a row does not reach the list, so tests use performItemClick for that.
            out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** Types a code on the pay-password pad that is showing. */
    private static void enterPayPassword(String pass) {
        // The pad is taken to be the most recent dialog; the assertion fails if it has already
        // closed.
        Dialog pad = ShadowDialog.getLatestDialog();
        assertTrue(pad.isShowing());
        RecyclerView keys = pad.findViewById(R.id.dialog_pass_rv);
        // A RecyclerView creates its children only during layout, so the key grid is measured and
        // laid out by hand at 1080 by 1600. Without that, getChildCount would be zero and no key
        // would be found.
        keys.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        keys.layout(0, 0, 1080, 1600);
        for (char digit : pass.toCharArray()) {
            View key = null;
            // Each child is scanned for a label equal to the digit; if several match, the last one
            // wins.
            for (int i = 0; i < keys.getChildCount(); i++) {
                TextView label = keys.getChildAt(i).findViewById(R.id.number);
                if (label.getText().toString().equals(String.valueOf(digit))) {
                    key = keys.getChildAt(i);
                }
            }
            // If no key shows the digit, key is still null and this throws NullPointerException.
            // For "654321" six keys are clicked in that order.
            key.performClick();
        }
        // Idles the looper so the work posted by the last key press runs before the caller waits
        // for its toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registration through its three screens, started from the login screen; returns what step 3 starts. */
    private static Intent register(String phone, String name) throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.login_person_register);
        RegisterOneActivity one = open(nextStarted(login));
        type(one, R.id.et1, phone);
        click(one, R.id.register_get_code);
        // The issued code is keyed as "phone:" plus the number and arrives asynchronously. Typing
        // before it exists would type null.
        waitFor(() -> backend.state().captcha("phone:" + phone) != null);
        type(one, R.id.et2, backend.state().captcha("phone:" + phone));
        click(one, R.id.register_next1);
        RegisterTwoActivity two = open(nextStarted(one));
        type(two, R.id.et1, name);
        type(two, R.id.et2, "Pass1234a");
        type(two, R.id.et3, "Pass1234a");
        // et4 and et5 take the same six-digit code, since step two compares paired fields, as the
        // mismatched-password test shows for et2 and et3.
        type(two, R.id.et4, "135790");
        type(two, R.id.et5, "135790");
        click(two, R.id.register_next2);
        RegisterThreeActivity three = open(nextStarted(two));
        type(three, R.id.register_email, name + "@example.com");
        // Each question and answer field gets "x" followed by its own resource id, which gives six
        // distinct, non-empty values.
        int[] ids = {R.id.register_q1, R.id.register_a1, R.id.register_q2, R.id.register_a2, R.id.register_q3, R.id.register_a3};
        for (int id : ids) {
            type(three, id, "x" + id);
        }
        click(three, R.id.register_submit);
        // Returns the intent the submit leads to rather than an opened screen, so the caller
        // checks where it points.
        return nextStarted(three);
    }

    @Test
    public void aNewUserRegistersAndLogsIn() throws Exception {
        Intent back = register("14712345678", "lisi2024");
        // A successful registration leads back to the login screen and shows its toast
        // synchronously, so no wait is needed.
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("注册成功，请登录", toast());
        main("lisi2024", "Pass1234a");
        assertEquals("lisi2024", AppContext2.getInstance().getUser().getRegisterName());
        // The phone number comes with the user info that loads after login, so it is polled rather
        // than read once.
        waitFor(() -> "14712345678".equals(AppContext2.getInstance().getUserInfo().getPhone()));
    }

    @Test
    public void registrationStopsAWrongCaptchaAnEmptyNameMismatchedPasswordsAndATakenName() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.login_person_register);
        RegisterOneActivity one = open(nextStarted(login));
        type(one, R.id.et1, "13712345678");
        click(one, R.id.register_get_code);
        waitFor(() -> backend.state().captcha("phone:13712345678") != null);
        // The wrong code is 000000 unless that is the issued code, in which case it is 111111.
        // Either way it differs from the real code.
        type(one, R.id.et2, "000000".equals(backend.state().captcha("phone:13712345678")) ? "111111" : "000000");
        click(one, R.id.register_next1);
        waitForToast("验证码错误");
        // No intent queued on step one means the wrong code kept the user there.
        assertTrue(shadowOf(one).peekNextStartedActivity() == null);
        type(one, R.id.et2, backend.state().captcha("phone:13712345678"));
        click(one, R.id.register_next1);
        RegisterTwoActivity two = open(nextStarted(one));

        // With every field empty, the missing name is the first check step two makes.
        click(two, R.id.register_next2);
        assertEquals("请输入注册名", toast());
        type(two, R.id.et1, "zhangsan");
        type(two, R.id.et2, "Pass1234a");
        // et3 differs from et2 only in its last character, which is enough to trip the mismatch
        // check.
        type(two, R.id.et3, "Pass1234b");
        type(two, R.id.et4, "135790");
        type(two, R.id.et5, "135790");
        click(two, R.id.register_next2);
        assertEquals("两次输入的登录密码不一致", toast());
        type(two, R.id.et3, "Pass1234a");
        click(two, R.id.register_next2);
        // The taken name is judged by the server, so its toast is awaited; zhangsan already exists
        // as a private user.
        waitForToast("该注册名已被个人用户使用");
        assertTrue(shadowOf(two).peekNextStartedActivity() == null);
    }

    @Test
    public void theRealNameScreenShowsTheDataSetsTheValidityAndUploadsTheIdCard() throws Exception {
        PersonMainActivity main = main();
        // The same me item opens the guide or the detail screen depending on this flag (compare
        // the guide test), so the flag must be set before the click.
        waitFor(() -> AppContext2.getInstance().getUserInfo().isRealName());
        PersonRealNamDetailActivity detail = openFrom(main, tab(main, 2, PersonMeFragment.class), R.id.person_me_3);
        waitFor(() -> "张三".equals(text(detail, R.id.rn_t1)));
        assertEquals("110101199003071234", text(detail, R.id.rn_t5));
        assertEquals("II类账户", text(detail, R.id.rn_t8));
        // rn_ll6 opens a WheelDialog. The entry is selected by its shown name and confirmed with
        // the dialog's sure button.
        click(detail, R.id.rn_ll6);
        WheelDialog picker = (WheelDialog) ShadowDialog.getLatestDialog();
        picker.selectByNames("长期有效");
        picker.findViewById(R.id.sure).performClick();
        waitFor(() -> "长期".equals(text(detail, R.id.rn_t6)));

        click(detail, R.id.rn_ll8);
        // Only the intent's target is checked; the type screen is never opened.
        assertEquals(PersonRealNameTypeActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        assertEquals("请上传", text(detail, R.id.rn_t7));
        click(detail, R.id.rn_ll7);
        PersonUploadCardActivity upload = open(nextStarted(detail));
        // Pressing upload with no photos chosen gives the photo prompt toast without calling the
        // server.
        click(upload, R.id.upload_btn);
        assertEquals("请选择身份证正反面照片", toast());
        for (int id : new int[] {R.id.upload_face, R.id.upload_back}) {
            click(upload, id);
            // Each face and back button starts a picker for a result; its intent is kept so the
            // reply can be matched to the request.
            Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
            File photo = File.createTempFile("card", ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // The temporary file holds only the four PNG signature bytes, which is enough for
                // a file Uri that the screen can read.
                out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
            }
            shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        click(upload, R.id.upload_btn);
        waitForToast("上传成功，请等待审核");
        // The detail screen updates its upload status only after the upload answer, so it is
        // polled.
        waitFor(() -> "审核中".equals(text(detail, R.id.rn_t7)));
    }

    @Test
    public void aUserWithoutRealNameIsGuidedToBindACard() throws Exception {
        // A freshly registered user has no real name, so the same me item opens the guide instead
        // of the detail screen.
        register("13712345678", "lisi2024");
        PersonMainActivity main = main("lisi2024", "Pass1234a");
        View me = tab(main, 2, PersonMeFragment.class);
        PersonRealNameGuideActivity guide = openFrom(main, me, R.id.person_me_3);
        click(guide, R.id.rn_bind_card);
        PersonBindBankOneActivity one = open(nextStarted(guide));
        assertEquals(View.VISIBLE, one.findViewById(R.id.bank_l1).getVisibility());
    }

    @Test
    public void aBoundCardIsListed() throws Exception {
        PersonMainActivity main = main();
        tab(main, 0, PersonHomeFragment.class).findViewById(R.id.ph_bank).performClick();
        // The bank screen is built with its own controller rather than open, so the intent from
        // bind step two can be delivered to this same instance later.
        ActivityController<PersonBankActivity> bankScreen = Robolectric.buildActivity(PersonBankActivity.class, nextStarted(main)).setup();
        PersonBankActivity bank = bankScreen.get();
        ListView list = bank.findViewById(R.id.bank_lv);
        // The list starts with the one card zhangsan already holds.
        waitFor(() -> rows(list).toString().contains("中国工商银行"));
        click(bank, R.id.sure);
        PersonBindBankOneActivity one = open(nextStarted(bank));
        type(one, R.id.bank_e3, "6217001111222233334");
        click(one, R.id.bank_b1);
        PersonBindBankTwoActivity two = open(nextStarted(one));
        type(two, R.id.bind_two_phone, "13800138000");
        click(two, R.id.bind_two_btn);
        // Bind step two ends by starting the bank screen again instead of returning a result.
        Intent back = nextStarted(two);
        assertEquals(PersonBankActivity.class.getName(), back.getComponent().getClassName());
        // newIntent hands that intent to the running bank screen, which reloads its list. The
        // count below shows the old and new cards without a duplicate.
        bankScreen.newIntent(back);
        waitFor(() -> rows(list).toString().contains("中国建设银行"));
        assertTrue(rows(list).toString(), rows(list).toString().contains("储蓄卡"));
        assertEquals(2, rows(list).size());
    }

    @Test
    public void aCardTheBinListDoesNotKnowOrACreditCardIsRefused() throws Exception {
        PersonMainActivity main = main();
        PersonBankActivity bank = openFrom(main, tab(main, 0, PersonHomeFragment.class), R.id.ph_bank);
        click(bank, R.id.sure);
        PersonBindBankOneActivity one = open(nextStarted(bank));
        // A number the bin lookup does not know is refused on step one, and no step two is
        // started.
        type(one, R.id.bank_e3, "6200001111222233334");
        click(one, R.id.bank_b1);
        waitForToast("暂不支持该银行卡");
        assertTrue(shadowOf(one).peekNextStartedActivity() == null);
        // This number passes step one, but step two refuses it as a credit card and stays open.
        type(one, R.id.bank_e3, "6225751111222233334");
        click(one, R.id.bank_b1);
        PersonBindBankTwoActivity two = open(nextStarted(one));
        type(two, R.id.bind_two_phone, "13800138000");
        click(two, R.id.bind_two_btn);
        waitForToast("仅支持储蓄卡");
        assertFalse(two.isFinishing());
    }

    @Test
    public void aCardIsUnboundWithTheSmsCaptcha() throws Exception {
        PersonMainActivity main = main();
        PersonBankActivity bank = openFrom(main, tab(main, 0, PersonHomeFragment.class), R.id.ph_bank);
        ListView list = bank.findViewById(R.id.bank_lv);
        // Waits for zhangsan's single card before clicking it.
        waitFor(() -> rows(list).size() == 1);
        // The row click opens a menu dialog; its first item leads to the unbind screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.notify_dialog_lv);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // Idles the looper so the menu item's click handler has started the unbind screen before
        // the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The request intent is kept, because receiveResult needs it to match the result to the
        // request code.
        Intent request = nextStarted(bank);
        PersonUnBindBankCardActivity unbind = open(request);
        assertTrue(screen(unbind).contains("中国工商银行"));

        click(unbind, R.id.unbind_b1);
        // The unbind code is keyed by the account name, unlike registration's "phone:" key.
        waitFor(() -> backend.state().captcha("zhangsan") != null);
        String code = backend.state().captcha("zhangsan");
        type(unbind, R.id.unbind_e3, "000000".equals(code) ? "111111" : "000000");
        click(unbind, R.id.unbind_b2);
        waitForToast("验证码错误");
        assertFalse(unbind.isFinishing());
        type(unbind, R.id.unbind_e3, code);
        click(unbind, R.id.unbind_b2);
        // A correct code finishes the screen asynchronously, with RESULT_OK.
        waitFor(unbind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(unbind).getResultCode());
        // Passes the unbind screen's result intent back to the bank screen, which then reloads its
        // list.
        shadowOf(bank).receiveResult(request, Activity.RESULT_OK, shadowOf(unbind).getResultIntent());
        waitFor(() -> bank.findViewById(R.id.zwxgsj_yhk).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).size());
        // rows() finds no row, yet position 0 renders the no-card notice, so that notice sits
        // among the header or footer views rather than the rows.
        assertEquals("[暂无银行卡]", texts(list.getAdapter().getView(0, null, list)).toString());
    }

    @Test
    public void aWithdrawalNeedsAnAmountAndThePayPasswordAndLowersTheBalance() throws Exception {
        PersonMainActivity main = main();
        PersonWithDrawActivity draw = openFrom(main, tab(main, 0, PersonHomeFragment.class), R.id.ph_tx);
        waitFor(() -> screen(draw).contains("中国工商银行"));
        // The card is shown by its last four digits and card type.
        assertTrue(screen(draw).toString(), screen(draw).contains("尾号0123 储蓄卡"));
        // 500.00 is zhangsan's available balance before the withdrawal.
        waitFor(() -> text(draw, R.id.withDraw_bank_use_money).contains("500.00"));
        click(draw, R.id.item_other_bank);
        Intent pick = nextStarted(draw);
        PersonBankActivity picker = open(pick);
        ListView cards = picker.findViewById(R.id.bank_lv);
        waitFor(() -> rows(cards).size() == 1);
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        // Choosing a card finishes the picker at once, so this is checked without waiting.
        assertTrue(picker.isFinishing());
        // The picker's result intent is handed back to the withdrawal screen; with only one card,
        // the same card stays shown.
        shadowOf(draw).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(screen(draw).toString(), screen(draw).contains("尾号0123 储蓄卡"));

        click(draw, R.id.withDraw_apply_btn);
        // An empty amount is refused before the pay pad opens.
        assertEquals("请输入提现金额", toast());
        type(draw, R.id.withDraw_money, "100");
        click(draw, R.id.withDraw_apply_btn);
        enterPayPassword("111111");
        waitForToast("支付密码错误");
        // A wrong pay password leaves the withdrawal screen open, so the apply button can be
        // pressed again.
        assertFalse(draw.isFinishing());

        // The apply button opens a new pad for the second attempt.
        click(draw, R.id.withDraw_apply_btn);
        enterPayPassword("654321");
        waitForToast("提现申请已提交");
        assertTrue(draw.isFinishing());
        // 500 minus the 100 withdrawn gives 400.0, which is exact as a double, so == is reliable
        // here.
        waitFor(() -> AppContext2.getInstance().getUserInfo().getMoney() == 400.0);
    }

    @Test
    public void aRechargePaidThroughTheCounterRaisesTheBalance() throws Exception {
        PersonMainActivity main = main();
        View home = tab(main, 0, PersonHomeFragment.class);
        PersonRechargeActivity recharge = openFrom(main, home, R.id.ph_cz);
        type(recharge, R.id.recharge_money, "0");
        click(recharge, R.id.recharge_btn);
        // Zero is refused locally; the toast is read without waiting.
        assertEquals("金额不能为0", toast());
        type(recharge, R.id.recharge_money, "100");
        click(recharge, R.id.recharge_btn);
        // The request is kept for its code_key extra, which identifies the payment when the
        // channel is marked paid below.
        Intent request = nextStarted(recharge);
        PersonChCounterActivity counter = open(request);
        // The counter repeats the amount with two decimals.
        assertTrue(screen(counter).toString(), screen(counter).toString().contains("100.00"));
        click(counter, R.id.pcc_alipay);
        waitFor(() -> String.valueOf(toast()).contains("trade_status=WAIT_BUYER_PAY"));   // Alipay's order, unpaid
        // An unpaid order leaves the counter open.
        assertFalse(counter.isFinishing());
        // The balance rises only after the channel reports the payment and a push reaches
        // zhangsan, giving 500 + 100 = 600.00 on the home page.
        channelPaid("ALIPAY", request.getStringExtra("code_key"));
        pushArrives("zhangsan");
        // home is the view captured before the recharge screen opened, and it is still the live
        // home page.
        waitFor(() -> "600.00".equals(((TextView) home.findViewById(R.id.phf_amount)).getText().toString()));
    }

    @Test
    public void theRedEnvelopeScreensListWhatTheServerHolds() throws Exception {
        PersonMainActivity main = main();
        PersonRedActivity red = openFrom(main, tab(main, 2, PersonMeFragment.class), R.id.person_me_rp);
        // The red screen shows the same 12.5 balance the me tab shows, prefixed with the currency
        // sign.
        waitFor(() -> "¥12.5".equals(text(red, R.id.red_accunt)));
        click(red, R.id.textView2);
        PersonRedListReciveActivity received = open(nextStarted(red));
        ListView receivedList = received.findViewById(R.id.list_section_pin);
        // layout_hava becomes visible once the received list has data.
        waitFor(() -> received.findViewById(R.id.layout_hava).getVisibility() == View.VISIBLE);
        assertTrue(rows(receivedList).toString(), rows(receivedList).toString().contains("新人红包"));
        // red_recive on the received screen opens the sent list.
        click(received, R.id.red_recive);
        PersonRedListzSendActivity sent = open(nextStarted(received));
        ListView sentList = sent.findViewById(R.id.list_section_pin);
        waitFor(() -> sent.findViewById(R.id.layout_hava).getVisibility() == View.VISIBLE);
        assertTrue(rows(sentList).toString(), rows(sentList).toString().contains("分享红包"));
        // The sent list holds the share envelope but not the newcomer one, so the two lists are
        // kept apart.
        assertFalse(rows(sentList).toString(), rows(sentList).toString().contains("新人红包"));
    }

    @Test
    public void afterTheHomeRedEnvelopeCheckTheRedScreenOpensTheSharePageWhichSharesToWeChat() throws Exception {
        PersonMainActivity main = main();
        View home = tab(main, 0, PersonHomeFragment.class);
        // After the check, the home page shows zhb_true and hides red_false.
        waitFor(() -> home.findViewById(R.id.zhb_true).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.red_false).getVisibility());
        PersonRedActivity red = openFrom(main, tab(main, 2, PersonMeFragment.class), R.id.person_me_rp);
        // getActId is set once the server answers. Its value 7 then appears in the share page's
        // URL.
        waitFor(() -> "7".equals(red.getActId()));
        click(red, R.id.red_go);
        ShareRedActivity share = open(nextStarted(red));
        assertTrue(shadowOf(share.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadedUrl().contains("opActId=7"));
        click(share, R.id.red_share);
        // The popup is found through the application's shadow, which records the latest popup
        // window shown.
        PopupWindow popup = shadowOf(share.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.wechat).performClick();
        // Choosing the share target closes the popup.
        assertFalse(popup.isShowing());
    }
}
