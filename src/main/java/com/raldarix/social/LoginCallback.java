/*
 * Receives the access token string on success, or an error message on failure.
 */
package com.raldarix.social;

public interface LoginCallback {
    void onSuccess(String token);
    void onFail(String data);
}
