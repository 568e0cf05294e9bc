/*
 * Serializable set of three push settings: push, sound and vibrate flags.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class PushModel implements Serializable {
	public boolean push;

	public boolean sound;

	public boolean vibrate;
}
