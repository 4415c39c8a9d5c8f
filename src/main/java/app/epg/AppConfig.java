/*
 * Process-wide mutable settings; EpgUpdateTask writes guide files under directory, which starts
 * null.
 */
package app.epg;

public class AppConfig {
    public static String directory = null;
    public static boolean enabled = false;
}
