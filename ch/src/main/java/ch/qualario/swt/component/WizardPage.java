package ch.qualario.swt.component;

import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page is a page shown in a Wizard (see {@link Wizard}). Each page must contain the next step to navigate to, if applicable.
 */
public abstract class WizardPage<T extends Wizard<T>> {

	private T wizard;
	
	/**
	 * showPage() requires a public constructor taking the concrete wizard type.
	 */
	public WizardPage(T wizard) {
		this.wizard = wizard;
	}
	
	/**
	 * Makes this wizard page visible on the screen.
	 * @param parent The parent container.
	 */
	public abstract void show(Composite parent);
	
	/**
	 * @return the wizard into which this page exists.
	 */
	public T getWizard() {
		return wizard;
	}
	
	/**
	 * @return the wizard page title.
	 */
	public abstract String getTitle();
	
	/**
	 * Navigates to the next page.
	 */
	public abstract void next();
	
}
