/*
 * Shows the about screen (version name, customer phone, privacy page and store link) and checks
 * the server for a newer version. A silent check runs when the view is ready and a visible one
 * runs when the update row is tapped. Both go through the presenter and come back in onJsonData,
 * which updates the new-version label and badge and, only when not silent, offers the update
 * dialog or a toast. Confirming the dialog stores the version and URL through the static setters
 * and requests permission, and onPermissionResult then hands them to ApkUpdater.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.permission.PermissionResult;
import com.lansanix.hqpayrn.base.util.AppInfo;
import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.AppVersionPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.contract.AppVersionView;
import com.lansanix.hqpayrn.common.contract.JsonView;
import com.lansanix.hqpayrn.common.util.ApkUpdater;
import com.lansanix.hqpayrn.common.util.AppUpdate;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * View side of the version check. The presenter reports back through onJsonData and the
 * RequestCallback methods implemented here.
 */
public final class AboutActivity extends MvpActivity<JsonView, AppVersionPresenter> implements JsonView {
    public static final AboutActivity.AboutLauncher launcher = new AboutActivity.AboutLauncher();
    /**
     * True while the current check is silent. onJsonData and showError read it to suppress
     * dialogs, toasts and the base error display.
     */
    private boolean silent;
    /**
     * Version code of an accepted update, set by UpdateConfirmListener and read when permission
     * request 600 returns.
     */
    private Long pendingVersionCode;
    private String pendingDownloadUrl;
    /**
     * Lazily created map from view id to view, filled by findViewCached.
     */
    private HashMap viewCache;

    /**
     * Static entry points let the anonymous click listener and UpdateConfirmListener reach this
     * activity's private state.
     */
    public static final void setSilentMode(AboutActivity activity, boolean silent) {
        activity.setSilentAndLoad(silent);
    }

    public static final void setPendingDownloadUrl(AboutActivity activity, String downloadUrl) {
        activity.pendingDownloadUrl = downloadUrl;
    }

    public static final void setPendingVersionCode(AboutActivity activity, Long versionCode) {
        activity.pendingVersionCode = versionCode;
    }

    /**
     * Records the mode before asking the presenter, so the reply is handled in that mode. No
     * request is made while there is no presenter. The installed version code goes first, and mask
     * 2 leaves the second argument at its default.
     */
    private final void setSilentAndLoad(boolean silent) {
        this.silent = silent;
        AppVersionPresenter presenter = this.getPresenter();
        if (presenter != null) {
            AppVersionView.DefaultImpls.getAppVersion$default(presenter, AppInfo.getVersionCode(this), null, 2, null);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                AboutActivity.this.finish();
                return Unit.INSTANCE;
            }
        });
        TextView versionView = (TextView) this.findViewCached(R.id.about_version);
        versionView.setText(ToastExtKt.getFormattedString(R.string.about_version, this, AppInfo.getVersionName(this)));
        TextView phoneView = (TextView) this.findViewCached(R.id.ab_t4);
        phoneView.setText(ToastExtKt.getFormattedString(R.string.about_customer_phone, this, "400-000-0000"));
        ((TextView) this.findViewCached(R.id.ab_t4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppInfo.callPhone(AboutActivity.this, "400-000-0000");
            }
        });
        ((TextView) this.findViewCached(R.id.ab_t3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The privacy module's own page shows the policy.
                AboutActivity.this.startActivity(new Intent(AboutActivity.this, com.norvodex.privacy.WebAct.class).putExtra("KEY_DATA", "https://www.pay.example/privacyPolicy.html"));
            }
        });
        ((TextView) this.findViewCached(R.id.ab_t2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    // The market URI opens the store listing for this package. If no app can
                    // handle it, startActivity throws and the catch shows a toast instead.
                    Uri uri = Uri.parse("market://details?id=" + AboutActivity.this.getPackageName());
                    AboutActivity.this.startActivity(new Intent("android.intent.action.VIEW", uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                catch(Exception e) {
                    ToastExtKt.toast$default(AboutActivity.this, R.string.about_us_app_factory, 0, 2, null);
                    e.printStackTrace();
                }
            }
        });
        ((LinearLayout) this.findViewCached(R.id.ab_t1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A tap on the update row runs a visible check, so its result is shown as a dialog
                // or toast.
                AboutActivity.setSilentMode(AboutActivity.this, false);
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public boolean shouldHandle(Object data) {
        return false;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // The automatic check on opening is silent, so it only updates the label and badge.
        this.setSilentAndLoad(true);
    }

    /**
     * Looks each id up once and then returns the cached view. An id that is not found stays null
     * and is looked up again on every call.
     */
    public View findViewCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public AppVersionPresenter createPresenter() {
        return new AppVersionPresenter();
    }

    @Override
    public void onPermissionResult(int requestCode, PermissionResult[] permissions, boolean allGranted) {
        // Only request code 600, the one UpdateConfirmListener asks for, leads to a download.
        if(requestCode == 600) {
            Long versionCode = this.pendingVersionCode;
            // Both values are set together before the permission request. If either is missing,
            // nothing is downloaded.
            if(versionCode != null && this.pendingDownloadUrl != null) {
                ApkUpdater.Companion updater = ApkUpdater.Companion;
                long version = versionCode;
                String downloadUrl = this.pendingDownloadUrl;
                updater.checkAndDownload(this, version, downloadUrl);
            }
        }
    }

    @Override
    public void onJsonData(BaseBean<JsonObject> result) {
        boolean success = result.isSuccess();
        String versionName = null;
        if(success) {
            JsonObject json = result.getContent();
            if(json != null) {
                JsonElement versionElement = json.get("appVersion");
                // A missing appVersion counts as 0, which takes the up-to-date branch for any
                // positive installed version code.
                long appVersion;
                if (versionElement != null) {
                    appVersion = versionElement.getAsLong();
                } else {
                    appVersion = 0L;
                }
                // Example: server 120 and installed 118 shows the badge and a label naming
                // versionName, or "120" when versionName is absent. Server 118 and installed 118
                // takes the else branch.
                if(appVersion > AppInfo.getVersionCode(this)) {
                    JsonElement urlElement = json.get("downloadUrl");
                    // A missing or JSON-null downloadUrl becomes null, and UpdateConfirmListener
                    // then ignores the confirm click.
                    String downloadUrl = urlElement != null && !urlElement.isJsonNull() ? urlElement.getAsString() : null;
                    JsonElement nameElement = json.get("versionName");
                    if (nameElement != null) {
                        versionName = nameElement.getAsString();
                    }
                    ImageView newBadge = (ImageView) this.findViewCached(R.id.ab_i1);
                    newBadge.setVisibility(View.VISIBLE);
                    // The update dialog is offered only on a visible check. The badge and label
                    // are updated either way.
                    if(!this.silent) {
                        AppUpdate.Companion.checkUpdate(this, json, new UpdateConfirmListener(downloadUrl, appVersion, this));
                    }

                    ((TextView) this.findViewCached(R.id.ab_new)).setTextColor(ColorUtils.instance.getColor(this, R.color.txt_color_2b));
                    TextView newVersionView = (TextView) this.findViewCached(R.id.ab_new);
                    newVersionView.setText(ToastExtKt.getFormattedString(R.string.version_new_params, this, (versionName == null ? String.valueOf(appVersion) : versionName)));
                } else {
                    ((TextView) this.findViewCached(R.id.ab_new)).setTextColor(ColorUtils.instance.getColor(this, R.color.ca2));
                    TextView newVersionView = (TextView) this.findViewCached(R.id.ab_new);
                    newVersionView.setText(ToastExtKt.getString(R.string.version_new, this));
                    ImageView newBadge = (ImageView) this.findViewCached(R.id.ab_i1);
                    newBadge.setVisibility(View.GONE);
                    // Only a visible check confirms with a toast that no newer version exists.
                    if(!this.silent) {
                        ToastExtKt.toast$default(this, R.string.version_new1, 0, 2, null);
                    }
                }
            }
        } else {
            // Mask 2 turns this into showError(errorMsg, null), which lands in this class's
            // override below.
            RequestCallback.RequestCallbackKt.showErrorWithDefaults(this, result.getErrorMsg(), null, 2, null);
        }
    }

    @Override
    public void showError(String msg, Object data) {
        // In silent mode the base error display is skipped, but the label handling below still
        // runs.
        if(!this.silent) {
            super.showError(msg, data);
        }

        // When the message matches this fixed text, the label and badge are reset to the
        // up-to-date state even in silent mode.
        if(msg != null && "您已更新为最新版本".equals(msg)) {
            TextView newVersionView = (TextView) this.findViewCached(R.id.ab_new);
            newVersionView.setText(ToastExtKt.getString(R.string.version_new, this));
            ImageView newBadge = (ImageView) this.findViewCached(R.id.ab_i1);
            newBadge.setVisibility(View.GONE);
        }
    }

    public static final class AboutLauncher {
        private AboutLauncher() {
        }

        public final void start(Context context) {
            // A null context is ignored and no activity is started.
            if(context != null) {
                context.startActivity(new Intent(context, AboutActivity.class));
            }
        }
    }

}
