/*
 * Shows a message on a full-screen canvas with an optional title image above it. The text is
 * wrapped into lines, and the user scrolls through them with the UP and DOWN game actions. The
 * first paint sets the text area's top from the loaded image's height. Each paint checks whether
 * the lines fit; when they do not, it rewraps them narrower, draws a scrollbar and sets ready.
 * keyPressed changes scrollOffset only after such a paint, and each accepted key press repaints.
 */
package UI;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Log;

public final class NotificationCanvas
extends Canvas
{
    /**
     * Set by paint only when the wrapped text does not fit the visible area; until then keys are
     * ignored and no scrollbar is drawn.
     */
    private boolean ready = false;
    private ScreenLayout imageLoader;
    private TitleSet image;
    String text;
    private String[] lines = null;
    /**
     * Y coordinate where the grey text box starts; computed once, on the first paint.
     */
    private int textTop = 0; 
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Index of the first wrapped line drawn; kept between 0 and the last offset that still fills
     * the box.
     */
    private int scrollOffset = 0;
    /**
     * Recomputed on each paint from the box height and a line pitch of 1.25 font heights.
     */
    private int visibleLineCount = 0;
    /**
     * Ensures textTop is laid out only once, so later paints reuse it.
     */
    private boolean imageLoaded = false;

    /**
     * The listener receives the commands that the caller adds to this canvas; graphicId is not
     * stored.
     */
    public NotificationCanvas(CommandListener listener, ScreenLayout imageLoader, TitleSet image, String text, int graphicId) throws IOException
    {
        this.text = text;
        this.imageLoader = imageLoader;
        this.image = image;
        setCommandListener(listener);
    }
    
    public final void keyPressed(int keyCode) {
    	int action = getGameAction(keyCode);

		if (!ready)
			return;

		switch(action) {
			case Canvas.UP: {
				scrollOffset--;
				if (scrollOffset < 0)
					scrollOffset = 0;
			}
			break;
			case Canvas.DOWN: {
				if ((lines.length - scrollOffset) > (visibleLineCount+1))
					scrollOffset++;
			}
			break;
		}
		repaint();    
    }
    
    
    protected final void paint(Graphics g)
    {
        // The clip size is used as the screen size for all layout below.
        canvasWidth = g.getClipWidth();
        canvasHeight = g.getClipHeight();


        if(!imageLoaded)
        {
            imageLoaded = true;
            try
            {
            	if (image != null)
                {
                    // The image is loaded with 20 pixels less height than in the drawing step
                    // below; textTop is twice this image's height, leaving room for the image
                    // drawn there.
                    Image titleImage = imageLoader.loadImage(image, canvasWidth, canvasHeight - 20);
                    textTop = titleImage.getHeight() * 2;
                }
                else
                {
                    textTop = 10;
                }
            }
            catch (IOException e)
            {
                // On failure textTop stays 0, so the text box starts at the top.
                Log.logException("NotificationCanvas", "Error is getting title image", e);
            }
        }

        g.setGrayScale(0xff);
        g.fillRect(0, 0, getWidth(), getHeight());
        Log.logWithTag("NotificationCanvas", "Screen width = " + canvasWidth);
        Log.logWithTag("NotificationCanvas", "Screen height = " + canvasHeight);
        int imageHeight;
        
        // The image is reloaded on every paint; a load failure just skips drawing it.
        if (image != null)
        try {
            Image titleImage = imageLoader.loadImage(image,canvasWidth, canvasHeight);
            imageHeight = titleImage.getHeight() / 2;
            g.drawImage(titleImage, (canvasWidth - titleImage.getWidth()) / 2, imageHeight, Graphics.LEFT | Graphics.TOP);
        }
        catch (IOException ioe) {
        }
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        // Wrapped once at the canvas width minus 30; the result is kept across paints.
        if (lines == null) {
        	lines = ScreenLayout.wrapText(g.getFont(), text, canvasWidth - 30);
        }
        
        int textHeight = g.getFont().getHeight();
        int availableHeight = canvasHeight - textTop - 30;
        
        double incrementalHeight = textHeight * 1.25;
        // Example: a 14-pixel font gives a pitch of 17.5; with a 300-pixel canvas and textTop 60,
        // the available height is 210, so 12 lines fit.
        visibleLineCount = (int)(availableHeight / incrementalHeight);
        
        // On overflow the text is rewrapped 10 pixels narrower, leaving room for the scrollbar,
        // and scrolling is enabled.
        if (visibleLineCount < lines.length) {
        	lines = ScreenLayout.wrapText(g.getFont(), text, canvasWidth - 40);
            ready = true;
        }
        
        g.setGrayScale(0xc8);
        g.fillRect(10, textTop, canvasWidth - 20, canvasHeight - textTop - 10);
        g.setGrayScale(0x00);
        
        int currentY = textTop + 5;
        
        // Draws up to visibleLineCount + 1 lines, starting at scrollOffset.
        for (int i=scrollOffset; (i<lines.length) && ((i-scrollOffset) <= visibleLineCount); i++) {
        	g.drawString(lines[i], 15, currentY, Graphics.LEFT | Graphics.TOP);
            // The pitch is truncated here, so 17.5 becomes 17 pixels per line.
            currentY = currentY +  (int)incrementalHeight;
        }

        if (ready) {
        	g.setGrayScale(0x00);
        	int sbLeft, sbTop, sbWidth, sbHeight;

        	sbLeft = canvasWidth - 20;
        	sbTop = textTop;
        	sbWidth = 10;
        	int totalContentHeight = canvasHeight - textTop - 30;
        	int totalHeightExcess = lines.length - visibleLineCount;
        	// Thumb height is the content height divided by the number of lines that do not fit;
        	// for example, 210 pixels and 4 hidden lines give a 52-pixel thumb.
        	int incScrollHeight = totalContentHeight / totalHeightExcess;
        	sbHeight = canvasHeight - textTop - 10;
        	
            g.fillRect(sbLeft, sbTop, sbWidth, sbHeight);
        	g.setGrayScale(0xff);
            g.fillTriangle(sbLeft + 5, sbTop + 2,  sbLeft + 2, sbTop + 8, sbLeft + 8, sbTop + 8);
            g.fillTriangle(sbLeft + 2, canvasHeight - 18,  sbLeft + 8, canvasHeight - 18, sbLeft + 5, canvasHeight - 12);

        	g.setGrayScale(0x5A);
            // The thumb starts 10 pixels below the bar top, under the up arrow, and moves one
            // thumb height per scrolled line.
            g.fillRect(sbLeft, sbTop + 10 + (scrollOffset * incScrollHeight), sbWidth, incScrollHeight);
        }
    }
}
