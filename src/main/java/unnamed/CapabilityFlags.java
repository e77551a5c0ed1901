package unnamed;

/**
 * Flags of the menu items that need a licence, and the checks
 * of the licence and of the device.
 */
public final class CapabilityFlags {
    /** calendar backup */
    public static final long FEATURE_ALPHA = 1L;
    /** photo backup */
    public static final long FEATURE_BETA = 2L;
    /** video backup */
    public static final long FEATURE_GAMMA = 4L;
    /** contacts restore */
    public static final long FEATURE_DELTA = 8L;
    /** calendar restore */
    public static final long FEATURE_EPSILON = 16L;
    /** the device gives access to its files (JSR-75 FileConnection) */
    public static final long FEATURE_HIGH = 32L;

    /**
     * Licence check: an item without flags is always available, a flagged
     * item only under a trial or full licence that has not expired.
     */
    public static boolean isSupported(long flags) {
        if (flags == 0) {
            return true;
        }
        int type = RecordStoreUtils.getLicenseType();
        return (type == 1 || type == 3 || type == 4) && !RecordStoreUtils.isLicenseExpired();
    }

    /**
     * Device check: FEATURE_HIGH needs the FileConnection API, which a device
     * with it announces in the system property below (MicroEmulator sets it when
     * its JSR-75 file system is registered). Any other flag is allowed.
     */
    public static boolean isAllowed(long flags) {
        if ((flags & FEATURE_HIGH) != 0) {
            return System.getProperty("microedition.io.file.FileConnection.version") != null;
        }
        return true;
    }
}
