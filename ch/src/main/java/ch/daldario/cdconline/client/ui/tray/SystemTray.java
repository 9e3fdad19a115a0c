/*
 * Puts the application icon into the operating system tray and owns the popup menu and balloon
 * tool tips shown from it. The constructor creates a TrayItem only when the platform offers a
 * tray, but it always creates a SystemTrayMenu, whose popup is shown when the icon is selected.
 * showToolTip replaces any previous balloon and schedules its hiding on the display timer. It
 * keeps the pending Runnable so that the next call can cancel it first.
 */
package ch.daldario.cdconline.client.ui.tray;

import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * System tray
 *
 */
public class SystemTray {

    protected Image trayIcon = null;
    protected SystemTrayMenu menu = null;
    /**
     * Stays null when the platform has no system tray, so every method that uses it checks for
     * null first.
     */
    protected TrayItem item = null;
    protected ToolTip toolTip = null;

    protected Shell shell;
    /**
     * Pending hide task of the current balloon, kept so that a later showToolTip call can cancel
     * it before it fires.
     */
    protected Runnable runnable = null;

    public SystemTray(Shell shell) {
        this.shell = shell;
        this.trayIcon = ImageUtils.getOsImage("/img/tray_icon.gif");
        final Tray tray = Display.getCurrent().getSystemTray();
        if (tray == null) {
            System.out.println("The system tray is not available");
        } else {
            item = new TrayItem(tray, SWT.NONE);
            item.setToolTipText(MessageUtils.getMessage("tray.menu.tooltip"));
            item.addListener(SWT.Show, new Listener() {
                public void handleEvent(Event event) {
                    System.out.println("show");
                }
            });
            item.addListener(SWT.Hide, new Listener() {
                public void handleEvent(Event event) {
                    System.out.println("hide");
                }
            });
            item.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    // menu is assigned at the end of the constructor, after this listener is
                    // registered but before any selection event can be dispatched on the UI
                    // thread.
                    menu.getMenu().setVisible(true);
                }
            });
            item.setImage(trayIcon);
        }
        menu = new SystemTrayMenu(shell);
    }

    public void dispose() {
        menu.dispose();
        trayIcon.dispose();
    }

    /**
     * A delay of 0 keeps the balloon for a day; a negative delay schedules nothing, so the balloon
     * stays until hideToolTip or the next call.
     */
    public void showToolTip(String title, String message, int style, Listener clickListener, int delay) {
        if (runnable != null) {
            // A negative time makes SWT cancel the timer queued with this Runnable; toolTip cannot
            // be null here because a Runnable only exists after a balloon was created.
            toolTip.getDisplay().timerExec(-1, runnable);
            runnable = null;
        }
        if (toolTip != null) {
            toolTip.dispose();
        }
        toolTip = new ToolTip(shell, SWT.BALLOON | style);
        // Auto-hide is off so that only the timer below or hideToolTip decides when the balloon
        // disappears.
        toolTip.setAutoHide(false);
        toolTip.setText(title);
        if (!CommonStringUtils.isBlank(message)) {
            toolTip.setMessage(message);
        }
        if (item != null) {
            item.setToolTip(toolTip);
        }
        if (clickListener != null) {
            toolTip.addListener(SWT.Selection, clickListener);
        }
        toolTip.setVisible(true);
        // a delay of 0 keeps the tool tip visible for one day
        if (delay == 0) {
            // 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day.
            delay = 24 * 60 * 60 * 1000;
        }
        if (delay > 0) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Reads the field when it runs, so it hides whichever balloon is current at
                    // that moment.
                    toolTip.setVisible(false);
                }
            };
            toolTip.getDisplay().timerExec(delay, runnable);
        }
    }

    public void hideToolTip() {
        if (toolTip != null) {
            toolTip.setVisible(false);
        }
    }

    public void updateMenu() {
        menu.update();
    }

    public void buildMenu() {
        this.menu.buildMenu();
    }
}
