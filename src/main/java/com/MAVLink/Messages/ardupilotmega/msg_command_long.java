/*
 * Packs a command with seven float parameters into a 33-byte payload, or reads one back. Fields go
 * on the wire largest first: the floats, then the short command, then the single bytes. unpack
 * reads them in exactly that order. The packet gets no seq here; the connection stamps it at send
 * time.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Send a command with up to seven parameters to the MAV
 */
public class msg_command_long extends MAVLinkMessage{

	public static final int MAVLINK_MSG_ID_COMMAND_LONG = 76;
	/**
	 * 33 bytes: seven 4-byte floats (28), the 2-byte command and three single bytes.
	 */
	public static final int MAVLINK_MSG_LENGTH = 33;
	private static final long serialVersionUID = MAVLINK_MSG_ID_COMMAND_LONG;

	public float param1;
	public float param2;
	public float param3;
	public float param4;
	public float param5;
	public float param6;
	public float param7;
	/**
	 * Command ID, as defined by MAV_CMD enum.
	 */
	public short command;
	public byte target_system;
	public byte target_component;
	/**
	 * 0: First transmission of this command. 1-255: Confirmation transmissions (e.g. for kill command)
	 */
	public byte confirmation;

	/**
	 * Generates the payload for a mavlink message for a message of this type
	 * @return the packed message
	 */
	@Override
	public MAVLinkPacket pack(){
		MAVLinkPacket packet = new MAVLinkPacket();
		packet.len = MAVLINK_MSG_LENGTH;
		// Fixed sender ids stamped on every packet built here.
		packet.sysid = 255;
		packet.compid = 190;
		packet.msgid = MAVLINK_MSG_ID_COMMAND_LONG;
		// Each put advances the payload position, so this order is the wire layout: param1 at byte
		// 0, command at byte 28, target_system at byte 30.
		packet.payload.putFloat(param1);
		packet.payload.putFloat(param2);
		packet.payload.putFloat(param3);
		packet.payload.putFloat(param4);
		packet.payload.putFloat(param5);
		packet.payload.putFloat(param6);
		packet.payload.putFloat(param7);
		packet.payload.putShort(command);
		packet.payload.putByte(target_system);
		packet.payload.putByte(target_component);
		packet.payload.putByte(confirmation);
		return packet;
	}

	/**
	 * Decode a command_long message into this class fields
	 *
	 * @param payload The message to decode
	 */
	@Override
	public void unpack(MAVLinkPayload payload) {
		// Rewinds first, so unpacking a payload that was already read starts again at byte 0.
		payload.resetIndex();
		this.param1 = payload.getFloat();
		this.param2 = payload.getFloat();
		this.param3 = payload.getFloat();
		this.param4 = payload.getFloat();
		this.param5 = payload.getFloat();
		this.param6 = payload.getFloat();
		this.param7 = payload.getFloat();
		// A command number above 32767 comes back negative in this signed short, with the same
		// bits.
		this.command = payload.getShort();
		this.target_system = payload.getByte();
		this.target_component = payload.getByte();
		this.confirmation = payload.getByte();
	}

	/**
	 * Constructor for a new message, just initializes the msgid
	 */
	public msg_command_long(){
		msgid = MAVLINK_MSG_ID_COMMAND_LONG;
	}

	/**
	 * Constructor for a new message, initializes the message with the payload
	 * from a mavlink packet
	 */
	public msg_command_long(MAVLinkPacket mavLinkPacket){
		this.msgid = MAVLINK_MSG_ID_COMMAND_LONG;
		// Reads the payload as it stands; a packet shorter than 33 bytes yields zeros for the
		// missing fields.
		unpack(mavLinkPacket.payload);
	}

	/**
	 * Returns a string with the MSG name and data
	 */
	@Override
	public String toString(){
		// Shows only command, param1 and confirmation.
		return "MAVLINK_MSG_ID_COMMAND_LONG - command:"+command+" param1:"+param1+" confirmation:"+confirmation;
	}
}
