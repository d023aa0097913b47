package com.pelviza.addp.client;

import com.pelviza.addp.devices.AddpOutOfBoundsException;
import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.DeviceManager;
import com.pelviza.addp.devices.MacAddress;
import com.pelviza.addp.events.AddpEventDispatcher;
import com.pelviza.addp.events.Event;
import com.pelviza.addp.events.ReplyListener;
import com.pelviza.addp.net.message.DeviceData;

/**
 * Every ADDP message coming in goes through this handler and from this it finds
 * the right search client and sends the caller the new message.
 */
class AsyncListener implements ReplyListener {

	/**
	 * This is the key of this listener's search in AddpClient.searches.
	 */
	private int id;
	private DeviceDiscoveryListener dl;

	/**
	 * 
	 * The constructor that is used to setup the listener for callbacks from the
	 * given {@link AddpEventDispatcher}
	 * 
	 * @param id
	 *            The unique identifier for the lister that collected the
	 *            original search request that was given to the user.
	 * @param dl
	 *            The {@link DeviceDiscoveryListener} that gives responses back
	 *            to the original requester
	 * @param dispatcher
	 *            The dispatcher that generates callbacks to this class.
	 */

	AsyncListener(final int id, final DeviceDiscoveryListener dl,
			final AddpEventDispatcher dispatcher) {
		this.id = id;
		this.dl = dl;
	}

	/**
	 * 
	 * Handles ADDP events that come to the client. It forwards the reporting
	 * device back to the caller.
	 * 
	 */
	public boolean handleEvent(Event event, Object... additional) {
		// If the request has been deleted already unregister ourselves
		if (AddpClient.searches.get(id) == null) {
			// Removal does not return early, so the current event is still reported below.
			AddpClient.dispatch.removeReplyEventListener(this);
		}
		try {
			// The device is looked up by the MAC in the reply payload. If the lookup throws
			// AddpOutOfBoundsException, it is logged and nothing is reported.
			Device d = DeviceManager.get(new MacAddress(event.getAddpMessage()
					.getPayload().getValue(DeviceData.ADDP_MAC)));
			dl.reportDiscovery(d);
		} catch (AddpOutOfBoundsException e) {
			e.printStackTrace();
		}
		return true;
	}
}
