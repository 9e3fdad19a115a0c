/*
 * Multi-page dialog built on the title-area dialog: the content row is an empty composite that
 * showPage fills with one page at a time, and the button bar holds cancel, next and a hidden
 * finish button. After open builds the shell, show loads the first page class. The next button
 * delegates to the current page, which can then call showPage or showFinishButton. Subclasses
 * supply title, icon, size, first page class and the cancel and finish actions.
 */
package ch.qualario.swt.component;

import ch.qualario.swt.utils.MessageUtils;

import java.lang.reflect.Constructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class Wizard<T extends Wizard<T>> extends TitleAreaDialog {
	
	private static final Logger LOGGER = LogManager.getLogger(Wizard.class);
	
	private PlayskoolButton cancelButton;
	private PlayskoolButton nextButton;
	private PlayskoolButton finishButton;
	private Composite mainComposite;
	private Label endSpacer;
	
	/**
	 * Assigned only after a page has shown itself without error; the next button forwards to it.
	 */
	private WizardPage<T> currentPage;
	
	public Wizard(Shell parentShell) {
		super(parentShell);
		setTitle(getTitle());
		setDescription("");
		setIcon(getIcon());
		setWidth(getWidth());
		setHeight(getHeight());
		setCentered();
	}

	@Override
	public Composite initContent(Shell parent) {
		// Kept in a field because showPage disposes and refills its children on each page change.
		mainComposite = new Composite(parent, SWT.NONE);
		GridLayout mainCompositeLayout = new GridLayout(1, false);
		mainCompositeLayout.marginWidth=10;
		mainCompositeLayout.marginHeight=20;
		mainComposite.setLayout(mainCompositeLayout);	
		return mainComposite;
	}
	
	@Override
	public void show() {
		showPage(getFirstPageClass());	
	}
	
	@Override
	public void initButtons(Composite buttonBar) {
		((GridLayout)buttonBar.getLayout()).numColumns = 3;
		
		cancelButton = new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("cancel"), new PlayskoolButton.PlayskoolClickListener() {
			public void click() {
				cancel();
			}
		});
		
		nextButton = new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("next"), new PlayskoolButton.PlayskoolClickListener() {
			public void click() {				
				currentPage.next();
			}
		});
		
		// end spacer
		endSpacer = new Label(buttonBar, SWT.NONE);
		// Starts hidden and excluded; showFinishButton turns it on in place of cancel and next,
		// keeping a 170-pixel gap before the finish button.
		endSpacer.setText(" ");
		GridData data = new GridData();
		data.widthHint=170;
		data.exclude=true;
		endSpacer.setLayoutData(data);		
		endSpacer.setVisible(false);	
		
		// finishButton is the last button!!
		finishButton = new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("finish"), new PlayskoolButton.PlayskoolClickListener() {
			public void click() {	
				finish();
			}
		});		
		// Hidden and excluded from the grid so it takes no space until showFinishButton switches
		// it on.
		finishButton.setVisible(false);
		GridData finishButtonData = (GridData) finishButton.getLayoutData();		
		finishButtonData.exclude = true;		
		
		redrawButtons();		
	}
	
	/**
	 * Switches the button row to its last step: cancel and next are hidden and excluded, while the
	 * spacer and finish are shown.
	 */
	public void showFinishButton() {	
		// hide nextbutton
		GridData data = (GridData) nextButton.getLayoutData();		
		data.exclude=true;			
		nextButton.setVisible(false);
		
		data = (GridData) cancelButton.getLayoutData();		
		data.exclude=true;			
		cancelButton.setVisible(false);
		
		data = (GridData) endSpacer.getLayoutData();		
		data.exclude=false;			
		endSpacer.setVisible(true);		
		
		// show finishbutton
		data = (GridData) finishButton.getLayoutData();		
		data.exclude=false;			
		finishButton.setVisible(true);
		
		// redraw
		getButtonsComposite().layout();		
		redrawButtons();
	}	

	@SuppressWarnings("unchecked")
	public void showPage(Class<?> pageClass) {		
		try {
			// getConstructor matches parameter types exactly, so the page class needs a public
			// constructor whose single parameter is the wizard's runtime class; otherwise the
			// exception is logged and the current page stays.
			Constructor<WizardPage<T>> constructor = (Constructor<WizardPage<T>>) pageClass.getConstructor(this.getClass());
			// The page is built before the old content is disposed, so a failing constructor
			// leaves the previous page on screen.
			WizardPage<T> page = constructor.newInstance(this);		
			
			// remove previous page content
			for (Control control : mainComposite.getChildren()) {
				control.dispose();
			}
			
			// change global page title
			this.setTitle(page.getTitle());
			redrawTitle();			
			
			page.show(mainComposite);
			currentPage = page;
			
			// refresh
			mainComposite.layout();
		}
		catch (Exception e) {
			LOGGER.error("Failed to navigate to wizard page : " + pageClass.getName(), e);
		}
	}	
	
	public PlayskoolButton getCancelButton() {
		return cancelButton;
	}

	public PlayskoolButton getNextButton() {
		return nextButton;
	}

	public PlayskoolButton getFinishButton() {
		return finishButton;
	}

	public abstract String getTitle();
	public abstract Image getIcon();
	public abstract int getWidth();
	public abstract int getHeight();	
	public abstract void cancel();	
	public abstract void finish();
	public abstract Class<?> getFirstPageClass();	
	
	@Override
	public void redrawButtons() {
		// nextButton and cancelButton are used without a null check, so this must only run after
		// initButtons has created them.
		if (!nextButton.isDisposed()) {
			nextButton.redraw();
		}
		if (!cancelButton.isDisposed()) {
			cancelButton.redraw();
		}
		if (finishButton != null && !finishButton.isDisposed()) {
			finishButton.redraw();
		}
	}
	
}
