package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Telemetry-config message: coach_state then operate_mode, one byte each.
 */
public class kslink_telemetry_config extends MAVLinkMessage{

    public static final int KSLINK_MSG_ID_TELEMETRY_CONFIG = 246;
	
	/**
	 * 1 byte for coach_state plus 1 byte for operate_mode.
	 */
	public static final int MAVLINK_MSG_LENGTH = 2;
	private static final long serialVersionUID = KSLINK_MSG_ID_TELEMETRY_CONFIG;

	public byte coach_state;
    public byte operate_mode;
	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return
	 */
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
		packet.msgid = KSLINK_MSG_ID_TELEMETRY_CONFIG;
		// coach_state goes on the wire first; swapping these two lines swaps which byte carries
		// which field.
		packet.payload.putByte(coach_state);
		packet.payload.putByte(operate_mode);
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
	public kslink_telemetry_config(){
		msgid = KSLINK_MSG_ID_TELEMETRY_CONFIG;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_telemetry_config(MAVLinkPacket mavLinkPacket){
		// Both fields stay 0 after this constructor because unpack decodes nothing.
		this.msgid = KSLINK_MSG_ID_TELEMETRY_CONFIG;
		unpack(mavLinkPacket.payload);		
	}

	
	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString(){
		return "KSLINK_MSG_ID_TELEMETRY_CONFIG - coach_state:"+ coach_state +" operate_mode:"+operate_mode;
	}
	
}
