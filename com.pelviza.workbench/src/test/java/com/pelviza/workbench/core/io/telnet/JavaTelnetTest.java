package com.pelviza.workbench.core.io.telnet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviza.workbench.WorkbenchPlugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JavaTelnet against a telnet peer on 127.0.0.1, driven the way RemoteCommandLauncher drives it:
 * wait for the login request, send login and password, then send commands and read the answer.
 */
public class JavaTelnetTest {

	private static final String PROMPT = "/ # ";
	private static final int TIMEOUT_MS = 3000;

	private TelnetPeer peer;
	private JavaTelnet telnet;

	@BeforeClass
	public static void startedPlugin() throws Exception {
		// JavaTelnet asks the started plug-in whether it is debugging.
		Field plugin = WorkbenchPlugin.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, new WorkbenchPlugin());
	}

	@After
	public void close() throws Exception {
		if (telnet != null && telnet.isConnect())
			telnet.disconnect();
		peer.close();
	}

	@Test
	public void outputAfterCursorHideReachesTheAnswer() throws Exception {
		login("secret");
		telnet.newCommand("echo -e \\e[?25lflashing done", PROMPT, TIMEOUT_MS);
		assertTrue(telnet.answer, telnet.answer.contains("flashing done\n" + PROMPT));
		assertFalse(telnet.answer, telnet.answer.contains("\u001b"));
	}

	@Test
	public void wrongPasswordTimesOutWithTheRejectionInTheAnswer() throws Exception {
		try {
			login("wrong");
			fail("no time-out");
		} catch (TelnetTimeOutException e) {
			assertTrue(telnet.answer, telnet.answer.contains("Login incorrect"));
			assertFalse(telnet.isConnect());
		}
	}

	private void login(String password) throws Exception {
		peer = new TelnetPeer("root", "secret");
		telnet = new JavaTelnet("127.0.0.1", peer.getPort(), PROMPT, 3);
		// the login request is there before the client waits for it (a busy machine)
		Thread.sleep(200);
		telnet.newCommand(null, " login:", TIMEOUT_MS);
		telnet.newCommand("root", "Password:", TIMEOUT_MS);
		telnet.newCommand(password, PROMPT, TIMEOUT_MS);
	}

	/**
	 * One telnet session in the manner of a BusyBox telnetd: offers to echo, asks for login and
	 * password, then echoes each line and runs it with a shell whose only command is "echo -e"
	 * (\e gives ESC).
	 */
	private static class TelnetPeer extends Thread {
		private static final int IAC = 0xFF, WILL = 0xFB, DO = 0xFD, ECHO = 0x01, NAWS = 0x1F;

		private final ServerSocket server;
		private final String login;
		private final String password;

		TelnetPeer(String login, String password) throws IOException {
			this.server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			this.login = login;
			this.password = password;
			setDaemon(true);
			start();
		}

		int getPort() {
			return server.getLocalPort();
		}

		void close() throws IOException {
			server.close();
		}

		public void run() {
			try (Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				send(out, new String(new char[] { IAC, WILL, ECHO, IAC, DO, NAWS }));
				in.readNBytes(6); // the client's answers: DO ECHO, WONT NAWS
				// The login request comes at once, before the client waits for it.
				for (;;) {
					send(out, "\r\ntarget login: ");
					String user = readLine(in);
					send(out, user + "\r\nPassword: ");
					String pass = readLine(in);
					if (pass == null)
						return;
					if (login.equals(user) && password.equals(pass))
						break;
					send(out, "\r\nLogin incorrect\r\n");
				}
				send(out, "\r\n" + PROMPT);
				for (String line; (line = readLine(in)) != null && !line.equals("exit");) {
					send(out, line + "\r\n");
					if (line.startsWith("echo -e "))
						send(out, line.substring(8).replace("\\e", "\u001b") + "\r\n");
					send(out, PROMPT);
				}
			} catch (IOException e) {
				// the session ends with the connection
			}
		}

		private static void send(OutputStream out, String text) throws IOException {
			out.write(text.getBytes("ISO-8859-1"));
			out.flush();
		}

		/** A line ends at CR; option replies (IAC and two bytes) are dropped. */
		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				if (b == IAC) {
					in.read();
					in.read();
				} else if (b == '\r')
					return line.toString("ISO-8859-1");
				else if (b != '\n' && b != 0)
					line.write(b);
			}
			return null;
		}
	}
}
