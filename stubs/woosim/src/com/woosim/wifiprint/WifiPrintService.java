// Stand-in for the label printer vendor's SDK, which no registry serves: sends the printer's bytes
// over TCP to "host[:port]" (port 9100 when none is given).
package com.woosim.wifiprint;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WifiPrintService {
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private volatile int _state = STATE_NONE;
	private Socket _socket = null;

	public WifiPrintService(Handler handler) {
	}

	public synchronized int getState() {
		return _state;
	}

	public synchronized void connect(final String address) {
		stop();
		_state = STATE_CONNECTING;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] parts = address.split(":");
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 9100), 5000);
					synchronized (WifiPrintService.this) {
						_socket = socket;
						_state = STATE_CONNECTED;
					}
				} catch (IOException | RuntimeException e) {
					_state = STATE_NONE;
				}
			}
		}).start();
	}

	public synchronized void write(byte[] data) throws IOException {
		if (_socket == null) throw new IOException("not connected");
		OutputStream out = _socket.getOutputStream();
		out.write(data);
		out.flush();
	}

	public synchronized void stop() {
		try {
			if (_socket != null) _socket.close();
		} catch (IOException e) {
		}
		_socket = null;
		_state = STATE_NONE;
	}
}
