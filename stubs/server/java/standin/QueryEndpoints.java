package standin;

/**
 * Queries: ask, list, read and reply.
 */
public class QueryEndpoints {

    public static void register(final StandInServer server) {
    }
}
