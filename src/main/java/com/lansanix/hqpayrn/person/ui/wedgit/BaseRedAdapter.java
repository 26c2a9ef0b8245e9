/*
 * Adds to a list adapter a per-position check for whether a row is a section header.
 */
package com.lansanix.hqpayrn.person.ui.wedgit;

import android.widget.BaseAdapter;

public abstract class BaseRedAdapter extends BaseAdapter {
    public abstract boolean isTitle(int position);//是否所title
}
