package com.pelviza.workbench.core.io.telnet;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.core.io.ParserVTXXX;
import com.pelviza.workbench.core.io.StringWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * <code>ReadTelnet</code> This class is responsable to read data from
 * a telnet connection, and to manage the echo. It is a thread which can write
 * in a OuputStream (could be a PipeTelnet from which the console will read), or
 * can process the input and set and answer to be readed if needed.
 */
public class ReadTelnet extends Thread
{
	/** Constant */
	private static final int MAXDATASIZE = 1024; // Maximun size for the buffer
	/**
	 * @uml.property  name="is"
	 */
	private BufferedInputStream is;

	/**
	 * @uml.property  name="os"
	 */
	private BufferedOutputStream os;

	private InputStream inputStream ;
	
	/**
	 * Connection created
	 * @uml.property  name="socket"
	 */
	private Socket socket;

	/**
	 * If any has been destinated by the socket (the program), it will
	 * be destinated to the console. If not, to the output program.
	 * @uml.association  name="pipe"
	 * @uml.property  name="pipe"
	 */
	private PipeTelnet pipe; 

	/**
	 * Prompt of the connection, in this prompt will be produced the disconnection.
	 * If the prompt is null the thread will be in loop only if others class ends
	 * the loop.
	 * @uml.property  name="prompt"
	 */
	private String prompt;

	/**
	 * This property is used between both threads to know when the prompt arrived.
	 */
	protected volatile boolean fPrompt = false;

	/**
	 *  Parser VT100
	 *  @uml.property  name="parser"
	 *  @uml.associationEnd  
	 */
	private ParserVTXXX parser;

	/**
	 *  Shared output character buffer; not used by this class.
	 *  @uml.property  name="obuffer"
	 */
	static public char[] obuffer = null;

	/**
	 * @uml.property  name="answer"
	 */
	protected String answer = null;

	/**
	 *  This variable is used to know if a thread is connect to he host
	 *  @uml.property  name="readConnect"
	 */
	protected boolean readConnect = false;

	/**
	 * <code>threadSuspended.</code>
	 */
	protected boolean threadReadSuspended = false;
	
	
	/**
	 * Constructor que recibe la conexion.
	 * @param connect Connection.
	 */
	protected ReadTelnet(Socket connect)
	{
		socket = connect;
		readConnect = false;
	}

	/**
	 * Constructor que recibe la conexion.
	 * @param connect Connection.
	 */
	protected ReadTelnet(Socket connect, PipeTelnet pipe)
	{
		socket = connect;
		this.pipe = pipe;
		readConnect = false;
	}
	
	/**
	 * Sets a parser instance.
	 */
	protected void setParser(ParserVTXXX parser)
	{
		this.parser = parser;
	}

	/**
	 * Sets a pipe for write the echo. The setPrompt method with a null value
	 * will be produce the disconnection
	 */
	protected void setPipe(PipeTelnet pipe)
	{
		this.pipe = pipe;
	}
	
	/**
	 * Creo un flujo de entrada y salida para manejar los
	 * flujos de datos.
	 * */
	protected boolean connect() throws IOException
	{
		inputStream = socket.getInputStream();
		// os here is used only to answer telnet option negotiation. inputStream is kept unbuffered
		// for getInputStream.
		os = new BufferedOutputStream(socket.getOutputStream());
		is = new BufferedInputStream(inputStream);
		readConnect = true;

		if (WorkbenchPlugin.getDefault().isDebugging())
			System.out.println("Connection establish in ReadTelnet: " + readConnect);

		return readConnect;
	}

	/**
	 * Sets the command prompt on the console.
	 * */
	protected void setPrompt(String prompt)
	{
		this.prompt = prompt;
	}

	/**
	 * This method gets the inStream and discover if the
	 * prompt arrived in the inStream. If yes the
	 * prompt arrived and return true, if not will return
	 * false. In both cases the inStream is appended to answer.
	 * 
	 * @param obuf Buffer.
	 * @param nNumBytes The bytes number.
	 * @param prompt Prompt (String).
	 * @return TRUE if the prompt has been arrived.
	 */
	private boolean waitPrompt(byte[] obuf, int nNumBytes, String prompt)
	{
		// Variables
		int i = 0;

		// Variables
		String _obuf = new String(obuf, 0, nNumBytes);

		// Parse the obuf from inStream and filter VT-100
		if (parser != null)
		{
			_obuf = parser.parservtxxx1(_obuf.getBytes(), nNumBytes)
			.getString();

		
		}
		// Every chunk is appended to answer whether or not the prompt is found. answer grows until
		// JavaTelnet reads it and sets it to null.
		String _prev = (answer != null) ? answer.substring(Math.min(answer.length(), Math.max(0, answer.length() - prompt.length() + 1))) : "";
		i = (_prev + _obuf).indexOf(prompt);
		if (i != -1)
		{
			if (answer != null)
				answer += _obuf;
			else
				answer = _obuf;
			return true;
		}
		else
		{
			if (answer != null)
				answer += _obuf;
			else
				answer = _obuf;
			return false;

		}
	}
	
	/**
	 * Wait for a prompt, and return TRUE when prompt has arrived
	 * */
	protected boolean waitUntilPrompt()
	{
		// Reset to false on every non-empty chunk and by WriteTelnet.newCommand. It is true only
		// if the latest chunk held or completed the prompt.
		return fPrompt;
	}
	
	/**
	 * Disconnect the host. Close the streams and set the
	 * read and write states to false
	 * */
	protected boolean disconnect() throws IOException
	{	
		if(this.readConnect)
		{
			readConnect = false; 
			os.close();
			is.close();
			inputStream.close();
			// Clearing the flag and notifying wakes a reader parked in wait(), so it sees
			// readConnect false and leaves its loop.
			threadReadSuspended = false;		
			synchronized (this)
			{
				notify();
			}
			if (WorkbenchPlugin.getDefault().isDebugging())
				System.out.println("Connection closed in ReadTelnet.");
		}
		// This is always false after a close, and run stores it back into readConnect.
		return readConnect;
	}


	/**
	 * Bucle que lee datos del canal hasta que strems es false
	 *  */
	public void run()
	{
		int size;
		int nNumBytes;

		// Atelnet
		byte[] buf = new byte[MAXDATASIZE]; 
		byte[] obuf = new byte[MAXDATASIZE]; // buffer ouput dat

		// The thread blocks on the operation to read data 
		try
		{

			
			// Waits for the input stream
			while (readConnect)
			{
				nNumBytes = 0;

				// Verify if a thread as been suspended
				try
				{
					synchronized (this)
					{
						while (threadReadSuspended)
							wait();
					}
				}
				catch (InterruptedException e)
				{
					WorkbenchPlugin.log("Read telnet thread" , e);
				}

				// read data from stream and copy to integer buffer
				if (is != null && socket.isConnected()) // read and proccess the answer
				{
					// This blocks until data arrives. A return of -1 means the host closed the
					// connection.
					size = is.read(buf, 0, buf.length);

					// readConnect is checked again because another thread may have disconnected
					// during the blocking read.
					if(size > -1 && readConnect)
					{
						// ** Telnet protocol
						nNumBytes = atelnet(os, buf, size, obuf);

						if (nNumBytes != 0)
						{
							// every time that answer arrives clears the field prompt
							fPrompt = false;

							// Chunks go to the pipe only when the prompt is null. With a prompt
							// they are collected in answer. With neither a prompt nor a pipe, the
							// chunk is dropped.
							if (prompt == null && pipe != null)
							{
								StringWrapper[] stwp = parser.parservtxxx(new String(obuf, 0, nNumBytes).getBytes(), nNumBytes );

								// before continue verify if is just to disconnect
								// otherwise writes the inStream to the console
								pipe.writeConsole(stwp);
							}
							else
							{
								if (prompt != null)
								{
									fPrompt = waitPrompt(obuf, nNumBytes, prompt);
 
								}
							}

						}
					}
					else
					{
						if (WorkbenchPlugin.getDefault().isDebugging())
							System.out.println("Connection closed in ReadTelnet.");

						// Rare situation, the host has closed the connection
						// the program pretend that this machine has been disconnect
						// writing a null in the console
						if (prompt == null && pipe != null)
						{
							// A null array tells the console that the host has gone.
							pipe.writeConsole(null);
						}

						readConnect = disconnect(); // Cerrado por parte del servidor
						return;// Si se cierra el strems de comunicacion
					}
				}
				else if (is == null || !socket.isConnected())
				{
					disconnect();
					return;
				}
				else if (is.available() <= 0)
				{
					// Nothing is available, so the thread sleeps briefly instead of spinning.
					// disconnect's notify can wake it early.
					waitMilliseconds(50);
				}
				// Happens when the connection has been closed but not only closed
				else
				{
					disconnect();
					return;
				}
			}
		}
		catch (IOException ie)
		{
			try
			{
				if (prompt == null && pipe != null)
					pipe.writeConsole(null);
				disconnect();
				if (WorkbenchPlugin.getDefault().isDebugging())
					System.out.println("Conection close in ReadTelnet");
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * Makes the thread wait the milliseconds received, this is useful to improve
	 * the used cycle we would have if we don't make it wait.
	 * 
	 * @param milliseconds The milliseconds that the thread should wait.
	 * @throws IOException if an I/O error occurs.  
	 */
	private void waitMilliseconds(long milliseconds) throws IOException
	{
		synchronized (this) 
		{
			try
			{
				if ((is != null) && (is.available() == 0))
				{
					// Waiting on this lets disconnect's notify end the pause early.
					wait(milliseconds);
				}
			}
			catch (InterruptedException e1)
			{
				WorkbenchPlugin.log("Read telnet thread" , e1);
			}
		}
	}

	/**
	 * Filtra la entrada del canal de datos en busca de caracteres propios
	 * de telnet.
	 *  
	 * @param _out Canal de datos de salida
	 * @param buf Array de bytes de donde se leen los datos.
	 * @param size Cantidad de bytes leidos
	 * @param obuf arreglo de salida donde se almacena la data.
	 */
	private int atelnet(BufferedOutputStream _out, byte[] buf, int size, byte[] obuf)
	{
		byte[] aucOutBuf = new byte[3];
		byte[] aucData = new byte[size];
		int nOutBytes = 0;
		int i = 0, j = 0;

		int nLen;
		char ucY = 0;

		aucData = buf;
		nLen = size;
		// Plain bytes are copied to obuf, and each IAC sequence is consumed whole. The
		// return value counts only the copied data bytes.
		while (nLen > 0)
		{
			// IAC ?
			if (aucData[i] != (byte) 0xFF) // no IAC
			{

				obuf[j++] = aucData[i];

				i++;
				nLen--;
				nOutBytes++;
				continue;
			}

			aucOutBuf[0] = (byte) 0xFF;
			i++;
			nLen--; // IAC
			byte ucCmd = nextByte(aucData, i, size);
			byte ucOpt = 0;
			if (ucCmd == (byte) 0xFF) // escaped 0xFF data byte
			{
				obuf[j++] = ucCmd;
				nOutBytes++;
			}
			else if (ucCmd >= (byte) 0xFB && ucCmd <= (byte) 0xFE) // WILL | WONT | DO | DONT
				ucOpt = nextByte(aucData, i + 1, size);
			// The reply agrees only to WILL ECHO and refuses every other option. For example, FF
			// FB 01 gets FF FD 01, FF FB 03 gets FF FE 03, and FF FD 18 gets FF FC 18.
			if ((ucCmd == (byte) 0xFB) && (ucOpt == 0x01)) // WILL ECHO
				ucY = (char) 0xFD;
			else if (ucCmd == (byte) 0xFB || ucCmd == (byte) 0xFC) // WILL | WONT
				ucY = (char) 0xFE;
			else if (ucCmd == (byte) 0xFD || ucCmd == (byte) 0xFE) // DO | DONT
				ucY = (char) 0xFC;

			i++;
			nLen--;
			if (ucY != 0)
			{
				aucOutBuf[1] = (byte) ucY;
				aucOutBuf[2] = ucOpt;
				try
				{
					_out.write(aucOutBuf, 0, 3);
					_out.flush();
				}
				catch (IOException e)
				{
					WorkbenchPlugin.logError("Error during telnet handshake", e);
				}
				// ucY is reset so that a command other than WILL, WONT, DO or DONT gets no reply.
				ucY = 0;
				i++;
				nLen--;
			}
		}
		return nOutBytes;
	}

	/**
	 * Returns the byte at index, reading it from the stream when it lies past size.
	 */
	private byte nextByte(byte[] data, int index, int size)
	{
		if (index < size)
			return data[index];
		try
		{
			int b = is.read();
			if (b != -1)
				return (byte) b;
		}
		catch (IOException e)
		{
			WorkbenchPlugin.logError("Error during telnet handshake", e);
		}
		return 0;
	}

	/**
	 * Returns the input stream.
	 * @return The input stream.
	 */
	protected InputStream getInputStream()
	{
		return inputStream;
	}
}
