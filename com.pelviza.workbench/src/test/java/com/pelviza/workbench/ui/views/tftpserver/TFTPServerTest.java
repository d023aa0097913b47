/*
 * Tests TFTPServer end to end over UDP on 127.0.0.1. Each test serves the temporary folder on a
 * freshly picked port, and a DatagramSocket client sends hand-built read requests and ACKs, then
 * checks the DATA packets that come back. Server messages reach the test through an IMessageLog
 * that feeds a blocking queue, which the test can drain or wait on. close stops any server still
 * held in the field, so a test that stops the server itself sets the field to null.
 */
package com.pelviza.workbench.ui.views.tftpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TFTPServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The queue is thread-safe and can be polled with a timeout, since the server logs from its
	 * own thread while the test waits.
	 */
	private final LinkedBlockingQueue<String> log = new LinkedBlockingQueue<String>();
	private final IMessageLog messageLog = new IMessageLog() {
		public void log(Object message) {
			log.add(message.toString());
		}

		public void refresh() {
		}
	};
	private InetAddress localhost;
	private DatagramSocket client;
	private TFTPServer server;

	@Before
	public void openClient() throws Exception {
		localhost = InetAddress.getByName("127.0.0.1");
		client = new DatagramSocket(0, localhost);
		// The timeout turns a server that never answers into a failed test instead of a hung one.
		client.setSoTimeout(5000);
	}

	@After
	public void close() {
		client.close();
		if (server != null)
			server.stop();
	}

	@Test
	public void mainServesTheFolderOfItsCommandLineAtThePortSetting() throws Exception {
		byte[] content = write("kernel.bin", 1000);
		int port = freePort();
		System.setProperty("pelviza.tftp.port", Integer.toString(port));
		try {
			TFTPServer.main(new String[] { folder.getRoot().getPath() });
		} finally {
			// The port property is cleared even if main throws, so later tests do not see it.
			System.clearProperty("pelviza.tftp.port");
		}
		assertArrayEquals(content, get(port, "kernel.bin"));
	}

	@Test
	public void sendCompleteIsLoggedOnceForSizesOnAndOffA512Boundary() throws Exception {
		byte[] odd = write("odd.bin", 1000);
		byte[] even = write("even.bin", 1024);
		int port = startServer();
		assertArrayEquals(odd, get(port, "odd.bin"));
		// 1024 bytes end with an empty third block.
		assertArrayEquals(even, get(port, "even.bin"));
		server.stop();
		server = null;
		List<String> messages = new ArrayList<String>(log);
		// Each count must be exactly one. The full message list goes in the failure text.
		assertEquals(messages.toString(), 1, Collections.frequency(messages, "Send complete: odd.bin"));
		assertEquals(messages.toString(), 1, Collections.frequency(messages, "Send complete: even.bin"));
	}

	@Test
	public void blockAfter65535IsZeroAndCarriesOnPast32MiB() throws Exception {
		// A sparse file of 65537 full blocks plus 10 bytes: its start and the data of block 65537
		// differ.
		File file = folder.newFile("rootfs.img");
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.write("start".getBytes());
		// Blocks are numbered from 1, so file block 65537 starts at byte 65536*512. The 522 random
		// bytes fill that block and leave 10 bytes for block 65538, which goes out as a 14-byte
		// packet.
		raf.seek(65536L * 512);
		byte[] tail = new byte[522];
		new Random(1).nextBytes(tail);
		raf.write(tail);
		raf.close();
		int port = startServer();

		sendRequest(port, "rootfs.img");
		assertEquals(1, blockNumber(receive()));
		// Skips the 65534 round trips in between: the server has now sent block 65535.
		server.getBlock().put("127.0.0.1" + client.getLocalPort(), 65535);
		DatagramPacket data = ack(port, 65535);
		// File block 65536 has a 16-bit number that wraps to 0, and file block 65537 then carries
		// number 1.
		assertEquals(0, blockNumber(data));
		data = ack(port, 0);
		assertEquals(1, blockNumber(data));
		assertEquals(516, data.getLength());
		assertArrayEquals(Arrays.copyOfRange(tail, 0, 512), Arrays.copyOfRange(data.getData(), 4, 516));
		data = ack(port, 1);
		assertEquals(2, blockNumber(data));
		assertEquals(14, data.getLength());
	}

	@Test
	public void missingFileIsLoggedAndNothingIsSent() throws Exception {
		int port = startServer();
		sendRequest(port, "missing.bin");
		// The messages are read in order, and the start message comes before the not-found one.
		assertEquals("TFTP server started on localhost", log.poll(5, TimeUnit.SECONDS));
		assertEquals("missing.bin not found", log.poll(5, TimeUnit.SECONDS));
		// The client waits only half a second here, because silence is the expected result.
		client.setSoTimeout(500);
		try {
			receive();
			fail("the server answered a request for a missing file");
		} catch (SocketTimeoutException e) {
			// nothing sent
		}
	}

	private int startServer() throws Exception {
		int port = freePort();
		server = TFTPServer.startServer(port, folder.getRoot(), messageLog);
		return port;
	}

	private static int freePort() throws Exception {
		DatagramSocket socket = new DatagramSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private byte[] write(String name, int size) throws Exception {
		byte[] content = new byte[size];
		// Seeding with the size makes the content depend only on the size.
		new Random(size).nextBytes(content);
		Files.write(new File(folder.getRoot(), name).toPath(), content);
		return content;
	}

	/** Reads a file as an RFC 1350 client does: ACK each DATA block until one is under 512 bytes. */
	private byte[] get(int port, String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sendRequest(port, name);
		DatagramPacket data = receive();
		// Byte 1 holds the DATA opcode 3. A packet under 516 bytes (4 header plus 512 data) ends
		// the transfer. For 1024 bytes, blocks 1 and 2 are full and block 3 is 4 bytes long. The
		// last ACK is sent without waiting for a reply.
		for (int block = 1;; block++) {
			assertEquals(3, data.getData()[1]);
			assertEquals(block, blockNumber(data));
			out.write(data.getData(), 4, data.getLength() - 4);
			if (data.getLength() < 516) {
				sendAck(port, block);
				return out.toByteArray();
			}
			data = ack(port, block);
		}
	}

	private void sendRequest(int port, String name) throws Exception {
		ByteArrayOutputStream rrq = new ByteArrayOutputStream();
		// A read request is opcode 1, the file name, a zero byte, the mode "octet" and a zero
		// byte.
		rrq.write(new byte[] { 0, 1 });
		rrq.write(name.getBytes("US-ASCII"));
		rrq.write(0);
		rrq.write("octet".getBytes("US-ASCII"));
		rrq.write(0);
		client.send(new DatagramPacket(rrq.toByteArray(), rrq.size(), localhost, port));
	}

	private DatagramPacket ack(int port, int block) throws Exception {
		sendAck(port, block);
		return receive();
	}

	private void sendAck(int port, int block) throws Exception {
		// The block goes big-endian in two bytes, and the casts keep the low bits: 65535 becomes
		// FF FF, and 0 becomes 00 00.
		byte[] ack = { 0, 4, (byte) (block >> 8), (byte) block };
		client.send(new DatagramPacket(ack, 4, localhost, port));
	}

	private DatagramPacket receive() throws Exception {
		// 516 bytes is the largest DATA packet, 4 header bytes plus 512 data.
		DatagramPacket packet = new DatagramPacket(new byte[516], 516);
		client.receive(packet);
		return packet;
	}

	private static int blockNumber(DatagramPacket data) {
		// Reads bytes 2 and 3 as an unsigned big-endian 16-bit number.
		return (data.getData()[2] & 0xFF) << 8 | data.getData()[3] & 0xFF;
	}
}
