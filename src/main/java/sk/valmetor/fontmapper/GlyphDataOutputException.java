package sk.valmetor.fontmapper;

/**
 * Exception:  glyph data could not be written to file.
 */
class GlyphDataOutputException extends Exception
{
	/**
	 * Construct GlyphDataOutputException with no message.
	 */
	public GlyphDataOutputException()
	{
		super();
	}

	/**
	 * Construct GlyphDataOutputException with message.
	 */
	public GlyphDataOutputException(String message)
	{
		// Main prints this message to the user.
		super(message);
	}
}
