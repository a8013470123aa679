/*
 * Rebuilds MAVLink 1 packets from a byte stream, with one state per header field. The state
 * carries over between calls, so a frame may span several datagrams.
 */
package com.MAVLink.Messages;

/**
 * Byte-at-a-time MAVLink 1 parser: feed each received byte to parse_char, which returns a packet
 * when a whole frame with a good CRC has arrived, and null otherwise. A frame with a bad CRC is
 * dropped.
 */
public class Parser {
	private enum Stage { IDLE, LEN, SEQ, SYSID, COMPID, MSGID, PAYLOAD, CRC1, CRC2 }

	private Stage stage = Stage.IDLE;
	private final byte[] frame = new byte[MAVLinkPacket.HEADER_LEN + MAVLinkPayload.MAX_PAYLOAD_SIZE + 2];
	private int count;
	private MAVLinkPacket packet;
	private int crcLow;

	public MAVLinkPacket parse_char(int c) {
		// UdpConnection passes signed bytes, so -2 becomes 0xFE here.
		c &= 0xFF;
		switch (stage) {
		case IDLE:
			// Any other byte is skipped, which lets the parser resync after noise.
			if (c == MAVLinkPacket.MAVLINK_STX) {
				packet = new MAVLinkPacket();
				count = 0;
				frame[count++] = (byte) c;
				stage = Stage.LEN;
			}
			return null;
		case LEN:
			packet.len = c;
			stage = Stage.SEQ;
			break;
		case SEQ:
			packet.seq = c;
			stage = Stage.SYSID;
			break;
		case SYSID:
			packet.sysid = c;
			stage = Stage.COMPID;
			break;
		case COMPID:
			packet.compid = c;
			stage = Stage.MSGID;
			break;
		case MSGID:
			packet.msgid = c;
			stage = packet.len == 0 ? Stage.CRC1 : Stage.PAYLOAD;
			break;
		case PAYLOAD:
			packet.payload.add((byte) c);
			if (packet.payload.size() == packet.len) {
				stage = Stage.CRC1;
			}
			break;
		case CRC1:
			crcLow = c;
			stage = Stage.CRC2;
			return null;
		case CRC2:
			stage = Stage.IDLE;
			// The low byte comes first: 0x34 then 0x12 gives 0x1234.
			int crc = crcLow | (c << 8);
			// count - 1 is 5 + len, the same span that encodePacket sums. On a mismatch the frame
			// is dropped and the search for 0xFE resumes with the next byte.
			return crc == MAVLinkPacket.crc(frame, 1, count - 1) ? packet : null;
		}
		frame[count++] = (byte) c;
		return null;
	}
}
