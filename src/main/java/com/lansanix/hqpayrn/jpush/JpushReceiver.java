/*
 * Reacts to JPush broadcasts by switching on the intent action: the registration ID and displayed
 * notifications are only logged, custom messages may post analytics events, and tapped
 * notifications may open the message-detail screen. Custom and tapped payloads are decoded twice:
 * first the EXTRA string, then the string stored under a fixed key inside it, as a second JSON
 * object. Exceptions inside those try blocks are caught and ignored, so a bad payload ends its
 * branch without effect.
 */
package com.lansanix.hqpayrn.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.base.util.LogUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.ui.MessageDetailActivity;
import com.lansanix.hqpayrn.common.util.Analytics;

public final class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();


		// Actions other than the four cases below match nothing and are ignored.
		switch (action) {
		case "cn.jpush.android.intent.REGISTRATION":
			String registrationId = intent.getStringExtra("cn.jpush.android.REGISTRATION_ID");
			// A missing ID is thrown out of onReceive rather than skipped, as in the message and
			// notification-received branches.
			if (registrationId == null) {
				throw new NullPointerException();
			}
			LogUtils.instance.logError("jpush id " + registrationId);

			break;
		case "cn.jpush.android.intent.MESSAGE_RECEIVED":
			String msg = intent.getStringExtra("cn.jpush.android.EXTRA");
			if (msg == null) {
				throw new NullPointerException();
			}
			LogUtils.instance.logError("jpush msg " + msg);
			try {
				JsonObject json = JsonUtils.instance.fromJson(msg, JsonObject.class);
				String msgKey = "message extras key";
				if (json.has(msgKey)) {

					// The extras value is itself a JSON document
					String meMsg = json.get(msgKey).getAsString();
					JsonObject android_json = JsonUtils.instance.fromJson(meMsg, JsonObject.class);

					boolean flag_succ = android_json.has("businessType");

					// Only payloads whose nested object has a businessType key post the two
					// SUCCESS events.
					if (flag_succ) {
						Analytics.EventBus.post(2, "SUCCESS");
						Analytics.EventBus.post(3, "SUCCESS");
						boolean hasChannel = android_json.has("channelName");
						if ("".equals(android_json.get("channelName").getAsString()) & hasChannel) {
							// The raw nested JSON string, not the parsed object, is sent with this
							// event.
							Analytics.EventBus.post(7, meMsg);
						}
					}
				}
			} catch (Exception e) {

			}
			break;
		case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":

			String extra = intent.getStringExtra("cn.jpush.android.EXTRA");
			if (extra == null) {
				throw new NullPointerException();
			}

			LogUtils.instance.logError(extra);

			break;

		case "cn.jpush.android.intent.NOTIFICATION_OPENED":
			try {

				String openedMsg = intent.getStringExtra("cn.jpush.android.EXTRA");
				if (openedMsg == null) {
					// Unlike the other branches, a tapped notification without EXTRA just returns.
					return;
				}
				LogUtils.instance.logError("jpush noyify open " + openedMsg);
				try {
					JsonObject json = JsonUtils.instance.fromJson(openedMsg, JsonObject.class);
					String msgKey = "androidNotification extras key";
					if (json.has(msgKey)) {
						// The extras value is itself a JSON document
						String meMsg = json.get(msgKey).getAsString();
						JsonObject android_json = JsonUtils.instance.fromJson(meMsg, JsonObject.class);

						boolean flag_succ =
								android_json.has("orderId")
										&
										android_json.has("businessType")
										&
										android_json.has("");
						// All three keys must be present before their values are read, so each get
						// below finds a value.
						if (flag_succ) {
							String orderId = android_json.get("orderId").getAsString();
							int id = android_json.get("").getAsInt();
							String businessType = android_json.get("businessType").getAsString();

							// Only open the message details for a logged-in user
							if (AppContext2.getInstance().isLoggedIn()) {
								// The id read from the nested object and the current user's
								// merchant status go to the screen along with a fixed false flag.
								MessageDetailActivity.Companion.start(context, id, orderId, businessType, false, AppContext2.getInstance().getUser().isMerchant());
							}
						}
					}

				} catch (Exception e) {

				}
			} catch (Exception e) {

			}
			break;
		}

	}
}
