/*
 * A stand-in for the change-management server, which cannot be had here. It speaks the client's
 * protocol (scm.transport objects in Java object streams), keeps uploaded files in a folder and
 * sends them back, relays chat messages and shuts down on request. It is not the real server.
 */
package scm.stubs;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.zip.CRC32;

import scm.transport.ChatMessage_d;
import scm.transport.DataPacket_d;
import scm.transport.PingResponse_d;
import scm.transport.PingServer_d;
import scm.transport.ProxyRequest_d;
import scm.transport.ReservationAbort_d;
import scm.transport.ReservationRequest_d;
import scm.transport.Reservation_d;
import scm.transport.TransmissionStatus_d;

/**
 *  Serves any number of clients, a thread each.
 *  Usage: ScmServerStub PORT STORE_DIR
 */
public class ScmServerStub implements Runnable {

	private ServerSocket server = null;
	private Thread acceptor = null;
	private File store = null;
	private Vector clients = new Vector();
	private Vector failedUploads = new Vector();	// reservation ids whose packets failed the CRC
	private int lastRequestId = 0;

	/**
	 *  Listen on a port (0 for any free one), keeping files in the store folder.
	 */
	public ScmServerStub(int port, File store) throws IOException {

		this.store = store;
		store.mkdirs();
		this.server = new ServerSocket(port);
		this.acceptor = new Thread(this);
		this.acceptor.start();
	}

	public static void main(String[] args) throws IOException {
		new ScmServerStub(Integer.parseInt(args[0]), new File(args[1]));
	}

	public int getPort() {
		return this.server.getLocalPort();
	}

	/**
	 *  Accept clients until stopped.
	 */
	public void run() {

		try {
			while (true) {
				Client client = new Client(this.server.accept());
				this.clients.add(client);
				new Thread(client).start();
			}
		} catch (IOException e) {}	// the server socket was closed
	}

	/**
	 *  Close every connection and stop listening.
	 */
	public void stop() {

		try { this.server.close(); } catch (IOException e) {}
		try { this.acceptor.join(); } catch (InterruptedException e) {}	// the port is free once it ends
		Object[] all = this.clients.toArray();
		for (int i = 0; i < all.length; i++) {
			((Client) all[i]).close();
		}
	}

	private synchronized int newRequestId() {
		return ++this.lastRequestId;
	}

	private File storedFile(int requestId) {
		return new File(this.store, String.valueOf(requestId));
	}

	/**
	 *  One connected client.
	 */
	private class Client implements Runnable {

		private Socket socket = null;
		private ObjectOutputStream out = null;

		public Client(Socket socket) throws IOException {

			this.socket = socket;
			this.out = new ObjectOutputStream(socket.getOutputStream());
			this.out.flush();
		}

		public void run() {

			try {
				ObjectInputStream in = new ObjectInputStream(this.socket.getInputStream());
				while (true) {
					handle(in.readObject());
				}
			} catch (Exception e) {	// the connection was closed
			} finally {
				close();
			}
		}

		public synchronized void send(Object o) throws IOException {

			this.out.writeObject(o);
			this.out.flush();
			this.out.reset();
		}

		public void close() {

			clients.remove(this);
			try { this.socket.close(); } catch (IOException e) {}
		}

		private void handle(Object o) throws IOException {

			if (o instanceof PingServer_d) {
				PingServer_d ping = (PingServer_d) o;
				send(new PingResponse_d(0, ping.getCallbackCode(), ping.getOriginationTime()));
			} else if (o instanceof ReservationRequest_d) {
				Reservation_d reservation = new Reservation_d(newRequestId(), ((ReservationRequest_d) o).getCallbackCode());
				storedFile(reservation.getRequestID()).delete();	// left by an earlier run
				send(reservation);
			} else if (o instanceof DataPacket_d) {
				receivePacket((DataPacket_d) o);
			} else if (o instanceof Reservation_d) {
				sendFile((Reservation_d) o);
			} else if (o instanceof ProxyRequest_d) {
				sendFile(((ProxyRequest_d) o).cReservation);
			} else if (o instanceof ReservationAbort_d) {
				storedFile(((ReservationAbort_d) o).cReservation.getRequestID()).delete();
			} else if (o instanceof ChatMessage_d) {
				Object[] all = clients.toArray();
				for (int i = 0; i < all.length; i++) {
					try { ((Client) all[i]).send(o); } catch (IOException e) {}
				}
			} else if (o instanceof TransmissionStatus_d) {
				TransmissionStatus_d status = (TransmissionStatus_d) o;
				if (status.cStatus == 4) {
					close();
				} else if (status.cStatus == 6) {
					send(new TransmissionStatus_d(1, status.getCallbackCode()));
					stop();
				}
			}
		}

		/**
		 *  Append a packet of an upload to the reservation's file, answering
		 *  after the last one.
		 */
		private void receivePacket(DataPacket_d packet) throws IOException {

			Integer id = new Integer(packet.getReservationId());
			CRC32 crc = new CRC32();
			crc.update(packet.cData, 0, packet.cDataSize);
			if (crc.getValue() != packet.getCRC() && ! failedUploads.contains(id)) {
				failedUploads.add(id);
			}

			FileOutputStream fos = new FileOutputStream(storedFile(id.intValue()), true);
			try {
				fos.write(packet.cData, 0, packet.cDataSize);
			} finally {
				fos.close();
			}

			if ( ! packet.cMore) {
				send(new TransmissionStatus_d(failedUploads.remove(id) ? 0 : 1, id.intValue()));
			}
		}

		/**
		 *  Send the reservation's file back in packets, or status 0 when
		 *  nothing is stored under it.
		 */
		private void sendFile(Reservation_d reservation) throws IOException {

			File f = storedFile(reservation.getRequestID());
			if ( ! f.isFile()) {
				send(new TransmissionStatus_d(0, reservation.getRequestID()));
				return;
			}

			DataInputStream in = new DataInputStream(new FileInputStream(f));
			long left = f.length();
			int packetId = 0;
			try {
				do {
					byte[] data = new byte[(int) Math.min(left, DataPacket_d.BUF_SIZE)];
					in.readFully(data);
					left -= data.length;

					DataPacket_d packet = new DataPacket_d(reservation);
					CRC32 crc = new CRC32();
					crc.update(data);
					packet.setData(data);
					packet.setDataSize(data.length);
					packet.setPacketId(++packetId);
					packet.setCRC(crc.getValue());
					packet.cMore = left > 0;
					send(packet);
				} while (left > 0);
			} finally {
				in.close();
			}
		}
	}
}
