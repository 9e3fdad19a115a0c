/*
 * Builds the application's About window. It shows a clickable logo, the product title and version,
 * a two-column table of operating system, HiDPI, Java and base-directory details, a legal notice,
 * and a single close button. Texts come from the message bundle, while the version and base
 * directory come from the client's EAI object. The logo counts presses in a field kept on the
 * dialog instance and opens the developer dialog on every fifth one.
 */
package ch.daldario.cdconline.client.ui.about;

import ch.qualario.swt.component.PlayskoolButton;
import ch.qualario.swt.component.TitleAreaDialog;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog extends TitleAreaDialog {
	/**
	 * Logo presses since this dialog was created or since the developer dialog was last opened; it
	 * holds 0 to 4 between presses.
	 */
	protected int devModeCount = 0;
	
	/**
	 * Fixed size of 500 by 640, centred, with the title read from the message bundle when the
	 * dialog is constructed.
	 */
	public AboutDialog(Shell parent) {
		super(parent);
		setTitle(MessageUtils.getMessage("about.title"));
		setWidth(500);
		setHeight(640);
		setCentered();
	}

	@Override
	public Composite initContent(Shell shell) {
		/* Container */
		Composite composite = new Composite(shell, SWT.NONE);
		// A single column, so each section below stacks vertically under the logo.
		GridLayout compositeLayout = new GridLayout(1, false);
		compositeLayout.marginWidth = 10;
		compositeLayout.marginHeight = 20;
		composite.setLayout(compositeLayout);
		
		/* Logo */
		Label logoLabel = new Label(composite, SWT.CENTER);
		
		Image image = ImageUtils.getOsImage("/img/cdconline_logo.png");
		logoLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		logoLabel.setImage(image);
		logoLabel.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {}
			
			/* Five clicks on the logo open the developer dialog */
			public void mouseDown(MouseEvent e) {
				// Presses are counted on mouseDown only. On the fifth press the count goes back to
				// 0 before the dialog opens, so five more presses are needed to open it again. The
				// developer dialog gets this dialog's shell as its parent.
				devModeCount++;
				if (devModeCount == 5) {
					devModeCount = 0;
					DevModeDialog dialog = new DevModeDialog(getShell());
					dialog.open();
				}
			}
			
			public void mouseDoubleClick(MouseEvent e) {}
		});
		
		/* Project Name */
		Composite versionComposite = new Composite(composite, SWT.NONE);
		// The title and version share a centred one-column block with 5 pixels between their
		// lines.
		versionComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		GridLayout versionCompositeLayout = new GridLayout(1, false);
		versionCompositeLayout.verticalSpacing = 5;
		versionComposite.setLayout(versionCompositeLayout);
		
		Label titleLabel = new Label(versionComposite, SWT.CENTER);
		titleLabel.setText(MessageUtils.getMessage("about.product.title"));
		titleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		FontUtils.changeFontSize(titleLabel, 22);
		
		Label versionLabel = new Label(versionComposite, SWT.CENTER);
		versionLabel.setText(CdCOnlineClient.getEai().getVersion());
		versionLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		// The version text is drawn in mid grey (RGB 120, 120, 120) to set it apart from the
		// larger title.
		versionLabel.setForeground(
				new Color(shell.getDisplay(), 120, 120, 120)
		);
		
		/* System */
		Composite systemComposite = new Composite(composite, SWT.NONE);
		systemComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// Two equal columns: every key label is followed by its value label, so a new row needs a
		// key and then a value, added in that order.
		GridLayout systemCompositeLayout = new GridLayout(2, true);
		systemCompositeLayout.verticalSpacing = 3;
		systemCompositeLayout.horizontalSpacing = 15;
		systemComposite.setLayout(systemCompositeLayout);
		
		Label systemLabel = new Label(systemComposite, SWT.LEFT);
		// The section heading spans both columns, so the key/value pairs start on the next row.
		systemLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		systemLabel.setText(MessageUtils.getMessage("about.system"));
		FontUtils.changeFontStyle(systemLabel, SWT.BOLD);
		FontUtils.changeFontSize(systemLabel, 13);
		
		Label osKeyLabel = new Label(systemComposite, SWT.LEFT);
		osKeyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		osKeyLabel.setText(MessageUtils.getMessage("about.system.os"));
		FontUtils.changeFontSize(osKeyLabel, 12);
		
		Label osValueLabel = new Label(systemComposite, SWT.LEFT);
		osValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// Shown as the name followed by the version in brackets, read from JVM system properties
		// when the dialog is built.
		osValueLabel.setText(System.getProperty("os.name") + " (" + System.getProperty("os.version") + ")");
		FontUtils.changeFontSize(osValueLabel, 12);
		
		Label hiResKeyLabel = new Label(systemComposite, SWT.LEFT);
		hiResKeyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		hiResKeyLabel.setText(MessageUtils.getMessage("about.system.hidpi"));
		FontUtils.changeFontSize(hiResKeyLabel, 12);
		
		Label hiResValueLabel = new Label(systemComposite, SWT.LEFT);
		hiResValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// Yes or no from the message bundle, depending on ImageUtils.isHiDpi().
		hiResValueLabel.setText(
				ImageUtils.isHiDpi() ? MessageUtils.getMessage("yes") : MessageUtils.getMessage("no")
		);
		FontUtils.changeFontSize(hiResValueLabel, 12);
		
		Label javaKeyLabel = new Label(systemComposite, SWT.LEFT);
		javaKeyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		javaKeyLabel.setText(MessageUtils.getMessage("about.system.java"));
		FontUtils.changeFontSize(javaKeyLabel, 12);
		
		Label javaValueLabel = new Label(systemComposite, SWT.LEFT);
		javaValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		javaValueLabel.setText(System.getProperty("java.vendor") + " (" + System.getProperty("java.version") + ")");
		FontUtils.changeFontSize(javaValueLabel, 12);
		
		Label directoryKeyLabel = new Label(systemComposite, SWT.LEFT);
		directoryKeyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		directoryKeyLabel.setText(MessageUtils.getMessage("about.system.directory"));
		FontUtils.changeFontSize(directoryKeyLabel, 12);
		
		Label directoryValueLabel = new Label(systemComposite, SWT.LEFT);
		directoryValueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		directoryValueLabel.setText(CdCOnlineClient.getEai().getBaseDirectory());
		FontUtils.changeFontSize(directoryValueLabel, 12);
		
		/* Legal */
		Composite legalComposite = new Composite(composite, SWT.NONE);
		legalComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		GridLayout legalCompositeLayout = new GridLayout(1, true);
		legalCompositeLayout.verticalSpacing = 3;
		legalComposite.setLayout(legalCompositeLayout);
		
		Label legalLabel = new Label(legalComposite, SWT.LEFT);
		legalLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		legalLabel.setText(MessageUtils.getMessage("about.legal"));
		FontUtils.changeFontStyle(legalLabel, SWT.BOLD);
		FontUtils.changeFontSize(legalLabel, 13);
		
		// SWT.WRAP lets the long legal text break across lines within the dialog width instead of
		// widening the row.
		Label legalContentLabel = new Label(legalComposite, SWT.WRAP);
		legalContentLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		legalContentLabel.setText(MessageUtils.getMessage("about.legal.content"));
		FontUtils.changeFontSize(legalContentLabel, 11);
		
		return composite;
	}

	/**
	 * Adds one close button, 170 pixels wide, whose click closes this dialog's shell.
	 */
	@Override
	public void initButtons(Composite buttonBar) {
		/* Bouton fermer */
		new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("close"), new PlayskoolButton.PlayskoolClickListener() {			
			@Override
			public void click() {
				getShell().close();
			}
		});
	}

	@Override
	public void show() {
		
	}

}
