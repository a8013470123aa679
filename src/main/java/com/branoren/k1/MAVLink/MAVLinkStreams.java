/*
 * Declares two callback interfaces for a connection: one for sending MAVLink packets or raw USB
 * bytes and controlling the link, and one for receiving messages and connect or disconnect events.
 */
package com.branoren.k1.MAVLink;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;

public class MAVLinkStreams {
	public interface MAVLinkOutputStream {

		public void sendMavPacket(MAVLinkPacket pack);

		public boolean isConnected();
		
		public void queryConnectionState(); 
		
		public void toggleConnectionState();

		public void sendUsbData(byte[] data) ;
	}

	public interface MavlinkInputStream {

		public void notifyReceivedData(MAVLinkMessage msg);

		public void notifyConnected();

		public void notifyDisconnected();
	}

}
