package standin;

import android.content.Context;

import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.google.gson.JsonObject;

/**
 * A plain stand-in for the sign-in service, which is outside this app: it writes the seeded
 * customer into the app's preferences (PrefManager, which SessionManagment reads too), as a
 * finished sign-in would.
 */
public class SignIn {

    public static void signIn(Context context, StandInServer server) {
        signIn(context, server.customer());
    }

    /** customer is the seed's "customer" object. */
    public static void signIn(Context context, JsonObject customer) {
        PrefManager prefManager = new PrefManager(context);
        prefManager.saveUserId(customer.get("user_id").getAsString());
        prefManager.saveUserToken(customer.get("token").getAsString());
        prefManager.saveUserName(customer.get("name").getAsString());
        prefManager.saveUserMobile(customer.get("mobile").getAsString());
        prefManager.saveUserEmail(customer.get("email").getAsString());
        prefManager.saveUserAddress(customer.get("address").getAsString());
        prefManager.saveCustomerAddress(customer.get("google_address").getAsString());
        prefManager.saveState(customer.get("state").getAsString());
        prefManager.saveCity(customer.get("city").getAsString());
        prefManager.savePincode(customer.get("pincode").getAsString());
        prefManager.saveCustomerLat(customer.get("latitude").getAsString());
        prefManager.saveCustomerLon(customer.get("longitude").getAsString());
        prefManager.saveIsLoggedIn(true);
    }
}
