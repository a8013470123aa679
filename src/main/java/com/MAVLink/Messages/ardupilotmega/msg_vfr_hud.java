/*
 * Packs or reads the 20-byte HUD payload of speeds, altitude, climb, heading and throttle. On
 * receipt, UdpConnection hands alt, groundspeed, airspeed and climb to the drone. Heading and
 * throttle are decoded but not passed on there. Reads follow the write order exactly.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Metrics typically displayed on a HUD for fixed wing aircraft
 */
public class msg_vfr_hud extends MAVLinkMessage{

	public static final int MAVLINK_MSG_ID_VFR_HUD = 74;
	/**
	 * 20 bytes: four 4-byte floats and two shorts.
	 */
	public static final int MAVLINK_MSG_LENGTH = 20;
	private static final long serialVersionUID = MAVLINK_MSG_ID_VFR_HUD;

	/**
	 * Current airspeed in m/s
	 */
	public float airspeed;
	/**
	 * Current ground speed in m/s
	 */
	public float groundspeed;
	/**
	 * Current altitude (MSL), in meters
	 */
	public float alt;
	/**
	 * Current climb rate in meters/second
	 */
	public float climb;
	/**
	 * Current heading in degrees, in compass units (0..360, 0=north)
	 */
	public short heading;
	/**
	 * Current throttle setting in integer percent, 0 to 100
	 */
	public short throttle;

	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return the packed message
	 */
	@Override
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
		// These are the same fixed sender ids as in msg_command_long.
		packet.sysid = 255;
		packet.compid = 190;
		packet.msgid = MAVLINK_MSG_ID_VFR_HUD;
		// Offsets are airspeed 0, groundspeed 4, alt 8, climb 12, heading 16 and throttle 18.
		packet.payload.putFloat(airspeed);
		packet.payload.putFloat(groundspeed);
		packet.payload.putFloat(alt);
		packet.payload.putFloat(climb);
		packet.payload.putShort(heading);
		packet.payload.putShort(throttle);
		return packet;
	}

	/**
	 * Decode a vfr_hud message into this class fields
	 *
	 * @param payload The message to decode
	 */
	@Override
	public void unpack(MAVLinkPayload payload) {
		// Rewinding lets the same payload be decoded twice.
		payload.resetIndex();
		this.airspeed = payload.getFloat();
		this.groundspeed = payload.getFloat();
		this.alt = payload.getFloat();
		this.climb = payload.getFloat();
		// These are signed shorts; the documented ranges of 0..360 and 0..100 fit without
		// wrapping.
		this.heading = payload.getShort();
		this.throttle = payload.getShort();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public msg_vfr_hud(){
		msgid = MAVLINK_MSG_ID_VFR_HUD;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 */
	public msg_vfr_hud(MAVLinkPacket mavLinkPacket){
		this.msgid = MAVLINK_MSG_ID_VFR_HUD;
		// MAVLinkPacket.unpack calls this constructor for id 74 with the parsed packet's payload.
		unpack(mavLinkPacket.payload);
	}

	/**
	 * Returns a string with the MSG name and data
	 */
	@Override
	public String toString(){
		// Lists every field in wire order.
		return "MAVLINK_MSG_ID_VFR_HUD - airspeed:"+airspeed+" groundspeed:"+groundspeed+" alt:"+alt+" climb:"+climb+" heading:"+heading+" throttle:"+throttle;
	}
}
