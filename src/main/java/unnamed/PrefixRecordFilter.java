package unnamed;

import javax.microedition.rms.RecordFilter;

/**
 * Matches the records whose text (UTF-8) starts with a prefix.
 */
public final class PrefixRecordFilter implements RecordFilter {
    private String prefix;

    public PrefixRecordFilter(String prefix) {
        this.prefix = prefix;
    }

    public boolean matches(byte[] candidate) {
        return BackupClient.bytesToString(candidate).startsWith(prefix);
    }
}
