package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * GPS message: latitude and longitude as 32-bit ints followed by a satellite count byte.
 */
public class msg_gps_raw_int extends MAVLinkMessage
{

	public static final int MAVLINK_MSG_ID_GPS_RAW_INT = 24;
	/**
	 * 4 bytes for lat, 4 for lon and 1 for satellites_visible = 9.
	 */
	public static final int MAVLINK_MSG_LENGTH = 9;
	private static final long serialVersionUID = MAVLINK_MSG_ID_GPS_RAW_INT;

	public int lat;
    	public int lon;
    	/**
    	 * Signed byte; counts above 127 read as negative unless masked with 0xFF.
    	 */
    	public byte satellites_visible;
	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return
	 */
	public MAVLinkPacket pack()
	{
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
                // Same fixed sender IDs as the attitude message, system 255 and component 190.
                packet.sysid = 255;
                packet.compid = 190;
		packet.msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
                // Written as lat, lon, then satellite count; unpack reads in the same order, so
                // both must change together.
                packet.payload.putInt(lat);
                packet.payload.putInt(lon);
                packet.payload.putByte(satellites_visible);
		return packet;
	}

	/**
	 * Decode a MAVLINK_MSG_ID_GPS_RAW_INT message into this class fields
	 *
	 * @param payload The message to decode
	 */
	public void unpack(MAVLinkPayload payload)
	{
		payload.resetIndex();
		lat = payload.getInt();
 		lon = payload.getInt();
	 	satellites_visible = payload.getByte();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public msg_gps_raw_int()
	{
		msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public msg_gps_raw_int(MAVLinkPacket mavLinkPacket)
	{
		this.msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
		unpack(mavLinkPacket.payload);
	}


	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString()
	{
		return "MAVLINK_MSG_ID_GPS_RAW_INT" + "-lat:"+ lat + " lon:" + lon + " satellites_visible:" + satellites_visible ;
	}
}
