/*
 * Maps each kslink return-ack message to a fixed Chinese alert text and keeps it as the latest
 * message. It then fires ARM_MSG_ACK so that listeners can read that text through getMsg.
 */
package com.branoren.k1.drone.variables;

import com.MAVLink.Messages.ardupilotmega.kslink_message_return_ack;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneVariable;

public class KsMessage extends DroneVariable {
	private static final String REMOTE_CONTROL = "飞行器遥控器未校准";
	private static final String BAROMETER_EXCEPTION = "飞行器气压计异常";
	private static final String MAGNETIC_COMPASS = "飞行器磁罗盘未校准";
	
	private static final String GPS_FAULT ="飞行器GPS故障";
	private static final String GPS_NO_LOCATION ="飞行器GPS未定位";
	private static final String GPS_LOCATION_LOW="飞行器GPS精度太低";
	private static final String GPS_DISARM_FAIL = "飞行器非P-GPS模式下不能解锁";
	private static final String DISARM_FAIL = "飞行器未达到解锁条件";
	
	private static final String FENCE_TOUCH = "飞行器已触碰围栏";
	
	private static final String BATTERY_LOW_RTL = "飞行器电量过低，准备返航";
	private static final String BATTERY_LOW_LAND = "飞行器电量过低，准备降落";

	/**
	 * Last mapped text. It is null until the first matching ack arrives, and a code with no match
	 * leaves the earlier text in place.
	 */
	private String msg_ack;

	public KsMessage(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * Returns null before any matching ack has arrived.
	 */
	public String getMsg() {
		return msg_ack;
	}

	/**
	 * Chooses the text by message_type first, then by message_data. For example, type 1 with data
	 * 6 gives GPS_NO_LOCATION, while type 1 with data 4 matches no branch.
	 */
	public void setMsgTypeValue(kslink_message_return_ack msg) {
		// message_type 1: pre-arm errors, 2: fence breach, 3: low battery
		if (msg.message_type == 1) {
			if (msg.message_data == 1) {
				msg_ack = REMOTE_CONTROL;
			} else if (msg.message_data == 2) {
				msg_ack = BAROMETER_EXCEPTION;
			} else if (msg.message_data == 3) {
				msg_ack = MAGNETIC_COMPASS;
			} else if (msg.message_data == 6) {
				msg_ack = GPS_NO_LOCATION;
			} else if (msg.message_data == 7) {
				msg_ack = GPS_LOCATION_LOW;
			} else if (msg.message_data == 8) {
				msg_ack = GPS_DISARM_FAIL;
			} else if (msg.message_data == 9) {
				msg_ack = DISARM_FAIL;
			}else if (msg.message_data == 5) {
				msg_ack = GPS_FAULT;
			}
		} else if (msg.message_type == 2) {
			if (msg.message_data == 1) {
				msg_ack = FENCE_TOUCH;
			}
		} else if (msg.message_type == 3) {
			if (msg.message_data == 1) {
				msg_ack = BATTERY_LOW_RTL;
			} else if (msg.message_data == 2) {
				msg_ack = BATTERY_LOW_LAND;
			}
		}
		 
		// Fires even when no code matched, so listeners may read a repeated earlier message.
		myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.ARM_MSG_ACK);
	}

}
