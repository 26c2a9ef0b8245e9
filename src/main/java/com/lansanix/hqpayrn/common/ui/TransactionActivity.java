/*
 * Shows a transaction result screen, success or failure, with a message passed as intent extras.
 * Companion.start writes the extras under the same keys that initData reads back. initData points
 * both the back action and the confirm button at finish, resets the "ysje_xp" cache entry to "0",
 * and styles the message by outcome. Views are looked up through findViewCached, a lazily created
 * map from view id to view.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.util.CacheStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

/**
 * 交易结果页面
 */
public final class TransactionActivity extends TitleBarActivity {

  private static final String RESULT_KEY = "result_key";
  private static final String MSG_KEY = "msg_key";
  public static final Launcher Companion = new Launcher(null);

  @Override
  public void initData(Bundle mSavedInstanceState) {
    setBackClickListener(new FinishClickAction());
    ((Button) findViewCached(R.id.transaction_sure)).setOnClickListener(new View.OnClickListener() {
      public final void onClick(View it) {
          TransactionActivity.this.finish();
      }
    });
    CacheStore.getInstance().putString("ysje_xp","0");

    // An absent extra counts as false, so the failure layout shows.
    boolean result = getIntent().getBooleanExtra(RESULT_KEY, false);
    String msgStr = getIntent().getStringExtra(MSG_KEY);

    // Launches through Launcher always carry a message; for any other launch the activity fails
    // here, and throwNpe throws, so the throw after it is never reached.
    if (msgStr == null) {
      Intrinsics.throwNpe();
      throw null;
    }

    TextView textView;
    CharSequence formattedString;
    if (result) {
      ((ImageView) findViewCached(R.id.transaction_icon)).setImageResource(R.mipmap.zhifuchenggong);
      TextView resultTv = (TextView) findViewCached(R.id.transaction_result);
      Intrinsics.checkExpressionValueIsNotNull(resultTv, "transaction_result");
      resultTv.setText(ToastExtKt.getString(R.string.transaction_success,this));

      ((TextView) findViewCached(R.id.transaction_msg)).setTextSize(2, 40F);
      ((TextView) findViewCached(R.id.transaction_msg)).setTextColor(ColorUtils.instance.getColor(this,R.color.c4e));
      textView = (TextView) findViewCached(R.id.transaction_msg);
      Intrinsics.checkExpressionValueIsNotNull(textView, "transaction_msg");
      formattedString = ToastExtKt.getFormattedString(R.string.money_symbol_params,this, msgStr);
    } else {
      ((ImageView) findViewCached(R.id.transaction_icon)).setImageResource(R.mipmap.zhifushibai);
      TextView  resultTv = (TextView) findViewCached(R.id.transaction_result);
      Intrinsics.checkExpressionValueIsNotNull(resultTv, "transaction_result");
      resultTv.setText(ToastExtKt.getString(R.string.transaction_fail1,this));

      ((TextView) findViewCached(R.id.transaction_msg)).setTextSize(2, 13F);
      ((TextView) findViewCached(R.id.transaction_msg)).setTextColor(ColorUtils.instance.getColor(this,R.color.txt_color_999));
      textView = (TextView) findViewCached(R.id.transaction_msg);
      Intrinsics.checkExpressionValueIsNotNull(textView, "transaction_msg");
     // The failure hint is recoloured with c4e over the range 0 to 4.
     formattedString = StringUtils.instance.setTextColorRange(
            ToastExtKt.getFormattedString(R.string.transaction_fail_hint,this, msgStr),
             0, 4,ColorUtils.instance.getColor(this,R.color.c4e));
    }
    textView.setText(formattedString);
  }

  @Override
  public Integer getLayoutId() {
    return R.layout.activity_transaction;
  }

  public static final class Launcher {
    private Launcher() {
    }

    /**
     * Does nothing when context is null; a null msg fails the parameter check before any intent is
     * built.
     */
    public final void start(Context context, boolean result, String msg) {
      Intrinsics.checkParameterIsNotNull(msg, "msg");
      if (context != null) {
        context.startActivity(new Intent(context, TransactionActivity.class)
            .putExtra(getResultKey(), result)
            .putExtra(getMsgKey(), msg));
      }
    }

    public Launcher(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }

  /**
   * 点击后finish
   */
  final class FinishClickAction extends Lambda<Unit> implements Function1<View, Unit> {

    /**
     * Arity 1 matches the single View parameter of invoke.
     */
    FinishClickAction() {
      super(1);
    }

    @Override
    public Unit invoke(View view) {
      onViewClicked(view);
      return Unit.INSTANCE;
    }

    public final void onViewClicked(View it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      finish();
    }
  }

  public static final String getMsgKey() {
    return MSG_KEY;
  }

  public static final String getResultKey() {
    return RESULT_KEY;
  }

  private HashMap viewCache;

  /**
   * Keys are autoboxed view ids, and entries live as long as the activity. A null lookup is stored
   * too, but reads back as null, so that id is searched again on each call.
   */
  public View findViewCached(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View) viewCache.get(viewId);
    if (view == null) {
      view = findViewById(viewId);
      viewCache.put(viewId, view);
    }
    return view;
  }
}
