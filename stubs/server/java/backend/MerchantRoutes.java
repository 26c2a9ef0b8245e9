/*
 * Stand-in for the app's payment backend, which can't be had here: the merchant side (today's
 * trades, bill summaries, reports, transaction flow, recharges, withdrawals, settlement,
 * enterprise and contact info, payment-code plates).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.M;

final class MerchantRoutes {
    private MerchantRoutes() {}

    static void register(BackendServer s) {
        s.on("GET", M + "/{id}/tradeToday", c -> {
            long from = Dates.dayStart(System.currentTimeMillis());
            int n = 0;
            long sum = 0;
            for (State.Bill b : c.account.bills)
                if ("TRADE".equals(b.businessType) && b.income && b.creationDate >= from) { n++; sum += b.amount; }
            JsonObject o = new JsonObject();
            o.addProperty("num", n);
            o.addProperty("sum", State.yuan(sum));
            return c.ok(o);
        });

        s.on("GET", M + "/{id}/queryBill", c -> {
            long income = 0, outcome = 0, other = 0;
            int sales = 0, refunds = 0, otherCount = 0;
            for (State.Bill b : inRange(c.account, c.p("from"), c.p("to"), c.p("type"))) {
                if ("TRADE".equals(b.businessType) && b.income) { income += b.amount; sales++; }
                else if ("REFUND".equals(b.businessType)) { outcome += b.amount; refunds++; }
                else if (!b.income) outcome += b.amount;
                else { other += b.amount; otherCount++; }
            }
            JsonObject o = new JsonObject();
            o.addProperty("income", State.yuan(income));
            o.addProperty("outcome", State.yuan(outcome));
            o.addProperty("otherAmount", State.yuan(other));
            o.addProperty("otherCount", otherCount);
            o.addProperty("remain", State.yuan(c.account.balance));
            o.addProperty("xssk", sales);
            o.addProperty("xstk", refunds);
            return c.ok(o);
        });
        s.on("GET", M + "/{id}/queryBillItem", c -> c.ok(byPayMethod(inRange(c.account, c.p("from"), c.p("to"), c.p("type")))));

        s.on("GET", M + "/{id}/findBusinessReport", c -> {
            Map<Long, List<State.Bill>> days = tradesByDay(c.account);
            JsonArray all = new JsonArray();
            String month = c.p("date");
            for (Map.Entry<Long, List<State.Bill>> e : days.entrySet()) {
                if (month != null && !month.isEmpty() && !Dates.format(e.getKey(), "yyyy-MM-dd").startsWith(month.length() > 7 ? month.substring(0, 7) : month)) continue;
                long sum = 0;
                for (State.Bill b : e.getValue()) sum += b.amount;
                JsonObject r = new JsonObject();
                r.addProperty("date", e.getKey());
                r.addProperty("amount", State.yuan(sum));
                r.addProperty("count", e.getValue().size());
                r.addProperty("avgAmount", Math.round(sum / (double) e.getValue().size()) / 100.0);
                all.add(r);
            }
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : all) list.add(e);
            JsonArray page = new JsonArray();
            for (JsonElement e : MessageRoutes.page(list, c.pInt("pageNo", 0), c.pInt("pageSize", 10))) page.add(e);
            return c.ok(page);
        });
        s.on("GET", M + "/{id}/findBusinessReportDetail", c -> {
            long day = Dates.dayStart(Dates.parse(c.p("date"), System.currentTimeMillis()));
            List<State.Bill> l = tradesByDay(c.account).get(day);
            return c.ok(byPayMethod(l == null ? new ArrayList<State.Bill>() : l));
        });

        s.on("GET", M + "/{id}/statistics", c -> {
            long from = Dates.parse(c.p("createTimeFrom"), 0);
            long to = Dates.parseEnd(c.p("createTimeTo"), Long.MAX_VALUE);
            Map<String, JsonObject> days = new LinkedHashMap<>();
            for (State.Bill b : c.account.bills) {
                if (!"TRADE".equals(b.businessType) && !"REFUND".equals(b.businessType)) continue;
                String orderType = "REFUND".equals(b.businessType) ? "REFUND" : (b.income ? "SALE" : "BUY");
                if (b.creationDate < from || b.creationDate > to) continue;
                if (!match(c.p("orderType"), orderType) || !match(c.p("payType"), b.payMethod) || !match(c.p("status"), b.status)) continue;
                String day = Dates.format(b.creationDate, "yyyy-MM-dd");
                JsonObject d = days.get(day);
                if (d == null) {
                    d = new JsonObject();
                    d.addProperty("day", day);
                    d.add("dayItems", new JsonArray());
                    d.addProperty("sum", 0.0);
                    days.put(day, d);
                }
                JsonObject w = new JsonObject();
                w.addProperty("amt", State.fmt(b.amount));
                w.addProperty("orderType", orderType);
                w.addProperty("outTradeNo", b.outTradeNo);
                w.addProperty("payType", payName(b.payMethod));   // the method's name, as the rows' icons match it
                w.addProperty("paymentStatus", "PAID");
                w.addProperty("refundStatus", "REFUND".equals(b.businessType) ? "SUCCESS" : "NONE");
                w.addProperty("status", b.status);
                w.addProperty("time", Dates.format(b.creationDate, "yyyy-MM-dd HH:mm:ss"));
                w.addProperty("tradeNo", b.tradeNo);
                w.addProperty("tunelType", b.payMethod);
                d.getAsJsonArray("dayItems").add(w);
                double sum = d.get("sum").getAsDouble() + (b.income ? 1 : -1) * State.yuan(b.amount);
                d.addProperty("sum", String.format("%.2f", sum));
                d.addProperty("num", String.valueOf(d.getAsJsonArray("dayItems").size()));
            }
            // pageNo counts from 1 here (WaterActivity).
            List<JsonObject> l = new ArrayList<>(days.values());
            JsonArray out = new JsonArray();
            for (JsonObject d : MessageRoutes.page(l, c.pInt("pageNo", 1) - 1, c.pInt("pageSize", 20))) out.add(d);
            return c.ok(out);
        });

        // Balance details (AmountActivity): every bill with the balance after it, newest first.
        s.on("GET", M + "/{id}/balances", MerchantRoutes::balances);
        s.on("GET", BackendServer.U + "/{rn}/balance/details", MerchantRoutes::balances);

        // Recharges.
        s.on("GET", M + "/{id}/card", c -> c.ok(c.state.platformCard));
        s.on("GET", M + "/{id}/charges", c -> {
            long from = Dates.parse(c.p("payFromTime"), 0);
            long to = Dates.parseEnd(c.p("payToTime"), Long.MAX_VALUE);
            List<JsonObject> l = new ArrayList<>();
            for (State.Bill b : c.account.bills) {
                if (!"CHARGE".equals(b.businessType) || b.creationDate < from || b.creationDate > to) continue;
                if (!match(c.p("chargeType"), b.chargeType)) continue;
                JsonObject r = new JsonObject();
                r.addProperty("id", b.id);
                r.addProperty("tradeNo", b.tradeNo);
                r.addProperty("chargeOperator", c.account.registrationName);
                r.addProperty("chargeType", b.chargeType);
                r.addProperty("creationDate", b.creationDate);
                r.addProperty("payedPrice", State.yuan(b.amount));
                JsonArray pays = new JsonArray();
                JsonObject p = new JsonObject();
                p.addProperty("bankName", b.counterparty);
                pays.add(p);
                r.add("payments", pays);
                l.add(r);
            }
            return c.ok(pageObject(l, c.pInt("pageNumber", 0), c.pInt("pageSize", 10)));
        });
        s.on("POST", M + "/{id}/charges", c -> {
            long amount = offerAmount(c.json);
            if (amount <= 0) return c.fail("充值金额无效");
            State.Order o = c.state.newOrder("CHARGE", c.account, amount, "商户充值", null);
            return c.ok(o.outTradeNo);
        });

        // Withdrawals to the settlement card.
        s.on("GET", M + "/{id}/withdrawals", c -> {
            long from = Dates.parse(c.p("creationFromTime"), 0);
            long to = Dates.parseEnd(c.p("creationToTime"), Long.MAX_VALUE);
            List<JsonObject> l = new ArrayList<>();
            for (State.Bill b : c.account.bills) {
                if (!"WITHDRAW".equals(b.businessType) || b.creationDate < from || b.creationDate > to) continue;
                JsonObject r = new JsonObject();
                r.addProperty("id", b.id);
                r.addProperty("amount", State.yuan(b.amount));
                r.addProperty("bank", b.bank);
                r.addProperty("bankAccount", b.bankAccount);
                r.addProperty("bankAccountName", b.bankAccountName);
                r.addProperty("creationDate", b.creationDate);
                r.addProperty("withdrawalStatus", b.status);
                l.add(r);
            }
            return c.ok(pageObject(l, c.pInt("pageNumber", 0), c.pInt("pageSize", 10)));
        });
        s.on("POST", M + "/{id}/withdrawals", c -> {
            if (!c.account.payPassword.equals(c.p("password"))) return c.fail("支付密码错误");
            long amount = c.pCents("amount");
            JsonObject st = c.account.settle;
            String err = c.state.withdraw(c.account, amount, st.getAsJsonObject("bank").get("bankName").getAsString(),
                    st.get("settleBankAccount").getAsString(), st.get("settleBankAccountName").getAsString());
            if (err != null) return c.fail(err);
            JsonObject o = new JsonObject();
            o.addProperty("amount", State.yuan(amount));
            return c.ok("提现申请已提交", o);
        });

        s.on("GET", M + "/{id}/info/settle", c -> c.ok(c.account.settle));
        s.on("GET", M + "/{id}/info/basic", c -> {
            JsonObject o = c.account.enterprise.deepCopy();
            o.addProperty("legalName", c.account.legalName);
            o.addProperty("registrationName", c.account.registrationName);
            return c.ok(o);
        });
        s.on("GET", M + "/{id}/info/contact", c -> c.ok(c.account.contact));

        // Payment-code plates.
        s.on("GET", M + "/{id}/paymentCode", c -> {
            JsonArray a = new JsonArray();
            for (State.PaymentCode p : MessageRoutes.page(c.account.paymentCodes, c.pInt("pageNo", 0), c.pInt("pageSize", 10)))
                a.add(BackendServer.GSON.toJsonTree(p));
            return c.ok(a);
        });
        s.on("POST", M + "/{id}/binding/paymentCode", c -> {
            String no = c.p("paymentCodeNo", "").trim();
            if (no.isEmpty()) return c.fail("收款码编号为空");
            for (State.Account a : c.state.accounts)
                for (State.PaymentCode p : a.paymentCodes)
                    if (p.paymentCodeNo.equals(no)) return c.fail(a == c.account ? "该收款码已绑定本商户" : "该收款码已被其他商户绑定");
            State.PaymentCode p = new State.PaymentCode();
            p.paymentCodeNo = no;
            p.paymentMethod = "HQPAY,WXPAY,ALIPAY,UNIONPAY";
            p.legalName = c.account.legalName;
            c.account.paymentCodes.add(p);
            return c.ok("绑定成功", "收款码" + no + "绑定成功");
        });
        s.on("POST", M + "/{id}/unBinding/paymentCode", c -> {
            String no = c.p("paymentCodeNo", "").trim();
            for (State.PaymentCode p : c.account.paymentCodes) {
                if (p.paymentCodeNo.equals(no)) {
                    c.account.paymentCodes.remove(p);
                    return c.ok("解绑成功", "收款码" + no + "已解绑");
                }
            }
            return c.fail("收款码不存在");
        });
    }

    /** Bills from creationFromTime to creationToTime; the balance after each is worked back from today's balance. */
    static BackendServer.Reply balances(BackendServer.Ctx c) {
        long from = Dates.parse(c.p("creationFromTime"), 0);
        long to = Dates.parseEnd(c.p("creationToTime"), Long.MAX_VALUE);
        long after = c.account.balance;
        List<JsonObject> l = new ArrayList<>();
        for (State.Bill b : c.account.bills) {
            if (b.creationDate >= from && b.creationDate <= to) {
                JsonObject r = new JsonObject();
                r.addProperty("tallyStatus", b.tallyStatus);
                r.addProperty("creationDate", b.creationDate);
                r.addProperty("balance", State.yuan(after));
                r.addProperty("amount", State.yuan(b.income ? b.amount : -b.amount));
                r.addProperty("id", b.id);
                r.addProperty("outTradeNo", b.outTradeNo);
                r.addProperty("buyerAccount", b.counterparty);
                r.addProperty("tradeNo", b.tradeNo);
                l.add(r);
            }
            after -= b.income ? b.amount : -b.amount;
        }
        return c.ok(pageObject(l, c.pInt("pageNumber", 0), c.pInt("pageSize", 10)));
    }

    static boolean match(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equalsIgnoreCase("ALL") || filter.equalsIgnoreCase(value);
    }

    /** Sum of offers[].unitPrice × quantity (yuan) in cents. */
    static long offerAmount(JsonObject body) {
        if (body == null) return 0;
        JsonObject inv = body.has("invoice") ? body.getAsJsonObject("invoice") : body;
        long total = 0;
        for (JsonElement e : inv.getAsJsonArray("offers")) {
            JsonObject o = e.getAsJsonObject();
            int q = o.has("quantity") ? o.get("quantity").getAsInt() : 1;
            total += State.cents(o.get("unitPrice").getAsString()) * q;
        }
        return total;
    }

    static JsonObject pageObject(List<JsonObject> all, int pageIndex, int size) {
        JsonArray page = new JsonArray();
        for (JsonObject o : MessageRoutes.page(all, pageIndex, size)) page.add(o);
        JsonObject o = new JsonObject();
        o.add("page", page);
        o.addProperty("totalNumberOfResults", all.size());
        return o;
    }

    /** Bills in the range and of the pay type: TUNNEL_PAY the outside channels (WeChat, Alipay), NORMAL_PAY the wallet's own. */
    static List<State.Bill> inRange(State.Account a, String from, String to, String type) {
        long f = Dates.parse(from, 0), t = Dates.parseEnd(to, Long.MAX_VALUE);
        List<State.Bill> l = new ArrayList<>();
        for (State.Bill b : a.bills) {
            String payType = "WECHAT".equals(b.payMethod) || "ALIPAY".equals(b.payMethod) ? "TUNNEL_PAY" : "NORMAL_PAY";
            if (b.creationDate >= f && b.creationDate <= t && match(type, payType)) l.add(b);
        }
        return l;
    }

    /** Incoming trades grouped by day start, newest day first. */
    static Map<Long, List<State.Bill>> tradesByDay(State.Account a) {
        Map<Long, List<State.Bill>> m = new LinkedHashMap<>();
        for (State.Bill b : a.bills) {
            if (!"TRADE".equals(b.businessType) || !b.income) continue;
            long d = Dates.dayStart(b.creationDate);
            if (!m.containsKey(d)) m.put(d, new ArrayList<State.Bill>());
            m.get(d).add(b);
        }
        return m;
    }

    /** A pay method's name on the merchant's screens: the wallet's own pay as BillItemAdapter's third row names it. */
    static String payName(String m) {
        return "HQPAY".equals(m) ? "\u73af\u7403\u6c47\u901a" : PersonRoutes.payName(m);
    }

    static JsonArray byPayMethod(List<State.Bill> bills) {
        Map<String, long[]> m = new LinkedHashMap<>();
        for (State.Bill b : bills) {
            if (!"TRADE".equals(b.businessType) || !b.income) continue;
            long[] v = m.get(b.payMethod);
            if (v == null) m.put(b.payMethod, v = new long[2]);
            v[0]++;
            v[1] += b.amount;
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, long[]> e : m.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("payMethod", payName(e.getKey()));   // the method's name, as the rows' icons match it
            o.addProperty("count", e.getValue()[0]);
            o.addProperty("amount", State.yuan(e.getValue()[1]));
            a.add(o);
        }
        return a;
    }
}
