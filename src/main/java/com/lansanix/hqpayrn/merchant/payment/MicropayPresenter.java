/*
 * Drives a merchant payment flow in two chained requests plus a separate lookup. unregisterUser
 * posts the merchant number and name, reads an id from the response content and, only when one is
 * found, passes it to micropay. micropay posts a signed JSON invoice with authCode as a URL
 * parameter and parses the raw reply itself. queryPaymentCode is an independent GET whose three
 * timeouts come from the caller. Each running call is held in its own field so cancelAllRequest
 * can cancel it, and results reach the view through MessageCallback.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.http.HttpManager.RequestFactory;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.DelegatingRequestCallback;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.merchant.callback.MessageCallback;

public final class MicropayPresenter extends BasePresenter<MessageCallback> {
    /**
     * Each field holds the running call of one request kind so cancelAllRequest can reach it; a
     * field is null when no such call is running.
     */
    private HttpCall unregisterRequest;
    private HttpCall micropayRequest;
    private HttpCall queryCodeRequest;

    /**
     * First step of the payment: only the merchant id and registerName are sent here, while money
     * and authCode are carried into the micropay step that follows a successful response.
     */
    public void unregisterUser(final int merchantId,final String registerName,final double money,final String authCode){
        RequestFactory factory = HttpManager.FACTORY;
        String u=String.format("https://api.merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/users/unRegistrater", merchantId);
        BodyRequestBuilder builder=factory.postForm(u);
        builder.putParam("marketplaceSpecificNo",String.valueOf(merchantId));
        builder.putParam("marketplaceSpecificName",registerName);
        // The one-slot array lets the anonymous callback compare against its own call, which
        // exists only after queueDefaults returns; without it complete() could not tell its call
        // from a newer one stored in the same field.
        final HttpCall[] call = new HttpCall[1];
        unregisterRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder,false,1,null),new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(),new DelegatingRequestCallback(getView()),"getId"){
            @Override
            public void beanSuccess(BaseBean<JsonObject> baseBean) {
               if(baseBean.isSuccess()){
                   // The chain continues only when the response is successful and content holds an
                   // id; a missing content object or id element reports the response's error
                   // message instead.
                   Integer id=null;
                   JsonObject content=baseBean.getContent();
                   if(content!=null){
                       JsonElement ele=content.get("id");
                       if(ele!=null) {
                           id = ele.getAsInt();
                       }
                   }
                   if(id!=null){
                       micropay(merchantId,id,money,authCode);
                   }else {
                       error(baseBean.getErrorMsg(), false);
                   }
               }else {
                   error(baseBean.getErrorMsg(), false);
               }
            }

            @Override
            public void complete() {
                super.complete();
                // Clear the field only if it still refers to this call, so a later unregisterUser
                // that replaced it keeps its handle for cancelAllRequest.
                if (unregisterRequest == call[0]) unregisterRequest = null;
            }
        },false,2,null);
    }

    private void micropay(final int merchantId,final int id,final double money,final String authCode){
        // the verification time limit lies ten minutes ahead
        long time=System.currentTimeMillis()+10*60*1000;
        // The limit is written as yyyy-MM-ddTHH:mm:ss with milliseconds fixed at .000 and no zone
        // offset.
        String now=StringUtils.instance.formatTimestamp(time,"yyyy-MM-dd")+"T"+StringUtils.instance.formatTimestamp(time,"HH:mm:ss")+".000";
        // outTradeNo is the millisecond value of the limit followed directly by the merchant id
        // digits, e.g. time 5000 and merchantId 42 give 500042; money is written by
        // Double.toString, so 10 becomes 10.0, and id is the receiver taken from the unregister
        // step.
        String body="{\"invoice\":{\"outTradeNo\":\""+time+merchantId+"\"," +
                "\"verificationTimeLimit\":\""+now+"\",\"offers\":[{\"quantity\":1,\"unitPrice\":"+money+",\"description\":\"当面付\",\"product\":{\"id\":4}}],\"receiver\":{\"id\":"+id+"},\"tradeType\":\"NOW\",\"channelName\":\"当面付\",\"businessType\":\"TRADE\",\"orderChannel\":\"APP\"}}";
        RequestFactory factory = HttpManager.FACTORY;
        String u=String.format("https://api.merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/micropay", merchantId);
        RequestBuilder builder=factory.postJsonBody(u,body);
        builder.withSignature();
        // authCode travels in the URL query, not in the JSON body.
        RequestBuilder.addUrlParamDefaults(builder,"authCode",authCode,false,4,null);
        final HttpCall[] call = new HttpCall[1];
        micropayRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder,false,1,null),new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getNormal(),getView(),"receipt"){
            @Override
            public void beanSuccess(BaseBean<String> baseBean) {
                MessageCallback view=MicropayPresenter.this.getView();
                if(view!=null){
                    view.onStringMessage(baseBean);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (micropayRequest == call[0]) micropayRequest = null;
            }

            // turns the raw response, in either of its two shapes, into a BaseBean
            @Override
            public void success(String str){
                // Two reply shapes are handled: one keyed by resultCode and returnMsg, which
                // yields a bean without data, and one keyed by return_code and return_msg with an
                // optional content.
                JsonObject json=JsonUtils.instance.getGson().fromJson(str,JsonObject.class);
                BaseBean<String> bean;
                if(json.has("resultCode")){
                    String code=json.get("resultCode").getAsString();
                    String msg=json.get("returnMsg").getAsString();
                    bean=new BaseBean<>(code,msg,null);
                }else {
                    JsonElement content = json.get("content");
                    boolean needPwd = false;
                    String data=null;
                    boolean isNull=content==null?true:content.isJsonNull();
                    boolean isObj=content==null?false:content.isJsonObject();
                    if(!isNull) {
                        // Object content becomes its JSON text unless needPwd is true, in which
                        // case data is the literal marker needPwd; e.g. {"needPwd":true} gives
                        // needPwd and {"a":1} gives {"a":1}; missing or JSON null content leaves
                        // data null.
                        if(isObj){
                            JsonElement ele=json.get("content");
                            if(ele!=null) {
                                JsonObject o = ele.getAsJsonObject();
                                if (o != null) {
                                    JsonElement e=o.get("needPwd");
                                    if(e!=null){
                                        needPwd=e.getAsBoolean();
                                    }
                                }
                            }
                            if(!needPwd){
                                ele=json.get("content");
                                data=ele==null?null:ele.toString();
                            }else {
                                data="needPwd";
                            }
                        }else {
                            // String content may itself hold JSON: it is parsed, and a primitive
                            // needPwd that reads true replaces data with the needPwd marker; any
                            // other string, including one that is not JSON, passes on unchanged.
                            JsonElement ele=json.get("content");
                            data=ele==null?null:ele.getAsString();
                            if(data!=null){
                                try{
                                    JsonObject checkJson=JsonUtils.instance.<JsonObject>fromJson(data,JsonObject.class);
                                    if(checkJson.has("needPwd")){
                                        JsonElement e=checkJson.get("needPwd");
                                        if(e.isJsonPrimitive()){
                                            if(checkJson.get("needPwd").getAsBoolean()){
                                                data="needPwd";
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    // content is not JSON, keep it as it is
                                }

                            }
                        }
                    }
                    String code = json.get("return_code").getAsString();
                    String msg = json.get("return_msg").getAsString();
                    bean = new BaseBean<>(code, msg, data);
                }
                // The bean goes straight to beanSuccess, so the view gets it through
                // onStringMessage whatever code the reply carried.
                beanSuccess(bean);
            }

        },false,2,null);
    }

    public void queryPaymentCode(final int merchantId,final String code,final long waitTime){
        RequestFactory factory = HttpManager.FACTORY;
        String u=String.format("https://api.merchant.example/business-platform.web.services.app-merchant/rest//merchant/v2/%d/query/paymentCode", merchantId);
        RequestBuilder builder=factory.get(u);
        // The same waitTime bounds connecting, reading and writing, so the caller decides how long
        // the lookup may take at each stage.
        builder.setConnectTimeout(waitTime);
        builder.setReadTimeout(waitTime);
        builder.setWriteTimeout(waitTime);
        RequestBuilder.addUrlParamDefaults(builder,"paymentCode",code,false,4,null);
        final HttpCall[] call = new HttpCall[1];
        queryCodeRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder,false,1,null),new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(),getView(),"checkCode"){

            @Override
            public void beanSuccess(BaseBean<JsonObject> obj) {
                MessageCallback view = MicropayPresenter.this.getView();
                if(view!=null){
                    // The content object reaches the view through onObjectMessage; if the view is
                    // gone by then, the result is dropped.
                    view.onObjectMessage(obj);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (queryCodeRequest == call[0]) queryCodeRequest = null;
            }
        },false,2,null);
    }

    @Override
    public void cancelAllRequest() {
        if(unregisterRequest!=null){
            unregisterRequest.cancel();
        }

        unregisterRequest =null;

        if(micropayRequest!=null){
            micropayRequest.cancel();
        }

        micropayRequest =null;

        if(queryCodeRequest!=null){
            queryCodeRequest.cancel();
        }

        queryCodeRequest =null;
    }
}
