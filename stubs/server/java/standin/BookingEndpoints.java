package standin;

/**
 * Booking endpoints: states and cities, my products to book for, and the service and custom-service requests.
 */
public class BookingEndpoints {

    public static void register(final StandInServer server) {
    }
}
