/*
 * Receives the listener count, already excluding the current user, or an error signal.
 */
package com.jalvemex.task;

public interface ListenersGetterListener {
	void onSuccess(int users);
	void onError();
}
