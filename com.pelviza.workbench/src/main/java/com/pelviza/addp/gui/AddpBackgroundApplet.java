/*
 * Discovers devices over ADDP from a web page and sets their server address, reporting back to the
 * page through JavaScript eval. The page's qAddpDiscover and qMgmtConfig calls only queue events.
 * One worker thread takes them in order, so discovery and configuration run one at a time and off
 * the caller's thread. Discovery fills the static device list from the shared reply queue, and
 * setCWM later searches that list by MAC.
 */
package com.pelviza.addp.gui;

import com.pelviza.addp.client.AddpException;
import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.MagicCookie;
import com.pelviza.addp.gui.config.AddpConfigurator;
import com.pelviza.addp.gui.config.IDigiConfigurator;
import com.pelviza.addp.gui.config.RCIConfigurator;
import com.pelviza.addp.gui.config.TelnetConfigurator;
import com.pelviza.addp.net.message.AddpMessage;
import com.pelviza.addp.net.message.AddpMessageData;
import com.pelviza.addp.net.message.DataType;
import com.pelviza.addp.net.message.MalformedAddpMessage;
import com.pelviza.addp.net.message.MessageType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JApplet;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class AddpBackgroundApplet extends JApplet implements ResponseHandler {

	private static final long serialVersionUID = 7781077501782960507L;

	/**
	 * Requests go to this multicast group on PORT, sent from sockets bound to OUTPORT.
	 */
	public static final String MULTICAST_ADDRESS = "224.0.5.128";

	private enum JS_EVENT{ DISCOVER,  CWM}

	
	/**
	 * Each request is sent once per cookie, so every socket sends two datagrams per request.
	 */
	public static final MagicCookie[] cookies = {MagicCookie.DIGI, MagicCookie.NETSILICON};
	/**
	 * Chosen once per class load: Math.random() is below 1, so times 50000 truncates to 0..49999
	 * and the port lies in 3000..52999; both discovery and reboot sockets bind it.
	 */
	public static final int OUTPORT = (int) (Math.random() * 50000) + 3000;
	/**
	 * Replaced by each discovery, and listener threads put into whichever queue is current; put
	 * blocks once 200 payloads wait.
	 */
	protected BlockingQueue<byte[]> incomming = new ArrayBlockingQueue<byte[]>(200);
	public static final int PORT = 2362;
	/**
	 * Seconds the discovery loop waits for the next reply; collection ends at the first gap this
	 * long, so a run lasts at least 3 seconds.
	 */
	final static int INTER_PACKET_TIMEOUT = 3;
	final static int POLL_WAIT = 1000;
	/**
	 * Null until the first discovery assigns it; replaced at the start of each discovery and
	 * searched by setCWM.
	 */
	static List<Device> devices;
	static long last = System.currentTimeMillis();
	static byte[] BROADCAST = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
	/**
	 * Tried in this order by setCWM; the first one that returns null counts as success and the
	 * rest are skipped.
	 */
	private static IDigiConfigurator[] configurators = new IDigiConfigurator[]{new RCIConfigurator(), new TelnetConfigurator(), new AddpConfigurator()};
	private JSObject win; 
	/**
	 * Unbounded, so put does not wait for the worker to catch up.
	 */
	private final BlockingQueue<JavaScriptEvent> queue = new LinkedBlockingQueue<JavaScriptEvent>();
	private final JavaScriptEventThread eventThread = new JavaScriptEventThread();
  
	private class JavaScriptEvent {
		JS_EVENT type; 
		Object[] parameters;
		
		public JavaScriptEvent(JS_EVENT type, Object[] parameters) {
			this.type = type;
			this.parameters = parameters;
		}
	}
	
	private class JavaScriptEventThread extends Thread{

		/**
		 * Runs until take throws InterruptedException; exceptions from one event are printed and
		 * the loop goes on to the next.
		 */
		public void run() {
		while (true) {
				JavaScriptEvent e = null;
				try {
					e = queue.take();
					if (e.type == JS_EVENT.DISCOVER) {
						try {
							// Requires exactly one String, the name of the page-side store to
							// fill.
							if (e.parameters.length == 1 && e.parameters[0] instanceof String) { 
								try {
									addpStartDiscover((String)e.parameters[0]);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								// Counts distinct devices for the log: replies with the same
								// device ID count once, and devices without an ID count by object;
								// one device answering on two interfaces gives devices.size() 2
								// but a set size of 1, and the page is told 2.
								Set<Object> set = new HashSet<Object>();
								for (Device d : devices) {
									if (d.getDeviceId() != null) {
										set.add(d.getDeviceId());
										continue;
									}
									set.add(d);
								}
								System.out.println(set.size() + " devices found.");
								String out = "addDevicesDlg.discoverComplete("+devices.size()+");";
								win.eval(out);
							
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					else if (e.type == JS_EVENT.CWM) {
						try {
							// Needs four arguments; only the first is type-checked and the rest
							// are cast.
							if (e.parameters.length == 4 &&  e.parameters[0] instanceof String) {
							  System.out.println("Configure device iDigi Connectivity Server...");
                              setCWM((String)e.parameters[0], (String)e.parameters[1], (String)e.parameters[2], (String)e.parameters[3]);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} catch (InterruptedException e1) {
					return;
				}
			}
		}
	}

	
	@Override
	public void init() {
		eventThread.start();
		
		try {
			win = JSObject.getWindow(this);
			// Schedules the page's discoverDevices to run after 500 ms instead of calling it
			// directly.
			String out =  "setTimeout('addDevicesDlg.discoverDevices();',500);";
			win.eval(out);
		} catch (JSException e) {
			try {
				// Prints the JavaScript-side cause when the JSException carries one; a failing
				// cast is caught by the outer catch.
				Exception wrapped = (Exception) e.getWrappedException();
				if (wrapped != null) {
					wrapped.printStackTrace();
				}
				else {
					e.printStackTrace();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}	
	}

	@Override
	public void destroy() {
		// A running discovery stops at its next poll and restores the flag, so the worker exits at
		// its next take.
		eventThread.interrupt();
		super.destroy();
	}

	/**
	 * If the caller is interrupted while putting, the event is dropped with a log line instead of
	 * an exception reaching the page.
	 */
	private void queueEvent(JavaScriptEvent event) {
		try {
			queue.put(event);
		}
		catch (InterruptedException e) {
			System.out.println("Queue event failed: "+event.type.toString());
		}
	}
	
	public void qMgmtConfig(String mac, String user, String password, String cwm) {
		queueEvent( new JavaScriptEvent(JS_EVENT.CWM, new String[]{mac, user, password, cwm}));
	}
	
	/**
	 * Pushes the address through the first configurator that succeeds, then multicasts an ADDP
	 * reboot to the device and reports to the page; the reboot is sent whether or not
	 * configuration succeeded. Any exception, including no matching device, is printed and no
	 * result message is sent.
	 */
	private void setCWM(String mac, String user, String password, String cwmAddr) {
		 try {
			 Device target = null;
			 // MACs are compared with colons removed, so 00:40:9D:01:02:03 matches 00409D010203;
			 // if several devices match, the last one in the list is used.
			 for (Device d : devices)
				 if (d.getMacAddress() != null && mac.replace(":","").equals(d.getMacAddress().toString().replace(":","")))
				 	target = d;
			 	if (target ==null) throw new Exception("Device not found");
			 boolean configured = false;
			 List<String> errors = new LinkedList<String>();
			 // When none succeeds, errors holds three messages, one per configurator.
			 for (IDigiConfigurator conf : configurators) {
				 String res = conf.setIDigi(target, user, password, cwmAddr);
				 if (res == null) {
					 configured = true;
					 break;
				 }
				 errors.add(res);
			 }
			// Reboot the device now
			   AddpMessage request = new AddpMessage();
			   request.setType(MessageType.EDP);
			   AddpMessageData messageData = new AddpMessageData(MessageType.EDP);
			   request.setType(MessageType.REBOOT);
			   messageData = new AddpMessageData(MessageType.REBOOT);
			   try {
				   // The device is named by hardware address, and the password bytes in the
				   // platform default charset follow their length stored in a single byte.
				   messageData.setData(DataType.MACADDRESS, target.getMacAddress().getHwaddress());
				   messageData.setData(DataType.PASSWORDLEN, new byte[] {(byte)password.getBytes().length});
				   messageData.setData(DataType.PASSWORD, password.getBytes());
			   } catch (MalformedAddpMessage e) {
				   e.printStackTrace();
				   throw new AddpException("Unable to create AddpMessageData");
			   }
			   request.setData(messageData);
			   
			 InetAddress multicastAddress = InetAddress.getByName(MULTICAST_ADDRESS);
			 //Send broadcast to all interfaces
			 for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
				NetworkInterface ni = interfaces.nextElement();
				for (Enumeration<InetAddress> addresses = ni.getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress address = addresses.nextElement();
					if (address.isLoopbackAddress() || (address instanceof Inet6Address))
						continue;
					// One socket per non-loopback IPv4 address, as in discovery, closed once both
					// cookie variants are sent.
					DatagramSocket socket = new DatagramSocket(OUTPORT, address);
					try {
						for (MagicCookie c : cookies) {
							request.setMCookie(c);
							byte[] togo = request.toByteArray();
							socket.send(new DatagramPacket(togo, togo.length, multicastAddress, PORT));
						}
					} finally {
						socket.close();
					}
				}
			 }
			 String message = "devicesTabMediator.cfgOkMessage();";
			 // Errors are escaped and passed as a JavaScript array: messages a and it's become
			 // cfgFailMessage(['a','it\'s']);.
			 if (!configured) {
				 List<String> quotedErrors = new LinkedList<String>();
				 for (String err : errors)
					 quotedErrors.add(escapeJsString(String.valueOf(err)));
				 message = "devicesTabMediator.cfgFailMessage(['"+join(quotedErrors, "','")+"']);";
			 }
			 win.eval(message);
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Resets the device list and reply queue before any socket opens, because listeners look up
	 * the queue field on every reply. Replies that fail to parse are printed and skipped. Each
	 * device becomes one newItem call on the page object named by store. All exceptions are caught
	 * here.
	 */
	private void addpStartDiscover(String store) throws Exception {
		HashMap<InetAddress, DatagramSocket> sockets = new HashMap<InetAddress, DatagramSocket>();
		try {
			last = System.currentTimeMillis();
			AddpMessage request = new AddpMessage();
			request.setType(MessageType.CONF);
			AddpMessageData messageData = new AddpMessageData(MessageType.CONF);
			messageData.setData(DataType.MACADDRESS, BROADCAST);
			request.setData(messageData);
			devices = new LinkedList<Device>();
			incomming = new ArrayBlockingQueue<byte[]>(200);
			//First open all the ports you need to send the queries and listen for responses.
			for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
				NetworkInterface ni = interfaces.nextElement();
				for (Enumeration<InetAddress> addresses = ni.getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress address = addresses.nextElement();
					if (address.isLoopbackAddress() || (address instanceof Inet6Address))
						continue;
					// Each socket gets its own listener thread; closing the socket in finally
					// makes its receive throw, which ends that thread.
					DatagramSocket socket = new DatagramSocket(OUTPORT, address);
					sockets.put(address, socket);
					new Thread(new AddpSocketListener(this, socket)).start();
				}
			}
			//Send broadcast to all interfaces
			InetAddress multicastAddress = InetAddress.getByName(MULTICAST_ADDRESS);
			for (DatagramSocket sock : sockets.values()) {
				for (MagicCookie c : cookies) {
					request.setMCookie(c);
					byte[] togo = request.toByteArray();
					sock.send(new DatagramPacket(togo, togo.length, multicastAddress, PORT));
				}
			}
			//Wait for the responses
			byte[] data = null;
			// poll returns null after 3 seconds without a reply, which ends collection.
			while ((data = incomming.poll(INTER_PACKET_TIMEOUT, TimeUnit.SECONDS)) != null) {
				try {
					AddpMessage msg = AddpMessage.parseRawAddpMessage(data);
					devices.add(msg.getDevice());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//Put the devices into the JSTore
			for (Device dev : devices) {
				// Backslashes are escaped so device data cannot break out of the JavaScript string literal
				String ip = (dev.getIpAddress() == null ? "" : dev.getIpAddress().toString()).replace("\\", "\\\\").replace("'", "\"");
				String mac =  (dev.getMacAddress() == null ? "" : dev.getMacAddress().toString()).replace("\\", "\\\\").replace("'", "\"");
				String type = dev.getDeviceType().replace("\\", "\\\\").replace("'", "\"");
				// Line breaks become spaces, and trim strips those at the ends, since a raw
				// newline cannot appear inside a JavaScript string literal.
				String did = dev.getDeviceId().replace("\\", "\\\\").replace("'", "\"").replace('\n', ' ').replace('\r',' ');
				did = did.trim();
				String out = store + ".newItem({ deviceType:'"+type+"'"+",devConnectwareId: '"+did+"', ipAddress: '"+ip+"' ,macAddress: '"+mac+"'});";
				win.eval(out);
			}
		}
		catch (Exception e){
			e.printStackTrace();
			// Restoring the interrupt flag makes the worker's next take throw, so the thread
			// exits.
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
		}
		finally {
			for (DatagramSocket sock :sockets.values()) {
				try {
					sock.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void qAddpDiscover(String deviceStore) {
		queueEvent( new JavaScriptEvent(JS_EVENT.DISCOVER, new String[]{deviceStore}));
	}
	
	/**
	 * Called from listener threads; put blocks a listener while 200 payloads wait, until the
	 * discovery loop takes some.
	 */
	public void handleAddpResponse(byte[] data) {
    	try {
			incomming.put(data);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Escapes text for a single- or double-quoted JavaScript literal, including U+2028 and U+2029,
	 * which also end a string literal; it's becomes it\'s.
	 */
	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns an empty string for null or empty input; items become text by concatenation, so a
	 * null item appears as null. Items a and b with "," give a,b.
	 */
	public static String join(Iterable<? extends Object> items, String separator){
	    Iterator<? extends Object> iterator;
	    if (items == null || !(iterator = items.iterator()).hasNext() ) {
	        return "";
	    }
	    StringBuilder builder= new StringBuilder(""+iterator.next());
	    while (iterator.hasNext()) {
	        builder.append(separator).append(iterator.next());
	    }
	    return builder.toString();
	}

}
