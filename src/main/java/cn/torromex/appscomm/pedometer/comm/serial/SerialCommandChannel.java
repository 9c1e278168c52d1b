/*
 * Runs one Bluetooth RFCOMM link to a device, using the Serial Port Profile UUID, for a single
 * shared instance. Every socket action is a task on one single-thread executor, so connect,
 * reconnect and send run one at a time, in the order they were called. The socket field is changed
 * only on that thread. Each send writes its frame and then blocks until one whole reply frame is
 * read, and only then does the next queued task run. Any I/O failure closes the socket, and the
 * next send reopens it to the last address.
 */
package cn.torromex.appscomm.pedometer.comm.serial;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import cn.torromex.appscomm.pedometer.GlobalApp;
import cn.torromex.appscomm.pedometer.device.BluetoothCallback;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.MiscUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 串口通讯 (device type 2): sends frames over a Bluetooth serial port (RFCOMM) one at a time and
 * hands the reply frame to the callback.
 */
public class SerialCommandChannel {
	private static final Class TAG = SerialCommandChannel.class;
	/** Serial Port Profile **/
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Created lazily by the synchronized getInstance, so all callers share one executor and one
	 * socket.
	 */
	private static SerialCommandChannel instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * The empty starting value fails checkBluetoothAddress, so openSocket returns false until
	 * connect has stored an address.
	 */
	private String address = "";
	private BluetoothSocket socket;

	private SerialCommandChannel() {
	}

	public static synchronized SerialCommandChannel getInstance() {
		if (instance == null) {
			instance = new SerialCommandChannel();
		}
		return instance;
	}

	/**
	 * Returns at once: the address is set right away, but the socket is replaced later on the
	 * executor thread, after any tasks already queued.
	 */
	public void connect(String mac) {
		address = mac;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Closing first means an existing socket is never left open when a new one
				// replaces it.
				closeSocket();
				openSocket();
			}
		});
	}

	public void restart() {
		connect(address);
	}

	public void send(final BluetoothCallback callback, final byte[] frame) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Opens a socket lazily when none exists. A failed open is raised as an
					// IOException so that it takes the same failure path as a failed write.
					if (socket == null && !openSocket()) {
						throw new IOException("not connected");
					}
					LogUtil.info(TAG, "发送的命令 : " + MiscUtils.bytesToHexSpaced(frame));
					OutputStream out = socket.getOutputStream();
					out.write(frame);
					out.flush();
					// Blocks until a whole frame arrives, and sends queued behind this one wait
					// until it does.
					byte[] reply = readFrame(socket.getInputStream());
					if (callback != null) {
						callback.onBluetoothSuccessCallBack(reply);
					}
				} catch (IOException e) {
					LogUtil.error(TAG, "串口发送失败 : " + e.getMessage());
					// Dropping the socket makes the next send reconnect through openSocket.
					closeSocket();
					if (callback != null) {
						// The failure callback gets the frame that was sent, since no reply
						// exists.
						callback.onBluetoothFailedCallBack(frame);
					}
				}
			}
		});
	}

	private boolean openSocket() {
		BluetoothManager manager = (BluetoothManager) GlobalApp.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		// Returns false without touching the socket when Bluetooth is absent or the address is
		// malformed.
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		try {
			socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			return true;
		} catch (IOException e) {
			LogUtil.error(TAG, "串口连接失败 : " + e.getMessage());
			// Clears the socket that failed to connect, so socket stays null after any failed
			// open.
			closeSocket();
			return false;
		}
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null is the "not connected" state that send checks.
			socket = null;
		}
	}

	/** Reads one frame: header, type, action, length (2), data, trailer **/
	private static byte[] readFrame(InputStream in) throws IOException {
		byte[] head = new byte[5];
		readFully(in, head, 0, 5);
		// The length is read little-endian from bytes 3 and 4. For example, 07 00 gives 7, so the
		// frame has 7 + 6 = 13 bytes.
		int len = (head[3] & 0xFF) + ((head[4] & 0xFF) << 8);
		byte[] frame = new byte[len + 6];
		System.arraycopy(head, 0, frame, 0, 5);
		// Reads the data and the trailer byte (len + 1 bytes) from offset 5, which fills the frame
		// exactly.
		readFully(in, frame, 5, len + 1);
		return frame;
	}

	private static void readFully(InputStream in, byte[] buffer, int offset, int count) throws IOException {
		// InputStream.read may return fewer bytes than asked for, so it loops until count bytes
		// arrive. A result of -1 means the stream ended.
		while (count > 0) {
			int read = in.read(buffer, offset, count);
			if (read < 0) {
				throw new IOException("stream closed");
			}
			offset += read;
			count -= read;
		}
	}
}
