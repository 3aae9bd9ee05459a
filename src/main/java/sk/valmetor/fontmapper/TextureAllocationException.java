package sk.valmetor.fontmapper;

/**
 * Exception: texture space could not be allocated.
 */
class TextureAllocationException extends Exception
{
	/**
	 * Construct TextureAllocationException with no message.
	 */
	public TextureAllocationException()
	{
		// BinaryPacker throws this form when no leaf has room, so getMessage returns null.
		super();
	}

	/**
	 * Construct TextureAllocationException with message
	 */
	public TextureAllocationException(String message)
	{
		super(message);
	}
}
