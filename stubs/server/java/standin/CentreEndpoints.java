package standin;

/**
 * Service centres by brand.
 */
public class CentreEndpoints {

    public static void register(final StandInServer server) {
    }
}
