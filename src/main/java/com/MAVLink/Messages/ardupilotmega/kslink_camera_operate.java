package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Camera-operate message whose whole payload is the single camera_state byte.
 */
public class kslink_camera_operate extends MAVLinkMessage{

    public static final int KSLINK_MSG_ID_CAMERA_OPERATE = 247;
	
	/**
	 * One byte, matching the single putByte in pack.
	 */
	public static final int MAVLINK_MSG_LENGTH = 1;
	private static final long serialVersionUID = KSLINK_MSG_ID_CAMERA_OPERATE;

	public byte camera_state;
	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return
	 */
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
		packet.msgid = KSLINK_MSG_ID_CAMERA_OPERATE;
		// Adding a field here means raising MAVLINK_MSG_LENGTH to match.
		packet.payload.putByte(camera_state);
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
	public kslink_camera_operate(){
		msgid = KSLINK_MSG_ID_CAMERA_OPERATE;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_camera_operate(MAVLinkPacket mavLinkPacket){
		// msgid comes from the constant, not the packet, and camera_state stays 0 after this
		// constructor because unpack reads no bytes.
		this.msgid = KSLINK_MSG_ID_CAMERA_OPERATE;
		unpack(mavLinkPacket.payload);		
	}

	
	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString(){
		return "KSLINK_MSG_ID_CAMERA_OPERATE - camera_state:"+camera_state;
	}
	
}
