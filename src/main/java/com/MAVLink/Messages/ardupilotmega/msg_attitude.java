package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Attitude message of three signed 16-bit values, roll, pitch and yaw, six bytes in all.
 */
public class msg_attitude extends MAVLinkMessage
{

	public static final int MAVLINK_MSG_ID_ATTITUDE = 30;
	/**
	 * 3 shorts of 2 bytes each = 6.
	 */
	public static final int MAVLINK_MSG_LENGTH = 6;
	private static final long serialVersionUID = MAVLINK_MSG_ID_ATTITUDE;

	public short roll;
    public short pitch;
    public short yaw;
	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return
	 */
	public MAVLinkPacket pack()
	{
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
                // Sender IDs are fixed at system 255 and component 190 on every packed attitude
                // message.
                packet.sysid = 255;
                packet.compid = 190;
		packet.msgid = MAVLINK_MSG_ID_ATTITUDE;
                // The write order roll, pitch, yaw must match the read order in unpack.
                packet.payload.putShort(roll);
                packet.payload.putShort(pitch);
                packet.payload.putShort(yaw);
		return packet;
	}

	/**
	 * Decode a MAVLINK_MSG_ID_ATTITUDE message into this class fields
	 *
	 * @param payload The message to decode
	 */
	public void unpack(MAVLinkPayload payload)
	{
		payload.resetIndex();
                // Values are read back as signed shorts, in the range -32768 to 32767.
                roll = payload.getShort();
                pitch = payload.getShort();
                yaw = payload.getShort();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public msg_attitude()
	{
		msgid = MAVLINK_MSG_ID_ATTITUDE;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public msg_attitude(MAVLinkPacket mavLinkPacket)
	{
		this.msgid = MAVLINK_MSG_ID_ATTITUDE;
		unpack(mavLinkPacket.payload);
	}


	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString()
	{
		return "MAVLINK_MSG_ID_ATTITUDE" + " - roll:"+ roll + " pitch:" + pitch +" yaw:" + yaw ;
	}
}
