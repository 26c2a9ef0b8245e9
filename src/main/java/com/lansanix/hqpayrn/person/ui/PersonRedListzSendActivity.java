/*
 * Lists a second kind of red envelope record for the logged-in user. It reuses the layout of
 * PersonRedListReciveActivity, hides that screen's text button and replaces the title text.
 * initData wires the views, binds an empty RedPacketAdapter through setupAdapter, then queues a
 * POST to the detail endpoint. The callback parses the JSON array into PersonRedBean items and
 * shows either the list or the empty-state layout. Unlike the other list, a request error also
 * forces the empty state; the static launcher is how PersonRedListReciveActivity opens this
 * screen.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.bean.PersonRedBean;
import com.lansanix.hqpayrn.person.ui.wedgit.RedPacketAdapter;
import com.lansanix.hqpayrn.person.ui.wedgit.SectionPinListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class PersonRedListzSendActivity extends TitleBarActivity {

    private XRefreshView refreshView;
    private SectionPinListView pinListView;

    private RedPacketAdapter adapter;

    private ArrayList<PersonRedBean> redBeans;

    private HashMap viewCache;

    /**
     * Single shared Launcher instance; the private constructor keeps it the only one.
     */
    public static final PersonRedListzSendActivity.Launcher launcher = new PersonRedListzSendActivity.Launcher();

    @Override
    public void initData(Bundle savedInstanceState) {

        ((LinearLayout) findCachedView(R.id.layout_hava)).setVisibility(View.GONE);
        ((LinearLayout) findCachedView(R.id.layout_null)).setVisibility(View.VISIBLE);
        refreshView = (XRefreshView) findCachedView(R.id.refresh_alarm_install_current);

        refreshView.setPullRefreshEnable(false);
        pinListView = (SectionPinListView) findCachedView(R.id.list_section_pin);
        ((TextView) findCachedView(R.id.red_back_text)).setText("领取明细");
        CacheStore.getInstance().putString("visible_no", "sx");
        ((LinearLayout) findCachedView(R.id.red_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findCachedView(R.id.red_recive)).setVisibility(View.GONE);
        // Must follow the lookups of refreshView and pinListView, which setupAdapter uses.
        setupAdapter();
        // Same base path as the receive list with a different last segment; the register name
        // fills %s.
        final String url = String.format(
                "https://www.wallet-service.example/business-platform.web.services.app-individual/api/user/v2/%s/redEnvelope/detail",
                AppContext2.getInstance().getUser().getRegisterName()
        );


        // default-argument forms of the request builder and the callback
        RequestBuilder.buildDefaults(HttpManager.FACTORY.postJson(url), false, 1, null).queue(new HttpModelCallback<BaseBean<JsonArray>>(BaseBean.Companion.getBaseType(JsonArray.class), null, null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonArray> t) {

                JsonArray it = (JsonArray) t.getContent();

                // Null content leaves the layouts unchanged.
                if (it != null) {
                    List<PersonRedBean> reddatas;

                    if (it.size() > 0) {
                        // The round trip through the shared Gson gives a JsonArray of the same
                        // elements, and each element is mapped to one PersonRedBean below.
                        JsonArray jsonArray = (JsonArray) JsonUtils.instance.getGson().fromJson(it.getAsJsonArray().toString(), JsonArray.class);
                        reddatas = new ArrayList();
                        Iterator iterator = jsonArray.iterator();

                        while (iterator.hasNext()) {
                            JsonElement element = (JsonElement) iterator.next();
                            reddatas.add(JsonUtils.instance.getGson().fromJson(element, PersonRedBean.class));

                        }
                        // The list layout shows only when both the parsed list and the raw array
                        // are non-empty.
                        if (reddatas.size() != 0 && it.size() != 0) {
                            Log.i("123321", "进来了");
                            ((LinearLayout) findCachedView(R.id.layout_hava)).setVisibility(View.VISIBLE);
                            ((LinearLayout) findCachedView(R.id.layout_null)).setVisibility(View.GONE);
                        } else {
                            ((LinearLayout) findCachedView(R.id.layout_hava)).setVisibility(View.GONE);
                            ((LinearLayout) findCachedView(R.id.layout_null)).setVisibility(View.VISIBLE);
                        }
                        // Replaces the field with the new list; the cast holds because reddatas
                        // was built as an ArrayList.
                        PersonRedListzSendActivity.this.redBeans = (ArrayList<PersonRedBean>) reddatas;
                        adapter.setData((ArrayList<PersonRedBean>) reddatas);
                        return;
                    } else {
                        ((LinearLayout) findCachedView(R.id.layout_hava)).setVisibility(View.GONE);
                        ((LinearLayout) findCachedView(R.id.layout_null)).setVisibility(View.VISIBLE);
                        return;
                    }
                }

            }

            // Unlike the receive list, a failure here explicitly sets the empty-state layout after
            // the base handling.
            @Override
            public void error(String msg, boolean Code) {
                super.error(msg, Code);
                Log.i("112233", "333");
                ((LinearLayout) findCachedView(R.id.layout_hava)).setVisibility(View.GONE);
                ((LinearLayout) findCachedView(R.id.layout_null)).setVisibility(View.VISIBLE);

            }
        }, true);

    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_person_redsend_list;
    }

    /**
     * Caches findViewById results per id in a lazily created map; an id that gave null is looked
     * up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    private void setupAdapter() {
        redBeans = new ArrayList();
        // The "1" mode is passed to the adapter unchanged, where the receive list passes "0"; this
        // version also leaves auto refresh unset.
        adapter = new RedPacketAdapter(this, redBeans, "1");
        pinListView.setAdapter(adapter);
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Does nothing for a null context; otherwise starts this activity with no extras, and
         * nothing here reads intent data.
         */
        public final void launch(Context context) {
            if (context != null) {
                Intent intent = new Intent(context, PersonRedListzSendActivity.class);
                context.startActivity(intent);
            }

        }
    }
}
