package com.demo.sdk;

import android.content.Context;

/**
 * Stand-in for the video module SDK's Module: the module's address and login, and its one Player.
 */
public class Module {
	private Context _context;
	private Enums.LogLevel _logLevel = Enums.LogLevel.INFO;
	private String _username;
	private String _password;
	private int _playerPort;
	private String _moduleIp;
	private final Player _player = new Player(this);

	public Module(Context context) {
		_context = context;
	}

	public void setContext(Context context) {
		_context = context;
	}

	public void setLogLevel(Enums.LogLevel level) {
		_logLevel = level;
	}

	public void setUsername(String username) {
		_username = username;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public void setPlayerPort(int port) {
		_playerPort = port;
	}

	public void setModuleIp(String ip) {
		_moduleIp = ip;
	}

	String getModuleIp() {
		return _moduleIp;
	}

	int getPlayerPort() {
		return _playerPort;
	}

	public Player getPlayer() {
		return _player;
	}
}
