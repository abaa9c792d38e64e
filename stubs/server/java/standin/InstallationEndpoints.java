package standin;

/**
 * My installation requests: the list, details and paying the bill.
 */
public class InstallationEndpoints {

    public static void register(final StandInServer server) {
    }
}
