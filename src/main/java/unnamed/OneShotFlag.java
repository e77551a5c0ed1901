package unnamed;

/**
 * A flag that can be set once, e.g. by the user's Cancel, and read
 * by the task and its network requests.
 */
public final class OneShotFlag
{
    private volatile boolean set = false;

    public final void markSet()
    {
        set = true;
    }

    public final boolean isSet()
    {
        return set;
    }
}
