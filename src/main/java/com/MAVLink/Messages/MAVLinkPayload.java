/*
 * Holds a message payload in a fixed 255-byte little-endian buffer, which pack and Parser write
 * and unpack reads back.
 */
package com.MAVLink.Messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A message's payload bytes, little-endian as on the wire. The put methods append; the get
 * methods read from an index that resetIndex rewinds.
 */
public class MAVLinkPayload {
	public static final int MAX_PAYLOAD_SIZE = 255;

	public final ByteBuffer payload = ByteBuffer.allocate(MAX_PAYLOAD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
	private int index;

	public int size() {
		// This is the buffer's write position, so it counts the bytes put or added so far.
		return payload.position();
	}

	public void add(byte c) {
		payload.put(c);
	}

	public void resetIndex() {
		// Moves only the read index; the written bytes and size() stay as they are.
		index = 0;
	}

	public byte getByte() {
		// An absolute read past size() but inside 255 returns the buffer's zero fill; a read past
		// 255 throws.
		return payload.get(index++);
	}

	public short getShort() {
		short value = payload.getShort(index);
		index += 2;
		return value;
	}

	public int getInt() {
		int value = payload.getInt(index);
		index += 4;
		return value;
	}

	public float getFloat() {
		float value = payload.getFloat(index);
		index += 4;
		return value;
	}

	public void putByte(byte data) {
		payload.put(data);
	}

	public void putShort(short data) {
		payload.putShort(data);
	}

	public void putInt(int data) {
		payload.putInt(data);
	}

	public void putFloat(float data) {
		payload.putFloat(data);
	}
}
