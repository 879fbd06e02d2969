package com.ixsatro.gameshow.model;

/**
 * One entry of the level group (the choices for nature).
 */
public class Level {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
