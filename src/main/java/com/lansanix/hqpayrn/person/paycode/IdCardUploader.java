/*
 * Uploads the front and back images of an identity card in one multipart request. Upload progress,
 * lifecycle events and the server result are relayed to a PersonProgressCallback view. One shared
 * instance is handed out through factory.obtain(), so the in-flight call handle and the two file
 * paths are shared by every caller. hasRequest and the path getters let a view see whether an
 * upload is running and which files it carries. The instance is itself the RequestCallback given
 * to HttpModelCallback, so start, error and completion events pass through its own methods before
 * reaching the view.
 */
package com.lansanix.hqpayrn.person.paycode;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.ProgressListener;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.person.callback.PersonProgressCallback;

public final class IdCardUploader extends BasePresenter<PersonProgressCallback> implements ProgressListener, RequestCallback {

    /**
     * Created lazily by Holder.obtain and never reset in this class.
     */
    private static IdCardUploader instance;
    private HttpManager.HttpCall request;
    /**
     * Set when an upload starts and cleared when its call completes; null when no upload is
     * running.
     */
    private String faceFilePath, backFilePath;

    private IdCardUploader() {
    }

    /**
     * True from the moment an upload is queued until that same call completes.
     */
    public boolean hasRequest() {
        return request != null;
    }

    @Override
    public void onProgress(long cur, long total) {
        PersonProgressCallback view = getView();
        if (view != null) {
            view.onProgress(cur, total);
        }
    }

    public void uploadIdCard(String rN,
                             String file1,
                             String file1Type,
                             String file2,
                             String file1Type2) {
        // Stored before the request is built, so the getters return these paths while the upload
        // is in flight.
        faceFilePath = file1;
        backFilePath = file2;

        RequestBuilder builder = HttpManager.FACTORY.uploadFile(
                String.format("https://www.portal.example/business-platform.web.services.app-individual/api/user/v2/%s/idcard/upload", rN));
        // 60000 ms, that is 60 seconds, for both writing the files and reading the response.
        builder.setWriteTimeout(60000L);
        builder.setReadTimeout(60000L);
        builder.addParam("faceFileType", file1Type);
        // The value of file1Type2 is sent as the back image's type.
        builder.addParam("backFileType", file1Type2);
        builder = RequestBuilder.addFileDefaults(builder, "idCardFaceFile", file1, null, 4, null);
        // The progress callback is chained on the builder that already holds both files, so bytes
        // reported to onProgress come from this multipart request.
        builder = RequestBuilder.addFileDefaults(builder, "idCardBackFile", file2, null, 4, null).setProgressCallback(this);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        this.request = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), this, null, 4, null) {
                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        PersonProgressCallback view = IdCardUploader.this.getView();
                        if (view != null) {
                            view.onResult(t);
                        }
                        // The view receives every parsed result, failed ones included; the
                        // analytics event is posted only for a successful one.
                        if (t.isSuccess()) {
                            Analytics.EventBus.post(10, "SUCCESS");
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Same guard as elsewhere: a newer upload's handle is not cleared by an
                        // older call finishing.
                        if (IdCardUploader.this.request == call[0]) IdCardUploader.this.request = null;
                        // Paths are dropped when the call completes, so getFaceFilePath and
                        // getBackFilePath return null afterwards.
                        IdCardUploader.this.faceFilePath = null;
                        IdCardUploader.this.backFilePath = null;
                    }
                }, false, 2, null);
    }

    /**
     * Left empty, so leaving a screen does not stop an upload; the handle is cleared only through
     * complete().
     */
    @Override
    public void cancelAllRequest() {
    }

    public String getFaceFilePath() {
        return faceFilePath;
    }

    public String getBackFilePath() {
        return backFilePath;
    }

    @Override
    public void onStart(String queryType, Object data) {
        PersonProgressCallback view = getView();
        if (view != null) {
            view.onStart(queryType, data);
        }
    }

    @Override
    public void showError(String errorMsg, Object data) {
        PersonProgressCallback view = getView();
        if (view != null) {
            view.showError(errorMsg, data);
        }
    }

    @Override
    public void onComplete(Object data) {
        PersonProgressCallback view = getView();
        if (view != null) {
            view.onComplete(data);
        }
    }

    private static IdCardUploader getInstance() {
        return instance;
    }

    private static void setInstance(IdCardUploader instance) {
        IdCardUploader.instance = instance;
    }

    public static final Holder factory = new Holder();

    // 首次调用时创建单例
    public static final class Holder {
        Holder() {
        }

        /**
         * Returns the shared instance, creating and storing it on the first call.
         */
        public IdCardUploader obtain() {
            IdCardUploader instance = getInstance();
            if (instance == null) {
                instance = new IdCardUploader();
                setInstance(instance);
            }
            return instance;
        }
    }
}
