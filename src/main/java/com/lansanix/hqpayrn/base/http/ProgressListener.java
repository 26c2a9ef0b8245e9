/*
 * Reports transfer progress as the total content length and the length done so far.
 */
package com.lansanix.hqpayrn.base.http;

public interface ProgressListener {

    void onProgress(long contentLength, long currentLength);

}
