package com.pelviza.workbench.ui.views.tftpserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

/**
 * The TFTP Server is based on a subclass of DatagramSocket, and thus can be
 * dealt with in the same manner when data is received, sent or acknowledgment
 *  packets are handled.
 */
public class TFTPServer extends DatagramSocket implements Runnable {

	// -----------------------------------------------------------------------
	// fields
	// -----------------------------------------------------------------------
	private File dir;    
	/**
	 * In milliseconds. It is the socket receive timeout, so run rechecks running at least once a
	 * second, and it is also the period handed to each Timeout.
	 */
	private final static int TIMEOUT = 1000;
	private boolean running;
	private IMessageLog messageLog;

	/** File ->  (hostaddress + port#) hashmap */
	private HashMap<String, File> fileStore = new HashMap<String, File>();

	/** FileInputStream -> (hostadress + port#) hashmap */
	private HashMap<String, RandomAccessFile> fileInput = new HashMap<String, RandomAccessFile>();

	/** block# -> (hostadress + port#) hashmap*/
	private HashMap<String, Integer> block = new HashMap<String, Integer>();
	
	/** timeout timer for each thread that is started */
	private HashMap<String, Timeout> timeout = new HashMap<String, Timeout>();
	
	/**
	 * Constructor is private; instances are created through startServer.
	 * 
	 * @param port Port used to start the TFTP Server.
	 * @throws SocketException
	 */
	private TFTPServer(int port) throws SocketException {
		super(port);
		super.setSoTimeout(TIMEOUT);
	}

	public void stop() {
		setRunning(false);   
		// super.close() is required here because close() is overridden to call stop(); calling
		// close() would recurse.
		super.close();
		messageLog.log("TFTP server stopped");
	}
	
	@Override
	public void close() {
		stop();		
	}
	
	public void abortTransfer(InetAddress in, int port){		
		closeInput(fileInput.remove(in.getHostAddress() + port));
		block.remove(in.getHostAddress() + port);
		timeout.remove(in.getHostAddress() + port);
	}

	private void closeInput(RandomAccessFile raf) {
		if (raf == null) return;
		try {
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new TFTP server and starts it running in a 
	 * new thread at the end of this method.
	 * 
	 * @param port Port to listen on.
	 * @param dir Directory used to serve files to clients.
	 * @param messageLog Message log.
	 * @return The running TFTP server.
	 * @throws SocketException If the socket could not be opened.
	 */
	public static TFTPServer startServer(int port, File dir, IMessageLog messageLog) throws SocketException {		
		TFTPServer ts = new TFTPServer(port);
		ts.dir = dir;
		ts.messageLog = messageLog;
		// running must be true before the thread starts, or run's loop is never entered.
		ts.running = true;

		// Thread for the server
		Thread t = new Thread(ts);
		t.start();		
		return ts;
	}

	@Override
	public void run() {
		messageLog.log("TFTP server started on localhost");	

		// 516 bytes is a 4-byte TFTP header plus 512 data bytes. The packet is reused for every
		// receive, and getData returns the whole buffer, not only the latest packet's bytes.
		DatagramPacket r = new DatagramPacket(new byte[516], 516);

		while (running) {			
			try {
				// Wait for packet
				receive(r);   // refer to server.setSoTimeout
				
				// stop can close the socket while receive is blocked; leave instead of handling a
				// packet after stopping.
				if (!running) return;

				// Packet received
				InetAddress addy = r.getAddress();
				int prt = r.getPort();
				byte[] data = r.getData();
				// data[1] is the low byte of the big-endian opcode: 1 is RRQ, 3 is DATA and 4 is
				// ACK; other opcodes are ignored.
				switch (data[1]) {
				case 1:
					// RRQ
					try {
						readRequest(data, addy, prt);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:		// DATA
					int blck = data[2] & 0xFF;
					blck <<= 8;
					blck |= data[3] & 0xFF;
					sendNext(addy, prt, blck);
					break;
				case 4:		// ACK
					// Java bytes are signed, so each one is lifted into 0..255 before they are
					// combined, e.g. 0x01 and 0xFF give 511, not -1.
					int num = data[2];
					if (num < 0) num += 256;
					int num2 = data[3];
					if (num2 < 0) num2 += 256;
					num <<= 8;
					num |= num2;
					// An ACK for block n makes sendNext read from offset n*512 and send it as
					// block n+1.
					sendNext(addy, prt, num);
					break;
				}
			} catch (SocketException ex) {
				// Server closed or couldn't read from socket.
				ex.printStackTrace();
			} catch (SocketTimeoutException e) {
				// Receive timed out; check the running flag again.
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	}

	private void sendNext(InetAddress addy, int prt, int num) {	
		// Erase old timeout timers
		try {
			// A new packet from the client cancels the retransmit timer for the previous block.
			if (timeout.containsKey(addy.getHostAddress() + prt)) {
				timeout.get(addy.getHostAddress() + prt).stop();
				timeout.remove(addy.getHostAddress() + prt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// find the file
		byte[] ndata = new byte[512];
		int read = -1;
		// An ACK carries only the low 16 bits of the block number; the block map keeps the full
		// number last sent, so num is widened to the nearest full number not above it.
		Integer last = block.get(addy.getHostAddress() + prt);
		num = last - ((last - num) & 0xFFFF);
		try {
			// Skip the number of blocks already sent
			fileInput.get(addy.getHostAddress() + prt).seek(num * 512);
			read = fileInput.get(addy.getHostAddress() + prt).read(ndata);
		} catch(IOException e) {
			e.printStackTrace();
		}
		// At end of file read gives -1, and a 4-byte packet with no data is sent; that ends a
		// transfer whose length is a multiple of 512.
		if(read == -1) {
			// No data to send, could still need to send an empty packet
			read = 0;
		}

		byte[] send = new byte[4 + read];
		send[1] = 0x3; // data packet


		if (block.get(addy.getHostAddress() + prt) == null) {
			block.put(addy.getHostAddress() + prt, 0);
		}			
		// calculate the block number
		String vl = addy.getHostAddress() + prt;

		File target = fileStore.get(vl);
		// E.g. a 1024-byte file gives 2.0. ACK 2 gives val 3, which is not above 3.0, so the empty
		// final block is sent; ACK 3 gives val 4 and nothing more is sent.
		double totalBlocks = target.length() / (512.00);
		int val = num + 1;

		if (val > totalBlocks + 1) {
			// All blocks already sent
			closeInput(fileInput.get(addy.getHostAddress() + prt));
			return;
		}
		
		// Log transfer progress: only the final, short packet is past totalBlocks, e.g. block 2 of
		// a 1000-byte file or the empty block 3 of a 1024-byte one.
		double percent = (double)val / totalBlocks;
		if (percent > 1.000) {
			messageLog.log("Send complete: " + target.getName());
		}

		//put the next state in
		block.remove(addy.getHostAddress() + prt);
		block.put(addy.getHostAddress() + prt, val);
		// The block number wraps at 65536 on the wire (block 0 follows 65535); the map keeps it full.
		val = val % 65536;
		// The block number goes big-endian into bytes 2 and 3; byte 0 stays zero, so the opcode
		// reads as 3.
		send[2] = (byte) (val >> 8);
		send[3] = (byte) (val & 0xFF);

		System.arraycopy(ndata, 0, send, 4, read);
		DatagramPacket toSend = new DatagramPacket(send, send.length, addy, prt);

		// Each timer runs on its own thread and is kept under the client key, so the next packet
		// from that client stops it.
		Timeout tm = new Timeout(this, TIMEOUT, addy, prt, toSend);
		// Start timer
		Thread t = new Thread(tm);
		t.start();
		timeout.put(addy.getHostAddress() + prt, tm);
	}

	private void readRequest(byte[] data, InetAddress addy, int port) {   
		// search for next all 0 byte pattern
		int i = 2;

		while (i < data.length && data[i] != (byte) 0x0) ++i;

		// The filename runs from byte 2 up to the first zero byte; a missing terminator or an
		// empty name is rejected.
		if (i == data.length || i == 2) {
			//Malformed request, ignore it.
			messageLog.log("Invalid filename requested in read");
			return;
		}

		// FILENAME BEGINS AT data[2] AND ENDS AT data[i-1]
		byte[] name = new byte[i - 2];
		System.arraycopy(data, 2, name, 0, i - 2);

		String filename = "";

		try {
			filename = new String(name, "ASCII");
		} catch (UnsupportedEncodingException e) {
			messageLog.log("Unsupported encoding exception for file: " + name);
			return;
		}

		// Find the file matching the request in the directory
		File target = null;
		// Only entries listed directly in dir match, by exact name. If dir cannot be listed, the
		// resulting exception is caught in run.
		File[] fileList = dir.listFiles();
		for (int j = 0; j < fileList.length; ++j) {
			if (fileList[j].getName().equals(filename)) {
				target = fileList[j];
				break;
			}
		}

		//if target not found someone's requesting a file not on server
		if (target == null) {
			messageLog.log(filename + " not found");
			return;
		}

		//check for the mode and it's null termination
		int chk = i;
		++i;
		while (i < data.length && data[i] != 0x0) ++i;

		if (i >= data.length || i == chk) {
			//Malformed request, ignore it.
			messageLog.log("Invalid transfer mode requested in read.");
			return;
		}

		byte[] mde = new byte[i - chk];
		System.arraycopy(data, chk + 1, mde, 0, i - (chk + 1));
		try {
			new String(mde, "ASCII");
		} catch (UnsupportedEncodingException e) {
			messageLog.log("Unsupported encoding exception for mode: " + mde);
			return;
		}		

		try {
			// The stream is opened read-only. It and the target file stay mapped under the client
			// key for the ACKs that follow.
			closeInput(fileInput.put(addy.getHostAddress() + port, new RandomAccessFile(target, "r")));
		} catch (FileNotFoundException e) {
			messageLog.log("File not found: " + target);
			return;
		}
		fileStore.put(addy.getHostAddress() + port, target);
		// A new request from the same client port starts again from block 0.
		block.put(addy.getHostAddress() + port, 0);

		// The first DATA packet (block 1) is sent right away, without waiting for an ACK.
		messageLog.log("Sending file: " + filename);		

		//send the first packet
		sendNext(addy, port, 0);
	}

	// =========================================================================
	// GETTERS & SETTERS
	// =========================================================================
	/**
	 * @return the block
	 */
	public HashMap<String, Integer> getBlock() {
		return block;
	}

	/**
	 * @param block the block to set
	 */
	public void setBlock(HashMap<String, Integer> block) {
		this.block = block;
	}

	/**
	 * @return the fileInput
	 */
	public HashMap<String, RandomAccessFile> getFileInput() {
		return fileInput;
	}

	/**
	 * @param fileInput the fileInput to set
	 */
	public void setFileInput(HashMap<String, RandomAccessFile> fileInput) {
		this.fileInput = fileInput;
	}

	/**
	 * @return the running
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * @param running the running to set
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * @return the timeout
	 */
	public HashMap<String, Timeout> getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(HashMap<String, Timeout> timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the dir
	 */
	public File getDir() {
		return dir;
	}

	/**
	 * @param dir the dir to set
	 */
	public void setDir(File dir) {
		this.dir = dir;
	}

	// =========================================================================
	// MAIN
	// =========================================================================
	public static void main(String[] args) throws SocketException, FileNotFoundException {		
  
	    File f = new File(args.length > 0 ? args[0] : "c:\\");  
	    // Create message log.
	    IMessageLog messageLog = new IMessageLog() {
	    	Object lastMessage = null;
	    
	    	@Override
	    	public void log(Object text) {	    		
	    		System.out.println(text);
	    		lastMessage = text;
	    	}
	    
	    	@Override
	    	public void refresh() {
	    		if (lastMessage != null) System.out.println(lastMessage);
	    	}
	    	};
    	// 69 is the standard TFTP port; the system property pelviza.tftp.port sets another.
    	startServer(Integer.getInteger("pelviza.tftp.port", 69), f, messageLog);
	}


}
