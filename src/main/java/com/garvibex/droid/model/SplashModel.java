/*
 * Serializable splash entry: show flag, image, title and a type/value pair.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class SplashModel implements Serializable {

	public boolean show;

	public String image;

	public String title;

	public String value;

	public String type;
}
