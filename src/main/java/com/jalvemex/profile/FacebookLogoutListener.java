/*
 * Callback that receives the result of a Facebook logout request.
 */
package com.jalvemex.profile;

public interface FacebookLogoutListener {
    void onSuccess();
    void onError();
}
