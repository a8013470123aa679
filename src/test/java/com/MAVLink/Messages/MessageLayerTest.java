/*
 * Encodes a heartbeat, feeds it byte by byte through Parser and unpacks the result. The tests
 * check that the fields survive the round trip and that a frame with a bad checksum is skipped
 * without breaking the next one.
 */
package com.MAVLink.Messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;

import org.junit.Test;

public class MessageLayerTest {

	/**
	 * Returns the last packet the parser completed from frame, or null if no byte completed one.
	 */
	private static MAVLinkPacket feed(Parser parser, byte[] frame) {
		MAVLinkPacket result = null;
		for (byte b : frame) {
			MAVLinkPacket p = parser.parse_char(b);
			if (p != null) {
				result = p;
			}
		}
		return result;
	}

	private static byte[] heartbeatFrame() {
		msg_heartbeat hb = new msg_heartbeat();
		hb.custom_mode = ApmModes.ROTOR_RTL.getNumber();
		hb.voltage_battery = 1180;
		hb.base_mode = (byte) 0x81;
		hb.system_status = 4;
		return hb.pack().encodePacket();
	}

	@Test
	public void heartbeatRoundTripsThroughFramingParserAndFactory() {
		byte[] frame = heartbeatFrame();
		assertEquals(6 + 8 + 2, frame.length);
		MAVLinkMessage msg = feed(new Parser(), frame).unpack();
		assertTrue(msg instanceof msg_heartbeat);
		msg_heartbeat hb = (msg_heartbeat) msg;
		assertEquals(ApmModes.ROTOR_RTL, ApmModes.getMode(hb.custom_mode));
		assertEquals(1180, hb.voltage_battery);
		assertEquals((byte) 0x81, hb.base_mode);
		assertEquals(4, hb.system_status);
	}

	@Test
	public void corruptedCrcIsDroppedAndTheNextFrameStillParses() {
		Parser parser = new Parser();
		byte[] bad = heartbeatFrame();
		// Flipping bits in the last byte spoils the checksum, so no packet may come out.
		bad[bad.length - 1] ^= 0x5A;
		assertNull(feed(parser, bad));
		// The same parser must accept a fresh frame, which shows it recovers after the rejected
		// one.
		MAVLinkPacket good = feed(parser, heartbeatFrame());
		assertEquals(msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT, good.msgid);
	}
}
