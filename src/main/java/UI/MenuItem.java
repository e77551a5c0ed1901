package UI;

import unnamed.CapabilityFlags;

/**
 * <p>MenuItem represents the object of one MenuItem, or a menu option</p>
 */

public class MenuItem {
    /** Label of this menu item */
    String title = null;
    /** Type of this menu item */
    int type = 0;
    /** Image names */
    private TitleSet names = null;

    /**
     * CapabilityFlags bits. Unsupported items show "-free" images and are refused when selected.
     */
    long flags;

    public MenuItem(TitleSet names, String title, int type, long flags){
        this.title = title;
        this.type = type;
        this.names = names;
        this.flags = flags;
    }

    public MenuItem() {
    }

    boolean selected = false;
    /** get image names for this menu item. **/
    public final TitleSet getNames(){
            // Unsupported items get a new TitleSet on every call.
            if (CapabilityFlags.isSupported(flags)) {
                return names;
            } else {
                return new TitleSet(
                            addFreeSuffix(names.small),
                            addFreeSuffix(names.medium),
                            addFreeSuffix(names.large));
            }
        }

        private static String addFreeSuffix(String baseName) {
            // Assumes a four-character extension: "icon.png" becomes "icon-free.png". Shorter
            // names make substring throw.
            int extensionStart = baseName.length() - 4;
            return baseName.substring(0, extensionStart) + "-free" +
                baseName.substring(extensionStart);
    }

}
