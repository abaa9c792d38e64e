package standin;

/**
 * The shop side (Retrofit): wholesale categories, subcategories and orders.
 */
public class ShopEndpoints {

    public static void register(final StandInServer server) {
    }
}
