/*
 * A static information screen: the layout holds all the content, and initData only sets the title
 * and lets the back button close the activity.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.person.R;

import kotlin.Unit;

/** Explains the real-name account levels (I, II, III) shown on the real-name detail screen. */
public final class PersonRealNameTypeActivity extends TitleBarActivity {
    /**
     * Launcher's constructor is private, so callers go through this field.
     */
    public static final Launcher Companion = new Launcher();

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_real_name_type;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleRes(R.string.real_name_type);
        // The lambda returns Unit.INSTANCE because setBackClickListener takes a Kotlin function.
        setBackClickListener(v -> {
            finish();
            return Unit.INSTANCE;
        });
    }

    public static final class Launcher {
        private Launcher() {
        }

        /** A null context starts nothing. */
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, PersonRealNameTypeActivity.class));
            }
        }
    }
}
