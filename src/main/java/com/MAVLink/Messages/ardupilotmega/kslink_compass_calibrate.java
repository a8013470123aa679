package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Compass-calibrate message of three one-byte fields.
 */
public class kslink_compass_calibrate extends MAVLinkMessage{

	public static final int KSLINK_COMPASS_CALIBRATE = 13;
	/**
	 * One byte each for calibrate_flag, xy_calibrate_step and z_calibrate_step.
	 */
	public static final int MAVLINK_MSG_LENGTH = 3;
	private static final long serialVersionUID = KSLINK_COMPASS_CALIBRATE;
	public byte calibrate_flag;
	public byte xy_calibrate_step;
	public byte z_calibrate_step;
	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return
	 */
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
		packet.msgid = KSLINK_COMPASS_CALIBRATE;
		// This write order must match the read order in unpack: flag, xy step, z step.
		packet.payload.putByte(calibrate_flag);
		packet.payload.putByte(xy_calibrate_step);
		packet.payload.putByte(z_calibrate_step);
		return packet;
	}

	/**
	 * Decode a KSLINK_COMPASS_CALIBRATE message into this class fields
	 *
	 * @param payload The message to decode
	 */
	public void unpack(MAVLinkPayload payload) {
		// Rewinds the read position so the three bytes come from the start even if the payload was
		// read before.
		payload.resetIndex();
		calibrate_flag = payload.getByte();
		xy_calibrate_step = payload.getByte();
		z_calibrate_step = payload.getByte();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public kslink_compass_calibrate(){
		msgid = KSLINK_COMPASS_CALIBRATE;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_compass_calibrate(MAVLinkPacket mavLinkPacket){
		// Decodes on construction, reading three bytes from the packet payload.
		this.msgid = KSLINK_COMPASS_CALIBRATE;
		unpack(mavLinkPacket.payload);		
	}

	
	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString(){
		return "KSLINK_COMPASS_CALIBRATE - calibrate_flag:"+calibrate_flag+" xy_calibrate_step:"+xy_calibrate_step+" z_calibrate_step:"+z_calibrate_step;
	}
	
}
