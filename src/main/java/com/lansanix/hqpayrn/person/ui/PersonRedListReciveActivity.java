/*
 * Shows the list of red envelope records fetched for the logged-in user. It starts from the
 * empty-state layout and switches to the list once a non-empty JSON array arrives. initData wires
 * the views, calls setupAdapter to bind an empty RedPacketAdapter, then queues a POST whose
 * callback parses the array into PersonRedBean items for the adapter. Every view lookup goes
 * through findCachedView, which resolves each id with findViewById once and reuses it. A text
 * button opens PersonRedListzSendActivity, which uses the same layout.
 */
package com.lansanix.hqpayrn.person.ui;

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

public final class PersonRedListReciveActivity extends TitleBarActivity {

    private XRefreshView refreshView;
    private SectionPinListView pinListView;

    private RedPacketAdapter adapter;

    private ArrayList<PersonRedBean> redBeans;

    /**
     * Raw map from boxed view id to the View found for it; created on the first findCachedView
     * call.
     */
    private HashMap viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {
        Log.i("zou excetion", "1_1");
        ((LinearLayout) findCachedView(R.id.layout_hava)).setVisibility(View.GONE);
        ((LinearLayout) findCachedView(R.id.layout_null)).setVisibility(View.VISIBLE);
        Log.i("zou excetion", "2_1");
        refreshView = (XRefreshView) findCachedView(R.id.refresh_alarm_install_current);

        refreshView.setPullRefreshEnable(false);
        pinListView = (SectionPinListView) findCachedView(R.id.list_section_pin);
        // Writes a fixed value under this CacheStore key on every open; PersonRedListzSendActivity
        // writes the same pair.
        CacheStore.getInstance().putString("visible_no", "sx");
        ((LinearLayout) findCachedView(R.id.red_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findCachedView(R.id.red_recive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonRedListzSendActivity.launcher.launch(PersonRedListReciveActivity.this);

            }
        });
        // Must run after refreshView and pinListView are assigned above, since setupAdapter
        // dereferences both.
        setupAdapter();
        // The user's register name fills the single %s path segment, so the request is per user.
        final String url = String.format(
                "https://www.wallet-service.example/business-platform.web.services.app-individual/api/user/v2/%s/redEnvelope/tradeDetail",
                AppContext2.getInstance().getUser().getRegisterName()
        );
        // default-argument forms of the request builder and the callback
        RequestBuilder.buildDefaults(HttpManager.FACTORY.postJson(url), false, 1, null).queue(new HttpModelCallback<BaseBean<JsonArray>>(BaseBean.Companion.getBaseType(JsonArray.class), null, null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonArray> t) {

                JsonArray it = (JsonArray) t.getContent();

                // Null content does nothing, leaving the empty-state layout from initData in
                // place.
                if (it != null) {
                    List<PersonRedBean> reddatas;
                    Log.i("reddatas.itsize()", String.valueOf(it.size()));
                    if (it.size() > 0) {
                        // Serializing and reparsing through the shared Gson gives a JsonArray with
                        // the same elements, which is then walked one element at a time, each
                        // becoming one PersonRedBean.
                        JsonArray jsonArray = (JsonArray) JsonUtils.instance.getGson().fromJson(it.getAsJsonArray().toString(), JsonArray.class);
                        reddatas = new ArrayList();
                        Iterator iterator = jsonArray.iterator();

                        while (iterator.hasNext()) {
                            JsonElement element = (JsonElement) iterator.next();
                            reddatas.add(JsonUtils.instance.getGson().fromJson(element, PersonRedBean.class));

                        }
                        Log.i("reddatas.size", String.valueOf(reddatas.size()) + "it.size():" + String.valueOf(it.size()));
                        if (reddatas.size() != 0 && it.size() != 0) {
                            Log.i("zou excetion", "1");
                            ((LinearLayout) findCachedView(R.id.layout_hava)).setVisibility(View.VISIBLE);
                            ((LinearLayout) findCachedView(R.id.layout_null)).setVisibility(View.GONE);
                            Log.i("zou excetion", "5");
                        } else {
                            Log.i("zou excetion", "0");
                            ((LinearLayout) findCachedView(R.id.layout_hava)).setVisibility(View.GONE);
                            ((LinearLayout) findCachedView(R.id.layout_null)).setVisibility(View.VISIBLE);
                        }
                        // The cast holds because reddatas was created as an ArrayList just above;
                        // the field and the adapter now both use this new list rather than the one
                        // built in setupAdapter.
                        PersonRedListReciveActivity.this.redBeans = (ArrayList<PersonRedBean>) reddatas;
                        adapter.setData((ArrayList<PersonRedBean>) reddatas);
                        return;
                    } else {
                        Log.i("zou excetion", "2");
                        ((LinearLayout) findCachedView(R.id.layout_hava)).setVisibility(View.GONE);
                        ((LinearLayout) findCachedView(R.id.layout_null)).setVisibility(View.VISIBLE);
                        return;
                    }
                }

            }

            // Only logs after the base handling; the layouts keep the empty state set in initData.
            @Override
            public void error(String msg, boolean Code) {
                super.error(msg, Code);
                Log.i("zou excetion", "excetion");
            }
        }, true);


    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_person_redsend_list;
    }

    /**
     * Checks the map first and calls findViewById only on a miss, storing the result; a null
     * result is stored too, but get returns null for it, so that id is searched again on the next
     * call.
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

        // The third argument is "0" here and "1" in PersonRedListzSendActivity; it is passed to
        // the adapter unchanged.
        adapter = new RedPacketAdapter(this, redBeans, "0");
        pinListView.setAdapter(adapter);
        // With pull refresh also disabled in initData, the list is filled only by the request
        // queued in initData.
        refreshView.setAutoRefresh(false);
    }


}
