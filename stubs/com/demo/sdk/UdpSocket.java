// Stand-in for the video-module SDK's UdpSocket: a plain UDP socket bound to a local port, doing
// real UDP through java.net. The timeout is in seconds; read returns null when nothing arrives.
package com.demo.sdk;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class UdpSocket {
	private DatagramSocket socket;
	private InetAddress address;
	private int port;

	public UdpSocket(int localPort) {
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.setBroadcast(true);
			socket.bind(new InetSocketAddress(localPort));
		} catch (Exception e) {
			socket = null;
		}
	}

	public void setTimeout(int seconds) {
		try {
			socket.setSoTimeout(seconds * 1000);
		} catch (Exception ignored) {
		}
	}

	public void connect(String host, int port) {
		try {
			this.address = InetAddress.getByName(host);
			this.port = port;
		} catch (Exception e) {
			this.address = null;
		}
	}

	/** Sends the first len bytes of data to the connected address. */
	public boolean send(byte[] data, int len) {
		return send(address, data, len, port);
	}

	public boolean send(String host, byte[] data, int port) {
		try {
			return send(InetAddress.getByName(host), data, data.length, port);
		} catch (Exception e) {
			return false;
		}
	}

	private boolean send(InetAddress to, byte[] data, int len, int port) {
		try {
			socket.send(new DatagramPacket(data, len, to, port));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public byte[] read() {
		try {
			byte[] buf = new byte[2048];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			socket.receive(p);
			return Arrays.copyOf(buf, p.getLength());
		} catch (Exception e) {
			return null;
		}
	}

	public void close() {
		if (socket != null)
			socket.close();
	}
}
