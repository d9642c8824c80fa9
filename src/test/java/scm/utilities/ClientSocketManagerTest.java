/*
 * Runs ClientSocketManager against a server stub with a store folder, one fresh stub and manager
 * per test. Settings are passed through system properties: the server wait and packet size for the
 * whole class, and a ping delay for a single manager. The tests cover connecting, pinging and
 * reconnecting, reservations, uploads with and without compression, retrieval of binary and text
 * files, chat between clients, aborts, server shutdown and the threads a manager starts. The stub
 * stores each upload as a file named by its request id, so tests read or write the store directly.
 */
package scm.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.exceptions.TransmissionException;
import scm.presentation.ScmChatComponent;
import scm.stubs.ScmServerStub;
import scm.transport.DataPacket_d;
import scm.transport.ProxyRequest_d;
import scm.transport.Reservation_d;

public class ClientSocketManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File store;
	private ScmServerStub server;
	private ClientSocketManager manager;
	/**
	 * 4500 bytes is more than the 1000 set as scm.socketMgr.packetSize; new Random(7) fills it
	 * with the same bytes on every run.
	 */
	private final byte[] data = new byte[4500];

	@BeforeClass
	public static void settings() {
		// Set before any manager is built and cleared after the class, so other test classes don't
		// see them.
		System.setProperty("scm.socketMgr.serverWait", "5000");
		System.setProperty("scm.socketMgr.packetSize", "1000");
	}

	@AfterClass
	public static void clearSettings() {
		System.clearProperty("scm.socketMgr.serverWait");
		System.clearProperty("scm.socketMgr.packetSize");
	}

	@Before
	public void connect() throws Exception {
		new Random(7).nextBytes(data);
		store = tmp.newFolder("store");
		server = new ScmServerStub(0, store);
		manager = new ClientSocketManager("localhost", server.getPort());
	}

	@After
	public void disconnect() {
		// The manager is shut down before the stub, so its threads end before the server goes
		// away.
		manager.shutDownManager();
		server.stop();
	}

	/**
	 * Writes the content to a temporary file, gets a new reservation and uploads the file under
	 * it; compression 0 sends it as is, and 1 sends it compressed.
	 */
	private Reservation_d upload(byte[] content, int compression) throws Exception {
		File source = tmp.newFile();
		Files.write(source.toPath(), content);
		Reservation_d reservation = manager.getServerSideReservation();
		manager.transmitResourceToServer(reservation, source, compression);
		return reservation;
	}

	private byte[] stored(Reservation_d reservation) throws IOException {
		// Reads the stub's stored copy, the file in the store named by the request id.
		return Files.readAllBytes(new File(store, "" + reservation.getRequestID()).toPath());
	}

	private byte[] retrieve(Reservation_d reservation, int fileType, String charSet, boolean convertEOLs, boolean readOnly) throws Exception {
		// Each retrieval goes to got plus the request id in the temporary root.
		File target = new File(tmp.getRoot(), "got" + reservation.getRequestID());
		manager.retrieveFileAndStore(reservation, target.getPath(), fileType, charSet, convertEOLs, readOnly);
		return Files.readAllBytes(target.toPath());
	}

	@Test
	public void connectsPingsAndReconnects() throws Exception {
		assertTrue(manager.isServerConnectionValid());
		// the ping task's first check, made as the manager starts, is over before the server goes
		Thread.sleep(1000);

		// The stub is restarted on the same port, and checkServerAlive(true) reconnects the
		// manager straight away.
		int port = server.getPort();
		server.stop();
		server = new ScmServerStub(port, store);
		manager.checkServerAlive(true);
		assertTrue(manager.isServerConnectionValid());

		// the ping task reconnects on its own, after each restart
		System.setProperty("scm.socketMgr.pingDelay", "1500");
		// The ping delay is cleared straight after construction, yet the ping task still runs
		// every 1500 ms, so the manager reads it while it is being built.
		ClientSocketManager pinged = new ClientSocketManager("localhost", port);
		System.clearProperty("scm.socketMgr.pingDelay");
		try {
			for (int restart = 1; restart <= 2; restart++) {
				server.stop();
				server = new ScmServerStub(port, store);
				long end = System.currentTimeMillis() + 15000;
				// Waits up to 15 s after each restart, so a second restart shows that the ping
				// task keeps reconnecting.
				while (!pinged.isServerConnectionValid() && System.currentTimeMillis() < end)
					Thread.sleep(200);
				assertTrue("reconnected after restart " + restart, pinged.isServerConnectionValid());
			}
		} finally {
			pinged.shutDownManager();
		}

		// Closing a server socket bound to port 0 gives a port where nothing listens; the
		// constructor must throw with a message that starts with Failed to connect.
		ServerSocket free = new ServerSocket(0);
		free.close();
		try {
			new ClientSocketManager("localhost", free.getLocalPort());
			fail("connected where nothing listens");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Failed to connect"));
		}
	}

	@Test
	public void eachReservationIsNew() {
		Reservation_d first = manager.getServerSideReservation();
		Reservation_d second = manager.getServerSideReservation();
		assertNotEquals(first.getRequestID(), second.getRequestID());
	}

	@Test
	public void transmitUploadsInPackets() throws Exception {
		// Without compression the stored copy equals the input.
		assertArrayEquals(data, stored(upload(data, 0)));

		byte[] compressed = stored(upload(data, 1));
		// With compression the stored copy starts with the two bytes checked here, so the server
		// keeps the compressed form.
		assertEquals((byte) 0x1f, compressed[0]);
		assertEquals((byte) 0x8b, compressed[1]);

		try {
			// A local file that does not exist gives a TransmissionException and not some other
			// error.
			manager.transmitResourceToServer(manager.getServerSideReservation(), new File(tmp.getRoot(), "missing"), 0);
			fail("sent a missing file");
		} catch (TransmissionException e) {
			assertTrue(e.getMessage().startsWith("Failed to open local file"));
		}
	}

	@Test
	public void retrieveStoresBinaryAndTextFiles() throws Exception {
		// File type 1 gives back the original bytes whether the upload was compressed or not.
		assertArrayEquals(data, retrieve(upload(data, 1), 1, null, false, false));
		assertArrayEquals(data, retrieve(upload(data, 0), 1, null, false, false));

		// In ISO-8859-1 the accented letter is one byte; with EOL conversion each CRLF becomes the
		// platform line separator, and without it the bytes come back unchanged.
		byte[] text = "caf\u00e9\r\nline\r\n".getBytes("ISO-8859-1");
		String eol = System.getProperty("line.separator");
		assertArrayEquals(("caf\u00e9" + eol + "line" + eol).getBytes("ISO-8859-1"),
				retrieve(upload(text, 0), 0, "ISO-8859-1", true, false));
		Reservation_d raw = upload(text, 0);
		assertArrayEquals(text, retrieve(raw, 0, "ISO-8859-1", false, true));
		// the first of two packets the server sends ends on a line break
		StringBuilder big = new StringBuilder();
		// Each line is 98 digits plus CRLF, 100 bytes; lines are added until the text is 2000
		// bytes past BUF_SIZE, so the server sends it in two packets.
		for (int i = 0; i * 100 < DataPacket_d.BUF_SIZE + 2000; i++)
			big.append(String.format("%098d\r\n", i));
		Reservation_d twoPackets = manager.getServerSideReservation();
		// Written straight into the store under a new reservation, so the server sends back
		// exactly these bytes.
		Files.write(new File(store, "" + twoPackets.getRequestID()).toPath(), big.toString().getBytes("ISO-8859-1"));
		assertEquals(big.toString().replace("\r\n", eol),
				new String(retrieve(twoPackets, 0, "ISO-8859-1", true, false), "ISO-8859-1"));

		File readOnly = new File(tmp.getRoot(), "got" + raw.getRequestID());
		// POSIX permissions: the retrieval made with readOnly true has no owner write.
		assertFalse(Files.getPosixFilePermissions(readOnly.toPath()).contains(PosixFilePermission.OWNER_WRITE));
		// The stub numbers reservations from 1, so got1 is the first retrieval, stored writable.
		File writable = new File(tmp.getRoot(), "got1");
		assertTrue(Files.getPosixFilePermissions(writable.toPath()).contains(PosixFilePermission.OWNER_WRITE));
		try {
			// Retrieving onto an existing writable file fails with an IOException.
			manager.retrieveFileAndStore(upload(text, 0), writable.getPath(), 0, null, false, false);
			fail("overwrote a writable file");
		} catch (IOException e) {
			assertEquals("File exists and is writeable", e.getMessage());
		}

		File missing = new File(tmp.getRoot(), "missing");
		try {
			// Retrieving a reservation with nothing stored fails and creates no target file.
			manager.retrieveFileAndStore(manager.getServerSideReservation(), missing.getPath(), 1, null, false, false);
			fail("retrieved what was not stored");
		} catch (Exception e) {
			assertFalse(missing.exists());
		}
	}

	@Test
	public void retrieveByProxyRequest() throws Exception {
		File target = new File(tmp.getRoot(), "proxied");
		// The ProxyRequest_d form carries the file type, charset and EOL options inside the
		// request.
		manager.retrieveFileAndStore(new ProxyRequest_d(upload(data, 1), 1, null, false), target.getPath(), false);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void chatReachesTheChatWindowOfAnotherClient() throws Exception {
		// The chat window made here registers as component 5, which is where this manager delivers
		// incoming chat.
		ScmChatComponent chat = new ScmChatComponent();
		JTextArea text = (JTextArea) ((JScrollPane) chat.getContentPane().getComponent(0)).getViewport().getView();
		ClientSocketManager other = new ClientSocketManager("localhost", server.getPort());
		try {
			// Another client sends a message to one user and one broadcast with a null user; the
			// first shows with a user prefix and the broadcast shows bare.
			other.sendChatMessage("bob", "hello");
			other.sendChatMessage(null, "to all");
			long end = System.currentTimeMillis() + 10000;
			while (!text.getText().contains("\nto all\n") && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertTrue(text.getText(), text.getText().startsWith("bob: hello\n"));
			assertTrue(text.getText().contains("\nto all\n"));
			// An arriving message makes the chat window visible.
			assertTrue(chat.isVisible());
		} finally {
			other.shutDownManager();
			chat.dispose();
		}
	}

	@Test
	public void abortedAndRetrievedReservationsAreGone() throws Exception {
		Reservation_d retrieved = upload(data, 0);
		// Once retrieved or aborted, a reservation can't be retrieved again; each second attempt
		// is expected to fail with ClassCastException.
		retrieve(retrieved, 1, null, false, false);
		Reservation_d aborted = upload(data, 0);
		manager.abortReservation(aborted);
		Reservation_d[] gone = { retrieved, aborted };
		for (int i = 0; i < gone.length; i++) {
			try {
				manager.retrieveFileAndStore(gone[i], new File(tmp.getRoot(), "again" + i).getPath(), 1, null, false, false);
				fail("retrieved reservation " + gone[i].getRequestID() + " again");
			} catch (ClassCastException e) {
			}
		}
	}

	@Test
	public void requestServerShutdownStopsTheServer() throws Exception {
		// After the shutdown request, connects are tried every 50 ms until one is refused, for up
		// to 10 s.
		manager.requestServerShutdown();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			try {
				new Socket("localhost", server.getPort()).close();
			} catch (ConnectException e) {
				return;
			}
			Thread.sleep(50);
		}
		fail("server still listening");
	}

	@Test
	public void shutDownManagerStopsItsThreads() throws Exception {
		// Threads that exist beforehand are excluded; only new threads with scm code on their
		// stacks are counted.
		Set before = new HashSet(Thread.getAllStackTraces().keySet());
		ClientSocketManager other = new ClientSocketManager("localhost", server.getPort());
		assertTrue(other.isServerConnectionValid());
		// the ping task's first check is over, so the stop finds it asleep
		Thread.sleep(1000);
		Set started = new HashSet();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains("scm."))
				started.add(thread.getKey());
		// Four new threads are expected, the stub's thread for this client among them.
		assertEquals("reader, writer, ping task and the server's thread for it", 4, started.size());

		other.shutDownManager();
		Thread[] threads = (Thread[]) started.toArray(new Thread[0]);
		for (int i = 0; i < threads.length; i++) {
			// Each counted thread must end within 10 s of shutDownManager, the stub's thread for
			// this client too.
			threads[i].join(10000);
			assertFalse(threads[i].getName(), threads[i].isAlive());
		}
	}
}
