package unnamed;

public final class StoreException extends Exception
{
    public StoreException()
    {
    }

    public StoreException(String message)
    {
        super(message);
    }
}
