package com.demo.sdk;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the video module SDK's Scanner. It sends one UDP probe to the Wi-Fi router
 * (the DHCP gateway, where the module sits) on SCAN_PORT and reports every address that
 * answers within a second, with the answer's text as its name.
 */
public class Scanner {
	public static final int SCAN_PORT = 25005;
	private static final byte[] PROBE = "SCAN".getBytes();

	public interface OnScanOverListener {
		void onResult(Map<InetAddress, String> ipList, InetAddress cameraRouterAddr);
	}

	private final Context _context;
	private OnScanOverListener _listener;

	public Scanner(Context context) {
		_context = context;
	}

	public void setOnScanOverListener(OnScanOverListener listener) {
		_listener = listener;
	}

	public void scan() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<InetAddress, String> found = new LinkedHashMap<InetAddress, String>();
				InetAddress router = null;
				try {
					WifiManager wifi = (WifiManager) _context.getApplicationContext()
							.getSystemService(Context.WIFI_SERVICE);
					DhcpInfo dhcp = wifi.getDhcpInfo();
					int g = dhcp == null ? 0 : dhcp.gateway;
					if (g != 0) {
						router = InetAddress.getByAddress(new byte[] { (byte) g, (byte) (g >> 8),
								(byte) (g >> 16), (byte) (g >> 24) });
						DatagramSocket socket = new DatagramSocket();
						try {
							socket.setSoTimeout(1000);
							socket.send(new DatagramPacket(PROBE, PROBE.length, router, SCAN_PORT));
							byte[] buf = new byte[256];
							while (true) {
								DatagramPacket reply = new DatagramPacket(buf, buf.length);
								socket.receive(reply);
								found.put(reply.getAddress(), new String(buf, 0, reply.getLength()));
							}
						} catch (SocketTimeoutException e) {
							// scan window over
						} finally {
							socket.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (_listener != null) {
					_listener.onResult(found, router);
				}
			}
		}).start();
	}
}
