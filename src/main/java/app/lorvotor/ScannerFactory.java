/*
 * Chooses one of three scanner classes by SDK_INT, checking the newest range first. Above M it
 * returns PulsingLollipopScanner, from LOLLIPOP through M LollipopScanner, from JELLY_BEAN_MR2 up
 * to LOLLIPOP BleScanner, and anything older throws.
 */
package app.lorvotor;

import android.content.Context;
import android.os.Build;

/**
 * Picks the scanner implementation that fits the platform's API level.
 */
public class ScannerFactory
{
    public ScannerBase createScanner(Context context,
                                     TaskExecutor handler,
                                     ReaderListener readerListener,
                                     ScanConfig settings)
    {
        // This uses a strict greater-than, so API 23 itself gets LollipopScanner and only newer
        // levels get PulsingLollipopScanner.
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        {
            return new PulsingLollipopScanner(context,
                                          handler,
                                          readerListener,
                                          settings);
        }
        // Reached only at M or below, because the earlier branch returned for anything newer, so
        // the first matching range wins.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return new LollipopScanner(context,
                                       handler,
                                       readerListener,
                                       settings);
        }
        else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            return new BleScanner(context,
                                     handler,
                                     readerListener,
                                     settings);
        }
        else
        {
            // API levels below JELLY_BEAN_MR2 get an IllegalStateException, so callers on such
            // devices must handle it.
            throw new IllegalStateException("Bluetooth LE not supported");
        }
    }
}
