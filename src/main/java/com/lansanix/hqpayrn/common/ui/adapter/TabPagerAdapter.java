/*
 * FragmentPagerAdapter over an array of FragmentTab entries, one page per entry, with titles,
 * texts and icons taken from the same entries. getItem returns a fragment already stored in the
 * entry, or creates one from the entry's class, sets the entry's args on it and stores it back.
 * Later calls and getFragmentAt then return that instance.
 */
package com.lansanix.hqpayrn.common.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lansanix.hqpayrn.base.util.ColorUtils;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final FragmentTab[] fragments;

    public TabPagerAdapter(FragmentManager fm, Context context, FragmentTab[] fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return this.fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments[position].getTitle();
    }

    @Override
    public Fragment getItem(int position) {

        // A stored fragment is returned as is; otherwise one is built through the class's public
        // no-argument constructor.
        Fragment fragment = fragments[position].getFragment();
        if (fragment == null) {
            Class<? extends Fragment> clazz = fragments[position].getFragmentClass();
            if (clazz != null) {
                try {
                    fragment = clazz.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    // sneakyThrow never returns normally, so this throw only ends the path while
                    // callers see the reflection exception itself.
                    throw sneakyThrow(e);
                }
                //noinspection ConstantConditions
                fragment.setArguments(fragments[position].getArgs());
                fragments[position].setFragment(fragment);
            } else {
                fragment = null;
            }
        }
        // An entry with neither a fragment nor a class ends in NullPointerException.
        if (fragment != null) {
            return fragment;
        }
        throw new NullPointerException("fragment is null");
    }

    public CharSequence getTabText(int position) {
        return fragments[position].getTitle();
    }

    /**
     * Returns null for a page whose fragment has not been created yet.
     */
    public final Fragment getFragmentAt(int position) {
        return fragments[position].getFragment();
    }

    public Drawable getTabIcon(int position) {
        Integer icon = this.fragments[position].getIcon();
        // The icon is a resource id resolved to a Drawable; an entry without one gives null.
        return icon == null ? null : ColorUtils.instance.getDrawable(context, icon);
    }

    // rethrows the original exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
