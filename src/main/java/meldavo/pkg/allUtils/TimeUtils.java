package meldavo.pkg.allUtils;

import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * "mm:ss" with total minutes, as the lists show durations: 125000 gives "02:05", 3725000 gives
     * "62:05".
     */
    public static String toFormattedTime(int milliseconds) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        return String.format("%02d:%02d", minutes,
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(minutes));
    }
}
