package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.swt.component.PlayskoolButton;
import ch.qualario.swt.component.TitleAreaDialog;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog asking for confirmation to cancel the setup.
 */
public class SetupCancelDialog extends TitleAreaDialog {

	protected Composite	composite;
	protected Shell		shell;
	protected boolean	canceled	= false;

	/**
	 * Creates a new setup cancel dialog.
	 *
	 * @param parent the parent shell
	 */
	public SetupCancelDialog(final Shell parent) {
		super(parent);
		setWidth(600);
		setHeight(300);
		setText(MessageUtils.getMessage("setup.cancel.title"));
		setTitle(MessageUtils.getMessage("setup.cancel.title"));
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

		final Label label = new Label(composite, SWT.WRAP | SWT.LEFT);
		// The wording depends on whether the client has already started, so cancelling before and
		// after startup shows different texts.
		label.setText(MessageUtils.getMessage(!CdCOnlineClient.isStarted() ? "setup.cancel.text" : "setup.cancel.text2"));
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

		new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("no"), new PlayskoolButton.PlayskoolClickListener() {
			@Override
			public void click() {
				getShell().close();
			}
		});
		new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("yes"), new PlayskoolButton.PlayskoolClickListener() {
			@Override
			public void click() {
				// Only the "yes" button sets the flag; "no" or closing the window leaves canceled
				// false, which the caller reads through isCanceled.
				canceled = true;
				getShell().close();
			}
		});

		redrawButtons();
	}

	/**
	 * Gets the status of the cancel dialog.
	 *
	 * @return the status
	 */
	public boolean isCanceled() {
		// Still false if the shell was closed by any means other than the "yes" button.
		return canceled;
	}
}
