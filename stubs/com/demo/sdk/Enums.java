package com.demo.sdk;

/**
 * Stand-in for the video module SDK's enums: the values TakePicFragment names.
 */
public class Enums {
	public enum LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

	public enum Pipe { H264_PRIMARY, H264_SECONDARY }

	public enum State { IDLE, PLAYING }

	public enum Transport { UDP, TCP }
}
