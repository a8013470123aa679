/*
 * Builds outgoing MAVLink 1 frames from a header and payload, and turns incoming packets into
 * message objects. A message's pack fills len, the ids and the payload; the connection then sets
 * seq and calls encodePacket. Parser fills the same fields from received bytes and checks them
 * with the shared crc method before unpack picks the message class.
 */
package com.MAVLink.Messages;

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

/**
 * One MAVLink 1 frame: 0xFE, len, seq, sysid, compid, msgid, payload, then the CRC-16/X.25 of
 * len..payload, low byte first. The message classes carry no CRC extra, so none is added.
 */
public class MAVLinkPacket {
	public static final int MAVLINK_STX = 0xFE;
	public static final int HEADER_LEN = 6;

	public int len;
	public int seq;
	public int sysid;
	public int compid;
	public int msgid;
	/**
	 * Filled by a message's pack, or byte by byte by Parser; encodePacket reads only its first len
	 * bytes.
	 */
	public MAVLinkPayload payload = new MAVLinkPayload();
	/**
	 * Set as a side effect of encodePacket; Parser leaves it at 0.
	 */
	public int crc;

	/** Frames the packet with the given sequence number. */
	public byte[] encodePacket() {
		// Six header bytes, the payload and two CRC bytes, so len 33 gives 41.
		byte[] buffer = new byte[HEADER_LEN + len + 2];
		int i = 0;
		buffer[i++] = (byte) MAVLINK_STX;
		buffer[i++] = (byte) len;
		buffer[i++] = (byte) seq;
		buffer[i++] = (byte) sysid;
		buffer[i++] = (byte) compid;
		buffer[i++] = (byte) msgid;
		for (int j = 0; j < len; j++) {
			// The absolute get leaves the payload's position alone, so the same packet can be
			// encoded again.
			buffer[i++] = payload.payload.get(j);
		}
		// Covers len through the last payload byte and skips STX: 5 + len bytes, which is 38 for
		// len 33.
		crc = crc(buffer, 1, HEADER_LEN - 1 + len);
		buffer[i++] = (byte) crc;
		buffer[i] = (byte) (crc >> 8);
		return buffer;
	}

	/** CRC-16/X.25 (MCRF4XX accumulation) of count bytes from offset. */
	public static int crc(byte[] data, int offset, int count) {
		// Starts at 0xFFFF and applies no final XOR; Parser calls this same method, so sending and
		// receiving agree.
		int crc = 0xFFFF;
		for (int k = offset; k < offset + count; k++) {
			// The mask turns a negative Java byte into 0..255 before it is mixed in.
			int tmp = (data[k] & 0xFF) ^ (crc & 0xFF);
			tmp = (tmp ^ (tmp << 4)) & 0xFF;
			crc = ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
		}
		return crc;
	}

	/** The received message class for this packet's id, or null for an id the app does not take. */
	public MAVLinkMessage unpack() {
		switch (msgid) {
		case msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT:
			return new msg_heartbeat(this);
		case msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT:
			return new msg_gps_raw_int(this);
		case msg_attitude.MAVLINK_MSG_ID_ATTITUDE:
			return new msg_attitude(this);
		case kslink_compass_calibrate.KSLINK_COMPASS_CALIBRATE:
			return new kslink_compass_calibrate(this);
		case kslink_mission_write_ack.KSLINK_MSG_ID_MISSION_WRITE_ACK:
			return new kslink_mission_write_ack(this);
		case kslink_message_return_ack.KSLINK_MESSAGE_RETURN_ACK_ID:
			return new kslink_message_return_ack(this);
		case kslink_mission_fence_set.KSLINK_MISSION_FENCE_SET_ID:
			return new kslink_mission_fence_set(this);
		case kslink_camera_align_text.KSLINK_MSG_ID_CAMERA_ALIGN_TEXT:
			return new kslink_camera_align_text(this);
		case kslink_tick_packet.KSLINK_MSG_ID_TICK_PACHET:
			return new kslink_tick_packet(this);
		case msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD:
			return new msg_vfr_hud(this);
		default:
			// Callers must check for null; UdpConnection skips such packets.
			return null;
		}
	}
}
