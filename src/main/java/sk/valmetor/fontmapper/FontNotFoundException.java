package sk.valmetor.fontmapper;

/**
 * Exception:  font could not be found to draw.
 */
class FontNotFoundException extends Exception
{
	/**
	 * Construct FontNotFoundException with no message.
	 */
	public FontNotFoundException()
	{
		super();
	}

	/**
	 * Construct FontNotFoundException with message containing font name
	 */
	public FontNotFoundException(String message)
	{
		// FontRenderer passes the requested font name as the message.
		super(message);
	}
}
