/*
 * Keeps the camera, coach, operate-mode and pairing state reported by the vehicle, and builds the
 * outgoing kslink messages that command them. Incoming values arrive through the set...State and
 * setMateResult setters, which fire drone events. Outgoing commands are packed and sent through
 * the drone's MAVLink stream.
 */
package com.branoren.k1.drone.variables;

import com.MAVLink.Messages.ardupilotmega.kslink_camera_align_text;
import com.MAVLink.Messages.ardupilotmega.kslink_camera_operate;
import com.MAVLink.Messages.ardupilotmega.kslink_telemetry_config;
import com.branoren.k1.drone.Drone;
import com.branoren.k1.drone.DroneInterfaces;
import com.branoren.k1.drone.DroneVariable;

public class Camera extends DroneVariable{

	/**
	 * Not range-checked; the COACH_* constants name the values 0, 1 and 2.
	 */
	private int coach_state;
	public static final int COACH_OFF = 0;
	public static final int COACH_SLAVE = 1;
	public static final int COACH_MASTER = 2;	
	private int camera_state;
	/**
	 * Starts at 1, so setCoachMode sends operate_mode 1 until setOperateState stores another
	 * value.
	 */
	private int operate_mode = 1;
	/**
	 * Public, so a direct write changes it without firing MATE.
	 */
	public int mate_result;
	
	public Camera(Drone myDrone) {
		super(myDrone);
	}
	
	public int getCoachState() {
		return coach_state;
	}
	
	public int getOperateState() {
		return operate_mode;
	}
	
	public boolean isRecording() {
		return camera_state == 1;
	}
	
	public void setCameraState(int camState) {
		// The change check suppresses repeated RECORDING events when the vehicle keeps reporting
		// the same state.
		if (camera_state != camState) {
			camera_state = camState;
			myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.RECORDING);
		}
	}
	
	/**
	 * No change check here, so COACH fires on every call, even when the value repeats.
	 */
	public void setCoachState(int coaState) {
		coach_state = coaState;
		myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.COACH);
	}
	
	public void setOperateState(int opeState) {
		operate_mode = opeState;
		myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.OPERATE);
	}
	
	public void setMateResult(int result) {
		if (mate_result != result) {
			mate_result = result;
			myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.MATE);
		}
	}

	public boolean isMateSucceed() {
		return mate_result==1;
	}
	
	public void StartMatch(String strNum) {
		// Reset without an event. After this, setMateResult(0) stays silent, while
		// setMateResult(1) fires MATE.
		mate_result = 0;
		kslink_camera_align_text msg = new kslink_camera_align_text();
		msg.result = (byte) mate_result;
		msg.setText(strNum);
		myDrone.getMavClient().sendMavPacket(msg.pack());
	}
	
	public void setTakePhoto() {
		kslink_camera_operate msg = new kslink_camera_operate();
		msg.camera_state = 0;
		myDrone.getMavClient().sendMavPacket(msg.pack());
	}
	
	public void setVideo() {
		kslink_camera_operate msg = new kslink_camera_operate();
		msg.camera_state = 1;
		myDrone.getMavClient().sendMavPacket(msg.pack());
	}

	public void setOperateMode(boolean isUSMode) {
		kslink_telemetry_config msg = new kslink_telemetry_config();
		// The flag maps true to 1 and false to 0. The local operate_mode is not updated here; only
		// setOperateState changes it.
		msg.operate_mode = (byte) (isUSMode ? 1:0);
		// The message carries both fields, so the stored coach state is resent to keep it
		// unchanged.
		msg.coach_state = (byte) coach_state;
		myDrone.getMavClient().sendMavPacket(msg.pack());
	}

	public void setCoachMode(int CoachState) {
		kslink_telemetry_config msg = new kslink_telemetry_config();
		// Mirrors setOperateMode by resending the stored operate mode next to the new coach state.
		msg.operate_mode = (byte) operate_mode;
		msg.coach_state = (byte) CoachState;
		myDrone.getMavClient().sendMavPacket(msg.pack());
	}
}
