package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Takeoff message of the kslink dialect.
 */
public class msg_kslink_takeoff extends MAVLinkMessage{

	    public static final int MSG_KSLINK_ID_TAKEOFF = 8;
	    /**
	     * One byte, because takeoff_height is the only payload field.
	     */
	    public static final int MAVLINK_MSG_LENGTH = 1;
	    private static final long serialVersionUID = MSG_KSLINK_ID_TAKEOFF;


	    
	/**
	 * Takeoff height
	 */
	public byte takeoff_height;
	  

	    /**
	     * Generates the payload for a mavlink message for a message of this type
	     * @return the packed message
	     */
	    @Override
	    public MAVLinkPacket pack(){    	
	        MAVLinkPacket packet = new MAVLinkPacket();
	        packet.len = MAVLINK_MSG_LENGTH;
	        packet.msgid = MSG_KSLINK_ID_TAKEOFF;
	              
	        // The byte is signed, so only -128 to 127 fit; a height above 127 wraps to a negative
	        // value when cast in.
	        packet.payload.putByte(takeoff_height);      
	        return packet;
	    }

	    /**
	     * Decoding is not supported for this message; the payload is ignored.
	     *
	     * @param payload The message to decode
	     */
	    @Override
	    public void unpack(MAVLinkPayload payload) {    	
	    }

	    /**
	     * Constructor for a new message, just initializes the msgid
	     */
	    public msg_kslink_takeoff(){
	    	msgid = MSG_KSLINK_ID_TAKEOFF;
		}
		
		/**
	     * Constructor for a new message, initializes the message with the payload
		 * from a mavlink packet
		 * 
		 */
	    public msg_kslink_takeoff(MAVLinkPacket mavLinkPacket){
	        // The payload is not decoded, so takeoff_height stays 0 after this constructor.
	        this.msgid = MSG_KSLINK_ID_TAKEOFF;
	        unpack(mavLinkPacket.payload);          
	    }
	
}
