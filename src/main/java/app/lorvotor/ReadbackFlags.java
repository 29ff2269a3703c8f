/*
 * A static switch that stays true once allow is called.
 */
package app.lorvotor;

public class ReadbackFlags {
    public static boolean readbackAllowed;

    private ReadbackFlags() { }

    public static void allow() {
        readbackAllowed = true;
    }
}
