/*
 * Builds a request that hands the name "restoredatasent" to BaseRequest and can add a fixed
 * version string as a parameter under "ver".
 */
package unnamed;

/**
 * class DataSentTask manages notify on datasent
 */
public final class DataSentTask extends BaseRequest
{
    public static String versionKeyValue = "t";
    
    private static String versionKey = "ver";

    public DataSentTask()
    {
        super("restoredatasent");
    }

    public final void reset()
    {
    }

    public final void recordVersion()
    {
        addParam(versionKey, "4.0.5");
    }
}
