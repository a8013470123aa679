/*
 * Sends a fixed four-byte sequence straight through sendUsbData rather than as a packed MAVLink
 * message.
 */
package com.branoren.k1.MAVLink;

import com.branoren.k1.drone.Drone;

public class ModuleHeartbeat {

    public static void sendModHeartbeat(Drone drone) {


        byte[] bytes = new byte[4] ;
        int i = 0 ;
        bytes[i++] = 0x01 ;
        bytes[i++] = 0x55 ;
        bytes[i++] = (byte)0xFF ;
        bytes[i++] = (byte)0xFF ;
        drone.getMavClient().sendUsbData(bytes);
    }
}
