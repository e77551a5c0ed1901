package unnamed;

public final class NoDataException extends Exception
{
}
