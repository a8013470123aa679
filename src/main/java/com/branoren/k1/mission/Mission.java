/*
 * Keeps the mission items in order and writes them to the drone. sendMissionToAPM packs every item
 * and hands the messages to the waypoint manager. Each write acknowledgement then sets the
 * progress percentage, and the completion call marks the mission as written and raises
 * MISSION_WP_COMPLETE. setWriteState(false) zeroes the progress for a new write.
 */
package com.branoren.k1.mission;

import com.MAVLink.Messages.ardupilotmega.kslink_mission_write_ack;
import com.MAVLink.Messages.ardupilotmega.msg_kslink_mission_item;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneVariable;
import com.branoren.k1.mission.waypoints.ReturnToHome;

import java.util.ArrayList;
import java.util.List;

/**
 * The planned items, in flight order, and the progress of writing them to the drone.
 */
public class Mission extends DroneVariable {
	private final List<MissionItem> items = new ArrayList<MissionItem>();
	private int writeCount;
	private int writeProgress;
	private boolean written;

	public Mission(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * The live list.
	 */
	public List<MissionItem> getItems() {
		return items;
	}

	public void addMissionItem(MissionItem item) {
		items.add(item);
	}

	public void removeWaypoint(MissionItem item) {
		// Removes only the first item equal to the argument; Waypoints are equal by value, so an
		// equal copy removes the stored one.
		items.remove(item);
	}

	public void removeWaypoints(List<MissionItem> list) {
		// A copy, since the caller may pass getItems() itself.
		items.removeAll(new ArrayList<MissionItem>(list));
	}

	public void replace(MissionItem oldItem, MissionItem newItem) {
		// indexOf uses equals, so the first equal item is replaced; an item that is not in the
		// list leaves the list unchanged.
		int index = items.indexOf(oldItem);
		if (index != -1) {
			items.set(index, newItem);
		}
	}

	public boolean isLastItemRTL() {
		return !items.isEmpty() && items.get(items.size() - 1) instanceof ReturnToHome;
	}

	public void sendMissionToAPM() {
		List<msg_kslink_mission_item> msgs = new ArrayList<msg_kslink_mission_item>();
		for (MissionItem item : items) {
			msgs.add(item.packMissionItem());
		}
		// writeCount is the divisor for acknowledgement progress, so it must be set before any
		// acknowledgement for this write arrives.
		writeCount = msgs.size();
		myDrone.getWaypointManager().writeWaypoints(msgs);
	}

	/**
	 * Percent of the items acknowledged, 0..100.
	 */
	public int getWriteProgress() {
		return writeProgress;
	}

	public void setWriteState(boolean written) {
		this.written = written;
		if (!written) {
			writeProgress = 0;
		}
	}

	public void onWriteWaypoints(kslink_mission_write_ack ack) {
		// Example: with 4 items, the acknowledgement for index 1 gives (1 + 1) * 100 / 4 = 50.
		// Integer division rounds down, so index 0 of 3 items gives 33.
		writeProgress = (ack.index + 1) * 100 / writeCount;
	}

	public void onWriteWaypointsComplete() {
		setWriteState(true);
		// Set after setWriteState(true), which zeroes the progress only when passed false, so the
		// progress ends at 100 even if an acknowledgement was missed.
		writeProgress = 100;
		myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.MISSION_WP_COMPLETE);
	}
}
