/*
 * Carries MAVLink frames between the app and the drone over UDP. toggleConnectionState opens a
 * socket and starts a receiver thread. That thread resolves the configured address, feeds each
 * datagram byte to a Parser and posts the decoded messages to the main thread, where
 * notifyReceivedData routes them into DroneImpl. Each socket instance marks one session:
 * receivers, posted messages and close compare against the current socket, so leftovers of an
 * older session are ignored.
 */
package com.branoren.k1.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.Parser;
import com.MAVLink.Messages.ardupilotmega.kslink_camera_align_text;
import com.MAVLink.Messages.ardupilotmega.kslink_compass_calibrate;
import com.MAVLink.Messages.ardupilotmega.kslink_message_return_ack;
import com.MAVLink.Messages.ardupilotmega.kslink_mission_fence_set;
import com.MAVLink.Messages.ardupilotmega.kslink_mission_write_ack;
import com.MAVLink.Messages.ardupilotmega.kslink_tick_packet;
import com.MAVLink.Messages.ardupilotmega.msg_attitude;
import com.MAVLink.Messages.ardupilotmega.msg_gps_raw_int;
import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;
import com.MAVLink.Messages.ardupilotmega.msg_vfr_hud;
import com.branoren.k0.R;
import com.branoren.k1.MAVLink.MAVLinkStreams;
import com.branoren.k1.drone.DroneImpl;
import com.branoren.k1.drone.variables.Camera;
import com.branoren.k1.drone.variables.KsCalibration;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the drone's Wi-Fi module over UDP, at the host and port in the settings. Frames
 * are sent from one background thread and received on another; what arrives is handed to the
 * drone on the main thread. Safe to call from any thread.
 */
public class UdpConnection implements MAVLinkStreams.MAVLinkOutputStream, MAVLinkStreams.MavlinkInputStream {
	/**
	 * These are keys in the default shared preferences. The receiver reads them at each connect,
	 * so a change takes effect on the next connection.
	 */
	public static final String PREF_HOST = "pref_drone_host";
	public static final String PREF_PORT = "pref_drone_port";

	private final Context context;
	private final DroneImpl drone;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "udp-send");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Non-null from toggle until close; it is volatile because posted lambdas read it without the
	 * lock.
	 */
	private volatile DatagramSocket socket;
	/**
	 * Stays null until the receiver has resolved the address, so sends made before then are
	 * dropped.
	 */
	private InetSocketAddress target;
	private int seq;

	public UdpConnection(Context context, DroneImpl drone) {
		this.context = context;
		this.drone = drone;
	}

	@Override
	public synchronized boolean isConnected() {
		return socket != null;
	}

	/**
	 * Opens the link (CONNECTED once the module's address is resolved) or closes it
	 * (DISCONNECTED).
	 */
	@Override
	public synchronized void toggleConnectionState() {
		if (socket != null) {
			close(socket);
			return;
		}
		try {
			// Not connected to a peer: each datagram is addressed when it is sent, and receive
			// accepts datagrams from any sender.
			socket = new DatagramSocket();
		} catch (IOException e) {
			// Posted rather than called, because this may run off the main thread while the lock
			// is held.
			mainHandler.post(this::notifyDisconnected);
			return;
		}
		final DatagramSocket s = socket;
		// The receiver gets this socket, not the field, so it can tell when a later toggle has
		// replaced it.
		Thread receiver = new Thread(() -> receive(s), "udp-receive");
		receiver.setDaemon(true);
		receiver.start();
	}

	@Override
	public synchronized void queryConnectionState() {
		mainHandler.post(socket != null ? this::notifyConnected : this::notifyDisconnected);
	}

	private synchronized void close(DatagramSocket s) {
		// Only the current socket is closed, so a stale receiver's failure leaves a newer link
		// alone.
		if (socket == s) {
			socket = null;
			target = null;
			s.close();
			mainHandler.post(this::notifyDisconnected);
		}
	}

	private void receive(final DatagramSocket s) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String host = prefs.getString(PREF_HOST, context.getString(R.string.pref_drone_host_default));
			String port = prefs.getString(PREF_PORT, context.getString(R.string.pref_drone_port_default));
			// The name lookup and port parsing run on the receiver thread, outside the lock. An
			// unknown host or a non-numeric port ends in close.
			InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(port));
			synchronized (this) {
				if (socket != s) {
					return;
				}
				target = address;
				mainHandler.post(this::notifyConnected);
			}
			// One parser per session, kept across datagrams so that a frame split over two of them
			// still assembles.
			Parser parser = new Parser();
			byte[] buffer = new byte[1024];
			while (true) {
				DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
				s.receive(datagram);
				for (int i = 0; i < datagram.getLength(); i++) {
					MAVLinkPacket packet = parser.parse_char(buffer[i]);
					final MAVLinkMessage msg = packet == null ? null : packet.unpack();
					if (msg != null) {
						mainHandler.post(() -> {
							// Messages that arrive after the link was closed or replaced are
							// dropped here, on the main thread.
							if (socket == s) {
								notifyReceivedData(msg);
							}
						});
					}
				}
			}
		} catch (IOException | NumberFormatException e) {
			// Also reached when a close from another thread makes receive throw; then socket is no
			// longer s and nothing happens.
			close(s);
		}
	}

	@Override
	public void sendMavPacket(MAVLinkPacket pack) {
		byte[] bytes;
		synchronized (this) {
			// Wraps 255 to 0. It is taken under the lock, so two callers never share a number.
			pack.seq = seq++ & 0xFF;
			bytes = pack.encodePacket();
		}
		sendUsbData(bytes);
	}

	/**
	 * Sends the bytes as they are; nothing is sent while the link is down.
	 */
	@Override
	public synchronized void sendUsbData(final byte[] data) {
		// Snapshots the fields under the lock. The lambda uses these copies, so a close after this
		// point makes the send fail quietly.
		final DatagramSocket s = socket;
		final InetSocketAddress to = target;
		if (s != null && to != null) {
			// The array is sent later on the sender thread, exactly as passed, so callers must not
			// change it afterwards.
			sender.execute(() -> {
				try {
					s.send(new DatagramPacket(data, data.length, to));
				} catch (IOException e) {
					// a lost datagram, as on the air
				}
			});
		}
	}

	@Override
	public void notifyConnected() {
		drone.onConnected();
	}

	@Override
	public void notifyDisconnected() {
		drone.onDisconnected();
	}

	/**
	 * Hands one received message to the variable it updates (main thread).
	 */
	@Override
	public void notifyReceivedData(MAVLinkMessage msg) {
		// Ids not listed here are ignored; an id also needs a case in MAVLinkPacket.unpack to
		// arrive here at all.
		switch (msg.msgid) {
		case msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT:
			drone.onHeartbeat((msg_heartbeat) msg);
			break;
		case msg_attitude.MAVLINK_MSG_ID_ATTITUDE:
			// centidegrees
			msg_attitude attitude = (msg_attitude) msg;
			drone.getOrientation().setRollPitchYaw(attitude.roll / 100.0, attitude.pitch / 100.0, attitude.yaw / 100.0);
			break;
		case msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT:
			msg_gps_raw_int gps = (msg_gps_raw_int) msg;
			// Converts degrees times 1e7 to degrees, so 473977420 becomes 47.397742; the mask
			// keeps the satellite count in 0..255.
			drone.getGps().setGpsState(gps.lat / 1e7, gps.lon / 1e7, gps.satellites_visible & 0xFF);
			break;
		case msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD:
			msg_vfr_hud hud = (msg_vfr_hud) msg;
			drone.setAltitudeGroundAndAirSpeeds(hud.alt, hud.groundspeed, hud.airspeed, hud.climb);
			break;
		case kslink_mission_write_ack.KSLINK_MSG_ID_MISSION_WRITE_ACK:
			drone.getWaypointManager().processMessage(msg);
			break;
		case kslink_message_return_ack.KSLINK_MESSAGE_RETURN_ACK_ID:
			drone.getKsMsg().setMsgTypeValue((kslink_message_return_ack) msg);
			break;
		case kslink_compass_calibrate.KSLINK_COMPASS_CALIBRATE:
			kslink_compass_calibrate cali = (kslink_compass_calibrate) msg;
			KsCalibration calibration = drone.getCalibration();
			calibration.setXyCaliStep(cali.xy_calibrate_step);
			calibration.setZCaliStep(cali.z_calibrate_step);
			calibration.setCalibrationFlag(cali.calibrate_flag);
			break;
		case kslink_mission_fence_set.KSLINK_MISSION_FENCE_SET_ID:
			drone.getFence().setFenceMsg((kslink_mission_fence_set) msg);
			break;
		case kslink_camera_align_text.KSLINK_MSG_ID_CAMERA_ALIGN_TEXT:
			drone.getCamera().setMateResult(((kslink_camera_align_text) msg).result);
			break;
		case kslink_tick_packet.KSLINK_MSG_ID_TICK_PACHET:
			kslink_tick_packet tick = (kslink_tick_packet) msg;
			Camera camera = drone.getCamera();
			camera.setCoachState(tick.coach_state);
			camera.setOperateState(tick.operate_mode);
			camera.setCameraState(tick.camera_state);
			break;
		}
	}
}
