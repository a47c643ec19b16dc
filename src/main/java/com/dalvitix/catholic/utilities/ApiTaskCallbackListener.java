/*
 * Receives an API call's outcome, tagged with the caller's request code.
 */
package com.dalvitix.catholic.utilities;

public interface ApiTaskCallbackListener {
    void onResult(boolean isSuccess, String result, int randomCode);
}
