/*
 * Replaces the app's Application under Robolectric so that every test starts from cleared state,
 * with the reset done before WsApplication's own onCreate.
 */
package com.selvezo.weishifm;

/**
 * Host emulation, not app code (robolectric.properties names it): Robolectric keeps one class
 * loader for all tests, so the app's singletons would outlive a test. Each test is a fresh process
 * here: the app's process-wide state is cleared, then WsApplication starts as on a device.
 */
public class TestWsApplication extends WsApplication {

	@Override
	public void onCreate() {
		AppHost.newProcess();
		super.onCreate();
	}
}
