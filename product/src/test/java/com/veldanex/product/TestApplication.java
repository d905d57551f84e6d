/*
 * Runs this fragment's tests inside a live workbench. start launches a watchdog, then runs the
 * workbench with an advisor whose postStartup starts a runner thread. The runner calls runTests,
 * stores the failure count in failed, then asks the UI thread to close dialogs and the workbench.
 * That ends createAndRunWorkbench, so start can dispose the display and return.
 */
package com.veldanex.product;

import com.veldanex.product.app.ApplicationWorkbenchAdvisor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Test runner: starts the workbench with the program's own advisor and, once it is up, runs every *Test class of
 * this fragment with JUnit, prints "N passed, N failed" and returns the number of failures as exit code.
 */
public class TestApplication implements IApplication {

	/**
	 * Starts at 1, so a workbench that closes before the runner stores its count still exits as
	 * failed. It is volatile because the runner thread writes it and the main thread reads it.
	 */
	private volatile int failed = 1;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		Thread watchdog = new Thread(() -> {
			try {
				// After 15 minutes the watchdog prints every thread's stack and halts the JVM with
				// status 1. Nothing interrupts it, so it stops with the JVM only because it is a
				// daemon.
				Thread.sleep(15 * 60 * 1000);
				Thread.getAllStackTraces().forEach((t, stack) -> {
					System.out.println(t);
					for (StackTraceElement e : stack) {
						System.out.println("\tat " + e);
					}
				});
				System.out.println("0 passed, 1 failed: timeout");
				Runtime.getRuntime().halt(1);
			} catch (InterruptedException e) {
				// finished in time
			}
		});
		watchdog.setDaemon(true);
		watchdog.start();
		PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
			@Override
			public void postStartup() {
				// Tests run off the UI thread because UI's helpers sleep and wait on syncExec and
				// asyncExec, which needs the event loop on the UI thread to keep running.
				Thread runner = new Thread(() -> {
					failed = runTests();
					display.asyncExec(() -> {
						UI.closeDialogs();
						PlatformUI.getWorkbench().close();
					});
				});
				runner.setDaemon(true);
				runner.start();
			}
		});
		display.dispose();
		// EXIT_OK only when no test failed. Any other count, e.g. 3 failures, gives exit code 1.
		return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private int runTests() {
		try {
			Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
			List<Class<?>> classes = new ArrayList<Class<?>>();
			Enumeration<URL> entries = bundle.findEntries("com", "*Test.class", true);
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				// Turns "/com/veldanex/product/ActivatorTest.class" into
				// "com.veldanex.product.ActivatorTest". It drops the leading slash and the six
				// characters of ".class", then replaces slashes with dots.
				classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
			Result result = new JUnitCore().run(classes.toArray(new Class<?>[0]));
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
			}
			System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, "
				+ result.getFailureCount() + " failed");
			return result.getFailureCount();
		} catch (Throwable e) {
			e.printStackTrace();
			System.out.println("0 passed, 1 failed");
			return 1;
		}
	}

	public void stop() {
	}
}
