/*
 * Entry screen that clears a leftover downloaded APK, then gates startup on a privacy dialog and a
 * permission request before routing the user. On first launch a non-cancelable dialog is shown:
 * agreeing stores isFirstOpen=false and requests permissions, while refusing finishes. Later
 * launches request permissions directly. onPermissionResult either finishes or calls navigateNext.
 * navigateNext opens the merchant or person main screen for a saved login, otherwise the login
 * screen after a one-second timer. The timer is disposed before rescheduling and in onDestroy.
 */
package com.lansanix.hqpayrn.ui;

import android.content.Intent;
import android.os.Bundle;

import com.lansanix.hqpayrn.R;
import com.lansanix.hqpayrn.base.permission.PermissionHost;
import com.lansanix.hqpayrn.base.permission.PermissionResult;
import com.lansanix.hqpayrn.base.util.AppInfo;
import com.lansanix.hqpayrn.base.util.LogUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.LoginBean;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.storage.AppStorage;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.common.ui.WebViewActivity;
import com.lansanix.hqpayrn.common.util.ApkUpdater;
import com.lansanix.hqpayrn.merchant.ui.MerchantMainActivity;
import com.lansanix.hqpayrn.person.ui.PersonMainActivity;
import com.norvodex.privacy.dialog.PrivacyDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class SplashActivity extends TitleBarActivity {
    private Disposable timerDisposable;

    /**
     * Static bridge used by the agree callback to reach the private requestPermissions method.
     */
    public static final void requestPermissionsFor(SplashActivity activity) {
        activity.requestPermissions();
    }

    /**
     * Safe to call repeatedly: it does nothing when no timer was scheduled or it already finished.
     */
    private final void disposeTimer() {
        Disposable disposable = this.timerDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private final void navigateNext() {
        if (SharedPrefs.Companion.getInstance().isLoggedIn()) {
            LoginBean loginBean = SharedPrefs.Companion.getInstance().getLoginBean();
            LogUtils.instance.log(String.valueOf(loginBean == null ? null : loginBean.getAuthToken()));
            // A logged-in flag without a stored LoginBean is treated as logged out: the flag is
            // reset and the code falls through to the login path.
            if (loginBean != null) {
                AppContext2.getInstance().setUser(loginBean);
                AppContext2.getInstance().loadUser();
                // isMerchant selects the main screen, and the extra "splashto"="1" tells it that
                // it was opened from here.
                startActivity((loginBean.isMerchant() ? new Intent(this, MerchantMainActivity.class) : new Intent(this, PersonMainActivity.class)).putExtra("splashto", "1"));
                finish();
                return;
            }
            SharedPrefs.Companion.getInstance().setLoginStatus(false);
        }
        // Any earlier timer is disposed first so only one pending login launch can exist.
        disposeTimer();
        // observeOn moves the timer tick to the main thread, where starting an activity and
        // finishing are allowed.
        this.timerDisposable = Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {

            @Override
            public final void accept(Long l) {
                LoginActivity.Companion.startDefault$default(LoginActivity.companion, SplashActivity.this, null, null, 6, null);
                SplashActivity.this.finish();
            }
        });
    }

    private final void requestPermissions() {
        // Request code 100 with an empty permission array; the outcome arrives in
        // onPermissionResult.
        PermissionHost.Defaults.myRequestPermissionsDefault(this, 100, new String[0], false, null, 12, null);
    }

    @Override
    public void initData(Bundle bundle) {
        // A stored APK file with the app's APK name means an earlier update download is finished
        // or stale. Its download record is removed when one is saved, and the file is then
        // deleted.
        File storageFile = new File(AppStorage.companion.getApkDir(this), AppInfo.getApkFileName(this));
        if (storageFile.exists()) {
            long downloadId = SharedPrefs.Companion.getInstance().getLong("key_apk_down_load_id", -1L);
            // -1 is the default returned when no download id was stored. The key is removed after
            // cleanup so the next launch skips this step.
            if (downloadId != -1) {
                ApkUpdater.Companion.removeDownload(this, downloadId);
                SharedPrefs.Companion.getInstance().remove("key_apk_down_load_id");
            }
            storageFile.delete();
        }
        // The default of true makes a missing key count as a first launch.
        if (SharedPrefs.Companion.getInstance().getBoolean("isFirstOpen", true)) {
            // Kotlin Function0 wrappers that the dialog invokes to open the privacy policy and
            // user agreement pages in the in-app web view.
            final class PrivacyPolicyAction extends Lambda<Unit> implements Function0<Unit> {
                PrivacyPolicyAction() {
                    super(0);
                }

                public final void openPrivacyPolicy() {
                    WebViewActivity.Launcher.launch$default(WebViewActivity.Companion, SplashActivity.this, "https://www.merchant-portal.example/privacyPolicy.html", null, null, false, 28, null);
                }

                @Override
                public Unit invoke() {
                    openPrivacyPolicy();
                    return Unit.INSTANCE;
                }
            }

            final class UserAgreementAction extends Lambda<Unit> implements Function0<Unit> {
                UserAgreementAction() {
                    super(0);
                }

                @Override
                public Unit invoke() {
                    openUserAgreement();
                    return Unit.INSTANCE;
                }

                public final void openUserAgreement() {
                    WebViewActivity.Launcher.launch$default(WebViewActivity.Companion, SplashActivity.this, "https://www.merchant-portal.example/registrationAgreement.html", null, null, false, 28, null);
                }
            }
            PrivacyDialog privacyDialog = new PrivacyDialog();
            // Not cancelable, so the user must explicitly agree or refuse.
            privacyDialog.setCancelable(false);
            privacyDialog.setOnRefuse(new Runnable() {
                @Override
                public final void run() {
                    SplashActivity.this.finish();
                }
            });
            privacyDialog.setOnAgree(new Runnable() {
                @Override
                public final void run() {
                    // The flag is cleared only on agreement, so a refusal shows the dialog again
                    // on the next launch.
                    SharedPrefs.Companion.getInstance().putBoolean("isFirstOpen", false);
                    SplashActivity.requestPermissionsFor(SplashActivity.this);
                }
            });
            privacyDialog.setOnPrivacyPolicyClick(new PrivacyPolicyAction());
            privacyDialog.setOnUserAgreementClick(new UserAgreementAction());
            privacyDialog.show(getSupportFragmentManager(), "privacy");
            // Returning here delays the permission request until the user agrees.
            return;
        }
        requestPermissions();
    }

    @Override
    public void onPermissionResult(int requestCode, PermissionResult[] permissions, boolean granted) {
        if (granted) {
            navigateNext();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Prevents a pending timer from opening the login screen after this activity is destroyed.
        disposeTimer();
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_splash;
    }
}
