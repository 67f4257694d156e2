/*
 * Callback receiving the default channel, or a bare error signal when none arrives.
 */
package com.jalvemex.task;

import com.jalvemex.entity.Channel;

public interface GetDefaultChannelListener {
	void onSuccess(Channel channel);
	void onError();
}
