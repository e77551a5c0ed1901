/*
 * Persists small string settings and serialized maps in RMS record stores. Each setting is a
 * record whose bytes hold a prefix followed by the value. The store is named after the user id,
 * msisdn or language key passed in, or "MIDletLanguage" for device-wide values such as the key,
 * key id, sequence counter and license. getValue and setValue do the reading and replacing for
 * every getter and setter. Each method that uses the shared openStore field opens a store, works
 * through the field, then closes it, and all of them are static synchronized so their calls don't
 * interleave on it.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtils {
    private static String LOG_TAG = "RecordStoreUtils";
    /**
     * Set and closed by the same method; because it is shared, every method that uses it is
     * synchronized.
     */
    private static RecordStore openStore;
    private static String PREFIX_LANGUAGE = "Language_";
    private static String PREFIX_IMEI = "IMEI_";
    private static String PREFIX_IMSI = "IMSI_";
    private static String PREFIX_ACTIVATED = "Activated_";
    private static String PREFIX_MSISDN = "MSISNDN_";
    private static String PREFIX_PIN = "PIN_";
    private static String PREFIX_ID = "ID_";
    private static String PREFIX_SIM = "SIM_";
    private static String PREFIX_KEY = "KEY_";
    private static String PREFIX_KEYID = "KEYID_";
    private static String PREFIX_CSEQ = "CSEQ_";
    private static String PREFIX_SUBTYPE = "SUBTYPE_";
    private static String PREFIX_SUBEXP = "SUBEXP_";

    static {
        try {
            // On first load, when no key is stored, writes a key and key id to the
            // "MIDletLanguage" store. Record-store failures are swallowed so they don't stop the
            // class from loading.
            if (getKey().length() == 0) {
                setKey("REPLACE_WITH_DEFAULT_KEY");
                setKeyId("AAAA");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the map from the records that RecordIdFilter selects. If several match, the last one
     * enumerated wins, and with no comparator RMS leaves that order undefined. If none match,
     * deserialize receives null.
     */
    public static synchronized void readRecords(String storeName, SerializableMap map,
            int filterKey) throws Exception {
        RecordEnumeration enumerator = null;
        byte[] data = null;
        // Reset first so the finally block closes only a store this call opened.
        RecordStoreUtils.openStore = null;
        try {
            RecordStoreUtils.openStore = RecordStore.openRecordStore(
                    storeName, true);
            enumerator = RecordStoreUtils.openStore.enumerateRecords(
                    new RecordIdFilter(filterKey), null, false);
            while (enumerator.hasNextElement()) {
                data = enumerator.nextRecord();
            }
            map.deserialize(data);
        } finally {
            if (RecordStoreUtils.openStore != null) {
                RecordStoreUtils.openStore.closeRecordStore();
            }
        }
    }

    /**
     * Creates the store if it is absent, then deletes every record the filter selects. With
     * keepUpdated false the enumeration is a snapshot, so deleting as it goes doesn't disturb the
     * iteration.
     */
    public static synchronized void deleteRecords(String storeName, int filterKey)
            throws RecordStoreException {
        RecordEnumeration enumerator = null;
        RecordStoreUtils.openStore = null;
        try {
            RecordStoreUtils.openStore = RecordStore.openRecordStore(
                    storeName, true);
            enumerator = RecordStoreUtils.openStore.enumerateRecords(
                    new RecordIdFilter(filterKey), null, false);
            while (enumerator.hasNextElement()) {
                RecordStoreUtils.openStore.deleteRecord(enumerator
                        .nextRecordId());
            }
        } finally {
            if (RecordStoreUtils.openStore != null) {
                RecordStoreUtils.openStore.closeRecordStore();
            }
        }
    }

    /**
     * Deletes the filter's matches and appends the serialized map as one new record. Serialization
     * runs after the deletes, so if it throws, the old records are already gone.
     */
    public static synchronized void replaceRecords(String storeName,
            SerializableMap serializable, int filterKey) throws Exception {
        RecordEnumeration enumerator = null;
        RecordStoreUtils.openStore = null;
        byte[] data = null;
        try {
            RecordStoreUtils.openStore = RecordStore.openRecordStore(
                    storeName, true);
            enumerator = RecordStoreUtils.openStore.enumerateRecords(
                    new RecordIdFilter(filterKey), null, false);
            while (enumerator.hasNextElement()) {
                RecordStoreUtils.openStore.deleteRecord(enumerator
                        .nextRecordId());
            }
            data = serializable.serialize();
            RecordStoreUtils.openStore.addRecord(data, 0, data.length);
        } finally {
            if (RecordStoreUtils.openStore != null) {
                RecordStoreUtils.openStore.closeRecordStore();
            }
        }
    }

    /**
     * Returns the counter before incrementing it: a fresh store gives "ID0" and stores 1, and the
     * next call gives "ID1". A non-numeric stored value makes parseInt throw
     * NumberFormatException.
     */
    public static String nextId(String userId) throws RecordStoreException {
        String s = RecordStoreUtils.getValue(userId,
                RecordStoreUtils.PREFIX_ID);
        if (s.equals("")) {
            s = "0";
            setValue(userId, s, RecordStoreUtils.PREFIX_ID);
        }
        setValue(userId, (Integer.parseInt(s) + 1) + "",
                RecordStoreUtils.PREFIX_ID);
        return "ID" + s;
    }

    /**
     * Uses the same counter scheme in the "MIDletLanguage" store but returns the bare number: 0,
     * then 1, and so on. setCseq sets the next value returned.
     */
    public static int nextCseq() throws RecordStoreException {
        String s = RecordStoreUtils.getValue("MIDletLanguage",
                RecordStoreUtils.PREFIX_CSEQ);
        if (s.equals("")) {
            s = "0";
            RecordStoreUtils.setValue("MIDletLanguage", s,
                    RecordStoreUtils.PREFIX_CSEQ);
        }
        RecordStoreUtils
                .setValue("MIDletLanguage", (Integer.parseInt(s) + 1) + "",
                        RecordStoreUtils.PREFIX_CSEQ);
        return Integer.parseInt(s);
    }

    public static void setCseq(int seq) throws RecordStoreException {
        RecordStoreUtils.setValue("MIDletLanguage", seq + "",
                RecordStoreUtils.PREFIX_CSEQ);
    }

    public static String getLanguage(String langKey) throws RecordStoreException {
        return RecordStoreUtils.getValue(langKey,
                RecordStoreUtils.PREFIX_LANGUAGE);
    }

    /**
     * Returns false on the first call for an msisdn and records a marker, then returns true on
     * every later call for it.
     */
    public static boolean checkSimOnce(String msisdn) throws RecordStoreException {
        String s = RecordStoreUtils.getValue(msisdn,
                RecordStoreUtils.PREFIX_SIM);
        if (s.length() > 0) {
            return true;
        }
        RecordStoreUtils.setValue(msisdn, "1", RecordStoreUtils.PREFIX_SIM);
        return false;
    }

    public static void setLanguage(String userId, String lang) throws RecordStoreException {
        RecordStoreUtils.setValue(userId, lang, RecordStoreUtils.PREFIX_LANGUAGE);
    }

    public static String getImei(String userId) throws RecordStoreException {
        return RecordStoreUtils.getValue(userId, RecordStoreUtils.PREFIX_IMEI);
    }

    public static void setImei(String userId, String imei) throws RecordStoreException {
        RecordStoreUtils.setValue(userId, imei, RecordStoreUtils.PREFIX_IMEI);
    }

    public static String getImsi(String userId) throws RecordStoreException {
        return RecordStoreUtils.getValue(userId, RecordStoreUtils.PREFIX_IMSI);
    }

    public static void setImsi(String userId, String imsi) throws RecordStoreException {
        RecordStoreUtils.setValue(userId, imsi, RecordStoreUtils.PREFIX_IMSI);
    }

    public static String getKeyId() throws RecordStoreException {
        return RecordStoreUtils.getValue("MIDletLanguage",
                RecordStoreUtils.PREFIX_KEYID);
    }

    public static void setKeyId(String keyId) throws RecordStoreException {
        RecordStoreUtils.setValue("MIDletLanguage", keyId,
                RecordStoreUtils.PREFIX_KEYID);
    }

    public static void setKey(String key) throws RecordStoreException {
        RecordStoreUtils.setValue("MIDletLanguage", key,
                RecordStoreUtils.PREFIX_KEY);
    }

    public static String getKey() throws RecordStoreException {
        return RecordStoreUtils.getValue("MIDletLanguage",
                RecordStoreUtils.PREFIX_KEY);
    }

    /**
     * Fills credentials slots 0 and 1 with the msisdn and pin from the user's store, only when its
     * activated marker is "yes". The credentials are written only after every read and parse
     * succeeds; otherwise the exception is logged and the method returns false.
     */
    public static boolean loadActivatedUser(Credentials userCredentials,
            String userId) {
        try {
            String activated = RecordStoreUtils.getValue(userId,
                    RecordStoreUtils.PREFIX_ACTIVATED);
            if (!activated.equals("yes")) {
                return false;
            }
            String msisdn = RecordStoreUtils.getValue(userId,
                    RecordStoreUtils.PREFIX_MSISDN);
            String pin = RecordStoreUtils.getValue(userId,
                    RecordStoreUtils.PREFIX_PIN);
            // the license fields must be present and parseable
            int subType = Integer.parseInt(RecordStoreUtils.getValue(userId,
                    RecordStoreUtils.PREFIX_SUBTYPE));
            long subExp = Long.parseLong(RecordStoreUtils.getValue(userId,
                    RecordStoreUtils.PREFIX_SUBEXP));
            userCredentials.setValue(0, msisdn);
            userCredentials.setValue(1, pin);
        } catch (Exception e) {
            Log.logException(RecordStoreUtils.LOG_TAG,
                    "Error in getting activated user info", e);
            return false;
        }
        return true;
    }

    /**
     * Stores type and expiry as decimal strings in the "MIDletLanguage" store, where
     * getLicenseType and getLicenseExpiry read them.
     */
    public static void saveLicense(int type, long expiry) throws RecordStoreException {
        RecordStoreUtils.setValue("MIDletLanguage", "" + type,
                RecordStoreUtils.PREFIX_SUBTYPE);
        RecordStoreUtils.setValue("MIDletLanguage", "" + expiry,
                RecordStoreUtils.PREFIX_SUBEXP);
    }

    /**
     * A missing or unparsable type gives 0, since parseInt of the empty string from getValue
     * throws and is caught.
     */
    public static int getLicenseType() {
        int licenseType = 0;
        try {
            licenseType = Integer.parseInt(RecordStoreUtils.getValue(
                    "MIDletLanguage", RecordStoreUtils.PREFIX_SUBTYPE));
        } catch (Exception e) {
            Log.logException(RecordStoreUtils.LOG_TAG,
                    "Exception in trying to get license type", e);
        }
        return licenseType;
    }

    /**
     * An expiry of 0, which is also what a missing value yields, means not expired. Otherwise the
     * expiry is compared as epoch milliseconds, so expiry 5000 counts as expired from time 5000
     * onward. The store is read twice.
     */
    public static boolean isLicenseExpired() {
        if (RecordStoreUtils.getLicenseExpiry() == 0L) {
            return false;
        }
        return System.currentTimeMillis() >= RecordStoreUtils.getLicenseExpiry();
    }

    public static long getLicenseExpiry() {
        long licenseExpry = 0L;
        try {
            licenseExpry = Long.parseLong(RecordStoreUtils.getValue(
                    "MIDletLanguage", RecordStoreUtils.PREFIX_SUBEXP));
        } catch (Exception e) {
            Log.logException(RecordStoreUtils.LOG_TAG,
                    "Exception in trying to get license type", e);
        }
        return licenseExpry;
    }

    /**
     * Writes the activated marker first, then slots 0 and 1. A null slot is stored as the text
     * "null" by the string concatenation in setValue.
     */
    public static void saveActivatedUser(String userId,
            Credentials userCredentials) throws RecordStoreException {
        RecordStoreUtils.setValue(userId, "yes",
                RecordStoreUtils.PREFIX_ACTIVATED);
        RecordStoreUtils.setValue(userId, userCredentials.getValue(0),
                RecordStoreUtils.PREFIX_MSISDN);
        RecordStoreUtils.setValue(userId, userCredentials.getValue(1),
                RecordStoreUtils.PREFIX_PIN);
    }

    /**
     * Opens or creates the store, uses only the first record PrefixRecordFilter matches, and
     * strips the prefix by length, so record "CSEQ_7" with prefix "CSEQ_" gives "7". With no match
     * it returns an empty string, which callers treat as unset.
     */
    private static synchronized String getValue(String userId, String recordPrefix)
            throws RecordStoreException {
        String value = "";
        RecordStoreUtils.openStore = RecordStore.openRecordStore(
                userId, true);
        PrefixRecordFilter filter = new PrefixRecordFilter(recordPrefix);
        RecordEnumeration records = RecordStoreUtils.openStore
                .enumerateRecords(filter, null, false);
        if (records.hasNextElement()) {
            byte[] bRecord = records.nextRecord();
            String strRecord = BackupClient.bytesToString(bRecord);
            value = strRecord.substring(recordPrefix.length(),
                    strRecord.length());
        }
        RecordStoreUtils.openStore.closeRecordStore();
        return value;
    }

    private static synchronized void setValue(String userId, String value, String prefix)
            throws RecordStoreException {
        // Deletes every record matching the prefix before adding the new one, which keeps one
        // record per prefix. The finally block closes the store even when a delete or add fails.
        RecordStoreUtils.openStore = RecordStore.openRecordStore(
                userId, true);
        try {
            PrefixRecordFilter br = new PrefixRecordFilter(prefix);
            RecordEnumeration r = RecordStoreUtils.openStore.enumerateRecords(
                    br, null, false);
            while (r.hasNextElement()) {
                int id = r.nextRecordId();
                RecordStoreUtils.openStore.deleteRecord(id);
            }
            String strRecord = prefix + value;
            byte[] bRecord = BackupClient.stringToBytes(strRecord);
            RecordStoreUtils.openStore.addRecord(bRecord, 0,
                    bRecord.length);
        } finally {
            RecordStoreUtils.openStore.closeRecordStore();
        }
    }
}
