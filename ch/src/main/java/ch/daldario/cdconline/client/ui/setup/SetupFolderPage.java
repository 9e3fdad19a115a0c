/*
 * Asks the user for a data directory and keeps Next disabled until a non-blank path is present. On
 * next it stores the path in the wizard and moves to the validation page. The path field is
 * read-only, so the choose button's directory dialog is the only way to change it. When the client
 * is already started, the field is prefilled from the current preferences. updateNextButton ties
 * the Next button to the field's content and runs after each choice and once at the end of show.
 */
package ch.daldario.cdconline.client.ui.setup;

import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.swt.component.PlayskoolButton;
import ch.qualario.swt.component.ToolTipUtils;
import ch.qualario.swt.component.WizardPage;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SetupFolderPage extends WizardPage<SetupWizard> {

	/**
	 * Read by updateNextButton and next; it holds the only copy of the chosen path until next
	 * hands it to the wizard.
	 */
	protected Text folderText;
	
	public SetupFolderPage(SetupWizard wizard) {
		super(wizard);
	}

	@Override
	public String getTitle() {
		return MessageUtils.getMessage("setup.folder.description");
	}

	@Override
	public void show(final Composite mainComposite) {
		// Disabled up front; the updateNextButton call at the end of show recomputes it once any
		// prefilled path is in place.
		getWizard().getNextButton().setEnabled(false);
		
		Label label = new Label(mainComposite, SWT.LEFT | SWT.WRAP);
		label.setText(MessageUtils.getMessage("setup.folder.text"));
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(labelData);
		FontUtils.changeFontSize(label, 14);

		Composite folderPickerComposite = new Composite(mainComposite, SWT.NONE);
		folderPickerComposite.setBackground(new Color(getWizard().getShell().getDisplay(), 255, 255, 255));
		GridLayout gridLayout = new GridLayout(4, true);
		gridLayout.horizontalSpacing = 10;
		gridLayout.makeColumnsEqualWidth = false;
		folderPickerComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		gridData.verticalIndent = 20;
		folderPickerComposite.setLayoutData(gridData);

		Label folderLabel = new Label(folderPickerComposite, SWT.NONE);
		folderLabel.setImage(ImageUtils.getOsImage("/img/folder.png"));
		GridData folderLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		folderLabel.setLayoutData(folderLabelData);
		FontUtils.changeFontSize(folderLabel, 14);

		// READ_ONLY stops typing, so paths come only from the prefill or the directory dialog.
		folderText = new Text(folderPickerComposite, SWT.BORDER | SWT.READ_ONLY);
		GridData folderTextData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		folderTextData.widthHint = 270;
		folderText.setLayoutData(folderTextData);
		FontUtils.changeFontSize(folderText, 12);
		if (CdCOnlineClient.isStarted()) {
			folderText.setText(CdCOnlineClient.getPreferences().getDataDirectory());
		}
		
		new PlayskoolButton(folderPickerComposite, 150, MessageUtils.getMessage("choose"), new PlayskoolButton.PlayskoolClickListener() {
			@Override
			public void click() {
				DirectoryDialog dialog = new DirectoryDialog(getWizard().getShell());
				String value = dialog.open();
				// Cancelling the dialog returns null, which clears the field to an empty string
				// and so disables Next, even if a folder was shown before.
				folderText.setText(value == null ? "" : value);
				updateNextButton();
			}
		});
		
		Label questionLabel = new Label(folderPickerComposite, SWT.NONE);
		questionLabel.setImage(ImageUtils.getOsImage("/img/question.png"));
		GridData questionLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		questionLabel.setLayoutData(questionLabelData);
		ToolTipUtils.addLabelTooltip(questionLabel, MessageUtils.getMessage("setup.folder.help"));

		updateNextButton();
	}
	
	protected void updateNextButton() {
		// isBlank decides: an empty field, such as after a cancelled dialog, disables Next, while
		// any chosen path enables it.
		getWizard().getNextButton().setEnabled(!CommonStringUtils.isBlank(folderText.getText()));
		getWizard().redrawButtons();
	}
	
	@Override
	public void next() {
		// The path is copied to the wizard only here, so leaving the page any other way doesn't
		// store it.
		getWizard().setDataDirectory(folderText.getText());
		getWizard().showPage(SetupValidationPage.class);
	}

}
