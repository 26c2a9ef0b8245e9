/*
 * Holds one bound card record together with its nested Bank description, and moves both across
 * Android Parcels. writeToParcel writes id, three strings and then the Bank in a fixed order. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order, and Bank
 * repeats the pattern with its own id and three strings. Values rebuilt from a Parcel are never
 * null, while the field constructor stores whatever it is given.
 */
package com.lansanix.hqpayrn.person.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class HqytBankBean implements Parcelable {

    private final int id;
    private final String bindAgrNo;
    private final String cardType;
    private final String accountNo;
    private final Bank bank;

    /**
     * Android rebuilds instances through this field, so it must stay public, static and named
     * CREATOR; it hands the Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<HqytBankBean> CREATOR = new Parcelable.Creator<HqytBankBean>() {
        @Override
        public HqytBankBean createFromParcel(Parcel source) {
            return new HqytBankBean(source);
        }

        @Override
        public HqytBankBean[] newArray(int size) {
            return new HqytBankBean[size];
        }
    };

    public HqytBankBean(int id, String bindAgrNo, String cardType, String accountNo, Bank bank) {
        this.id = id;
        this.bindAgrNo = bindAgrNo;
        this.cardType = cardType;
        this.accountNo = accountNo;
        this.bank = bank;
    }

    /**
     * Reads must mirror writeToParcel exactly: int, bindAgrNo, cardType, accountNo, then Bank.
     * Swapping two string reads would not fail, it would put one value into the wrong field.
     */
    public HqytBankBean(Parcel in) {
        this.id = in.readInt();
        String bindAgrNo = in.readString();
        this.bindAgrNo = bindAgrNo == null ? "" : bindAgrNo;
        String cardType = in.readString();
        this.cardType = cardType == null ? "" : cardType;
        String accountNo = in.readString();
        this.accountNo = accountNo == null ? "" : accountNo;
        Bank bank = in.readParcelable(Bank.class.getClassLoader());
        // A missing Bank becomes a placeholder with id 1 and three empty strings, so getBank
        // returns non-null for any instance built from a Parcel.
        this.bank = bank == null ? new Bank(1, "", "", "") : bank;
    }

    public final String getAccountNo() {
        return accountNo;
    }

    public final Bank getBank() {
        return bank;
    }

    public final String getBindAgrNo() {
        return bindAgrNo;
    }

    public final String getCardType() {
        return cardType;
    }

    public final int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.bindAgrNo);
        dest.writeString(this.cardType);
        dest.writeString(this.accountNo);
        // Flags 0 is passed for the nested Bank instead of the caller's flags; Bank.writeToParcel
        // does not read flags, so the output is the same.
        dest.writeParcelable(this.bank, 0);
    }

    public static final class Bank implements Parcelable {

        private final int id;
        private final String bankName;
        private final String bankCode;
        private final String iconUrl;

        public static final Parcelable.Creator<Bank> CREATOR = new Parcelable.Creator<Bank>() {
            @Override
            public Bank createFromParcel(Parcel source) {
                return new Bank(source);
            }

            @Override
            public Bank[] newArray(int size) {
                return new Bank[size];
            }
        };

        public Bank(int id, String bankName, String bankCode, String iconUrl) {
            this.id = id;
            this.bankName = bankName;
            this.bankCode = bankCode;
            this.iconUrl = iconUrl;
        }

        /**
         * Mirrors Bank.writeToParcel order: id, bankName, bankCode, iconUrl; each null string read
         * back becomes an empty string.
         */
        public Bank(Parcel in) {
            this.id = in.readInt();
            String bankName = in.readString();
            this.bankName = bankName == null ? "" : bankName;
            String bankCode = in.readString();
            this.bankCode = bankCode == null ? "" : bankCode;
            String iconUrl = in.readString();
            this.iconUrl = iconUrl == null ? "" : iconUrl;
        }

        public final String getBankCode() {
            return bankCode;
        }

        public final String getBankName() {
            return bankName;
        }

        public final String getIconUrl() {
            return iconUrl;
        }

        public final int getId() {
            return id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.bankName);
            dest.writeString(this.bankCode);
            dest.writeString(this.iconUrl);
        }
    }

}
