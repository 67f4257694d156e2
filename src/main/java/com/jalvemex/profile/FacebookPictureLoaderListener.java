/*
 * Callback that receives a normal and a large profile picture URL, or a failure.
 */
package com.jalvemex.profile;

public interface FacebookPictureLoaderListener {
    void onSuccess(String pictureUrl, String largePictureUrl);
    void onError();
}
