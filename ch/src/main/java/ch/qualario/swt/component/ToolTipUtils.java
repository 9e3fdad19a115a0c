package ch.qualario.swt.component;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolTip;

public class ToolTipUtils {

	/**
	 * The tooltip belongs to the label's shell and is shown 48 px right of and below the label's
	 * top-left corner on mouse enter.
	 */
	public static void addLabelTooltip(final Label label, String tooltipText){
		final ToolTip tooltip = new ToolTip (label.getShell(), SWT.NONE);
    tooltip.setMessage(tooltipText);
    
    label.addMouseTrackListener(new MouseTrackListener() {
			
			@Override
			public void mouseHover(MouseEvent e) {

			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				tooltip.setVisible(false);
			}
			
			@Override
			public void mouseEnter(MouseEvent e) {
				Label actionWidget = (Label) e.widget;
				Point loc = actionWidget.toDisplay(new Point(0,0));
				tooltip.setLocation(loc.x +48, loc.y + 48); //offset 48 px
				tooltip.setVisible(true);
			}
		});  
	}
	
}
