/*
 * Receives the posted shout, already marked as from the current user, or an error.
 */
package com.jalvemex.task;

import com.jalvemex.entity.Shout;

public interface ShoutPosterListener {
	void onSuccess(Shout shout);
	void onError();
}
