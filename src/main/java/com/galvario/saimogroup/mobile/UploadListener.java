/*
 * Callback for an upload's outcome: response text on success, a message on failure.
 */
package com.galvario.saimogroup.mobile;

public interface UploadListener {
    void onComplete(String response);

    void onError(String message);
}
