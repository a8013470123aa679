package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Receive-only acknowledgement of two bytes, message_type then message_data.
 */
public class kslink_message_return_ack extends MAVLinkMessage{

	public static final int KSLINK_MESSAGE_RETURN_ACK_ID = 19;
	public static final int MAVLINK_MSG_LENGTH = 2;
	private static final long serialVersionUID = KSLINK_MESSAGE_RETURN_ACK_ID;
	public byte message_type;
	public byte message_data;
	/**
	 * This message is receive-only, so no packet is generated
	 * @return null
	 */
	public MAVLinkPacket pack(){
            // Callers must handle a null result, because this type is never packed for sending.
            return null;
	}

	/**
	 * Decode a KSLINK_MESSAGE_RETURN_ACK message into this class fields
	 *
	 * @param payload The message to decode
	 */
	public void unpack(MAVLinkPayload payload) {
		// Rewinds so message_type is read from the first byte and message_data from the second.
		payload.resetIndex();
		message_type = payload.getByte();
		message_data = payload.getByte();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public kslink_message_return_ack(){
		msgid = KSLINK_MESSAGE_RETURN_ACK_ID;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_message_return_ack(MAVLinkPacket mavLinkPacket){
		this.msgid = KSLINK_MESSAGE_RETURN_ACK_ID;
		unpack(mavLinkPacket.payload);		
	}

}
