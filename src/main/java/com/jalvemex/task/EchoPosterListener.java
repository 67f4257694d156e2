/*
 * Callback receiving the sent echo, or a bare error signal on failure.
 */
package com.jalvemex.task;

import com.jalvemex.entity.Echo;

public interface EchoPosterListener {
	void onSuccess(Echo echo);
	void onError();
}
