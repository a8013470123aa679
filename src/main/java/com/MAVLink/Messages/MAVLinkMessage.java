/*
 * Common base that lets the parser and the link pass any message type around by its msgid, and
 * pack or unpack it.
 */
package com.MAVLink.Messages;

import java.io.Serializable;

/**
 * Base of every message class: the id, and the conversion to and from a packet.
 */
public abstract class MAVLinkMessage implements Serializable {
	private static final long serialVersionUID = -1L;

	public int msgid;

	public abstract MAVLinkPacket pack();

	public abstract void unpack(MAVLinkPayload payload);
}
