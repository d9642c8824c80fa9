package scm.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import scm.exceptions.TransmissionException;
import scm.presentation.ScmChatComponent;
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
 *  Manage the connection to the server, transmitting messages, and incoming messages.
 *  
 */
public class ClientSocketManager {

	private String host = null;
	private int port = 1102;

	private static final int DEFAULT_SERVER_WAIT = 60000;

	private static final int MAX_QUEUE_SIZE      = 10;	// max size for queues
	private static final int MAX_RETRIES         = 10;	// max number of retries for filling queues

	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

	private boolean debug = false;
	
	//-----------//
	//- Members -//
	//-----------//

	private Socket socket = null;
	private Vector outQueue = null;
	private HashMap exchanges = null;
	private String defaultCharSet = null;

	private InputReader reader = null;
	private OutputWriter writer = null;
	private Thread readerThread = null;
	private Thread writerThread = null;
	private PingTask pingTask = null;
	private Thread pingThread = null;
	private long lastPingTime = 0L;

	private int serverWaitMillis = 0;
	private int pingDelay = 0;
	private int packetSize = 0;
	private int receivedCount = 0;
	protected int largeFileThreshold = 0;

	private boolean socketClosed = false;
	private boolean reconnecting = false;
	private boolean shutdown = false;

	//-------------//
	//- Constants -//
	//-------------//

	public static String connectionFailedMessage   = "Connection Failed";
	public static String serverUnresponsiveMessage = "Server unresponsive"; 

	/**
	 *  Hide the constructor.
	 */
	protected ClientSocketManager(String host, int port) throws Exception {
		
		this.host = host;
		this.port = port;

		outQueue = new Vector();
		exchanges = new HashMap();	// this may have multithreaded access

		String levelProp = System.getProperty("scm.socketMgr.debug");
		if (levelProp != null && levelProp.length() > 0) {
			this.debug = true;
		}

		// server wait time (how long to wait for a server response)
		this.serverWaitMillis = DEFAULT_SERVER_WAIT;
		String waitProp = System.getProperty("scm.socketMgr.serverWait");
		if (waitProp != null && waitProp.length() > 0) {
			try {
				this.serverWaitMillis = Integer.parseInt(waitProp);
			} catch (NumberFormatException e) {
				System.err.println("Invalid scm.socketMgr.serverWait parameter set (" + waitProp + ")");
				System.err.println("NumberFormatException: " + e.getMessage());
				System.err.println("Using default value of " + DEFAULT_SERVER_WAIT + " instead.");
				this.serverWaitMillis = DEFAULT_SERVER_WAIT;
			}
		}
		debugLog("Using serverWait time of " + this.serverWaitMillis);

		// ping delay (how many milliseconds between ping requests)
		this.pingDelay = Heart.DEFAULT_HEARTRATE;
		String pingProp = System.getProperty("scm.socketMgr.pingDelay");
		if (pingProp != null && pingProp.length() > 0) {
			try {
				this.pingDelay = Integer.parseInt(pingProp);
			} catch (NumberFormatException e) {
				System.err.println("Invalid scm.socketMgr.pingDelay parameter set (" + pingProp + ")");
				System.err.println("NumberFormatException: " + e.getMessage());
				System.err.println("Using default value of " + Heart.DEFAULT_HEARTRATE + " instead.");
				this.pingDelay = Heart.DEFAULT_HEARTRATE;
			}
		}
		debugLog("Using pingDelay time of " + this.pingDelay);

		// Packet size for transmitting or retrieving resources
		this.packetSize = DataPacket_d.BUF_SIZE;
		String packetSizeProp = System.getProperty("scm.socketMgr.packetSize");
		if (packetSizeProp != null && packetSizeProp.length() > 0) {
			try {
				this.packetSize = Integer.parseInt(packetSizeProp);
			} catch (NumberFormatException e) {
				System.err.println("Invalid scm.socketMgr.packetSize parameter set (" + packetSizeProp + ")");
				System.err.println("NumberFormatException: " + e.getMessage());
				System.err.println("Using default value of " + DataPacket_d.BUF_SIZE + " instead.");
				this.packetSize = DataPacket_d.BUF_SIZE;
			}
		}
		debugLog("Using packetSize time of " + this.packetSize);

		connect();
		start();

	}

	/**
	 *  Connect to the server.
	 */
	private void connect() throws Exception {

		if (this.port > 0) {			// server port

			try {
				this.socket = new Socket(this.host, this.port);
				if (this.socket != null) {
					socket.setKeepAlive(true);
				}
			} catch (IOException e) {
				throw new Exception("Failed to connect: " + e.getMessage());
			}

			try {
				this.writer = new OutputWriter(this.socket);
				this.reader = new InputReader(this.socket);
			} catch (IOException e) {
				throw new Exception("Failed to start listener threads: " + e.getMessage());
			}

			this.writerThread = new Thread(this.writer);
			this.readerThread  = new Thread(this.reader);
			writerThread.start();
			readerThread.start();
		}

		this.socketClosed = false;
	}

	/**
	 *  Start up and initialize, connected to server.
	 */
	protected synchronized void start() throws Exception {

		//--------------------//
		//- Ping the server  -//
		//--------------------//
		if (this.pingThread == null) {
			this.pingTask = new PingTask(this.readerThread);
			this.pingThread = new Thread(this.pingTask);
			this.pingThread.start();
		} else {
			checkServerAlive(false);
		}

	}

	/**
	 *  Check to see if the server is alive.
	 */
	public void checkServerAlive(boolean forceCheck) throws Exception {

		if (this.lastPingTime == 0L ||
			forceCheck ||
			(new Date().getTime() - this.lastPingTime) > (this.pingDelay / 3)
		) {
			if ( ! isServerConnectionValid() &&
				 (this.shutdown == false)
			) {
				reconnect();
			}
			this.lastPingTime = new Date().getTime();
			debugLog("checkServerAlive: lastPing set to " + this.lastPingTime);
		}
	}

	/**
	 *  Find and cancel all objects waiting for server responses.
	 */
	private void cancelFileExchanges() {

		// collect all the current FileExchanges
		Vector fex = new Vector();
		synchronized (this.exchanges) {
			Iterator vals = this.exchanges.values().iterator();
			while (vals.hasNext() ) {
				Object next = vals.next();
				if (next instanceof FileExchange) {
					fex.add(next);
				}
			}
		}

		for (int i = 0; i < fex.size(); i++) {
			FileExchange fe = (FileExchange) fex.get(i);

			// remove the current exchange everywhere
			unregisterExchange(fe.getId());
			// cancel the current exchange if active
			fe.cancel();

			// (Admittedly, a cancelled exchange will already be in the
			//  process of throwing an exception in receive(), but just
			//  to be safe...)
			// Notify anyone waiting on a response from the exchange
			// that the connection has failed
			synchronized (fe.responses) {
				fe.responses.notifyAll();
			}

		}

	}

	/**
	 * Register an Exchange for later access
	 */
	protected void registerExchange(Exchange ex) {
		synchronized (this.exchanges) {
			this.exchanges.put(new Integer(ex.getId()), ex);
		}
	}

	/**
	 * Get a registered Exchange. <p>
	 */
	private Exchange findExchange(int id) {

		Exchange ex = null;
		synchronized (this.exchanges) {
			ex = (Exchange) this.exchanges.get(new Integer(id));
		}
		
		return(ex);

	}

	/**
	 *  Unregister an Exchange.
	 */
	protected void unregisterExchange(int id) {

		synchronized (this.exchanges) {
			this.exchanges.remove(new Integer(id));
		}
	}

	//===========================//
	//- Transmission Exchanges  -//
	//===========================//

	/**
	 *  Get a reservation from the server.
	 */
	public Reservation_d getServerSideReservation() {

		Reservation_d reservation = null;

		Exchange ex = new Exchange();
		registerExchange(ex);
		try {
			enqueue(new ReservationRequest_d(ex.getId()));
		} catch (TransmissionException ex2) {
			return reservation;
		}

		try {
			reservation = (Reservation_d) ex.take();
			unregisterExchange(ex.getId());
		} catch (InterruptedException ex3) {
			ex3.printStackTrace();
		} catch (Exception ex4) {
			ex4.printStackTrace();
		}
		
		return(reservation);
	}

	/**
	 *  Create a new file.
	 */
    private File createOutputFile(String path) throws IOException {

		File f = new File(path);
		File nf = f.getCanonicalFile();
		if (nf.exists()) {
			if (nf.canWrite()) {
				throw new IOException("File exists and is writeable");
			} else {
				if ( ! nf.delete()) {
				    throw new IOException("Check-out failed, unable to delete/recreate existing file:\n  " +
										   nf.getAbsolutePath() + "\n" +
										   "Check file and directory write permissions.");
				}
			}
		}

		if ( ! nf.createNewFile()) {
			throw new IOException("Failed to create file: "  + nf.getAbsolutePath());
		}

		return nf;
    }

	/**
	 *  Set the default character set ID.
	 */
	protected void setDefaultCharSet(String charSet) {
		this.defaultCharSet = charSet;
	}

    /**
     *  Download a remote file from server
     *  and store in a local file.
     */
    public void retrieveFileAndStore(Reservation_d reservation, String filePath, int fileType, String charSet, boolean convertEOLs, boolean readOnly) throws IOException, TransmissionException, Exception {

		File f = createOutputFile(filePath);
		FileExchange fex = null;
		if (charSet == null) {
			charSet = this.defaultCharSet;
		}

		fex = new FileExchange(reservation.getRequestID(), f.getAbsolutePath(), fileType, charSet, convertEOLs);
		registerExchange(fex);
		enqueue(reservation);

		receiveFile(fex, reservation, f);

		if (readOnly) {
			f.setReadOnly();
		}
    }

	/**
	 *  Download a remote file from server and
	 *  store in a local file.
	 */
    public void retrieveFileAndStore(ProxyRequest_d proxyReq, String filePath, boolean readOnly) throws IOException, TransmissionException, Exception {

		File f = createOutputFile(filePath);
		Reservation_d reservation = proxyReq.cReservation;
		FileExchange fex = null;

		fex = new FileExchange(reservation.getRequestID(), f.getAbsolutePath(), proxyReq.cFileType, proxyReq.cCharSet, proxyReq.cConvertEOLs);
		registerExchange(fex);
		enqueue(proxyReq);

		receiveFile(fex, reservation, f);
		
		if (readOnly) {
			f.setReadOnly();
		}
	}

	/**
	 *  Download a file from the server's repository.
	 */
	private void receiveFile(FileExchange fex, Reservation_d reservation, File f)
			throws IOException, TransmissionException, Exception {

		try {
			fex.receive();
		} catch (IOException e) {
			try {
				if ( ! f.delete()) {
					f.deleteOnExit();
				}
			} catch (Exception e2) {}
			throw e;
		} catch (TransmissionException e) {
			try {
				if ( ! f.delete()) {
					f.deleteOnExit();
				}
			} catch (Exception e2) {}
			throw e;
		} catch (Exception e) {
			try {
				if ( ! f.delete()) {
					f.deleteOnExit();
				}
			} catch (Exception e2) {}
			throw e;
		} finally {
			unregisterExchange(reservation.getRequestID());
			removeReservation(reservation);
		}
	}

	/**
	 *  Write a status packet to the output queue.
	 */
	private void enqueueStatus(int status, int callBackCode) {

		synchronized(this.outQueue) {
			this.outQueue.add(new TransmissionStatus_d(status, callBackCode));
			this.outQueue.notifyAll();
		}
	}

	/**
	 *  Request a server shutdown.
	 */
	protected void requestServerShutdown() throws Exception {

		Exchange ex = new Exchange();
		registerExchange(ex);
		TransmissionStatus_d status;

		// Send the directive
		synchronized(this.outQueue) {
			this.outQueue.add(new TransmissionStatus_d(6, ex.getId()));
			this.outQueue.notifyAll();
		}

		try {
			status = (TransmissionStatus_d) ex.take();
			unregisterExchange(ex.getId());
		} catch (InterruptedException ex3) {
			throw new Exception("Could not confirm shutdown request. Exception: " + ex3.getMessage());
		}

	}

	/**
	 *  Write a packet object.
	 */
	private void writePacketData(DataPacket_d packet, FileOutputStream fos, int fileType) throws IOException, Exception {

		fos.write(packet.cData, 0, packet.cDataSize);
	}

	//=============//
	//- Messaging -//
	//=============//

	/**
	 *  Write a chat message to the server destined for given user.
	 */
	public void sendChatMessage(String toUserId, String message) {

		ChatMessage_d chat = new ChatMessage_d(toUserId, message);
		try {
			enqueue(chat);
		} catch (TransmissionException e) {}

	}

    //=======================//
    //- Stream Compression -//
    //=======================//

	private File createTempFile() throws TransmissionException {

		File file = null;

		try {
			file = File.createTempFile("tmp_", ".gz");
		} catch (IllegalArgumentException e) {
			throw new TransmissionException("Failed to create temporary file: " + 
											e.getMessage());
		} catch (IOException e) {
			throw new TransmissionException("Failed to create temporary file: " + 
											e.getMessage());
		} catch (SecurityException e) {
			throw new TransmissionException("Failed to create temporary file: " + 
											e.getMessage());
		}

		return(file);
	}

	/**
	 * Convert line endings from "\r\n", "\r" or "\n" to the local default
	 *  line ending separator.
	 */
	private void normalizeLineEndings(File fileIn, File fileOut) throws Exception {

		BufferedReader br = null;
		FileOutputStream fos = null;
		String ending = System.getProperty("line.separator");

		// open input file
		br = new BufferedReader(new FileReader(fileIn), 4096);

		// open output stream
		fos = new FileOutputStream(fileOut);

		String line = null;
		while ((line = br.readLine()) != null) {
			line += ending;
			fos.write(line.getBytes());
		}
		br.close();
		fos.close();
		fileIn.delete();

	}

	/**
	 * Uncompress a file using GZIP.
	 */
	private void gunzipFile(File fileIn, File fileOut) throws Exception {

		BufferedOutputStream bos                   = null;
		GZIPInputStream      zip                   = null;
		int                  nextBlockSize         = 0;
		int                  RECOMMENDED_BLOCKSIZE = 128000; // max number of chars to read from stream
		byte[]               buffer                = new byte[RECOMMENDED_BLOCKSIZE];

		try {
			zip = new GZIPInputStream(
						new BufferedInputStream(
							new FileInputStream(fileIn), RECOMMENDED_BLOCKSIZE)
					);

		} catch (Exception e3) {
			if (e3.getMessage().indexOf("GZIP") != -1) {	// file is not a GZIP file
				copyFile(fileIn, fileOut);			// copy file
				return;
			}
		}

		bos = new BufferedOutputStream(new FileOutputStream(fileOut));

		// copy input stream into output stream
		while( (nextBlockSize = zip.read(buffer,0,RECOMMENDED_BLOCKSIZE) ) != -1 ) {
			bos.write(buffer,0,nextBlockSize);
		}

		bos.close();
		zip.close();
		fileIn.delete();
	}

    private void copyFile(File fileIn, File fileOut) throws Exception {

		BufferedInputStream  bis                   = null;
		BufferedOutputStream bos                   = null;
		int                  nextBlockSize         = 0;
		int                  RECOMMENDED_BLOCKSIZE = 128000; // max number of chars to read from stream
		byte[]               buffer                = new byte[RECOMMENDED_BLOCKSIZE];

		bis = new BufferedInputStream(new FileInputStream(fileIn));
		bos = new BufferedOutputStream(new FileOutputStream(fileOut));

		// copy input stream into output stream
		while( (nextBlockSize = bis.read(buffer,0,RECOMMENDED_BLOCKSIZE) ) != -1 ) {
			bos.write(buffer,0,nextBlockSize);
		}

		bis.close();
		bos.close();
	} 

	/**
	 * Compress a file using GZIP.
	 */
    private void compressFile(File fileIn, File fileOut) throws Exception {

		BufferedInputStream  bis = null;
		GZIPOutputStream     gzipos = null;
		int                  nextBlockSize = 0;
		int                  RECOMMENDED_BLOCKSIZE = 128000;
		byte[]               buffer = new byte[RECOMMENDED_BLOCKSIZE];

		bis = new BufferedInputStream(new FileInputStream(fileIn));

		gzipos = new GZIPOutputStream(
					new BufferedOutputStream(new FileOutputStream(fileOut))
				);

		// copy input stream into output stream
		while( ( nextBlockSize = bis.read(buffer,0,RECOMMENDED_BLOCKSIZE) ) != -1 ) {
			gzipos.write(buffer,0,nextBlockSize);
		}

		bis.close();
		gzipos.close();
    }

	/**
	 * Determine whether file is GZIP file. <br>
	 */
	private boolean isGzipFile(File f) {

		GZIPInputStream gzippedStream   = null;
		FileInputStream fis             = null;

		// try to open the file as a GZIP input stream
		try {
			fis = new FileInputStream(f);
			gzippedStream = new GZIPInputStream(fis);
		} catch (Exception e) {
			try { fis.close(); } catch (Exception ex) {}
			gzippedStream = null;
			return(false);
		}

		// some contents were read, assume file is GZIP
		try { gzippedStream.close(); } catch (Exception e) {}
		gzippedStream = null;
		return(true);

	}

    //=====================//
    //- Largefile Section -//
    //=====================//

	/**
	 * Send a file with no data more than the packet size at a
	 *  time.
	 */
    public void transmitResourceToServer(Reservation_d reservation,
										 File resource, int compression) throws TransmissionException {

		FileInputStream     fis      = null;
		DataInputStream     dis      = null;
		byte[]              data     = null;
		boolean             isCompressed =  false;
		int                 bytesRead    = 0;
		int                 bytesToRead  = 0;
		int                 counter      = 0;
		CRC32               crc          = new CRC32();
		DataPacket_d        packet       = null;
		File                canonicalFile     = null;
		File                fileCompressed    = null;
		Exchange            exChg = null;
		PingServer_d        pingServer   = null;
		PingResponse_d      pingResponse = null;

		try {
			canonicalFile = resource.getCanonicalFile();
		} catch (IOException e2) {
			throw new TransmissionException("Failed to create canonical file path: " + e2.getMessage());
		}

		exChg = new Exchange(reservation.getRequestID());
		registerExchange(exChg);		// register the new exchange

		Object o          = null;
		Object o2         = null;

		// Compress the file, if necessary.
		//  (Large files are always compressed)
		isCompressed = false;
		fileCompressed = createTempFile();		// create temp offline file
		try {
			if (canonicalFile.length() > this.largeFileThreshold  && compression == 1) {
				compressFile(canonicalFile, fileCompressed);	// compress file offline
				isCompressed = true;
			}
			if (canonicalFile.length() <= this.largeFileThreshold  && compression == 1 && isGzipFile(canonicalFile)) {
				compressFile(canonicalFile, fileCompressed);	// compress file offline
				isCompressed = true;
			}
		} catch (Exception e3) {
			throw new TransmissionException("Failed to compress resource: " +
											e3.getMessage());
		}

		// Create the Input Stream
		long available;
		long buffSize = 0;
		try {
			if (isCompressed) {
				available = fileCompressed.length();
			    fis = new FileInputStream(fileCompressed);
				debugLog("transmitResourceToServer, file is compressed, length=" + available);
			} else {
				available = canonicalFile.length();
			    fis = new FileInputStream(canonicalFile);
				debugLog("transmitResourceToServer, file=" + canonicalFile.toString() + ", length=" + available);
			}
			if (available < this.packetSize) {
				if (available == 0) {
					buffSize = 1024;
				} else {
					buffSize = available * 2;
				}
			} else {
				buffSize = this.packetSize * 2;
			}
		    dis = new DataInputStream(new BufferedInputStream(fis, (int) buffSize));
		} catch (FileNotFoundException e) {
			try { fileCompressed.delete(); } catch (Exception ex) {}
			throw new TransmissionException("Failed to open local file: " + 
											canonicalFile.getAbsolutePath());
		} catch (Exception e) {
			try { fileCompressed.delete(); } catch (Exception ex) {}
			throw new TransmissionException("Failed to transmit file: " +
							canonicalFile.getAbsolutePath() + " Exception: " +
							e.getMessage());
		}

		while (this.socketClosed == false) {

			try {
				bytesToRead = dis.available();
				if (bytesToRead > this.packetSize) {
					bytesToRead = this.packetSize;
				}
			} catch (Exception d) {
				try { dis.close(); } catch (IOException dCrap) {}
				try { fileCompressed.delete(); } catch (Exception ex) {}
				throw new TransmissionException("Failed to read source: " +
												d.getMessage());
			}

			bytesRead = 0;
			data = new byte[bytesToRead];

			packet = new DataPacket_d(reservation);
			pingServer = new PingServer_d(reservation.getRequestID());

			try {
				bytesRead  = dis.read(data, 0, bytesToRead);
				packet.setDataSize(bytesRead);
				packet.setPacketId(++counter);
				packet.setData(data);
				crc.reset();					// create the crc code
				crc.update(data);
				packet.setCRC(crc.getValue());
				if (dis.available() > 0) {
					packet.cMore = true;
				}
			} catch (IOException d) {
				try { dis.close(); } catch (IOException dCrap) {}
				try { fileCompressed.delete(); } catch (Exception ex) {}
				throw new TransmissionException("Failed to read source: " +
												d.getMessage());
			}
			enqueue(packet);		// queue packet
			debugLog("transmitResourceToServer, packet=" + counter + " queued, CRC " + packet.cCRC + ", reservation id=" + reservation.getRequestID() + ", more=" + packet.cMore);
			if ( ! packet.cMore) {
				break;
			} else {
				pingServer.setOriginationTime();
				enqueue(pingServer);		// queue ping

				if ((counter > 0) && ((counter % 10) == 0)) {
					// check response queue for ping responses
					o2 = exChg.peek();		// see what's waiting for us
					while (o2 != null && o2 instanceof PingResponse_d) {
						try {
							pingResponse = (PingResponse_d) exChg.take();
							this.lastPingTime = new Date().getTime();
							debugLog("PingResponse received for " + pingResponse.getOriginationTime() + ", lastPing set to " + this.lastPingTime);
						} catch (InterruptedException e2) {
							break;
						}
						o2 = exChg.peek();		// peek for the next possible ping response
					}
				}
			}
		}

		// Close the ropes
		try {
			dis.close();
			fileCompressed.delete();
		} catch (IOException e) {}

		// Check on the connection.
		if (this.socketClosed) {
			throw new TransmissionException("Failed to transmit file: " +
											canonicalFile.getAbsolutePath() +
											", socket closed on error.");
		}

		// Now wait on the response queue...
		TransmissionStatus_d tStatus = null;
		try {
			o = null;
			while (true) {
				debugLog("transmitResourceToServer waiting for response");
				o = exChg.take();	// wait for this exchange's response
				if (o instanceof PingResponse_d) {	// ignore ping responses
					pingResponse = (PingResponse_d) o;
					this.lastPingTime = new Date().getTime();
					debugLog("transmitResourceToServer: PingResponse received for " + pingResponse.getOriginationTime() + ", lastPing set to " + this.lastPingTime);
				} else {
					tStatus = (TransmissionStatus_d) o;
					break;
				}
			}
			debugLog("transmitResourceToServer response received, status=" + tStatus.cStatus);
			unregisterExchange(exChg.getId());
			if (tStatus.cStatus != 1) {
				throw new TransmissionException("Failed to transmit source.");
			}
		} catch (TransmissionException e2) {
			throw e2;
		} catch (InterruptedException e2) {
			throw new TransmissionException("InterruptedException caught: " + e2.getMessage());
		} catch (Exception e3) {
			throw new TransmissionException("Exception caught: " + e3.getMessage());
		}

		return;
    }

	/**
	 *  Place an object in the queue for writing to the server.
	 */
	protected void enqueue(Object o) 
			throws TransmissionException {

		while (this.outQueue.size() > MAX_QUEUE_SIZE) {
			int retries = 0;
			while ((this.outQueue.size() > MAX_QUEUE_SIZE) &&
				   (retries < MAX_RETRIES)
			) {
			
				// wake up output thread and wait a bit
				synchronized (this.outQueue) {
					this.outQueue.notifyAll();
				}
				try {
					Thread.sleep(1000);
				} catch (Exception d) {}
				retries++;
				debugLog("writeToOutputQueue: retryCounter incremented to " + retries);

			}

			if (this.outQueue.size() < MAX_QUEUE_SIZE) {
				break;
			} else if (retries >= MAX_RETRIES) {
				long currTime = new Date().getTime();
				if ((currTime - this.lastPingTime) > this.pingDelay) {
					debugLog("writeToOutputQueue: retryCounter blown, currTime=" + currTime + ", lastPing=" + this.lastPingTime);
					throw new TransmissionException(ClientSocketManager.serverUnresponsiveMessage);
				}
			}
		}

		synchronized (this.outQueue) {
			this.outQueue.add(o);
			this.outQueue.notifyAll();
		}

	}

	/**
	 *  Removes a reservation by aborting it. <p>
	 */
	public void removeReservation(Reservation_d r) {
		abortReservation(r);
	}

	/**
	 * Abort a reservation. <p>
	 *
	 * Queues an abort message to the server for the given reservation.
	 */
	public void abortReservation(Reservation_d r) {

		synchronized (this.outQueue) {
			this.outQueue.add(new ReservationAbort_d(r));
			this.outQueue.notifyAll();
		}
	}

	/**
	 *  Re-establish a connection to the server.
	 */
	private void reconnect() {
		
		if (this.reconnecting) {	// prevent recursive calls
			return;
		}
		this.reconnecting = true;

		cancelFileExchanges();
		closeConnection();
		try {
			Thread.sleep(2500);
		} catch (InterruptedException d) {}
		try {
			connect();
			this.pingTask.target = this.readerThread;	// the ping task follows the new reader
		} catch (Exception e) {
			this.reconnecting = false;
		}
		this.reconnecting = false;		// the reconnection attempt has finished

	}

	/**
	 *  Shut down the manager.
	 */
	public void shutDownManager() {

		this.shutdown = true;
		if (this.pingThread != null) {
			this.pingTask.stop(this.pingThread);
		}
		if (this.reader != null) {
			this.reader.stop();
			this.reader = null;
		}
		if (this.socket != null) {
			enqueueStatus(4, 0);
		}
		if (this.writer != null) {
			this.writer = null;		// Writers stop on their own after the exit request above
		}

	}

	/**
	 *  Close the connection.
	 */
	protected void closeConnection() {

		if (this.reader != null) {
			this.reader.stop();		// Readers turn themselves off with an IOException
		}
		if (this.writer != null) {
			this.writer.stop();
			synchronized(this.outQueue) {
				this.outQueue.notifyAll();
			}
			try {
				this.writerThread.join();
			} catch (InterruptedException e) {}
			this.outQueue.clear();
			this.writer = null;
		}
		if (this.socket != null) {
			try {
				this.socket.close();
				this.socket = null;
			} catch (Exception d) {}
		}
		try {
			this.readerThread.join(5000);
		} catch (InterruptedException e) {}
		this.reader = null;

	}

	/**
	 *  Ping the server to see if it's alive.  Return true if 
	 *  a ping response is received.
	 */
	public synchronized boolean isServerConnectionValid() {

		boolean valid = false;
		PingResponse_d response = null;

		if (this.socket != null  &&
			this.socketClosed == false) {

			Exchange ex = new Exchange();
			registerExchange(ex);

			// send the ping
			synchronized(this.outQueue) {
				this.outQueue.add(new PingServer_d(ex.getId()));
				this.outQueue.notifyAll();
			}

			// wait for response...
			try {
				response = (PingResponse_d) ex.take();
				unregisterExchange(ex.getId());

				// did the response include a new ping delay value?
				if (response.getPingDelay() != 0  &&
					this.pingDelay == Heart.DEFAULT_HEARTRATE &&
					this.pingDelay != response.getPingDelay())
				{
					debugLog("PingResponse sets pingDelay to " + response.getPingDelay());
					this.pingDelay = response.getPingDelay();
				}
				valid  = true;

			} catch (InterruptedException e2) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return valid;
	}

	/**
	 * Dispatch a chat message to the user interface, either
	 *  broadcast to all or private to one. 
	 */
	private void dispatchChat(ChatMessage_d message) {

		ScmChatComponent chat = (ScmChatComponent) ScmCompManager.locate(5);
		if (chat == null  ||
			message == null)
		{
			return;
		}

		// Write the chat to the user interface
		if (message.cUserId != null  &&
		    message.cUserId.length() > 0) {
			chat.messageFromServer(message.cUserId, message.cMessage);
		} else if (message.cUserId == null  ||
				   message.cUserId.length() == 0) {
			chat.messageFromServer(message.cMessage);
		}

	}

	/**
	 *  Dispatch a reservation, assumes all method params are
	 *  checked beforehand.
	 */
	private void dispatchReservation(Reservation_d reservation) {

		Exchange ex = findExchange(reservation.getCallbackCode());

		if (ex != null) {
			ex.offer(reservation);
		}

	}

	/**
	 *  Dispatch a ping response message.
	 */
	private void dispatchPingResponse(PingResponse_d pingResponse) {

		Exchange ex = findExchange(pingResponse.getCallbackCode());

		if (ex != null) {
			ex.offer(pingResponse);
		}

		long currentTime = new Date().getTime();
		this.lastPingTime = currentTime;
		long delay = currentTime - pingResponse.getOriginationTime();
		debugLog("pingResponse received for " + pingResponse.getOriginationTime() + ", delay=" + delay + ", lastPing set to " + this.lastPingTime);
	}

	/**
	 *  Dispatch a data packet.
	 */
	private void dispatchDataPacket(DataPacket_d packet) {

		Exchange ex = findExchange(packet.getReservationId());

		if (ex != null) {
			ex.offer(packet);
		}

	}

	/**
	 *  Dispatch a status packet.
	 */
	private void dispatchStatus(TransmissionStatus_d status) {

		Exchange ex = findExchange(status.getCallbackCode());

		if (ex != null) {
			ex.offer(status);
		}
	}

	/**
	 *  Dispatch an object.
	 */
	private void dispatchMessage(Object o) {

		debugLog("message received, type=" + o.getClass().getName());

		if (o instanceof PingResponse_d) {
			dispatchPingResponse((PingResponse_d)o);
		} else if (o instanceof ChatMessage_d) {
			dispatchChat((ChatMessage_d)o);
		} else if (o instanceof Reservation_d) {
			dispatchReservation((Reservation_d)o);
		} else if (o instanceof DataPacket_d) {
			dispatchDataPacket((DataPacket_d)o);
		} else if (o instanceof TransmissionStatus_d) {
			dispatchStatus((TransmissionStatus_d)o);
		}
	}

	//=========================================//
	//- Socket Communications Exchange Class -//
	//=========================================//

	/**
	 *  An exchange between the client and a specific server operation.
	 */
	protected class Exchange {

		public Vector responses = null;
		public int id = 0;
		protected boolean cancelled = false;

		/**
		 *  Constructor
		 */
		public Exchange() {
			this.responses = new Vector();
		}

		/**
		 *
		 *  Constructor
		 */
		public Exchange(int id) {
			this.id = id;
			this.responses = new Vector();
		}

		/**
		 *  Prevent any future responses from joining the exchange.
		 */
		public void cancel() {
			this.cancelled = true;
		}

		/**
		 *  Get the unique exchange ID.
		 */
		public int getId() {
			if (this.id != 0) {
				return(this.id);
			} else {
				return(this.hashCode());
			}
		}

		/**
		 *  Wait for the next response.
		 */
		public Object take() throws InterruptedException {

			Object response = null;
			int previousCount = 0;

outer:		while (true) 
			{
				//--------------------------//
				//- Look for any responses -//
				//--------------------------//
				previousCount    = receivedCount;
				synchronized (this.responses) {
					if (this.responses.size() > 0) {
						response = this.responses.remove(0);
						break outer;
					}
					//-----------------------//
					//- Wait for a response -//
					//-----------------------//
					this.responses.wait(serverWaitMillis);
					if (this.cancelled) {
						throw new InterruptedException(ClientSocketManager.connectionFailedMessage);
					}
					if (this.responses.size() == 0  &&
					   previousCount == receivedCount) {
						throw new InterruptedException(ClientSocketManager.serverUnresponsiveMessage);
					} else if (this.responses.size() == 0  &&
					          (previousCount != receivedCount)) {
						// indicates that server is still "pinging" us, so keep trying
						continue;
					}
					response = this.responses.remove(0);
				}
				break outer;
			}

			return(response);
		}

		/**
		 *  Take a peek at the first object in the queue.
		 */
		public Object peek() {

			Object response = null;

			synchronized (this.responses) {
				if (this.responses.size() > 0) {
					response = this.responses.get(0);
				}
			}
			return(response);
		}

		/**
		 *  Offer a new response to the exchange.
		 */
		public void offer(Object o) {

			if (this.responses.size() < MAX_QUEUE_SIZE) {
				synchronized (this.responses) {
					this.responses.add(o);
					this.responses.notifyAll();
				}
			} else {
				while (this.responses.size() >= MAX_QUEUE_SIZE) {
					synchronized (this.responses) {
						this.responses.notifyAll();
					}
					try {
						Thread.sleep(1000);
					} catch (Exception d) {}
				}
				synchronized (this.responses) {
					this.responses.add(o);
					this.responses.notifyAll();
				}
			}
		}

	}

	//=========================================//
	//- Exchange Reading and Writing of Files -//
	//=========================================//

	/**
	 *  An exchange of packets.
	 */
	private class FileExchange extends Exchange {

		private int fileType = -1;
		private String filePath = null;
		private String charSet = null;
		private boolean convertEOLs = true;
		private boolean started = false;
		private PacketSink sink = null;

		/**
		 *  Constructor
		 */
		public FileExchange(int id, String filePath, int type, String charSet, boolean convertEOLs) throws IOException {

			super(id);
			this.filePath = filePath;
			this.fileType = type;
			this.charSet  = charSet;
			this.convertEOLs = convertEOLs;
		}

		/**
		 *  Receive a file from the server.
		 */
		public void receive() throws TransmissionException, IOException, Exception {

			CRC32 crc = new CRC32();
			DataPacket_d packet = null;

			Exception e = null;

			if (this.cancelled) {
				throw new InterruptedException("Connection failed");
			}

object_response:

			while (true) {
				try {
					/* Wait for an object to be placed in the queue */
					packet = (DataPacket_d) take();	// wait on a new packet
					writePacket(packet);		   // write the new chunk to the file
					crc.reset();					   // create the crc code for the packet
					crc.update(packet.cData);

					if (crc.getValue() != (packet.getCRC())) {
						throw new TransmissionException("CRC Failure");
					}
				} catch (InterruptedException ex) {
					e = ex;
					break object_response;
				} catch (Exception ex) {
					e = ex;
					break object_response;
				}

				if (packet.cMore == false) {
					sink.close();
					if (sink instanceof PipeSink) {	// did the background uncompress fail?
						e = ((PipeSink) sink).gunzipper.failure;
					}
					packet.cData = null;
					packet = null;
					break object_response;
				} else {
					packet.cData = null;
					packet = null;
				}
			}

			if (e != null) {				// close the file and throw it
				if (sink != null) {
					sink.close();
				}
				throw e;
			}

			return;
		}

		private void writePacket(DataPacket_d packet) throws IOException, Exception {

			if ( ! started) {
			
				// initialize the PacketSink object
				if (this.fileType == 1) {
					if (isGzipPacket(packet)) {
						sink = new PipeSink(this.filePath);
					} else {
						sink = new RawSink(this.filePath);
					}
				} else {
					if (this.convertEOLs == false) {
						sink = new RawSink(this.filePath);
					} else {
						sink = new TextSink(this.filePath, this.charSet);
					}
				}
			}
			started = true;

			if (this.sink instanceof TextSink) {
				((TextSink)sink).setMoreToFollow(packet.cMore);
			}

			sink.write(packet.cData, 0, packet.cDataSize);
		}

		/**
		 * Determine whether a packet is a component of a GZIP file
		 *  by attempting to open an input stream.  <br>
		 */
		private boolean isGzipPacket(DataPacket_d packet) {

			GZIPInputStream gzippedStream   = null;

			// try to open a GZIP input stream
			try {
				gzippedStream =
					new GZIPInputStream(
						new ByteArrayInputStream(packet.cData));
			} catch (Exception e) {
				// cleanup
				try { gzippedStream.close(); } catch (Exception ex) {}
				gzippedStream = null;
				return(false);
			}

			// GZIP contents were read, assume it's a valid stream
			try { gzippedStream.close(); } catch (Exception e) {}
			gzippedStream = null;

			return(true);

		}

	}

	/**
	 *  Background uncompress task/thread.
	 */
	private class GunzipTask implements Runnable {

		private PipedInputStream pipe = null;
		private String path = null;
		private Exception failure = null;

		public GunzipTask(String fileName, PipedInputStream inputPipe) {
			this.pipe = inputPipe;
			this.path = fileName;
		}

		public void run() {

			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			GZIPInputStream gzippedStream = null;
			BufferedInputStream bis = null;
			int nextBlockSize = 0;
			int RECOMMENDED_BLOCKSIZE = 128000; // max number of chars to read from stream
			byte[] buffer = new byte[RECOMMENDED_BLOCKSIZE];

			try {
				bis = new BufferedInputStream(this.pipe); // buffer stream
				gzippedStream = new GZIPInputStream(bis); // open gzip input stream
				fos = new FileOutputStream(this.path);
				bos = new BufferedOutputStream(fos);	  // open buffered output stream to file

				// read the input stream into the buffer
				nextBlockSize = 0;
				while((nextBlockSize =
					gzippedStream.read(buffer,0,RECOMMENDED_BLOCKSIZE)) != -1)
				{
					// write buffer to the output stream
					bos.write(buffer,0,nextBlockSize);
				}
			} catch (Exception e) {
				this.failure = e;
				try { this.pipe.close(); } catch (Exception ex) {}
				try { bos.close(); } catch (Exception ex) {}
				try { (new File(this.path)).delete(); } catch (Exception ex) {}
				return;
			} finally {
				try { this.pipe.close(); } catch (Exception ex) {}
				try { bos.close(); } catch (Exception ex) {}
				bos = null;
				fos = null;
				try { gzippedStream.close(); } catch (Exception ex) {}
				gzippedStream = null;
				bis = null;
			}
		}

	}

	/**
	 *  An object that stores file data.
	 */
	protected abstract class PacketSink {

		protected String path = null;

		public PacketSink(String path) {
			this.path = path;
		}

		public abstract void write(byte[] b, int offset, int len) throws IOException, Exception;
		public abstract void close();

	}

	/**
	 *  A text file sink object.
	 */
	protected class TextSink extends PacketSink {

		private FileOutputStream      fos = null;
		private OutputStreamWriter    writer = null;
		private String charset = null;
		private String lineSeparator = null;
		private boolean more = false;

		/**
		 *  Constructor
		 */
		public TextSink(String path, String charSet) {

			super(path);

			// check for a charset, use the default if none supplied
			if (charSet == null) {
				this.charset = System.getProperty("file.encoding");
			} else {
				this.charset = charSet;
			}
		}

		/**
		 *  Indicate whether more data packets follow the current one.
		 */
		public void setMoreToFollow(boolean b) {
			this.more = b;
		}

		/**
		 *  Close all open resources.
		 */
		public void close() {

			try { this.fos.close(); } catch (Exception e) {}
			this.fos = null;
			this.writer = null;
		}

		/**
		 *  Write data to this object.
		 */
		public void write(byte[] data, int offset, int len) throws IOException, Exception {

			ByteArrayInputStream     bais = null;
			InputStreamReader        isr  = null;
			BufferedReader           br = null;
			String char_temp = null;

			if (this.fos == null) {
				this.fos = new FileOutputStream(this.path);
				this.writer = new OutputStreamWriter(this.fos, this.charset);
				this.lineSeparator = System.getProperty("line.separator");
			}
			bais = null;
			isr  = null;
			br = null;
			try {
				bais = new ByteArrayInputStream(data, offset, len);
				isr = new InputStreamReader(bais, this.charset);
				br = new BufferedReader(isr);

				while ((char_temp = br.readLine()) != null) {
					writer.write(char_temp);
					if (br.ready() || (this.more && data[offset + len - 1] == 10)) {
						writer.write(this.lineSeparator);
					} else if (this.more == false) {			// the last line
						boolean addCR = false;
						if ((data[data.length-1] == 10) || (data[data.length-1] == 13)) {
							addCR = true;	// line ends with linebreak
						} else {			// is there a linebreak at the end?
							byte[] sep = this.lineSeparator.getBytes(this.charset);
							addCR = true;					// assume there's a linebreak and
							for (int i = 0; i < sep.length; i++) {
								if (((data.length-(sep.length-i)) < 0) ||	 // doesn't fit
									(sep[i] != data[data.length-(sep.length-i)]))
								{
									addCR = false;		// no CR
									break;
								}
							}
						}
						if (addCR) {
							writer.write(this.lineSeparator);
						}
					}
				}
				writer.flush();
			} catch (Exception e) {
				try { this.fos.close(); } catch (Exception ex) {}
				this.writer = null;
				this.fos = null;
				try { br.close(); } catch (Exception ex) {}
				isr = null;
				bais = null;
				char_temp = null;
				throw e;
			}
		}

	}

	/**
	 *  A sink object that stores data in a piped stream.
	 */
	protected class PipeSink extends PacketSink {

		private PipedInputStream    pipeIn = null;
		private PipedOutputStream   pipeOut = null;
		private GunzipTask          gunzipper = null;
		private Thread              worker = null;

		/**
		 *  Construct a pipesink.
		 */
		public PipeSink(String path) throws IOException, Exception {

			super(path);
			this.pipeIn    = new PipedInputStream();
			this.pipeOut   = new PipedOutputStream();
			this.pipeIn.connect(this.pipeOut);
			this.gunzipper = new GunzipTask(this.path, pipeIn);
			this.worker = new Thread(this.gunzipper);
			this.worker.start();
		}

		/**
		 *  Close all open resources.
		 */
		public void close() {

			try { this.pipeOut.close(); } catch (Exception e) {}
			try { this.worker.join(); } catch (InterruptedException e) {}
		}

		/**
		 *  Write data to this object.
		 */
		public void write(byte[] data, int offset, int len) throws IOException, Exception {

			this.pipeOut.write(data, offset, len);
		}

	}

	/**
	 *  An object that simply stores the bits directly.
	 */
	protected class RawSink extends PacketSink {

		private FileOutputStream      fos = null;
		private BufferedOutputStream  bos = null;

		/**
		 *  Constructor
		 */
		public RawSink(String path) {
			super(path);
		}

		/**
		 *  Close all open resources.
		 */
		public void close() {

			try { this.bos.close(); } catch (Exception e) {}
			this.bos = null;
			this.fos = null;
		}

		/**
		 *  Write data to this object.
		 */
		public void write(byte[] data, int offset, int len) throws IOException, Exception {

			BufferedInputStream      bis = null;
			int                      bytesRead = 0;
			int                      RECOMMENDED_BLOCKSIZE = 128000;
			byte[]                   buffer = new byte[RECOMMENDED_BLOCKSIZE];

			try {
				if (this.bos == null) {
					this.fos = new FileOutputStream(this.path);
					this.bos = new BufferedOutputStream(this.fos);
				}
				if (len > 0) {
					ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, len);
				
					bis = new BufferedInputStream(bais);
					bytesRead = 0;
					while ((bytesRead = bis.read(buffer,0,len)) != -1) {
						this.bos.write(buffer,0,bytesRead);
					}
				}
			} catch (Exception e) {
				try { this.bos.close(); } catch (Exception ex) {}
				this.bos = null;
				this.fos = null;
				try { bis.close(); } catch (Exception ex) {}
				bis = null;
				buffer = null;
				throw e;
			}
		}

	}

	//================================//
	//- Socket Communications Module -//
	//================================//

	/**
	 * Write class for the client socket output stream.
	 */
	private class OutputWriter implements Runnable {

		private Socket socket = null;
		private ObjectOutputStream objectOut = null;
		private volatile boolean stopped = false;   // a running thread will stop on it's own

		/**
		 * Create an outputwriter with the passed in socket
		 *  as the output medium.
		 */
		public OutputWriter(Socket socket) throws IOException {

			this.socket = socket;
			this.objectOut = new ObjectOutputStream(this.socket.getOutputStream());

		}

		/**
		 *  Stops the writer and wakes it up if it is waiting on an empty queue.
		 */
		public void stop() {

			this.stopped = true;
			synchronized(outQueue) {
				if (outQueue.size() == 0) {
					outQueue.notify();
				}
			}
		}

		/**
		 * Retrieve objects from the queue and write them to
		 *  the socket. <p>
		 */
		public void run() {

			Object o = null;

			infiniteLoop:
			while (this.stopped == false) {

				/* Wait for an object to be placed in the queue */
				synchronized(outQueue) {
					if (outQueue.size() == 0) {
						try {
							outQueue.wait();
						} catch (InterruptedException d) {
							continue infiniteLoop;
						}
					}
					if (outQueue.size() > 0) {
						o = outQueue.remove(0);
					} else {
						o = null;
					}
				}

				if (o != null) {
					try {
						objectOut.writeObject(o);
						objectOut.flush();
						objectOut.reset();   // reset the object

					} catch (Exception e) {	// the connection has failed

						if (debug == true) {
							debugLog("Caught exception writing client output stream: " + e.getMessage());
							e.printStackTrace(System.out);
						}

						// if necessary notify listeners
						// server side socket manager will initiate remotely
						if (this.stopped == false) {
							socketClosed = true;
							break infiniteLoop;
						}
					}
					if (o instanceof TransmissionStatus_d) {
						TransmissionStatus_d ts = (TransmissionStatus_d)o;
						if (ts.cStatus == 4) {
							this.stopped = true;
						}
					}
					if (o instanceof DataPacket_d) {
						DataPacket_d packet = (DataPacket_d)o;
						debugLog("transmitResourceToServer, reservation id=" + packet.getReservationId() + " packet written, CRC " + packet.cCRC + ", more=" + packet.cMore);
						packet.cData = null;
						packet = null;
					}
					o = null;
				}
			}
		}
	}

	/**
	 * Read class for the client socket input stream.
	 */
	private class InputReader implements Runnable {

		private Socket socket = null;
		private ObjectInputStream objectIn = null;
		private volatile boolean stopped = false;   // a running thread will stop on it's own

		/**
		 *  Creates an inputreader with the passed in socket as
		 *  the input medium.
		 */
		public InputReader(Socket socket) throws IOException {

			this.socket = socket;
			this.objectIn = new ObjectInputStream(this.socket.getInputStream());

		}

		/**
		 * Stops the socket from reading and makes sure that it dies ...
		 */
		public void stop() {

			this.stopped = true;
			try {
				this.objectIn.close();   // force a crap ...
			} catch (Exception d) {}
		}

		/**
		 * Retrieve objects from socket and place them in
		 *  appropriate queues.
		 */
		public void run() {

			Object o = null;

			while (this.stopped == false) {

				/* read in the object, let any exception that
				    occurs pass through */
				try {
					o = this.objectIn.readObject();
					receivedCount++;
					if (receivedCount < 0) {
						receivedCount = 0;
					}
				} catch (Exception e) {	// the connection has failed

					// print the exception
					if (debug == true) {
						debugLog("Caught exception reading client input stream: " + e.getMessage());
						e.printStackTrace(System.out);
					}

					// if necessary notify listeners
					if (this.stopped == false) {
						socketClosed = true;
					}
					break;
				}
				dispatchMessage(o);
				o = null;
			}
		}
	}

	/**
	 * Class used to spawn a ping task that checks to see
	 *  if the server is alive and periodically reconnects
	 *  if necessary. <p>
	 */
	private class PingTask implements Runnable {

		private Thread target = null;
		private boolean stopped = false;

		/**
		 * PingTask constructor.
		 */
		public PingTask(Thread target) {
			this.target = target;
		}

		/**
		 *  Stops the ping task and interrupts the given thread.
		 */
		public void stop(Thread thread) {
			this.stopped = true;
			thread.interrupt();
		}

		/**
		 * Ping the server every third of the ping delay while
		 *  the reader thread is alive.  This keeps the connection
		 *  available to be reconnected should the server be recycled.
		 */
		public void run() {

			while (this.stopped == false) {
				try {
					checkServerAlive(this.target.isAlive() == false);	// a dead reader is checked at once
				} catch (Exception d) {
					SCMLog.log("PingThread: checkServer caught exception: " + d.getMessage());
					SCMLog.printStackTrace(d);
				}

				// the connection might have gone away during
				// the ping...
				if (this.target.isAlive() == false) {
					break;
				}

				try {
					Thread.sleep(pingDelay/3);
				} catch (InterruptedException e) {
					if (this.stopped) {
						break;
					} else if (this.target.isAlive() == false) {
						break;
					}
				}
				
			}
			pingThread = null;
		}
	}

	/**
	 *  Write a log message, if debug is set.
	 */
	private void debugLog(String logMessage) {

		if (this.debug == true) {
			System.out.println(timeFormat.format(new Date()) + ": " + logMessage);
		}
	}
}
