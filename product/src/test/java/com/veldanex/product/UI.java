package com.veldanex.product;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Drives the running workbench from the test thread: reads and writes through syncExec, clicks through asyncExec
 * (a click may open a modal dialog), finds shells by title and widgets by type or text.
 */
public class UI {

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static <T> T sync(Callable<T> callable) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		display().syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Throwable e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw new RuntimeException(error.get());
		}
		return result.get();
	}

	public static void run(Runnable runnable) {
		sync(() -> {
			runnable.run();
			return null;
		});
	}

	/** Runs the job later on the UI thread, for anything that may open a modal dialog. */
	public static void async(Runnable runnable) {
		display().asyncExec(runnable);
	}

	public static IWorkbenchPage page() {
		return sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	/** Executes a command of plugin.xml as the menu does. */
	public static void command(String id) {
		async(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Waits for the visible shell with this title. */
	public static Shell shell(String title) {
		for (int i = 0; i < 200; i++) {
			Shell shell = sync(() -> {
				Shell main = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
				for (Shell s : display().getShells()) {
					if (s != main && !s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
						return s;
					}
				}
				return null;
			});
			if (shell != null) {
				return shell;
			}
			pause(50);
		}
		fail("no window " + title + ", open: " + sync(() -> {
			List<String> titles = new ArrayList<String>();
			for (Shell s : display().getShells()) {
				titles.add(s.getText());
			}
			return titles;
		}));
		return null;
	}

	public static void waitClosed(Shell shell) {
		for (int i = 0; i < 200 && !sync(() -> shell.isDisposed()); i++) {
			pause(50);
		}
		if (!sync(() -> shell.isDisposed())) {
			fail("window still open: " + sync(() -> shell.getText()));
		}
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** All widgets of that type below the composite, in tree order. */
	@SuppressWarnings("unchecked")
	public static <T extends Widget> List<T> all(Composite parent, Class<T> type) {
		return sync(() -> {
			List<T> result = new ArrayList<T>();
			collect(parent, type, result);
			return result;
		});
	}

	@SuppressWarnings("unchecked")
	private static <T extends Widget> void collect(Composite parent, Class<T> type, List<T> result) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				result.add((T) child);
			}
			if (child instanceof Composite) {
				collect((Composite) child, type, result);
			}
		}
	}

	public static Button button(Composite parent, String text) {
		for (Button b : all(parent, Button.class)) {
			if (text.equals(sync(() -> b.getText()))) {
				return b;
			}
		}
		fail("no button " + text);
		return null;
	}

	/** The texts of a dialog's buttons. */
	public static List<String> buttonBar(Shell shell) {
		List<String> texts = new ArrayList<String>();
		for (Button b : all(UI.<Composite>field(sync(() -> shell.getData()), "buttonBar"), Button.class)) {
			texts.add(sync(() -> b.getText()));
		}
		return texts;
	}

	/** A click: a check, radio or toggle button flips first; the listeners run later on the UI thread. */
	public static void click(Button button) {
		async(() -> {
			if ((button.getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) != 0) {
				button.setSelection(!button.getSelection());
			}
			button.notifyListeners(SWT.Selection, new Event());
		});
	}

	public static void click(Shell shell, String buttonText) {
		click(button(shell, buttonText));
	}

	/** Waits for the message box with this title, returns its text and presses its default (OK) button. */
	public static String message(String title) {
		Shell shell = shell(title);
		String text = sync(() -> {
			StringBuilder sb = new StringBuilder();
			for (Label label : all(shell, Label.class)) {
				sb.append(label.getText());
			}
			return sb.toString();
		});
		Button ok = sync(() -> shell.getDefaultButton());
		async(() -> ok.notifyListeners(SWT.Selection, new Event()));
		waitClosed(shell);
		return text;
	}

	/** Fails when a visible control of the shell is cut off: it does not lie inside its parent's client area. */
	public static void assertShown(Shell shell) {
		run(() -> assertInside(shell));
	}

	private static void assertInside(Composite parent) {
		Rectangle area = parent.getClientArea();
		for (Control child : parent.getChildren()) {
			if (child.isVisible() && !area.union(child.getBounds()).equals(area)) {
				fail(child + " lies outside " + area + ": " + child.getBounds());
			}
			if (child.isVisible() && child instanceof Composite) {
				assertInside((Composite) child);
			}
		}
	}

	/** Reads a field of the object or of one of its superclasses. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Closes every visible window but the workbench window, newest first. */
	public static void closeDialogs() {
		Runnable close = () -> {
			Shell main = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
			Shell[] shells = display().getShells();
			for (int i = shells.length - 1; i >= 0; i--) {
				if (shells[i] != main && !shells[i].isDisposed() && shells[i].isVisible()) {
					shells[i].close();
				}
			}
		};
		if (Display.getCurrent() != null) {
			close.run();
		} else {
			run(close);
		}
	}
}
