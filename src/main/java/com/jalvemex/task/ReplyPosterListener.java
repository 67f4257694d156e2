/*
 * Callback receiving the posted reply, or a bare error signal on failure.
 */
package com.jalvemex.task;

import com.jalvemex.entity.Reply;

public interface ReplyPosterListener {
	void onSuccess(Reply reply);
	void onError();
}
