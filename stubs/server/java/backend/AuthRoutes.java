/*
 * Stand-in for the app's payment backend, which can't be had here: name lookup, login,
 * registration, the user-info summary loaded after login, and the app version / APK download.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static backend.BackendServer.M;
import static backend.BackendServer.U;

final class AuthRoutes {
    private AuthRoutes() {}

    static void register(BackendServer s) {
        // Registration-name check: SUCCESS = the name is free; a taken name fails and says whose it is.
        s.open("GET", U + "/{name}/exists", c -> {
            State.Account a = c.state.byName(c.var("name"));
            if (a == null) return c.ok("注册名不存在", new JsonObject());
            return c.fail(a.merchant() ? "该注册名已被商户使用" : "该注册名已被个人用户使用");
        });

        // Phone (or registration name) → registration name of a private user.
        s.open("GET", U + "/registrationName", c -> {
            String name = c.p("name");
            State.Account a = c.state.byPhone(name);
            if (a == null) a = c.state.byName(name);
            if (a == null || a.merchant()) return c.fail("用户不存在");
            return c.ok(a.registrationName);
        });

        s.open("POST", M + "/ssoMerchantLogin", c -> {
            State.Account a = c.state.byName(c.p("registrationName"));
            if (a == null || !a.merchant()) return c.fail("商户不存在");
            if (!"admin".equals(c.p("username", "admin"))) return c.fail("操作员不存在");
            if (!a.password.equals(c.p("password"))) return c.fail("用户名或密码错误");
            return c.ok(loginContent(c.state, a));
        });

        s.open("POST", U + "/ssoLogin", c -> {
            State.Account a = c.state.byName(c.p("username"));
            if (a == null || a.merchant()) return c.fail("用户不存在");
            if (!a.password.equals(c.p("password"))) return c.fail("用户名或密码错误");
            return c.ok(loginContent(c.state, a));
        });

        // Registration of a private user (RegisterPresenter): the new user can log in at once.
        s.open("POST", U + "/simple", c -> {
            String name = c.p("registrationName");
            String phone = c.p("phone");
            if (name == null || name.isEmpty() || c.p("password") == null) return c.fail("注册信息不完整");
            if (c.state.byName(name) != null) return c.fail("注册名已存在");
            if (c.state.byPhone(phone) != null) return c.fail("手机号已注册");
            State.Account a = new State.Account();
            a.type = "PERSON";
            a.id = c.state.nextId();
            a.registrationName = name;
            a.legalName = "";
            a.phone = phone;
            a.email = c.p("email", "");
            a.password = c.p("password");
            a.payPassword = c.p("paymentPassword");
            a.nationality = "CN";
            for (int i = 0; i < 3; i++) {
                a.questions[i] = c.p("question" + (i + 1));
                a.answers[i] = c.p("answer" + (i + 1));
            }
            c.state.accounts.add(a);
            c.state.addMessage(a, "注册成功", "欢迎使用，" + name, "SYSTEM", null, 0);
            return c.ok("注册成功", name);
        });

        // The user-info summary the app loads after login (UserInfoBean fields, money in yuan).
        s.on("GET", M + "/{id}/accounts", c -> c.ok(summary(c.account)));
        s.on("GET", U + "/{rn}/accounts", c -> c.ok(summary(c.account)));

        s.open("GET", U + "/appVersion", c -> {
            JsonObject v = c.state.appVersion.deepCopy();
            v.remove("apkFile");
            String url = "http://" + c.headers.getOrDefault("host", "127.0.0.1") + "/download/" + c.state.appVersion.get("apkFile").getAsString();
            v.addProperty("downloadUrl", url);
            return c.ok(v);
        });

        // The APK file for the update download (stubs/server/<apkFile>, or a small placeholder).
        s.open("GET", "/download/{file}", c -> {
            Path p = Paths.get(c.state.seedDir, c.var("file"));
            BackendServer.Reply r = new BackendServer.Reply();
            r.body = Files.exists(p) ? Files.readAllBytes(p)
                    : ("PK placeholder apk " + c.state.appVersion.get("versionName").getAsString()).getBytes("UTF-8");
            r.contentType = "application/vnd.android.package-archive";
            r.headers.put("Content-Disposition", "attachment; filename=\"" + c.var("file") + "\"");
            return r;
        });
    }

    static JsonObject loginContent(State st, State.Account a) {
        String token = st.login(a);
        JsonObject data = new JsonObject();
        data.addProperty("uPay_accessToken", token);
        JsonObject o = new JsonObject();
        o.addProperty("data", data.toString());
        o.addProperty("id", a.id);
        o.addProperty("registrationName", a.registrationName);
        BackendServer.log("login " + a.registrationName + " token " + token);
        return o;
    }

    static JsonObject summary(State.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("money", State.yuan(a.balance));
        o.addProperty("phone", a.phone);
        o.addProperty("email", a.email);
        o.addProperty("bankNum", a.cards.size());
        o.addProperty("unReadMessage", a.unread());
        o.addProperty("legalName", a.legalName);
        o.addProperty("idCard", a.idCard);
        o.addProperty("isRealName", a.realName);
        return o;
    }
}
