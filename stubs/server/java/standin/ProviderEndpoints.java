package standin;

/**
 * Service providers: the providers for a booking, payment orders, reassigning a request and call masking.
 */
public class ProviderEndpoints {

    public static void register(final StandInServer server) {
    }
}
