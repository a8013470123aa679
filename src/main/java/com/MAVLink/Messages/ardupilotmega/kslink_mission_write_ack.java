package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Receive-only write acknowledgement with a type byte and an index byte.
 */
public class kslink_mission_write_ack extends MAVLinkMessage{

	public static final int KSLINK_MSG_ID_MISSION_WRITE_ACK = 14;
	public static final int MAVLINK_MSG_LENGTH = 2;
	private static final long serialVersionUID = KSLINK_MSG_ID_MISSION_WRITE_ACK;
	public byte type;
	/**
	 * index is a signed Java byte; values over 127 read as negative, so mask with 0xFF to get 0 to
	 * 255.
	 */
	public byte index;
	/**
	 * This message is receive-only, so no packet is generated
	 * @return null
	 */
	public MAVLinkPacket pack(){
            // Never packed for sending here; callers get null and must not pass it on.
            return null;
	}

	/**
	 * Decode a KSLINK_MSG_ID_MISSION_WRITE_ACK message into this class fields
	 *
	 * @param payload The message to decode
	 */
	public void unpack(MAVLinkPayload payload) {
		// Resets so type and index come from the first two bytes, in that order.
		payload.resetIndex();
		type = payload.getByte();
		index = payload.getByte();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public kslink_mission_write_ack(){
		msgid = KSLINK_MSG_ID_MISSION_WRITE_ACK;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_mission_write_ack(MAVLinkPacket mavLinkPacket){
		this.msgid = KSLINK_MSG_ID_MISSION_WRITE_ACK;
		unpack(mavLinkPacket.payload);		
	}

	
	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString(){
		return "KSLINK_MSG_ID_MISSION_WRITE_ACK - type:"+type+" index:"+index;
	}
	
}
