package com.lansanix.hqpayrn.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page link to WeChat through the WeChat open SDK: to a chat or to Moments.
 */
public final class WxShareUtils {
    /** WeChat open-platform AppID of this app; the code given names none, so WeChat refuses the share until it is set. */
    public static final String APP_ID = "";
    private static final int THUMB_SIZE = 150;

    private WxShareUtils() {
    }

    /**
     * Sends the page {@code url} with its title, description and thumbnail; {@code toFriend} true
     * sends it to a chat, false to Moments. Returns whether WeChat took the request.
     */
    public static boolean shareWeb(Context context, String url, String title, String desc, Bitmap thumb, boolean toFriend) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            Bitmap scaled = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.setThumbImage(scaled);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }
}
