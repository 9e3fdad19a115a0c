package ch.daldario.cdconline.client;

import static ch.qualario.swt.utils.MessageUtils.getMessage;
import static org.junit.jupiter.api.Assertions.fail;

import ch.qualario.swt.component.PlayskoolButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Drives the program's modal dialogs as a user would: the script runs on its own thread while the
 * test thread runs the dialog's event loop; every widget access goes through syncExec.
 */
public class Ui {

	/** The thread running the dialogs: the one that called drive(). */
	private static volatile Thread uiThread;

	/**
	 * The display of the dialogs' thread, once that thread has made one.
	 */
	public static Display display() {
		// Before any drive, the dialogs use the default display, the one ClientFixture made.
		if (uiThread == null) {
			return Display.getDefault();
		}
		Display display;
		// Spins with no limit until the drive thread has made its display.
		while ((display = Display.findDisplay(uiThread)) == null) {
			Thread.yield();
		}
		return display;
	}

	public interface Script {
		void run() throws Exception;
	}

	/**
	 * Opens the dialog on the test thread and runs the script beside it; a failing script closes
	 * the dialogs it left open and fails the test.
	 */
	public static void drive(Runnable openDialog, Script script) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// Set before the script's thread starts, so display() on that thread finds the drive
		// thread's display.
		uiThread = Thread.currentThread();
		Thread robot = new Thread(() -> {
			try {
				script.run();
			} catch (Throwable t) {
				failure.set(t);
				// Closing every dialog except the hidden main shell ends the modal loops in
				// openDialog, so join can return.
				display().syncExec(() -> {
					for (Shell shell : display().getShells()) {
						if (shell != CdCOnlineClient.shell) {
							shell.dispose();
						}
					}
				});
			}
		});
		robot.start();
		// Runs the dialogs' event loop on this thread and blocks until they close.
		openDialog.run();
		robot.join();
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
	}

	/**
	 * Runs the action on the display thread without waiting for it, as it may open a modal dialog.
	 */
	public static void act(Runnable action) {
		// asyncExec, because a syncExec would block the script for as long as the modal dialog the
		// action opens stays open.
		display().asyncExec(action);
	}

	/**
	 * Runs the action on the display thread and waits. Exceptions it throws come back wrapped in
	 * an IllegalStateException.
	 */
	public static <T> T ui(Callable<T> action) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		display().syncExec(() -> {
			try {
				result.set(action.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw new IllegalStateException(failure.get());
		}
		return result.get();
	}

	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Allows 15 seconds. On timeout the failure lists the texts the top dialog shows.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what + "; shown : " + ui(() -> texts(topShell())));
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Waits until the topmost dialog shows a text containing the given one.
	 */
	public static void waitForText(String text) throws InterruptedException {
		waitUntil("'" + text + "'", () -> ui(() -> {
			Shell top = topShell();
			return top != null && texts(top).stream().anyMatch(t -> t.contains(text));
		}));
	}

	/**
	 * Clicks the enabled button of that title in the topmost dialog, once there is one.
	 */
	public static void click(String title) throws InterruptedException {
		AtomicReference<PlayskoolButton> button = new AtomicReference<PlayskoolButton>();
		waitUntil("button '" + title + "'", () -> ui(() -> {
			for (Control control : all(topShell())) {
				// Only visible, enabled buttons count, so a button enabled only by valid input is
				// waited for.
				if (control instanceof PlayskoolButton && control.isVisible() && control.isEnabled() && ((PlayskoolButton) control).getTitle().equals(title)) {
					button.set((PlayskoolButton) control);
					return true;
				}
			}
			return false;
		}));
		// The button reacts to a mouse-down. It is posted without waiting because the click may
		// open a modal dialog.
		act(() -> button.get().notifyListeners(SWT.MouseDown, new Event()));
	}

	/**
	 * Sends a mouse-down to a control of the topmost dialog (image check boxes, help icons).
	 */
	public static void press(Control control) {
		act(() -> control.notifyListeners(SWT.MouseDown, new Event()));
	}

	/**
	 * Presses the image check box (or icon) standing before the label of that text.
	 */
	public static void checkBeside(String text) {
		Control box = ui(() -> {
			for (Control control : all(topShell())) {
				if (control instanceof Label && text.equals(((Label) control).getText())) {
					// Takes the box to be the first child of the composite that holds the label.
					return control.getParent().getChildren()[0];
				}
			}
			throw new IllegalStateException("No label " + text);
		});
		press(box);
	}

	/**
	 * The n-th text field of the topmost dialog; on the display thread.
	 */
	public static Text text(int index) {
		// Counts text fields depth-first over the whole dialog; an index beyond them throws.
		return (Text) all(topShell()).stream().filter(c -> c instanceof Text).toArray()[index];
	}

	/**
	 * Types into the n-th text field of the topmost dialog.
	 */
	public static void type(int index, String value) {
		ui(() -> {
			Text text = text(index);
			text.setText(value);
			// setText fires no KeyUp, so one is sent to run the listeners that react to typing.
			text.notifyListeners(SWT.KeyUp, new Event());
			return null;
		});
	}

	/**
	 * Paints the control three times as the display does, and returns how many fonts these paints
	 * made and left undisposed.
	 */
	public static long fontsLeftByPaints(Control control) {
		return ui(() -> {
			Display display = control.getDisplay();
			// Device data lists objects only while tracking is on, so only the fonts made by these
			// paints are counted.
			display.setTracking(true);
			try {
				for (int paint = 0; paint < 3; paint++) {
					Event event = new Event();
					event.gc = new GC(control);
					control.notifyListeners(SWT.Paint, event);
					event.gc.dispose();
				}
				return Arrays.stream(display.getDeviceData().objects).filter(o -> o instanceof Font && !((Font) o).isDisposed()).count();
			} finally {
				display.setTracking(false);
			}
		});
	}

	/**
	 * Goes through the setup wizard of a first run with the bill service, from the welcome page to
	 * the end page's Finish, registering one doctor and accepting its contracts. The folder comes
	 * from a native dialog, which can't be driven: its field is filled and Next enabled directly.
	 */
	public static void firstRunSetup(String folder, String login, String password, int contracts, String gln) throws InterruptedException {
		waitForText(getMessage("setup.welcome.text"));
		click(getMessage("next"));
		waitForText(getMessage("setup.services.text"));
		checkBeside(getMessage("setup.services.bill"));
		click(getMessage("next"));
		waitForText(getMessage("setup.folder.text"));
		type(0, folder);
		// The folder normally comes from the native dialog, which is what enables Next, so it is
		// enabled here directly.
		act(() -> all(topShell()).stream().filter(c -> c instanceof PlayskoolButton && ((PlayskoolButton) c).getTitle().equals(getMessage("next"))).forEach(c -> c.setEnabled(true)));
		click(getMessage("next"));
		waitForText(getMessage("setup.validation.text"));
		click(getMessage("next"));
		waitForText(getMessage("setup.notification.text"));
		click(getMessage("next"));
		waitForText(getMessage("setup.doctors_list.text"));
		click(getMessage("setup.doctors_list.button.add"));
		waitForText(getMessage("registration.doctor.login.text"));
		type(0, login);
		type(1, password);
		click(getMessage("next"));
		// One page per contract; 0 skips the loop.
		for (int contract = 0; contract < contracts; contract++) {
			waitForText(getMessage("registration.doctor.contract.text"));
			checkBeside(getMessage("registration.doctor.contract.check"));
			click(getMessage("next"));
		}
		waitForText(getMessage("registration.doctor.end.text"));
		click(getMessage("finish"));
		// The doctors list must show the registered GLN before the wizard goes on.
		waitForText(gln);
		click(getMessage("next"));
		waitForText(getMessage("setup.end.text"));
		click(getMessage("finish"));
	}

	/**
	 * The visible shell that has no visible dialog above it, the hidden main shell left out.
	 */
	public static Shell topShell() {
		// A shell with a visible child dialog is skipped, so the innermost dialog wins. Gives null
		// when no dialog is shown.
		for (Shell shell : display().getShells()) {
			if (shell.isDisposed() || !shell.isVisible() || shell == CdCOnlineClient.shell) {
				continue;
			}
			boolean hasChild = false;
			for (Shell child : shell.getShells()) {
				hasChild |= child.isVisible();
			}
			if (!hasChild) {
				return shell;
			}
		}
		return null;
	}

	public static List<Control> all(Composite parent) {
		List<Control> controls = new ArrayList<Control>();
		// A null parent gives an empty list, so the helpers work when no dialog is open.
		if (parent != null) {
			for (Control control : parent.getChildren()) {
				controls.add(control);
				if (control instanceof Composite) {
					controls.addAll(all((Composite) control));
				}
			}
		}
		return controls;
	}

	public static List<String> texts(Composite parent) {
		List<String> texts = new ArrayList<String>();
		for (Control control : all(parent)) {
			// Label texts, then each cell of each table row by row.
			if (control instanceof Label && ((Label) control).getText() != null) {
				texts.add(((Label) control).getText());
			} else if (control instanceof Table) {
				for (TableItem item : ((Table) control).getItems()) {
					for (int column = 0; column < ((Table) control).getColumnCount(); column++) {
						texts.add(item.getText(column));
					}
				}
			}
		}
		return texts;
	}
}
