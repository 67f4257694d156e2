// Stand-in for the Simple Facebook library's OnLoginListener; not the real library.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

/**
 * Result of SimpleFacebook.login, delivered on the main thread.
 */
public interface OnLoginListener {
    void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions);

    void onCancel();

    void onFail(String reason);

    void onException(Throwable throwable);
}
