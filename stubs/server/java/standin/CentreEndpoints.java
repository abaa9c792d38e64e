package standin;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Service centres by brand (ServiceCentersActivity).
 */
public class CentreEndpoints {

    public static void register(final StandInServer server) {

        // The brand's centres under "user", in the request's language; a brand without centres
        // answers an empty list, an unknown customer or brand "fail".
        server.register("getServiceCenterByBrand", StandInServer.Auth.TOKEN, StandInServer.PARAMETERS_MISSING,
                new String[]{"user_id", "brand_id"}, new StandInServer.Handler() {
                    @Override
                    public JsonObject handle(Map<String, String> params) {
                        if (!server.isCustomer(params.get("user_id"))) {
                            return server.fail("User not found");
                        }
                        String brandId = params.get("brand_id");
                        if (server.find("brands", "id", brandId) == null) {
                            return server.fail("Brand not found");
                        }
                        return server.okUsers("Service centres loaded", server.where("service_centres", "brand_id", brandId),
                                StandInServer.language(params));
                    }
                });
    }
}
