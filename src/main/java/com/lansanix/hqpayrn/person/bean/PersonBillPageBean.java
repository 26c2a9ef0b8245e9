/*
 * Groups one page of PersonBill entries with a total result count and an OtherAttribute holding
 * income and expenditure sums; all three are fixed at construction.
 */
package com.lansanix.hqpayrn.person.bean;

import java.util.ArrayList;

public final class PersonBillPageBean {

    /**
     * A count kept apart from page.size(); nothing here checks that the two agree.
     */
    private final int totalNumberOfResults;

    private final OtherAttribute otherAttribute;

    private final ArrayList<PersonBill> page;

    public PersonBillPageBean(int totalNumberOfResults, OtherAttribute otherAttribute, ArrayList<PersonBill> page) {
        this.totalNumberOfResults = totalNumberOfResults;
        this.otherAttribute = otherAttribute;
        this.page = page;
    }

    public final OtherAttribute getOtherAttribute() {
        return otherAttribute;
    }

    public final ArrayList<PersonBill> getPage() {
        return page;
    }

    public final int getTotalNumberOfResults() {
        return totalNumberOfResults;
    }

    /**
     * Holds the two totals as doubles; being a static nested class, it is built without any
     * enclosing page instance.
     */
    public static final class OtherAttribute {

        private final double totalIncome, totalExpenditure;

        public OtherAttribute(double totalIncome, double totalExpenditure) {
            this.totalIncome = totalIncome;
            this.totalExpenditure = totalExpenditure;
        }

        public final double getTotalExpenditure() {
            return totalExpenditure;
        }

        public final double getTotalIncome() {
            return totalIncome;
        }
    }
}
