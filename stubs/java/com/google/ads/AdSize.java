/*
 * Stand-in for the outside ad SDK (com.google.ads), written from this app's callers: no network,
 * no click-through. See README.md.
 */
package com.google.ads;

public final class AdSize {

	/** The banner size the app asks for. */
	public static final AdSize a = new AdSize(320, 50);

	final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
