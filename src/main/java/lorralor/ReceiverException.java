package lorralor;

/**
 * A checked exception carrying a message, taken from the cause when one is given.
 */
public final class ReceiverException extends Exception
{
	public ReceiverException(String message)
	{
		super(message);
	}

	public ReceiverException(Throwable cause)
	{
		super(cause.getMessage());
	}
}
