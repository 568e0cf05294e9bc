/*
 * Plain record of an error report: flag, trace text, device and extra info.
 */
package com.garvibex.droid.model;

public class ErrorModel {
	public boolean hasError;

	public String trace;

	public String device;

	public String info;
}
