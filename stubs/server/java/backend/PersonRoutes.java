/*
 * Stand-in for the app's payment backend, which can't be had here: the private-user side
 * (bills, personal info, bank cards with a BIN check, recharge, withdrawal, red envelopes,
 * home-page banners).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.GW;
import static backend.BackendServer.U;

final class PersonRoutes {
    private PersonRoutes() {}

    static void register(BackendServer s) {
        s.on("GET", U + "/{rn}/invoices", c -> {
            String type = c.p("type");
            long min = c.p("minAmount") == null || c.p("minAmount").isEmpty() ? Long.MIN_VALUE : c.pCents("minAmount");
            long max = c.p("maxAmount") == null || c.p("maxAmount").isEmpty() ? Long.MAX_VALUE : c.pCents("maxAmount");
            long from = Dates.parse(c.p("creationFromTime"), 0);
            long to = Dates.parseEnd(c.p("creationToTime"), Long.MAX_VALUE);
            List<JsonObject> l = new ArrayList<>();
            long in = 0, out = 0;
            for (State.Bill b : c.account.bills) {
                if (type != null && !type.isEmpty() && !type.equalsIgnoreCase(typeOf(b))) continue;
                if (b.amount < min || b.amount > max || b.creationDate < from || b.creationDate > to) continue;
                l.add(billJson(b));
                if (b.income) in += b.amount; else out += b.amount;
            }
            // Trades waiting for this payer (e.g. a pay-code charge above the no-password limit) show as PENDING bills.
            for (State.Order ord : c.state.orders) {
                if (ord.payerId != c.account.id || !"PENDING".equals(ord.status) || !"TRADE".equals(ord.businessType)) continue;
                if (type != null && !type.isEmpty() && !type.equalsIgnoreCase("INVOICE")) continue;
                if (ord.amount < min || ord.amount > max || ord.creationDate < from || ord.creationDate > to) continue;
                l.add(orderJson(c.state, ord));
            }
            l.sort((x, y) -> Long.compare(y.get("dateTime").getAsLong(), x.get("dateTime").getAsLong()));
            if ("ASC".equalsIgnoreCase(c.p("orderRule"))) java.util.Collections.reverse(l);
            JsonArray page = new JsonArray();
            for (JsonObject b : MessageRoutes.page(l, c.pInt("pageNumber", 0), c.pInt("pageSize", 10))) page.add(b);
            JsonObject other = new JsonObject();
            other.addProperty("totalIncome", State.yuan(in));
            other.addProperty("totalExpenditure", State.yuan(out));
            JsonObject o = new JsonObject();
            o.add("page", page);
            o.addProperty("totalNumberOfResults", l.size());
            o.add("otherAttribute", other);
            return c.ok(o);
        });

        s.on("GET", U + "/{rn}/info", c -> {
            State.Account a = c.account;
            JsonObject o = new JsonObject();
            o.addProperty("realName", a.realName);
            o.addProperty("legalName", a.legalName);
            o.addProperty("idCard", a.idCard);
            o.addProperty("sex", a.sex);
            o.addProperty("realNameLevel", !a.realName ? "1" : "PASSED".equals(a.cardPicStatus) ? "3" : "2");   // named; ID photos passed
            o.addProperty("longTerm", a.longTerm);
            o.addProperty("cardPicStatus", a.cardPicStatus);
            o.addProperty("phone", a.phone);
            o.addProperty("email", a.email);
            o.addProperty("nationality", a.nationality);
            o.addProperty("validToDate", a.validToDate);
            long days = (a.validToDate - System.currentTimeMillis()) / 86_400_000L;
            o.addProperty("idCardOutDate", a.longTerm || a.validToDate == 0 ? 0 : (days < 0 ? 1 : 0));
            return c.ok(o);
        });

        // Bank cards.
        s.on("GET", U + "/{rn}/cardbins", c -> {
            State.Bin b = c.state.bin(c.p("bankCardNo"));
            if (b == null) return c.fail("暂不支持该银行卡");
            JsonObject o = new JsonObject();
            o.add("bank", bankJson(b.bankId, b.bankName, b.iconUrl));
            o.addProperty("cardType", b.cardType);
            return c.ok(o);
        });
        s.on("POST", U + "/{rn}/externalAccountReference/bindRedirct", c -> {
            State.Account a = c.account;
            String no = c.p("accNo", "").replace(" ", "");
            State.Bin b = c.state.bin(no);
            if (b == null) return c.fail("暂不支持该银行卡");
            if (!"D".equals(b.cardType)) return c.fail("仅支持储蓄卡");
            for (State.Card x : a.cards) if (x.accountNo.equals(no)) return c.fail("该银行卡已绑定");
            if (a.realName && (!c.p("customerNm", "").equals(a.legalName) || !c.p("certifId", "").equalsIgnoreCase(a.idCard)))
                return c.fail("持卡人信息与实名信息不一致");
            if (!a.realName) {   // binding the first card verifies the real name
                a.legalName = c.p("customerNm");
                a.idCard = c.p("certifId");
                a.realName = true;
            }
            State.Card card = new State.Card();
            card.id = c.state.nextId();
            card.accountNo = no;
            card.cardType = b.cardType;
            card.holder = a.legalName;
            card.bankId = b.bankId;
            card.bankName = b.bankName;
            card.iconUrl = b.iconUrl;
            a.cards.add(card);
            c.state.addMessage(a, "银行卡绑定成功", "已绑定" + b.bankName + "(" + State.tail(no) + ")", "SYSTEM", null, 0);
            // The bank's signing page is skipped: the app is sent straight to its return page.
            return c.ok("绑卡成功", c.p("returnUrl", ""));
        });
        s.on("GET", U + "/{rn}/externalAccountReference", c -> {
            List<JsonObject> l = new ArrayList<>();
            for (State.Card k : c.account.cards) {
                JsonObject o = new JsonObject();
                o.addProperty("id", k.id);
                o.addProperty("cardType", k.cardType);
                o.addProperty("accountNo", k.accountNo);
                o.add("bank", bankJson(k.bankId, k.bankName, k.iconUrl));
                l.add(o);
            }
            return c.ok(MerchantRoutes.pageObject(l, c.pInt("pageNumber", 0), c.pInt("pageSize", 10)));
        });
        // Unbinding follows a captcha check (CaptchaPresenter, codeType CLIENT_UNBIND_CARD).
        s.on("DELETE", U + "/{rn}/externalAccountReference/{cardId}", c -> {
            if (!c.account.captchaPassed) return c.fail("请先完成短信验证");
            for (State.Card k : c.account.cards) {
                if (String.valueOf(k.id).equals(c.var("cardId"))) {
                    c.account.cards.remove(k);
                    c.account.captchaPassed = false;
                    return c.ok("解绑成功", null);
                }
            }
            return c.fail("银行卡不存在");
        });

        // Recharge: creates an order the cashier then pays (see PayRoutes).
        s.on("POST", U + "/{rn}/charges", c -> {
            long amount = MerchantRoutes.offerAmount(c.json);
            if (amount <= 0) return c.fail("充值金额无效");
            State.Order o = c.state.newOrder("CHARGE", c.account, amount, "余额充值", null);
            return c.ok(o.outTradeNo);
        });

        s.on("POST", U + "/{rn}/withdrawals", c -> {
            State.Account a = c.account;
            if (!a.payPassword.equals(c.p("password"))) return c.fail("支付密码错误");
            State.Card card = null;
            for (State.Card k : a.cards)
                if (String.valueOf(k.id).equals(c.p("transferInBankId")) || k.accountNo.equals(c.p("bankAccount"))) card = k;
            if (card == null) return c.fail("请选择已绑定的银行卡");
            long amount = c.pCents("amount");
            String err = c.state.withdraw(a, amount, card.bankName, card.accountNo, card.holder);
            return err != null ? c.fail(err) : c.ok("提现申请已提交", new JsonObject());   // read as an object
        });

        // Red envelopes (amounts in cents, as the readers divide by 100).
        s.on("POST", U + "/{rn}/redEnvelopeBalance", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("redBalance", c.account.redBalance);
            return c.ok(o);
        });
        s.on("POST", U + "/{rn}/redEnvelope/tradeDetail", c -> c.ok(reds(c.account.redReceived)));
        s.on("POST", U + "/{rn}/redEnvelope/detail", c -> c.ok(reds(c.account.redSent)));
        s.on("GET", U + "/{rn}/isRedEnvelopes", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("isRed", String.valueOf(!c.account.redReceived.isEmpty()));
            return c.ok(o);
        });
        s.on("GET", GW + "/activity/redEnvelopes", c -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.state.redActivityId);
            return c.ok(o);
        });
        s.on("GET", U + "/{rn}/bannerPictureList", c -> {
            JsonArray a = new JsonArray();
            for (JsonObject b : c.state.banners) a.add(b);
            return c.ok(a);
        });
    }

    static JsonObject bankJson(int id, String name, String icon) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("bankName", name);
        o.addProperty("iconUrl", icon);
        return o;
    }

    /** Bill type as the person's list names it (INVOICE for a trade). */
    static String typeOf(State.Bill b) {
        return "TRADE".equals(b.businessType) ? "INVOICE" : b.businessType;
    }

    static String businessCn(String type) {
        switch (type) {
            case "INVOICE": return "消费";
            case "CHARGE": return "充值";
            case "WITHDRAW": return "提现";
            case "REFUND": return "退款";
            case "TRANSFER": return "转账";
            default: return "其他";
        }
    }

    static JsonObject billJson(State.Bill b) {
        String type = typeOf(b);
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("dateTime", b.creationDate);
        o.addProperty("title", b.title);
        o.addProperty("type", type);
        o.addProperty("amount", State.yuan(b.amount));
        o.addProperty("amountStr", (b.income ? "+" : "-") + State.fmt(b.amount));
        o.addProperty("businessCn", businessCn(type));
        o.addProperty("status", b.status);
        o.addProperty("txnOpt", b.counterparty);
        o.addProperty("inCome", b.income ? "1" : "2");
        o.addProperty("tradeNo", b.tradeNo);
        if (b.payMethod != null) o.addProperty("fundBills", payName(b.payMethod));
        return o;
    }

    /** An unpaid order seen from the person's side (a pending bill with a pay button). */
    static JsonObject orderJson(State st, State.Order ord) {
        State.Account m = st.byId(ord.merchantId);
        JsonObject o = new JsonObject();
        o.addProperty("id", ord.id);
        o.addProperty("dateTime", ord.creationDate);
        o.addProperty("title", ord.title);
        o.addProperty("type", "TRADE".equals(ord.businessType) ? "INVOICE" : ord.businessType);
        o.addProperty("amount", State.yuan(ord.amount));
        o.addProperty("amountStr", "-" + State.fmt(ord.amount));
        o.addProperty("businessCn", businessCn("INVOICE"));
        o.addProperty("status", ord.status);
        o.addProperty("txnOpt", m == null ? "" : m.legalName);
        o.addProperty("inCome", "2");
        o.addProperty("tradeNo", ord.tradeNo);
        o.addProperty("serviceFeeType", "NONE");   // not a tunnel payment: the detail screen offers the pay button
        return o;
    }

    static String payName(String m) {
        if ("WECHAT".equals(m)) return "微信支付";
        if ("ALIPAY".equals(m)) return "支付宝";
        return "余额支付";
    }

    static JsonArray reds(List<State.Red> list) {
        Map<String, List<State.Red>> days = new LinkedHashMap<>();
        for (State.Red r : list) {
            String day = r.grantDate.length() >= 10 ? r.grantDate.substring(0, 10) : r.grantDate;
            if (!days.containsKey(day)) days.put(day, new ArrayList<State.Red>());
            days.get(day).add(r);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, List<State.Red>> e : days.entrySet()) {
            JsonObject d = new JsonObject();
            long sum = 0;
            JsonArray items = new JsonArray();
            for (State.Red r : e.getValue()) {
                sum += r.totalAmount;
                items.add(BackendServer.GSON.toJsonTree(r));
            }
            d.addProperty("day", e.getKey());
            d.addProperty("num", String.valueOf(e.getValue().size()));
            d.addProperty("sum", sum);
            d.add("dayItems", items);
            a.add(d);
        }
        return a;
    }
}
