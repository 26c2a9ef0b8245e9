/*
 * Exercises the private user's main screen: the home, bills and me tabs, the balance screen and
 * its history, logging in as zhangsan each time. tab switches the pager and returns the typed
 * fragment. rows and loaded read the bill list once it has loaded every month it fetches by
 * itself. heldBalance and pendingTrade reach into the backend state by reflection: one reads
 * account 20001's balance, the other adds a trade from merchant 10001. Tests compare the screens
 * against heldBalance rather than fixed numbers, because pendingTrade lowers the balance when it
 * is paid.
 */
package com.lansanix.hqpayrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.ui.AmountActivity;
import com.lansanix.hqpayrn.common.ui.AmountDetailActivity;
import com.lansanix.hqpayrn.common.ui.MessageActivity;
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter;
import com.lansanix.hqpayrn.person.ui.PersonBalanceActivity;
import com.lansanix.hqpayrn.person.ui.PersonBankActivity;
import com.lansanix.hqpayrn.person.ui.PersonBillDetailActivity;
import com.lansanix.hqpayrn.person.ui.PersonBillFilterActivity;
import com.lansanix.hqpayrn.person.ui.PersonMainActivity;
import com.lansanix.hqpayrn.person.ui.PersonMoreActivity;
import com.lansanix.hqpayrn.person.ui.PersonPayCodeActivity;
import com.lansanix.hqpayrn.person.ui.PersonRealNamDetailActivity;
import com.lansanix.hqpayrn.person.ui.PersonRechargeActivity;
import com.lansanix.hqpayrn.person.ui.PersonWithDrawActivity;
import com.lansanix.hqpayrn.person.ui.fragment.PersonBillFragment;
import com.lansanix.hqpayrn.person.ui.fragment.PersonHomeFragment;
import com.lansanix.hqpayrn.person.ui.fragment.PersonMeFragment;
import com.lansanix.hqpayrn.person.ui.fragment.WeblogActivity;
import com.lansanix.hqpayrn.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The private user's main screen: home, bills and me tabs, the balance and its history. */
@RunWith(RobolectricTestRunner.class)
public class PersonMainTest extends AppTest {

    /** Logs in as zhangsan through the login screen and opens the main screen that login starts. */
    private PersonMainActivity main() throws Exception {
        return logIn("zhangsan", "Pass1234");
    }

    private static <F extends Fragment> F tab(PersonMainActivity main, int index, Class<F> type) throws Exception {
        ((TabLayout) main.findViewById(R.id.main_tl)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking the pager's current item makes a tab that did not switch fail here, before a
        // fragment from another page could be returned.
        assertEquals(index, ((ViewPager) main.findViewById(R.id.main_viewPager)).getCurrentItem());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // The fragment comes back typed, so tests can read its views through requireView.
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Fragment f, int id) {
        // Throws if the fragment has no view, or if the id does not name a TextView.
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    private static String started(Activity activity) throws Exception {
        // Gives the class name of the next activity the screen started, which most tests compare
        // with getName.
        return nextStarted(activity).getComponent().getClassName();
    }

    /** The bill rows the list holds (group headers and bills), each as the texts it shows. */
    private static List<String> rows(PersonBillFragment bills) {
        ListView list = bills.requireView().findViewById(R.id.pb_l1);
        List<String> out = new ArrayList<>();
        // For a ListView, getCount equals the adapter's count including headers and footers. With
        // 1 header and 3 bill rows, positions 1 to 3 are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** Waits until the list has stepped back over all the months it loads on its own. */
    private static void loaded(PersonBillFragment bills) throws Exception {
        ListView list = bills.requireView().findViewById(R.id.pb_l1);
        // The instanceof test comes first, so the cast runs only once the list has wrapped its
        // adapter. isReachedEnd on the inner BaseListAdapter marks the end of paging, and the
        // non-empty check keeps an early empty state from passing.
        waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((BaseListAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).isReachedEnd()
                && !rows(bills).isEmpty());
    }

    @Test
    public void homeShowsTheBalanceTheBadgeAndTheBannerThatOpensItsLink() throws Exception {
        PersonMainActivity main = main();
        PersonHomeFragment home = tab(main, 0, PersonHomeFragment.class);
        // The home amount must match the balance the backend holds, formatted with two decimals.
        waitFor(() -> heldBalance().equals(text(home, R.id.phf_amount)));
        // framen_person becomes visible once the banners have loaded.
        waitFor(() -> home.requireView().findViewById(R.id.framen_person).getVisibility() == View.VISIBLE);
        ViewPager banner = home.requireView().findViewById(R.id.viewPager);
        assertEquals(1, banner.getAdapter().getCount());
        // The unread badge shows because the backend holds unread messages for zhangsan.
        assertEquals(View.VISIBLE, home.requireView().findViewById(R.id.phf_un_read).getVisibility());
        // The first pager child is the single banner; its click opens the web page screen.
        banner.getChildAt(0).performClick();
        assertEquals(WeblogActivity.class.getName(), started(main));
    }

    @Test
    public void nineBannersAllShow() throws Exception {
        // The private banners list is read reflectively and grown before login, so the home page
        // loads the larger list.
        List<com.google.gson.JsonObject> banners = org.robolectric.util.ReflectionHelpers.getField(backend.state(), "banners");
        for (int i = 2; i <= 9; i++) {
            // Eight copies of the first banner (i from 2 to 9) join the original, giving 9.
            banners.add(banners.get(0));
        }
        PersonHomeFragment home = tab(main(), 0, PersonHomeFragment.class);
        waitFor(() -> home.requireView().findViewById(R.id.framen_person).getVisibility() == View.VISIBLE);
        assertEquals(9, ((ViewPager) home.requireView().findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        PersonMainActivity main = main();
        PersonHomeFragment home = tab(main, 0, PersonHomeFragment.class);
        View v = home.requireView();
        // Each button is clicked and its started screen checked in turn, before the next click.
        v.findViewById(R.id.ph_bank).performClick();
        assertEquals(PersonBankActivity.class.getName(), started(main));
        v.findViewById(R.id.ph_cz).performClick();
        assertEquals(PersonRechargeActivity.class.getName(), started(main));
        v.findViewById(R.id.ph_tx).performClick();
        assertEquals(PersonWithDrawActivity.class.getName(), started(main));
        v.findViewById(R.id.ph_fk).performClick();
        assertEquals(PersonPayCodeActivity.class.getName(), started(main));
        v.findViewById(R.id.ph_more).performClick();
        assertEquals(PersonMoreActivity.class.getName(), started(main));
        v.findViewById(R.id.phf_message).performClick();
        assertEquals(MessageActivity.class.getName(), started(main));
        // The red envelope button waits for the activity id the server hands out.
        waitFor(() -> {
            // The click is repeated inside waitFor because the button starts nothing until the
            // activity id has arrived. Peeking leaves the intent queued for the read below.
            v.findViewById(R.id.ph_red).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent red = shadowOf(main).getNextStartedActivity();
        // The class is named by string here, as is the scan screen below.
        assertEquals("com.lansanix.hqpayrn.ui.ShareRedActivity", red.getComponent().getClassName());
        assertTrue(red.getStringExtra("url").contains("opActId="));
        // The camera permission is granted before the scan click, so that click starts the scan
        // screen.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        v.findViewById(R.id.ph_scan).performClick();
        assertEquals("com.lansanix.hqpayrn.common.ui.ScanActivity", started(main));
    }

    @Test
    public void billsTabListsTheUsersBillsUnderThisMonthsHeader() throws Exception {
        PersonMainActivity main = main();
        PersonBillFragment bills = tab(main, 1, PersonBillFragment.class);
        loaded(bills);
        List<String> rows = rows(bills);
        // Six earlier months were asked for too, and none repeats this month's bills.
        assertEquals(rows.toString(), 3, rows.size());
        // The first row is this month's group header.
        assertTrue(rows.get(0), rows.get(0).contains("本月"));
        // The bills follow newest first: a -35.00 face-to-face payment, then a 200.00 balance
        // recharge.
        assertTrue(rows.toString(), rows.get(1).contains("当面付") && rows.get(1).contains("-35.00"));
        assertTrue(rows.toString(), rows.get(2).contains("余额充值") && rows.get(2).contains("200.00"));
        // zwxgsj is the no-data view, so it stays hidden while bills exist.
        assertEquals(View.GONE, bills.requireView().findViewById(R.id.zwxgsj).getVisibility());
    }

    @Test
    public void pullingTheBillsDownReloadsThemWithTheNewOneOnce() throws Exception {
        PersonMainActivity main = main();
        PersonBillFragment bills = tab(main, 1, PersonBillFragment.class);
        loaded(bills);
        assertEquals(3, rows(bills).size());
        // The trade is added after the first load, so only a reload can show it.
        pendingTrade();
        SwipeRefreshLayout pull = bills.requireView().findViewById(R.id.pb_srfl);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it directly does what a pull would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // Waits for the fourth row and then for paging to finish again. The second count shows the
        // months loaded afterwards add no duplicate.
        waitFor(() -> rows(bills).size() == 4);
        loaded(bills);
        assertEquals(rows(bills).toString(), 4, rows(bills).size());
        // The new trade is newest, so it sits just under the month header.
        assertTrue(rows(bills).toString(), rows(bills).get(1).contains("扫码付款"));
        // The refresh spinner must be stopped once the reload has ended.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void theFilterNarrowsTheBillsToOneType() throws Exception {
        PersonMainActivity main = main();
        PersonBillFragment bills = tab(main, 1, PersonBillFragment.class);
        loaded(bills);
        click(main, R.id.pb_filter);
        Intent request = nextStarted(main);
        PersonBillFilterActivity filter = open(request);
        // df_c_t3 picks a single bill type; the sure button finishes the filter with its choice.
        click(filter, R.id.df_c_t3);
        click(filter, R.id.filter_sure);
        assertTrue(filter.isFinishing());
        // The filter's result intent is handed back to main, which forwards it to the bill list.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> rows(bills).size() == 2);
        loaded(bills);
        assertEquals(rows(bills).toString(), 2, rows(bills).size());
        // Only the header and the recharge bill remain.
        assertTrue(rows(bills).toString(), rows(bills).get(1).contains("余额充值"));
    }

    @Test
    public void thePeriodPickerShowsAnEmptyMonthAsEmpty() throws Exception {
        PersonMainActivity main = main();
        PersonBillFragment bills = tab(main, 1, PersonBillFragment.class);
        loaded(bills);
        // The period item sits in the fbV view rather than in the list rows.
        bills.requireView().findViewById(R.id.fbV).findViewById(R.id.item_pb_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // 2014, January: the user had no account yet.
        ((com.lansanix.hqpayrn.common.ui.dialog.WheelDialog) picker).selectIndexes(1, 0);
        // Confirming the chosen month reloads the list for that period only.
        picker.findViewById(R.id.sure).performClick();
        waitFor(() -> rows(bills).isEmpty());
        // The list's own empty row says so.
        ListView list = bills.requireView().findViewById(R.id.pb_l1);
        // The empty notice is the list's single header view, which rows() leaves out.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("暂无相关数据", texts(list.getAdapter().getView(0, null, list)).get(0));
        // fbV's first text now names the chosen year.
        assertTrue(texts(bills.requireView().findViewById(R.id.fbV)).toString(),
                texts(bills.requireView().findViewById(R.id.fbV)).get(0).contains("2014"));

        // "全部", after the years, drops the period: the list is this month's again.
        bills.requireView().findViewById(R.id.fbV).findViewById(R.id.item_pb_time).performClick();
        ((com.lansanix.hqpayrn.common.ui.dialog.WheelDialog) picker).selectIndexes(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2013 + 1);
        // With the years starting at index 0, the current year is at index current year minus
        // 2013, so one more is the entry just past it. The list then returns to this month's three
        // rows.
        picker.findViewById(R.id.sure).performClick();
        waitFor(() -> rows(bills).size() == 3);
        assertTrue(rows(bills).get(0), rows(bills).get(0).contains("本月"));
    }

    @Test
    public void aBillOpensItsDetail() throws Exception {
        PersonMainActivity main = main();
        PersonBillFragment bills = tab(main, 1, PersonBillFragment.class);
        waitFor(() -> rows(bills).size() >= 3);
        ListView list = bills.requireView().findViewById(R.id.pb_l1);
        // Adding 1 to the header count skips the month group row, so the click lands on the first
        // bill.
        int pos = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        PersonBillDetailActivity detail = open(nextStarted(main));
        List<String> shown = screen(detail);
        // The detail shows that bill's order number and store name.
        assertTrue(shown.toString(), shown.contains("20240601100000000001"));
        assertTrue(shown.toString(), shown.contains("环球便利店"));
    }

    /** zhangsan's balance as the stand-in holds it (500.00 seeded; the pending-bill test pays 300.00 of it). */
    private static String heldBalance() throws Exception {
        Object state = backend.state();
        // byId is a private method of the state object and is opened by reflection; 20001 is
        // zhangsan's account id.
        Method byId = state.getClass().getDeclaredMethod("byId", int.class);
        byId.setAccessible(true);
        Object account = byId.invoke(state, 20001);
        Field balance = account.getClass().getDeclaredField("balance");
        balance.setAccessible(true);
        // balance holds cents, so dividing by 100.0 and formatting with two decimals in Locale.US
        // gives, for example, 20000 cents as "200.00" with a dot, whatever the default locale.
        return String.format(java.util.Locale.US, "%.2f", balance.getLong(account) / 100.0);
    }

    /** A 300.00 trade of merchant 10001 waiting for zhangsan's pay password, as a pay-code charge above the limit leaves it. */
    private static Object pendingTrade() throws Exception {
        Object state = backend.state();
        Method byId = state.getClass().getDeclaredMethod("byId", int.class);
        // newOrder is found by its parameter types; the account type is taken from byId's return
        // type.
        Method newOrder = state.getClass().getDeclaredMethod("newOrder", String.class, byId.getReturnType(), long.class, String.class, String.class);
        byId.setAccessible(true);
        newOrder.setAccessible(true);
        // 30000 is in cents, as balance is, so the trade comes to 300.00.
        Object order = newOrder.invoke(state, "TRADE", byId.invoke(state, 10001), 30000L, "扫码付款", null);
        Field payer = order.getClass().getDeclaredField("payerId");
        payer.setAccessible(true);
        // The payer is set afterwards to account 20001, which puts the trade on zhangsan's bill
        // list.
        payer.setInt(order, 20001);
        // The order is returned so a test can read its status after paying.
        return order;
    }

    @Test
    public void aPendingBillIsPaidFromItsDetailWithThePayPassword() throws Exception {
        // The trade is created before login, so the first bill load already includes it.
        Object order = pendingTrade();
        PersonMainActivity main = main();
        PersonBillFragment bills = tab(main, 1, PersonBillFragment.class);
        loaded(bills);
        String pendingRow = rows(bills).get(1);
        assertTrue(rows(bills).toString(), pendingRow.contains("扫码付款"));
        ListView list = bills.requireView().findViewById(R.id.pb_l1);
        int pos = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        PersonBillDetailActivity detail = open(nextStarted(main));
        // bd_b1 is the pay button, shown only for a pending bill.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bd_b1).getVisibility());
        click(detail, R.id.bd_b1);
        Intent pay = nextStarted(detail);
        Activity counter = open(pay);
        type(counter, R.id.pcc_pass, "111111");
        // The wrong password 111111 gives an error toast and leaves the counter open.
        click(counter, R.id.pcc_balance);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("密码"));
        type(counter, R.id.pcc_pass, "654321");
        click(counter, R.id.pcc_balance);
        // The right pay password, 654321, finishes the counter once the server has answered.
        waitFor(counter::isFinishing);
        Field status = order.getClass().getDeclaredField("status");
        status.setAccessible(true);
        // The order's private status field shows that the backend recorded the payment.
        assertEquals("PAID", status.get(order));
        // Back on the detail: it closes, and the bill list reloads with the trade paid.
        shadowOf(detail).receiveResult(pay, shadowOf(counter).getResultCode(), null);
        assertTrue(detail.isFinishing());
        // The row for the trade changes its text once the trade is paid, while the count stays at
        // 4.
        waitFor(() -> rows(bills).size() == 4 && rows(bills).get(1).contains("扫码付款") && !rows(bills).get(1).equals(pendingRow));
        // The home page shows the lowered balance without a pull.
        PersonHomeFragment home = tab(main, 0, PersonHomeFragment.class);
        // The home amount follows the balance lowered by 300.00.
        waitFor(() -> heldBalance().equals(text(home, R.id.phf_amount)));
    }

    @Test
    public void theFilterRefusesAnAmountThatIsNoMoney() throws Exception {
        PersonMainActivity main = main();
        tab(main, 1, PersonBillFragment.class);
        click(main, R.id.pb_filter);
        PersonBillFilterActivity filter = open(nextStarted(main));
        // "1a5" would reach the bill list, whose toDouble() would fail on it.
        type(filter, R.id.fpd_e1, "1a5");
        // The filter stays open and shows the amount hint toast instead of returning a result.
        click(filter, R.id.filter_sure);
        assertFalse(filter.isFinishing());
        assertEquals(filter.getString(R.string.recharge_money_hint3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meShowsTheUserAndLogsOut() throws Exception {
        PersonMainActivity main = main();
        PersonMeFragment me = tab(main, 2, PersonMeFragment.class);
        // Waits for the red-envelope balance, which arrives with the user data the tab loads.
        waitFor(() -> "12.5".equals(text(me, R.id.person_me_rpb)));
        assertEquals("张三", text(me, R.id.person_me_name));
        assertTrue(text(me, R.id.person_me_phone).startsWith("138"));
        // The phone starts with 138 but does not contain the run 0013800, so its middle digits are
        // hidden.
        assertFalse(text(me, R.id.person_me_phone).contains("0013800"));
        assertEquals("已认证", text(me, R.id.person_me_smrz));
        // The me tab's money text contains the balance the backend holds.
        assertTrue(text(me, R.id.person_me_money), text(me, R.id.person_me_money).contains(heldBalance()));
        // The card count contains 1, matching zhangsan's one bound card.
        assertTrue(text(me, R.id.person_me_bank).contains("1"));
        me.requireView().findViewById(R.id.person_me_3).performClick();
        assertEquals(PersonRealNamDetailActivity.class.getName(), started(main));
        me.requireView().findViewById(R.id.person_me_6).performClick();
        // Idles the looper so the logout confirmation dialog is showing before its sure button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.nd_sure).performClick();
        assertFalse(AppContext2.getInstance().isLoggedIn());
        // Confirming clears the login and starts the login screen.
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void theBalanceScreenShowsItsHistoryAndADetail() throws Exception {
        PersonMainActivity main = main();
        PersonMeFragment me = tab(main, 2, PersonMeFragment.class);
        me.requireView().findViewById(R.id.person_me_1).performClick();
        PersonBalanceActivity balance = open(nextStarted(main));
        // The balance screen must show the amount the backend holds.
        waitFor(() -> heldBalance().equals(((TextView) balance.findViewById(R.id.balance_money)).getText().toString()));
        click(balance, R.id.balance_cz);
        assertEquals(PersonRechargeActivity.class.getName(), started(balance));
        click(balance, R.id.balance_tx);
        assertEquals(PersonWithDrawActivity.class.getName(), started(balance));
        // The sure button on the balance screen opens the amount history.
        click(balance, R.id.sure);
        AmountActivity amount = open(nextStarted(balance));
        ListView list = amount.findViewById(R.id.amount_lv);
        // Waits for at least two history rows, not counting headers and footers.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2);
        int pos = list.getHeaderViewsCount();
        // The first row sits at the header count; clicking it opens that entry's detail.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        AmountDetailActivity detail = open(nextStarted(amount));
        // The detail shows the entry's order number, the same one as the first bill's detail.
        assertTrue(screen(detail).toString(), screen(detail).contains("20240601100000000001"));
    }
}
