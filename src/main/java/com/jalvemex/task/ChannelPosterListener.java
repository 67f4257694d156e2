/*
 * Callback contract receiving either the created channel or a bare failure signal.
 */
package com.jalvemex.task;

import com.jalvemex.entity.Channel;

public interface ChannelPosterListener {
	void onSuccess(Channel channel);
	void onError();
}
