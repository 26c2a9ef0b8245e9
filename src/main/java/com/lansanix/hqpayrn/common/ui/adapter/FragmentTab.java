package com.lansanix.hqpayrn.common.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Describes one tab. Only the fragment is mutable, so whoever shows the tab can cache it.
 */
public final class FragmentTab {

    private final String title;
    private final Integer icon;
    private final Class<? extends Fragment> fragmentClass;
    private final CharSequence label;
    private final Bundle args;
    private Fragment fragment;

    /**
     * Tabs are built only through Builder, which has no label setter, so getLabel is always null;
     * a tab shows its title.
     */
    private FragmentTab(String title, Integer icon, Class<? extends Fragment> fragmentClass, CharSequence label, Bundle args) {
        this.title = title;
        this.icon = icon;
        this.fragmentClass = fragmentClass;
        this.label = label;
        this.args = args;
    }

    /**
     * Never null, because the Builder starts with an empty Bundle.
     */
    public final Bundle getArgs() {
        return this.args;
    }

    public final CharSequence getLabel() {
        return this.label;
    }

    public final Class<? extends Fragment> getFragmentClass() {
        return this.fragmentClass;
    }

    /**
     * Null until setFragment is called.
     */
    public final Fragment getFragment() {
        return this.fragment;
    }

    public final void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Null when setIcon was never called.
     */
    public final Integer getIcon() {
        return this.icon;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Builder for {@link FragmentTab}.
     */
    public static final class Builder {
        /**
         * The required title
         **/
        private final String title;

        /**
         * The fragment class
         **/
        private Class<? extends Fragment> fragmentClass;
        /**
         * The optional icon (resource no)
         **/
        private Integer icon;
        /**
         * The optional label
         **/
        private CharSequence label;
        /**
         * The optional args
         **/
        private Bundle args;

        public Builder(String title) {
            this.title = title;
            this.args = new Bundle();
        }


        public final Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public final Builder setFragmentClass(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        /**
         * 利用自身数据构建Tab
         *
         * @return 返回 Tab 实例
         */
        public final FragmentTab build() {
            // No field is checked here. fragmentClass stays null if it was never set.
            return new FragmentTab(title, icon, fragmentClass, label, args);
        }
    }

}
