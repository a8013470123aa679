/*
 * Builds an 18-byte power command and sends it over USB through the drone's MAV client; control
 * true sends id 1 and false sends id 2.
 */
package com.branoren.k1.connection.usb;

import com.branoren.k1.drone.Drone;

public class UsbControlPower {
	/**
	 * 控制指令编号
	 * */
	static int contorl_id;

	/**
	 * 发送开关机数据
	 */
	public static void sendControlMessage(Drone drone, boolean control) {
		if (control)
			contorl_id = 1;// 开机
		else
			contorl_id = 2; // 关机

		// Layout: three constant bytes, the id at offset 3, filler at offsets 4 to 16, and one
		// constant byte at 17.
		byte[] message = new byte[18];
		int index = 0;
		message[index++] = 0x01;
		message[index++] = 0x55;
		message[index++] = 0x68;
		message[index++] = (byte) contorl_id;

		// The loop runs 13 times and moves index from 4 to 17, so the final write lands on byte 17
		// and fills the array exactly.
		for (int i = index; i < 17; i++) {
			message[i] = (byte) 0xaa;
			index++;
		}

		message[index++] = 0x16;
		drone.getMavClient().sendUsbData(message);
	}
}
