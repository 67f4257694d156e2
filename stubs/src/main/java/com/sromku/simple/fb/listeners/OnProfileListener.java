// Stand-in for the Simple Facebook library's OnProfileListener; not the real library.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

/**
 * Result of SimpleFacebook.getProfile, delivered on the main thread.
 */
public interface OnProfileListener {
    void onComplete(Profile profile);

    void onFail(String reason);

    void onException(Throwable throwable);
}
