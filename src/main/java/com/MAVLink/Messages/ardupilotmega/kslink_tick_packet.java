package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Receive-only status tick of coach_state, operate_mode and camera_state, one byte each, with the
 * first two in the same order as the telemetry-config message.
 */
public class kslink_tick_packet extends MAVLinkMessage{

    public static final int KSLINK_MSG_ID_TICK_PACHET = 248;
	
	/**
	 * Three one-byte fields.
	 */
	public static final int MAVLINK_MSG_LENGTH = 3;
	private static final long serialVersionUID = KSLINK_MSG_ID_TICK_PACHET;

	public byte coach_state;
    public byte operate_mode;
	public byte camera_state;
	/**
	 * This message is receive-only, so no packet is generated
	 * @return null
	 */
	public MAVLinkPacket pack(){
            // Never built for sending, so callers get null.
            return null;
	}

	/**
	 * Decode a KSLINK_MSG_ID_TICK_PACHET message into this class fields
	 *
	 * @param payload The message to decode
	 */
	public void unpack(MAVLinkPayload payload) {
		// Resets before reading so the three bytes are taken from offset 0 in field order.
		payload.resetIndex();
		coach_state = payload.getByte();
		operate_mode = payload.getByte();
		camera_state = payload.getByte();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public kslink_tick_packet(){
		msgid = KSLINK_MSG_ID_TICK_PACHET;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_tick_packet(MAVLinkPacket mavLinkPacket){
		this.msgid = KSLINK_MSG_ID_TICK_PACHET;
		unpack(mavLinkPacket.payload);		
	}

	
	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString(){
		return "KSLINK_MSG_ID_TICK_PACHET - coach_state:"+ coach_state +" operate_mode:"+operate_mode+" camera_state:"+camera_state;
	}
	
}
