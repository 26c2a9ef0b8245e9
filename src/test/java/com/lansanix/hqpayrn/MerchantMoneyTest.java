/*
 * Drives the merchant app's money screens under Robolectric against the test backend, so each test
 * runs the real activities and reads what they show. Tests log in through the shared helpers, open
 * the balance, bill or flow screen, and then follow each started intent with nextStarted or
 * started, opening it as the next activity. The private helpers are what let Robolectric views be
 * clicked and read: layout forces a measure and layout so RecyclerView cells exist, tap finds a
 * grid cell by its text, and items unwraps list adapters. The balance figures are asserted as
 * exact strings, so the tests rely on the backend's seeded balance, which the assertions put at
 * 12,800.00.
 */
package com.lansanix.hqpayrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.AmountBean;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.AmountActivity;
import com.lansanix.hqpayrn.common.ui.AmountDetailActivity;
import com.lansanix.hqpayrn.common.ui.DefaultPatternCheckingActivity;
import com.lansanix.hqpayrn.common.ui.PersonChCounterActivity;
import com.lansanix.hqpayrn.common.ui.WithDrawSuccess;
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter;
import com.lansanix.hqpayrn.common.ui.dialog.WheelDialog;
import com.lansanix.hqpayrn.merchant.bean.RechargeBean;
import com.lansanix.hqpayrn.merchant.bean.WithDrawBean;
import com.lansanix.hqpayrn.merchant.ui.BalanceActivity;
import com.lansanix.hqpayrn.merchant.ui.BillActivity;
import com.lansanix.hqpayrn.merchant.ui.FilterDialogActivity;
import com.lansanix.hqpayrn.merchant.ui.MerchantRechargeDetailActivity;
import com.lansanix.hqpayrn.merchant.ui.MerchantWithDrawDetailActivity;
import com.lansanix.hqpayrn.merchant.ui.RechargeActivity;
import com.lansanix.hqpayrn.merchant.ui.TransactionDetailActivity;
import com.lansanix.hqpayrn.merchant.ui.WaterActivity;
import com.lansanix.hqpayrn.merchant.ui.WithDrawActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The merchant's balance and its detail, bills, transaction flow, withdrawal and recharge. */
@RunWith(RobolectricTestRunner.class)
public class MerchantMoneyTest extends AppTest {

    @Before
    public void consented() {
        // Clearing the first-open flag before each test keeps the consent step from taking over
        // the first screen the test opens.
        SharedPrefs.Companion.getInstance().putBoolean("isFirstOpen", false);
    }

    /** Logs the merchant in through the login screen and opens the main screen, which loads the wallet. */
    private Activity login() throws Exception {
        return logIn("hqshop", "Admin@123");
    }

    /** The next screen of the given class that the activity starts (others it starts on the way are passed over). */
    private static Intent started(Activity activity, Class<?> type) throws Exception {
        // Skips any intents started on the way, such as screens opened alongside the wanted one,
        // by draining the activity's started queue until a component class name matches the
        // requested type.
        Intent next = nextStarted(activity);
        while (!type.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted(activity);
        }
        return next;
    }

    /** The balance screen, as the "me" tab opens it. */
    private BalanceActivity balance() throws Exception {
        login();
        // Built fresh after login, so it reads the wallet that login loaded rather than going
        // through the main screen's tab.
        return Robolectric.buildActivity(BalanceActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> items(ListView list) {
        // When a list has header or footer views, ListView wraps its adapter in a
        // HeaderViewListAdapter, so the wrapped adapter is unwrapped before the cast and the
        // headers never count as items.
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return ((BaseListAdapter<T>) a).getItems();
    }

    private static void layout(View root) {
        // RecyclerView only creates its child cells during layout, so the root is measured and
        // laid out at a fixed 1080 by 1920 size; without this, getChildCount would stay 0 and tap
        // could never find a cell.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Runs the work that layout posted to the main looper, such as adapter binding, before the
        // cells are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the cell of a grid (amount choices, pass-code keys) that shows the text. */
    private static void tap(RecyclerView grid, String text) {
        layout(grid.getRootView());
        // Only the cells that are laid out are searched, so the wanted text must fit within the
        // 1920-pixel-high layout.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (texts(cell).contains(text)) {
                cell.performClick();
                // Some cells put their click listener on an inner view rather than on the cell
                // itself, so the click is passed on to the first child when the cell has none.
                if (!cell.hasOnClickListeners() && cell instanceof ViewGroup) {
                    ((ViewGroup) cell).getChildAt(0).performClick();
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure lists every text in the grid, so a typo or an unrendered cell shows what was
        // actually there.
        throw new AssertionError("no cell " + text + " in " + texts(grid));
    }

    /** Starts a withdrawal of the amount and enters the pass code into the dialog it opens. */
    private static void withdraw(WithDrawActivity screen, String amount, String pass) {
        type(screen, R.id.withDraw_money, amount);
        click(screen, R.id.withDraw_apply_btn);
        // The apply button is expected to open the pass-code dialog; taking the latest dialog
        // means the keys are looked up in that dialog, not in the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView keys = dialog.findViewById(R.id.dialog_pass_rv);
        // Each character is a separate key tap, so "123456" gives six taps on the cells labelled 1
        // through 6.
        for (char digit : pass.toCharArray()) {
            tap(keys, String.valueOf(digit));
        }
    }

    private WithDrawActivity withdrawScreen() throws Exception {
        BalanceActivity balance = balance();
        click(balance, R.id.balance_tx);
        WithDrawActivity screen = open(nextStarted(balance));
        // Lets the withdrawal screen finish the loading it posted on start, such as its records,
        // before the test types into it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void balanceShowsAndItsDetailListsTheBillsWithTheBalanceAfterEach() throws Exception {
        BalanceActivity balance = balance();
        double money = AppContext2.getInstance().getUserInfo().getMoney();
        // The screen groups thousands with commas and the expected value has none, so commas are
        // removed before comparing; for example a shown "12,800.00" and a balance of 12800.0
        // formatted as "12800.00" then match.
        assertEquals(String.format("%.2f", money), ((TextView) balance.findViewById(R.id.balance_money)).getText().toString().replace(",", ""));

        click(balance, R.id.sure);
        AmountActivity amounts = open(nextStarted(balance));
        ListView list = amounts.findViewById(R.id.amount_lv);
        // Waits until the first page of bills has loaded; the newest bill heads the list, so its
        // balance-after must equal the current balance.
        waitFor(() -> items(list).size() >= 5);
        AmountBean newest = (AmountBean) items(list).get(0);
        assertEquals(money, newest.getBalance(), 0.001);

        // A click at position 0 with a null view is enough for the list's item-click listener to
        // open the first row's detail.
        list.performItemClick(null, 0, 0);
        AmountDetailActivity detail = open(nextStarted(amounts));
        assertTrue(screen(detail).contains(newest.getTradeNo()));
    }

    @Test
    public void withdrawalWithThePayPasswordLowersTheBalanceOnScreenAndIsListed() throws Exception {
        BalanceActivity balance = balance();
        click(balance, R.id.balance_tx);
        WithDrawActivity screen = open(nextStarted(balance));
        shadowOf(Looper.getMainLooper()).idle();
        // Withdraws 300.50 with the pay pass code; from the starting 12,800.00 this leaves the
        // 12,499.50 the balance screen is awaited to show.
        withdraw(screen, "300.50", "123456");
        Intent success = started(screen, WithDrawSuccess.class);
        // The success screen's extras carry the amount as a double, which prints as 300.5, so the
        // shorter text is searched for.
        assertTrue(success.getExtras().toString().contains("300.5"));
        waitFor(() -> "12,499.50".equals(((TextView) balance.findViewById(R.id.balance_money)).getText().toString()));

        ListView records = screen.findViewById(R.id.rr_lv);
        // The records list refreshes asynchronously, so the wait holds until the newest record is
        // this 300.5 withdrawal and not an older one.
        waitFor(() -> !items(records).isEmpty() && ((WithDrawBean) items(records).get(0)).getAmount() == 300.5);
        records.performItemClick(null, 0, 0);
        MerchantWithDrawDetailActivity detail = open(started(screen, MerchantWithDrawDetailActivity.class));
        assertTrue(screen(detail).contains("300.50"));
    }

    @Test
    public void withdrawalIsStoppedForAZeroAmountAWrongPassCodeOrTooLargeAnAmount() throws Exception {
        WithDrawActivity screen = withdrawScreen();
        type(screen, R.id.withDraw_money, "0.00");
        click(screen, R.id.withDraw_apply_btn);
        // The zero check runs before any dialog opens, so its toast is already there and no
        // waiting is needed.
        assertEquals("金额不能为0", ShadowToast.getTextOfLatestToast());

        // A wrong pass code and then an amount far above the balance are each refused by the
        // server, shown as toasts once the replies arrive.
        withdraw(screen, "50", "111111");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        withdraw(screen, "99999999", "123456");
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // None of the three refusals may start the success screen or any other activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withdrawalGoesThroughThePatternCheckWhenTheLockIsSet() throws Exception {
        BalanceActivity balance = balance();
        // Setting this pref marks a gesture lock as set, so the withdrawal button goes to the
        // pattern check first instead of straight to the withdrawal screen.
        SharedPrefs.Companion.getInstance().putString("success", "success");
        click(balance, R.id.balance_tx);
        Intent next = nextStarted(balance);
        assertEquals(DefaultPatternCheckingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("Locktype"));
    }

    @Test
    public void rechargePaidAtTheCashierRaisesTheBalanceAndIsListed() throws Exception {
        BalanceActivity balance = balance();
        click(balance, R.id.balance_cz);
        RechargeActivity recharge = open(nextStarted(balance));
        shadowOf(Looper.getMainLooper()).idle();
        click(recharge, R.id.fro_b1);
        // Confirming with no amount chosen is refused locally with a toast and nothing is started.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        tap(recharge.findViewById(R.id.recharge_online_rv), "1500");
        click(recharge, R.id.fro_b1);
        PersonChCounterActivity cashier = open(started(recharge, PersonChCounterActivity.class));
        click(cashier, R.id.pcc_wechat);
        // The first pay attempt creates the channel order, which is still unpaid, so the cashier
        // must stay open until the channel reports it paid.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NOTPAY"));   // WeChat's order, unpaid
        assertFalse(cashier.isFinishing());
        // Marks the order paid at the channel under the order code the cashier was given, and the
        // push then makes the app reload; 12,800.00 plus 1,500.00 gives the 14,300.00 awaited.
        channelPaid("WECHAT", cashier.getIntent().getStringExtra("code_key"));
        pushArrives("hqshop");
        waitFor(() -> "14,300.00".equals(((TextView) balance.findViewById(R.id.balance_money)).getText().toString()));

        // Switches the recharge screen to its records page so that the new recharge can be found
        // in the list.
        recharge.showPage(2, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = recharge.findViewById(R.id.rr_lv);
        waitFor(() -> !items(list).isEmpty() && ((RechargeBean) items(list).get(0)).getPayedPrice() == 1500.0);
        list.performItemClick(null, 0, 0);
        MerchantRechargeDetailActivity detail = open(started(recharge, MerchantRechargeDetailActivity.class));
        // Commas are removed so that an amount shown grouped, such as "1,500.00", still matches,
        // and the payment channel must be named on the detail screen too.
        assertTrue(screen(detail).toString(), screen(detail).toString().replace(",", "").contains("1500.00") && screen(detail).contains("微信支付"));
    }

    @Test
    public void offlineRechargeShowsThePlatformsReceivingCard() throws Exception {
        BalanceActivity balance = balance();
        click(balance, R.id.balance_cz);
        RechargeActivity recharge = open(nextStarted(balance));
        // Opens the offline page, which loads the receiving card from the server, so the card
        // number is awaited before the bank name is checked.
        recharge.showPage(1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> screen(recharge).contains("6214830000000001"));
        assertTrue(screen(recharge).contains("招商银行"));
    }

    @Test
    public void billShowsYesterdaysTradesOfThePayTypeByPayMethod() throws Exception {
        Activity main = login();
        click(main, R.id.home_bill);
        BillActivity bill = open(started(main, BillActivity.class));
        RecyclerView methods = bill.findViewById(R.id.bill_r1);
        TextView sales = bill.findViewById(R.id.bill_t3);
        // Yesterday in the app's zone (GMT+8): no trade of the wallet's own pay; today's ¥35.00 is not in it.
        waitFor(() -> "¥0.00".equals(sales.getText().toString()) && methods.getAdapter().getItemCount() == 3);
        click(bill, R.id.bill_t9);
        // Choosing a pay type opens a wheel picker dialog; its confirm button applies the choice
        // and reloads the bill.
        WheelDialog types = (WheelDialog) ShadowDialog.getLatestDialog();
        types.selectByNames("通道支付");
        types.findViewById(R.id.sure).performClick();
        // After the filter the bill shows ¥128.00 in a single pay-method cell.
        waitFor(() -> "¥128.00".equals(sales.getText().toString()) && methods.getAdapter().getItemCount() == 1);
        // The cell views only exist after a layout pass, so the whole window is laid out before
        // the first cell's icon is read.
        layout(bill.getWindow().getDecorView());
        ImageView icon = methods.getChildAt(0).findViewById(R.id.ib_i1);
        assertEquals(R.mipmap.icon_ls_wx, shadowOf(icon.getDrawable()).getCreatedFromResId());   // named WeChat
    }

    @Test
    public void flowListsTradesTheFilterNarrowsThemByMethodAndStatusAndARowOpensItsDetail() throws Exception {
        Activity main = login();
        click(main, R.id.home_water);
        WaterActivity water = open(started(main, WaterActivity.class));
        ListView list = water.findViewById(R.id.water_lv);
        // At least three trades must be loaded before the newest row is rendered and checked.
        waitFor(() -> items(list).size() >= 3);
        // Today's trade, made minutes ago, heads the flow under today, at its time in the app's zone (GMT+8).
        View top = list.getAdapter().getView(0, null, list);
        SimpleDateFormat china = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        china.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Parses the row's time as GMT+8 and compares it with now; the trade must be between 0 and
        // 3,600,000 ms (one hour) old, which allows for the time since it was made.
        long age = System.currentTimeMillis() - china.parse(((TextView) top.findViewById(R.id.item_water_time)).getText().toString()).getTime();
        assertTrue(String.valueOf(age), age >= 0 && age < 3_600_000L);
        // The group header shows today's date, which is the first ten characters, yyyy-MM-dd, of
        // now formatted in the same zone.
        assertEquals(china.format(new Date()).substring(0, 10), ((TextView) top.findViewById(R.id.item_water_all_time)).getText().toString());
        assertEquals(R.mipmap.icon_ls_hqyt, shadowOf(((ImageView) top.findViewById(R.id.item_water_icon)).getDrawable()).getCreatedFromResId());   // the wallet's own pay

        click(water, R.id.sure);
        Intent filterIntent = nextStarted(water);
        FilterDialogActivity filter = open(filterIntent);
        // Opening the method section is expected to reveal the status options, the first of which
        // is the success status clicked next.
        click(filter, R.id.filter_t4);
        assertEquals("成功", ((TextView) filter.findViewById(R.id.filter_t11)).getText().toString());
        click(filter, R.id.filter_t11);
        click(filter, R.id.filter_sure);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Robolectric does not pass the filter's result back by itself, so the result intent is
        // handed to the flow screen, which then reloads with the filter applied.
        shadowOf(water).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Filtering by method and by success leaves exactly one trade, and its row shows the
        // channel's icon.
        waitFor(() -> items(list).size() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.mipmap.icon_ls_wx, shadowOf(((ImageView) row.findViewById(R.id.item_water_icon)).getDrawable()).getCreatedFromResId());

        list.performItemClick(null, 0, 0);
        TransactionDetailActivity detail = open(nextStarted(water));
        // The detail must show that trade's number and name its payment channel.
        assertTrue(screen(detail).contains("20240531100000000002") && screen(detail).contains("微信支付"));
    }
}
