package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evvotra.mistrichacha_customer.Activity.DrawerActivity;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.model.Sliders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app under Robolectric against the stand-in server and prints what
 * its screens show. Started with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * (the name has no Test suffix, so the normal test run leaves it out).
 *
 * It starts the server on a free port, signs the seeded customer in, launches DrawerActivity and
 * prints the texts of its first screen, then opens Services from the drawer and prints the Home
 * tab of MainActivity1 and the offers of its slider. It stops the server at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(0);
        server.start();
        System.setProperty("mistrichacha.server.url", server.baseUrl());
        try {
            System.out.println("Stand-in server at " + server.baseUrl());
            SignIn.signIn(RuntimeEnvironment.getApplication(), server);

            DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
            settle(drawer, server, "getHomeCategories", "getHomePartners");
            print("DrawerActivity (first screen)", drawer);

            drawer.findViewById(R.id.tvDrawerServices).performClick();
            Intent intent = shadowOf(drawer).getNextStartedActivity();
            MainActivity1 main = Robolectric.buildActivity(MainActivity1.class, intent).setup().get();
            settle(main, server, "customerAppDashboard");
            print("MainActivity1, Home tab", main);
            printOffers(main);
        } finally {
            server.stop();
        }
    }

    /**
     * The slider pages show only images; a tap on a page opens its offer (title and description).
     * Each page is brought to the front and tapped in turn, and the offer it opens is printed.
     */
    private static void printOffers(MainActivity1 main) {
        ViewPager pager = main.findViewById(R.id.viewPagerSlider);
        ViewGroup dots = main.findViewById(R.id.sliderDots);
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        System.out.println("  slider: " + count + " offers, " + dots.getChildCount() + " dots");
        for (int i = 0; i < count; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                if (page.getLeft() == pager.getScrollX()) {
                    page.performClick();
                    Intent offer = shadowOf(main).getNextStartedActivity();
                    Sliders sliders = (Sliders) offer.getSerializableExtra("data");
                    System.out.println("  offer " + (i + 1) + ": " + sliders.getTitle() + " - " + sliders.getDescription());
                }
            }
        }
    }

    /**
     * Runs the main looper until the server has answered each endpoint, then until the screen's
     * texts stop changing; at most 10 s for each part.
     */
    private static void settle(Activity activity, StandInServer server, String... endpoints) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (String endpoint : endpoints) {
            while (server.served(endpoint) == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            if (server.served(endpoint) == 0) {
                System.out.println("  (no request for " + endpoint + " within 10 s)");
            }
        }
        end = System.currentTimeMillis() + 10000;
        List<String> last = null;
        int unchanged = 0;
        while (unchanged < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = texts(activity.getWindow().getDecorView());
            unchanged = texts.equals(last) ? unchanged + 1 : 0;
            last = texts;
            Thread.sleep(50);
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title);
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    /** The non-empty texts of the shown TextViews, in view-tree order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
