// Stand-in for the Simple Facebook library's OnLogoutListener; not the real library.
package com.sromku.simple.fb.listeners;

/**
 * Called on the main thread once SimpleFacebook.logout has ended the session.
 */
public interface OnLogoutListener {
    void onLogout();
}
