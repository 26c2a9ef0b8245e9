/*
 * Abstract home screen that hosts the tabs a subclass returns from createFragments in a ViewPager
 * linked to a tab strip, and checks for a newer app build. initData builds the pager and tabs,
 * attaches the version presenter and asks it for version info. onJsonData compares the server
 * version with the installed one and shows an update prompt; that prompt's listener stores the
 * version and download URL here and requests storage permission. onPermissionResult then starts
 * the download when request 600 is granted. It also opens a pattern check screen for one launch
 * extra, needs a second back press to exit and clears a status bar flag.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NoIntervalTabLayout;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.permission.PermissionResult;
import com.lansanix.hqpayrn.base.util.AppInfo;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.AppVersionPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.contract.AppVersionView;
import com.lansanix.hqpayrn.common.contract.JsonView;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.adapter.FragmentTab;
import com.lansanix.hqpayrn.common.ui.adapter.TabPagerAdapter;
import com.lansanix.hqpayrn.common.ui.view.NoTouchViewPager;
import com.lansanix.hqpayrn.common.util.ApkUpdater;
import com.lansanix.hqpayrn.common.util.AppUpdate;

import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Iterator;

public abstract class MainTabActivity extends TitleBarActivity implements JsonView {
    /**
     * Attached in initData and detached, with its requests cancelled, in onDestroy.
     */
    private final AppVersionPresenter presenter = new AppVersionPresenter();
    /**
     * Set together with pendingVersion by UpdateClickListener just before the permission request;
     * onPermissionResult downloads only when both are non-null.
     */
    private String pendingDownloadUrl;
    private Long pendingVersion;
    private String splashTarget = "";
    /**
     * Time of the last back press that only showed the toast; it starts at 0, so the first press
     * never exits.
     */
    private long lastBackPressTime;
    private HashMap _$_findViewCache;

    /**
     * Static setters let UpdateClickListener write these private fields from outside the class.
     */
    public static final void setPendingDownloadUrl(MainTabActivity activity, String url) {
        activity.pendingDownloadUrl = url;
    }

    public static final void setPendingVersion(MainTabActivity activity, Long version) {
        activity.pendingVersion = version;
    }

    /**
     * 创建Fragments，用于初始化
     *
     * @return Fragment数组，数量以及Tab文字，图标信息都参考该返回值。
     */

    public abstract FragmentTab[] createFragments();


    @Override
    public void initData(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        // Tab count, titles and icons all come from the array createFragments returns, so that
        // array decides what the pager and tab strip show.
        TabPagerAdapter adapter = new TabPagerAdapter(fm, this, this.createFragments());
        ViewPager viewPager = (NoTouchViewPager) _$_findCachedViewById(R.id.main_viewPager);
        // The adapter is set before the tab strip is linked below, since setupWithViewPager builds
        // one tab per adapter page.
        viewPager.setAdapter(adapter);
        ((NoIntervalTabLayout) _$_findCachedViewById(R.id.main_tl))
                .setupWithViewPager((NoTouchViewPager) _$_findCachedViewById(R.id.main_viewPager));
        // Inclusive range over every page: 4 tabs give 0..3, and an empty array gives an empty
        // range, so the loop does nothing.
        Iterator<Integer> iterator = new IntRange(0, adapter.getCount() - 1).iterator();
        while (iterator.hasNext()) {
            int i = iterator.next();
            TabLayout.Tab tabAt = ((NoIntervalTabLayout) _$_findCachedViewById(R.id.main_tl)).getTabAt(i);
            if (tabAt != null) {
                // The custom tab layout is applied before the icon and text, so those calls target
                // a tab that already has it; a missing tab is skipped.
                tabAt.setCustomView(R.layout.item_main_tab);
            }
            if (tabAt != null)
                tabAt.setIcon(adapter.getTabIcon(i));

            if (tabAt != null)
                tabAt.setText(adapter.getTabText(i));
        }


        presenter.attach(this);
        // The presenter is attached first so it has this activity as its view; the installed
        // version code goes along with the request.
        AppVersionView.DefaultImpls.getAppVersion$default(presenter, AppInfo.getVersionCode(this), null, 2, null);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // String.valueOf on a null Object yields the text "null", so with no extras or no such key
        // splashTarget becomes "null" and the check below fails instead of throwing.
        splashTarget = String.valueOf(extras == null ? null : extras.get("splashto"));
        if (splashTarget.equals("1")) {
            // The pattern check screen opens only when the launch extra equals "1" and the stored
            // value under "success" equals "success".
            if (SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.companion.getInstance(), "success", null, 2, null).equals("success"))
                DefaultPatternCheckingActivity.companion.start(this, "6");//页面跳转
        }
    }

    @Override
    public void initStatusBar() {
        // Base status bar setup runs first; the line below then removes one bit from the current
        // visibility flags and keeps all others.
        super.initStatusBar();
        Window window = getWindow();
        View decorView = window.getDecorView();
        Window window1 = getWindow();
        View decorView1 = window1.getDecorView();
        // clear SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.setSystemUiVisibility(decorView1.getSystemUiVisibility() & ~0x2000);
    }

    /**
     * Looks up a view by id once and remembers it; a lookup that returns null is stored as null
     * and so is repeated on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    /**
     * Switches the pager page by index through the same cached pager as initData, so the pager
     * must already be in the layout or the lookup returns null.
     */
    public final void setCurrentTab(int index) {
        ViewPager viewPager = (NoTouchViewPager) _$_findCachedViewById(R.id.main_viewPager);
        viewPager.setCurrentItem(index);
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_common_main;
    }


    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses within 2000 ms exit. A press at 0 ms shows the toast and records the time,
        // and a press at 1500 ms calls through and exits. A press at 2500 ms instead shows the
        // toast again and restarts the window.
        if (now - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            lastBackPressTime = now;
            ToastExtKt.toast$default(this, R.string.again_press_exit, 0, 2, null);
        }
    }

    @Override
    public void onComplete(@Nullable Object reqCode) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching and cancelling here stops the presenter from holding this activity and its
        // pending requests after it is destroyed.
        presenter.detach();
        presenter.cancelAllRequest();
    }

    @Override
    public void onStart(@NotNull String url, @Nullable Object reqCode) {
    }

    @Override
    public void onPermissionResult(int request, @NotNull PermissionResult[] permissions, boolean granted) {
        super.onPermissionResult(request, permissions, granted);
        // 600 is the request code UpdateClickListener uses; the download starts only if permission
        // was granted and that listener stored both pending values.
        if (request == 600 && granted && pendingVersion != null && pendingDownloadUrl != null) {
            ApkUpdater.Companion companion = ApkUpdater.Companion;
            long version = pendingVersion.longValue();
            String url = pendingDownloadUrl;
            companion.checkAndDownload(this, version, url);
        }
    }

    @Override
    public void onJsonData(@NotNull BaseBean<JsonObject> resultBase) {
        // A failed reply is shown as an error and nothing else happens.
        if (!resultBase.isSuccess()) {
            RequestCallback.RequestCallbackKt.showErrorWithDefaults(this, resultBase.getErrorMsg(), null, 2, null);
            return;
        }
        JsonObject jsonObject = resultBase.getContent();
        // A successful reply with no content is ignored.
        if (null == jsonObject) {
            return;
        }

        JsonElement jsonElement = jsonObject.get("appVersion");
        // A missing appVersion counts as 0. The prompt goes on only when the server value is
        // larger: server 12 against installed 11 continues, while 11 against 11 returns here.
        long serverVer = null == jsonElement ? 0 : jsonElement.getAsLong();
        if (serverVer <= AppInfo.getVersionCode(this)) {
            return;
        }
        jsonElement = jsonObject.get("downloadUrl");
        // A missing or JSON null downloadUrl gives a null url, and UpdateClickListener then does
        // nothing on click.
        final String url = jsonElement == null || jsonElement.isJsonNull() ? null : jsonElement.getAsString();
        // The listener carries the url, server version and this activity into the dialog callback.
        AppUpdate.Companion.checkUpdate(this, jsonObject, new UpdateClickListener(url, serverVer, this));
    }

    @Override
    public void showError(@NotNull String msg, @Nullable Object reqCode) {

    }
}
