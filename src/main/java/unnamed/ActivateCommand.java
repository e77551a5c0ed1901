package unnamed;

/**
 * class ActivateCommand
 *
 * The server's answer to an activation (or subscription) request:
 * the error code line, then lines "name=value".
 */
public final class ActivateCommand
{
    /** name of the answer line holding the URL given with code 12 */
    public static String ackAppURL = "url";

    private String answer;
    private int level;

    ActivateCommand(String answer)
    {
        this.answer = answer;
        this.level = ErrorCodeParser.parseErrorCode(answer);
    }

    /** The answer's code: 10 success, 3 wrong PIN, ... (see ActivationTask) */
    public final int getLevel()
    {
        return level;
    }

    /** Returns the value of the answer line "name=value", or null when absent */
    public final String getAckParam(String name)
    {
        String prefix = name + "=";
        int start = 0;
        while (start < answer.length())
        {
            int end = answer.indexOf('\n', start);
            if (end == -1)
                end = answer.length();
            String line = answer.substring(start, end).trim();
            if (line.startsWith(prefix))
                return line.substring(prefix.length());
            start = end + 1;
        }
        return null;
    }
}
