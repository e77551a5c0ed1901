package unnamed;

import javax.microedition.rms.RecordFilter;

/**
 * Matches the SerializableMap records of one key: the record starts with
 * the map's key int (big-endian).
 */
public final class RecordIdFilter implements RecordFilter {
    private int key;

    public RecordIdFilter(int key) {
        this.key = key;
    }

    public boolean matches(byte[] candidate) {
        if (candidate == null || candidate.length < 4) {
            return false;
        }
        int value = ((candidate[0] & 0xFF) << 24) | ((candidate[1] & 0xFF) << 16)
                | ((candidate[2] & 0xFF) << 8) | (candidate[3] & 0xFF);
        return value == key;
    }
}
