/*
 * Stand-in for the app's payment backend, which can't be had here: push messages (paged list,
 * unread count, read receipt) and the bill details a message opens.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.M;
import static backend.BackendServer.U;

final class MessageRoutes {
    private MessageRoutes() {}

    static void register(BackendServer s) {
        s.on("GET", M + "/{id}/pushMessage/countUnRead", c -> c.ok(count(c.account)));
        s.on("GET", U + "/{rn}/pushMessage/countUnRead", c -> c.ok(count(c.account)));
        s.on("GET", M + "/{id}/pushMessage", c -> c.ok(list(c)));
        s.on("GET", U + "/{rn}/pushMessage", c -> c.ok(list(c)));
        s.on("PUT", M + "/{id}/pushMessage/{msgId}", c -> read(c));
        s.on("PUT", U + "/{rn}/pushMessage/{msgId}", c -> read(c));

        // Bill details opened from a message (merchant: by business type; person: one shape).
        s.on("GET", M + "/{id}/invoices/{orderId}", c -> detail(c, "TRADE"));
        s.on("GET", M + "/{id}/charges/{orderId}", c -> detail(c, "CHARGE"));
        s.on("GET", M + "/{id}/refundBills/{orderId}", c -> detail(c, "REFUND"));
        s.on("GET", M + "/{id}/withdrawals/{orderId}", c -> detail(c, "WITHDRAW"));
        s.on("GET", M + "/{id}/agencyOrVirement/{orderId}", c -> detail(c, "AGENCY"));
        s.on("GET", U + "/{rn}/invoices/TRANSFER/{orderId}", c -> {
            State.Bill b = findBill(c.account, c.var("orderId"));
            if (b != null) return c.ok(PersonRoutes.billJson(b));
            State.Order o = c.state.orderById(c.var("orderId"));
            return o == null ? c.fail("账单不存在") : c.ok(PersonRoutes.orderJson(c.state, o));
        });
    }

    static JsonObject count(State.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("count", a.unread());
        return o;
    }

    static JsonObject list(BackendServer.Ctx c) {
        List<State.Message> all = c.account.messages;
        JsonArray page = new JsonArray();
        for (State.Message m : page(all, c.pInt("pageNumber", 0), c.pInt("pageSize", 10))) page.add(json(m));
        JsonObject o = new JsonObject();
        o.add("page", page);
        o.addProperty("totalNumberOfResults", all.size());
        return o;
    }

    static <T> List<T> page(List<T> all, int pageIndex, int size) {
        int from = Math.max(0, pageIndex) * size;
        if (size <= 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static JsonObject json(State.Message m) {
        JsonObject extras = new JsonObject();
        extras.addProperty("amount", State.yuan(m.amount));
        if (m.orderId != null) extras.addProperty("orderId", m.orderId);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("msgTitle", m.title);
        o.addProperty("msgContent", m.content);
        o.addProperty("creationDate", m.creationDate);
        o.addProperty("view", m.view);
        o.addProperty("extrasparam", extras.toString());
        o.addProperty("businessType", m.businessType);
        return o;
    }

    private static BackendServer.Reply read(BackendServer.Ctx c) {
        for (State.Message m : c.account.messages) {
            if (String.valueOf(m.id).equals(c.var("msgId"))) {
                m.view = true;
                return c.ok("已读", null);
            }
        }
        return c.fail("消息不存在");
    }

    static State.Bill findBill(State.Account a, String key) {
        for (State.Bill b : a.bills)
            if (key.equals(b.tradeNo) || key.equals(String.valueOf(b.id)) || key.equals(b.outTradeNo)) return b;
        return null;
    }

    private static BackendServer.Reply detail(BackendServer.Ctx c, String type) {
        State.Bill b = findBill(c.account, c.var("orderId"));
        State.Order o = c.state.orderById(c.var("orderId"));
        if (b == null && o == null) return c.fail("账单不存在");
        JsonObject j = new JsonObject();
        if (b == null) {   // an unpaid order
            j.addProperty("id", o.id);
            j.addProperty("tradeNo", o.tradeNo);
            j.addProperty("title", o.title);
            j.addProperty("description", o.title);
            j.addProperty("totalPrice", State.yuan(o.amount));
            j.addProperty("payedPrice", 0.0);
            j.addProperty("status", o.status);
            j.addProperty("creationDate", o.creationDate);
            return c.ok(j);
        }
        double amt = State.yuan(b.amount);
        j.addProperty("id", b.id);
        j.addProperty("tradeNo", b.tradeNo);
        j.addProperty("title", b.title);
        j.addProperty("description", b.title);
        j.addProperty("creationDate", b.creationDate);
        j.addProperty("status", b.status);
        switch (type) {
            case "CHARGE":
                j.addProperty("payedPrice", amt);
                j.addProperty("chargeType", b.chargeType);
                j.addProperty("chargeOperator", c.account.registrationName);
                JsonArray pays = new JsonArray();
                JsonObject p = new JsonObject();
                p.addProperty("bankName", b.counterparty);
                pays.add(p);
                j.add("payments", pays);
                break;
            case "WITHDRAW":
                j.addProperty("amount", amt);
                j.addProperty("withdrawalStatus", b.status);
                j.addProperty("bankAccountName", b.bankAccountName);
                j.addProperty("bankAccount", b.bankAccount);
                j.addProperty("bank", b.bank);
                break;
            default:
                j.addProperty("totalPrice", amt);
        }
        return c.ok(j);
    }
}
