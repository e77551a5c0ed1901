/*
 * Turns a server error code into an int, whether the code comes bare or inside an HTML reply, and
 * returns -1 for any code it doesn't list.
 */
package unnamed;

public final class ErrorCodeParser {

    public static int parseErrorCode(String errorCode) {
        int start = errorCode.indexOf("<body>");
        if (start != -1) {
            // Keeps the three characters right after "<body>". For example, "<body>a07" gives
            // "a07", upper-casing turns it into "A07", and the result is 7. If fewer than three
            // characters follow the tag, substring throws.
            errorCode = errorCode.substring(start + 6, start + 9);
        }
        errorCode = errorCode.toUpperCase();
        Log.log("getIntCodeFromServerCode :: Server error code = " + errorCode);
        if (errorCode.equals("A10")) {
            return 10;
        }
        if (errorCode.equals("A07")) {
            return 7;
        }
        if (errorCode.equals("A04")) {
            return 4;
        }
        if (errorCode.equals("A01")) {
            return 1;
        }
        if (errorCode.equals("A03")) {
            return 3;
        }
        if (errorCode.equals("A08")) {
            return 8;
        }
        if (errorCode.equals("A09")) {
            return 9;
        }
        // "A0A" and "A10" both return 10.
        if (errorCode.equals("A0A")) {
            return 10;
        }
        if (errorCode.equals("A0B")) {
            return 11;
        }
        if (errorCode.equals("A0C")) {
            return 12;
        }
        if (errorCode.equals("A0D")) {
            return 13;
        }
        // Reached only when the text matched no listed code, for example when there is no "<body>"
        // but ">A10" appears somewhere in the upper-cased text.
        int index = errorCode.indexOf(">A10");
        if (index != -1) {
            return 10;
        }
        return -1;
    }
}
