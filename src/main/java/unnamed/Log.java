/*
 * Writes log lines to standard output, optionally prefixed by a tag and followed by the
 * exception's toString text, each part joined with " - ".
 */
package unnamed;

public final class Log
{
	public static void log(String line)
	{
		System.out.println(line);
	}

	public static void logWithTag(String tag, String line)
	{
		System.out.println(tag + " - " + line);
	}
    
    public static void logException(String tag, String line, Exception ex)
	{
		System.out.println(tag + " - " + line + " - " + ex.toString());
	}
}
