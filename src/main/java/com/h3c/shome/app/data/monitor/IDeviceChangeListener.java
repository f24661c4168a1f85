/*
 * Callbacks that receive lists of devices that were updated, deleted or added.
 */
package com.h3c.shome.app.data.monitor;

import com.h3c.shome.app.data.entity.Device;

import java.util.List;

public interface IDeviceChangeListener {
	public void deviceUpdate(List<Device> devList);

	public void deviceDelete(List<Device> devList);

	public void deviceAdd(List<Device> devList);
}
