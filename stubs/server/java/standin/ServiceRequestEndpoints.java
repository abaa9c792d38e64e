package standin;

/**
 * My service requests: the list, details and their actions, ratings, tracking, technician location and payment logs.
 */
public class ServiceRequestEndpoints {

    public static void register(final StandInServer server) {
    }
}
