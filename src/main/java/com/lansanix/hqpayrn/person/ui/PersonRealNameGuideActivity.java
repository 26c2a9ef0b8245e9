/*
 * Guide screen that points the user toward binding a bank card for real-name setup. The back
 * control closes it, and the bind-card button opens PersonBindBankOneActivity, passing this
 * activity, true and null. Views are reached through a lazily built id-to-view cache.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.person.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class PersonRealNameGuideActivity extends TitleBarActivity {

    /**
     * Maps a view id to its view; created on first lookup.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                PersonRealNameGuideActivity.this.finish();
                return Unit.INSTANCE;
            }
        });
        ((Button) findCachedViewById(R.id.rn_bind_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is passed as the launch context, and the guide stays on the back
                // stack below the new screen.
                PersonBindBankOneActivity.launcher.start(PersonRealNameGuideActivity.this, true, null);
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_person_real_name_guide;
    }

    // Looks up a view by id once and caches it for later calls
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null from findViewById is also stored, so a missing id is searched for again on every
        // call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        public final void start(Context context) {
            Intent intent;
            // A null context is ignored, and no screen is opened.
            if (null != context) {
                intent = new Intent(context, PersonRealNameGuideActivity.class);
                context.startActivity(intent);
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
