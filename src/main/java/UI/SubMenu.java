package UI;

import java.util.Vector;

/**
 * This class is a fancy extension of MenuItem, and represents a Menu that is a submenu of an another menu. The main menu is also a SubMenu
 *
 */

public final class SubMenu extends MenuItem {

	MenuItem parentItem = null;   // the parent of this menu
    Vector items;                 // list of menu items in this menu
    /**
     * The same value is also passed to MenuItem as type.
     */
    int menuType = 0;              // kind of this menu: 1 main, 2 backup, 3 restore, 5 subscription, 6 language
    /**
     * Only open() sets this flag. MenuCanvas then makes selection toggle items instead of passing
     * the command on.
     */
    private boolean opened = false; // true if menu is opened


    /**
      * constructor
      */
    public SubMenu(TitleSet names , String title , MenuItem parentItem , int menuType , long flags){
	    super(names , title , menuType , flags);
		items = new Vector();
		this.parentItem = parentItem;
        this.menuType = menuType;
	}

    /**
      * opens this menu
      */
     public final void open(){
		 opened = true;
	}

    public final boolean isOpened(){
		return this.opened;
	}

    public final void addItem(TitleSet names , String title , int type,
            long flags) {
        items.addElement(new MenuItem(names, title, type, flags));
    }

    public final void addItem(MenuItem item){
        items.addElement(item);
	}

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for a position outside 0 to size() -
     * 1.
     */
    public final MenuItem getItem(int position){
	    return (MenuItem) items.elementAt(position);
	}

}
