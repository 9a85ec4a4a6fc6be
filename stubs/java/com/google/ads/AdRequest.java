/*
 * Stand-in for the outside ad SDK (com.google.ads), written from this app's callers: no network,
 * no click-through. See README.md.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {

	final Set<String> keywords = new HashSet<String>();
	boolean ready = false;

	public void setKeywords(Set<String> keywords) {
		this.keywords.clear();
		this.keywords.addAll(keywords);
	}

	/** Closes the request for changes: it is ready to be loaded. */
	public AdRequest a() {
		ready = true;
		return this;
	}
}
