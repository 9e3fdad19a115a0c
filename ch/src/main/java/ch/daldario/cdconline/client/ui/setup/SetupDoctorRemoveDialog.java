/*
 * Asks the user to confirm removing a doctor and records the answer. "Yes" sets deleted and closes
 * the shell, while "no" just closes it. The caller reads isDeleted after the dialog closes to
 * decide whether to go ahead; the removal itself happens elsewhere.
 */
package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.swt.component.PlayskoolButton;
import ch.qualario.swt.component.TitleAreaDialog;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Confirmation dialog for doctor deletion.
 */
public class SetupDoctorRemoveDialog extends TitleAreaDialog {

	protected Composite	composite;
	protected Shell		shell;
	/**
	 * Becomes true only through the "yes" button.
	 */
	protected boolean	deleted	= false;

	/**
	 * Creates a new doctor removal dialog.
	 *
	 * @param parent the parent shell
	 */
	public SetupDoctorRemoveDialog(final Shell parent) {
		super(parent);
		// Fixed 600 by 340 size, which is slightly taller than the setup cancel dialog.
		setWidth(600);
		setHeight(340);
		setText(MessageUtils.getMessage("setup.doctor.remove.title"));
		setTitle(MessageUtils.getMessage("setup.doctor.remove.title"));
		setIcon(ImageUtils.getOsImage("/img/setup_cancel.png"));
		setDescription("");
		setCentered();
	}

	/**
	 * Init content.
	 *
	 * @param shell the shell
	 * @return the composite
	 */
	@Override
	public Composite initContent(final Shell shell) {
		composite = new Composite(shell, SWT.NONE);
		final GridLayout compositeLayout = new GridLayout(1, false);
		compositeLayout.marginWidth = 10;
		compositeLayout.marginHeight = 20;
		composite.setLayout(compositeLayout);

		// SWT.WRAP with FILL_HORIZONTAL lets a long confirmation text break across lines within
		// the dialog width.
		final Label label = new Label(composite, SWT.WRAP | SWT.LEFT);
		label.setText(MessageUtils.getMessage("setup.doctor.remove.text"));
		final GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(labelData);
		FontUtils.changeFontSize(label, 14);

		return composite;
	}

	/**
	 * Show.
	 */
	@Override
	public void show() {
	}

	/**
	 * Inits the Button.
	 *
	 * @param buttonBar the button bar
	 */
	@Override
	public void initButtons(final Composite buttonBar) {

		// Customise the button Bar
		((GridLayout)buttonBar.getLayout()).numColumns = 2;

		// "No" closes the dialog without touching deleted, so it stays false.
		new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("no"), new PlayskoolButton.PlayskoolClickListener() {
			@Override
			public void click() {
				getShell().close();
			}
		});
		// Two buttons, matching the two columns set on the bar above.
		new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("yes"), new PlayskoolButton.PlayskoolClickListener() {
			@Override
			public void click() {
				deleted = true;
				getShell().close();
			}
		});

		redrawButtons();
	}

	/**
	 * Gets the status the deletion.
	 *
	 * @return the status
	 */
	public boolean isDeleted() {
		// Any way of closing other than the "yes" button leaves this false.
		return deleted;
	}

}
