package com.demo.sdk;

/**
 * Stand-in for the video module SDK's Player. It keeps the play/stop state and the stream it was
 * asked for; it decodes no video.
 */
public class Player {
	private final Module _module;
	private Enums.State _state = Enums.State.IDLE;
	private Enums.Pipe _pipe;
	private Enums.Transport _transport;
	private String _address;
	private int _timeout;
	private int _recordFrameRate;
	private DisplayView _displayView;

	Player(Module module) {
		_module = module;
	}

	public synchronized Enums.State getState() {
		return _state;
	}

	public synchronized void play(Enums.Pipe pipe, Enums.Transport transport) {
		_pipe = pipe;
		_transport = transport;
		_address = _module.getModuleIp() + ":" + _module.getPlayerPort();
		_state = Enums.State.PLAYING;
	}

	public synchronized void stop() {
		_state = Enums.State.IDLE;
	}

	public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	public void setRecordFrameRate(int rate) {
		_recordFrameRate = rate;
	}

	public void setDisplayView(DisplayView view) {
		_displayView = view;
	}
}
