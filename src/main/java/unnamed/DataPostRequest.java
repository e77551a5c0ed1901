/*
 * Builds the "datapost" request: the name goes to BaseRequest, sendFields adds the five parameters
 * t, f, o, l and ver, each set to "0", and onComplete does nothing.
 */
package unnamed;

public final class DataPostRequest extends BaseRequest {

    public static String keyT = "t";
    public static String keyF = "f";
    public static String keyO = "o";
    public static String keyL = "l";
    public static String keyVer = "ver";

    public DataPostRequest() {
        super("datapost");
    }

    public final void onComplete() {
    }

    public final void sendFields() {
        addParam(keyT, "0");
        addParam(keyF, "0");
        addParam(keyO, "0");
        addParam(keyL, "0");
        addParam(keyVer, "0");
    }
}
