/*
 * Drives the customer's query screens in Robolectric against the server returned by
 * AppTestSupport.start(): the list in ViewQueriesActivity, the form in AskQueryActivity and the
 * reply thread in QueryDetailsActivity. Each test edits the server's tables or state, opens an
 * activity, waits on the asynchronous loads with waitFor, then checks views, toasts and the rows
 * the server stored. Screens are chained by taking the Intent a click started from the shadow and
 * building the next activity from it, so the next screen receives exactly the extras the app
 * passed. The seeded user has two queries, and query 1 has a three-message thread.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.count;
import static com.evvotra.mistrichacha_customer.AppTestSupport.openFromNotification;
import static com.evvotra.mistrichacha_customer.AppTestSupport.pull;
import static com.evvotra.mistrichacha_customer.AppTestSupport.row;
import static com.evvotra.mistrichacha_customer.AppTestSupport.text;
import static com.evvotra.mistrichacha_customer.AppTestSupport.unanswered;
import static com.evvotra.mistrichacha_customer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.service_app.activities.AskQueryActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.QueryDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ViewQueriesActivity;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Queries (More → Queries): the customer's list, asking a query, and a query's thread with replies.
 */
@RunWith(RobolectricTestRunner.class)
public class QueriesTest {

    /**
     * Set before every test by setUp; tests change its tables to shape the app's answers and read
     * them back to see what the app sent.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.start();
    }

    @Test
    public void moreQueriesListsTheCustomersQueriesNewestFirst() {
        // setup() runs the activity through create, start and resume, so its first loads have
        // already been started when get() returns.
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.selectTab(R.id.navigation_more);
        // Idling the main looper lets the tab switch finish, so the More screen's views exist
        // before the click on lytQueries.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lytQueries).performClick();
        // The shadow only records the started activity without launching it; the check confirms
        // the destination class.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewQueriesActivity.class.getName(), intent.getComponent().getClassName());

        // Removing query 1's text makes the second row fall back to Constants.NA, as checked
        // below; query 1 is row 1 because the newer query comes first.
        server.find("queries", "id", "1").remove("query");
        RecyclerView list = openList().findViewById(R.id.recyclerView);
        // The list fills asynchronously; waiting for the two seeded rows avoids reading views
        // before the adapter has them.
        waitFor(() -> count(list) == 2);
        View first = row(list, 0);
        assertEquals("Change my registered mobile number", text(first, R.id.tvSubject));
        assertEquals("I have a new number. How do I change it?", text(first, R.id.tvQuery));
        // The server's date is shown reformatted as day-month-year with a 12-hour clock.
        assertEquals("16-06-2024 11:00 AM", text(first, R.id.tvQueryDate));
        assertEquals("Refund for a cancelled request", text(row(list, 1), R.id.tvSubject));
        assertEquals(Constants.NA, text(row(list, 1), R.id.tvQuery));
    }

    @Test
    public void pullToRefreshShowsAQueryAddedMeanwhile() throws Exception {
        ViewQueriesActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // Added after the first load, so only a refresh can show it; its created_date is later
        // than both seeded rows, so it must take row 0.
        server.table("queries").add(query("3", "Invoice copy"));

        pull(activity.findViewById(R.id.swipeToRefresh));
        waitFor(() -> count(list) == 3);
        assertEquals("Invoice copy", text(row(list, 0), R.id.tvSubject));
    }

    @Test
    public void noQueriesOrAServerErrorShowThePanel() {
        // An empty array as the queries table gives the No queries found toast and the panel in
        // place of the list.
        server.state().add("queries", new JsonArray());
        ViewQueriesActivity empty = openList();
        waitFor(() -> "No queries found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lyt_no_connection).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());

        // With the table removed the server fails, and the panel switches to the server-busy title
        // and message.
        server.state().remove("queries");
        ViewQueriesActivity broken = openList();
        waitFor(() -> broken.getString(R.string.server_busy_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(broken.getString(R.string.server_busy), text(broken.getWindow().getDecorView(), R.id.tvErrorConnTitle));
        assertEquals(View.VISIBLE, broken.findViewById(R.id.lyt_no_connection).getVisibility());
    }

    @Test
    public void askingAQueryShowsTheMessageAndTheListReloadsWithIt() {
        // Kept as a controller so the list can be paused and resumed around the form, as when
        // AskQueryActivity covers it.
        ActivityController<ViewQueriesActivity> listController =
                Robolectric.buildActivity(ViewQueriesActivity.class).setup();
        RecyclerView list = listController.get().findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        listController.get().findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(listController.get()).getNextStartedActivity();
        assertEquals(AskQueryActivity.class.getName(), intent.getComponent().getClassName());

        // Pausing first makes the resume at the end a real return to the list; the reload checked
        // there happens on resume, not when the form finishes.
        listController.pause();
        AskQueryActivity ask = Robolectric.buildActivity(AskQueryActivity.class, intent).setup().get();
        ((EditText) ask.findViewById(R.id.etSubject)).setText("  Warranty on my fan  ");
        ((EditText) ask.findViewById(R.id.etDescription)).setText("Is the fan still under warranty?");
        // The subject is padded with spaces: the stored subject must come back trimmed, and the
        // new query gets id 3, after the seeded 1 and 2.
        ask.findViewById(R.id.btnSubmit).performClick();
        waitFor(ask::isFinishing);
        assertEquals("Your query has been submitted", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.find("queries", "id", "3");
        assertEquals("Warranty on my fan", stored.get("subject").getAsString());
        // The query is filed under the server's current user id.
        assertEquals(server.userId(), stored.get("user_id").getAsString());

        // Resuming the list reloads it, and the new query appears at the top.
        listController.resume();
        waitFor(() -> count(list) == 3);
        assertEquals("Warranty on my fan", text(row(list, 0), R.id.tvSubject));
    }

    @Test
    public void subjectAndDescriptionAreRequiredAndCheckedLive() {
        AskQueryActivity ask = Robolectric.buildActivity(AskQueryActivity.class).setup().get();
        TextInputLayout subjectLayout = ask.findViewById(R.id.tiSubject);
        TextInputLayout descriptionLayout = ask.findViewById(R.id.tiDescription);
        EditText subject = ask.findViewById(R.id.etSubject);
        EditText description = ask.findViewById(R.id.etDescription);

        // An empty submit flags only the subject, the first failing field; the description gets no
        // error until its turn.
        ask.findViewById(R.id.btnSubmit).performClick();
        assertEquals(ask.getString(R.string.error_please_enter_subject), subjectLayout.getError().toString());
        assertNull(descriptionLayout.getError());
        // Once shown, the error is rechecked on each edit: two characters still fail, three clear
        // it.
        subject.setText("ab");
        assertEquals(ask.getString(R.string.error_please_enter_subject), subjectLayout.getError().toString());
        subject.setText("abc");
        assertNull(subjectLayout.getError());

        ask.findViewById(R.id.btnSubmit).performClick();
        assertEquals(ask.getString(R.string.error_please_enter_description), descriptionLayout.getError().toString());
        // The description follows the same live check; two characters fail and four pass.
        description.setText("ok");
        assertEquals(ask.getString(R.string.error_please_enter_description), descriptionLayout.getError().toString());
        description.setText("okay");
        assertNull(descriptionLayout.getError());
        // No failed validation reached the server: addQuery was never served.
        assertEquals(0, server.served("addQuery"));
    }

    @Test
    public void aRefusedQueryShowsTheServersMessageAndStaysOpen() {
        // A user id the server doesn't know makes it refuse the query with its own message.
        new PrefManager(RuntimeEnvironment.getApplication()).saveUserId("99");
        AskQueryActivity ask = Robolectric.buildActivity(AskQueryActivity.class).setup().get();
        ((EditText) ask.findViewById(R.id.etSubject)).setText("Warranty");
        ((EditText) ask.findViewById(R.id.etDescription)).setText("Is it covered?");
        ask.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal keeps the form open and adds no row; the table still holds its two seeded
        // queries.
        assertFalse(ask.isFinishing());
        assertEquals(2, server.table("queries").size());
    }

    @Test
    public void aRowOpensItsThreadWithTheAdminOnOneSide() {
        ViewQueriesActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // Row 1 is query 1, the older one, whose thread holds three messages.
        row(list, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueryDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The extra tells QueryDetailsActivity it was opened from the list; the thread screen
        // below is built from this same Intent.
        assertEquals(IntentFlags.QUERIES_TO_DETAILS, intent.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));

        RecyclerView thread = Robolectric.buildActivity(QueryDetailsActivity.class, intent).setup().get()
                .findViewById(R.id.recyclerView);
        waitFor(() -> count(thread) == 3);
        View admin = row(thread, 0);
        // Admin messages use the receiver layout and hide the sender one; the user's messages are
        // the reverse.
        assertEquals(View.VISIBLE, admin.findViewById(R.id.llReceiver).getVisibility());
        assertEquals(View.GONE, admin.findViewById(R.id.llSender).getVisibility());
        assertEquals("Admin", text(admin, R.id.tvReceiverName));
        assertEquals("We have started the refund for SR-000099.", text(admin, R.id.tvReceiverMessage));
        assertEquals("11-06-2024 10:05 AM", text(admin, R.id.tvReceiverTime));
        View user = row(thread, 1);
        assertEquals(View.GONE, user.findViewById(R.id.llReceiver).getVisibility());
        assertEquals("Thanks. How long will it take?", text(user, R.id.tvSenderMessage));
    }

    @Test
    public void aReplyIsStoredAndTheThreadReloadsWithIt() throws Exception {
        // Opens query 1's thread as a notification-list entry would, without passing through the
        // list.
        QueryDetailsActivity details = openFromNotification(QueryDetailsActivity.class, IntentFlags.FROM_NOTIFICATION_LIST, "1");
        RecyclerView thread = details.findViewById(R.id.recyclerView);
        waitFor(() -> count(thread) == 3);
        EditText message = details.findViewById(R.id.etMessage);
        // Padded text: the stored and shown reply must come back trimmed, and the input is cleared
        // after sending.
        message.setText(" Received, thank you ");
        details.findViewById(R.id.btnSend).performClick();

        waitFor(() -> count(thread) == 4);
        assertEquals("", message.getText().toString());
        assertEquals("Received, thank you", text(row(thread, 3), R.id.tvSenderMessage));
        // The reply becomes sub_queries row 4, typed User and linked to query 1.
        JsonObject stored = server.find("sub_queries", "id", "4");
        assertEquals("User", stored.get("type").getAsString());
        assertEquals("1", stored.get("query_id").getAsString());

        // A server that takes the reply and never answers: the request gives up after its timeout.
        unanswered(() -> {
            message.setText("Any news?");
            details.findViewById(R.id.btnSend).performClick();
        }, () -> details.getString(R.string.timeout_error_message).equals(ShadowToast.getTextOfLatestToast()));
        // After the timeout the progress dialog must be gone, so the screen isn't left blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyReplyIsNotSent() {
        QueryDetailsActivity details = openFromNotification(QueryDetailsActivity.class, IntentFlags.FROM_NOTIFICATION_LIST, "1");
        ((EditText) details.findViewById(R.id.etMessage)).setText("   ");
        // Whitespace alone counts as empty: the error toast shows and addSubQuery is never served.
        details.findViewById(R.id.btnSend).performClick();
        assertEquals(details.getString(R.string.error_please_type_a_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.served("addSubQuery"));
    }

    @Test
    public void pullToRefreshShowsANewAdminReply() throws Exception {
        QueryDetailsActivity details = openFromNotification(QueryDetailsActivity.class, IntentFlags.FROM_NOTIFICATION_LIST, "1");
        RecyclerView thread = details.findViewById(R.id.recyclerView);
        waitFor(() -> count(thread) == 3);
        // A new Admin reply is inserted directly, so only a refresh of the thread can show it; as
        // the latest message it lands in row 3.
        JsonObject reply = new JsonObject();
        reply.addProperty("query_id", "1");
        reply.addProperty("type", "Admin");
        reply.addProperty("queries", "The amount reached your account.");
        reply.addProperty("reply_on", "2024-06-18 12:00:00");
        server.table("sub_queries").add(reply);

        pull(details.findViewById(R.id.swipeToRefresh));
        waitFor(() -> count(thread) == 4);
        assertEquals("The amount reached your account.", text(row(thread, 3), R.id.tvReceiverMessage));
    }

    @Test
    public void backFromANotificationStartsTheHomeInANewTask() {
        // Opened with FROM_NOTIFICATION rather than FROM_NOTIFICATION_LIST, back leads home
        // instead of to a previous screen.
        QueryDetailsActivity details = openFromNotification(QueryDetailsActivity.class, IntentFlags.FROM_NOTIFICATION, "1");
        RecyclerView thread = details.findViewById(R.id.recyclerView);
        waitFor(() -> count(thread) == 3);
        details.onBackPressed();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), intent.getComponent().getClassName());
        // The mask checks that both flags are set, whatever other flags the Intent carries.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, intent.getFlags() & flags);
        assertTrue(details.isFinishing());
    }

    /** ViewQueriesActivity as MoreFragment starts it (no extras). */
    private static ViewQueriesActivity openList() {
        // setup() starts the list's load at once; callers must wait for rows before reading them.
        return Robolectric.buildActivity(ViewQueriesActivity.class).setup().get();
    }

    private JsonObject query(String id, String subject) {
        // A queries row for the current user; its created_date is later than the seeded rows', so
        // the list puts it first.
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("user_id", server.userId());
        row.addProperty("subject", subject);
        row.addProperty("query", "Please send the invoice again.");
        row.addProperty("created_date", "2024-06-20 09:00:00");
        return row;
    }
}
