/*
 * Builds the developer window that opens from the About dialog. It has a clickable image that
 * toggles the client's global debug flag, a button that writes the stack of every live thread to
 * the log, the EAI serial, and a read-only dump of the client preferences. The debug image is
 * chosen from CdCOnlineClient.isDebugMode() both when the window is built and after each toggle,
 * so it follows the stored flag rather than a local copy.
 */
package ch.daldario.cdconline.client.ui.about;

import ch.qualario.swt.component.PlayskoolButton;
import ch.qualario.swt.component.TitleAreaDialog;
import ch.qualario.swt.utils.FontUtils;
import ch.qualario.swt.utils.ImageUtils;
import ch.qualario.swt.utils.MessageUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;

import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DevModeDialog extends TitleAreaDialog {
	private static final Logger LOGGER = LogManager.getLogger(DevModeDialog.class);
	
	protected int devModeCount = 0;
	
	/**
	 * Fixed size of 600 by 640, centred, with the title taken from the message bundle.
	 */
	public DevModeDialog(Shell parent) {
		super(parent);
		setTitle(MessageUtils.getMessage("devmode.title"));
		setWidth(600);
		setHeight(640);
		setCentered();
	}

	@Override
	public Composite initContent(Shell shell) {
		/* Container */
		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout compositeLayout = new GridLayout(1, false);
		compositeLayout.marginWidth = 10;
		compositeLayout.marginHeight = 20;
		composite.setLayout(compositeLayout);
				
		/* Debug checkbox */
		Composite checkboxDebugComposite = new Composite(composite, SWT.NONE);
		checkboxDebugComposite.setBackground(
				new Color(getShell().getDisplay(), 255,255,255)
		);
		// The constructor asks for equal columns, but makeColumnsEqualWidth is then set to false,
		// so the image column is only as wide as the image beside the text label.
		GridLayout checkboxDebugGridLayout = new GridLayout(2, true);
		checkboxDebugGridLayout.horizontalSpacing = 10;
		checkboxDebugGridLayout.makeColumnsEqualWidth = false;
		checkboxDebugComposite.setLayout(checkboxDebugGridLayout);
		
		GridData checkboxDebugGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		checkboxDebugComposite.setLayoutData(checkboxDebugGridData);
		
		final Label checkboxDebugSwitcher = new Label(checkboxDebugComposite, SWT.NONE);
		checkboxDebugSwitcher.setImage(ImageUtils.getOsImage(
				CdCOnlineClient.isDebugMode() ? "/img/check_ok.png" : "/img/check.png"
		));
		checkboxDebugSwitcher.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {}
			
			// Each press flips the flag and then reads it back to pick the checked or unchecked
			// image, so the icon matches what CdCOnlineClient holds. The redraw call repaints the
			// label at once.
			public void mouseDown(MouseEvent e) {
				CdCOnlineClient.setDebugMode(!CdCOnlineClient.isDebugMode());
				checkboxDebugSwitcher.setImage(ImageUtils.getOsImage(
						CdCOnlineClient.isDebugMode() ? "/img/check_ok.png" : "/img/check.png"
				));
				checkboxDebugSwitcher.redraw();
			}
			
			public void mouseDoubleClick(MouseEvent e) {}
		});
		
		Label checkboxDebugLabel = new Label(checkboxDebugComposite, SWT.NONE);
		checkboxDebugLabel.setText(MessageUtils.getMessage("devmode.debug"));
		GridData checkboxDebugData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		checkboxDebugLabel.setLayoutData(checkboxDebugData);
		FontUtils.changeFontSize(checkboxDebugLabel, 14);
		
		/* Threads button: dumps the stack of every thread to the log */
		new PlayskoolButton(composite, 300, MessageUtils.getMessage("thread"), new PlayskoolButton.PlayskoolClickListener() {
			@Override
			public void click() {
				// Stack traces are captured as one snapshot per click, so threads started after
				// that are not listed.
				Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
		        Iterator<Thread> i = traces.keySet().iterator();
		        while (i.hasNext()) {
		            Thread thd = i.next();

		            // One header line per thread gives its id, name, priority and state; for
		            // example, a thread with id 1 named main at priority 5 that is running is
		            // logged as *** Thread id1:main ***5 / RUNNABLE.
		            LOGGER.error("*** Thread id" + thd.getId() + ":"
		                        + thd.getName() 
		                        + " ***" + thd.getPriority() + " / " + thd.getState().toString());

		            StackTraceElement[] trace = traces.get(thd);
		            // Indentation grows by one space per frame: the first frame gets one space and
		            // the third gets three, so later frames stand further to the right.
		            String space = " ";
		            for (int j = 0; j < trace.length; j++) {  
		                LOGGER.error(space + trace[j].toString());
		                space = space + " ";
		            }  
		        }
			}
		});
		
		/* EAI serial */
		Composite eaiComposite = new Composite(composite, SWT.NONE);
		eaiComposite.setBackground(
				new Color(getShell().getDisplay(), 255,255,255)
		);
		GridLayout eaiGridLayout = new GridLayout(2, true);
		eaiGridLayout.horizontalSpacing = 10;
		eaiGridLayout.makeColumnsEqualWidth = false;
		eaiComposite.setLayout(eaiGridLayout);
		
		GridData eaiGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		// A 15-pixel top indent separates the EAI row from the controls above it; the preferences
		// heading uses the same gap.
		eaiGridData.verticalIndent = 15;
		eaiComposite.setLayoutData(eaiGridData);
		
		Label eaiLabel = new Label(eaiComposite, SWT.NONE);
		eaiLabel.setText(MessageUtils.getMessage("devmode.eai"));
		GridData eaiLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		eaiLabel.setLayoutData(eaiLabelData);
		FontUtils.changeFontSize(eaiLabel, 14);
		
		Label eaiValueLabel = new Label(eaiComposite, SWT.NONE);
		eaiValueLabel.setText(CdCOnlineClient.getEai().getSerial());
		GridData eaiValueLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		eaiValueLabel.setLayoutData(eaiValueLabelData);
		FontUtils.changeFont(eaiValueLabel, 14, SWT.BOLD, null);
		
		/* Preferences */
		Label preferencesLabel = new Label(composite, SWT.NONE);
		preferencesLabel.setText(MessageUtils.getMessage("devmode.preferences"));
		GridData preferencesLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		preferencesLabelData.verticalIndent = 15;
		preferencesLabel.setLayoutData(preferencesLabelData);
		FontUtils.changeFontSize(preferencesLabel, 14);
		
		// Read-only, wrapped and vertically scrollable, filled from the preferences object's
		// toString. The heightHint gives it a preferred height of 200 pixels, so a long dump
		// scrolls inside the box.
		Text preferencesText = new Text(composite, SWT.BORDER|SWT.MULTI|SWT.V_SCROLL|SWT.WRAP|SWT.READ_ONLY);
		preferencesText.setText(CdCOnlineClient.getPreferences().toString());
		GridData preferencesTextData = new GridData(GridData.FILL_HORIZONTAL);
		preferencesTextData.heightHint = 200;
		preferencesText.setLayoutData(preferencesTextData);
		FontUtils.changeFontSize(preferencesText, 12);
		
		return composite;
	}

	@Override
	public void initButtons(Composite buttonBar) {
		((GridLayout) buttonBar.getLayout()).numColumns = 1;
		
		/* Bouton fermer */
		new PlayskoolButton(buttonBar, 170, MessageUtils.getMessage("close"), new PlayskoolButton.PlayskoolClickListener() {			
			@Override
			public void click() {
				getShell().close();
			}
		});
		
		// Called once the column count has changed and the close button is in place.
		redrawButtons();
	}

	@Override
	public void show() {
		
	}

}
