package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Telemetry-calibration message carrying the one byte cali_state.
 */
public class kslink_telemetry_cali extends MAVLinkMessage{

    public static final int KSLINK_MSG_ID_TELEMETRY_CALIBRATION = 245;
	
	/**
	 * One byte for cali_state.
	 */
	public static final int MAVLINK_MSG_LENGTH = 1;
	private static final long serialVersionUID = KSLINK_MSG_ID_TELEMETRY_CALIBRATION;

	public byte cali_state;
	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return
	 */
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
		packet.msgid = KSLINK_MSG_ID_TELEMETRY_CALIBRATION;
		packet.payload.putByte(cali_state);
		return packet;
	}

	/**
	 * Only resets the payload index; no fields are decoded
	 *
	 * @param payload The message payload
	 */
	public void unpack(MAVLinkPayload payload) {
		// Only the read position is reset, so cali_state keeps whatever value it already had.
		payload.resetIndex();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public kslink_telemetry_cali(){
		msgid = KSLINK_MSG_ID_TELEMETRY_CALIBRATION;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_telemetry_cali(MAVLinkPacket mavLinkPacket){
		// msgid comes from the constant here, independent of the packet's own msgid.
		this.msgid = KSLINK_MSG_ID_TELEMETRY_CALIBRATION;
		unpack(mavLinkPacket.payload);		
	}

	
	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString(){
		// Prints the signed value, so a byte 0xFF shows as -1.
		return "KSLINK_MSG_ID_TELEMETRY_CALIBRATION - cali_state:"+(int)(cali_state);
	}
	
}
