package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Protocol-change message whose payload is the single protocol_flag byte.
 */
public class kslink_protocol_change extends MAVLinkMessage{

	public static final int KSLINK_MSG_ID_PROTOCOL_CHANGE = 10;
	/**
	 * One byte, matching the single putByte in pack.
	 */
	public static final int MAVLINK_MSG_LENGTH = 1;
	private static final long serialVersionUID = KSLINK_MSG_ID_PROTOCOL_CHANGE;

	public byte protocol_flag;
	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return
	 */
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
		packet.msgid = KSLINK_MSG_ID_PROTOCOL_CHANGE;
		// This is the only byte written, which agrees with packet.len of 1.
		packet.payload.putByte(protocol_flag);
		return packet;
	}

	/**
	 * The payload of this message is not decoded
	 *
	 * @param payload The message payload
	 */
	public void unpack(MAVLinkPayload payload) {
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public kslink_protocol_change(){
		msgid = KSLINK_MSG_ID_PROTOCOL_CHANGE;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_protocol_change(MAVLinkPacket mavLinkPacket){
		// Only msgid is set here; protocol_flag stays 0 because unpack decodes nothing.
		this.msgid = KSLINK_MSG_ID_PROTOCOL_CHANGE;
		unpack(mavLinkPacket.payload);		
	}

	
	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString(){
		return "KSLINK_MSG_ID_PROTOCOL_CHANGE - protocol_flag:"+protocol_flag;
	}
	
}
