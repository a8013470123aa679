package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Fence-setting message of two signed 16-bit values.
 */
public class kslink_mission_fence_set extends MAVLinkMessage{

	public static final int KSLINK_MISSION_FENCE_SET_ID = 238;
	/**
	 * Two shorts of two bytes each: 2 + 2 = 4.
	 */
	public static final int MAVLINK_MSG_LENGTH = 4;
	private static final long serialVersionUID = KSLINK_MISSION_FENCE_SET_ID;

	public short fence_alt;
	public short fence_dist;
	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return
	 */
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
		packet.msgid = KSLINK_MISSION_FENCE_SET_ID;
		// fence_alt goes first, then fence_dist; unpack reads them in the same order.
		packet.payload.putShort(fence_alt);
		packet.payload.putShort(fence_dist);
		return packet;
	}

	/**
	 * Decode a KSLINK_MISSION_FENCE_SET message into this class fields
	 *
	 * @param payload The message to decode
	 */
	public void unpack(MAVLinkPayload payload) {
		payload.resetIndex();
		// Each field is a signed 16-bit value, in the range -32768 to 32767.
		fence_alt = payload.getShort();
		fence_dist = payload.getShort();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public kslink_mission_fence_set(){
		msgid = KSLINK_MISSION_FENCE_SET_ID;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_mission_fence_set(MAVLinkPacket mavLinkPacket){
		this.msgid = KSLINK_MISSION_FENCE_SET_ID;
		unpack(mavLinkPacket.payload);
	}

}
