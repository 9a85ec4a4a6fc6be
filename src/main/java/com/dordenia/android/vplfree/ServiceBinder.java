package com.dordenia.android.vplfree;

import android.os.Binder;

/**
 * Hands the running StartService to the lock screen bound to it.
 */
final class ServiceBinder extends Binder {
	StartService service;

	ServiceBinder(StartService service) {
		this.service = service;
	}
}
