/*
 * Draws a custom button on a canvas: a paint listener fills a rounded rectangle and centers the
 * title text, with colors chosen from the enabled state and the hover status. Mouse-track
 * callbacks switch the status field between out and over and request a redraw, which the paint
 * listener then reads. Mouse-down and double-click both forward to the caller's click listener.
 * The title font is created in the constructor and disposed on the widget's dispose event.
 */
package ch.qualario.swt.component;

import ch.qualario.swt.utils.FontUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class PlayskoolButton extends Canvas {
	
	protected static final int STATUS_MOUSE_OUT = 0;
	protected static final int STATUS_MOUSE_OVER = 1;

	protected Composite composite;
	protected String title;
	/**
	 * Written by the mouse-track listener and read on each paint; it only ever holds one of the
	 * two constants above.
	 */
	protected int status = STATUS_MOUSE_OUT;
	protected boolean painted = false;
	/**
	 * The font of the title, made once and disposed with the button.
	 */
	protected Font font;

	public PlayskoolButton(Composite composite, int width, String title, final PlayskoolClickListener clickListener) {
		super(composite, SWT.NONE);
		this.composite = composite;

		this.title = title;
		setBackground(new Color(composite.getShell().getDisplay(), 0xff, 0xff, 0xff));
		// The dispose listener below releases this font, so it lives as long as the button.
		font = new Font(composite.getDisplay(), "Segoe UI Light", FontUtils.getFontSize(20), SWT.NORMAL); //$NON-NLS-1$
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				font.dispose();
			}
		});
		addPaintListener(new PlayskoolButtonPaintListener(this, title));
		// The width hint comes from the caller while the height is fixed at 40 pixels; grabbing
		// space in both directions lets the layout stretch the button beyond these hints.
		GridData buttonData = new GridData(SWT.FILL, SWT.FILL, true, true);
		buttonData.widthHint = width;
		buttonData.heightHint = 40;
		setLayoutData(buttonData);	
		
		this.addMouseListener(new MouseListener() {
		    public void mouseUp(MouseEvent e) { }

		    public void mouseDown(MouseEvent e) {
		    	clickListener.click();
		    }

		    public void mouseDoubleClick(MouseEvent e) {
		    	clickListener.click();
		    }
		});			
		
		// on mouse over/out, set property (on the canvas)
		this.addMouseTrackListener(new MouseTrackListener() {
		    public void mouseHover(MouseEvent e) {
		
		    }
		
		    // Each change of status calls redraw so that the next paint event uses the matching
		    // colors.
		    public void mouseExit(MouseEvent e) {
		    	status = STATUS_MOUSE_OUT;	
		    	redraw();
		    }
		
		    public void mouseEnter(MouseEvent e) {
		    	status = STATUS_MOUSE_OVER;
		    	redraw();
		    }
		});		
		
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	private class PlayskoolButtonPaintListener implements PaintListener {
		
		protected String title;
		protected Canvas canvas;
		
		public PlayskoolButtonPaintListener(Canvas canvas, String title) {
			this.title = title;
			this.canvas = canvas;
		}

		public void paintControl(PaintEvent e) {
			// fill in canvas background
			Canvas canvas = (Canvas) e.widget;
			// The shape is inset by 1 pixel and shrunk by 2, so with a 2-pixel line the border
			// stays inside the canvas bounds.
			int x = canvas.getBounds().width;
			int y = canvas.getBounds().height;
			int arcWidth = 12;
			int arcHeight = 12;			
			e.gc.setLineWidth(2);
			// A disabled button is painted all gray and ignores the hover status.
			if (!canvas.isEnabled()) {
				e.gc.setBackground(new Color(canvas.getShell().getDisplay(), 220, 220, 220));
				e.gc.fillRoundRectangle(1, 1, x-2, y-2, arcWidth, arcHeight);
				e.gc.setForeground(new Color(canvas.getShell().getDisplay(), 200, 200, 200));
				e.gc.drawRoundRectangle(1, 1, x-2, y-2, arcWidth, arcHeight);				
				e.gc.setFont(font);
				final String text = title;
				final Point textSize = e.gc.textExtent(text);
				e.gc.setForeground(new Color(canvas.getShell().getDisplay(), 200, 200, 200));		
				// Centering example: a canvas 170 pixels wide with text 80 pixels wide gives x =
				// (170 - 80) / 2 = 45.
				e.gc.drawText(text, (canvas.getSize().x - textSize.x) / 2, (canvas.getSize().y - textSize.y) / 2);					
			}
			else {			
				// Hover gives an orange fill with white text; otherwise the fill is white and the
				// text gray.
				if (status == STATUS_MOUSE_OUT) {
					// mouse is out
					e.gc.setBackground(new Color(canvas.getShell().getDisplay(), 0xff, 0xff, 0xff));
				}
				else {
					// mouse is over
					e.gc.setBackground(new Color(canvas.getShell().getDisplay(), 247, 150, 70));
				}
				e.gc.fillRoundRectangle(1, 1, x-2, y-2, arcWidth, arcHeight);
				e.gc.setForeground(new Color(canvas.getShell().getDisplay(), 169, 169, 169));
				e.gc.drawRoundRectangle(1, 1, x-2, y-2, arcWidth, arcHeight);
				e.gc.setFont(font);
				final String text = title;
				final Point textSize = e.gc.textExtent(text);
				if (status == STATUS_MOUSE_OUT) {
					e.gc.setForeground(new Color(canvas.getShell().getDisplay(), 0x77, 0x77, 0x77));
				}
				else {
					// mouse is over
					e.gc.setForeground(new Color(canvas.getShell().getDisplay(), 255, 255, 255));
				}
				e.gc.drawText(text, (canvas.getSize().x - textSize.x) / 2, (canvas.getSize().y - textSize.y) / 2);
			}
		}

	}
	
	/**
	 * Callback run on mouse-down and on double-click of the button.
	 */
	public static interface PlayskoolClickListener {
		void click();
	}	

}
