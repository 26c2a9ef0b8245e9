package com.lansanix.hqpayrn.person.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.bean.UserInfoBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;
import com.lansanix.hqpayrn.common.ui.AboutActivity;
import com.lansanix.hqpayrn.common.ui.MessageActivity;
import com.lansanix.hqpayrn.common.ui.dialog.NormalDialog;
import com.lansanix.hqpayrn.common.ui.fragment.BaseLazyFragment;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.ui.PersonAccountSafeActivity;
import com.lansanix.hqpayrn.person.ui.PersonBalanceActivity;
import com.lansanix.hqpayrn.person.ui.PersonBankActivity;
import com.lansanix.hqpayrn.person.ui.PersonRealNamDetailActivity;
import com.lansanix.hqpayrn.person.ui.PersonRealNameGuideActivity;

import java.util.HashMap;

public final class PersonMeFragment extends BaseLazyFragment implements AppContext2.UserInfoListener {
    private HashMap viewCache;

    private final void updateUserInfoViews(UserInfoBean userInfoBean) {
        TextView textView = (TextView)findCachedView(R.id.person_me_rpb);
        textView.setText("0.00");
        TextView textView2 = (TextView)findCachedView(R.id.person_me_money);
        textView2.setText(ToastExtKt.getFormattedString(R.string.money_china_params, getContext(), StringUtils.Companion.formatDouble$default(StringUtils.instance, userInfoBean.getMoney(), 0, 2, null)));

        if (userInfoBean.getBankNum() > 0) {
            TextView textView3 = (TextView)findCachedView(R.id.person_me_bank);
            textView3.setText(ToastExtKt.getFormattedString(R.string.zhang_params, getContext(), String.valueOf(userInfoBean.getBankNum())));
        } else {
            TextView textView4 = (TextView)findCachedView(R.id.person_me_bank);
            textView4.setText("");
        }
        if (AppContext2.getInstance().getUserInfo().isRealName()) {
            TextView textView5 = (TextView)findCachedView(R.id.person_me_smrz);
            textView5.setText("已认证");
        } else {
            TextView textView6 = (TextView)findCachedView(R.id.person_me_smrz);
            textView6.setText("未实名，请尽快完成认证");
        }
        String format = String.format("https://www.wallet-service.example/business-platform.web.services.app-individual/api/user/v2/%s/redEnvelopeBalance", AppContext2.getInstance().getUser().getRegisterName());
        RequestBuilder.buildDefaults(HttpManager.FACTORY.postJson(format), false, 1, null).queue(
                new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getBaseType(JsonObject.class), null, null, 4, null) {
                    @Override
                    public void beanSuccess(BaseBean<JsonObject> baseBean) {
                        JsonObject content = baseBean.getContent();
                        if (content != null && content.size() > 0) {
                            JsonObject jsonObject = content.getAsJsonObject();
                            TextView balanceView = (TextView)findCachedView(R.id.person_me_rpb);
                            JsonElement redBalance = jsonObject.get("redBalance");
                            Double balance;
                            if (redBalance != null) {
                                balance = redBalance.getAsDouble();
                            } else {
                                balance = null;
                            }
                            if (balance == null || balanceView == null) {
                                return;
                            }
                            balanceView.setText(String.valueOf(balance / 100));
                        }
                    }
                }, true);
        String maskStringWithDefaults = TextUtils.isEmpty(userInfoBean.getLegalName()) ? StringUtils.Companion.maskString$default(StringUtils.instance, AppContext2.getInstance().getUser().getRegisterName(), 3, 4, '\0', 8, null) : userInfoBean.getLegalName();
        TextView textView7 = (TextView)findCachedView(R.id.person_me_name);
        textView7.setText(maskStringWithDefaults);
        TextView textView8 = (TextView)findCachedView(R.id.person_me_phone);
        textView8.setText(StringUtils.instance.maskPhone(userInfoBean.getPhone()));
    }

    @Override
    public void clearCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserInfoViews(AppContext2.getInstance().getUserInfo());
    }

    @Override
    public void initViews(Bundle bundle) {
        TextView textView =(TextView) findCachedView(R.id.person_me_unRead);

        textView.setVisibility(View.VISIBLE);
        String url = String.format("https://www.wallet-service.example/business-platform.web.services.app-individual/api/user/v2/%s/pushMessage/countUnRead",AppContext2.getInstance().getUser().getRegisterName());
      BaseRequest.queueDefaults(RequestBuilder.buildDefaults(HttpManager.FACTORY.get(url), false, 1, null),
         new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), null, null, 4, null) {
              @Override
              public void beanSuccess(BaseBean<JsonObject> baseBean) {
                  JsonObject content = baseBean.getContent();
                  if (content != null && content.size() > 0) {
                      Log.i("unReadMessage_me",content.getAsJsonObject().get("count")!=null?content.getAsJsonObject().get("count").getAsString():"");
                      if (content.getAsJsonObject().get("count") == null || getView() == null) {
                          return;
                      }
                      int whetherRed = Integer.parseInt(content.getAsJsonObject().get("count").getAsString());
                      if(whetherRed == 0)
                      {
                          TextView textView =(TextView) findCachedView(R.id.person_me_unRead);

                          textView.setVisibility(View.GONE);
                      }else if(whetherRed > 99){
                          TextView textView =(TextView) findCachedView(R.id.person_me_unRead);
                          textView.setText("99+");

                      }else{
                          TextView textView =(TextView) findCachedView(R.id.person_me_unRead);
                          textView.setText(String.valueOf(whetherRed));
                      }
                  }
              }
          }, false, 2, null);



        AppContext2.getInstance().addListener(this);
        RelativeLayout relativeLayout = (RelativeLayout)findCachedView(R.id.person_me_1);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PersonBalanceActivity.Companion.start(PersonMeFragment.this.getContext());
            }
        });
        RelativeLayout relativeLayout2 = (RelativeLayout)findCachedView(R.id.person_me_2);
        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PersonBankActivity.launcher.start(PersonMeFragment.this.getContext());
            }
        });
        RelativeLayout relativeLayout3 = (RelativeLayout)findCachedView(R.id.person_me_3);
        relativeLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (AppContext2.getInstance().getUserInfo().isRealName()) {
                    PersonRealNamDetailActivity.Companion.start(PersonMeFragment.this.getContext());
                } else {
                    PersonRealNameGuideActivity.Companion.start(PersonMeFragment.this.getContext());
                }
            }
        });
        RelativeLayout relativeLayout4 = (RelativeLayout)findCachedView(R.id.person_me_4);
        relativeLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PersonAccountSafeActivity.Companion.start(PersonMeFragment.this.getContext());
            }
        });

        RelativeLayout relativeLayout62 = (RelativeLayout)findCachedView(R.id.person_me_5);
        relativeLayout62.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AboutActivity.launcher.start(PersonMeFragment.this.getContext());
            }
        });

        ImageButton messageImageButton = (ImageButton)findCachedView(R.id.person_me_message);
        messageImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MessageActivity.launcher.start(PersonMeFragment.this.getContext(),false);
            }
        });

        RelativeLayout relativeLayout6 = (RelativeLayout)findCachedView(R.id.person_me_rp);
        relativeLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityLauncher.Builder builder = new ActivityLauncher.Builder(PersonMeFragment.this.getContext());
                builder.setClassName("com.lansanix.hqpayrn.ui.PersonRedActivity");
                builder.build().launch();
            }
        });
        RelativeLayout relativeLayout7 = (RelativeLayout)findCachedView(R.id.person_me_6);
        relativeLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NormalDialog normalDialog = new NormalDialog(PersonMeFragment.this.getContext());
                normalDialog.setTitle(R.string.login_out_attention);
                normalDialog.setContentId(R.string.login_out_content);
                normalDialog.setCancelColor(Color.parseColor("#3479c9"));
                normalDialog.setSureColor(Color.parseColor("#414141"));
                normalDialog.setSureButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        AppContext2.getInstance().logout();
                        Activity hostActivity = PersonMeFragment.this.getActivity();
                        if (hostActivity != null) {
                            hostActivity.finish();
                        }
                        ActivityLauncher.Builder builder = new ActivityLauncher.Builder(PersonMeFragment.this.getContext());
                        builder.setClassName("com.lansanix.hqpayrn.ui.LoginActivity");
                        builder.build().launch();
                    }
                });
                normalDialog.show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_person_me;
    }

    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View fragmentView = getView();
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override // com.lansanix.hqpayrn.common.AppContext2.UserInfoListener
    public void onUserInfoChanged(UserInfoBean userInfoBean) {
        updateUserInfoViews(userInfoBean);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        AppContext2.getInstance().removeListener(this);
        clearCache();
    }
}
