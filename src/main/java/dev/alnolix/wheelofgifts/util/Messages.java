package dev.alnolix.wheelofgifts.util;

import net.minecraft.class_124;
import net.minecraft.class_2561;

/**
 * Every chat line the mod sends about itself starts with the same prefix, so players can tell it
 * from other chat. An error differs from a plain line by its colour.
 */
public final class Messages {
    private Messages() {
    }

    public static class_2561 prefix() {
        return class_2561.method_43470("[Wheel of Gifts] ").method_27695(class_124.field_1065, class_124.field_1067);
    }

    public static class_2561 line(String message) {
        return prefixed(message, class_124.field_1054);
    }

    public static class_2561 error(String message) {
        return prefixed(message, class_124.field_1061);
    }

    /**
     * Rounds up to whole seconds, so 400 ms left reads "1s" rather than "0s", and shows the two
     * largest units: 24 hours reads "24h", 899,500 ms reads "15m", 61 seconds "1m 1s".
     */
    public static String duration(long millis) {
        long seconds = Math.max(1L, (millis + 999L) / 1000L);
        long hours = seconds / 3600L;
        long minutes = seconds % 3600L / 60L;
        seconds %= 60L;
        if (hours > 0L) {
            return hours + "h" + (minutes > 0L ? " " + minutes + "m" : "");
        }
        if (minutes > 0L) {
            return minutes + "m" + (seconds > 0L ? " " + seconds + "s" : "");
        }
        return seconds + "s";
    }

    private static class_2561 prefixed(String message, class_124 colour) {
        return class_2561.method_43473()
                .method_10852(prefix())
                .method_10852(class_2561.method_43470(message).method_27692(colour));
    }
}
