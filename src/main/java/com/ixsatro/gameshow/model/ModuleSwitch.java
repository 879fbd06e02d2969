package com.ixsatro.gameshow.model;

/**
 * One module switch: on is 1 (on) or 0 (off).
 */
public class ModuleSwitch {

	private int module;
	private int on;

	public int getModule() {
		return module;
	}

	public int getOn() {
		return on;
	}

}
