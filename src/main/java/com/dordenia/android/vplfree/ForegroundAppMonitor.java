package com.dordenia.android.vplfree;

/**
 * 前台应用监视: every 500 ms looks at the app in front. A protected app coming to the front
 * opens the lock screen for it; an app the lock screen let through is protected again once it
 * has left the front.
 */
final class ForegroundAppMonitor implements Runnable {
	private StartService service;

	ForegroundAppMonitor(StartService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		String name = service.getForegroundPackage();
		// only a change of the front app counts, so the lock screen opens once per visit
		if (!name.equals(service.currentApp)) {
			String previous = service.currentApp;
			service.currentApp = name;
			if (!previous.equals("") && !StartService.isProtectedApp(service, previous))
				service.protectApp(previous);
			if (service.appProtectEnabled && StartService.isProtectedApp(service, name)) {
				StartService.lastPackage = name;
				StartService.launchTestView(service);
			}
		}
		service.handler.postDelayed(this, 500L);
	}
}
