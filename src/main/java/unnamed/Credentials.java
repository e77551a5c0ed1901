package unnamed;

/**
 * class Credentials
 *
 * Holds the e-mail and PIN credential values.
 *
 */
public final class Credentials
{
    private String email                    = null;
    private String pin                      = null;

    /**
     * Stores a credential value
     * @param itemKey The key of the item to set or override (0 e-mail, 1 PIN)
     * @param value The value to set
     */
    public final void setValue(int itemKey, String value)
    {
        // Keys other than 0 and 1 are silently ignored. Passing null unsets the item.
        switch(itemKey)
        {
            case 0:
                email = value;
                break;

            case 1:
                pin = value;
                break;
        }
    }

    /**
     * Returns the value of a credential item
     * @param itemKey The key of the item to retrieve (0 e-mail, 1 PIN)
     * @return the actual string value stored, or null if item not set.
     */
    public final String getValue(int itemKey)
    {
        String value = null;

        switch(itemKey)
        {
            case 0:
                value = email;
                break;

            case 1:
                value = pin;
                break;

            // Unknown keys give an empty string, so a null result only ever means the e-mail or
            // PIN is unset.
            default:
                value = "";
        }

        return value;
    }

    public final String toString()
    {
        return "email=" + email + " PIN=" + pin;
    }
}
