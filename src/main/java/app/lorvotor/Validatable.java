package app.lorvotor;

/**
 * Indication on objects that the internal state of the object can
 * be checked by an {@link #isValid()} method.
 */
public interface Validatable {

    /**
     * Checks whether the internal state of the object
     * is in a valid state.
     *
     * @return <code>true</code> if the object is valid
     */
    public boolean isValid();

}
