/*
 * Checked exception carrying only an optional detail message, so callers must catch or declare it.
 */
package sk.valmetor.fontmapper;

class TexturePageFullException extends Exception {

    public TexturePageFullException() {
        super();
    }

    public TexturePageFullException(String message) {
        super(message);
    }
    
}
