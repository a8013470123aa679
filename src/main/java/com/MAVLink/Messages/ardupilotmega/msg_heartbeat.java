package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * The heartbeat message shows that a system is present and responding. The type of the MAV and Autopilot hardware allow the receiving system to treat further messages from this system appropriate (e.g. by laying out the user interface based on the autopilot).
*/
public class msg_heartbeat extends MAVLinkMessage{

	public static final int MAVLINK_MSG_ID_HEARTBEAT = 0;
	/**
	 * 8 bytes is the sum of the packed fields: 4 for custom_mode, 2 for voltage_battery, and 1
	 * each for base_mode and system_status.
	 */
	public static final int MAVLINK_MSG_LENGTH = 8;
	private static final long serialVersionUID = MAVLINK_MSG_ID_HEARTBEAT;


	      
    public int custom_mode; 
      
    /**
     * Voltage/10 Battery Heartbeat
     */
    public short voltage_battery;
      
    public byte base_mode; 
      
    /**
     * system status flag, see MAV_STATE ENUM
     */
    public byte system_status; 
    
    /**
     * Generates the payload for a mavlink message for a message of this type
     * @return the packed message
     */
    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Every heartbeat packed here carries system ID 255 and component ID 190, whatever the
        // fields hold.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_HEARTBEAT;
              
        // This write order is the payload layout; unpack reads in the same order, so both must
        // change together.
        packet.payload.putInt(custom_mode);      
        packet.payload.putShort(voltage_battery);      
        packet.payload.putByte(base_mode);      
        packet.payload.putByte(system_status);      
        
        return packet;
    }

    /**
     * Decode a heartbeat message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds the read position so decoding starts at byte 0 even if the payload was read
        // before.
        payload.resetIndex();          
        this.custom_mode = payload.getInt();
        this.voltage_battery = payload.getShort();
        this.base_mode = payload.getByte();
        this.system_status = payload.getByte();
        
    }
    
    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_heartbeat(){
		msgid = MAVLINK_MSG_ID_HEARTBEAT;
	}
	
	/**
     * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 * 
	 */
    public msg_heartbeat(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_HEARTBEAT;
        unpack(mavLinkPacket.payload);          
    }

    
    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        // Values print signed, so a byte field above 127 shows as negative.
        return "MAVLINK_MSG_ID_HEARTBEAT - custom_mode:"+custom_mode+" voltage_battery:"+(int) voltage_battery+" base_mode:"+(int) base_mode+" system_status:"+(int) system_status;
    }

}
