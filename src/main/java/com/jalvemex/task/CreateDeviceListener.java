/*
 * Receives the new device only on success; failures arrive as a broadcast instead.
 */
package com.jalvemex.task;

import com.jalvemex.entity.Device;

public interface CreateDeviceListener {
	void onDeviceCreated(Device device);
}
