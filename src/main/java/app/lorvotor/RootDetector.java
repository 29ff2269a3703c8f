/*
 * Heuristic checks for a rooted device. isRooted runs four checks in a fixed order and returns
 * true at the first hit: build tags containing "test-keys", a Superuser.apk under /system/app, any
 * listed root-management package installed, and an "su" file in any listed directory. The nested
 * ShellExecutor starts a fixed command and collects its standard output as lines.
 */
package app.lorvotor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootDetector {

    /**
     * Directories searched for an "su" file; each entry ends in '/' because "su" is appended
     * directly to it.
     */
    private static final String[] suPaths;

    /**
     * Package names whose presence counts as a sign of root.
     */
    private static final String[] rootPackages;

    static {

        rootPackages = new String[]{
                "com.noshufou.android.su",
                "com.thirdparty.superuser",
                "eu.chainfire.supersu",
                "com.koushikdutta.superuser",
                "com.zachspong.temprootremovejb",
                "com.ramdroid.appquarantine"
        };
        String[] paths = new String[8];
        paths[0] = "/sbin/";
        paths[1] = "/system/bin/";
        paths[2] = "/system/xbin/";
        paths[3] = "/data/local/xbin/";
        paths[4] = "/data/local/bin/";
        paths[5] = "/system/sd/xbin/";
        paths[6] = "/system/bin/failsafe/";
        paths[7] = "/data/local/";

        suPaths = paths;
    }

    /**
     * True when the which command printed at least one line; a null result from a process that
     * could not start counts as false.
     */
    private final static boolean hasSuBinaryShell() {

        ArrayList<String> paths =
                ShellExecutor.runCommand(ShellExecutor.ShellCommand.check_su_binary);

        return paths != null && !paths.isEmpty();
    }

    /**
     * Stops at the first directory that contains an "su" file.
     */
    private static boolean hasSuInPaths() {

        for (String path : suPaths) {
            File suFile = new File(path + "su");
            if (suFile.exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any exception from the file check is treated as not found.
     */
    private final static boolean hasSuperuserApk() {

        try {
            return new File("/system/app/Superuser.apk").exists();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Build.TAGS may be null, so it is checked before the substring test.
     */
    private final static boolean hasTestKeys() {

        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so each
     * call that returns counts as a find; one match is enough.
     */
    private static boolean hasRootPackage(Context context) {

        int packageFound = 0;

        for (String p : rootPackages) {
            try {
                context.getPackageManager().getPackageInfo(p, 0);
                packageFound++;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return packageFound > 0;
    }

    /**
     * Each check short-circuits, so later checks, including the package manager queries and file
     * probes, run only when the earlier ones found nothing.
     */
    public final static boolean isRooted(Context context) {

        boolean hasTesKeys = hasTestKeys();

        if (hasTesKeys) {
            return true;
        }

        boolean hasSuperuserApk = hasSuperuserApk();

        if (hasSuperuserApk) {
            return true;
        }

        boolean hasRootManagementApp = hasRootPackage(context);

        if (hasRootManagementApp) {
            return true;
        }

        boolean binary = hasSuInPaths();

        if (binary) {
            return true;
        }

        return false;
    }

    private static final class ShellExecutor {

        protected enum ShellCommand {
            check_su_binary(new String[]{"/system/xbin/which", "su"}),
            system_reboot(new String[]{"/system/bin/su", "-c", "reboot now"});

            public final String[] command;

            ShellCommand(String[] command) {
                this.command = command;
            }

            public static ShellCommand fromName(String name) {
                return Enum.valueOf(ShellCommand.class, name);
            }
        }

        private ShellExecutor() {
        }

        /**
         * Returns null if the process cannot be started; otherwise it returns the stdout lines
         * read until end of stream, or the lines gathered so far if a read error occurs.
         */
        public static final ArrayList<String> runCommand(ShellCommand cmd) {

            ArrayList<String> output = new ArrayList();

            Process process;

            try {
                process = Runtime.getRuntime().exec(cmd.command);
            } catch (Exception ex) {
                return null;
            }

            BufferedReader bReader =
                    new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;

            try {
                while ((line = bReader.readLine()) != null) {
                    output.add(line);
                }
            } catch (Exception ex) {
                return output;
            }

            return output;
        }
    }
}
