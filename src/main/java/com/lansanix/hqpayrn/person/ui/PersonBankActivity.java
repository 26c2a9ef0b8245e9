/*
 * Shows the user's bank cards as a paged list, either to manage them or, when started for a
 * result, to pick one. initData builds the adapter and click and refresh listeners, then
 * onViewReady resets pageIndex and asks the presenter for page 0. The presenter answers through
 * onBankPage, which appends the page, advances pageIndex and saves the card count in the shared
 * user info. Pull-to-refresh restarts from page 0, while load-more asks for whatever page
 * pageIndex points at. An unbind started with request code 100 returns through onActivityResult,
 * which drops the card and reloads from page 0; onComplete stops the refresh spinner.
 */
package com.lansanix.hqpayrn.person.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lansanix.hqpayrn.base.ext.StringExtKt;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter;
import com.lansanix.hqpayrn.common.ui.dialog.ListDialog;
import com.lansanix.hqpayrn.person.callback.BankPageCallback;
import com.lansanix.hqpayrn.person.bean.HqytBankBean;
import com.lansanix.hqpayrn.person.bean.HqytBankPageBean;
import com.lansanix.hqpayrn.person.paycode.BankListPresenter;

import com.squareup.picasso.Picasso;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.Iterator;

public final class PersonBankActivity
        extends MvpActivity<BankPageCallback, BankListPresenter> 
        implements BankPageCallback {
    /**
     * Read once from the "select_key" extra in initData; true only when the screen was opened
     * through Launcher.startForResult, which makes a tap return the card instead of offering to
     * unbind it.
     */
    private boolean selectMode;
    /**
     * Passed both to the page query and to appendData, so the request and the adapter agree on
     * page length.
     */
    private final int pageSize = 10;
    /**
     * Zero-based index of the next page to request; reset to 0 for a full reload and advanced by
     * one after each successful page, so a failed request leaves it pointing at the same page for
     * a retry.
     */
    private int pageIndex;
    /**
     * Shared starter instance; the marker constructor just delegates to the private one.
     */
    public static final PersonBankActivity.Launcher launcher = new PersonBankActivity.Launcher((DefaultConstructorMarker)null);

    
    /**
     * Only a "from" value of "bandBankCard" (a card was just bound) reloads the list from the
     * first page. Any other value leaves the screen as it is.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String from = intent.getStringExtra("from");
        if (Intrinsics.areEqual(from, "bandBankCard")) {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)findViewCached(com.lansanix.hqpayrn.person.R.id.bank_srfl);
            Intrinsics.checkExpressionValueIsNotNull(refreshLayout, "bank_srfl");
            refreshLayout.setRefreshing(true);
            // setRefreshing(true) alone does not fire the refresh listener, so the reload is
            // started by hand here.
            this.onViewReady();
        }
    }

    
    public void onViewReady() {
        // Resetting before the request makes onBankPage treat the reply as the first page.
        this.pageIndex = 0;
        this.requestBankList();
        Log.i("page_hhh", String.valueOf(this.pageIndex));
    }

    public void initData(Bundle savedInstanceState) {
        // -1 as an ARGB colour int is opaque white; the status bar below gets the same value.
        this.setTitleBarColor(-1);
        findViewCached(com.lansanix.hqpayrn.person.R.id.title_parent).setVisibility(View.VISIBLE);
        this.getWindow().setStatusBarColor(-1);
        // The top-right button starts the bind-card flow without closing this screen.
        this.setSureButtonIcon(com.lansanix.hqpayrn.person.R.mipmap.button_ad, new BindCardClick());
        this.setBackClickListener(new CloseClick());
        // Defaults to false, so an intent without the extra opens the list in manage mode.
        this.selectMode = this.getIntent().getBooleanExtra("select_key", false);
        int itemLayout = com.lansanix.hqpayrn.person.R.layout.item_bank_list;
        ListView bankListView = (ListView)findViewCached(com.lansanix.hqpayrn.person.R.id.bank_lv);
        Intrinsics.checkExpressionValueIsNotNull(bankListView, "bank_lv");
        this.adapter = new PersonBankActivity.BankListAdapter((Context)this, itemLayout, bankListView);
        // The null check throws the Kotlin uninitialized-property error; the same guard is
        // repeated before each later use of adapter.
        PersonBankActivity.BankListAdapter newAdapter = this.adapter;
        if(newAdapter == null){
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        newAdapter.setEmptyText(ToastExtKt.getString(com.lansanix.hqpayrn.person.R.string.bank_no_bank, (Context)this));
        ListView listView = (ListView)findViewCached(com.lansanix.hqpayrn.person.R.id.bank_lv);
        Intrinsics.checkExpressionValueIsNotNull(listView, "bank_lv");
        PersonBankActivity.BankListAdapter listAdapter = this.adapter;
        if(listAdapter == null){
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        listView.setAdapter(listAdapter);

        // The tap handler is chosen once here; selectMode is not re-read later.
        if (this.selectMode) {
            ListView clickListView = (ListView)this.findViewCached(com.lansanix.hqpayrn.person.R.id.bank_lv);
            Intrinsics.checkExpressionValueIsNotNull(clickListView, "bank_lv");
            clickListView.setOnItemClickListener((AdapterView.OnItemClickListener)(new AdapterView.OnItemClickListener() {
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position is used directly as an index into the adapter's item
                    // list.
                    Object item = PersonBankActivity.requireAdapter(PersonBankActivity.this).getItems().get(position);
                    Intrinsics.checkExpressionValueIsNotNull(item, "adapter.data[position]");
                    HqytBankBean bank = (HqytBankBean)item;
                    Intent intent = new Intent();
                    // The chosen card goes back to the caller as the "bank" extra with RESULT_OK,
                    // and the screen closes at once.
                    intent.putExtra("bank", bank);
                    PersonBankActivity.this.setResult(RESULT_OK, intent);
                    PersonBankActivity.this.finish();
                }
            }));
        } else {
            ListView clickListView = (ListView)this.findViewCached(com.lansanix.hqpayrn.person.R.id.bank_lv);
            Intrinsics.checkExpressionValueIsNotNull(clickListView, "bank_lv");
            clickListView.setOnItemClickListener((AdapterView.OnItemClickListener)(new AdapterView.OnItemClickListener() {
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object item = PersonBankActivity.requireAdapter(PersonBankActivity.this).getItems().get(position);
                    Intrinsics.checkExpressionValueIsNotNull(item, "adapter.data[position]");
                    HqytBankBean bank = (HqytBankBean)item;
                    ListDialog.Builder<HqytBankBean> builder = new ListDialog.Builder<HqytBankBean>((Context)PersonBankActivity.this);
                    // The dialog title shows only the last four characters of the account number.
                    builder.setTitle(ToastExtKt.getFormattedString(com.lansanix.hqpayrn.person.R.string.unbind_dialog_title, (Context)PersonBankActivity.this, StringExtKt.takeLast(bank.getAccountNo(), 4)));
                    builder.addItem(ToastExtKt.getString(com.lansanix.hqpayrn.person.R.string.unbind, (Context)PersonBankActivity.this), bank);
                    builder.setItemListener(new ListDialog.ItemListener<HqytBankBean>() {
                        public final void onItemClick2(HqytBankBean t, int whichButton) {
                            // The dialog holds a single item, so index 0 is the unbind entry; any
                            // other value does nothing.
                            if (whichButton == 0) {
                                PersonUnBindBankCardActivity.Launcher unbindLauncher = PersonUnBindBankCardActivity.launcher;
                                PersonBankActivity activity = PersonBankActivity.this;
                                int cardId = t.getId();
                                String accountNo = t.getAccountNo();
                                HqytBankBean.Bank iconBank = t.getBank();
                                // The bank may be absent, in which case both the icon path and the
                                // bank name are passed as null.
                                String iconUrl = iconBank != null ? iconBank.getIconUrl() : null;
                                HqytBankBean.Bank nameBank = t.getBank();
                                // Request code 100 is the value onActivityResult checks to detect
                                // a finished unbind.
                                unbindLauncher.launch(100, activity, cardId, accountNo, iconUrl, nameBank != null ? nameBank.getBankName() : null);
                            }
                        }
                    });
                    builder.build().show();
                }
            }));
        }

        PersonBankActivity.BankListAdapter loadAdapter = this.adapter;
        if(loadAdapter == null){
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        loadAdapter.enableLoadMore(false, new BaseListAdapter.OnLoadMoreListener() {
            public final void onLoadMore() {
                // Load-more does not reset pageIndex, so it requests the page after the last one
                // that loaded.
                PersonBankActivity.triggerBankList(PersonBankActivity.this);
            }
        });
        ((SwipeRefreshLayout)findViewCached(com.lansanix.hqpayrn.person.R.id.bank_srfl)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public final void onRefresh() {
                // A pull-to-refresh starts over from page 0; onComplete later clears the spinner.
                PersonBankActivity.setPageIndex(PersonBankActivity.this, 0);
                PersonBankActivity.triggerBankList(PersonBankActivity.this);
            }
        });
        Log.i("bankNum_hhh", String.valueOf(AppContext2.getInstance().getUserInfo().getBankNum()));
    }

    /**
     * Both buttons close this screen, the positive one after starting the bind flow; a dialog left
     * cancelable by default can also be dismissed with back, which leaves the screen open on the
     * empty layout.
     */
    private final void showNoBankDialog(){// 无银行卡
        AlertDialog.Builder builder = new AlertDialog.Builder((Context)this);

        builder.setTitle(com.lansanix.hqpayrn.person.R.string.app_name);
        builder.setMessage(com.lansanix.hqpayrn.person.R.string.withDraw_no_bank);
        builder.setPositiveButton(com.lansanix.hqpayrn.person.R.string.withDraw_bind, (new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PersonBindBankOneActivity.BindBankStarter.start$default(PersonBindBankOneActivity.launcher, PersonBankActivity.this, false, null, 4, null);
                PersonBankActivity.this.finish();
            }
        }));
        builder.setNegativeButton(com.lansanix.hqpayrn.person.R.string.cancel, (new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PersonBankActivity.this.finish();
            }
        }));
        AlertDialog dialog =  builder.create();
        dialog.show();
    }

    /**
     * Reports false for every model passed in.
     */
    public boolean shouldHandle(Object model) {
        return false;
    }

    private final void requestBankList() {
        // With no presenter attached the request is skipped silently, leaving pageIndex and the
        // spinner as they are.
        BankListPresenter presenter = (BankListPresenter)this.getPresenter();
        if (presenter != null) {
            // Cards are queried by the signed-in user's register name, together with the current
            // page index and page size.
            String userName = AppContext2.getInstance().getUser().getRegisterName();
            presenter.queryBankPage(userName, this.pageIndex, this.pageSize);
        }
    }

    public void onBankPage(final BaseBean<HqytBankPageBean> result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        if (result.isSuccess()) {
            // A successful reply with null content changes nothing: no append, no pageIndex step
            // and no count update.
            HqytBankPageBean pageBean = (HqytBankPageBean)result.getContent();
            if (pageBean != null) {
                final HqytBankPageBean content = pageBean;
                // An empty first page hides the list, shows the empty layout and opens the no-card
                // dialog.
                if (content.getPage().size() > 0 || this.pageIndex > 0) {
                    SwipeRefreshLayout srfl = ((SwipeRefreshLayout)this.findViewCached(com.lansanix.hqpayrn.person.R.id.bank_srfl));
                    Intrinsics.checkExpressionValueIsNotNull(srfl, "bank_srfl");
                    // Any non-empty page, or any later page even if empty, keeps the list visible
                    // and hides the empty layout.
                    srfl.setVisibility(View.VISIBLE);

                    RelativeLayout emptyLayout = (RelativeLayout)this.findViewCached(com.lansanix.hqpayrn.person.R.id.zwxgsj_yhk);
                    Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "zwxgsj_yhk");
                    emptyLayout.setVisibility(View.GONE);

                }else{
                    showNoBankDialog();

                    SwipeRefreshLayout srfl = ((SwipeRefreshLayout)this.findViewCached(com.lansanix.hqpayrn.person.R.id.bank_srfl));
                    Intrinsics.checkExpressionValueIsNotNull(srfl, "bank_srfl");
                    srfl.setVisibility(View.GONE);

                    RelativeLayout emptyLayout = (RelativeLayout)this.findViewCached(com.lansanix.hqpayrn.person.R.id.zwxgsj_yhk);
                    Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "zwxgsj_yhk");
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                BankListAdapter appendAdapter = this.adapter;
                if(appendAdapter == null){
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                boolean firstPage;
                // Only page 0 is flagged as the first page, letting the adapter treat a fresh load
                // apart from an appended one.
                firstPage = this.pageIndex == 0;
                // The empty first page is also passed on, so the adapter still receives it after
                // the no-card dialog opens.
                appendAdapter.appendData(content.getPage(), this.pageSize, firstPage);
                BankListAdapter notifyAdapter = this.adapter;
                if(notifyAdapter == null){
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                notifyAdapter.notifyDataSetChanged();

                // Advanced only after a successful page; for example, after pages 0 and 1 load,
                // load-more asks for page 2.
                ++this.pageIndex;
                AppContext2 appContext = AppContext2.getInstance();
                BankListAdapter countAdapter = this.adapter;
                if(countAdapter == null){
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                // The stored count is the number of items the adapter now holds, not a total
                // reported by the server.
                appContext.getUserInfo().setBankNum(countAdapter.getItems().size());
            }
        } else {
            // On failure pageIndex stays put, so the next load-more or refresh asks for the same
            // page again.
            RequestCallback.RequestCallbackKt.showErrorWithDefaults(this, result.getErrorMsg(), null, 2, null);
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the unbind request code used in initData, and -1 equals Activity.RESULT_OK.
        if (requestCode == 100 && resultCode == -1) {
            int cardId = -1;
            if (data != null) {
                // A missing intent or extra leaves cardId at -1, which removeCard then passes to
                // its search.
                cardId = data.getIntExtra("cardId", -1);
            }

            BankListAdapter cardAdapter = this.adapter;
            if(cardAdapter == null){
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            // The card is dropped from the list at once, before the reload below replaces the
            // whole list from page 0.
            cardAdapter.removeCard(cardId);
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)this.findViewCached(com.lansanix.hqpayrn.person.R.id.bank_srfl);
            Intrinsics.checkExpressionValueIsNotNull(refreshLayout, "bank_srfl");
            // SwipeRefreshLayout does not call its refresh listener when setRefreshing is called
            // from code, so the reload is started here; onComplete stops the spinner.
            refreshLayout.setRefreshing(true);
            this.onViewReady();
        }

    }

    public void onComplete(Object tag) {
        super.onComplete(tag);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)this.findViewCached(com.lansanix.hqpayrn.person.R.id.bank_srfl);
        Intrinsics.checkExpressionValueIsNotNull(refreshLayout, "bank_srfl");
        // Runs after each request finishes, so the spinner set by refresh, onNewIntent or
        // onActivityResult is always stopped here.
        refreshLayout.setRefreshing(false);
    }

    public void showError(String msg, Object tag) {
        super.showError(msg, tag);
        BankListAdapter errorAdapter = this.adapter;
        if(errorAdapter == null){
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // Besides the base error handling, the adapter's footer switches to its error state.
        errorAdapter.showFooterError();
    }

    public BankListPresenter createPresenter() {
        return new BankListPresenter();
    }

    public Integer getLayoutId() {
        return com.lansanix.hqpayrn.person.R.layout.activity_person_bank;
    }

    /**
     * Draws each card row and can drop a card by id; its items list is the one the click handlers
     * and the card count read from.
     */
    private static final class BankListAdapter extends BaseListAdapter<HqytBankBean> {
        public void convert(HqytBankBean t, BaseListAdapter.ViewHolder<HqytBankBean> vh, int position) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            Intrinsics.checkParameterIsNotNull(vh, "vh");
            TextView textView = (TextView)vh.getTextView(com.lansanix.hqpayrn.person.R.id.bank_name);
            Intrinsics.checkExpressionValueIsNotNull(textView, "vh.getTextView(R.id.bank_name)");
            // An absent bank leaves the name view empty.
            textView.setText(t.getBank() != null ? t.getBank().getBankName() : null);
            textView = (TextView)vh.getTextView(com.lansanix.hqpayrn.person.R.id.bank_type);
            Intrinsics.checkExpressionValueIsNotNull(textView, "vh.getTextView(R.id.bank_type)");
            // Card type "D" picks bank_type1; any other value, including null, picks bank_type2.
            int typeRes = Intrinsics.areEqual(t.getCardType(), "D") ? com.lansanix.hqpayrn.person.R.string.bank_type1 : com.lansanix.hqpayrn.person.R.string.bank_type2;
            Context context = this.context2;
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            textView.setText(ToastExtKt.getString(typeRes, context));
            textView = (TextView)vh.getTextView(com.lansanix.hqpayrn.person.R.id.bank_last_number);
            Intrinsics.checkExpressionValueIsNotNull(textView, "vh.getTextView(R.id.bank_last_number)");
            textView.setText(StringExtKt.takeLast(t.getAccountNo(), 4));
            // The icon path from the bank is appended to a fixed base address and loaded into the
            // row's icon view.
            Picasso imageLoader = Picasso.with(this.context2);
            HqytBankBean.Bank bank = t.getBank();
            imageLoader.load("https://www.bankicons.example" + (bank != null ? bank.getIconUrl() : null))
                    .into((ImageView)vh.getImageView(com.lansanix.hqpayrn.person.R.id.bank_icon));
            // Backgrounds cycle in groups of four by row position; for example, position 5 gives 5
            // % 4 = 1 and so bank_bg_two. Positions are never negative, so no other case is
            // needed.
            int backgroundIndex = position % 4;

            switch(backgroundIndex) {
                case 0:
                    vh.getImageView(com.lansanix.hqpayrn.person.R.id.bank_bg).setImageResource(com.lansanix.hqpayrn.person.R.mipmap.bank_bg_one);
                    break;
                case 1:
                    vh.getImageView(com.lansanix.hqpayrn.person.R.id.bank_bg).setImageResource(com.lansanix.hqpayrn.person.R.mipmap.bank_bg_two);
                    break;
                case 2:
                    vh.getImageView(com.lansanix.hqpayrn.person.R.id.bank_bg).setImageResource(com.lansanix.hqpayrn.person.R.mipmap.bank_bg_three);
                    break;
                case 3:
                    vh.getImageView(com.lansanix.hqpayrn.person.R.id.bank_bg).setImageResource(com.lansanix.hqpayrn.person.R.mipmap.bank_bg_four);
            }

        }

        /**
         * Linear search for the first item with a matching id; only that one is removed, and the
         * list is redrawn even when no item matched.
         */
        public final void removeCard(int cardId) {
            HqytBankBean card = null;
            Iterator<HqytBankBean> iterator = this.getItems().iterator();

            while(iterator.hasNext()) {
                HqytBankBean next = iterator.next();
                if (next.getId() == cardId) {
                    card = next;
                    // Breaking before the removal keeps the list from changing while the iterator
                    // is still in use.
                    break;
                }
            }

            if (card != null) {
                this.getItems().remove(card);
            }

            this.notifyDataSetChanged();
        }

        public BankListAdapter(Context context, int layoutRes, ListView lv) {
            super(context, layoutRes, lv);
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(lv, "lv");
        }
    }

    public static final class Launcher {
        /**
         * A null context is ignored; this path opens the list in manage mode because it sets no
         * "select_key" extra.
         */
        public final void start(Context context) {
            if (context != null) {
                Intent intent = new Intent(context, PersonBankActivity.class);
                context.startActivity(intent);
            }

        }

        /**
         * Opens the list in select mode, so the caller's onActivityResult gets the chosen card
         * under "bank".
         */
        public final void startForResult(int requestCode, Activity context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = (new Intent((Context)context, PersonBankActivity.class)).putExtra("select_key", true);
            context.startActivityForResult(intent, requestCode);
        }

        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Back-button handler in the Function1 form setBackClickListener takes; invoke passes the view
     * on to onClick, which closes the screen.
     */
    private final class CloseClick extends Lambda<Unit> implements Function1<View, Unit> {
        CloseClick() {
            super(1);
        }
        
        @Override
        public Unit invoke(View p1) {
            this.onClick(p1);
            return Unit.INSTANCE;
        }
        
        public final void onClick(View it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            PersonBankActivity.this.finish();
        }
    }

    /**
     * Handler for the add button that setSureButtonIcon takes; each click starts the bind flow
     * with default arguments and leaves this screen open.
     */
    private final class BindCardClick extends Lambda<Unit> implements Function1<View, Unit> {
        BindCardClick() {
            super(1);
        }
        
        @Override
        public Unit invoke(View p1) {
            this.onClick(p1);
            return Unit.INSTANCE;
        }
        
        public final void onClick(View it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            PersonBindBankOneActivity.BindBankStarter.start$default(PersonBindBankOneActivity.launcher, PersonBankActivity.this, false, null, 4, null);
        }
    }

    /**
     * Set only in initData; the access helpers throw if it is read before then.
     */
    private com.lansanix.hqpayrn.person.ui.PersonBankActivity.BankListAdapter adapter;

    /**
     * Lets the anonymous click listeners reach the private adapter, with the same uninitialized
     * check as the other uses.
     */
    public static final PersonBankActivity.BankListAdapter requireAdapter(PersonBankActivity activity) {
        BankListAdapter current = activity.adapter;
        if(current == null){
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        
        return current;
    }

    /**
     * Entry point that the load-more and refresh listeners use to reach the private
     * requestBankList.
     */
    public static final void triggerBankList(PersonBankActivity activity) {
        activity.requestBankList();
    }

    /**
     * Used by the refresh listener to reset paging to 0 before it asks for a new list.
     */
    public static final void setPageIndex(PersonBankActivity activity, int index) {
        activity.pageIndex = index;
    }

    private HashMap viewCache;

    /**
     * Looks up each view id once and keeps it in a map created on first use; a null lookup is
     * stored but, since get then returns null, it is searched for again next time.
     */
    public View findViewCached(int resId){
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(resId);
        if (view == null) {
            view = this.findViewById(resId);
            this.viewCache.put(resId, view);
        }

        return view;
    }
}
