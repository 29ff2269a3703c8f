package javacard.framework;

/**
 * Marks an object that an applet shares with other applets.
 */
public interface Shareable {
}
