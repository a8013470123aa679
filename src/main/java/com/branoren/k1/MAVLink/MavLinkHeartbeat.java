/*
 * Sends the same heartbeat packet on every call; it is built once when the class loads. A null
 * drone sends nothing.
 */
package com.branoren.k1.MAVLink;

import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;
import com.branoren.k1.drone.Drone;

public class MavLinkHeartbeat {

    private static final msg_heartbeat sMsg = new msg_heartbeat();
    private static final MAVLinkPacket sMsgPacket = sMsg.pack();

    public static void sendMavHeartbeat(Drone drone) {
        if (drone != null) {
            drone.getMavClient().sendMavPacket(sMsgPacket);
        }
    }
}
