package unnamed;

public final class BackupDeleteException extends Exception
{
}
