/*
 * Stand-in for the app's payment backend, which can't be had here: paying. A person's dynamic
 * payment code scanned by a merchant (micropay), a merchant's QR plate scanned by a person (H5
 * page + gateway), balance pay with the pay password (hqpay), and the third-party channels
 * (WeChat / Alipay), which answer the order unpaid until their paid notification settles it.
 */
package backend;

import com.google.gson.JsonObject;

import static backend.BackendServer.GW;
import static backend.BackendServer.M;
import static backend.BackendServer.U;

final class PayRoutes {
    private PayRoutes() {}

    static void register(BackendServer s) {
        // --- person's payment code, scanned by a merchant ---
        s.on("GET", U + "/{rn}/qrcode", c -> {
            String code = "28" + c.state.randomDigits(16);
            c.state.userPayCodes.put(code, c.account);
            return c.ok(code);
        });
        s.on("GET", U + "/{rn}/query/paymentCode", c -> c.ok(codeStatus(c.state, c.p("paymentCode"), c.account, false)));
        s.on("GET", M + "/{id}/query/paymentCode", c -> c.ok(codeStatus(c.state, c.p("paymentCode"), c.account, true)));
        s.on("POST", U + "/{rn}/micropay", c -> {
            State.Order o = c.state.orderById(c.p("orderId", ""));
            if (o == null || !c.p("paymentCode", "").equals(o.paymentCode) || o.payerId != c.account.id) return c.fail("订单不存在");
            if (!c.account.payPassword.equals(c.p("payPWD"))) return c.fail("支付密码错误");
            String err = c.state.payTrade(o, c.account, "HQPAY");
            if (err != null) return c.fail(err);
            return c.ok("支付成功", paidContent(c.state, o));
        });

        // Merchant side: a receiver record for the customer, then the charge against the scanned code.
        s.on("POST", M + "/{id}/users/unRegistrater", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.state.nextId());
            return c.ok(o);
        });
        s.on("POST", M + "/{id}/micropay", c -> {
            State.Account payer = c.state.userPayCodes.get(c.p("authCode", ""));
            if (payer == null) return c.fail("付款码无效或已过期");
            long amount = MerchantRoutes.offerAmount(c.json);
            if (amount <= 0) return c.fail("金额无效");
            JsonObject inv = c.json.getAsJsonObject("invoice");
            String outTradeNo = inv.has("outTradeNo") ? inv.get("outTradeNo").getAsString() : null;
            State.Order o = c.state.newOrder("TRADE", c.account, amount, "当面付", outTradeNo);
            o.paymentCode = c.p("authCode");
            o.payerId = payer.id;
            c.state.userPayCodes.remove(o.paymentCode);
            if (amount > c.state.noPasswordLimit) {
                o.needPwd = true;   // the payer confirms with the pay password on the phone
                c.state.addMessage(payer, "待支付", "向" + c.account.legalName + "支付" + State.fmt(amount) + "元，请确认", "TRADE", String.valueOf(o.id), amount);
                JsonObject r = new JsonObject();
                r.addProperty("needPwd", true);
                return c.ok("等待用户输入密码", r);
            }
            String err = c.state.payTrade(o, payer, "HQPAY");
            if (err != null) {
                o.status = "CLOSE";
                return c.fail(err);
            }
            JsonObject r = paidContent(c.state, o);
            r.addProperty("needPwd", false);
            return c.ok("支付成功", r);
        });

        // --- balance pay with the pay password ---
        s.on("POST", U + "/{rn}/hqpay", c -> hqpay(c));
        s.on("POST", M + "/{id}/hqpay", c -> hqpay(c));

        s.on("GET", U + "/{rn}/invoice/status", c -> {
            State.Order o = c.state.orderByOutTradeNo(c.p("outTradeNo", ""));
            if (o == null) return c.fail("订单不存在");
            JsonObject r = new JsonObject();
            r.addProperty("title", o.title);
            r.addProperty("totalPrice", State.yuan(o.amount));
            r.addProperty("sellerName", c.state.byId(o.merchantId).legalName);
            return c.ok(r);
        });

        // Paying a pending bill again from its detail screen: the cashier gets the order number.
        s.on("GET", M + "/{id}/invoices/{invoiceId}/payOperate", c -> payOperate(c, c.var("invoiceId")));
        s.on("POST", U + "/{rn}/pay/operator", c -> payOperate(c, c.p("id", "")));

        // --- merchant QR plate scanned by a person: the H5 page, then the gateway ---
        s.open("GET", "/qrcode/qr.html", c -> {
            State.Account m = plateOwner(c.state, c.p("paymentCodeNo"));
            if (m == null) return BackendServer.Reply.text("<html><body>收款码未绑定商户</body></html>", "text/html;charset=utf-8");
            String amount = c.p("amount");
            if (amount == null || amount.isEmpty()) {
                String form = "<html><body><h3>" + m.legalName + "</h3><form method='get'>"
                        + "<input type='hidden' name='paymentCodeNo' value='" + c.p("paymentCodeNo") + "'>"
                        + "<input type='hidden' name='registrationName' value='" + c.p("registrationName", "") + "'>"
                        + "<input name='amount' placeholder='金额'><button type='submit'>付款</button></form></body></html>";
                return BackendServer.Reply.text(form, "text/html;charset=utf-8");
            }
            State.Order o = c.state.newOrder("TRADE", m, State.cents(amount), "扫码付款", null);
            String y = State.fmt(o.amount);
            BackendServer.Reply r = BackendServer.Reply.text("", "text/html");
            r.status = 302;
            r.headers.put("Location", "app://pay?tradeNo=" + o.tradeNo + "&merchantId=" + m.id + "&totalAmount=" + y + "&payAmount=" + y + "&redAmount=0");
            return r;
        });
        s.on("POST", GW + "/h5Hqpay", c -> {
            State.Account payer = c.account;
            if (c.p("registrationName") != null && !payer.is(c.p("registrationName"))) return c.fail("用户信息不一致");
            State.Order o = c.state.orderByOutTradeNo(c.p("tradeNo", ""));
            if (o == null) return c.fail("订单不存在");
            // the payment dialog shows the seller's name whether the payment went through or not
            String err = payer.payPassword.equals(c.p("payPWD")) ? c.state.payTrade(o, payer, "HQPAY") : "支付密码错误";
            return err != null ? BackendServer.Reply.envelope("FAIL", err, paidContent(c.state, o)) : c.ok("支付成功", paidContent(c.state, o));
        });

        // --- third-party channels: the channel order, unpaid until the channel's user pays ---
        s.open("GET", "/business-platform.integration.wxpay/tp/wxapp", c -> {
            State.Order o = c.state.orderByOutTradeNo(c.p("outTradeNo", ""));
            JsonObject r = new JsonObject();
            r.addProperty("return_code", o == null ? "FAIL" : "SUCCESS");
            r.addProperty("return_msg", o == null ? "订单不存在" : "OK");
            if (o != null) {
                r.addProperty("outTradeNo", o.outTradeNo);
                r.addProperty("totalFee", State.fmt(o.amount));
                r.addProperty("tradeState", "PAID".equals(o.status) ? "SUCCESS" : "NOTPAY");
            }
            return BackendServer.Reply.text(r.toString(), "application/json;charset=utf-8");
        });
        s.open("GET", "/business-platform.integration.alipay/tp/alipay", c -> {
            State.Order o = c.state.orderByOutTradeNo(c.p("outTradeNo", ""));
            String body = o == null ? "error=订单不存在"
                    : "out_trade_no=" + o.outTradeNo + "&total_amount=" + State.fmt(o.amount) + "&trade_status=" + ("PAID".equals(o.status) ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY");
            return BackendServer.Reply.text(body, "text/plain;charset=utf-8");
        });

        // The channel's paid notification: WeChat Pay (WECHAT) or Alipay (ALIPAY) tells the backend that its
        // user paid the order. The app never calls it; a test, or a person trying by hand, plays the channel.
        s.open("POST", "/channel-paid-notification/{channel}", c -> {
            String channel = c.var("channel");
            if (!"WECHAT".equals(channel) && !"ALIPAY".equals(channel)) return c.fail("未知渠道");
            State.Order o = c.state.orderByOutTradeNo(c.p("outTradeNo", ""));
            String err = o == null ? "订单不存在" : settle(c.state, o, channel);
            return err != null ? c.fail(err) : c.ok("支付成功", o.outTradeNo);
        });
    }

    private static String settle(State st, State.Order o, String channel) {
        return "CHARGE".equals(o.businessType) ? st.payCharge(o, channel) : st.payTrade(o, null, channel);
    }

    private static BackendServer.Reply hqpay(BackendServer.Ctx c) {
        State.Account payer = c.account;
        State.Order o = c.state.orderByOutTradeNo(c.p("outTradeNo", ""));
        if (o == null) return c.fail("订单不存在");
        if (c.p("totalAmount") != null && c.pCents("totalAmount") != o.amount) return c.fail("订单金额不符");
        if ("CHARGE".equals(o.businessType)) return c.fail("充值订单请使用微信或支付宝支付");
        if (o.merchantId == payer.id) return c.fail("不能向自己付款");
        if (!payer.payPassword.equals(c.p("payPWD"))) return c.fail("支付密码错误");
        String err = c.state.payTrade(o, payer, "HQPAY");
        return err != null ? c.fail(err) : c.ok("支付成功", o.tradeNo);
    }

    private static BackendServer.Reply payOperate(BackendServer.Ctx c, String id) {
        State.Order o = c.state.orderById(id);
        if (o == null) return c.fail("订单不存在");
        if (!"PENDING".equals(o.status)) return c.fail("订单已支付或已关闭");
        return c.ok(o.outTradeNo);
    }

    private static State.Account plateOwner(State st, String no) {
        for (State.Account a : st.accounts)
            for (State.PaymentCode p : a.paymentCodes) if (p.paymentCodeNo.equals(no)) return a;
        return null;
    }

    private static JsonObject paidContent(State st, State.Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("totalPrice", State.yuan(o.amount));
        r.addProperty("sellerName", st.byId(o.merchantId).legalName);
        r.addProperty("fundBills", PersonRoutes.payName(o.payMethod));
        return r;
    }

    /** Latest order for a scanned payment code, as both sides poll it. */
    private static JsonObject codeStatus(State st, String code, State.Account who, boolean merchant) {
        State.Order found = null;
        for (State.Order o : st.orders) {
            if (code == null || !code.equals(o.paymentCode)) continue;
            if (merchant ? o.merchantId == who.id : o.payerId == who.id) found = o;
        }
        JsonObject r = new JsonObject();
        if (found == null) {
            r.addProperty("be", 0);
            return r;
        }
        r.addProperty("be", 1);
        r.addProperty("paymentStatus", "PAID".equals(found.status) ? "PAID" : found.status);
        r.addProperty("needPwd", found.needPwd && "PENDING".equals(found.status));
        r.addProperty("totalPrice", State.yuan(found.amount));
        r.addProperty("orderId", String.valueOf(found.id));
        r.addProperty("paymentCode", found.paymentCode);
        r.addProperty("sellerName", st.byId(found.merchantId).legalName);
        if ("PAID".equals(found.status)) r.addProperty("fundBills", PersonRoutes.payName(found.payMethod));
        return r;
    }
}
