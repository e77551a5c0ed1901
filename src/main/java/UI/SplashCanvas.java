/*
 * Full-screen splash screen that draws a stretched background with the title logo over it, then
 * asks the icon library to build the menu background at the same size. Logo and background are
 * cached in static fields, so they are loaded once. Each paint rescales the background to the
 * current screen with a 16.16 fixed-point nearest-neighbour stretch, first across columns and then
 * across rows. The scaled result replaces the cached source, so later paints rescale an already
 * fitted image.
 */
package UI;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Log;

/**
 * this class provides a canvas used to display some images for a small amount
 * of time when the MIDlet is loaded.
 **/

public final class SplashCanvas extends Canvas {
    private static int width;
    private static int height;
    private static Image oldBackground;
    private static Image logo = null;

    private IconLibrary icons = null;

    public SplashCanvas(AppNavigator nav, IconLibrary icons) {
        this.icons = icons;
        // full screen
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        width = getWidth();
        height = getHeight();

        try {
            if (logo == null) {
                logo = IconLibrary.getScaleTriplet().loadImage(IconLibrary.getTitleTriplet(), width, height - 20);
            }

            if (oldBackground == null) {
                oldBackground = IconLibrary.getScaleTriplet().loadImage(IconLibrary.getSplashTriplet(), width, height);
            }

            int pixWidth = oldBackground.getWidth();
            int pixHeight = oldBackground.getHeight();

            // stretch the background horizontally, one column at a time
            Image backgroundX = Image.createImage(width, pixHeight);
            Graphics gX = backgroundX.getGraphics();

            // Source pixels per screen column in 16.16 fixed point. For example, a 120-wide image
            // on 240 columns gives xStep 32768, which is 0.5.
            int xStep = ((pixWidth << 16) / width);
            // Starting half a step in samples the centre of each source span rather than its left
            // edge.
            int x = xStep / 2;

            for (int i = 0; i < width; i++) {
                // The image is clipped to one column and shifted so that source column x>>16 lands
                // at column i. With xStep 0.5 and i=3, x is 16384+3*32768=114688, so source column
                // 1 is drawn at column 3.
                gX.setClip(i, 0, 1, pixHeight);
                gX.drawImage(oldBackground, i - (x >> 16), 0,
                             Graphics.TOP | Graphics.LEFT);
                x += xStep;
            }

            // then vertically, one row at a time
            Image backgroundXY = Image.createImage(width, height);
            Graphics gXY = backgroundXY.getGraphics();

            // The same row mapping is applied to the column-stretched image, giving the full
            // width-by-height result.
            int yStep = ((pixHeight << 16) / height);
            int y = yStep / 2;

            for (int j = 0; j < height; j++) {
                gXY.setClip(0, j, width, 1);
                gXY.drawImage(backgroundX, 0, j - (y >> 16),
                              Graphics.TOP | Graphics.LEFT);
                y += yStep;
            }

            oldBackground = backgroundXY;

        } catch (IOException ioe) {
            Log.logException("SplashCanvas", "Error in loading images ", ioe);
        }

        Log.logWithTag("SplashCanvas","Screen width = " + width);
        Log.logWithTag("SplashCanvas","Screen height = " + height);

        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        g.drawImage(oldBackground, 0, 0,
                    Graphics.TOP | Graphics.LEFT);
        // The logo is centred horizontally, with its top at 50/27 of its own height below the
        // screen top.
        g.drawImage(logo, width / 2, logo.getHeight() * 50 / 27,
                    Graphics.TOP | Graphics.HCENTER);

        // create the background of the menu
        icons.createBackground(width, height);

    }
}
