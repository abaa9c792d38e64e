/*
 * Robolectric tests for the first screens. They cover the drawer's home lists filled from the
 * server, and the Services drawer item opening the service side's main activity with its offer
 * slider and service list. They also cover the toast shown when the server refuses a saved token.
 * Each test starts the server in setUp and polls with waitFor, because answers arrive off the main
 * thread.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.count;
import static com.evvotra.mistrichacha_customer.AppTestSupport.firstText;
import static com.evvotra.mistrichacha_customer.AppTestSupport.row;
import static com.evvotra.mistrichacha_customer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvotra.mistrichacha_customer.Activity.DrawerActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: DrawerActivity's home from the server, Services from the drawer, and the service
 * side's Home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // The returned server is not kept, because these tests only read what the screens show.
        AppTestSupport.start();
    }

    @Test
    public void drawerHomeShowsTheServersCategoriesAndPartners() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        RecyclerView categories = drawer.findViewById(R.id.recyclerCategories);
        RecyclerView partners = drawer.findViewById(R.id.recyclerPartners);
        // The seeded data gives four categories and three partners, and both lists load
        // separately.
        waitFor(() -> count(categories) == 4 && count(partners) == 3);
        assertEquals("Electricals", firstText((ViewGroup) row(categories, 0)));
    }

    @Test
    public void servicesOpensTheHomeTabWithOffersAndCustomServices() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        drawer.findViewById(R.id.tvDrawerServices).performClick();
        // The started intent is only recorded, so the test builds MainActivity1 from it.
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), intent.getComponent().getClassName());

        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class, intent).setup().get();
        RecyclerView services = main.findViewById(R.id.recyclerView);
        ViewPager offers = main.findViewById(R.id.viewPagerSlider);
        ViewGroup dots = main.findViewById(R.id.sliderDots);
        // The offers adapter is set only after its answer arrives, so the null check must pass
        // before the pages are counted.
        waitFor(() -> count(services) == 4 && offers.getAdapter() != null);
        assertEquals(3, offers.getAdapter().getCount());
        // One slider dot is expected for each offer page.
        assertEquals(3, dots.getChildCount());
        assertEquals("Home Deep Cleaning", firstText((ViewGroup) row(services, 0)));
    }

    @Test
    public void aRefusedTokenShowsTheServersMessage() {
        // The token is stored before the activity starts, so its first request carries it and gets
        // the server's refusal.
        new PrefManager(RuntimeEnvironment.getApplication()).saveUserToken("expired");
        Robolectric.buildActivity(MainActivity1.class).setup();
        waitFor(() -> "Invalid token, please login again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
