/*
 * Returns a fixed statistics URL constant; the context argument is not used.
 */
package app.lorvotor;

import android.content.Context;

public class StatisticsEndpoint {
    private static final String statisticsUrl = "https://statistics.service.example/mobile-statistics/";

    public static String getStatisticsUrl(Context context) {
        return statisticsUrl;
    }
}
