/*
 * Shows a payment password dialog and, once a full-length password is typed, posts it with the
 * merchant, registration and trade fields to a payment gateway. The dialog's title and content are
 * used as merchantId and tradeNo, and the amount and registration name come from CacheStore. The
 * reply is handled on the network callback thread, which starts the result screen and notifies the
 * listener with true. Failure messages reach a toast through messageHandler. Cancel and close only
 * report false to the listener and dismiss.
 */
package com.lansanix.hqpayrn.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.bean.Comjson;
import com.lansanix.hqpayrn.common.bean.Myokhttp;
import com.lansanix.hqpayrn.common.util.CacheStore;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Payment password dialog, including a title, content, amount, cancel button
 * and close button
 * 
 */
public class PasswordDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private ImageView closeButton;
	private TextView titleView, cancelView, contentView,moneyView;
	private PwdEditText passwordInput;
	/**
	 * The texts shown in the dialog and the payment request parameters
	 */
	private String content, hint, note, tradeNo,title,merchantId,registrationName;

	private DialogResultListener listener;
	
	

	// Message object, responsible for switching threads
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 41:
				Toast.makeText(context, returnMsg, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	public interface DialogResultListener {
		public void onClick(Dialog dialog, boolean isCancel);
	}

	public PasswordDialog(Context context, int theme, String content, DialogResultListener listener) {
		super(context, theme);
		this.context = context;
		this.content = content;
		this.listener = listener;
	}

	public PasswordDialog withTitle(String title) {
		this.title = title;
		return this;
	}
	/**
	 * Generates the definition of the view
	 */
	private void initViews() {
		contentView = (TextView) findViewById(R.id.content);
		titleView = (TextView) findViewById(R.id.title);
		cancelView = (TextView) findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);
		moneyView = (TextView) findViewById(R.id.money_t2);
		passwordInput = (PwdEditText) findViewById(R.id.tv_title);
		closeButton = (ImageView) findViewById(R.id.web_i1);
		closeButton.setOnClickListener(this);
		passwordInput.setOnTextChangeListener(new PwdEditText.OnTextChangeListener() {
			@Override
			public void onTextChange(String s) {
				// Fires once the typed length reaches the field's full length; the log line below
				// shows *** in place of the password.
				if (s.length() == passwordInput.getTextLength()) {
					merchantId = title;
					tradeNo = content;
					CacheStore.getInstance().putString("gymoney_qian", "1");
					registrationName = CacheStore.getInstance().getString("registrationName");
					Log.i("post_money", merchantId+"///"+"***"+"///"+registrationName+"///"+tradeNo);
					try {
						requestPayment(merchantId,s,registrationName,tradeNo, new Callback(){
		
							@Override
							public void onFailure(Call arg0, IOException arg1) {
								Log.i("123:", "    数据异常" + arg1);
		
								}
		
							@Override
							public void onResponse(Call call, Response response) {
							}	
							
						});

					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (KeyManagementException e) {
						e.printStackTrace();
					}
				}
			}
		});

		contentView.setText(content);

		TextUtils.isEmpty(hint);

		TextUtils.isEmpty(note);
		// The title and the cached amount "money_true" are shown only when a title was set.
		if (!(TextUtils.isEmpty(title))) {
			titleView.setText(title);
			moneyView.setText(CacheStore.getInstance().getString("money_true"));
		}

	}
	/**
	 * Implement the click event of the interface
	 */
	@Override
	public void onClick(View v) {
		// Cancel and the close icon both report false to the listener and dismiss; any other id
		// returns without dismissing.
		int id = v.getId();
		if (id == R.id.cancel) {
			if(listener!=null){
				listener.onClick(PasswordDialog.this,false);
			}
		} else if (id == R.id.web_i1) {
			if(listener!=null){
				listener.onClick(PasswordDialog.this,false);
			}
		} else {
			return;
		}
		dismiss();
		
	}

	/**
	 * Written by the response callback before what 41 is sent, then read by messageHandler when it
	 * shows the toast.
	 */
	String returnMsg;
	Comjson result = new Comjson();

	private void requestPayment(final String merchantId2, String pwd, String registrationName2, String tradeNo, Callback callback)
			throws NoSuchAlgorithmException, KeyManagementException {
		// The token "token_upay" from CacheStore goes with the form body in an asynchronous post.
		String token = CacheStore.getInstance().getString("token_upay");
		CacheStore.getInstance().getString("token_user_id");
		FormBody requestBody = new FormBody.Builder().add("merchantId", merchantId2)
				.add("payPWD", pwd).add("registrationName",registrationName2).add("tradeNo", tradeNo)
				.build();
		Log.i("post_url", "https://payment.example/business-platform.payment-channel.web/hqpay/gateway/h5Hqpay?merchantId=");
		Myokhttp.getMyOkHttp().sendAsyncPost("https://payment.example/business-platform.payment-channel.web/hqpay/gateway/h5Hqpay?merchantId=",
			requestBody, token,new Callback() {
				
				@Override
				public void onFailure(Call arg0, IOException arg1) {
					Log.i("123:", "    数据异常" + arg1);

					}
				
				@Override
				public void onResponse(Call call, Response response) {

					// A reply without code or content goes the failure way below; one that does
					// not parse lands in the catch, which toasts it.
					try {

						Gson gson = new Gson();
						
						result = gson.fromJson(response.body().string(), Comjson.class);
						final String return_code = result.getReturn_code();
						returnMsg = result.getReturn_msg();
						String content = result.getContent() == null ? "" : result.getContent().getSellerName();

						Intent intent1 = new Intent(context, PayResultActivity.class);
						// Only the exact code SUCCESS counts; any other code, including null,
						// toasts returnMsg, yet the result screen still opens.
						if ("SUCCESS".equals(return_code)) {
							intent1.putExtra("success_key", true);
						} else {
							intent1.putExtra("success_key", false);
							Message msg = new Message();
							Bundle data = new Bundle();
							msg.setData(data);
							msg.what = 41;
							messageHandler.sendMessage(msg);
						}
						Log.i("seller_name_key", content);
						// parseDouble throws for a missing or non-numeric cached amount, which
						// sends control to the catch, so no result screen starts.
						intent1.putExtra("money_key", Double.parseDouble(CacheStore.getInstance().getString("money_true")));
						intent1.putExtra("seller_name_key", content);
						intent1.putExtra("pay_method_key", "示例支付");
						CacheStore.getInstance().putString("hqht_comweb", "1");
						context.startActivity(intent1);
						listener.onClick(PasswordDialog.this,true);
					} catch (Exception e) {
						Log.i("数据异常", e.toString());
						returnMsg = "数据异常";
						messageHandler.sendEmptyMessage(41);
					}
				}
				
				});
		}
	/**
	 * Create a message display dialog
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_commom_user);
		setCanceledOnTouchOutside(false);

		// initViews must follow setContentView, because its findViewById calls search the layout
		// set here.
		initViews();

	}

}
