/*
 * Base of every mission item. It keeps the owning Mission and starts each packed message with its
 * frame; subclasses add coordinates and a command.
 */
package com.branoren.k1.mission;

import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_item;

public abstract class MissionItem {
	protected Mission mission;

	public MissionItem(Mission mission) {
		this.mission = mission;
	}

	/**
	 * The item as sent to the drone; seq is set when the mission is written.
	 */
	public msg_kslink_mission_item packMissionItem() {
		msg_kslink_mission_item msg = new msg_kslink_mission_item();
		msg.frame = 3; // MAV_FRAME_GLOBAL_RELATIVE_ALT
		return msg;
	}
}
