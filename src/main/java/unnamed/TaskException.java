/*
 * Declares a checked exception with only the implicit constructor, so instances carry no message.
 */
package unnamed;

public final class TaskException extends Exception
{
}
