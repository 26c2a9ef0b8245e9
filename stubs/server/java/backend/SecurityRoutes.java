/*
 * Stand-in for the app's payment backend, which can't be had here: captchas (written to the log
 * as the SMS would carry them), identity checks (pay password, ID card, security answers) that
 * hand out a one-time "code"/"token", and the changes those codes allow (login/pay password,
 * phone, email, security questions, forgotten-password reset, ID data).
 */
package backend;

import com.google.gson.JsonObject;

import static backend.BackendServer.M;
import static backend.BackendServer.U;

final class SecurityRoutes {
    private SecurityRoutes() {}

    static void register(BackendServer s) {
        // --- captchas for a logged-in account ---
        s.on("POST", U + "/{rn}/captcha", c -> sent(c, c.account, null));
        s.on("POST", M + "/{id}/captcha/send", c -> sent(c, c.account, null));
        s.on("POST", U + "/{rn}/validation/captcha/{code}", c -> {
            if (!c.state.checkCaptcha(c.account.registrationName, c.var("code"))) return c.fail("验证码错误");
            c.state.captchas.remove(c.account.registrationName);
            c.account.captchaPassed = true;
            return c.ok("验证通过", c.state.issueVerifyToken(c.account));
        });

        // --- captchas before login (registration, forgotten password) ---
        s.open("*", U + "/captcha/registrationName/{name}", c -> {
            State.Account a = c.state.byName(c.var("name"));
            if (a == null) a = c.state.byPhone(c.var("name"));
            if (a == null) return c.fail("注册名不存在");
            // The merchant's recovery reads the reply as an object, the person's screens as a string.
            JsonObject to = new JsonObject();
            to.addProperty("phone", mask(a.phone));
            return sent(c, a, c.p("codeType", "").startsWith("MERCHANT_") ? to : null);
        });
        s.open("*", U + "/{name}/validation/password/reset", c -> {
            State.Account a = named(c);
            if (a == null) return c.fail("注册名不存在");
            if (!c.state.checkCaptcha(a.registrationName, c.p("captcha"))) return c.fail("验证码错误");
            return c.ok("验证通过", c.state.issueVerifyToken(a));
        });
        s.open("*", U + "/{name}/password/reset", c -> {
            State.Account a = named(c);
            if (a == null) return c.fail("注册名不存在");
            if (!c.state.checkCaptcha(a.registrationName, c.p("captcha"))) return c.fail("验证码错误");
            if (c.p("password", "").length() < 6) return c.fail("密码至少6位");
            c.state.captchas.remove(a.registrationName);
            a.password = c.p("password");
            c.state.addMessage(a, "登录密码已重置", "您的登录密码已重置", "SYSTEM", null, 0);
            return c.ok("密码重置成功", null);
        });
        s.open("PUT", U + "/captcha/phone/{phone}", c -> {
            c.state.sendCaptcha("phone:" + c.var("phone"), c.var("phone"));
            return c.ok("验证码已发送", null);
        });
        s.open("PUT", U + "/captcha/phone/{phone}/validation/{code}", c -> {
            if (!c.state.checkCaptcha("phone:" + c.var("phone"), c.var("code"))) return c.fail("验证码错误");
            return c.ok("验证通过", null);
        });

        // --- identity checks that hand out a one-time code ---
        s.on("POST", U + "/{rn}/validation/loginPassword", c -> {
            State.Account a = c.account;
            String opt = c.p("optionType", "");
            if (c.p("password") != null && !c.p("password").equals(a.password)) return c.fail("登录密码错误");
            String bad = checkCommon(c, a, "paymentPassword", "answer");
            if (bad != null) return c.fail(bad);
            if (opt.contains("T")) {   // option types with an SMS step: the captcha was checked just before
                if (!a.captchaPassed) return c.fail("请先完成短信验证");
                a.captchaPassed = false;
            }
            return c.ok(codeContent(c.state, a));
        });
        s.on("POST", M + "/{id}/questionsAndPpwd", c -> {
            String bad = checkCommon(c, c.account, "password", "a");
            return bad != null ? c.fail(bad) : c.ok(codeContent(c.state, c.account));
        });
        s.on("POST", M + "/{id}/paymentPassword/verify", c -> merchantWithCaptcha(c));
        s.on("POST", M + "/{id}/questionsAndCaptcha", c -> merchantWithCaptcha(c));

        // Security questions shown before a check.
        s.on("GET", M + "/{id}/validateUser", c -> c.ok(questions(c.account)));
        s.on("GET", U + "/{rn}/validation/client/internal/info", c -> c.ok(questions(c.account)));

        // --- changes ---
        s.on("POST", U + "/{rn}/password/old/reset", c -> changeLogin(c));
        s.on("POST", M + "/{id}/password", c -> changeLogin(c));
        s.on("PUT", M + "/{id}/paymentPassword/reset", c -> changePay(c, c.p("token"), c.p("password")));
        s.on("PUT", U + "/{rn}/paymentPassword/{code}", c -> changePay(c, c.var("code"), c.p("paymentPassword")));
        s.on("PUT", M + "/{id}/phone", c -> changePhone(c, c.p("token")));
        s.on("PUT", U + "/{rn}/phone/{code}", c -> changePhone(c, c.var("code")));
        s.on("POST", M + "/{id}/email", c -> changeEmail(c, c.p("token")));
        s.on("POST", U + "/{rn}/password/reset/email", c -> changeEmail(c, c.p("code")));
        s.on("PUT", M + "/{id}/questions", c -> changeQuestions(c, c.p("token"), "q", "a"));
        s.on("PUT", U + "/{rn}/answers/{code}", c -> changeQuestions(c, c.var("code"), "question", "answer"));

        // --- real-name data ---
        s.on("PUT", U + "/{rn}/validToDate", c -> {
            c.account.longTerm = Boolean.parseBoolean(c.p("longTerm", "false"));
            String d = c.p("validToDate");
            if (d != null && !d.isEmpty()) c.account.validToDate = Dates.parse(d, 0);
            return c.ok("修改成功", new JsonObject());   // the app reads its content as an object
        });
        s.on("POST", U + "/{rn}/idcard/upload", c -> {
            c.account.cardPicStatus = "WAITING";   // awaiting review
            return c.ok("上传成功", null);
        });
    }

    private static State.Account named(BackendServer.Ctx c) {
        State.Account a = c.state.byName(c.var("name"));
        return a != null ? a : c.state.byPhone(c.var("name"));
    }

    private static BackendServer.Reply sent(BackendServer.Ctx c, State.Account a, JsonObject content) {
        c.state.sendCaptcha(a.registrationName, a.phone);
        return c.ok("验证码已发送至" + mask(a.phone), content);
    }

    static String mask(String phone) {
        return phone == null || phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Checks the pay password (under payKey), ID card and answers (answerPrefix1..3) when present. */
    private static String checkCommon(BackendServer.Ctx c, State.Account a, String payKey, String answerPrefix) {
        if (c.p(payKey) != null && !c.p(payKey).equals(a.payPassword)) return "支付密码错误";
        if (c.p("idCard") != null && !c.p("idCard").equalsIgnoreCase(a.idCard)) return "身份证号码错误";
        for (int i = 0; i < 3; i++) {
            String v = c.p(answerPrefix + (i + 1));
            if (v != null && !v.trim().equals(a.answers[i])) return "密保答案错误";
        }
        return null;
    }

    private static BackendServer.Reply merchantWithCaptcha(BackendServer.Ctx c) {
        if (!c.state.checkCaptcha(c.account.registrationName, c.p("captcha"))) return c.fail("验证码错误");
        String bad = checkCommon(c, c.account, "password", "a");
        if (bad != null) return c.fail(bad);
        c.state.captchas.remove(c.account.registrationName);
        return c.ok(codeContent(c.state, c.account));
    }

    private static JsonObject codeContent(State st, State.Account a) {
        String t = st.issueVerifyToken(a);
        JsonObject o = new JsonObject();
        o.addProperty("token", t);
        o.addProperty("code", t);
        return o;
    }

    private static JsonObject questions(State.Account a) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < 3; i++) o.addProperty("question" + (i + 1), a.questions[i]);
        return o;
    }

    private static BackendServer.Reply changeLogin(BackendServer.Ctx c) {
        if (!c.account.password.equals(c.p("oldPassword"))) return c.fail("原密码错误");
        if (c.p("newPassword", "").length() < 6) return c.fail("新密码至少6位");
        c.account.password = c.p("newPassword");
        c.state.addMessage(c.account, "登录密码已修改", "您的登录密码已修改", "SYSTEM", null, 0);
        return c.ok("修改成功", null);
    }

    private static BackendServer.Reply changePay(BackendServer.Ctx c, String code, String pass) {
        if (!c.state.useVerifyToken(c.account, code)) return c.fail("验证已失效，请重新验证");
        if (pass == null || !pass.matches("\\d{6}")) return c.fail("支付密码须为6位数字");
        c.account.payPassword = pass;
        c.state.addMessage(c.account, "支付密码已修改", "您的支付密码已修改", "SYSTEM", null, 0);
        return c.ok("修改成功", null);
    }

    private static BackendServer.Reply changePhone(BackendServer.Ctx c, String code) {
        if (!c.state.useVerifyToken(c.account, code)) return c.fail("验证已失效，请重新验证");
        String phone = c.p("phone");
        State.Account other = c.state.byPhone(phone);
        if (phone == null || phone.isEmpty() || (other != null && other != c.account)) return c.fail("手机号无效或已被使用");
        c.account.phone = phone;
        return c.ok("修改成功", null);
    }

    private static BackendServer.Reply changeEmail(BackendServer.Ctx c, String code) {
        boolean ok = c.state.useVerifyToken(c.account, code) || c.state.checkCaptcha(c.account.registrationName, code);
        if (!ok) return c.fail("验证已失效，请重新验证");
        String email = c.p("email");
        if (email == null || !email.contains("@")) return c.fail("邮箱格式错误");
        c.account.email = email;
        return c.ok("修改成功", email);
    }

    private static BackendServer.Reply changeQuestions(BackendServer.Ctx c, String code, String qKey, String aKey) {
        if (!c.state.useVerifyToken(c.account, code)) return c.fail("验证已失效，请重新验证");
        for (int i = 0; i < 3; i++) {
            if (c.p(qKey + (i + 1), "").isEmpty() || c.p(aKey + (i + 1), "").isEmpty()) return c.fail("请填写全部密保问题和答案");
        }
        for (int i = 0; i < 3; i++) {
            c.account.questions[i] = c.p(qKey + (i + 1));
            c.account.answers[i] = c.p(aKey + (i + 1)).trim();
        }
        return c.ok("修改成功", null);
    }
}
