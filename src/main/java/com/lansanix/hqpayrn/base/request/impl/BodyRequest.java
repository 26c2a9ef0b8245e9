/*
 * Turns collected params, file paths and an optional raw string into an OkHttp POST body of one of
 * three kinds chosen by the body type: a url-encoded form, a JSON text, or a multipart form that
 * streams files from disk. The multipart kind is wrapped in ProgressRequestBody, which counts
 * bytes as OkHttp writes them and reports them to the progress listener. The cache key adds
 * params, body type and raw body to the URL, so different payloads to one URL are cached
 * separately.
 */
package com.lansanix.hqpayrn.base.request.impl;

import com.lansanix.hqpayrn.base.http.ProgressListener;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.util.JsonUtils;

import kotlin.Pair;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

public final class BodyRequest extends BaseRequest {

    private final HashMap<String, String> params;
    private final HashMap<String, Pair<String, String>> files;
    private final BodyRequestBuilder.BodyType bodyType;
    private final String rawBody;
    private final ProgressListener progressCallback;

    /**
     * Nothing is read from the file until OkHttp calls writeTo. Each call reopens the file, so a
     * repeated write sends it again from the start.
     */
    private RequestBody createFileBody(File file) {
        return new RequestBody() {

            @Override
            public long contentLength() {
                // The length is read from disk at each call, so a file that changes before writeTo
                // makes it disagree with the bytes sent.
                return file.length();
            }

            @Override
            public MediaType contentType() {
                return MediaType.parse(BodyRequest.this.guessContentType(file.getName()));
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;

                try {
                    source = Okio.source(file);
                    if (sink != null) {
                        sink.writeAll(source);
                    }
                } finally {
                    // The finally block closes the source even when the copy throws.
                    Util.closeQuietly(source);
                }

            }
        };
    }

    /**
     * Looks up the URL-encoded name in the JDK file-name map and falls back to
     * application/octet-stream when no type is known. Encoding changes only characters such as
     * spaces, so the extension that drives the lookup is kept.
     */
    private String guessContentType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = null;
        try {
            contentType = fileNameMap.getContentTypeFor(URLEncoder.encode(fileName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return contentType == null ? "application/octet-stream" : contentType;
    }

    @Override
    protected void configure(Request.Builder build) {
        RequestBody body;
        // Each param becomes a url-encoded field, and files and the raw body are ignored.
        if (BodyRequestBuilder.BodyType.FROM == this.bodyType) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }

            body = formBuilder.build();
        } else if (BodyRequestBuilder.BodyType.JSON == this.bodyType) {
            MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
            // A non-null raw body is sent verbatim and the params are left out. Only a null raw
            // body turns the params map into the JSON object.
            String content = this.rawBody;
            if (content == null) {
                content = JsonUtils.instance.toJson(this.params);
            }

            body = RequestBody.create(mediaType, content);
        } else {
            // Any other value, including a null body type, returns without setting a method or
            // body.
            if (BodyRequestBuilder.BodyType.FILE != this.bodyType) {
                return;
            }

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            // Params go first as plain text parts, then the files.
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }

            // Only files that exist on disk are attached.
            for (Map.Entry<String, Pair<String, String>> entry : this.files.entrySet()) {
                File file = new File(entry.getValue().getFirst());
                if (file.exists()) {
                    // A null display name falls back to the file's own name from its path.
                    String fileName = entry.getValue().getSecond() == null ? file.getName() : entry.getValue().getSecond();
                    multipartBuilder.addFormDataPart(entry.getKey(), fileName, this.createFileBody(file));
                }
            }

            MultipartBody multipartBody = multipartBuilder.build();
            // Only this multipart body reports progress; form and JSON bodies are posted without
            // the wrapper.
            build.post(new BodyRequest.ProgressRequestBody(multipartBody, this.progressCallback));
            return;
        }
        // Form and JSON bodies reach this line and are posted.
        build.post(body);
    }


    private final static class ProgressRequestBody extends RequestBody {

        /**
         * The real body, whose bytes and metadata are forwarded unchanged.
         */
        private final RequestBody delegate;

        public ProgressRequestBody(RequestBody requestBody, ProgressListener callback) {
            super();
            this.delegate = requestBody;
            this.callback = callback;
        }

        private final ProgressListener callback;

        // Counts the bytes passing through and reports the progress to the callback.
        final class ProgressSink extends ForwardingSink {

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The count is cumulative for this sink. writeTo makes a new sink on each call, so
                // a repeated write counts from zero again.
                bytesWritten += byteCount;
                ProgressListener listener = ProgressRequestBody.this.getCallback();
                if (listener != null) {
                    // The total is fetched on each write. For example, 4096 bytes into a
                    // 10000-byte body reports (4096, 10000), with -1 as the total when the length
                    // is unknown.
                    listener.onProgress(bytesWritten, ProgressRequestBody.this.contentLength());
                }
            }

            public ProgressSink(Sink delegate) {
                super(delegate);
            }


            private long bytesWritten;
        }

        public final ProgressListener getCallback() {
            return callback;
        }

        @Override
        public long contentLength() throws IOException {
            try {
                return this.delegate.contentLength();
            } catch (Exception e) {
                // Falls back to RequestBody's default of -1, meaning unknown, when the delegate
                // cannot compute its length.
                return super.contentLength();
            }
        }

        @Override
        public MediaType contentType() {
            return this.delegate.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {

            ProgressRequestBody.ProgressSink progressSink = new ProgressRequestBody.ProgressSink(sink);

            // The buffer sits in front of the counting sink, so progress is reported per segment
            // the buffer emits rather than per delegate write.
            BufferedSink bufferedSink = Okio.buffer(progressSink);
            this.delegate.writeTo(bufferedSink);
            if (bufferedSink != null) {
                // Pushes bytes still held in the buffer through the counting sink to the real
                // sink. Without it, the tail of the body would be neither sent nor counted.
                bufferedSink.flush();
            }

        }
    }


    public BodyRequest(boolean useCache, int flags, BodyRequestBuilder.BodyType bodyType, String rawBody, HashMap<
            String, String> params,
                       HashMap<String, Pair<String, String>> files, ProgressListener progressCallback, String url,
                       HashMap<String, String> header, Object
            key, long connectTimeout, long readTimeout, long writeTimeout) {
        super(useCache, flags, url, header, key, connectTimeout, readTimeout, writeTimeout);
        this.bodyType = bodyType;
        this.rawBody = rawBody;
        // These are the builder's own maps, not copies.
        this.params = params;
        this.files = files;
        this.progressCallback = progressCallback;
    }

    @Override
    public String getCacheKey() {
        // The key combines the URL, the params, the body type and the raw body when one is set.
        return super.getCacheKey() + "@" + this.params.toString() + "@" + this.bodyType.toString()
                + (this.rawBody == null ? "" : "@" + this.rawBody);
    }

}
