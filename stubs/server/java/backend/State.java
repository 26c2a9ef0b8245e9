/*
 * Stand-in for the app's payment backend, which can't be had here: the in-memory state
 * (accounts, bills, messages, orders, tokens, captchas) and the operations that change it.
 * Money is kept in cents; the wire shows yuan (cents / 100.0) except where the app reads cents.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class State {

    public static final class Account {
        String type;              // MERCHANT or PERSON
        int id;
        String registrationName;
        String legalName;
        String phone;
        String email;
        String password;          // login password (merchant: the "admin" user's)
        String payPassword;
        long balance;             // cents
        long redBalance;          // cents
        String idCard;
        boolean realName;
        boolean longTerm;
        long validToDate;
        int sex;
        String nationality;
        String[] questions = new String[3];
        String[] answers = new String[3];
        List<Card> cards = new ArrayList<>();
        List<PaymentCode> paymentCodes = new ArrayList<>();
        List<Bill> bills = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<Red> redReceived = new ArrayList<>();
        List<Red> redSent = new ArrayList<>();
        JsonObject settle = new JsonObject();     // merchant settlement data (card, cycle...)
        JsonObject contact = new JsonObject();    // merchant contacts (ContactBean)
        JsonObject enterprise = new JsonObject(); // merchant basic info (EnterPriseBean)
        String cardPicStatus;                     // ID-card photos: null = none, WAITING, PASSED, DENIED (as the app reads it)
        transient boolean captchaPassed;          // set by a captcha check, used by the next identity check

        boolean merchant() { return "MERCHANT".equals(type); }

        boolean is(String who) { return String.valueOf(id).equals(who) || registrationName.equals(who); }

        int unread() {
            int n = 0;
            for (Message m : messages) if (!m.view) n++;
            return n;
        }
    }

    public static final class Card {
        int id;
        String accountNo;
        String cardType = "D";       // D = debit (储蓄卡), C = credit, as the app reads it
        String holder;
        int bankId;
        String bankName;
        String iconUrl;
    }

    public static final class PaymentCode {
        String paymentCodeNo;
        String paymentMethod;
        String legalName;
    }

    public static final class Bill {
        int id;
        String businessType;      // TRADE, CHARGE, WITHDRAW, REFUND, TRANSFER, AGENCY
        String tradeNo;
        String outTradeNo;
        long amount;              // cents, positive
        boolean income;
        String status = "SUCCESS";
        long creationDate;
        String title;
        String counterparty;
        String payMethod;         // HQPAY, WECHAT, ALIPAY
        String chargeType;        // ONLINE, OFFLINEBYCARD, OFFLINEBYHAND
        String bank;
        String bankAccount;
        String bankAccountName;
        String tallyStatus;
        int daysAgo;              // seed only: creationDate = now - daysAgo days
    }

    public static final class Message {
        int id;
        String title;
        String content;
        long creationDate;
        boolean view;
        String businessType;
        String orderId;
        long amount;
        int daysAgo;              // seed only
    }

    public static final class Red {
        String name;
        String validityDate;
        String grantDate;
        long totalAmount;         // cents
    }

    public static final class Bin {
        String prefix;
        int bankId;
        String bankName;
        String iconUrl;
        String cardType;
    }

    /** An order waiting to be paid (trade, charge) or already paid. */
    public static final class Order {
        int id;
        String outTradeNo;
        String tradeNo;
        int merchantId;           // payee for a trade; the charging account for a charge
        int payerId;              // 0 = not known yet
        long amount;
        String status = "PENDING";
        String title;
        String businessType;      // TRADE or CHARGE
        String paymentCode;
        boolean needPwd;
        String payMethod;
        long creationDate;
    }

    // --- seeded ---
    List<Account> accounts = new ArrayList<>();
    List<Bin> bins = new ArrayList<>();
    JsonObject appVersion = new JsonObject();
    JsonObject platformCard = new JsonObject();
    List<JsonObject> banners = new ArrayList<>();
    int redActivityId;
    long noPasswordLimit = 20000;   // micropay above this many cents needs the pay password

    // --- runtime ---
    transient Map<String, Account> tokens = new HashMap<>();
    transient Map<String, String> captchas = new HashMap<>();
    transient Map<String, Account> verifyTokens = new HashMap<>();
    transient Map<String, Account> userPayCodes = new HashMap<>();
    transient List<Order> orders = new ArrayList<>();
    transient int seq = 1000;
    transient List<Push> pushes = new ArrayList<>();
    transient SecureRandom random = new SecureRandom();
    transient String seedDir = ".";

    static State load(String file) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            State s = BackendServer.GSON.fromJson(r, State.class);
            s.tokens = new HashMap<>();
            s.pushes = new ArrayList<>();
            s.captchas = new HashMap<>();
            s.verifyTokens = new HashMap<>();
            s.userPayCodes = new HashMap<>();
            s.orders = new ArrayList<>();
            s.random = new SecureRandom();
            s.seq = 1000;
            java.nio.file.Path parent = Paths.get(file).toAbsolutePath().getParent();
            s.seedDir = parent == null ? "." : parent.toString();
            long now = System.currentTimeMillis();
            long inDay = now - Dates.dayStart(now);   // the seeded minutes never move an item out of its day (in the app's zone)
            for (Account a : s.accounts) {
                for (Bill b : a.bills) if (b.creationDate == 0) b.creationDate = now - b.daysAgo * 86_400_000L - Math.min(60_000L * b.id % 3_600_000L, inDay);
                for (Message m : a.messages) if (m.creationDate == 0) m.creationDate = now - m.daysAgo * 86_400_000L - Math.min(60_000L * m.id % 3_600_000L, inDay);
                a.bills.sort((x, y) -> Long.compare(y.creationDate, x.creationDate));
                a.messages.sort((x, y) -> Long.compare(y.creationDate, x.creationDate));
                for (Bill b : a.bills) s.seq = Math.max(s.seq, b.id);
                for (Message m : a.messages) s.seq = Math.max(s.seq, m.id);
                for (Card c : a.cards) s.seq = Math.max(s.seq, c.id);
                s.seq = Math.max(s.seq, a.id);
            }
            return s;
        }
    }

    // --- helpers ---
    int nextId() { return ++seq; }

    String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String randomToken() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append(Integer.toHexString(random.nextInt(16)));
        return b.toString();
    }

    String newTradeNo() {
        return Dates.format(System.currentTimeMillis(), "yyyyMMddHHmmss") + randomDigits(6);
    }

    static double yuan(long cents) { return cents / 100.0; }

    /** "12.5" (yuan) → 1250 cents. */
    static long cents(String yuan) {
        if (yuan == null || yuan.trim().isEmpty()) return 0;
        return Math.round(Double.parseDouble(yuan.trim().replace(",", "")) * 100);
    }

    Account byName(String who) {
        if (who == null) return null;
        for (Account a : accounts) if (a.is(who)) return a;
        return null;
    }

    Account byId(int id) {
        for (Account a : accounts) if (a.id == id) return a;
        return null;
    }

    Account byPhone(String phone) {
        for (Account a : accounts) if (phone != null && phone.equals(a.phone)) return a;
        return null;
    }

    Account byToken(String header) {
        if (header == null) return null;
        String t = header.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        return tokens.get(t);
    }

    String login(Account a) {
        String t = randomToken();
        tokens.put(t, a);
        return t;
    }

    /** Generates a captcha for a key (registration name or phone) and writes it to the log, as the SMS would carry it. */
    String sendCaptcha(String key, String phone) {
        String code = randomDigits(6);
        captchas.put(key, code);
        BackendServer.log("captcha for " + (phone != null ? phone : key) + ": " + code);
        return code;
    }

    /** For tests: the captcha last sent for a key (registration name, or "phone:" + number), or null. */
    public synchronized String captcha(String key) {
        return captchas.get(key);
    }

    /** For tests: an account's pay password, phone, email and answers, by registration name. */
    public synchronized String[] security(String name) {
        Account a = byName(name);
        return new String[] {a.payPassword, a.phone, a.email, a.answers[0], a.answers[1], a.answers[2]};
    }

    boolean checkCaptcha(String key, String code) {
        return code != null && code.equals(captchas.get(key));
    }

    /** A one-time token proving a verification step passed; later "token"/"{code}" params carry it. */
    String issueVerifyToken(Account a) {
        String t = randomToken();
        verifyTokens.put(t, a);
        return t;
    }

    boolean useVerifyToken(Account a, String t) {
        if (t == null || verifyTokens.get(t) != a) return false;
        verifyTokens.remove(t);
        return true;
    }

    Order orderByOutTradeNo(String no) {
        for (Order o : orders) if (o.outTradeNo.equals(no) || (o.tradeNo != null && o.tradeNo.equals(no))) return o;
        return null;
    }

    Order orderById(String id) {
        for (Order o : orders) if (String.valueOf(o.id).equals(id) || o.outTradeNo.equals(id) || o.tradeNo.equals(id)) return o;
        return null;
    }

    Order newOrder(String businessType, Account merchant, long amount, String title, String outTradeNo) {
        Order o = new Order();
        o.id = nextId();
        o.outTradeNo = outTradeNo != null ? outTradeNo : "OT" + newTradeNo();
        o.tradeNo = newTradeNo();
        o.merchantId = merchant.id;
        o.amount = amount;
        o.title = title;
        o.businessType = businessType;
        o.creationDate = System.currentTimeMillis();
        orders.add(o);
        return o;
    }

    // --- operations that move money ---

    Bill addBill(Account a, String type, long amount, boolean income, String title, String counterparty, String tradeNo, String outTradeNo) {
        Bill b = new Bill();
        b.id = nextId();
        b.businessType = type;
        b.amount = amount;
        b.income = income;
        b.title = title;
        b.counterparty = counterparty;
        b.tradeNo = tradeNo;
        b.outTradeNo = outTradeNo;
        b.creationDate = System.currentTimeMillis();
        a.bills.add(0, b);
        return b;
    }

    Message addMessage(Account a, String title, String content, String businessType, String orderId, long amount) {
        Message m = new Message();
        m.id = nextId();
        m.title = title;
        m.content = content;
        m.creationDate = System.currentTimeMillis();
        m.businessType = businessType;
        m.orderId = orderId;
        m.amount = amount;
        a.messages.add(0, m);
        pushes.add(new Push(a.registrationName, m));
        return m;
    }

    /**
     * A push the backend hands to the push service for a new message, addressed to the alias the
     * app sets at login (the registration name). The service delivers each extras map to the app as
     * the JSON text of its EXTRA: the notification's, and the custom message's.
     */
    public static final class Push {
        public final String alias;
        public final String notificationExtras;
        public final String messageExtras;

        Push(String alias, Message m) {
            JsonObject extras = new JsonObject();
            extras.addProperty("", m.id);   // the message id, under the key the app's receiver reads
            if (m.orderId != null) extras.addProperty("orderId", m.orderId);
            extras.addProperty("businessType", m.businessType);
            JsonObject notification = new JsonObject();
            notification.addProperty("androidNotification extras key", extras.toString());
            JsonObject message = new JsonObject();
            message.addProperty("message extras key", extras.toString());
            this.alias = alias;
            this.notificationExtras = notification.toString();
            this.messageExtras = message.toString();
        }
    }

    /** The pushes sent so far to an alias, newest last. */
    public synchronized List<Push> pushesTo(String alias) {
        List<Push> out = new ArrayList<>();
        for (Push p : pushes) if (p.alias.equals(alias)) out.add(p);
        return out;
    }

    /**
     * Pays a trade order: payer (may be null for an outside channel) to the order's merchant.
     * Returns an error text, or null when paid.
     */
    String payTrade(Order o, Account payer, String payMethod) {
        if (!"PENDING".equals(o.status)) return "订单已支付或已关闭";
        Account merchant = byId(o.merchantId);
        if (payer != null) {
            if (payer.balance < o.amount) return "余额不足";
            payer.balance -= o.amount;
            Bill pb = addBill(payer, "TRADE", o.amount, false, o.title, merchant.legalName, o.tradeNo, o.outTradeNo);
            pb.payMethod = payMethod;
            pb.tallyStatus = "BALANCE_PAYMENT_SUCCESS";
            addMessage(payer, "支付成功", "您向" + merchant.legalName + "支付" + fmt(o.amount) + "元", "TRADE", o.tradeNo, o.amount);
            o.payerId = payer.id;
        }
        merchant.balance += o.amount;
        Bill mb = addBill(merchant, "TRADE", o.amount, true, o.title, payer != null ? payer.registrationName : payMethod, o.tradeNo, o.outTradeNo);
        mb.payMethod = payMethod;
        mb.tallyStatus = "BALANCE_PAYMENT_SUCCESS";
        addMessage(merchant, "收款成功", "收到" + (payer != null ? payer.registrationName : payMethod) + "付款" + fmt(o.amount) + "元", "TRADE", o.tradeNo, o.amount);
        o.status = "PAID";
        o.payMethod = payMethod;
        return null;
    }

    /** Completes a charge order: the account's balance rises. */
    String payCharge(Order o, String payMethod) {
        if (!"PENDING".equals(o.status)) return "订单已支付或已关闭";
        Account a = byId(o.merchantId);
        a.balance += o.amount;
        Bill b = addBill(a, "CHARGE", o.amount, true, "充值", PersonRoutes.payName(payMethod), o.tradeNo, o.outTradeNo);
        b.payMethod = payMethod;
        b.chargeType = "ONLINE";
        b.tallyStatus = "CHARGE_PAYMENT_SUCCESS";
        addMessage(a, "充值成功", "充值" + fmt(o.amount) + "元已到账", "CHARGE", o.tradeNo, o.amount);
        o.status = "PAID";
        o.payMethod = payMethod;
        return null;
    }

    /** Withdrawal to a bank card; the caller has checked the pay password. */
    String withdraw(Account a, long amount, String bank, String bankAccount, String holder) {
        if (amount <= 0) return "提现金额无效";
        if (a.balance < amount) return "余额不足";
        a.balance -= amount;
        Bill b = addBill(a, "WITHDRAW", amount, false, "提现", bank, newTradeNo(), null);
        b.bank = bank;
        b.bankAccount = bankAccount;
        b.bankAccountName = holder;
        b.tallyStatus = "WITHDRAW_APPLY";
        addMessage(a, "提现申请已受理", "提现" + fmt(amount) + "元至" + bank + "(" + tail(bankAccount) + ")", "WITHDRAW", b.tradeNo, amount);
        return null;
    }

    static String fmt(long cents) { return String.format("%.2f", cents / 100.0); }

    static String tail(String no) { return no == null || no.length() < 4 ? no : no.substring(no.length() - 4); }

    Bin bin(String cardNo) {
        Bin best = null;
        if (cardNo == null) return null;
        for (Bin b : bins)
            if (cardNo.startsWith(b.prefix) && (best == null || b.prefix.length() > best.prefix.length())) best = b;
        return best;
    }
}
