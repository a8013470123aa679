/*
 * Packs or reads the single-byte item count that opens a mission upload; MavLinkWaypoint is the
 * sender.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Starts a mission write: the number of items that follow. The drone acks it with type 1 and the
 * count as index.
 */
public class msg_kslink_mission_count extends MAVLinkMessage{

	public static final int MSG_KSLINK_MISSION_COUNT = 11;
	public static final int MAVLINK_MSG_LENGTH = 1;
	private static final long serialVersionUID = MSG_KSLINK_MISSION_COUNT;

	/**
	 * The field is signed in Java, so a count of 200 reads back as -56, though the byte on the
	 * wire is the same.
	 */
	public byte count;

	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return the packed message
	 */
	@Override
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		// Length 1 makes encodePacket emit a 9-byte frame.
		packet.len = MAVLINK_MSG_LENGTH;
		packet.msgid = MSG_KSLINK_MISSION_COUNT;
		// This is the only payload byte; len must stay 1 to match it, because encodePacket copies
		// len bytes.
		packet.payload.putByte(count);
		return packet;
	}

	/**
	 * Decode a mission count message into this class fields
	 *
	 * @param payload The message to decode
	 */
	@Override
	public void unpack(MAVLinkPayload payload) {
		payload.resetIndex();
		count = payload.getByte();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public msg_kslink_mission_count(){
		msgid = MSG_KSLINK_MISSION_COUNT;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 */
	public msg_kslink_mission_count(MAVLinkPacket mavLinkPacket){
		this.msgid = MSG_KSLINK_MISSION_COUNT;
		unpack(mavLinkPacket.payload);
	}

	/**
	 * Returns a string with the MSG name and data
	 */
	@Override
	public String toString(){
		// Prints the count signed, as it is stored.
		return "MSG_KSLINK_MISSION_COUNT - count:"+count;
	}
}
