/*
 * STAND-IN for the drone device (the flight controller behind its Wi-Fi module). It is a plain
 * stand-in that lets the app's code run on this machine, not a flight simulator: it keeps a
 * little vehicle state, streams it, and answers the app's kslink messages over UDP on loopback.
 * Run: java -cp target/classes standin.VehicleStandIn [port] (default 14550), then set the app's
 * pref_drone_host / pref_drone_port to 127.0.0.1 and that port. It sends to the address of the
 * first datagram it receives.
 */
package standin;

import com.MAVLink.Messages.ApmModes;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;
import com.MAVLink.Messages.Parser;
import com.MAVLink.Messages.ardupilotmega.kslink_camera_align_text;
import com.MAVLink.Messages.ardupilotmega.kslink_camera_operate;
import com.MAVLink.Messages.ardupilotmega.kslink_compass_calibrate;
import com.MAVLink.Messages.ardupilotmega.kslink_message_return_ack;
import com.MAVLink.Messages.ardupilotmega.kslink_mission_fence_set;
import com.MAVLink.Messages.ardupilotmega.kslink_mission_write_ack;
import com.MAVLink.Messages.ardupilotmega.kslink_telemetry_cali;
import com.MAVLink.Messages.ardupilotmega.kslink_telemetry_config;
import com.MAVLink.Messages.ardupilotmega.kslink_tick_packet;
import com.MAVLink.Messages.ardupilotmega.msg_attitude;
import com.MAVLink.Messages.ardupilotmega.msg_command_long;
import com.MAVLink.Messages.ardupilotmega.msg_gps_raw_int;
import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;
import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_count;
import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_item;
import com.MAVLink.Messages.ardupilotmega.msg_kslink_takeoff;
import com.MAVLink.Messages.ardupilotmega.msg_vfr_hud;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VehicleStandIn {
	private static final int PERIOD_MS = 200;
	private static final int MIN_SATELLITES = 6;

	private final DatagramSocket socket;
	private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
	private volatile SocketAddress app;
	private int seq;

	private int mode = ApmModes.ROTOR_LOITER.getNumber();
	private boolean armed, flying, recording, acking = true;
	private int satellites = 10;
	private float altitude, groundSpeed;
	private short fenceAlt, fenceDist;
	private int caliFlag, caliXy, caliZ;
	private byte coach, operate;
	private int remoteCali = -1;
	private String pairCode;
	private msg_kslink_mission_item[] mission = new msg_kslink_mission_item[0];
	private volatile byte[] lastDatagram;

	/** Binds 127.0.0.1:port; 0 takes any free port. */
	public VehicleStandIn(int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void start() {
		new Thread(this::receive, "standin-receive").start();
		ticker.scheduleAtFixedRate(this::tick, 0, PERIOD_MS, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		ticker.shutdownNow();
		socket.close();
	}

	/** false: mission writes get no acks. */
	public synchronized void setAcking(boolean acking) {
		this.acking = acking;
	}

	/** Below 6 satellites arming is refused. */
	public synchronized void setSatellites(int satellites) {
		this.satellites = satellites;
	}

	public synchronized void setGroundSpeed(float groundSpeed) {
		this.groundSpeed = groundSpeed;
	}

	/** The remote-control calibration step last asked for (-1: none yet). */
	public synchronized int getRemoteCali() {
		return remoteCali;
	}

	/** The code the module was last paired with. */
	public synchronized String getPairCode() {
		return pairCode;
	}

	/** The bytes of the last datagram received, raw USB data included. */
	public byte[] getLastDatagram() {
		return lastDatagram;
	}

	/** The last mission written, by seq. */
	public synchronized List<msg_kslink_mission_item> getMission() {
		return Arrays.asList(mission.clone());
	}

	private void receive() {
		Parser parser = new Parser();
		byte[] buffer = new byte[1024];
		try {
			while (true) {
				DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
				socket.receive(datagram);
				app = datagram.getSocketAddress();
				lastDatagram = Arrays.copyOf(buffer, datagram.getLength());
				for (int i = 0; i < datagram.getLength(); i++) {
					MAVLinkPacket packet = parser.parse_char(buffer[i]);
					if (packet != null) {
						handle(packet);
					}
				}
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	private synchronized void tick() {
		if (app == null) {
			return;
		}
		// Only LAND and RTL change the altitude: it drops by one each 200 ms tick, e.g. from 10 to
		// 0 in ten ticks (2 s), and then the vehicle disarms. The reported position never changes
		// in any mode, unlike a real vehicle in flight.
		boolean returning = mode == ApmModes.ROTOR_LAND.getNumber() || mode == ApmModes.ROTOR_RTL.getNumber();
		if (returning && flying) {
			altitude = Math.max(0, altitude - 1);
			if (altitude == 0) {
				flying = false;
				armed = false;
			}
		}
		// Calibration advances by itself, 25 a tick, with no need to turn the vehicle as a real
		// compass calibration has. Xy reaches 100 on the fourth tick, switching to flag 4, and z
		// reaches 100 four ticks later, switching to flag 5. That is about 1.6 s in all, after
		// which the flag returns to 0.
		if (caliFlag == 2 && (caliXy += 25) >= 100) {
			caliFlag = 4;
		} else if (caliFlag == 4 && (caliZ += 25) >= 100) {
			caliFlag = 5;
		}
		if (caliFlag == 2 || caliFlag == 4 || caliFlag == 5) {
			kslink_compass_calibrate cali = new kslink_compass_calibrate();
			cali.calibrate_flag = (byte) caliFlag;
			cali.xy_calibrate_step = (byte) caliXy;
			cali.z_calibrate_step = (byte) caliZ;
			send(cali.pack());
			if (caliFlag == 5) {
				caliFlag = 0;
			}
		}
		msg_heartbeat hb = new msg_heartbeat();
		hb.custom_mode = mode;
		hb.base_mode = (byte) (armed ? 0x81 : 0x01);
		hb.system_status = (byte) (flying ? 4 : 3);
		hb.voltage_battery = 1180;
		send(hb.pack());
		send(new msg_attitude().pack());
		msg_gps_raw_int gps = new msg_gps_raw_int();
		// The GPS fix is a fixed point that never moves, whatever the mode, speed or altitude,
		// where a flying vehicle's fix follows it.
		gps.lat = 225431000;
		gps.lon = 1139450000;
		gps.satellites_visible = (byte) satellites;
		send(gps.pack());
		msg_vfr_hud hud = new msg_vfr_hud();
		hud.alt = altitude;
		hud.groundspeed = flying ? groundSpeed : 0;
		hud.airspeed = hud.groundspeed;
		send(hud.pack());
	}

	private synchronized void handle(MAVLinkPacket packet) {
		MAVLinkPayload in = packet.payload;
		in.resetIndex();
		switch (packet.msgid) {
		case msg_kslink_takeoff.MSG_KSLINK_ID_TAKEOFF: // takeoff to takeoff_height
			if (arm()) {
				flying = true;
				// The altitude is set to the takeoff height at once, where a real vehicle climbs
				// to it over time.
				altitude = in.getByte();
			}
			break;
		case msg_command_long.MAVLINK_MSG_ID_COMMAND_LONG:
			msg_command_long cmd = new msg_command_long(packet);
			if (cmd.command == 400 && cmd.param1 == 1) {
				arm();
			} else if (cmd.command == 400) {
				armed = flying = false;
				altitude = 0;
			} else if (cmd.command == 176) {
				mode = (int) cmd.param2;
			}
			break;
		case msg_kslink_mission_count.MSG_KSLINK_MISSION_COUNT: // mission count
			mission = new msg_kslink_mission_item[in.getByte()];
			if (acking) {
				send(kslink_mission_write_ack.KSLINK_MSG_ID_MISSION_WRITE_ACK, 1, mission.length);
			}
			break;
		case msg_kslink_mission_item.MSG_KSLINK_MISSION_ITEM:
			msg_kslink_mission_item item = new msg_kslink_mission_item();
			item.x = in.getFloat();
			item.y = in.getFloat();
			item.z = in.getFloat();
			item.param1 = in.getShort();
			item.seq = in.getByte();
			item.command = in.getByte();
			item.frame = in.getByte();
			item.current = in.getByte();
			if (item.current == 2 || item.seq >= mission.length) {
				break; // a guided target, not part of the mission
			}
			mission[item.seq] = item;
			if (acking) {
				send(kslink_mission_write_ack.KSLINK_MSG_ID_MISSION_WRITE_ACK, 2, item.seq);
			}
			break;
		case kslink_compass_calibrate.KSLINK_COMPASS_CALIBRATE:
			int flag = in.getByte();
			if (flag == 1) {
				caliFlag = 2;
				caliXy = caliZ = 0;
			} else if (flag == 9) {
				caliFlag = 0;
			}
			break;
		case kslink_mission_fence_set.KSLINK_MISSION_FENCE_SET_ID:
			short alt = in.getShort(), dist = in.getShort();
			if (alt != 0 || dist != 0) {
				fenceAlt = alt;
				fenceDist = dist;
			}
			kslink_mission_fence_set fence = new kslink_mission_fence_set();
			fence.fence_alt = fenceAlt;
			fence.fence_dist = fenceDist;
			send(fence.pack());
			break;
		case kslink_camera_align_text.KSLINK_MSG_ID_CAMERA_ALIGN_TEXT:
			kslink_camera_align_text align = new kslink_camera_align_text();
			align.result = 1;
			in.getByte();
			for (int i = 0; i < align.textSSID.length; i++) {
				align.textSSID[i] = in.getByte();
			}
			pairCode = new String(align.textSSID, java.nio.charset.StandardCharsets.US_ASCII);
			send(align.pack());
			break;
		case kslink_telemetry_cali.KSLINK_MSG_ID_TELEMETRY_CALIBRATION: // remote-control calibration step
			remoteCali = in.getByte();
			break;
		case kslink_telemetry_config.KSLINK_MSG_ID_TELEMETRY_CONFIG: // telemetry config
			coach = in.getByte();
			operate = in.getByte();
			sendTick();
			break;
		case kslink_camera_operate.KSLINK_MSG_ID_CAMERA_OPERATE: // camera operate: 1 starts or stops a recording, 0 takes a photo
			// No photo or video is stored: a recording only flips the recording bit sent in the
			// tick packet, and a photo request changes nothing but that packet being sent again.
			if (in.getByte() == 1) {
				recording = !recording;
			}
			sendTick();
			break;
		}
	}

	private boolean arm() {
		if (satellites < MIN_SATELLITES) {
			// pre-arm error 7: GPS too weak
			send(kslink_message_return_ack.KSLINK_MESSAGE_RETURN_ACK_ID, 1, 7);
			return false;
		}
		armed = true;
		return true;
	}

	private void sendTick() {
		send(kslink_tick_packet.KSLINK_MSG_ID_TICK_PACHET, coach, operate, recording ? 1 : 0);
	}

	/** A message the app only receives, packed here byte by byte. */
	private void send(int msgid, int... bytes) {
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.msgid = msgid;
		packet.len = bytes.length;
		for (int b : bytes) {
			packet.payload.putByte((byte) b);
		}
		send(packet);
	}

	private void send(MAVLinkPacket packet) {
		packet.seq = seq++ & 0xFF;
		byte[] frame = packet.encodePacket();
		try {
			socket.send(new DatagramPacket(frame, frame.length, app));
		} catch (IOException e) {
			// the app is gone; keep running
		}
	}

	public static void main(String[] args) throws IOException {
		VehicleStandIn vehicle = new VehicleStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 14550);
		vehicle.start();
		System.out.println("vehicle stand-in on 127.0.0.1:" + vehicle.getPort());
	}
}
