package unnamed;

/**
 * What the app knows of the device it runs on.
 */
public final class DeviceInfo {
    /**
     * Set for a device that stores contact names last-first: its Contact.NAME
     * holds the given name at index 0 and the family name at index 1.
     */
    public static final int flagKnownDevice = 1;

    private int deviceFlags = 0;

    public DeviceInfo() {
        // The app's own rule: platform names starting with "SonyEricsson" mark such a
        // device. Any other platform (MicroEmulator's is "MicroEmulator-2.0") keeps the
        // JSR-75 order: family name at index 0, given name at index 1.
        String platform = System.getProperty("microedition.platform");
        if (platform != null && platform.startsWith("SonyEricsson")) {
            deviceFlags |= flagKnownDevice;
        }
    }

    public int getDeviceFlags() {
        return deviceFlags;
    }
}
