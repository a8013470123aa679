package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

import java.util.Arrays;

/**
 * Camera-align-text message: one result byte followed by a six-byte text field, seven bytes in
 * all.
 */
public class kslink_camera_align_text extends MAVLinkMessage{

    public static final int KSLINK_MSG_ID_CAMERA_ALIGN_TEXT = 241;
	
	/**
	 * 1 byte for result plus 6 for textSSID; pack writes exactly this many bytes only while
	 * textSSID keeps length 6.
	 */
	public static final int MAVLINK_MSG_LENGTH = 7;
	private static final long serialVersionUID = KSLINK_MSG_ID_CAMERA_ALIGN_TEXT;

	public byte result;
	public byte [] textSSID = new byte[6];
	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return
	 */
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
		packet.msgid = KSLINK_MSG_ID_CAMERA_ALIGN_TEXT;
		// Wire order is result first, then textSSID in array order.
		packet.payload.putByte(result);
		for(int i = 0; i < textSSID.length; i++)
			packet.payload.putByte(textSSID[i]);
		return packet;
	}

	/**
	 * Decode a KSLINK_MSG_ID_CAMERA_ALIGN_TEXT message into this class fields;
	 * only the result is read
	 *
	 * @param payload The message to decode
	 */
	public void unpack(MAVLinkPayload payload) {
		payload.resetIndex();
		result = payload.getByte();
	}

	/**
	 * Copies up to 6 characters into textSSID, padding the rest with zeros
	 */
	public void setText( String text )
	{
        // Text longer than six characters is cut, and shorter text is zero-filled: "AB" gives A, B
        // and four zero bytes.
        int len = Math.min(text.length(),6);
        int i;
        for(i = 0; i < len; i++)
            textSSID[i] = (byte)text.charAt(i);
        for(; i < 6; i++)
            textSSID[i] = 0;
	}
	
	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public kslink_camera_align_text(){
		msgid = KSLINK_MSG_ID_CAMERA_ALIGN_TEXT;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 *
	 */
	public kslink_camera_align_text(MAVLinkPacket mavLinkPacket){
		this.msgid = KSLINK_MSG_ID_CAMERA_ALIGN_TEXT;
		unpack(mavLinkPacket.payload);		
	}

	
	/**
	 * Returns a string with the MSG name and data
	 */
	public String toString(){
		return "KSLINK_MSG_ID_CAMERA_ALIGN_TEXT - result:"+result+" textSSID:"+Arrays.toString(textSSID);
	}
	
}
