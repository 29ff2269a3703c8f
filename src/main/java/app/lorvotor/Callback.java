/*
 * Generic single-method consumer of one value of the given type.
 */
package app.lorvotor;

public interface Callback<TCallbackObject> {
    void accept(TCallbackObject callbackObject);
}
