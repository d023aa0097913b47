/*
 * Records each reply event's device in DeviceManager under its MAC, adding it when new and
 * replacing it otherwise; always returns true.
 */
package com.pelviza.addp.devices;

import com.pelviza.addp.events.Event;
import com.pelviza.addp.events.ReplyListener;

public class DeviceHandler implements ReplyListener
{
	@Override
	public boolean handleEvent(Event event, Object... additional) {

		Device d=new Device(event.getAddpMessage());
		if(DeviceManager.get(d.getMacAddress())==null)
			DeviceManager.addDevice(d);
		else
			DeviceManager.update(d);
		
		return true;
	}

}
