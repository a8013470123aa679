/*
 * A mission item that packs as a return-to-launch command with no coordinates;
 * Mission.isLastItemRTL looks for it as the last item.
 */
package com.branoren.k1.mission.waypoints;

import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_item;
import com.branoren.k1.mission.Mission;
import com.branoren.k1.mission.MissionItem;

public class ReturnToHome extends MissionItem {

	public ReturnToHome(Mission mission) {
		super(mission);
	}

	@Override
	public msg_kslink_mission_item packMissionItem() {
		msg_kslink_mission_item msg = super.packMissionItem();
		msg.command = 20; // MAV_CMD_NAV_RETURN_TO_LAUNCH
		return msg;
	}
}
