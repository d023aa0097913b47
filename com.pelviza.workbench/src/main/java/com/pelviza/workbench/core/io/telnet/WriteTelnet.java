package com.pelviza.workbench.core.io.telnet;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.core.io.ParserVTXXX;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Sends one queued command at a time on the shared socket. After each send it parks until
 * JavaTelnet toggles threadWriteSuspended again.
 */
public class WriteTelnet extends Thread {

	/** MAXIMUN lenght of the buffer for each command */
	private static final int MAXDATASIZE = 1024; 
	
	
	/**
	 * Exit command to close the telnet connection.
	 */
	private static final String EXIT_CMD = "exit"; 
	
	/**
	 * Connection created
	 * @uml.property  name="socket"
	 */
	private Socket socket;
	
	
	/**
	 * @uml.property  name="os"
	 */
	private BufferedOutputStream os;
	
	/**
	 * command sent to the os stream
	 * @uml.property  name="command"
	 */
	private String command;
	
	/**
	 * Object read for the ReadTelnet
	 * @uml.property  name="rt"
	 * @uml.associationEnd  
	 */
	private ReadTelnet rt;
	
	/**
	 *  This variable is used to know if a thread is connect to he host
	 */
	protected boolean writeConnect = false;
	
	/**
	 * <code>threadWriteSuspended.</code>
	 */
	protected boolean threadWriteSuspended = true;
		
	/**
	  Parser VT100
	 * @uml.property  name="parser"
	 */
	private ParserVTXXX parser;
	
	public WriteTelnet(Socket connect, ReadTelnet readTel)
	{	
		this.socket = connect;
		this.rt = readTel;
	}
	
	/**
	 * Sets a parser instance.
	 */
	protected void setParser(ParserVTXXX parser)
	{
		this.parser = parser;
	}
	
	/**
	 * Send a new commandInStream
	 * @param newCommand
	 * 			The new commandInStream to send to outStream strems
	 * @param state
	 * 			State to set in the parser
	 */
	public void newCommand(String newCommand, int state)
	{
		if (parser!= null)
		{
			parser.setState(state);
		}
		command = newCommand;
		// Clearing the flag keeps a prompt seen before this command from counting as its reply.
		rt.fPrompt = false;
	}
	
	/**
	 * Here it is the real comunications
	 */
	protected boolean connect() throws IOException
	{
		os = new BufferedOutputStream(socket.getOutputStream());
	
		writeConnect = true;
		
		if (WorkbenchPlugin.getDefault().isDebugging())
			System.out.println("Connection establish in WriteTelnet: " + writeConnect);
	
		return writeConnect;
	}
	
	/**
	 * Disconnect the thread host
	 * @throws IOException 
	 */
	public boolean disconnect() throws IOException
	{		
		if(socket.isConnected() && !socket.isClosed())
		{
			// "exit\r" is five bytes, matching EXIT_CMD.length() + 1. It is sent only while the
			// socket is still open.
			os.write((EXIT_CMD + "\r").getBytes() , 0 ,EXIT_CMD.length() + 1);
			os.flush();
		}
		os.close();
		writeConnect = false;
		// Clearing the flag and notifying wakes a parked run loop, so it sees writeConnect false
		// and exits.
		threadWriteSuspended = false;
		synchronized (this)
		{
			notify(); 
		}
		if (WorkbenchPlugin.getDefault().isDebugging())
			System.out.println("Connection closed WriteTelnet.");
		return writeConnect;
	}

	public void run()
    {
    	int nNumBytes;
    	byte[] line = new byte[MAXDATASIZE];
    	
		try 
		{	
			while(writeConnect)
			{
				nNumBytes = -1;
				// Send command to server
				if(command != null)
				{
					// The command's own byte array replaces line, so commands longer than
					// MAXDATASIZE are still sent whole.
					line = command.getBytes();
					nNumBytes = line.length;
					command = null;
					if(nNumBytes > -1 && rt.readConnect)
					{
						os.write(line, 0 , nNumBytes);
						os.flush();
						
						threadWriteSuspended = true;
						
						try
						{
							synchronized (this)
							{
								// The wait also ends if the reader has disconnected, so the writer
								// does not park forever on a dead connection.
								while (threadWriteSuspended && command == null && rt.readConnect)
									wait();								
							}
						}
						catch (InterruptedException e)
						{
							WorkbenchPlugin.log("Write telnet thread" , e);
							
							disconnect();
						}
					}
				}
				else if(command == null && !rt.readConnect)
				{
					if (WorkbenchPlugin.getDefault().isDebugging())
						System.out.println("Connection closed WriteTelnet.");
					
					writeConnect = disconnect();
					return;// Si se cierra el strems de comunicacion
				}
				else
				{					
					// With no command pending, the same toggle parks the writer until newCommand
					// or write releases it.
					threadWriteSuspended = true;
					
					// Verify if a thread as been suspended
					try
					{
						synchronized (this)
						{	
							while (threadWriteSuspended && command == null)							
									wait();
						}
					}
					catch (InterruptedException e)
					{
						WorkbenchPlugin.log("Write telnet thread" , e);
						disconnect();
					}
				}
		}}
		catch(IOException ie)
		{
			try 
			{	
				disconnect();	
				if (WorkbenchPlugin.getDefault().isDebugging())
					System.out.println("Conection close in WriteTelnet");
			}
			catch (IOException e)
			{
				WorkbenchPlugin.log("Write telnet thread" , e);
				writeConnect = false;
				try
				{
					os.close();
				}
				catch (IOException ce)
				{
				}
			}
		}
	}
}
