/*
 * Shows a fixed-size (700x500), centered modal dialog whose body is one wrapped text label and
 * whose button bar holds a single OK button that closes the shell. The constructor only stores
 * settings. The base class open builds the title bar, then calls initContent, initButtons and show
 * in that order.
 */
package ch.qualario.swt.component;

import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.MessageUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MessageDialog extends TitleAreaDialog {
	
	private String message;
	
	public MessageDialog(Shell parent, String title, String description, Image icon, String message) {
		super(parent);
		setWidth(700);
		setHeight(500);
		setTitle(title);
		setIcon(icon);
		setDescription(description);
		setCentered();
		// Kept until initContent places it in the label when open runs.
		this.message = message;
	}
	
	public Composite initContent(Shell shell) {
		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout compositeLayout = new GridLayout(1, false);
		compositeLayout.marginWidth = 10;
		compositeLayout.marginHeight = 20;
		composite.setLayout(compositeLayout);
		
		Label label = new Label(composite, SWT.LEFT | SWT.WRAP);
		label.setText(message);
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);				
		label.setLayoutData(labelData);	
		
		FontUtils.changeFontSize(label, 14);
		
		return composite;
	}
	
	public void show() {
		
	}	
	
	public void initButtons(Composite buttonBar) {
		((GridLayout)buttonBar.getLayout()).numColumns = 1;

		// The bar is set to one column so the OK button sits alone; closing the shell ends the
		// base class event loop and returns from open.
		new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("ok"), new PlayskoolButton.PlayskoolClickListener() {
			public void click() {
				getShell().close();
			}
		});
	
		redrawButtons();		
	}	

}
