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
        addParam(keyT.toString(), "0");
        addParam(keyF.toString(), "0");
        addParam(keyO.toString(), "0");
        addParam(keyL.toString(), "0");
        addParam(keyVer.toString(), "0");
    }
}
