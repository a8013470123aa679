package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Request message carrying one message_flag byte.
 */
public class kslink_get_message extends MAVLinkMessage{

	public static final int KSLINK_GET_MESSAGE = 12;
	/**
	 * Matches the single byte written in pack.
	 */
	public static final int MAVLINK_MSG_LENGTH = 1;
	private static final long serialVersionUID = KSLINK_GET_MESSAGE;
	public byte message_flag;
	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return
	 */
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
		packet.msgid = KSLINK_GET_MESSAGE;
		// message_flag alone is the payload.
		packet.payload.putByte(message_flag);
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
	public kslink_get_message(){
		msgid = KSLINK_GET_MESSAGE;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_get_message(MAVLinkPacket mavLinkPacket){
		// message_flag stays at its default of 0 after this constructor, since unpack reads no
		// bytes.
		this.msgid = KSLINK_GET_MESSAGE;
		unpack(mavLinkPacket.payload);		
	}

	
	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString(){
		return "KSLINK_GET_MESSAGE - message_flag:"+message_flag;
	}
	
}
