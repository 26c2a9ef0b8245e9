package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/** Bottom tab strip of the main screens: a plain material TabLayout under the project's old support-package name. */
public class NoIntervalTabLayout extends TabLayout {

    public NoIntervalTabLayout(Context context) {
        super(context);
    }

    public NoIntervalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoIntervalTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
