package com.pelviza.workbench.core.io.telnet;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.core.io.ParserVTXXX;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The <code>Telnet</code> provides methods to connect, disconnect and
 * send commands. JavaTelnet is a wrapper for the inner objects ReadTelnet and 
 * WriteTelnet which has the responsibly to read/write bytes a telnet session.<br>
 * To handle input/output streams JavaTelnet uses two threads (ReadTelnet and 
 * WriteTelnet) that handle the communication individually in telnet protocol.
 */
public class JavaTelnet {
	
	/**
	 * Upper bound in seconds for connect and read timeouts. The constructors clamp larger values,
	 * so 90 becomes 60, which connect turns into 60000 ms.
	 */
	private static final int MAX_TIMEOUT = 60;

	/**
	 * This class is responsible to write data to telnet communication.
	 * */
	private WriteTelnet wt;

	/**
	 * This class is responsible to read data from telnet communication.
	 * */
	private ReadTelnet rt;
	
	/**
	 * Default timeout (seconds).
	 */
	public static final int DEFAULT_TIMEOUT = 3;

	/**
	 * This property is TRUE if the connection(s) timed out, FALSE otherwise.
	 */
	public boolean TimeOut = false;

	/**
	 * @uml.property  name="connect"
	 */
	private boolean connect;

	/**
	 * The command prompt on the terminal.
	 * @uml.property  name="prompt"
	 */
	private String prompt;

	/**
	 * The last inStream (answer) of an inStream of an operation inStream
	 * a telnet session. This part of the string doesn't have the last
	 * command line.
	 * @uml.property  name="answer"
	 */
	public String answer = null;

	/**
	 * Parser VT100 that filter the answer of esc secuences and bar emulation.
	 */
	protected ParserVTXXX parser;

	/**
	 * Error code
	 */
	private int error = 0;

	/**
	 * <code>IpAddress</code> Ip or name address
	 * @uml.property  name="ip"
	 */
	private InetAddress ip;

	/**
	 * <code>Socket</code> socket to connect with the host.
	 * @uml.property  name="socket"
	 */
	private Socket socket;

	/**
	 * Constructor for telnet use
	 */
	public JavaTelnet(String ipAddress, int port, String prompt, int timeout) throws UnknownHostException,
	      NoRouteToHostException, ConnectException, SocketTimeoutException, IOException
	{

		 
		// Only the upper bound is clamped. Zero is passed on unchanged, and Socket.connect treats
		// zero as no connect timeout.
		if (timeout > MAX_TIMEOUT)
			timeout = MAX_TIMEOUT;
		// set the promp
		this.prompt = prompt;
		// create a parser
		parser = new ParserVTXXX();

		// connect a JavaTelnet
		this.connect(ipAddress, port, timeout);

		// handle a stream input with the parser
		rt = new ReadTelnet(socket);
		// if the prompt is null the stream input is over the pipe
		rt.setPrompt(this.prompt);
		// The reader and writer share this parser, so it must be set before connectThreads starts
		// either thread.
		rt.setParser(parser);

		// The socket must already be connected here, and rt must exist first, because the writer
		// clears the reader's prompt flag and checks its readConnect.
		wt = new WriteTelnet(socket, rt);
		wt.setParser(parser);
		// finish the connect
		connect = false;
		// start the threads
		connectThreads();
	}

	
	/**
	 * Constructor for telnet use
	 */
	public JavaTelnet(String ipAddress, int port, String prompt, PipeTelnet pipe, int timeout)
	      throws UnknownHostException, NoRouteToHostException, 
	      ConnectException, SocketTimeoutException, IOException
	{

		 
		// Same sequence as the constructor above. When the prompt is null, the reader sends its
		// output to pipe instead of collecting an answer.
		if (timeout > MAX_TIMEOUT)
			timeout = MAX_TIMEOUT;
		// set the promp
		this.prompt = prompt;
		// create a parser
		parser = new ParserVTXXX();

		// connect a JavaTelnet
		this.connect(ipAddress, port, timeout);

		// handle a stream input with the parser
		rt = new ReadTelnet(socket, pipe);
		// if the prompt is null the stream input is over the pipe
		rt.setPrompt(this.prompt);
		rt.setParser(parser);

		wt = new WriteTelnet(socket, rt);
		wt.setParser(parser);
		// finish the connect
		connect = false;
		// start the threads
		connectThreads();
	}

	/**
	 * Constructor for telnet use
	 */
	public JavaTelnet(String ipAddress, int port, String prompt) throws UnknownHostException, 
	                    NoRouteToHostException, ConnectException, SocketTimeoutException, IOException
	{
		// DEFAULT_TIMEOUT of 3 seconds gives a 3000 ms connect timeout.
		this(ipAddress, port, prompt, DEFAULT_TIMEOUT);
	}

	
	/**
	 * Constructor for telnet use
	 */
	public JavaTelnet(String ipAddress, int port, String prompt, PipeTelnet pipe)
	      throws UnknownHostException, NoRouteToHostException, 
	      ConnectException, SocketTimeoutException, IOException
	{
		// DEFAULT_TIMEOUT of 3 seconds gives a 3000 ms connect timeout.
		this(ipAddress, port, prompt, pipe, DEFAULT_TIMEOUT);
	}
	
	
	/**
	 * Set a new outStream (PipeTelnet) to write the inStream from the telnet
	 */
	public void setPipeOutput(PipeTelnet pipe)
	{
		// A null prompt makes the read thread pass each chunk to the pipe instead of collecting an
		// answer.
		rt.setPipe(pipe);
		rt.setPrompt(null);
	}

	
	/**
	 * Connect to a port of a host and create two thread for inStream and
	 * outStream.
	 * 
	 * @return The connect state.
	 * @throws IOException
	 */
	private boolean connectThreads() throws IOException
	{
		// Attempt to make the connection
		connect = rt.connect(); // In the server here
		// The writer connects only after the reader has connected. If the writer fails, the
		// reader's streams are closed and no thread is started.
		if (connect)
		{ // If connected, prepare for outStream information
			connect = wt.connect();
			if (connect)
			{ // The thread connect
				// event to read in a loop
				rt.start();
				wt.start();

			}
			else
				rt.disconnect();
		}
		// Return the connection state
		return connect;
	}

	/**
	 * Return the error code in a String format.
	 * 
	 * @return Error (String).
	 * @uml.property  name="error"
	 */
	public String getError()
	{
		// error stays 0 until a time-out sets it to 4, which indexes the time-out text in
		// TelnetErrors.
		return TelnetErrors.getError(error);
	}

	/**
	 * Return the connection state (TRUE = connect, FALSE = disconnect).
	 * 
	 * @return The connection state.
	 * @uml.property  name="connect"
	 */
	public boolean isConnect()
	{
		return this.connect;
	}

	/**
	 * Wait for the prompt in the inStream parameter milliseconds
	 */
	public void waitTimeOut(long timeout)
	{
		// The timeout is in milliseconds. A negative value leaves the deadline at 0, so the method
		// returns at once. The loop polls the flag without sleeping.
		long deadline = 0;

		if (timeout >= 0)
			deadline = new Date().getTime() + (timeout);

		while (new Date().getTime() < deadline)
		{
			if (rt.waitUntilPrompt())
				break;

		}// fin del while
	}

	/**
	 * Sends a command and waits for a prompt. Sets the answer property with
	 * the result of the command, or the error property to the time out error
	 * code. The second parameter is the prompt to wait for.
	 *
	 * @param cmd Command (String).
	 * @param prompt Prompt (String).
	 * @return The prompt.
	 * @throws TelnetTimeOutException 
	 * @throws IOException 
	 */
	public String newCommand(String cmd, String prompt, long timeout) throws IOException, TelnetTimeOutException
	{
		long deadline = 0; // In this case no time out

		// This class never clears TimeOut, so once a time-out occurs every later call fails here.
		if (TimeOut || !this.isConnect())
		{
			answer = null;
			// An error code that is already set is kept.
			if (error == 0)
				error = 4; // index of the time out message in TelnetErrors
			TelnetTimeOutException te = new TelnetTimeOutException
			(
					new Status
					(
							IStatus.ERROR, 
							"com.pelviza.workbench", 
							TelnetTimeOutException.TIME_OUT, 
							"Time out. Check target connection: " + ip.toString(), 
							null
					));
			throw te;
		}

		// The prompt is set before the command goes out, so a reply that comes at once is
		// matched against it.
		if (prompt != null)
			rt.setPrompt(prompt);

		if (cmd != null)
		{
			// For example, "ls" is sent as "ls\r".
			cmd += '\r'; // sum the line feed in all the commands

			// If debugging return the commandInStream send to the device
			if (WorkbenchPlugin.getDefault().isDebugging())
				System.out.println("Command to send in JavaTelnet -------------> " + cmd);

			// The command are send to the write event thread
			synchronized (wt)
			{
				wt.newCommand(cmd, 0);
				// The flag is toggled, not set. The writer flips it back to true after each send,
				// so one toggle here releases one send.
				wt.threadWriteSuspended = !wt.threadWriteSuspended;
				if (!wt.threadWriteSuspended)
					wt.notify();
				else
					;
			}
		}

		// With a null prompt the command is sent and the method returns at once without waiting.
		if (prompt != null)
		{
			// The timeout is in milliseconds. A negative value leaves the deadline at 0, so the
			// loop sleeps 100 ms once and checks the prompt once.
			if (timeout >= 0)
				deadline = new Date().getTime() + (timeout);

			// Waits the thread read until it ends.
			// Waits too for the time out
			boolean came;
			do
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
				came = promptCame(prompt, cmd);
			}
			while (!came && new Date().getTime() < deadline);

			// The answer is taken even when the prompt never came, before the time-out exception
			// is thrown.
			answer = parser.parserEcho(rt.answer, cmd);
			// Clear the buffer of the thread to avoid the reddition answer
			rt.answer = null;

			// On a time-out the connection is closed and TimeOut is left true, so later commands
			// fail at the first check.
			if (!came)
			{
				TimeOut = true;
				// The connection is dead
				this.disconnect();
				TelnetTimeOutException te = new TelnetTimeOutException
				(
						new Status
						(
								IStatus.ERROR, 
								"com.pelviza.workbench", 
								TelnetTimeOutException.TIME_OUT, 
								"Time out. Check target connection: " + ip.toString(), 
								null
						));
				throw te;
			}
		}

		// This returns the prompt that was passed in, not text received from the host.
		return prompt;
	}

	/**
	 * Whether the prompt came: in the reader's last chunk, or, when waiting without a command,
	 * anywhere in what the host sent, also before the prompt was set (the login request right
	 * after connecting).
	 */
	private boolean promptCame(String prompt, String cmd)
	{
		String sent = rt.answer;
		return rt.waitUntilPrompt() || (cmd == null && sent != null && sent.indexOf(prompt) != -1);
	}

	/**
	 * Writes a command in the telnet session.
	 * 
	 * @param cmd Command (String).
	 */
	public void write(String cmd, int state)
	{
		// write the command only if there is not timeout
		if (!TimeOut)
		{
			// write the command
			synchronized (wt)
			{
				wt.newCommand(cmd, state);
				// Same toggle handshake as in newCommand.
				wt.threadWriteSuspended = !wt.threadWriteSuspended;
				if (!wt.threadWriteSuspended)
					wt.notify();
				else
					;
			}
			// clear the prompt to finish the processRead read
			// thread
			rt.setPrompt(null);
		}
		else
			if (error == 0)
				error = 4; // index of the time out message in TelnetErrors
	}

	/**
	 * Connect to a port of a host. Can throw UnknownHostException if no Ip
	 * address for the host could be found, NoRouteToHostException if the
	 * remote host is not reachable, SocketTimeoutException if a timeout
	 * occurred while attempting to connect to the remote host. This machine
	 * are too busy to process the request or no telnet server(s) are running
	 * on remote machine, IOException if any other error occurs during the
	 * connection.
	 *
	 * @param hostname A hostname.
	 */
	public void connect(String hostname, int port, int timeout) throws UnknownHostException, 
	                                        NoRouteToHostException, SocketTimeoutException, IOException
	{
		// Create a new Address
		ip = InetAddress.getByName(hostname);

		// ip is resolved first so time-out messages can show it. InetSocketAddress resolves the
		// hostname again.
		socket = new Socket(); // create a socket object.
		// The timeout in seconds is converted to milliseconds, so 3 becomes 3000.
		socket.connect(new InetSocketAddress(hostname, port), timeout * 1000);

		connect = true;
	}

	/**
	 * Disconnect from the host. FinJava the threads changing the connect
	 * property. The disconnection is done in the threads.
	 * 
	 * @throws IOException
	 */
	public void disconnect() throws IOException
	{
		// The writer is stopped first so "exit" is sent while the socket is still open. The socket
		// itself is closed only when both threads report disconnected.
		connect = false;
		if (wt.writeConnect)
			wt.disconnect();
		if (rt.readConnect)
			rt.disconnect();
		if (!rt.readConnect && !wt.writeConnect && this.socket != null)
			socket.close();
	}

	/**
	 * Returns the inStream stream associated with this connection
	 */
	public InputStream getInputStream()
	{
		return rt.getInputStream();
	}

	/**
	 * Change the thread's state. So the last thread that will took the
	 * ReadTelnet lock on the event object will continue its execution and the
	 * other one will wait for the event until is notified -abrupt thread
	 * termination
	 */
	public void readSuspend()
	{
		synchronized (rt)
		{
			// The first call parks the reader before its next read, and the second call releases
			// it.
			rt.threadReadSuspended = !rt.threadReadSuspended;
			if (!rt.threadReadSuspended)
				rt.notify();
			else
				;
		}
	}

	/**
	 * Sets the specified timeout, in seconds, Setting a timeout of zero is
	 * interpreted as an infinite timeout.
	 * 
	 * @param timeout
	 *            Time out
	 */
	public void setTimeout(int timeout) throws SocketException
	{
		// Values outside 0..60 are ignored rather than clamped, and 0 means reads block without
		// limit. A read that exceeds the limit throws SocketTimeoutException, an IOException,
		// which makes the read thread disconnect.
		if ((socket != null) && (timeout >= 0) && (timeout <= MAX_TIMEOUT))
			socket.setSoTimeout(timeout * 1000);
	}
}
