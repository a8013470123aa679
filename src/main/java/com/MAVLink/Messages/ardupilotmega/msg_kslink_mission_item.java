package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Mission item message of the kslink dialect.
 */
public class msg_kslink_mission_item extends MAVLinkMessage{

	    public static final int MSG_KSLINK_MISSION_ITEM = 9;
	    /**
	     * 18 bytes come from three 4-byte floats (12), one 2-byte short and four single bytes.
	     */
	    public static final int MAVLINK_MSG_LENGTH = 18;
	    private static final long serialVersionUID = MSG_KSLINK_MISSION_ITEM;


	    
	/**
	 * coordinate
	 */
	public float x;
	  
	/**
	 * coordinate
	 */
	public float y;
	  
	/**
	 * coordinate
	 */
	public float z;
	  
	/**
	 * PARAM1, see MAV_CMD enum
	 */
	public short param1;
	  
	/**
	 * waypoint ID
	 */
	public byte seq;
	  
	/**
	 * The scheduled action for the waypoint.
	 */
	public byte command;
	  
	/**
	 * the coordinate system of the waypoint.
	 */
	public byte frame;
	  
	/**
	 * false:0, true:1
	 */
	public byte current;
	

	    /**
	     * Generates the payload for a mavlink message for a message of this type
	     * @return the packed message
	     */
	    @Override
	    public MAVLinkPacket pack(){    	
	        MAVLinkPacket packet = new MAVLinkPacket();
	        packet.len = MAVLINK_MSG_LENGTH;
	        packet.msgid = MSG_KSLINK_MISSION_ITEM;
	              
	        // The order x, y, z, param1, then seq, command, frame, current is the payload layout;
	        // reordering these calls changes the bytes sent.
	        packet.payload.putFloat(x);      
	        packet.payload.putFloat(y);      
	        packet.payload.putFloat(z);      
	        packet.payload.putShort(param1);      
	        packet.payload.putByte(seq);
	        packet.payload.putByte(command);
	        packet.payload.putByte(frame);
	        packet.payload.putByte(current);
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
	    public msg_kslink_mission_item(){
	    	msgid = MSG_KSLINK_MISSION_ITEM;
		}
		
		/**
	     * Constructor for a new message, initializes the message with the payload
		 * from a mavlink packet
		 * 
		 */
	    public msg_kslink_mission_item(MAVLinkPacket mavLinkPacket){
	        // unpack ignores the payload, so a message built from a packet keeps every field at
	        // its default of zero.
	        this.msgid = MSG_KSLINK_MISSION_ITEM;
	        unpack(mavLinkPacket.payload);          
	    }
	
}
