/*
 * Main prints a build description read from git.properties when the first argument is a version
 * flag. It also builds a default user-agent label from the fixed version constant. On systems
 * other than Windows, that label adds user@host.
 */
package cn.lanriza.api;

import cn.lanriza.api.logger.Logger;
import cn.lanriza.api.logger.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Properties;

public class Main {

    private static final Logger log = LoggerFactory.getLogger(Main.class);

    public static final String API4_VERSION = "4.0.31";

    public static void main(String[] args) {
        if (args != null && args.length > 0) {
            // Only the first argument is checked and any further arguments are ignored; any other
            // first argument produces no output.
            if (Arrays.asList("-v", "--version", "version").contains(args[0]))
                System.out.println(version());
        }
    }

    public static String version() {
        // The resource is looked up on the classpath. A null stream means it is absent, which is
        // reported as an IllegalStateException rather than returning a partial string.
        InputStream stream = Main.class.getClassLoader().getResourceAsStream("git.properties");
        if (stream == null) {
            throw new IllegalStateException("git.properties file not found in jar");
        }
        Properties properties = new Properties();
        try {
            properties.load(stream);
            // A key missing from the file yields null here, which string concatenation renders as
            // the text "null" in the result.
            String version = properties.getProperty("git.build.version");
            String commitID = properties.getProperty("git.commit.id.abbrev");
            String time = properties.getProperty("git.build.time");
            return "Java API V" + version + "(" + commitID + ") was built on " + time;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Closing in finally releases the stream whether load succeeds or throws; an error
            // from close itself is swallowed so it cannot replace the result.
            try {
                stream.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * Computed once during class initialisation. It relies on log (declared above) already being
     * set, because getUserAndHostname may log. For example, user dev on host box gives "Java API
     * V4.0.31(dev@box)", and a failed lookup gives "Java API V4.0.31()".
     */
    public static final String DefaultUserAgentLabel = "Java API V" + API4_VERSION + (isWindows() ? "" : "(" + getUserAndHostname() + ")" );

    private static boolean isWindows() {
        // The empty default avoids a null when the property is unset, and lowercasing lets values
        // like "Windows 10" match.
        String osName = System.getProperty("os.name", "").toLowerCase();
        return osName.startsWith("windows");
    }

    private static String getUserAndHostname(){
        try{
            String username = System.getProperty("user.name");
            String hostname = InetAddress.getLocalHost().getHostName();
            if (username==null || username.isEmpty() || hostname==null || hostname.isEmpty())
                return "";
            return (username  + "@" + hostname);
        }catch (Exception e){
            log.warn("Failed to get username and hostname", e);
        }
        return "";
    }
}
