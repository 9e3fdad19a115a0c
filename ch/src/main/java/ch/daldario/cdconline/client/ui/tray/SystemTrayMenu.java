/*
 * Builds and refreshes the popup menu of the tray icon. buildMenu throws away any existing items
 * and recreates them from the client preferences. When the service bill option is active, it adds
 * three disabled status lines (last session, last and next send-data job), actions to send data
 * now and open reports, and an open-folder entry on Mac and Windows; configuration, about and quit
 * are always added. update rewrites the texts of the status lines and depends on buildMenu having
 * created them under the same preference, which buildMenu ensures by calling it at its end. The
 * dialogs opened from the menu are kept in fields, so a second click brings the existing window
 * forward instead of opening another.
 */
package ch.daldario.cdconline.client.ui.tray;

import ch.qualario.swt.utils.MessageUtils;
import ch.qualario.swt.utils.OS;
import ch.qualario.swt.utils.OSUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.client.ui.about.AboutDialog;
import ch.daldario.cdconline.client.ui.report.ReportDialog;
import ch.daldario.cdconline.client.ui.setup.SetupWizard;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class SystemTrayMenu {

    private static final Logger LOGGER = LogManager.getLogger(SystemTrayMenu.class);

    protected Shell shell;
    protected Menu menu = null;
    protected MenuItem configurationMenuItem = null;
    protected MenuItem helpMenuItem = null;
    protected MenuItem aboutMenuItem = null;
    protected MenuItem quitMenuItem = null;
    protected MenuItem openFolderMenuItem = null;
    /**
     * The three status items are only created while the service bill option is active, so they
     * stay null otherwise.
     */
    protected MenuItem lastSessionMenuItem = null;
    protected MenuItem lastSendDataMenuItem = null;
    protected MenuItem nextSendDataMenuItem = null;
    protected MenuItem startSendDataMenuItem = null;
    protected MenuItem reportsMenuItem = null;

    /**
     * Each dialog reference is kept after the dialog closes; the listeners check whether its shell
     * is disposed to decide between reusing it and creating a new one.
     */
    protected AboutDialog aboutDialog = null;
    protected ReportDialog reportDialog = null;
    protected SetupWizard setupWizard = null;

    protected static String MANUAL_WINDOWS = "CdCOnline pour Windows.pdf";
    protected static String MANUAL_MAC = "CdCOnline pour Mac.pdf";

    public SystemTrayMenu(final Shell _shell) {
        this.shell = _shell;
        // POP_UP makes this a context menu that appears only on demand, which SystemTray does when
        // the icon is selected.
        this.menu = new Menu(shell, SWT.POP_UP);
        this.menu.setDefaultItem(null);
        buildMenu();
    }

    public void dispose() {
        this.menu.dispose();
    }

    public Menu getMenu() {
        return this.menu;
    }

    /**
     * Leaves the items untouched when the service bill option is off. It reads the preference on
     * every call, so the value must agree with the one buildMenu saw when it created the status
     * items.
     */
    public void update() {
        if (CdCOnlineClient.getPreferences().isServiceBillActive()) {
            Date lastSessionDate = CdCOnlineClient.getPreferences().getLastSession();
            // A null date is shown as the localized "never" message; otherwise the pattern gives
            // day.month.year followed by the time in 24-hour form.
            String lastSessionDateStr = lastSessionDate == null ? MessageUtils.getMessage("never") : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(lastSessionDate);
            this.lastSessionMenuItem.setText(MessageUtils.getMessage("tray.menu.lastsession", lastSessionDateStr));

            Date lastSendDataJobDate = CdCOnlineClient.getPreferences().getLastSendDataJob();
            String lastSendDataJobDateStr = lastSendDataJobDate == null ? MessageUtils.getMessage("never") : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(lastSendDataJobDate);
            this.lastSendDataMenuItem.setText(MessageUtils.getMessage("tray.menu.senddata.last", lastSendDataJobDateStr));

            // The next run date comes from the client itself rather than from the stored
            // preferences.
            Date nextSendDataJobDate = CdCOnlineClient.getNextSendDataJobDate();
            String nextSendDataJobDateStr = nextSendDataJobDate == null ? MessageUtils.getMessage("never") : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(nextSendDataJobDate);
            this.nextSendDataMenuItem.setText(MessageUtils.getMessage("tray.menu.senddata.next", nextSendDataJobDateStr));
        }
        // Lays out the shell that owns the menu again after the item texts have changed.
        this.menu.getShell().layout();
    }

    public void buildMenu() {
        // Disposing every existing item first lets buildMenu run again after the preferences
        // change without duplicating entries.
        for (MenuItem item : this.menu.getItems()) {
            item.dispose();
        }
        if (CdCOnlineClient.getPreferences().isServiceBillActive()) {
            this.lastSessionMenuItem = new MenuItem(menu, SWT.FLAT);
            // A disabled item serves as a read-only status line; its text is filled in by the
            // update call at the end of this method.
            this.lastSessionMenuItem.setEnabled(false);

            this.lastSendDataMenuItem = new MenuItem(menu, SWT.FLAT);
            this.lastSendDataMenuItem.setEnabled(false);
            this.nextSendDataMenuItem = new MenuItem(menu, SWT.FLAT);
            this.nextSendDataMenuItem.setEnabled(false);

            this.startSendDataMenuItem = new MenuItem(menu, SWT.PUSH);
            this.startSendDataMenuItem.setText(MessageUtils.getMessage("tray.menu.senddata.now"));
            this.startSendDataMenuItem.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        // Runs on the UI thread; any exception is only logged, so the menu stays
                        // usable.
                        CdCOnlineClient.startSendDataJobNow();
                    } catch (Exception e) {
                        LOGGER.error("Failed to manually trigger send data job", e);
                    }
                }
            });

            this.reportsMenuItem = new MenuItem(menu, SWT.PUSH);
            this.reportsMenuItem.setText(MessageUtils.getMessage("tray.menu.reports"));
            this.reportsMenuItem.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    // Reuses an open report dialog by forcing its shell to the front; a dialog
                    // that is missing or already closed is replaced by a new one.
                    if (SystemTrayMenu.this.reportDialog != null && !SystemTrayMenu.this.reportDialog.getShell().isDisposed()) {
                        SystemTrayMenu.this.reportDialog.getShell().forceActive();
                        SystemTrayMenu.this.reportDialog.getShell().forceFocus();
                    } else {
                        SystemTrayMenu.this.reportDialog = new ReportDialog(SystemTrayMenu.this.shell);
                        SystemTrayMenu.this.reportDialog.open();
                    }
                }
            });
            new MenuItem(menu, SWT.SEPARATOR);
        }

        this.configurationMenuItem = new MenuItem(menu, SWT.PUSH);
        this.configurationMenuItem.setText(MessageUtils.getMessage("tray.menu.configuration"));
        this.configurationMenuItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Same reuse rule as the reports entry: an open wizard is brought forward,
                // otherwise a new one is created.
                if (SystemTrayMenu.this.setupWizard != null && !SystemTrayMenu.this.setupWizard.getShell().isDisposed()) {
                    SystemTrayMenu.this.setupWizard.getShell().forceActive();
                    SystemTrayMenu.this.setupWizard.getShell().forceFocus();
                } else {
                    SystemTrayMenu.this.setupWizard = new SetupWizard(SystemTrayMenu.this.shell);
                    SystemTrayMenu.this.setupWizard.open();
                }
            }
        });

        // Only the two platforms with a known command for showing a folder get this entry, and
        // only when the service bill option is active.
        if (CdCOnlineClient.getPreferences().isServiceBillActive() && (OSUtils.getCurrentOS() == OS.MAC || OSUtils.getCurrentOS() == OS.WINDOWS)) {
            this.openFolderMenuItem = new MenuItem(menu, SWT.PUSH);
            this.openFolderMenuItem.setText(MessageUtils.getMessage("tray.menu.folder"));
            this.openFolderMenuItem.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        // String.valueOf turns a null directory into the text "null" instead of
                        // throwing.
                        String dataDirectory = String.valueOf(CdCOnlineClient.getPreferences().getDataDirectory());
                        if (OSUtils.getCurrentOS() == OS.MAC) {
                            // waitFor blocks the UI thread until the launched command exits.
                            Runtime.getRuntime().exec(new String[] { "/usr/bin/open", dataDirectory }).waitFor();
                        } else if (OSUtils.getCurrentOS() == OS.WINDOWS) {
                            Runtime.getRuntime().exec(new String[] { "explorer.exe", dataDirectory }).waitFor();
                        }
                    } catch (Exception e) {
                        LOGGER.error("Failed to open data directory from menu.", e);
                    }
                }
            });
        }

        // This separator is always added, so about and quit stay grouped apart from the entries
        // above.
        new MenuItem(menu, SWT.SEPARATOR);

        this.aboutMenuItem = new MenuItem(menu, SWT.PUSH);
        this.aboutMenuItem.setText(MessageUtils.getMessage("tray.menu.about"));
        this.aboutMenuItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (SystemTrayMenu.this.aboutDialog != null && !SystemTrayMenu.this.aboutDialog.getShell().isDisposed()) {
                    SystemTrayMenu.this.aboutDialog.getShell().forceActive();
                    SystemTrayMenu.this.aboutDialog.getShell().forceFocus();
                } else {
                    SystemTrayMenu.this.aboutDialog = new AboutDialog(SystemTrayMenu.this.shell);
                    SystemTrayMenu.this.aboutDialog.open();
                }
            }
        });

        this.quitMenuItem = new MenuItem(menu, SWT.PUSH);
        this.quitMenuItem.setText(MessageUtils.getMessage("tray.menu.quit"));
        this.quitMenuItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                CdCOnlineClient.quit();
            }
        });

        // Fills the status lines that were just created; without this call they would stay blank
        // until the next update call.
        update();
    }

}
