package com.pelviza.lxnetes.gdb;

import com.pelviza.lxnetes.LxnetesPlugin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**Class that reads from the GDB Server console*/
public class GDBConsoleReader extends Thread{
    /**
     * Read chunk size: the prompt is searched for in at most 1024 bytes at a time.
     */
    private static final int MAXDATASIZE = 1024;
	
	/**Buffer used to decode the input*/
	public static char obuffer[] = null;
	
	/* Prompt of GDB */
	private String prompt;
	
	/**The answer from the server*/
    public String answer = null; 	
	
	/*Variable used by write console and is setting by read.*/
	protected boolean fPrompt = false;
	
	/* Input Stream for this thread */
	private InputStream inputStream;
	
	/**While set, the read loop waits until it is notified*/
	protected boolean threadReadSuspended = false;
	
	/**Whether the stream is still being read*/
	protected boolean readConnect = false;
	
    /**
     * Buffered wrapper around inputStream; stopThread closes both.
     */
    private BufferedInputStream is = null;
		
	/**
     * Builder method
     */
	public GDBConsoleReader(InputStream inputStream, String prompt){
		this.inputStream = inputStream;
		this.prompt = prompt;
		is = new BufferedInputStream(inputStream);
		readConnect = true;
	}
	
	/**
     * Appends the received bytes to the answer and checks them for the prompt.
     * @param obuf
     * @param nNumBytes
     * @return <code>true</code> if the received bytes contain the prompt
     */
	private boolean promptReceived(byte obuf[], int nNumBytes, String prompt){
		int i = 0;
		
		String _obuf = new String(obuf, 0, nNumBytes);
		// Every chunk is appended to answer whether or not it holds the prompt; the result only
		// reports a prompt that ends in this chunk.
		String prev = (answer != null) ? answer : "";
		i = (prev + _obuf).indexOf(prompt, Math.max(0, prev.length() - prompt.length() + 1));
		if(i != -1){
			// answer starts null, so the first chunk replaces it rather than being appended to the
			// text "null".
			if(answer != null){
				answer += _obuf;
			}
			else{
				answer = _obuf;
			}
			return true;				
		}
		else{
			if(answer != null){
				answer += _obuf;
			}
			else{
				answer = _obuf;
			}
		}
        return false;
	}
	
	/**
     * Returns whether the GDB prompt was received in the last read
     */
	public boolean waitUntilPrompt(){
		// Does not block; reports the flag from the latest chunk, which
		// GDBConsoleWriter.newCommand also clears.
		return fPrompt;
	}
	
	/**
     * Stop the execution of the read thread method
     */
	public boolean stopThread() throws IOException{
		// The guard makes repeated calls no-ops. Always returns false.
		if(readConnect){	
			is.close();
			inputStream.close();
			readConnect = false;
			threadReadSuspended = false;
			synchronized (this) { // wake up the Thread
				this.notify();
			}
		}
		
        return readConnect;
	}
	
	/**
	 * Takes effect from the next chunk read.
	 */
	public void setPrompt(String prompt){
		this.prompt = prompt;
	}
	
	/**
     * Main read method, read from the GDB server console.
     * 
     */
	public void run(){
		final int n = MAXDATASIZE;
		byte buf [] = new byte[n];
		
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
						System.err.println("Read GDB Console thread "+e.getMessage());
					}
				}	
				
				if(is != null)
				{
					int size=is.read(buf,0,buf.length);						
					// Cleared first so that an end of stream leaves it false.
					fPrompt = false;
																				
					if(size > -1 && readConnect){
						// True only if this chunk held the prompt; a later chunk without it clears
						// the flag again.
						fPrompt = promptReceived(buf, size, prompt);
						// Each chunk is also echoed to standard output.
						System.out.print(new String(buf, 0, size));						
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
	    	try {
				stopThread();
			} catch (IOException ve) {
			}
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
     * Get GDB Console input stream 
     * @return the input stream
     */
	protected InputStream getInputStream(){
		return inputStream;
	}
}
