/*
 * Receives one request's lifecycle: start, then success or error, then complete.
 */
package com.lansanix.hqpayrn.base.http;

public interface RequestCallback {

    void start();

    void success(String result);

    void error(String errMsg, boolean isHttpError);

    void complete();

}
