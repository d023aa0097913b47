package com.pelviza.lxnetes.gdb;

import com.pelviza.lxnetes.LxnetesPlugin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**Thread that reads the GDB Server error stream*/
public class GDBServerErrorReader extends Thread{
	/**
	 * Read chunk size: each read appends at most 1024 bytes to errorAnswer.
	 */
	private static final int MAXDATASIZE = 1024;
	
	/**The answer from the server*/
    private String errorAnswer = ""; 	
	
	/* Input Stream for this thread */
	private InputStream inputStream;
	
	/**While set, the read loop waits until it is notified*/
	private boolean threadReadSuspended = false;
	
	/**Whether the stream is still being read*/
	private boolean readConnect = false;
	
    /**
     * Buffered wrapper around inputStream; stopThread closes both.
     */
    private BufferedInputStream is = null;
		
	/**
     * Builder
     */
	public GDBServerErrorReader(InputStream inputStream){
		this.inputStream = inputStream;
		is = new BufferedInputStream(inputStream);
		readConnect = true;
	}
	
	/**
     * Appends the received bytes to the error answer.
     * @param obuf
     * @param nNumBytes
     */
	private void saveMessage(byte obuf[], int nNumBytes){
		// Only the first nNumBytes are decoded; the rest of the buffer still holds bytes from
		// earlier reads.
		String _obuf = new String(obuf, 0, nNumBytes);
		errorAnswer += _obuf;
	}
	
	/**
     * Stop the execution of the read thread
     */
	public boolean stopThread() throws IOException{
		// The guard makes repeated calls no-ops, so the streams are closed once. Always returns
		// false.
		if(readConnect){	
			is.close();
			inputStream.close();
			readConnect = false;
			threadReadSuspended = false;
			// Wakes the loop if it is waiting while suspended, so it sees readConnect cleared and
			// exits.
			synchronized (this) { // wake up the Thread
				this.notify();
			}
		}
		
        return readConnect;
	}
	
	
	/**
     * Method that reads the output of the GDB Server 
     */
	public void run(){
		final int n = MAXDATASIZE;
		byte buf [] = new byte[n];
		// Each run starts with an empty answer, so earlier output is dropped.
		errorAnswer = "";
		
	    try {	
			while(readConnect){	
				//Suspend the thread while reading is suspended
				try{					
					synchronized (this) {
						while (threadReadSuspended) {
									wait();
						}
					}
				} catch (InterruptedException e) {
					if (LxnetesPlugin.getDefault().isDebugging()) {
						System.err.println("Read GDB Server thread "+e.getMessage());
					}
				}	
				
				if(is != null)
				{
					int size = is.read(buf,0,buf.length);						
																				
					// Data read after stopThread cleared readConnect is dropped and the loop ends.
					if(size > -1 && readConnect){
						saveMessage(buf, size);
						// Output is always kept, but it is echoed to standard error only while
						// debugging.
						if (LxnetesPlugin.getDefault().isDebugging()) {
							System.err.print(new String(buf, 0, size));
						}
					}
					else{			
						stopThread();
						break;
					}
				}
				else {
					if(is == null || is.available() > 0){
						stopThread();						
						break;
					}else
						waitMilliseconds(50);
				} 	         
	        } //end while
	    }catch (IOException e) {
	    	// Any read error ends the thread; a failure while closing is ignored.
	    	try {
				stopThread();
			} catch (IOException ex) {}
	    }
	}
	
	private void waitMilliseconds(long milliseconds) throws IOException{
		synchronized (this) {
			try {
				if(is != null && is.available() == 0)
					wait(milliseconds);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
     * Get GDB Server input stream 
     * @return the input stream
     */
	protected InputStream getInputStream(){
		return inputStream;
	}
	
	/**
	 * Returns the text collected so far; it keeps growing while the thread runs.
	 */
	public String getErrorAnswer(){ 
		return errorAnswer;
	}
}
