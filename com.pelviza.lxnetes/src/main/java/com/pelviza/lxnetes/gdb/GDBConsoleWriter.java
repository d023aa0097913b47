package com.pelviza.lxnetes.gdb;

import com.pelviza.lxnetes.LxnetesPlugin;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**Class that writes the GDB Server console*/
public class GDBConsoleWriter extends Thread{

	/**
	 * Buffered wrapper around outputStream; stopThread flushes and closes it.
	 */
	private BufferedOutputStream os;
	private OutputStream outputStream; 
	
	/** Command to write*/
	private String command; 
	
	/**Thread to read*/
	private GDBConsoleReader reader;
	
	/**Boolean to know if socket is connected*/
	protected boolean writeConnect = false;
	
	/**Boolean to suspend the thread, by default the thread it's suspended*/
	public boolean threadWriteSuspended = true; 
	
	
	/**
	 * Builder method
	 */
	public GDBConsoleWriter(OutputStream outputStream, GDBConsoleReader reader){        
		this.outputStream = outputStream;
		this.reader = reader;	//Thread to check the socket connection
		os = new BufferedOutputStream(this.outputStream);
		writeConnect = true;
	}
	
	/**
	 * Method to set new command to write into the console
	 * @param command the command
	 */
	public void newCommand(String command){
		// Only stores the command. Another thread must clear threadWriteSuspended and notify this
		// thread before it is sent.
		this.command = command;
		//Special operation to set the prompt to false
		reader.fPrompt = false;
	}
	
	/**
	 * Default stand by method, it will send the command to the GDB
	 */
	public void run(){
		
		try {
			
			while(writeConnect){
				int numBytes = -1;				
			
				if(command != null){
					String line = command;
					numBytes = line.length();
					// Cleared before sending so each stored command is written once.
					command = null;
					if (LxnetesPlugin.getDefault().isDebugging()) {
						System.out.println("Sending command: "+line);
					}
					
					
					if (numBytes > -1 && reader.readConnect) {
						// Appends CRLF so the console receives a complete line; flush pushes it
						// out of the buffer at once.
						os.write((line += "\r\n").getBytes());						
						os.flush();
						
						// Sets the flag; the thread does not wait while a new command is pending.
						threadWriteSuspended = true;
						try{
							synchronized (this) {
								// Also stops waiting once the reader has disconnected.
								while (threadWriteSuspended && command == null && reader.readConnect) {
										wait();
								}
							}
						} catch (InterruptedException e) {
							stopThread();
						}
					
					}
				}
				else {
					// The thread ends when nothing is left to send and the reader has
					// disconnected.
					if(command == null && !reader.readConnect)
						return;
					
					threadWriteSuspended = true;
					
					try{
						 synchronized (this) {
							while (threadWriteSuspended && command == null) { 
									wait();
							 }
						 }
					} catch (InterruptedException e) {					 
						 stopThread();							
					 }
				}
				
			 } //while(writeConnect)
		} catch (IOException e) {
			try {
				stopThread();
			} catch (IOException ex) {
			}
		}
       
	}
	
	/**
	 * Method that stop the thread: the write method 
	 * and set all variables to default state and notify 
	 * @return the write connect status
	 */
	public boolean stopThread() throws IOException{			
		os.flush();
		os.close();
		writeConnect = false;					
		threadWriteSuspended = false;
		
		synchronized (this) { // wake up the Thread
			this.notify();
		}
		// Always returns false.
		return writeConnect;
	}	
}
