/*
 * Process-wide flags. ApplicationLoader.onCreate overwrites LOGS_ENABLED, which FileLog checks
 * before writing to disk.
 */
package org.telegram.messenger;

public class BuildVars {
    public static boolean DEBUG_VERSION = false;
    public static boolean LOGS_ENABLED = false;
    public static boolean BETA = false;
    public static boolean BETA_2 = false;
}
