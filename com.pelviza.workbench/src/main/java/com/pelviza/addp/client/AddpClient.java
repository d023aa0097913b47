package com.pelviza.addp.client;

import com.pelviza.addp.devices.AddpOutOfBoundsException;
import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.DeviceHandler;
import com.pelviza.addp.devices.MagicCookie;
import com.pelviza.addp.devices.VendorGuid;
import com.pelviza.addp.events.AddpEventDispatcher;
import com.pelviza.addp.events.ReplyListener;
import com.pelviza.addp.net.IO;
import com.pelviza.addp.net.message.AddpMessage;
import com.pelviza.addp.net.message.AddpMessageData;
import com.pelviza.addp.net.message.AddpPayload;
import com.pelviza.addp.net.message.DataType;
import com.pelviza.addp.net.message.DeviceData;
import com.pelviza.addp.net.message.MalformedAddpMessage;
import com.pelviza.addp.net.message.MessageType;
import com.pelviza.addp.utils.GUIDGenerator;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles ADDP Requests
 *
 */
public class AddpClient {
	/**
	 * Timeouts are in milliseconds: a search stops after 3000 ms with no reply or after 30000 ms
	 * in total.
	 */
	public static final int ADDP_TIMEOUT_INTERPACKET_DEFAULT = 3000;
	public static final int ADDP_TIMEOUT_TOTAL_DEFAULT = 30000;
	
	
	/**
	 * Maps a search id to its listener so ADDPStopSearch can unregister it later.
	 */
	static HashMap<Integer,ReplyListener> searches = new HashMap<Integer,ReplyListener>();
	
	public static AddpEventDispatcher dispatch = null;
	
	/**
	 * call this first to set up the ADDP system
	 * sets up socket for udp traffic
	 * @throws IOException if something went horribly wrong
	 */
	public static void init() throws IOException{
		// Only the first call creates the dispatcher and starts IO; later calls return at once.
		if(dispatch == null){
			dispatch = new AddpEventDispatcher();
			IO.start(dispatch);
			dispatch.registerReplyEventListener(new DeviceHandler());
		}
	}
		/**
		 * coordinated async and then sync...
		 * uses the default timeout values	
		 * @return a list of all devices
		 * @throws InterruptedException
		 * @throws AddpException
		 */
	   public static List<Device> ADDPStartSyncSearch() throws InterruptedException, AddpException{
		   return ADDPStartSyncSearch(ADDP_TIMEOUT_INTERPACKET_DEFAULT, ADDP_TIMEOUT_TOTAL_DEFAULT);
	   }
		
		/**
		 * Shared by every synchronous search; the loop below clears flag before each wait and ends
		 * the search if it is still false afterwards.
		 */
		static boolean flag = false;
		static List<Device> ret = new LinkedList<>();
		static final Object lock = new Object();
		/**
		 * sends a bunch of broadcast messages and waits for response passing them to handler.
		 * will wait for up to totalTimeOut milliseconds with
		 * no more than interPacketTimeout milliseconds between packets
		 * @param interPacketTimeout
		 * @param totalTimeOut
		 * @throws InterruptedException
		 * @throws AddpException
		 */
		public synchronized static List<Device> ADDPStartSyncSearch(int interPacketTimeout, int totalTimeOut) throws InterruptedException, AddpException {
			
			SyncListener list = new SyncListener();
			int i = ADDPStartAsyncSearchCallback(list);
			long s = System.currentTimeMillis();
			while((System.currentTimeMillis()-s) < totalTimeOut){
				// Shortens the last wait so the total is not exceeded; with 28500 ms gone of 30000
				// and a 3000 ms gap, the wait becomes 1500 ms.
				if(System.currentTimeMillis()-s+interPacketTimeout > totalTimeOut)
					interPacketTimeout = (int) Math.max(1, totalTimeOut-(System.currentTimeMillis()-s));
				flag = false;
				synchronized (lock){
					lock.wait(interPacketTimeout);
				}
				// Nothing arrived during the whole window, so the search ends early.
				if(!flag)
					break;
			}
			try {
				// The listener is unregistered even after an early stop; a failure here is only
				// printed, so the results are still returned.
				ADDPStopSearch(i);
			} catch (AddpOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			// return a copy
			return new LinkedList<Device>(ret);
		}
		
		/**
		 * This will invoke the AddpAyncReply event when devices are discovered
		 * This method send only the applicable ADDP Discover messages
		 * @param listener will be called each time a device is discovered on lan during search
		 * @throws AddpException
		 */
		public synchronized static int ADDPStartAsyncSearchCallback(DeviceDiscoveryListener listener) throws AddpException{
			int id = GUIDGenerator.generateGuid(); //GUID for async listener
			AsyncListener list = new AsyncListener(id, listener, dispatch);
			// The listener is registered before any request is sent, so replies that arrive
			// straight away still reach it.
			searches.put(id, list);
			dispatch.registerReplyEventListener(list);
			
			AddpMessage req = new AddpMessage();
			req.setMCookie(MagicCookie.NETSILICON); 
			req.setType(MessageType.CONF);
			AddpMessageData ad = new AddpMessageData(MessageType.CONF);
			// search with the newer ADDP revision first,
			// followed by the older digi and netsilicon requests.
			try { ad.setData(DataType.MACADDRESS, new byte[] {(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte) 0xFF}); }
	    	catch (MalformedAddpMessage e) { 
	    		e.printStackTrace(); 
	    		throw new AddpException("unable to create broadcast mac address?");
	    	}
		    
		    // Only this first request carries a payload, with version 2.0 and the vendor GUID; the
		    // two that follow have none.
		    AddpPayload payload = new AddpPayload();
		    payload.setValue(DeviceData.ADDP_VERSION,new byte[]{2, 0});
			payload.setValue(DeviceData.ADDP_VENDOR_GUID, VendorGuid.NETSILICON.getValue());
		    req.setPayload(payload);

			req.setData(ad);
			IO.send(req);
			
			// Sends three requests in total, and the NETSILICON cookie goes out twice, with and
			// without a payload.
			MagicCookie[] cookies = {
					MagicCookie.DIGI,
					MagicCookie.NETSILICON
			};
			for(MagicCookie c : cookies){
				// A fresh message each time, so the payload set above is not carried over.
				req = new AddpMessage();
				req.setMCookie(c);
				req.setType(MessageType.CONF);
				ad = new AddpMessageData(MessageType.CONF);
				try { ad.setData(DataType.MACADDRESS, new byte[] {(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte) 0xFF}); }
		    	catch (MalformedAddpMessage e) { 
		    		e.printStackTrace(); 
		    		throw new AddpException("unable to create broadcast mac address?");
		    	}
			    req.setData(ad);
				IO.send(req);
			}
			
			return id;
		}
		
		/**
		 * unregister the search from recieving messages
		 * @param search
		 * @throws AddpOutOfBoundsException
		 */
		public static void ADDPStopSearch(int search) throws AddpOutOfBoundsException{
			// Any failure to unregister, including an unknown id, is ignored so the id is still
			// dropped from searches.
			try {
				dispatch.removeReplyEventListener(searches.get(search));
			}
			catch(Exception e){ }
			searches.remove((Integer) search);
		}
		
		/**
		 * joint with reply and transmit function. This will block until a reply is recieved or timeout expires
		 * @param device
		 * @param timeOut
		 * @return null if no message or a valid message...analyze it yourself
		 * @throws AddpException
		 */
		public static AddpMessage ADDPGetConfigDevice(Device device, long timeOut) throws AddpException{
			// The reply lock is created before sending, so a fast reply matched by MAC address is
			// not missed.
			ReplyLock lock = new ReplyLock(device.getMacAddress(),dispatch);
			
			AddpMessage req = new AddpMessage();
		    req.setMCookie(device.getMCookie());
			req.setType(MessageType.CONF);
			AddpMessageData ad = new AddpMessageData(MessageType.CONF);
			try { ad.setData(DataType.MACADDRESS, device.getMacAddress().getHwaddress()); 
				// The version and vendor GUID are echoed back only when the device reported a
				// non-empty challenge.
				if(device.getChallenge() != null && device.getChallenge().length > 0){
					AddpPayload payload = new AddpPayload();
					payload.setValue(DeviceData.ADDP_VERSION,device.getVersion());
					payload.setValue(DeviceData.ADDP_VENDOR_GUID, device.getVendorGuid());
				    req.setPayload(payload);
				}
			}
	    	catch (MalformedAddpMessage e) { 
	    		e.printStackTrace(); 
	    		throw new AddpException("Unable to create AddpMessageData");
	    	}
		    
			req.setData(ad);
			IO.send(req);
			AddpMessage am = lock.waitForReply(timeOut); //blocks
			return am;
		}
		
		

		/**
		 * joint with reply and transmit function. This will block until a reply is recieved or timeout expires
		 * @param device
		 * @param password
		 * @param timeOut
		 * @return
		 * @throws AddpException
		 */
		public static AddpMessage ADDPRebootDevice(Device device, byte[] password, long timeOut) throws AddpException{
			ReplyLock lock = new ReplyLock(device.getMacAddress(),dispatch);
			
			AddpMessage req = new AddpMessage();
			req.setMCookie(device.getMCookie());
			req.setType(MessageType.REBOOT);
			AddpMessageData ad = new AddpMessageData(MessageType.REBOOT);
			try { 
				ad.setData(DataType.MACADDRESS, device.getMacAddress().getHwaddress());
				// The length is cast to one byte, so passwords longer than 255 bytes wrap; 256 is
				// sent as 0.
				ad.setData(DataType.PASSWORDLEN, new byte[] {(byte) password.length});
				ad.setData(DataType.PASSWORD, password);
				if(device.getChallenge() != null && device.getChallenge().length > 0){
					AddpPayload payload = new AddpPayload();
					payload.setValue(DeviceData.ADDP_VERSION,device.getVersion());
					payload.setValue(DeviceData.ADDP_VENDOR_GUID, device.getVendorGuid());
				    req.setPayload(payload);
				}
			}
	    	catch (MalformedAddpMessage e) { 
	    		e.printStackTrace(); 
	    		throw new AddpException("Unable to create AddpMessageData");
	    	}
		    
			req.setData(ad);
			IO.send(req);
			AddpMessage am = lock.waitForReply(timeOut); //blocks
			return am;
		}

		/**
		 * One-byte flags: FALSE is a single zero byte and TRUE is a single byte of 1.
		 */
		public static final byte[] FALSE = new byte[1]; 
		public static final byte[] TRUE  = new byte[]{1};
		/**
		 * joint with reply and transmit function this will block until reply is recieved, or timeout expires
		 * @param device
		 * @param password
		 * @param ip
		 * @param subnet
		 * @param gateway
		 * @param timeOut
		 * @return
		 * @throws AddpException
		 */
		public static AddpMessage ADDPSetNetwork(Device device, byte[] password, byte[] ip, byte[] subnet, byte[] gateway, long timeOut) throws AddpException{
			// Every address must be exactly four bytes; this is checked before anything is sent.
			if(subnet.length != 4 || gateway.length != 4 || ip.length != 4)
				throw new AddpException("Invalid IPv4 address");
			
			ReplyLock lock = new ReplyLock(device.getMacAddress(),dispatch);
			
			AddpMessage req = new AddpMessage();
			req.setMCookie(device.getMCookie());
			req.setType(MessageType.ADDR);
			AddpMessageData ad = new AddpMessageData(MessageType.ADDR);
			try { 
				ad.setData(DataType.MACADDRESS, device.getMacAddress().getHwaddress());
				ad.setData(DataType.PASSWORDLEN, new byte[] {(byte) password.length});
				ad.setData(DataType.PASSWORD, password);
				ad.setData(DataType.IP, ip);
				ad.setData(DataType.SUBNET, subnet);
				ad.setData(DataType.GATEWAY, gateway);
				if(device.getChallenge() != null && device.getChallenge().length > 0){
					AddpPayload payload = new AddpPayload();
					payload.setValue(DeviceData.ADDP_VERSION,device.getVersion());
					payload.setValue(DeviceData.ADDP_VENDOR_GUID, device.getVendorGuid());
				    req.setPayload(payload);
				}
			}
	    	catch (MalformedAddpMessage e) { 
	    		e.printStackTrace(); 
	    		throw new AddpException("Unable to create AddpMessageData");
	    	}
			req.setData(ad);
			IO.send(req);
			AddpMessage am = lock.waitForReply(timeOut); //blocks
			return am;
		}
  
		/**
		 * tells the device to either enable or disable dhcp
		 * @param device
		 * @param password
		 * @param on
		 * @param timeOut
		 * @return
		 * @throws AddpException
		 */
		public static AddpMessage ADDPSetDHCP(Device device, byte[] password, boolean on, long timeOut) throws AddpException{
			ReplyLock lock = new ReplyLock(device.getMacAddress(),dispatch);
			
			AddpMessage req = new AddpMessage();
			req.setMCookie(device.getMCookie());
			req.setType(MessageType.DHCP);
			AddpMessageData ad = new AddpMessageData(MessageType.DHCP);
			try { 
				ad.setData(DataType.MACADDRESS, device.getMacAddress().getHwaddress()); 
				ad.setData(DataType.PASSWORDLEN, new byte[] {(byte) password.length});
				ad.setData(DataType.PASSWORD, password);
				ad.setData(DataType.DHCP, on?TRUE:FALSE);
				if(device.getChallenge() != null && device.getChallenge().length > 0){
					AddpPayload payload = new AddpPayload();
					payload.setValue(DeviceData.ADDP_VERSION,device.getVersion());
					payload.setValue(DeviceData.ADDP_VENDOR_GUID, device.getVendorGuid());
				    req.setPayload(payload);
				}
			}
	    	catch (MalformedAddpMessage e) { 
	    		e.printStackTrace(); 
	    		throw new AddpException("Unable to create AddpMessageData");
	    	}
			req.setData(ad);
			IO.send(req);
			AddpMessage am = lock.waitForReply(timeOut); //blocks
			return am;
		}
		

		/**
		 * Tell the device to enable iDigi or not
		 * @param device
		 * @param password
		 * @param server
		 * @param enable
		 * @param timeOut
		 * @return
		 * @throws AddpException
		 */
		public static AddpMessage ADDPConfigureiDigi(Device device, byte[] password, String server, boolean enable, long timeOut) throws AddpException{
			ReplyLock lock = new ReplyLock(device.getMacAddress(),dispatch);
			
			AddpMessage req = new AddpMessage();
			req.setMCookie(device.getMCookie());
			req.setType(MessageType.EDP);
			AddpMessageData ad = new AddpMessageData(MessageType.EDP);
			try { 
				ad.setData(DataType.MACADDRESS, device.getMacAddress().getHwaddress()); 
				ad.setData(DataType.PASSWORDLEN, new byte[] {(byte) password.length});
				ad.setData(DataType.PASSWORD, password);
				ad.setData(DataType.EDP_ENABLED, enable?TRUE:FALSE);
				// The byte count is cast to one byte, so a server name longer than 255
				// bytes wraps.
				ad.setData(DataType.EDP_URL_LEN, new byte[] {(byte) server.getBytes().length});
				ad.setData(DataType.EDP_URL, server.getBytes());
				if(device.getChallenge() != null && device.getChallenge().length > 0){
					AddpPayload payload = new AddpPayload();
					payload.setValue(DeviceData.ADDP_VERSION,device.getVersion());
					payload.setValue(DeviceData.ADDP_VENDOR_GUID, device.getVendorGuid());
				    req.setPayload(payload);
				}
			}
	    	catch (MalformedAddpMessage e) { 
	    		e.printStackTrace(); 
	    		throw new AddpException("Unable to create AddpMessageData");
	    	}	
			req.setData(ad);
			IO.send(req);
			AddpMessage am = lock.waitForReply(timeOut); //blocks
			return am;
		}
		
		
}
