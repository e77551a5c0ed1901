package UI;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.CapabilityFlags;
import unnamed.Log;

/**
 * MenuCanvas handles the interaction with the user: it displays the
 * menu items and listens to keyboard events
 */
public final class MenuCanvas extends Canvas implements CommandListener {

    // listener for the events happening in the menu
    private MenuListener listener = null;
    /**
     * Loads each image scaled to the canvas size; every icon and the title image come through it.
     */
    private ScreenLayout imageLoader = null;

    /** Main menu */
    SubMenu menu = null;

    /** Title image */
    private TitleSet titleSet = null;

    /** Height for one menu item */
    private int itemHeight = 0;
    /** Index of selected item */
    int selectedIndex = 0;
    /** Index of the last item */
    private int lastIndex = 0;
    /** Canvas shows only a part of the list, the rest should be scrolled */
    private int visibleCount = 0;
    /**
     * Index of the first visible row. ensureVisible keeps selectedIndex between scrollOffset and
     * scrollOffset + visibleItemCount() - 1.
     */
    private int scrollOffset = 0;
    /** Flag showing whether the menu should be scrolled */
    boolean scrollable = false;
    /** Width of the scroll bar, on the right side of the screen */
    int scrollBarWidth = 10;

    //Height for the title section of the screen.
    private int titleHeight = 0;
    //Horizontal offset of the scrolling text.
    int textOffset = 0;
    // Width of the selected item text.
    int selectedTextWidth = 0;
    // Width of the selected item image.
    int selectedImageWidth = 0;
    //Size of the canvas.
    int canvasWidth;
    private int canvasHeight;
    /**
     * Stays true until the first paint starts the HourglassThread, so only one thread is started
     * per canvas.
     */
    private boolean pending = true;
    /**
     * Layout is measured once, on the first paint. Later size changes do not recompute itemHeight,
     * titleHeight or visibleCount.
     */
    private boolean initialized = false;
    /** Flag showing that screen needs update */
    boolean needsRedraw = true;
    /** Thread used for animation */
    private HourglassThread scroller = null;
    /** Background images for the menu */
    private IconLibrary background = null;

    /**
     * Loaded once on the first paint and reused afterwards.
     */
    private Image titleImage = null;

    /**
     * Constructor
     * @param mainMenu menu shown on the screen
     */
    public MenuCanvas(MenuListener listener,IconLibrary icons, SubMenu mainMenu) {
        this.listener=listener;
        imageLoader = IconLibrary.getScaleTriplet();
        menu = mainMenu;
        titleSet = IconLibrary.getTitleTriplet();
        setCommandListener(this);
        background = icons;
        pending = true;
        initialized = false;
   }
   //Make sure that value is visible.
    private void ensureVisible(int value) {
        // Scrolls just far enough to show the row. With offset 0 and 4 visible rows, selecting 5
        // gives offset 5 - 4 + 1 = 2, which shows rows 2 to 5.
        if (value < scrollOffset) { //If value is outside of view, move up.
            scrollOffset = value;
            this.repaint();
        }
       else
           //If the value needs to be below, is it lower than visible item count
        if (value >= scrollOffset + visibleItemCount()) { //Move down.
            scrollOffset = value - visibleItemCount() + 1;
            this.repaint();
        }
    }

    //Return amount of visible items.
    private int visibleItemCount() {
        // Near the end of the list fewer rows remain. With lastIndex 9, offset 8 and visibleCount
        // 4, this returns 2.
        if(scrollOffset+visibleCount> lastIndex)
            return lastIndex-scrollOffset+1;
        else
            return visibleCount;
    }

    /**
     * Keyboard event handler.
     *
     * @param keyCode code of the key
     */
    public final void keyPressed(int keyCode) {
		// Negative device key codes are handled together with the keypad digits: -1/2 up, -2/8
		// down, -5/5 select, -11 back.
		switch (keyCode) {
	        case -11:
	            // back
	            listener.handleBack();
	            break;
	        case -1:
	        case KEY_NUM2: // "up"
	            // Moving up from the first item wraps to the last one.
	            selectedIndex--;
	            if (selectedIndex < 0) {
	                selectedIndex = menu.items.size() - 1;
	            }

	            // A new selection pauses the animation and restarts its text from offset 0.
	            if (scroller != null) {
	                scroller.requestPause();
	            }
	            textOffset = 0;
	            this.needsRedraw = true;
	            this.ensureVisible(selectedIndex);
	            break;

	        case -5:
	        case KEY_NUM5:
	            // ok/select
	                commandAction(listener.get_selectItemCommand(), this);
	            break;
	        case -2:
	        case KEY_NUM8:
	            selectedIndex++; // "down"
	            if (selectedIndex >= menu.items.size()) {
	                selectedIndex = 0;
	            }

	            if (scroller != null) {
	                scroller.requestPause();
	            }
	            textOffset = 0;
	            this.needsRedraw = true;
	            this.ensureVisible(selectedIndex);
	            break;

	        default:
	            break;
		}

        // With an empty menu, selectedIndex ends at -1.
        if (selectedIndex < 0) {
            selectedIndex = menu.items.size() - 1;
        }

        if (selectedIndex >= menu.items.size())
        {
            selectedIndex = 0;
        }

        repaint();
    }

    /**
     * For the select command, an unsupported item is refused. A menu that is not opened passes the
     * command on. An opened menu toggles the item's selected flag in place. All other commands go
     * to the listener.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == listener.get_selectItemCommand()) {
            MenuItem item = menu.getItem(selectedIndex);
            if (!CapabilityFlags.isSupported(item.flags)) {
                if (scroller != null) {
                    // The animation thread is stopped before control goes to the listener.
                    scroller.shutdown();
                }

                listener.featureNotSupported(d);
                return;
            }

            // The Setup menu is a special case for action. The "selected" property is toggled
            if (!menu.isOpened()) {
                if (scroller != null) {
                    scroller.shutdown();
                }

                listener.commandAction(cmd, d);
                return;
            }

            if (item.selected) {
                item.selected = false;
            } else {
                item.selected = true;
            }
            repaint();
        } else // Handle the other commands from the main menu
        {
            if (scroller != null) {
                scroller.shutdown();
            }

            listener.commandAction(cmd, d);
        }
    }

    protected final void paint(Graphics g) {
        canvasWidth = getWidth();
        canvasHeight = getHeight();

        if (!initialized) {
            this.initialized = true;
            canvasWidth = getWidth();
            canvasHeight = getHeight();

            try {
                //Load title image
                if (this.titleSet!=null&&titleImage==null) {
                    // The title is limited to 20 px less than the canvas height.
                    titleImage = imageLoader.loadImage(titleSet, canvasWidth,
                                                       canvasHeight - 20);
                }
                //Main menu is not null
                if (this.menu!=null) {
                    //Find the highest icon.
                    for (int i = 0; i < menu.items.size(); i++) {
                        // itemHeight grows to the height of the tallest icon.
                        Image currentIcon = imageLoader.loadImage(menu.
                                getItem(i).getNames(), canvasWidth, canvasHeight);

                        int iconHeight = currentIcon.getHeight();

                        if (iconHeight > this.itemHeight) {
                            this.itemHeight = iconHeight;
                        }
                    }

                    //Add some spacing.
                    this.itemHeight = (int)(this.itemHeight * (canvasWidth < (imageLoader.screenHeight) &&
                                                           canvasHeight < (imageLoader.screenHeight) ? ( (
                            canvasWidth < imageLoader.screenWidth &&
                            canvasHeight < imageLoader.screenWidth) ? 1.8 : 1.5
                            ) : 1.5));

                    if (titleSet!=null) {
                        // The title is drawn at y = its height / 2, so doubling it leaves an equal
                        // gap below. A 40 px title spans 20 to 60, and the rows start at 80.
                        titleHeight = (int)(titleImage.getHeight() * 2.0F);
                    } else {
                        titleHeight = 0;
                    }
                }
            } catch (Exception ex) {
                // Any failure leaves titleHeight at 0 and itemHeight at the tallest icon loaded so
                // far.
                Log.logException("MenuCanvas","Error is getting title image", ex);
            }
            if (itemHeight == 0) {
                // no icon gave a height: rows as high as the text
                itemHeight = g.getFont().getHeight();
            }

            // Called before the rows are counted from getHeight().
            this.setFullScreenMode(false);

            // Example: height 200, titleHeight 80, itemHeight 30 gives 4 rows. Ten items therefore
            // turn on scrolling.
            if (menu.items.size() > (getHeight() - titleHeight) / itemHeight) {
                visibleCount = (getHeight() - titleHeight) / itemHeight;
                scrollable = true;
            } else {
                visibleCount = menu.items.size();
            }

            // Fixed at the first paint, so items added later are not counted by visibleItemCount.
            lastIndex = menu.items.size() - 1;
        }
		if (background.background != null) {
			g.drawImage(background.background, 0, 0, Graphics.LEFT | Graphics.TOP);
		} else {
			g.setGrayScale(255);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
		}
        //Draw title image.
        if (this.titleSet!=null&&titleImage!=null) {
            int titleY = titleImage.getHeight() / 2;
            int titleX = (canvasWidth - titleImage.getWidth()) / 2;
            g.drawImage(titleImage, titleX, titleY, Graphics.LEFT | Graphics.TOP);
        }

        g.setGrayScale(0);

        try {

            boolean subMenuIsOpened = menu.isOpened();
            //Position where current menu item is drawn
            int verticalPosition = titleHeight;

            Font font = g.getFont();
            //Setup new fonts in case we need to render selected item text.
            Font boldFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
            //Find selected item and it's dimensions.
            MenuItem selectedItem = menu.getItem(selectedIndex);

            selectedTextWidth = boldFont.stringWidth(selectedItem.title);

            // Widths of the selected row's text and icon are kept in package fields for code
            // outside this method.
            Image imageOfItem = imageLoader.loadImage(menu.
                    getItem(selectedIndex).getNames(), canvasWidth, canvasHeight);
            selectedImageWidth = imageOfItem.getWidth();

            for (int i = scrollOffset;
                         i < scrollOffset + visibleItemCount() && i < menu.items.size();
                         i++) {

                //Setup new colors for text and selection bar if necessary.
                int fontHeight = 0;
                int cumulativeHorizontalOffset = 0;

                if (i == selectedIndex) {
                    //Create a bold font.
                    g.setFont(boldFont);

                    fontHeight = boldFont.getHeight();
                    // Only the selected row gets the horizontal text offset.
                    cumulativeHorizontalOffset = textOffset;

                    //Draw selection bar.
                    g.setColor(0x9f91b7);
                    g.fillRect(0, verticalPosition, getWidth(), itemHeight);
                } else //Restore the font
                {
                    g.setFont(font);

                    fontHeight = font.getHeight();
                    cumulativeHorizontalOffset = 0;
                }

                Image icon = imageLoader.loadImage(menu.getItem(i).
                        getNames(), canvasWidth, canvasHeight);
                // Vertical centre of the row. Icons are VCENTER-anchored on it.
                int itemPosition = verticalPosition + itemHeight / 2;

                //Draw selected item icon.
                if (subMenuIsOpened && menu.getItem(i).selected) {
                    // Selected items in an opened menu are drawn 1 px right and down, then framed
                    // by two boxes.
                    g.drawImage(icon, 11, itemPosition + 1, Graphics.VCENTER | Graphics.LEFT);
                } else {
                    g.drawImage(icon, 10, itemPosition, Graphics.VCENTER | Graphics.LEFT);
                }

                g.setGrayScale(0);

                //Draw selection box.
                if (subMenuIsOpened && menu.getItem(i).selected) {
                    drawSelectionBox(g, 8, itemPosition - icon.getHeight() / 2 - 3,
                                     icon.getWidth() +
                                     5, icon.getHeight() + 5);
                    drawSelectionBox(g, 7, itemPosition - icon.getHeight() / 2 - 4,
                                     icon.getWidth() +
                                     7, icon.getHeight() + 7);
                }
               // Clipped to the area right of the icon, so offset text cannot cover it. The clip
               // is reset to the whole canvas right after.
               g.setClip(10+icon.getWidth()+8,itemPosition-itemHeight/2,canvasWidth-20,itemHeight);
                g.drawString(menu.getItem(i).title, cumulativeHorizontalOffset + 10 + icon.getWidth() + 10,
                             itemPosition - fontHeight / 2,
                             Graphics.TOP | Graphics.LEFT);
                g.setClip(0,0,canvasWidth,canvasHeight);
                verticalPosition += itemHeight;
            }
            g.setFont(font);
        } catch (IOException e) {
        }

        //Draw a scroll bar if neccessary.
        if (scrollable) {
            g.setGrayScale(0);

            //Position of the scroll bar is always on the right side of canvas.
            int scrollbarXPos = canvasWidth - scrollBarWidth;
            int scrollbarYPos = titleHeight;
            // Leaves room for the two arrow cells, scrollBarWidth each.
            int scrollbarHeight = canvasHeight - titleHeight - (scrollBarWidth << 1);
            // Example: height 200, titleHeight 80 gives 200 - 80 - 20 = 100 px. With 10 items each
            // cell is 10 px. With more items than pixels, the integer division gives 0.
            int cellHeight = scrollbarHeight / menu.items.size();

            //Only use vertical scroll bar.
            g.fillRect(scrollbarXPos, scrollbarYPos, scrollBarWidth,
                       canvasHeight - titleHeight);
            g.setGrayScale(255);

            //Top triangle.
            g.fillTriangle(scrollbarXPos + (scrollBarWidth / 2),
                           scrollbarYPos + 2, scrollbarXPos + 2,
                           scrollbarYPos + scrollBarWidth - 2,
                           scrollbarXPos + scrollBarWidth - 2,
                           scrollbarYPos + scrollBarWidth - 2);
            //Bottom triangle.
            g.fillTriangle(scrollbarXPos + 2,
                           canvasHeight - scrollBarWidth + 2,
                           scrollbarXPos + scrollBarWidth - 2,
                           canvasHeight - scrollBarWidth + 2,
                           scrollbarXPos + (scrollBarWidth / 2),
                           canvasHeight - 2);
            g.setGrayScale(90);
            // The thumb follows selectedIndex, not scrollOffset.
            g.fillRect(scrollbarXPos,
                       titleHeight + scrollBarWidth + (selectedIndex * cellHeight),
                       scrollBarWidth, cellHeight);
        }

        // The thread is started only after the first frame has been drawn.
        if (pending) {
            scroller = new HourglassThread(this);
            scroller.start();
            pending = false;
        }
    }

    /**
     * Draws a selection box around the given rectangle.
     */
    private static void drawSelectionBox(Graphics g, int x, int y, int width, int height) {
        //Draw rectangle.
        g.setGrayScale(0);
        g.drawRect(x, y, width, height);

        //Draw a 'glow' effect around the three last borders.
        g.setGrayScale(200);
        g.drawLine(x + width, y, x + width, y + height);
        g.drawLine(x + width, y + height, x, y + height);

        //Reset to black.
        g.setGrayScale(0);
    }
}
