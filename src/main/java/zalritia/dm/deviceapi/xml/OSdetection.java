/*
 * Answers platform questions by reading the JVM system properties os.name, os.version and os.arch
 * on each call, with no caching or shared state, so the static methods can be called in any order.
 * The Windows checks accept either a matching name or a matching version string. The Mac checks
 * need the exact name "Mac OS X" and then a version prefix. getOSStats builds a one-line summary
 * and relabels some Windows names from their version number.
 */
package zalritia.dm.deviceapi.xml;

/**
 * Used to provide an easy way to detect the operating system.
 */
public class OSdetection {
    /**
     * Whether the application is running on Windows.
     * @return true if the OS name identifies Windows
     */
    public static boolean isWindowsOS() {
        String osName = System.getProperty("os.name");
        // Matching is by prefix, so "Windows 10" or "Windows XP" also returns true; the second
        // prefix is needed for names that begin with "Microsoft" rather than "Windows".
        if (osName.startsWith("Windows") || osName.startsWith("Microsoft Windows NT"))
            return true;
        return false;
    }

    public static boolean isVistaOS() {
        String osName = System.getProperty("os.name");
        String version = System.getProperty("os.version");
        // Either test alone is enough: the name "Windows Vista" with any version, or any OS whose
        // version is exactly "6.0", returns true.
        if ("Windows Vista".equals(osName) || "6.0".equals(version)) {
            return true;
        }
        return false;
    }

    public static boolean isWindows7() {
        String osName = System.getProperty("os.name");
        String version = System.getProperty("os.version");
        // Same pattern as the Vista check, keyed on the name "Windows 7" or the version "6.1".
        if ("Windows 7".equals(osName) || "6.1".equals(version)) {
            return true;
        }
        return false;
    }

    public static boolean isWindows8() {
        String osName = System.getProperty("os.name");
        String version = System.getProperty("os.version");
        if ("Windows 8".equals(osName) || "6.2".equals(version)) {
            return true;
        }
        return false;
    }

    public static boolean isGestureSupported() {
        // Inherits the version-only matches of both checks, so any OS reporting version "6.1" or
        // "6.2" counts.
        return isWindows7() || isWindows8();
    }

    public static boolean isWindowsXP() {
        final String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows XP"))
            return true;
        return false;
    }

    public static boolean isMacOS(){
        // compareTo returning 0 means exact, case-sensitive equality with the name.
        return System.getProperty("os.name").compareTo("Mac OS X") == 0;
    }

    public static boolean isMacOS_10_7(){
        String osVersion = System.getProperty("os.version");
        // A prefix test, so "10.7.5" matches and "10.8.2" does not.
        return isMacOS() && osVersion.startsWith("10.7");
    }

    public static boolean isMacOS_10_8(){
        String osVersion = System.getProperty("os.version");
        return isMacOS() && osVersion.startsWith("10.8");
    }

    public static boolean isLinuxOS(){
        return System.getProperty("os.name").compareTo("Linux") == 0;
    }

    public static boolean isPPCArchitecture () {
        // trim removes surrounding whitespace before the case-insensitive compare, so " PPC "
        // matches.
        String architecture = System.getProperty("os.arch").trim();
        return architecture.equalsIgnoreCase("ppc");
    }

    /**
     * Get the operating system stats along with its version and architecture as detected by Java.
     * 
     * @return String
     */
    public static String getOSStats() {
        String osName = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        String architecture = System.getProperty("os.arch");

        // Newer versions of Windows have the same OS name but is distinguishable with their version numbers.
        try{
            // Example: name "Windows Vista" with version "6.1" parses to 6.1 and is reported as
            // "Windows 7". Name "Windows NT" with version "6.3" becomes "Windows 8". The && stops
            // parsing when the name does not match. If the version is not a plain number, such as
            // "6.1.7601", parseDouble throws, the stack trace is printed and the name stays as
            // read.
            if (osName.equalsIgnoreCase("Windows Vista") && Double.parseDouble(osVersion) >= 6.1)
                osName = "Windows 7";
            if (osName.equalsIgnoreCase("Windows NT") && Double.parseDouble(osVersion) >= 6.2)
                osName = "Windows 8";
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Produces text such as "OS Name: Windows 7, Version: 6.1, Arch: amd64".
        return  "OS Name: "+osName + ", Version: "+osVersion + ", Arch: "+ architecture;
    }
}
