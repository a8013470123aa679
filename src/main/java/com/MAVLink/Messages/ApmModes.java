/*
 * Maps copter flight-mode numbers to constants with display labels, and maps numbers back to
 * constants.
 */
package com.MAVLink.Messages;

/**
 * Copter flight modes, each with the number it has in a heartbeat's custom_mode.
 */
public enum ApmModes {
	ROTOR_STABILIZE(0, "Stabilize"),
	ROTOR_AUTO(3, "Auto"),
	ROTOR_GUIDED(4, "Guided"),
	ROTOR_LOITER(5, "Loiter"),
	ROTOR_RTL(6, "RTL"),
	ROTOR_LAND(9, "Land"),
	UNKNOWN(-1, "Unknown");

	private final int number;
	/**
	 * This is the display label; Enum's own name() still returns the constant, such as ROTOR_AUTO,
	 * not Auto.
	 */
	private final String name;

	ApmModes(int number, String name) {
		this.number = number;
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	/** The mode for a heartbeat's custom_mode; UNKNOWN for a number not listed. */
	public static ApmModes getMode(int number) {
		// Scans values() in order: 5 gives ROTOR_LOITER, and 2 falls through to UNKNOWN.
		for (ApmModes mode : values()) {
			if (mode.number == number) {
				return mode;
			}
		}
		return UNKNOWN;
	}
}
