/*
 * Shows the user's red-envelope screen: it wires the back button, two entries into the
 * received-envelope list and a share button, then fires two requests whose callbacks fill in the
 * balance text and the activity id. The balance request is a JSON POST keyed by the user's
 * register name, and the activity request is a GET for share-type envelopes. The share button
 * reads the activity id that the second callback stores, so the two only meet through the actId
 * field. Views are looked up through a small per-activity cache instead of repeated findViewById
 * calls.
 */
package com.lansanix.hqpayrn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.R;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.person.ui.PersonRedListReciveActivity;

import java.util.HashMap;

public final class PersonRedActivity extends TitleBarActivity {
    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    /**
     * Starts empty and is filled only by the activity request's callback, so a tap on red_go
     * before that response arrives builds URLs with an empty opActId.
     */
    private String actId = "";

    @Override
    public void initData(Bundle savedInstanceState) {
        ((LinearLayout) findCachedView(R.id.red_back)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PersonRedActivity.this.finish();
            }
        }));
        // textView2 and click_find both open PersonRedListReciveActivity with a bare intent,
        // giving the screen two tap targets for the same list.
        TextView textView = (TextView) findCachedView(R.id.textView2);

        textView.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (PersonRedActivity.this != null) {
                    PersonRedActivity.this.startActivity(new Intent(PersonRedActivity.this, PersonRedListReciveActivity.class));
                }

            }
        }));
        LinearLayout clickfind = (LinearLayout) findCachedView(R.id.click_find);
        clickfind.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (PersonRedActivity.this != null) {
                    PersonRedActivity.this.startActivity(new Intent(PersonRedActivity.this, PersonRedListReciveActivity.class));
                }

            }
        }));
        TextView redgo = (TextView) findCachedView(R.id.red_go);
        redgo.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The share page opens only when the cached flag get_red_open is the exact string
                // "true"; any other value, such as "True", shows the toast instead.
                if (CacheStore.getInstance().getString("get_red_open").equals("true")) {
                    // Two URLs go to ShareRedActivity: "url" adds fromDevice=Android and
                    // "urlweb_w" leaves it out; each calls currentTimeMillis on its own, so their
                    // time values can differ by a millisecond.
                    String idonly = String.format("https://www.wallet.example/redenvelope/#/openPage?from=%s&opActId=%s&time=%s&fromDevice=Android", AppContext2.getInstance().getUser().getId(), PersonRedActivity.this.getActId(), System.currentTimeMillis());
                    String format = String.format("https://www.wallet.example/redenvelope/#/openPage?from=%s&opActId=%s&time=%s", AppContext2.getInstance().getUser().getId(), PersonRedActivity.this.getActId(), System.currentTimeMillis());
                    startActivity(new Intent(PersonRedActivity.this, ShareRedActivity.class).putExtra("url", idonly).putExtra("urlweb_w", format));
                } else {
                    // Passing 1 as the duration is Toast.LENGTH_LONG.
                    Toast.makeText(PersonRedActivity.this, "暂无红包活动", 1).show();
                }

            }
        }));

        // The balance text is written only when the response content is a non-empty JSON object;
        // an empty or missing content leaves the layout's default text in red_accunt.
        RequestBuilder.buildDefaults(HttpManager.FACTORY.postJson(String.format("https://www.wallet.example/business-platform.web.services.app-individual/api/user/v2/%s/redEnvelopeBalance", AppContext2.getInstance().getUser().getRegisterName())), false, 1, null)
                .queue(new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getBaseType(JsonObject.class), null, null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                JsonObject it = t.getContent();
                if (it != null && it.size() > 0) {
                    JsonObject json = it.getAsJsonObject();
                    TextView balanceView = (TextView) PersonRedActivity.this.findCachedView(R.id.red_accunt);
                    // For example, redBalance 1234 becomes 1234 / 100.0 = 12.34 and the view shows
                    // "¥12.34".
                    StringBuilder builder = (new StringBuilder()).append("¥");
                    JsonElement element = json.get("redBalance");
                    Double balance;
                    if (element != null) {
                        balance = element.getAsDouble();
                    } else {
                        balance = null;
                    }

                    if (balance == null) {
                        throw new NullPointerException();
                    } else {
                        // 余额以分为单位
                        balanceView.setText(builder.append(balance / (double) 100).toString());
                    }
                }

            }
        }, true);

        // Only the "id" of the returned object is kept, as a string, and it becomes the opActId in
        // the share URLs.
        RequestBuilder.buildDefaults(HttpManager.FACTORY.get("https://www.wallet.example/business-platform.payment-channel.web/hqpay/gateway/activity/redEnvelopes?condotonsReceipt=SHARE"), false, 1, null)
                .queue(new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getBaseType(JsonObject.class), null, null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                JsonObject it = t.getContent();
                if (it != null && it.size() > 0) {
                    JsonObject json = it.getAsJsonObject();
                    PersonRedActivity.this.setActId(json.get("id").getAsString());
                }

            }
        }, true);


    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_person_red_back;
    }


    /**
     * The map is created on first use; a hit returns the cached view, while a miss calls
     * findViewById and stores the result, so a null result is looked up again on every call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) ((HashMap) this.viewCache).get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            ((HashMap) this.viewCache).put(viewId, view);
        }

        return view;
    }

    /**
     * Holds Integer view ids mapped to View objects, for this activity instance only.
     */
    private HashMap viewCache;
}
