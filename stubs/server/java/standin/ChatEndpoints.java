package standin;

/**
 * Chat with providers, the inbox and notifications.
 */
public class ChatEndpoints {

    public static void register(final StandInServer server) {
    }
}
