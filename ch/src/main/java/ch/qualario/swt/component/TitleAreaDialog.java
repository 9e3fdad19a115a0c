/*
 * Base for modal dialogs built in three stacked rows: an orange title bar with icon, title and
 * optional description, a content area supplied by the subclass, and a right-aligned button bar.
 * Setters store size, title, icon and description before open. open builds the shell, calls the
 * subclass hooks initContent, initButtons and show in that order, opens the shell and runs the
 * event loop until the shell is disposed. redrawTitle pushes later title, icon or description
 * changes into the existing labels, so it only works after open has created them.
 */
package ch.qualario.swt.component;

import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.swt.utils.FontUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This class represents the base Playskool dialog, with a title bar and a 2-rows table (data,buttons).
 */
public abstract class TitleAreaDialog extends Dialog {

	protected Object result;
	/**
	 * Null until open creates the shell; getShell returns it.
	 */
	protected Shell shell = null;
	
	protected int width;
	protected int height;
	protected String title;
	protected Image icon;
	protected String description;
	/**
	 * Set by setCentered; when true, open places the shell in the middle of the first monitor.
	 */
	protected boolean centered = false;	

	protected Label titleLabel;
	protected Label iconLabel;
	protected Label descriptionLabel;
	protected Composite titleBarComposite;
	protected Composite buttonsComposite;
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 *          the shell which will be the parent of the new instance
	 */
	public TitleAreaDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Opens the dialog and returns the input, if success.
	 * 
	 * @return the result
	 */
	public Object open() {

		// Create the dialog window
		Shell parent = getParent();
		// Application-modal, so the application's other shells take no input while this dialog is
		// open.
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setSize(width, height);		
		
		
		if (centered) {
			Rectangle screen = shell.getDisplay().getMonitors()[0].getBounds();
			// Example: a 1920x1080 monitor and a 700x500 dialog give x = (1920 - 700) / 2 = 610
			// and y = (1080 - 500) / 2 = 290.
			shell.setBounds((screen.width - width) / 2, (screen.height - height) / 2, width, height);
		}

		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 1;
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		mainLayout.makeColumnsEqualWidth = true;
		mainLayout.horizontalSpacing = 0;
		mainLayout.verticalSpacing = 0;
		shell.setLayout(mainLayout);
		
		titleBarComposite = new Composite(shell, SWT.LEFT);
		titleBarComposite.setSize(width, 100);
		titleBarComposite.setBackground(new Color(shell.getDisplay(), 247, 150, 70));		
		titleBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));	
		// Inherited background mode lets the labels below show the title bar's orange.
		titleBarComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);			
		GridLayout titleBarLayout = new GridLayout();
		// Two columns: icon and title share the first row, and the description spans both columns
		// below them.
		titleBarLayout.numColumns = 2;
		titleBarLayout.horizontalSpacing=0;
		titleBarLayout.verticalSpacing=10;
		titleBarLayout.marginWidth=25;
		titleBarLayout.marginHeight=25;
		titleBarComposite.setLayout(titleBarLayout);
	
		// icon
		iconLabel = new Label(titleBarComposite, SWT.LEFT);
		iconLabel.setImage(icon);
		iconLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));		

		// title
		titleLabel = new Label(titleBarComposite, SWT.LEFT);
		FontUtils.changeFontSize(titleLabel, 28);
    titleLabel.setForeground(new Color(shell.getDisplay(), 255, 255, 255));			
		titleLabel.setText(title);		
		titleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
		
		// description
		if (!CommonStringUtils.isBlank(getDescription())) {
			// Created only when the description is non-blank at open time; if it is blank then,
			// the label stays null and redrawTitle cannot show a description set later.
			descriptionLabel = new Label(titleBarComposite, SWT.RIGHT | SWT.WRAP);
			FontUtils.changeFontSize(descriptionLabel, 14);
			descriptionLabel.setForeground(new Color(shell.getDisplay(), 255, 255, 255));		
			descriptionLabel.setText(getDescription());
			descriptionLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
		}
		
		// content
		Composite contentComposite = initContent(shell);
		// Content is built after the title bar and before the button bar, so it becomes the middle
		// row; it is the only row that grabs vertical space.
		contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));	
		contentComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);		
		contentComposite.setBackground(new Color(shell.getDisplay(), 255, 255, 255));
		
		
		Composite buttonBarComposite = new Composite(shell, SWT.FILL);
		buttonBarComposite.setBackground(new Color(shell.getDisplay(), 255, 255, 255));
		buttonBarComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));	
		buttonBarComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);		
		GridLayout buttonBarCompositeLayout = new GridLayout();
		buttonBarCompositeLayout.numColumns = 1;
		buttonBarCompositeLayout.marginWidth=10;
		buttonBarCompositeLayout.marginHeight=10;
		buttonBarCompositeLayout.horizontalSpacing=0;
		buttonBarCompositeLayout.verticalSpacing=0;
		buttonBarComposite.setLayout(buttonBarCompositeLayout);
		// This inner composite is right-aligned inside the full-width bar, which pushes the
		// buttons to the right edge; its height hint is 64 pixels.
		buttonsComposite = new Composite(buttonBarComposite, SWT.RIGHT);
		buttonsComposite.setBackground(new Color(shell.getDisplay(), 255, 255, 255));
		GridData buttonsCompositeData = new GridData(SWT.RIGHT, SWT.FILL, true, true, 1, 1);
		buttonsCompositeData.heightHint=64;
		buttonsComposite.setLayoutData(buttonsCompositeData);		
		GridLayout buttonsCompositeLayout = new GridLayout();
		buttonsComposite.setLayout(buttonsCompositeLayout);
		// Runs after buttonsComposite is assigned, so subclasses may call redrawButtons or
		// getButtonsComposite from inside this hook.
		initButtons(buttonsComposite);	
		
	  // Runs before show so the labels reflect the stored values; show may change them and call
	  // redrawTitle again.
	  redrawTitle();
		
		// call user logic
		show();		
		
		shell.open();
		shell.forceActive();
		shell.forceFocus();
		Display display = parent.getDisplay();
		// Blocks here, dispatching events, until the shell is disposed, for example by a button
		// calling getShell().close(); only then is result returned.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	public void setCentered() {
		centered = true;
	}	
	
	public Shell getShell() {
		return shell;
	}	
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}


	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	


	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void redrawButtons() {
		// Re-lays out the buttons composite after buttons are added, hidden or excluded.
		buttonsComposite.layout();
	}	
	
	public void redrawTitle() {
		titleLabel.setText(title);	
		titleLabel.redraw();
		iconLabel.setImage(icon);
		if (descriptionLabel != null) {
			descriptionLabel.setVisible(!CommonStringUtils.isBlank(getDescription()));
			
			GridData gd = new GridData();
			// A blank description is both hidden and excluded from the grid, so it takes no space
			// in the title bar.
			gd.exclude = CommonStringUtils.isBlank(getDescription());
			gd.horizontalSpan = 2;
			gd.horizontalAlignment = SWT.RIGHT; 
			// grab all the space it can:
			gd.grabExcessHorizontalSpace = true;
			descriptionLabel.setLayoutData(gd);
			
			// A null description is shown as an empty string.
			descriptionLabel.setText(getDescription() == null ? "" : getDescription());
		}
		titleBarComposite.layout();
		titleBarComposite.redraw();
	}	
	
	public Composite getButtonsComposite() {
		return buttonsComposite;
	}
	
	/**
	 * This is where the users will put their controls inside.
	 * @param parent the parent composite 
	 * @return the created composite holding the content of the dialog
	 */
	public abstract Composite initContent(Shell parent); 
	
	
	/**
	 * This methods lets the user put the various button controls on the dialog.
	 * @param parent the parent composite holding the button bar
	 */
	public abstract void initButtons(Composite parent);
	
	
	/**
	 * Method that let the user all what is required to have the dialog drawn on the screen by SWT in his prefered way.
	 */
	public abstract void show();
	
}
