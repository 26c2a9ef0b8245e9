package com.lansanix.hqpayrn.common;

import com.lansanix.hqpayrn.common.bean.LoginBean;
import com.lansanix.hqpayrn.common.bean.UserInfoBean;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.merchant.MerchantPresenter;
import com.lansanix.hqpayrn.person.PersonPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The session of the logged-in merchant or private user: the login, the user information loaded
 * for it, and the listeners told of a logout or of new user information.
 */
public final class AppContext2 implements LoginManager {
    private static final AppContext2 instance = new AppContext2();

    private final LoginBean user = new LoginBean();
    private final List<LoginListener> loginListeners = new ArrayList<>();
    private final List<UserInfoListener> userInfoListeners = new ArrayList<>();

    public interface LoginListener {
        void onStateChanged(boolean loggedIn, AppContext2 manager);
    }

    public interface UserInfoListener {
        void onUserInfoChanged(UserInfoBean info);
    }

    public static AppContext2 getInstance() {
        return instance;
    }

    public LoginBean getUser() {
        return user;
    }

    @Override
    public LoginBean getLoginInfo() {
        return user;
    }

    public UserInfoBean getUserInfo() {
        return user.getInfoBean();
    }

    /**
     * Restores a saved login; the screens that read it from CacheStore get the same keys that
     * LoginActivity writes.
     */
    public void setUser(LoginBean loginBean) {
        user.myCopy(loginBean);
        CacheStore.getInstance().putString("token_upay", user.getToken());
        CacheStore.getInstance().putString("token_user_id", String.valueOf(user.getId()));
        CacheStore.getInstance().putString("registrationName", user.getRegisterName());
    }

    public void saveLogin(int id, String token, String registrationName, boolean merchant) {
        user.setId(id);
        user.setToken(token);
        user.setRegisterName(registrationName);
        user.setIsMerchant(merchant);
        SharedPrefs.companion.requireInstance().saveLoginBean(user);
    }

    public void clearUser() {
        user.getInfoBean().clear();
    }

    public boolean isLoggedIn() {
        return SharedPrefs.companion.requireInstance().isLoggedIn() && !user.getToken().isEmpty();
    }

    /**
     * Loads the user information of the login from the backend; the listeners get it.
     */
    public void loadUser() {
        if (user.isMerchant()) {
            MerchantPresenter.getInstance().refreshWallet();
        } else {
            PersonPresenter.getInstance().refreshWithdrawable();
        }
    }

    public void setUserInfo(UserInfoBean info) {
        user.getInfoBean().myCopy(info);
        for (UserInfoListener listener : new ArrayList<>(userInfoListeners)) {
            listener.onUserInfoChanged(user.getInfoBean());
        }
    }

    /**
     * Bit 2 of the mask leaves the user information at the session's own.
     */
    public static void updatePhone$default(AppContext2 manager, String phone, UserInfoBean info, int mask, Object obj) {
        manager.updatePhone(phone, (mask & 2) != 0 ? manager.getUserInfo() : info);
    }

    /**
     * Stores the new phone number and tells the user-information listeners.
     */
    public void updatePhone(String phone, UserInfoBean info) {
        info.setPhone(phone);
        setUserInfo(info);
    }

    public void logout() {
        SharedPrefs.companion.requireInstance().setLoginStatus(false);
        user.clear();
        for (LoginListener listener : new ArrayList<>(loginListeners)) {
            listener.onStateChanged(false, this);
        }
    }

    public void registerListener(LoginListener listener) {
        if (!loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
    }

    public void addListener(UserInfoListener listener) {
        if (!userInfoListeners.contains(listener)) {
            userInfoListeners.add(listener);
        }
    }

    public void removeListener(UserInfoListener listener) {
        userInfoListeners.remove(listener);
    }
}
