package standin;

/**
 * My products: the list, brands, categories and models, add, update and delete.
 */
public class ProductEndpoints {

    public static void register(final StandInServer server) {
    }
}
