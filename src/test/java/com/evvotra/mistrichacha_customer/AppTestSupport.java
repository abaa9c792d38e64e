package com.evvotra.mistrichacha_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.MySingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.SignIn;
import standin.StandInServer;

/**
 * Shared by the tests: one stand-in server per JVM, reset to its seed for each test, with the
 * seeded customer signed in, a bounded wait that runs the main looper, and the small steps the
 * test classes have in common.
 */
public class AppTestSupport {

    private static final long WAIT_MILLIS = 10000;

    /** The extras of the system's answer to a permission request (PackageManager's hidden names). */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private static StandInServer server;

    /**
     * Starts the server on a free port the first time (later calls reuse it and reset it to the
     * seed), points the app at it through mistrichacha.server.url, and signs the customer in.
     * Call it before any app class reads Constants, e.g. first in @Before.
     */
    public static StandInServer start() {
        if (server == null) {
            StandInServer started = new StandInServer(0);
            try {
                started.start();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty("mistrichacha.server.url", started.baseUrl());
            server = started;
        } else {
            server.reset();
        }
        // An answer to the previous test's requests must not reach this test's screens.
        RequestQueue queue = MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.cancelAll(request -> true);
        // An answer posted as the previous test ended is never delivered, so its request would stay
        // current for good and a wait for the queue to empty would never end: forget them all.
        Set<?> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
        synchronized (current) {
            current.clear();
        }
        SignIn.signIn(RuntimeEnvironment.getApplication(), server);
        forgetFileProviderRoots();
        return server;
    }

    /**
     * FileProvider keeps the folders of the first test that used it, while each test has folders
     * of its own: forget them, or a later test's camera file is refused.
     */
    private static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Whether no request to these endpoints is waiting in the app's queue. Under Robolectric a
     * spinner's setSelection(int) calls its listener at once and again at layout, so a list can
     * be asked for twice and the later answer may come after the first has been shown.
     */
    public static boolean answered(String... endpoints) {
        RequestQueue queue = MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        Set<Request<?>> pending = ReflectionHelpers.getField(queue, "mCurrentRequests");
        synchronized (pending) {
            return pending.stream().noneMatch(request -> Arrays.stream(endpoints).anyMatch(request.getUrl()::endsWith));
        }
    }

    /** Runs the main looper and sleeps briefly until condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Condition not met within " + (WAIT_MILLIS / 1000) + " s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("Interrupted while waiting");
            }
        }
    }

    /**
     * Puts a server that takes each request and never answers on the stand-in's port while action
     * runs, waits out the app's 10 s timeout until condition holds, then brings the stand-in back.
     */
    public static void unanswered(Runnable action, BooleanSupplier condition) throws Exception {
        int port = server.port();
        server.stop();
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            action.run();
            Thread.sleep(WAIT_MILLIS);
            waitFor(condition);
        } finally {
            server.restart(port);
        }
    }

    /** How many rows the list's adapter holds, 0 without an adapter. */
    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at that position, after laying the list out 1080 px wide at its full height. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a TextView. */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the TextView of that id under parent. */
    public static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** The text of the activity's TextView of that id. */
    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The first text shown in the group, depth first, or null. */
    public static String firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return ((TextView) group.getChildAt(i)).getText().toString();
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                String text = firstText((ViewGroup) group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The first view under root showing exactly that text, or null. */
    public static View find(View root, String shown) {
        if (root instanceof TextView && shown.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of an AlertDialog. */
    public static String message(AlertDialog dialog) {
        return text(dialog.findViewById(android.R.id.message));
    }

    /** Presses a button of the AlertDialog just shown and lets its handler run. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the layout refreshing and calls its refresh listener, as a pull down does. */
    public static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** The screen as a notification about that booking opens it: the flag and booking_id. */
    public static <T extends Activity> T openFromNotification(Class<T> screen, String flag, String bookingId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra(IntentFlags.INTENT_KEY_MESSAGE, flag);
        intent.putExtra("booking_id", bookingId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Checks that the activity started MainActivity1 as a new task. */
    public static void assertOpensMainInANewTask(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    /** Grants the camera and storage permissions the image pickers ask for. */
    public static void grantImagePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps the image field, then Gallery, and hands back a picked photo as the picker would. */
    public static void pickFromGallery(Activity activity, View field) {
        field.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fabGallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, AppTestSupport::photo);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Taps the image field, then Camera: the photo is written where the app asked, then RESULT_OK. */
    public static void takePhoto(Activity activity, View field) throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        field.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fabCamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Files.write(photo.toPath(), photo().readAllBytes());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** Answers the activity's latest permission request the way Android does, each with result. */
    public static void answerPermissions(Activity activity, int result) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
    }

    /** Gallery without the permissions, all denied: the rationale's OK asks again with the gallery's code. */
    public static void assertGalleryAskedAgain(Activity activity, View field) {
        field.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fabGallery).performClick();
        int galleryCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gallery_permission), message(rationale));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(galleryCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /** A small PNG, as a picked or taken photo. */
    private static InputStream photo() {
        return AppTestSupport.class.getResourceAsStream("/standin/files/placeholder.png");
    }
}
