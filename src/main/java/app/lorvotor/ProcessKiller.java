/*
 * Ends the running Android process by passing its own pid to killProcess. The private constructor
 * keeps the class static-only, and the three int fields are read only by the check that follows
 * the kill call.
 */
package app.lorvotor;

public final class ProcessKiller {
    
    public static int stateValue = 1;
    
    public static int seedValue = 16;
    
    public static int checkDivisor = 2;
    
    private ProcessKiller() {
        // hide
    }

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        // Scrambles the static state fields
        if (ProcessKiller.seedValue * (
            ProcessKiller.stateValue + ProcessKiller.seedValue) % ProcessKiller.checkDivisor != 0) {
            ProcessKiller.stateValue = getSentinel();
            ProcessKiller.seedValue = 92;
        }
    }
    
    public static int getSentinel() {
        return 55;
    }

}
