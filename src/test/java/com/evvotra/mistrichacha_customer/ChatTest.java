/*
 * Robolectric tests that drive the customer app's inbox, chat, offer and notification screens
 * against a StandInServer, then check both the views and the server's tables and request counts.
 * Each test builds activities with Robolectric, waits with waitFor until asynchronous loads fill a
 * RecyclerView, clicks views or dialog buttons, and follows the next started intent into the
 * following screen. Tests first edit server rows, for example by removing a name field, to reach
 * null-value branches that then show Constants.NA. The private helpers reach a chat either through
 * the inbox or through the providers list and provider details, and read the newest stored chat
 * message.
 */
package com.evvotra.mistrichacha_customer;

import static com.evvotra.mistrichacha_customer.AppTestSupport.assertGalleryAskedAgain;
import static com.evvotra.mistrichacha_customer.AppTestSupport.count;
import static com.evvotra.mistrichacha_customer.AppTestSupport.grantImagePermissions;
import static com.evvotra.mistrichacha_customer.AppTestSupport.message;
import static com.evvotra.mistrichacha_customer.AppTestSupport.pickFromGallery;
import static com.evvotra.mistrichacha_customer.AppTestSupport.pull;
import static com.evvotra.mistrichacha_customer.AppTestSupport.row;
import static com.evvotra.mistrichacha_customer.AppTestSupport.takePhoto;
import static com.evvotra.mistrichacha_customer.AppTestSupport.text;
import static com.evvotra.mistrichacha_customer.AppTestSupport.unanswered;
import static com.evvotra.mistrichacha_customer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotra.mistrichacha_customer.service_app.activities.ChatActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ImageViewActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.InboxActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.NotificationsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ProviderDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.QueryDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.RequestDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceProvidersActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceRequestDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.model.Inbox;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.ChatEndpoints;
import standin.StandInServer;

/**
 * Chat with a provider (from the inbox, a provider's Negotiate and a notification), the inbox
 * (tab and toolbar item) and the notifications list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Server for the current test, assigned in setUp; tests read and edit its tables through find,
     * table and state, and count handled endpoint calls with served.
     */
    private StandInServer server;

    /**
     * Runs before each test, so every test works against the server returned by its own
     * AppTestSupport.start() call, and seeds or edits made by one test do not carry over through
     * this field.
     */
    @Before
    public void setUp() {
        server = AppTestSupport.start();
    }

    // ---- inbox ----

    @Test
    public void inboxTabListsConversationsLatestFirstAndARowOpensTheChat() {
        // Removing provider 22's business name makes its inbox row fall back to Constants.NA,
        // which is how the test tells that row 1 belongs to provider 22.
        server.find("service_providers", "id", "22").remove("tsp_business_name");
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.selectTab(R.id.navigation_inbox);
        // Idling the main looper lets the tab switch run its posted work before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // The shimmer placeholder must be hidden once the rows are shown.
        assertEquals(View.GONE, main.findViewById(R.id.shimmerView).getVisibility());
        View first = row(list, 0);
        assertEquals("Patil Cooling Services", text(first, R.id.tvBusinessName));
        // The row date appears in day-month-year order with a 12-hour clock; row 0 holds the
        // newest conversation.
        assertEquals("18-06-2024 09:35 AM", text(first, R.id.tvDate));
        assertEquals("Yes, all brands. The visiting charge is Rs 250.", text(row(list, 1), R.id.tvLastMessage));
        assertEquals(Constants.NA, text(row(list, 1), R.id.tvBusinessName));

        // Clicking the row's parent layout, not the row itself, is what starts the chat.
        first.findViewById(R.id.lyt_parent).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // The INBOX_TO_CHAT flag tells ChatActivity where it was opened from, and the serialized
        // Inbox in "data" carries provider 21, the provider of the first row.
        assertEquals(IntentFlags.INBOX_TO_CHAT, intent.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));
        assertEquals(21, ((Inbox) intent.getSerializableExtra("data")).getProviderId());
    }

    @Test
    public void messagesItemOpensTheInboxAndAPullShowsANewConversation() throws Exception {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // The toolbar Messages item starts InboxActivity; the recorded intent is then used to
        // build that activity for real.
        shadowOf(main).clickMenuItem(R.id.action_messages);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), intent.getComponent().getClassName());
        // The name is removed after the main screen has loaded, but before the inbox fetches, so
        // the inbox list still shows NA for provider 22.
        server.find("service_providers", "id", "22").remove("tsp_business_name");
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        assertEquals(Constants.NA, text(row(list, 1), R.id.tvBusinessName));

        // A new message from provider 23, who had no conversation yet, only appears after a pull;
        // it becomes a third row and sorts first as the newest.
        ChatEndpoints.providerWrites(server, "23", "I can check the wiring today.");
        pull(inbox.findViewById(R.id.swipeToRefresh));
        waitFor(() -> count(list) == 3);
        assertEquals("Jadhav Electricals", text(row(list, 0), R.id.tvBusinessName));
        assertEquals("I can check the wiring today.", text(row(list, 0), R.id.tvLastMessage));
    }

    @Test
    public void noConversationsOrAServerErrorShowThePanel() {
        // An empty "chats" array is a successful but empty answer: the inbox shows a toast and the
        // no-connection panel and hides the list.
        server.state().add("chats", new JsonArray());
        InboxActivity empty = Robolectric.buildActivity(InboxActivity.class).setup().get();
        waitFor(() -> "No messages found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lyt_no_connection).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());

        // Removing the "chats" and "notifications" keys makes the server fail those requests,
        // which both screens report with the server-busy title.
        server.state().remove("chats");
        server.state().remove("notifications");
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        for (Activity broken : new Activity[]{inbox, notifications}) {
            TextView title = broken.findViewById(R.id.tvErrorConnTitle);
            // Each activity's title is checked in its own loop pass; the lambda captures the loop
            // variables, which are final per pass.
            waitFor(() -> broken.getString(R.string.server_busy).equals(title.getText().toString()));
            assertEquals(View.VISIBLE, broken.findViewById(R.id.lyt_no_connection).getVisibility());
        }
        // Both screens show the same server_busy_message string, so the last toast matches
        // whichever of them raised it.
        assertEquals(inbox.getString(R.string.server_busy_message), ShadowToast.getTextOfLatestToast());
    }

    // ---- chat ----

    @Test
    public void aConversationShowsBothSidesAndTheOpenOffer() {
        // Message id 4 is the seeded offer; without its business name the offer row shows NA while
        // row 1 still shows the provider name.
        server.find("chat_messages", "id", "4").remove("tsp_business_name");
        ChatActivity chat = openFromInbox(0);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The first inbox conversation holds four messages: customer text, provider reply,
        // customer image and provider offer.
        waitFor(() -> count(list) == 4);
        assertEquals("Patil Cooling Services", chat.getSupportActionBar().getTitle());
        View mine = row(list, 0);
        // Messages from the customer hide the receiver layout, and provider messages hide the
        // sender layout, so each row shows one side only.
        assertEquals(View.GONE, mine.findViewById(R.id.llReceiver).getVisibility());
        assertEquals("Hello, my AC is not cooling. Can you come tomorrow morning?", text(mine, R.id.tvSenderMessage));
        View theirs = row(list, 1);
        assertEquals(View.GONE, theirs.findViewById(R.id.llSender).getVisibility());
        assertEquals("Patil Cooling Services", text(theirs, R.id.tvReceiverName));
        assertEquals("Yes, I can visit at 11 AM. It sounds like a gas refill.", text(theirs, R.id.tvReceiverMessage));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.ivSenderImage).getVisibility());
        View offer = row(list, 3);
        // An offer message shows a fixed prefix, a newline and the amount as a rupee-prefixed
        // double, and its accept and reject buttons stay visible while it is unanswered.
        assertEquals("You have an offer\n₹ 450.0", text(offer, R.id.tvReceiverMessage));
        assertEquals(Constants.NA, text(offer, R.id.tvReceiverName));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.lytButtons).getVisibility());
    }

    @Test
    public void tappingAnImageOpensItFullScreen() {
        ChatActivity chat = openFromInbox(0);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);
        row(list, 2).findViewById(R.id.ivSenderImage).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        // The full-screen viewer receives the server base URL joined with the stored relative
        // image path.
        assertEquals(server.baseUrl() + "files/placeholder.png", intent.getStringExtra("data"));
    }

    @Test
    public void aTypedMessageIsSentAndTheConversationReloads() {
        // Inbox row 1 is the conversation with provider 22, which starts with two messages.
        ChatActivity chat = openFromInbox(1);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        EditText message = chat.findViewById(R.id.etMessage);
        // The surrounding spaces check that the text is trimmed before it is sent.
        message.setText("  Please come on Saturday.  ");
        chat.findViewById(R.id.btnSend).performClick();

        waitFor(() -> count(list) == 3);
        // A successful send clears the field and reloads the list, so the new message is row 2
        // with its spaces removed.
        assertEquals("", message.getText().toString());
        assertEquals("Please come on Saturday.", text(row(list, 2), R.id.tvSenderMessage));
        assertEquals("22", lastMessage().get("to_user").getAsString());
        // A text-only message is stored with an empty chat_image, not without the field.
        assertEquals("", lastMessage().get("chat_image").getAsString());
    }

    @Test
    public void anEmptyOrRefusedMessageIsNotStored() {
        ChatActivity chat = openFromInbox(1);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        EditText message = chat.findViewById(R.id.etMessage);
        // Whitespace-only text counts as empty: the error toast appears at once and no
        // sendCustomerMessage request is made, so served stays 0.
        message.setText("   ");
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals(chat.getString(R.string.error_please_type_a_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.served("sendCustomerMessage"));

        // Saving a token the server refuses makes the send fail with the server's invalid-token
        // message.
        new PrefManager(chat).saveUserToken("expired");
        message.setText("Hello?");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> "Invalid token, please login again".equals(ShadowToast.getTextOfLatestToast()));
        // On a refused send the typed text stays in the field and the table keeps its six seeded
        // rows, so nothing was stored.
        assertEquals("Hello?", message.getText().toString());
        assertEquals(6, server.table("chat_messages").size());
    }

    @Test
    public void aPullShowsTheProvidersNewMessage() throws Exception {
        ChatActivity chat = openFromInbox(1);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // The provider's message is stored on the server but only shows after the swipe-to-refresh
        // pull reloads the conversation.
        ChatEndpoints.providerWrites(server, "22", "Saturday at 10 AM works.");
        pull(chat.findViewById(R.id.swipeToRefresh));
        waitFor(() -> count(list) == 3);
        assertEquals("Saturday at 10 AM works.", text(row(list, 2), R.id.tvReceiverMessage));
    }

    @Test
    public void thePollShowsTheProvidersFirstMessageInANewChat() {
        // A chat opened through Negotiate with a provider that has no messages starts empty, and
        // the first load is counted once.
        ChatActivity chat = negotiate(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS, "Jadhav Electricals");
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> server.served("getCustomerSingleMessageList") == 1);
        ChatEndpoints.providerWrites(server, "23", "Hello, I can come at 11.");

        // Advancing the main looper clock by ten seconds lets the chat poll again; the served
        // count rising from 1 to 2 shows exactly one further fetch, which brings in the provider's
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> count(list) == 1);
        assertEquals("Hello, I can come at 11.", text(row(list, 0), R.id.tvReceiverMessage));
        assertEquals(2, server.served("getCustomerSingleMessageList"));
    }

    @Test
    public void aGalleryImageIsPreviewedSentAndNotSentAgainWithTheNextText() {
        // Image permissions are granted first, so picking from the gallery goes ahead instead of
        // asking again.
        grantImagePermissions();
        ChatActivity chat = openFromInbox(1);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        pickFromGallery(chat, chat.findViewById(R.id.ivAttach));
        sendPreview();
        waitFor(() -> count(list) == 3);
        // The upload's server path is stored as chat_image and the image shows on the customer's
        // side.
        assertEquals("uploads/1.jpg", lastMessage().get("chat_image").getAsString());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.ivSenderImage).getVisibility());

        ((EditText) chat.findViewById(R.id.etMessage)).setText("That is the noisy part.");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> count(list) == 4);
        assertEquals("That is the noisy part.", lastMessage().get("message").getAsString());
        // The next text message carries an empty chat_image, so the picked image is cleared after
        // it is sent and is not attached again.
        assertEquals("", lastMessage().get("chat_image").getAsString());
    }

    @Test
    public void aCameraPhotoIsPreviewedAndSent() throws Exception {
        grantImagePermissions();
        ChatActivity chat = openFromInbox(1);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // takePhoto goes through the camera path from the same attach button and ends in the same
        // preview dialog and upload.
        takePhoto(chat, chat.findViewById(R.id.ivAttach));
        sendPreview();
        waitFor(() -> count(list) == 3);
        assertEquals("uploads/1.jpg", lastMessage().get("chat_image").getAsString());
    }

    @Test
    public void aDeniedGalleryPermissionIsAskedAgainForTheGallery() {
        // No grantImagePermissions call here, so the gallery permission is denied and
        // assertGalleryAskedAgain checks that it is requested again.
        ChatActivity chat = openFromInbox(1);
        assertGalleryAskedAgain(chat, chat.findViewById(R.id.ivAttach));
    }

    // ---- offers ----

    @Test
    public void acceptingOnlineOrdersThePaymentWhichTheBillingLeavesUnpaid() {
        // A negotiation with the provider of the first inbox conversation opens the chat that
        // holds the seeded offer as row 3.
        ChatActivity chat = negotiate(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS, "Patil Cooling Services");
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);
        row(list, 3).findViewById(R.id.btnAccept).performClick();
        AlertDialog checkout = (AlertDialog) ShadowDialog.getLatestDialog();
        // The checkout dialog ends with the net total, 554.0, which is higher than the 450.0
        // offer.
        assertTrue(message(checkout).endsWith("Net total : ₹ 554.0"));
        // The positive button picks online payment; the negative button, used in acceptWithCash,
        // picks cash.
        checkout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> "payment service not available".equals(ShadowToast.getTextOfLatestToast()));
        // The payment order amount is the net total in the smallest currency unit: 554.0 times 100
        // gives 55400.
        assertEquals(55400, server.table("payment_orders").get(0).getAsJsonObject().get("amount").getAsInt());
        // Before payment succeeds no service request is booked and the offer stays "NA", so only a
        // payment order exists.
        assertEquals(0, server.served("addServiceRequests"));
        assertEquals("NA", server.find("chat_messages", "id", "4").get("offer_accepted").getAsString());

        // onPaymentSuccess is called directly with a payment id, as a payment result would; it
        // then books the request, answers the offer and reloads the chat to five rows.
        chat.onPaymentSuccess("pay_standin_1");
        waitFor(() -> count(list) == 5);
        JsonObject request = server.find("service_requests", "payment_id", "pay_standin_1");
        assertEquals("Online", request.get("payment_mode").getAsString());
        // The booked amount is the net total, 554.0, not the 450.0 offer.
        assertEquals("554.0", request.get("amount").getAsString());
        assertEquals("Offer accepted, paying online", lastMessage().get("message").getAsString());
    }

    @Test
    public void acceptingWithCashBooksTheServiceAndPostsTheAnswer() {
        ChatActivity chat = negotiate(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS, "Patil Cooling Services");
        RecyclerView list = acceptWithCash(chat);
        // After a cash accept the offer text gains an "accepted" suffix and its buttons are
        // hidden, so it cannot be answered twice.
        assertEquals("You have an offer\n₹ 450.0. and the offer was accepted", text(row(list, 3), R.id.tvReceiverMessage));
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.lytButtons).getVisibility());
        assertTrue(ShadowToast.showedToast("Your service request has been placed"));
        JsonObject request = server.find("service_requests", "payment_mode", "Cash");
        assertEquals("21", request.get("service_provider_id").getAsString());
        // The form's day-month-year date and "11:00 AM" time from negotiate reach the request in
        // year-month-day form and as the 24-hour "11:00:00".
        assertEquals("2024-06-20", request.get("service_date").getAsString());
        assertEquals("11:00:00", request.get("service_time").getAsString());
        assertEquals("554.0", request.get("amount").getAsString());
        assertEquals("Offer accepted, cash payment requested", lastMessage().get("message").getAsString());
        // The answered offer is marked "Y" on the server; rejectingAnOfferPostsTheAnswer shows "N"
        // for a rejection.
        assertEquals("Y", server.find("chat_messages", "id", "4").get("offer_accepted").getAsString());
    }

    @Test
    public void acceptingWithCashInACustomServiceChatBooksTheCustomService() {
        // The custom-service flag makes negotiate send service_id and requirement instead of the
        // appliance extras.
        ChatActivity chat = negotiate(IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS, "Patil Cooling Services");
        acceptWithCash(chat);
        assertTrue(ShadowToast.showedToast("Your custom service request has been placed"));
        JsonObject request = server.find("service_requests", "service_id", "2");
        assertEquals("Rewire the kitchen", request.get("requirement").getAsString());
        assertEquals("Cash", request.get("payment_mode").getAsString());
        assertEquals("21", request.get("service_provider_id").getAsString());
        // The custom booking uses another endpoint, so addServiceRequests is never called, yet the
        // stored request carries the custom requirement and the cash mode.
        assertEquals(0, server.served("addServiceRequests"));
    }

    @Test
    public void rejectingAnOfferPostsTheAnswer() {
        ChatActivity chat = negotiate(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS, "Patil Cooling Services");
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);
        // Rejecting needs no dialog: the answer is posted at once and the chat reloads to five
        // rows.
        row(list, 3).findViewById(R.id.btnReject).performClick();
        waitFor(() -> count(list) == 5);
        assertEquals("You have an offer\n₹ 450.0. and the offer was rejected", text(row(list, 3), R.id.tvReceiverMessage));
        assertEquals("N", server.find("chat_messages", "id", "4").get("offer_accepted").getAsString());
        assertEquals("Offer rejected", lastMessage().get("message").getAsString());
        assertEquals(0, server.served("addServiceRequests"));
    }

    @Test
    public void anOfferFromAnotherProviderThanTheBookingsIsNotAnswered() {
        // A negotiation started with a different provider changes what the inbox chat's offer may
        // do; its returned activity is not needed.
        negotiate(IntentFlags.BOOK_SERVICE_TO_SERVICE_PROVIDERS, "Shaikh Appliance Care");
        ChatActivity chat = openFromInbox(0);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);
        String refused = chat.getString(R.string.error_already_initiated_chat);
        // Resetting the toasts before each click makes sure the refusal message comes from that
        // click and not an earlier one.
        ShadowToast.reset();
        row(list, 3).findViewById(R.id.btnAccept).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        row(list, 3).findViewById(R.id.btnReject).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Neither refused answer sends a chat message to the server.
        assertEquals(0, server.served("sendCustomerMessage"));
    }

    // ---- notifications ----

    @Test
    public void notificationsItemListsThemLatestFirst() {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), intent.getComponent().getClassName());
        // Notification id 4 without a description shows NA in row 2, so id 4 sorts third of the
        // five, newest first.
        server.find("notifications", "id", "4").remove("notification_description");
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 5);
        View first = row(list, 0);
        assertEquals("Technician assigned", text(first, R.id.tvNotificationTitle));
        assertEquals("Amit Shinde will attend SR-000102.", text(first, R.id.tvNotificationDescription));
        // As in the inbox, the date is shown in day-month-year order with a 12-hour clock.
        assertEquals("18-06-2024 10:15 AM", text(first, R.id.tvNotificationDate));
        assertEquals(Constants.NA, text(row(list, 2), R.id.tvNotificationDescription));
        assertEquals("Welcome", text(row(list, 4), R.id.tvNotificationTitle));
    }

    @Test
    public void aTapOpensTheScreenItsFlagNamesWithTheBookingId() {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 5);
        // Rows 0 to 3 each hold a different flag; the arrays pair each row with the screen it
        // should open and the booking id it should pass.
        Class<?>[] screens = {ServiceRequestDetailsActivity.class, ChatActivity.class, QueryDetailsActivity.class,
                RequestDetailsActivity.class};
        String[] bookingIds = {"102", "21", "1", "203"};
        Intent chatIntent = null;
        for (int i = 0; i < screens.length; i++) {
            row(list, i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(IntentFlags.FROM_NOTIFICATION_LIST, intent.getStringExtra(IntentFlags.INTENT_KEY_MESSAGE));
            assertEquals(bookingIds[i], intent.getStringExtra("booking_id"));
            // Keeps the intent of row 1, the chat notification, to open that chat after the loop.
            chatIntent = i == 1 ? intent : chatIntent;
        }
        // Row 4 has no target screen, so clicking it starts nothing.
        row(list, 4).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The notification's booking id opens the same four-message conversation that the first
        // inbox row opens.
        RecyclerView chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> count(chat) == 4);
    }

    @Test
    public void deletingANotificationRemovesItHereAndOnTheServer() throws Exception {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 5);
        // Deleting row 0, notification id 2, removes the row at once, before the server answers,
        // as the count of 4 right after the click shows.
        row(list, 0).findViewById(R.id.ivNotificationDelete).performClick();
        assertEquals(4, count(list));
        waitFor(() -> "Notification deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.find("notifications", "id", "2"));
        assertEquals(4, server.table("notifications").size());
        // The next notification moves up to row 0 after the removal.
        assertEquals("New offer from Patil Cooling Services", text(row(list, 0), R.id.tvNotificationTitle));

        // A server that takes the request and never answers: the delete gives up after its timeout.
        unanswered(() -> row(list, 0).findViewById(R.id.ivNotificationDelete).performClick(),
                () -> activity.getString(R.string.timeout_error_message).equals(ShadowToast.getTextOfLatestToast()));
        // After the timeout the progress dialog is dismissed and no longer shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteAllAsksFirstAndWithNoneLeftThereIsNothingToDelete() {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 5);
        // The delete action asks first; only the confirm dialog's positive button sends the
        // request.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_dialog), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once every notification is deleted the reload finds none and says so, after the "All
        // notifications deleted" toast.
        waitFor(() -> "No notifications found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("All notifications deleted"));
        assertEquals(0, server.table("notifications").size());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // With the list empty the action only shows a toast and makes no request, so
        // deleteAllCustomerNotifications stays at one call.
        assertEquals(activity.getString(R.string.no_data_to_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.served("deleteAllCustomerNotifications"));
    }

    // ---- helpers ----

    /** The chat of the inbox row at that position (Messages item → InboxActivity → row). */
    private static ChatActivity openFromInbox(int position) {
        // The inbox is built directly, without the Messages item, since only its rows are needed.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        // Waits until the row at position exists; a position past the loaded rows would wait until
        // waitFor gives up.
        waitFor(() -> count(list) > position);
        row(list, position).findViewById(R.id.lyt_parent).performClick();
        // The intent started by the row click becomes the intent of the new ChatActivity.
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
    }

    /**
     * Negotiate on the details of the provider of that name, picked from the providers list that
     * a booking form opens with its extras (BookServiceActivity1's, or BookCustomServiceActivity's
     * for BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS).
     */
    private static ChatActivity negotiate(String flag, String businessName) {
        // Name, mobile and address come from the stored user preferences, as a booking form would
        // pass them.
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        Intent booking = new Intent(RuntimeEnvironment.getApplication(), ServiceProvidersActivity.class);
        booking.putExtra(IntentFlags.INTENT_KEY_MESSAGE, flag);
        booking.putExtra("name", prefManager.getUserName());
        booking.putExtra("mobile", prefManager.getUserMobile());
        booking.putExtra("address", prefManager.getUserAddress());
        booking.putExtra("state_id", "1");
        booking.putExtra("city_id", "1");
        booking.putExtra("brand_id", "");
        booking.putExtra("date", "20-06-2024");
        booking.putExtra("time", "11:00 AM");
        booking.putExtra("service_type", "dedicated");
        booking.putExtra("customer_gst_number", "");
        booking.putExtra("business_details", "");
        // The custom-service flag needs service_id and requirement; the other flags need the
        // appliance extras below, several of them empty strings.
        if (flag.equals(IntentFlags.BOOK_CUSTOM_SERVICE_TO_SERVICE_PROVIDERS)) {
            booking.putExtra("service_id", "2");
            booking.putExtra("requirement", "Rewire the kitchen");
        } else {
            String[][] extras = {{"category_id", ""}, {"model_id", "1"}, {"manufacturer_id", ""},
                    {"model_manufacturer_id", ""}, {"request_type", "service"}, {"problem_id", ""},
                    {"issue", "Not cooling"}, {"warranty_id", "2"}, {"bill", ""}, {"bill_url", ""},
                    {"warranty_card", ""}, {"is_bill", ""}};
            for (String[] extra : extras) {
                booking.putExtra(extra[0], extra[1]);
            }
        }
        ServiceProvidersActivity providers = Robolectric.buildActivity(ServiceProvidersActivity.class, booking).setup().get();
        RecyclerView list = providers.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) > 0);
        // The loop does not stop at a match, so every row with that business name is clicked; with
        // no match no activity is started.
        for (int i = 0; i < count(list); i++) {
            if (text(row(list, i), R.id.tvBusinessName).equals(businessName)) {
                row(list, i).performClick();
            }
        }
        ProviderDetailsActivity details = Robolectric.buildActivity(ProviderDetailsActivity.class,
                shadowOf(providers).getNextStartedActivity()).setup().get();
        // Negotiate on the provider details is what starts the chat, and that started intent
        // builds the returned ChatActivity.
        details.findViewById(R.id.btnNegotiate).performClick();
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    /** Accepts the seeded offer (row 3), picks Cash and confirms; returns the reloaded list. */
    private static RecyclerView acceptWithCash(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The seeded offer is row 3 of a four-message chat, so this helper only suits
        // conversations in that seeded state.
        waitFor(() -> count(list) == 4);
        row(list, 3).findViewById(R.id.btnAccept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the confirmation dialog that follows the cash choice show
        // before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The posted cash answer adds a fifth row, which marks that booking and reload are done.
        waitFor(() -> count(list) == 5);
        return list;
    }

    /** Presses Send on the image preview dialog. */
    private static void sendPreview() {
        Dialog preview = ShadowDialog.getLatestDialog();
        // Fails early unless the latest dialog is the showing image preview, so the Send click
        // below cannot land on another dialog.
        assertTrue(preview.isShowing() && preview.findViewById(R.id.ivImage) != null);
        preview.findViewById(R.id.btnSend).performClick();
    }

    /**
     * Returns the newest stored chat message, read straight from the server table so tests can
     * check the fields that were sent.
     */
    private JsonObject lastMessage() {
        JsonArray rows = server.table("chat_messages");
        // Takes the last element of the array; an empty table would fail here with an index error.
        return rows.get(rows.size() - 1).getAsJsonObject();
    }
}
