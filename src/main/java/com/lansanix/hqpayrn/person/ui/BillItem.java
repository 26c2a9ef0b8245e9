/*
 * Holds no fields; BillListAdapter uses it only as its row element type.
 */
package com.lansanix.hqpayrn.person.ui;

final class BillItem {

}
