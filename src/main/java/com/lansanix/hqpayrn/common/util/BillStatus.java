/*
 * Turns server codes for transaction status, pay channel, amount type and transfer mode into
 * localized strings and icon resources, and checks passwords, pay passwords and usernames. Eleven
 * static fields hold nine distinct maps built once in the static initializer, since the two alias
 * fields share objects. Each map goes from an uppercase code to a string resource id. Callers
 * reach everything through the Companion helper, whose *Text methods resolve a code against one
 * map with ToastExtKt.getString. getStatusText picks the map from the transaction type. The outer
 * getters for the common, process, simple, refund and settled maps each return a differently named
 * field. The matching helper getters call a differently named outer getter, so each helper getter
 * ends at the field of its own name.
 */
package com.lansanix.hqpayrn.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.model.TransactionType;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.Locale;

public final class BillStatus {
    /**
     * Keys are uppercase codes and values are string resource ids, with several codes often
     * sharing one id. The getters hand out these mutable HashMap instances themselves, so a change
     * made through any getter is seen by every later lookup.
     */
    private static final HashMap<String, Integer> agencyStatus;
    private static final HashMap<String, Integer> chargeStatus;
    /**
     * The single helper instance; getStatusText also calls back through it rather than through
     * this.
     */
    public static final BillStatusHelper Companion = new BillStatusHelper(null);
    private static final HashMap<String, Integer> commonStatus;
    private static final HashMap<String, Integer> payChannel;
    private static final HashMap<String, Integer> pendingStatus;
    private static final HashMap<String, Integer> pendingStatusAlias;
    private static final HashMap<String, Integer> processStatus;
    private static final HashMap<String, Integer> refundStatus;
    private static final HashMap<String, Integer> refundStatusAlias;
    private static final HashMap<String, Integer> settledStatus;
    private static final HashMap<String, Integer> simpleStatus;

    static {
        // SUCCESS and CLOSE share one label, and INVALID, FAILD and REFUNDED share another.
        // OUT_DATED has its own variant of that failure label.
        commonStatus = MapsKt.hashMapOf(new Pair<>("PENDING", Integer.valueOf(R.string.person_bill_status1)), new Pair<>("TOBECONFIRM", Integer.valueOf(R.string.person_bill_status2)), new Pair<>("PROCESSING", Integer.valueOf(R.string.person_bill_status3)), new Pair<>("SUCCESS", Integer.valueOf(R.string.person_bill_status4)), new Pair<>("CLOSE", Integer.valueOf(R.string.person_bill_status4)), new Pair<>("INVALID", Integer.valueOf(R.string.person_bill_status6)), new Pair<>("FAILD", Integer.valueOf(R.string.person_bill_status6)), new Pair<>("REFUNDED", Integer.valueOf(R.string.person_bill_status6)), new Pair<>("OUT_DATED", Integer.valueOf(R.string.person_bill_status6_1)));
        // FAILURE and FAILD resolve to the same label, so either spelling from the server displays
        // identically.
        processStatus = MapsKt.hashMapOf(new Pair<>("INVALID", Integer.valueOf(R.string.person_bill_status7)), new Pair<>("PENDING", Integer.valueOf(R.string.person_bill_status8)), new Pair<>("PROCESS", Integer.valueOf(R.string.person_bill_status9)), new Pair<>("SUCCESS", Integer.valueOf(R.string.person_bill_status10)), new Pair<>("FAILURE", Integer.valueOf(R.string.person_bill_status11)), new Pair<>("FAILD", Integer.valueOf(R.string.person_bill_status11)));
        simpleStatus = MapsKt.hashMapOf(new Pair<>("WAITING", Integer.valueOf(R.string.person_bill_status12)), new Pair<>("SUCCESS", Integer.valueOf(R.string.person_bill_status13)), new Pair<>("FALSE", Integer.valueOf(R.string.person_bill_status14)));
        pendingStatus = MapsKt.hashMapOf(new Pair<>("PENDING", Integer.valueOf(R.string.person_bill_status15)), new Pair<>("SUCCESS", Integer.valueOf(R.string.person_bill_status16)), new Pair<>("FAILD", Integer.valueOf(R.string.person_bill_status17)), new Pair<>("INVALID", Integer.valueOf(R.string.person_bill_status7)));
        // PENDING reuses the commonStatus label, and INVALID shares person_bill_status7 with
        // processStatus, pendingStatus and agencyStatus.
        refundStatus = MapsKt.hashMapOf(new Pair<>("PENDING", Integer.valueOf(R.string.person_bill_status1)), new Pair<>("SUCCESS", Integer.valueOf(R.string.person_bill_status18)), new Pair<>("FALSE", Integer.valueOf(R.string.person_bill_status19)), new Pair<>("INVALID", Integer.valueOf(R.string.person_bill_status7)), new Pair<>("FINISH", Integer.valueOf(R.string.person_bill_status20)), new Pair<>("FALSE_REFUND", Integer.valueOf(R.string.person_bill_status21)));
        chargeStatus = MapsKt.hashMapOf(new Pair<>("OUT_DATED", Integer.valueOf(R.string.person_bill_status7)), new Pair<>("REFUNDED", Integer.valueOf(R.string.person_bill_status22)), new Pair<>("PENDING", Integer.valueOf(R.string.person_bill_status12)), new Pair<>("SUCCESS", Integer.valueOf(R.string.person_bill_status23)), new Pair<>("CLOSE", Integer.valueOf(R.string.person_bill_status24)), new Pair<>("FALSE", Integer.valueOf(R.string.person_bill_status25)), new Pair<>("TOBECONFIRM", Integer.valueOf(R.string.person_bill_status26)));
        // Built with exactly the same seven entries as chargeStatus but as a separate map, so
        // editing one leaves the other untouched.
        settledStatus = MapsKt.hashMapOf(new Pair<>("OUT_DATED", Integer.valueOf(R.string.person_bill_status7)), new Pair<>("REFUNDED", Integer.valueOf(R.string.person_bill_status22)), new Pair<>("PENDING", Integer.valueOf(R.string.person_bill_status12)), new Pair<>("SUCCESS", Integer.valueOf(R.string.person_bill_status23)), new Pair<>("CLOSE", Integer.valueOf(R.string.person_bill_status24)), new Pair<>("FALSE", Integer.valueOf(R.string.person_bill_status25)), new Pair<>("TOBECONFIRM", Integer.valueOf(R.string.person_bill_status26)));
        payChannel = MapsKt.hashMapOf(new Pair<>("ONLINE", Integer.valueOf(R.string.person_bill_status27)), new Pair<>("OFFLINEBYCARD", Integer.valueOf(R.string.person_bill_status28)), new Pair<>("OFFLINEBYHAND", Integer.valueOf(R.string.person_bill_status29)));
        // Both alias fields point at the same object as their source map. The *AliasText lookups
        // therefore always match the plain ones, and a change to either field's map shows through
        // both.
        refundStatusAlias = refundStatus;
        pendingStatusAlias = pendingStatus;
        agencyStatus = MapsKt.hashMapOf(new Pair<>("WAITING", Integer.valueOf(R.string.person_bill_status12)), new Pair<>("PAID_WAIT_OUT", Integer.valueOf(R.string.person_bill_status30)), new Pair<>("INVALID", Integer.valueOf(R.string.person_bill_status7)), new Pair<>("FINISH", Integer.valueOf(R.string.person_bill_status31)), new Pair<>("FAILURE", Integer.valueOf(R.string.person_bill_status32)), new Pair<>("SUCCESS", Integer.valueOf(R.string.person_bill_status33)), new Pair<>("AGENCYWAITING", Integer.valueOf(R.string.person_bill_status34)));
    }

    public static final class BillStatusHelper {

        /**
         * Returns the shared agencyStatus map itself, not a copy.
         */
        public final HashMap<String, Integer> getAgencyStatus() {
            return BillStatus.getAgencyStatus();
        }

        /**
         * Upper-cases status with Locale.ROOT before the lookup, so "waiting" and "Waiting"
         * both find WAITING. Returns null for any code not in the map. The other single-map *Text
         * methods follow the same pattern.
         */
        public final String getAgencyStatusText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> agencyStatus = getAgencyStatus();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = agencyStatus.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        public final HashMap<String, Integer> getChargeStatus() {
            return BillStatus.getChargeStatus();
        }

        public final String getChargeStatusText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> chargeStatus = getChargeStatus();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = chargeStatus.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        /**
         * Reaches the commonStatus field by way of the outer getProcessStatus, which returns
         * commonStatus.
         */
        public final HashMap<String, Integer> getCommonStatus() {
            return BillStatus.getProcessStatus();
        }

        /**
         * Used by getStatusText for invoice-type transactions; for example, "faild" and "refunded"
         * both resolve to person_bill_status6.
         */
        public final String getCommonStatusText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> commonStatus = getCommonStatus();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = commonStatus.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        // 1 = only digits or only one letter case, 2 = word characters only, 3 = contains other characters
        public final int getPasswordStrength(String str) {
            Intrinsics.checkParameterIsNotNull(str, "passwordStr");
            // Worked cases: "123456" gives 1, "abcDEF" and "abc_12" give 2, and "abc-12" gives 3.
            // The empty string also gives 3, because every pattern needs at least one character. A
            // non-ASCII letter such as "é" falls to 3, since \w here covers only ASCII letters,
            // digits and underscore.
            if (new Regex("^\\d+$").matches(str) || new Regex("^[a-z]+$").matches(str) || new Regex("^[A-Z]+$").matches(str)) {
                return 1;
            }
            return new Regex("^\\w+$").matches(str) ? 2 : 3;
        }

        public final HashMap<String, Integer> getPayChannel() {
            return BillStatus.getPayChannel();
        }

        /**
         * ONLINE, OFFLINEBYCARD and OFFLINEBYHAND are the only keys, so "offlinebyhand" resolves
         * and any other channel code yields null.
         */
        public final String getPayChannelText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> payChannel = getPayChannel();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = payChannel.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        public final HashMap<String, Integer> getPendingStatus() {
            return BillStatus.getPendingStatus();
        }

        /**
         * Reads pendingStatusAlias, which is the same object as pendingStatus, so the result
         * equals getPendingStatusText for every input.
         */
        public final String getPendingStatusAliasText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> pendingStatusAlias = getPendingStatusAlias();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = pendingStatusAlias.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        public final HashMap<String, Integer> getPendingStatusAlias() {
            return BillStatus.getPendingStatusAlias();
        }

        public final String getPendingStatusText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> pendingStatus = getPendingStatus();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = pendingStatus.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        /**
         * Reaches the processStatus field by way of the outer getSimpleStatus, which returns
         * processStatus.
         */
        public final HashMap<String, Integer> getProcessStatus() {
            return BillStatus.getSimpleStatus();
        }

        /**
         * Used by getStatusText for refund-type transactions; for example, "process" resolves to
         * person_bill_status9.
         */
        public final String getProcessStatusText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> processStatus = getProcessStatus();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = processStatus.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        /**
         * Reaches the refundStatus field by way of the outer getSettledStatus, which returns
         * refundStatus.
         */
        public final HashMap<String, Integer> getRefundStatus() {
            return BillStatus.getSettledStatus();
        }

        public final HashMap<String, Integer> getRefundStatusAlias() {
            return BillStatus.getRefundStatusAlias();
        }

        public final String getRefundStatusAliasText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> refundStatusAlias = getRefundStatusAlias();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = refundStatusAlias.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        /**
         * Used by getStatusText for transfer-type transactions, where FINISH and FALSE_REFUND each
         * have their own label.
         */
        public final String getRefundStatusText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> refundStatus = getRefundStatus();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = refundStatus.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        /**
         * Reaches the settledStatus field by way of the outer getRefundStatus, which returns
         * settledStatus.
         */
        public final HashMap<String, Integer> getSettledStatus() {
            return BillStatus.getRefundStatus();
        }

        /**
         * Gives the same strings as getChargeStatusText for as long as neither map is modified,
         * since their entries are identical.
         */
        public final String getSettledStatusText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> settledStatus = getSettledStatus();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = settledStatus.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        /**
         * Reaches the simpleStatus field by way of the outer getCommonStatus, which returns
         * simpleStatus.
         */
        public final HashMap<String, Integer> getSimpleStatus() {
            return BillStatus.getCommonStatus();
        }

        /**
         * Used by getStatusText for charge-type transactions; only WAITING, SUCCESS and FALSE
         * resolve.
         */
        public final String getSimpleStatusText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "status");
            HashMap<String, Integer> simpleStatus = getSimpleStatus();
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            Integer num = simpleStatus.get(upperCase);
            if (num != null) {
                return ToastExtKt.getString(num.intValue(), context);
            }
            return null;
        }

        /**
         * Picks one status map from the transaction type and never returns null: an unknown type
         * or an unknown status both give "". For example, type "charge" with status "waiting"
         * takes the CHARGE branch, finds WAITING in simpleStatus and returns the
         * person_bill_status12 string.
         */
        public final String getStatusText(Context context, String str, String str2) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "type");
            Intrinsics.checkParameterIsNotNull(str2, "status");
            // Only the type is upper-cased here; the status is passed on as given because each
            // *Text delegate upper-cases it.
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            if (Intrinsics.areEqual(upperCase, TransactionType.INVOICE.getValue())) {
                String commonStatusText = BillStatus.Companion.getCommonStatusText(context, str2);
                return commonStatusText != null ? commonStatusText : "";
            } else if (Intrinsics.areEqual(upperCase, TransactionType.REFUND.getValue())) {
                String processStatusText = BillStatus.Companion.getProcessStatusText(context, str2);
                return processStatusText != null ? processStatusText : "";
            } else if (Intrinsics.areEqual(upperCase, TransactionType.CHARGE.getValue())) {
                String simpleStatusText = BillStatus.Companion.getSimpleStatusText(context, str2);
                return simpleStatusText != null ? simpleStatusText : "";
            } else if (Intrinsics.areEqual(upperCase, TransactionType.WITHDRAW.getValue())) {
                String pendingStatusText = BillStatus.Companion.getPendingStatusText(context, str2);
                return pendingStatusText != null ? pendingStatusText : "";
            } else if (!Intrinsics.areEqual(upperCase, TransactionType.TRANSFER.getValue())) {
                return "";
            } else {
                String refundStatusText = BillStatus.Companion.getRefundStatusText(context, str2);
                return refundStatusText != null ? refundStatusText : "";
            }
        }

        /**
         * Matching is exact and case-sensitive, so "withdraw_apply" gives "" while
         * "WITHDRAW_APPLY" gives the amount_type4 string. Many codes share one label: all seven
         * TRANSFER_* codes map to amount_type8. COMMISION maps to amount_type3 while
         * TRANSFER_PAY_COMMISION maps to amount_type8.
         */
        public final String getAmountTypeText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "type");
            switch (str) {
                case "ADJUSTMENT_WRITE_OFF_CHARGE":
                    return ToastExtKt.getString(R.string.amount_type2, context);
                case "REFUNDBILL_BEFORE_SETTLEMENT":
                    return ToastExtKt.getString(R.string.amount_type1, context);
                case "TRANSFER_PAY_PATCH_SUCCESS":
                    return ToastExtKt.getString(R.string.amount_type8, context);
                case "REFUNDBILL_B_SETTLEMENT_REFUND":
                    return ToastExtKt.getString(R.string.amount_type1, context);
                case "TRANSFER_PAY_SUCCESS":
                    return ToastExtKt.getString(R.string.amount_type8, context);
                case "AGENCYPAY_REFUND":
                    return ToastExtKt.getString(R.string.amount_type7, context);
                case "TRANSFER_IN_RECONCILIATION_SUCCESS":
                    return ToastExtKt.getString(R.string.amount_type8, context);
                case "REFUND_REVIEW_FALSE_AFTER_SPLIT_BEFORE_SETTLE":
                    return ToastExtKt.getString(R.string.amount_type1, context);
                case "TRANSFER_PAY_COMMISION":
                    return ToastExtKt.getString(R.string.amount_type8, context);
                case "BALANCE_REFUND_FAIL_PATCH_PROCESS":
                    return ToastExtKt.getString(R.string.amount_type6, context);
                case "CHARGE_PAYMENT_PATCH":
                    return ToastExtKt.getString(R.string.amount_type2, context);
                case "REFUNDBILL_AFTER_SETTLEMENT":
                    return ToastExtKt.getString(R.string.amount_type1, context);
                case "AGENCYPAY_BALANCE_SUCCESS":
                    return ToastExtKt.getString(R.string.amount_type7, context);
                case "BALANCE_REFUND_SUCCESS":
                    return ToastExtKt.getString(R.string.amount_type6, context);
                case "TRANSFER_SUCCESS":
                    return ToastExtKt.getString(R.string.amount_type8, context);
                case "ADJUSTMENT_WRITE_OFF_AFTER_SPLIT":
                    return ToastExtKt.getString(R.string.amount_type3, context);
                case "CHARGE_PAYMENT_SUCCESS":
                    return ToastExtKt.getString(R.string.amount_type2, context);
                case "REFUND_REVIEW_FALSE_AFTER_SETTLE":
                    return ToastExtKt.getString(R.string.amount_type1, context);
                case "AGENCYPAY_PAY_SUCCESS":
                    return ToastExtKt.getString(R.string.amount_type7, context);
                case "AGENCYPAY_PAY_PATCH":
                    return ToastExtKt.getString(R.string.amount_type7, context);
                case "REFUND_PAY_FALSE_PATCH_PROCESS_BALANCEPAY":
                    return ToastExtKt.getString(R.string.amount_type6, context);
                case "TOUR_CARD_SCENIC_SPLIT":
                    return ToastExtKt.getString(R.string.amount_type9, context);
                case "AGENCYPAY_FALSE":
                    return ToastExtKt.getString(R.string.amount_type7, context);
                case "REFUNDBILL_A_SETTLEMENT_REFUND":
                    return ToastExtKt.getString(R.string.amount_type1, context);
                case "WITHDRAW_REFUND":
                    return ToastExtKt.getString(R.string.amount_type4, context);
                case "WITHDRAW_FALSE":
                    return ToastExtKt.getString(R.string.amount_type4, context);
                case "TRANSFER_FAIL_RETURN":
                    return ToastExtKt.getString(R.string.amount_type8, context);
                case "WITHDRAW_APPLY":
                    return ToastExtKt.getString(R.string.amount_type4, context);
                case "BALANCE_PAYMENT_SUCCESS":
                    return ToastExtKt.getString(R.string.amount_type10, context);
                case "TRANSFER_BALANCE_PAY_SUCCESS":
                    return ToastExtKt.getString(R.string.amount_type8, context);
                case "COMMISION":
                    return ToastExtKt.getString(R.string.amount_type3, context);
                default:
                    return "";
            }
        }

        /**
         * Null or empty input gets the list_icon_hqht_d default, since TextUtils.isEmpty covers
         * both.
         */
        public final int getPayChannelIcon(String str) {
            if (TextUtils.isEmpty(str)) {
                return R.mipmap.list_icon_hqht_d;
            }
            if (str == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (StringsKt.contains(str, "微信", false)) {
                return R.mipmap.icon_ls_wx;
            } else {
                if (StringsKt.contains(str, "支付宝", false)) {
                    return R.mipmap.icon_ls_zfb;
                }
                if (StringsKt.contains(str, "中金", false)) {
                    return R.mipmap.list_icon_zj_s;
                }
                if (StringsKt.contains(str, "银联", false)) {
                    return R.mipmap.list_icon_yl_s;
                }
                if (StringsKt.contains(str, "环球", false)) {
                    return R.mipmap.icon_ls_hqyt;
                }
                if (StringsKt.contains(str, "信用", false)) {
                    return R.mipmap.icon_ls_xy;
                }
                return R.mipmap.icon_ls_other;
            }
        }

        /**
         * The type is upper-cased before comparing, so "charge" and "CHARGE" get the same icon.
         * Charge, withdraw, refund and transfer have their own icons. Invoice, TRADE, AGENCY and
         * any other type all get icon_invoice.
         */
        public final int getTransactionTypeIcon(String str) {
            Intrinsics.checkParameterIsNotNull(str, "type");
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            if (Intrinsics.areEqual(upperCase, TransactionType.CHARGE.getValue())) {
                return R.mipmap.icon_recharge;
            }
            if (Intrinsics.areEqual(upperCase, TransactionType.WITHDRAW.getValue())) {
                return R.mipmap.icon_withdraw;
            }
            if (Intrinsics.areEqual(upperCase, TransactionType.REFUND.getValue())) {
                return R.mipmap.icon_refund;
            }
            if (Intrinsics.areEqual(upperCase, TransactionType.TRANSFER.getValue())) {
                return R.mipmap.icon_transfer;
            }
            if (Intrinsics.areEqual(upperCase, TransactionType.INVOICE.getValue())) {
                return R.mipmap.icon_invoice;
            }
            if (Intrinsics.areEqual(upperCase, "TRADE")) {
                return R.mipmap.icon_invoice;
            }
            return Intrinsics.areEqual(upperCase, "AGENCY") ? R.mipmap.icon_invoice : R.mipmap.icon_invoice;
        }

        /**
         * Unlike the other text methods this compares without upper-casing, so only exactly
         * "SINGLE" or "BATCH" resolve and anything else returns null.
         */
        public final String getTransferModeText(Context context, String str) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(str, "type");
            if (Intrinsics.areEqual(str, "SINGLE")) {
                return ToastExtKt.getString(R.string.transfer_single, context);
            }
            if (Intrinsics.areEqual(str, "BATCH")) {
                return ToastExtKt.getString(R.string.transfer_batch, context);
            }
            return null;
        }

        public final boolean isNotLoggedIn(String str) {
            if (str == null) {
                return false;
            }
            // True when the text contains the fixed Chinese phrase with exact matching, or
            // contains all of "Unauthorized", "html" and "body" ignoring case. An HTML page
            // "<html><body>401 unauthorized</body></html>" counts. A bare "Unauthorized" message
            // without HTML does not.
            if (!StringsKt.contains(str, "用户尚未登录", false) && (!StringsKt.contains(str, "Unauthorized", true) || !StringsKt.contains(str, "html", true) || !StringsKt.contains(str, "body", true))) {
                return false;
            }
            return true;
        }

        public final boolean isStrongPassword(String str) {
            Intrinsics.checkParameterIsNotNull(str, "passwordStr");
            // Requires 8 to 18 non-space characters that are not all uppercase, all lowercase, all
            // digits or all non-word characters. "Password1" passes, while "PASSWORD", "12345678",
            // "abc def12" and a 19-character string fail. Eight underscores pass, because
            // underscore is a word character and escapes the all-non-word check.
            return new Regex("^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?!\\W+$)\\S{8,18}$").matches(str);
        }

        // six digits that are neither a run of one digit nor part of an ascending/descending sequence
        public final boolean isValidPayPassword(String str) {
            Intrinsics.checkParameterIsNotNull(str, "payPass");
            // The segments are joined with "_" so no six-digit input can match across two
            // segments. "123456" and "654321" are rejected as substrings of the sequences.
            // "901234" and "112233" are accepted because neither appears in the string.
            return new Regex("^[0-9]{6}$").matches(str) && !StringsKt.contains("0123456789_9876543210_000000_111111_222222_333333_444444_555555_666666_777777_888888_999999", str, false);
        }

        public final boolean isValidUsername(String str) {
            Intrinsics.checkParameterIsNotNull(str, "passwordStr");
            // The first character must be an ASCII letter followed by 4 to 31 letters, digits or
            // underscores, so 5 to 32 characters in total. "user1" passes, while "usr", "1user"
            // and "user-1" fail.
            return new Regex("^[a-zA-Z][a-zA-Z0-9_]{4,31}$").matches(str);
        }

        private BillStatusHelper() {
        }

        /**
         * Exists only so the Companion field can be built; the marker argument is ignored.
         */
        public BillStatusHelper(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The outer getters return the shared map objects directly; helper callers reach them through
     * the Companion getters above.
     */
    public static final HashMap<String, Integer> getAgencyStatus() {
        return agencyStatus;
    }

    public static final HashMap<String, Integer> getChargeStatus() {
        return chargeStatus;
    }

    /**
     * Returns the simpleStatus field; the helper getSimpleStatus calls this to reach simpleStatus.
     */
    public static final HashMap<String, Integer> getCommonStatus() {
        return simpleStatus;
    }

    public static final HashMap<String, Integer> getPayChannel() {
        return payChannel;
    }

    public static final HashMap<String, Integer> getPendingStatus() {
        return pendingStatus;
    }

    public static final HashMap<String, Integer> getPendingStatusAlias() {
        return pendingStatusAlias;
    }

    /**
     * Returns the commonStatus field; the helper getCommonStatus calls this to reach commonStatus.
     */
    public static final HashMap<String, Integer> getProcessStatus() {
        return commonStatus;
    }

    /**
     * Returns the settledStatus field; the helper getSettledStatus calls this to reach
     * settledStatus.
     */
    public static final HashMap<String, Integer> getRefundStatus() {
        return settledStatus;
    }

    public static final HashMap<String, Integer> getRefundStatusAlias() {
        return refundStatusAlias;
    }

    /**
     * Returns the refundStatus field; the helper getRefundStatus calls this to reach refundStatus.
     */
    public static final HashMap<String, Integer> getSettledStatus() {
        return refundStatus;
    }

    /**
     * Returns the processStatus field; the helper getProcessStatus calls this to reach
     * processStatus.
     */
    public static final HashMap<String, Integer> getSimpleStatus() {
        return processStatus;
    }
}
