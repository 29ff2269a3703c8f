/*
 * A unit of work whose perform call returns a TaskCallback.
 */
package app.lorvotor;

public interface Job {
    TaskCallback perform();
}
