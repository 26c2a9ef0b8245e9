/*
 * Exercises the merchant main screen reached through a real login: switching its tabs, the home
 * figures and button targets, the report list with paging and refresh, the Me tab with logout, and
 * the screens of business, settlement and contact data. Checks read what a screen shows or which
 * activity a click starts, and they idle the main looper while answers arrive from the backend.
 * Several tests reach into the backend's package-private state by reflection, through merchant(),
 * merchantBills() and trade(), to add, remove or clear trades or contact fields. They put back
 * what they changed in finally blocks.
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
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.AboutActivity;
import com.lansanix.hqpayrn.common.ui.MessageActivity;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.merchant.ui.BalanceActivity;
import com.lansanix.hqpayrn.merchant.ui.BillActivity;
import com.lansanix.hqpayrn.merchant.ui.ContactActivity;
import com.lansanix.hqpayrn.merchant.ui.EnterpriseActivity;
import com.lansanix.hqpayrn.merchant.ui.MerChantAccountSafeActivity;
import com.lansanix.hqpayrn.merchant.ui.MerchantMainActivity;
import com.lansanix.hqpayrn.merchant.ui.MerchantMoreActivity;
import com.lansanix.hqpayrn.merchant.ui.MerchantReportDetailActivity;
import com.lansanix.hqpayrn.merchant.ui.ScanUseHelpActivity;
import com.lansanix.hqpayrn.merchant.ui.SettlementActivity;
import com.lansanix.hqpayrn.merchant.ui.SettlementBaseInfoActivity;
import com.lansanix.hqpayrn.merchant.ui.WaterActivity;
import com.lansanix.hqpayrn.merchant.ui.WithDrawActivity;
import com.lansanix.hqpayrn.merchant.ui.finance.HomeFragment;
import com.lansanix.hqpayrn.merchant.ui.finance.MeFragment;
import com.lansanix.hqpayrn.merchant.ui.finance.MerchantReportFragment;
import com.lansanix.hqpayrn.ui.LoginActivity;
import com.lansanix.hqpayrn.ui.SplashActivity;
import com.lansanix.hqpayrn.common.ui.DefaultPatternCheckingActivity;
import com.lansanix.hqpayrn.merchant.ui.MerchantCalculatorActivity;
import com.lansanix.hqpayrn.merchant.ui.RechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The merchant main screen after a login: its three tabs, reports, Me, and the business-information screens. */
@RunWith(RobolectricTestRunner.class)
public class MerchantMainTest extends AppTest {

    @Before
    public void consented() {
        SharedPrefs.Companion.getInstance().putBoolean("isFirstOpen", false);
    }

    /** Logs in as the merchant and opens the main screen that login starts. */
    private MerchantMainActivity loggedIn() throws Exception {
        // logIn waits until the user's phone has loaded, so callers can read AppContext2's user
        // information at once.
        return logIn("hqshop", "Admin@123");
    }

    /** Selects a tab as a user would and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MerchantMainActivity main, int index, Class<T> type) throws Exception {
        ((TabLayout) main.findViewById(R.id.main_tl)).getTabAt(index).select();
        // Idling runs what the tab selection queued on the main looper, so the pager has moved
        // before its current item is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Ties the tab index to the pager page, so a mismatch between tab order and page order
        // fails here.
        assertEquals(index, ((ViewPager) main.findViewById(R.id.main_viewPager)).getCurrentItem());
        // The fragment is found by class among all the manager's fragments, because the pager can
        // hold other pages too; this works only because each tab shows a different class.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list's own adapter, without the footer the adapter adds. */
    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // When a list has header or footer views, getAdapter returns a HeaderViewListAdapter that
        // wraps the list's own adapter; counting the wrapped one keeps the footer out of row
        // counts.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks a view and returns the class name of the screen it starts. */
    private static String target(Activity host, View root, int id) {
        // Idling lets a start that the click handler queued run first.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also removes the intent from the queue, so each target() call
        // sees only its own click's start; null means the click started nothing.
        Intent next = shadowOf(host).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theThreeTabsSwitch() throws Exception {
        MerchantMainActivity main = loggedIn();
        TabLayout tabs = main.findViewById(R.id.main_tl);
        // Three tabs, in the order that the later tab() calls expect: home at 0, reports at 1, Me
        // at 2.
        assertEquals(3, tabs.getTabCount());
        assertTrue(texts(tabs).toString(), texts(tabs).contains(main.getString(R.string.report_title)));
        assertEquals(main.getString(R.string.report_title),
                ((ViewPager) main.findViewById(R.id.main_viewPager)).getAdapter().getPageTitle(1).toString());
        tab(main, 1, MerchantReportFragment.class);
        tab(main, 2, MeFragment.class);
        tab(main, 0, HomeFragment.class);
    }

    @Test
    public void homeShowsTodaysTakingsMessagesPaymentCodeAndButtonTargets() throws Exception {
        MerchantMainActivity main = loggedIn();
        View home = tab(main, 0, HomeFragment.class).requireView();
        // Count and total come from the seeded trade of today; the total is read only after the
        // count text has appeared.
        waitFor(() -> text(home, R.id.home_transaction).equals("今日交易1笔"));
        assertEquals("35.00", text(home, R.id.home_money));
        waitFor(() -> home.findViewById(R.id.notify1).getVisibility() == View.VISIBLE);
        assertTrue(text(home, R.id.notify1_name).startsWith("收款成功"));
        assertTrue(text(home, R.id.notify1_name).endsWith("35.0元"));
        assertTrue(text(home, R.id.notify2_name).startsWith("充值成功"));
        waitFor(() -> home.findViewById(R.id.home_unRead).getVisibility() == View.VISIBLE);
        // paymentCodeNonub holds the number of payment codes that the home screen wrote to
        // CacheStore; its entries are keyed by index, so the _id0 and 0 keys belong to the first
        // code, whose paymentCodeNo0 value has at least ten characters.
        waitFor(() -> "2".equals(CacheStore.getInstance().getString("paymentCodeNonub")));
        assertEquals("PC10001001", CacheStore.getInstance().getString("paymentCodeNo_id0"));
        assertFalse(CacheStore.getInstance().getString("paymentCodeNo0").length() < 10);

        // Each target() call consumes its own started intent, so the order of these checks does
        // not matter.
        assertEquals(BillActivity.class.getName(), target(main, home, R.id.home_bill));
        assertEquals(MerchantMoreActivity.class.getName(), target(main, home, R.id.home_more));
        assertEquals(WaterActivity.class.getName(), target(main, home, R.id.home_water));
        assertEquals(WithDrawActivity.class.getName(), target(main, home, R.id.home_tx));
        assertEquals(MessageActivity.class.getName(), target(main, home, R.id.center_notify));
        assertEquals(MerchantCalculatorActivity.class.getName(), target(main, home, R.id.home_sk));
        assertEquals(RechargeActivity.class.getName(), target(main, home, R.id.home_cz));
        assertEquals("com.lansanix.hqpayrn.ui.Scanlist_Activity", target(main, home, R.id.erweima_main));
    }

    @Test
    public void aPullOnHomeRecountsTodaysTakingsFromTheStandInsTrades() throws Exception {
        MerchantMainActivity main = loggedIn();
        View home = tab(main, 0, HomeFragment.class).requireView();
        waitFor(() -> text(home, R.id.home_transaction).equals("今日交易1笔"));
        List<Object> bills = merchantBills();
        // trade(0) is one 10.00 income dated now, so after the refresh the count becomes 2 and the
        // total 35.00 + 10.00 = 45.00.
        Object trade = trade(0);
        bills.add(trade);
        try {
            // pull calls the refresh listener directly, without a touch gesture.
            pull(home.findViewById(R.id.home_srfl));
            waitFor(() -> text(home, R.id.home_transaction).equals("今日交易2笔"));
            assertEquals("45.00", text(home, R.id.home_money));
        } finally {
            bills.remove(trade);
        }
    }

    /** Fires a SwipeRefreshLayout's refresh as a pull would. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is the private field of SwipeRefreshLayout that holds the listener the screen
        // set; calling onRefresh on it runs what a finished pull runs, and if no listener was set
        // the call throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void fromTheSplashWithAGestureSetTheMainScreenAsksForItFirst() throws Exception {
        loggedIn();
        // The value success under the key success marks a gesture lock as set; the main screen
        // opened from the splash then first starts the pattern check.
        SharedPrefs.Companion.getInstance().putString("success", "success");
        Intent fromSplash = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals("1", fromSplash.getStringExtra("splashto"));
        MerchantMainActivity main = open(fromSplash);
        Intent check = nextStarted(main);
        assertEquals(DefaultPatternCheckingActivity.class.getName(), check.getComponent().getClassName());
        // Locktype "6" is the value that the main screen sends on this path.
        assertEquals("6", check.getStringExtra("Locktype"));

        // A main screen reached by a fresh login instead of the splash starts no other screen,
        // though the gesture is still set.
        MerchantMainActivity afterLogin = loggedIn();
        assertNull(shadowOf(afterLogin).getNextStartedActivity());
    }

    @Test
    public void reportsListByDateAndARowOpensThatDaysDetail() throws Exception {
        MerchantMainActivity main = loggedIn();
        View report = tab(main, 1, MerchantReportFragment.class).requireView();
        ListView list = report.findViewById(R.id.mfr_lv);
        // Waits for the first answer, then checks the exact count of the seed's three report days.
        waitFor(() -> rows(list).getCount() > 0);
        assertEquals(3, rows(list).getCount());
        View row = rows(list).getView(0, null, list);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));   // today in the app's zone
        String today = day.format(new Date());
        // The first row is today's and holds the seeded trade of 35.0.
        assertEquals(today, text(row, R.id.imr_t1));
        assertTrue(text(row, R.id.imr_t2).contains("35.0"));

        // performItemClick calls the item listener at once, so the detail start is read without
        // idling the looper.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantReportDetailActivity.class.getName(), next.getComponent().getClassName());
        MerchantReportDetailActivity detail = open(next);
        RecyclerView items = detail.findViewById(R.id.mrd_rv);
        // One item: the seeded trade of that day.
        waitFor(() -> items.getAdapter().getItemCount() == 1);
        assertTrue(screen(detail).toString(), screen(detail).contains(today));
        assertTrue(screen(detail).toString(), screen(detail).toString().contains("35"));
        // A holder is created and bound by hand for position 0, so the row's icon can be read
        // whatever the RecyclerView has laid out.
        RecyclerView.ViewHolder method = items.getAdapter().createViewHolder(items, items.getAdapter().getItemViewType(0));
        items.getAdapter().bindViewHolder(method, 0);
        assertEquals(R.mipmap.icon_ls_hqyt, shadowOf(((ImageView) method.itemView.findViewById(R.id.ib_i1)).getDrawable()).getCreatedFromResId());   // the wallet's own pay
    }

    @Test
    public void meShowsTheAccountOpensEachRowAndLogsOut() throws Exception {
        MerchantMainActivity main = loggedIn();
        View me = tab(main, 2, MeFragment.class).requireView();
        waitFor(() -> AppContext2.getInstance().getUserInfo().getMoney() == 12800.0);
        // The extra idle lets the Me tab draw the money after the wait saw it in AppContext2.
        shadowOf(Looper.getMainLooper()).idle();
        // 12800.0 is shown with grouping and two decimals, and the phone 13900000001 is shown with
        // its middle four digits masked.
        assertEquals("12,800.00元", text(me, R.id.me_money));
        assertEquals("环球便利店", text(me, R.id.merchant_me_name));
        assertEquals("139****0001", text(me, R.id.merchant_me_phone));
        // One unread message from the seed.
        assertEquals("1", text(me, R.id.merchant_me_unRead));
        assertEquals(View.VISIBLE, me.findViewById(R.id.merchant_me_unRead).getVisibility());

        assertEquals(MerChantAccountSafeActivity.class.getName(), target(main, me, R.id.me_safe));
        assertEquals(AboutActivity.class.getName(), target(main, me, R.id.me_about));
        assertEquals(SettlementBaseInfoActivity.class.getName(), target(main, me, R.id.me_enterprise_info));
        assertEquals(SettlementActivity.class.getName(), target(main, me, R.id.me_settlement));
        assertEquals(BalanceActivity.class.getName(), target(main, me, R.id.me_balance));
        assertEquals(ContactActivity.class.getName(), target(main, me, R.id.me_contact));
        assertEquals(MessageActivity.class.getName(), target(main, me, R.id.merchant_me_message));

        me.findViewById(R.id.me_login_out).performClick();
        // getLatestDialog returns the confirmation that the logout click showed; nd_sure confirms
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.nd_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts the login screen, finishes the main screen and clears the saved login.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(SharedPrefs.Companion.getInstance().isLoggedIn());
    }

    @Test
    public void aMerchantWithoutTradesSeesTheEmptyReportState() throws Exception {
        // Clearing the merchant's bills before login means that every report request finds no
        // trades; the next test's backend starts again from its seed.
        merchantBills().clear();
        MerchantMainActivity main = loggedIn();
        View report = tab(main, 1, MerchantReportFragment.class).requireView();
        ListView list = report.findViewById(R.id.mfr_lv);
        // The empty-state text is searched across the screen and its dialogs, because the list
        // itself has no rows to show it.
        waitFor(() -> screen(main).contains("暂无相关数据"));
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void reportsLoadTheNextPageAtTheEndAndARefreshStartsOver() throws Exception {
        List<Object> bills = merchantBills();
        // Ten trades from 3 to 12 days old add ten report days to the seed's three, 13 in all,
        // while the first page holds 10.
        for (int day = 3; day < 13; day++) {
            bills.add(trade(day));
        }
        MerchantMainActivity main = loggedIn();
        MerchantReportFragment fragment = tab(main, 1, MerchantReportFragment.class);
        ListView list = fragment.requireView().findViewById(R.id.mfr_lv);
        waitFor(() -> rows(list).getCount() > 0);
        assertEquals(10, rows(list).getCount());

        // An unmeasured list has no height and never reaches its end; measuring and laying it out
        // at 480 by 800 lets scrollListBy reach the last row, which asks for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollListBy(5000);
        waitFor(() -> rows(list).getCount() > 10);
        // The second page brings the remaining 3 days: 10 + 3 = 13.
        assertEquals(13, rows(list).getCount());

        // A refresh reloads from the first page, so the count falls back to 10.
        pull(fragment.requireView().findViewById(R.id.mfr_srf));
        waitFor(() -> rows(list).getCount() == 10);
    }

    /** A new incoming trade of 10.00 in the stand-in, {@code daysAgo} days old. */
    private static Object trade(int daysAgo) throws Exception {
        // State.Bill is nested in the backend's package-private state, so it is built through its
        // no-argument constructor by reflection.
        Constructor<?> make = Class.forName("backend.State$Bill").getDeclaredConstructor();
        make.setAccessible(true);
        // The amount 1000 stands for the 10.00 in the doc comment; creationDate goes back daysAgo
        // days of 86400000 ms each, so trade(0) falls today and trade(3) 259200000 ms earlier.
        Object bill = make.newInstance();
        set(bill, "businessType", "TRADE");
        set(bill, "income", true);
        set(bill, "amount", 1000L);
        set(bill, "payMethod", "HQPAY");
        set(bill, "creationDate", System.currentTimeMillis() - daysAgo * 86400000L);
        return bill;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only in the object's own class, so the named field must be
        // declared there, not inherited.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The stand-in's bill list of merchant 10001 (its state is package-private). */
    @SuppressWarnings("unchecked")
    private static List<Object> merchantBills() throws Exception {
        Field bills = merchant().getClass().getDeclaredField("bills");
        bills.setAccessible(true);
        // Returns the backend's own list object, so tests that add, remove or clear entries change
        // what its answers contain.
        return (List<Object>) bills.get(merchant());
    }

    /** The stand-in's account of merchant 10001. */
    @SuppressWarnings("unchecked")
    private static Object merchant() throws Exception {
        // Walks accounts for id 10001, the merchant the hqshop login yields; if no account
        // matches, the test fails instead of getting null.
        Field accounts = backend.state().getClass().getDeclaredField("accounts");
        accounts.setAccessible(true);
        for (Object account : (List<Object>) accounts.get(backend.state())) {
            Field id = account.getClass().getDeclaredField("id");
            id.setAccessible(true);
            if (id.getInt(account) == 10001) {
                return account;
            }
        }
        throw new AssertionError("no merchant 10001");
    }

    @Test
    public void moreFunctionsListsTheGridAndOpensBill() throws Exception {
        MerchantMainActivity main = loggedIn();
        View home = tab(main, 0, HomeFragment.class).requireView();
        home.findViewById(R.id.home_more).performClick();
        MerchantMoreActivity more = open(nextStarted(main));
        RecyclerView grid = more.findViewById(R.id.more_ry);
        // Four functions are in the grid; position 2 is the one that must start BillActivity.
        assertEquals(4, grid.getAdapter().getItemCount());
        List<String> shown = screen(more);
        assertTrue(shown.toString(), shown.contains(more.getString(R.string.home_bill)));
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(BillActivity.class.getName(), nextStarted(more).getComponent().getClassName());
    }

    @Test
    public void enterpriseShowsTodaysTakingsAndOpensItsRows() throws Exception {
        loggedIn();
        // Built directly instead of by a click; the login before it supplies the user that its
        // requests need.
        EnterpriseActivity enterprise = Robolectric.buildActivity(EnterpriseActivity.class).setup().get();
        View root = enterprise.getWindow().getDecorView();
        // The same seeded figures as the home tab: one trade, 35.00.
        waitFor(() -> text(root, R.id.enterprise_transaction).equals("今日交易1笔"));
        assertEquals("35.00", text(root, R.id.enterprise_day_money));
        assertEquals(SettlementActivity.class.getName(), target(enterprise, root, R.id.enterprise_settlement));
        assertEquals(SettlementBaseInfoActivity.class.getName(), target(enterprise, root, R.id.enterprise_base));
        assertEquals(ContactActivity.class.getName(), target(enterprise, root, R.id.enterprise_contact));
    }

    @Test
    public void settlementBaseInfoAndContactShowTheMerchantsData() throws Exception {
        MerchantMainActivity main = loggedIn();
        View me = tab(main, 2, MeFragment.class).requireView();

        me.findViewById(R.id.me_settlement).performClick();
        Activity settlement = open(nextStarted(main));
        // Each screen is opened from the intent that its Me row started; the test waits for one
        // value from the answer and then checks the others together.
        waitFor(() -> screen(settlement).contains("6222020200112233445"));
        List<String> s = screen(settlement);
        assertTrue(s.toString(), s.contains("中国工商银行") && s.contains("北京朝阳支行") && s.contains("2023-01-01 至 2026-12-31")
                && s.contains("T+1日结算"));

        me.findViewById(R.id.me_enterprise_info).performClick();
        Activity base = open(nextStarted(main));
        waitFor(() -> screen(base).contains("北京市朝阳区建国路1号"));
        List<String> b = screen(base);
        assertTrue(b.toString(), b.contains("hqshop") && b.contains("环球便利店") && b.contains("零售"));

        me.findViewById(R.id.me_contact).performClick();
        Activity contact = open(nextStarted(main));
        waitFor(() -> screen(contact).contains("王经理"));
        List<String> c = screen(contact);
        assertTrue(c.toString(), c.contains("010-88880002") && c.contains("cs@example.com"));
    }

    @Test
    public void aContactGroupWithoutDataIsHidden() throws Exception {
        Field field = merchant().getClass().getDeclaredField("contact");
        field.setAccessible(true);
        JsonObject contact = (JsonObject) field.get(merchant());
        // A deep copy is kept so that the finally block can put the original contact back.
        JsonObject saved = contact.deepCopy();
        contact.remove("technicalContact");
        contact.remove("technicalTel");
        contact.remove("technicalContactEmail");
        BaseRequest.companion.clearCache(); // the app keeps answers ten minutes, in statics that outlive a test
        try {
            loggedIn();
            ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
            waitFor(() -> screen(screen).contains("王经理"));
            // With the three technical fields removed, the technical group is gone while the
            // customer group, whose data remains, stays visible.
            assertEquals(View.GONE, screen.findViewById(R.id.contact_tech).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.contact_customer).getVisibility());
        } finally {
            field.set(merchant(), saved);
        }
    }

    @Test
    public void scanHelpShowsItsPage() throws Exception {
        loggedIn();
        ScanUseHelpActivity help = Robolectric.buildActivity(ScanUseHelpActivity.class).setup().get();
        // The help text comes with the page itself, so it is checked without waiting.
        assertTrue(screen(help).toString(), screen(help).contains("打开首页的收款码，让付款人扫码即可完成收款。"));
        click(help, R.id.top_back);
        // The top back button finishes the screen.
        assertTrue(help.isFinishing());
    }
}
