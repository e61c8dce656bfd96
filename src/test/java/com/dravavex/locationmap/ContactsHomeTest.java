/*
 * Drives the contacts home screen of ContactsListActivity under Robolectric against a local server
 * that El2Session starts for each test. setUp signs up three users, gives ann a location, links
 * the signed-in user to ann and bob by phone, and stores that user's id and token where the app
 * reads them. Each test builds the activity, then alternates user actions with
 * El2Session.idleUntil so background requests and their replies finish. It then checks views, the
 * local DBHelper store and the server's own view, read back through seen. Helpers force a layout
 * pass before every view lookup, because list rows exist only after one.
 */
package com.dravavex.locationmap;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.CallHistory;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.retrofit.home.UserContactsClient;
import com.dravavex.locationmap.retrofit.home.UserContactsRequest;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.Utils;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsHomeTest {

    /**
     * Address text expected for ann at the coordinates set in setUp; the tests expect four decimal
     * places after "Near ".
     */
    private static final String LONDON = "Near 51.5007, -0.1246";
    private static final String PARIS = "Near 48.8584, 2.2945";

    private El2Session session;
    /**
     * One-element arrays act as out-parameters: signUp writes each new user id into slot 0.
     */
    private final String[] me = new String[1], ann = new String[1], bob = new String[1];
    private String myToken, annToken;

    @Before
    public void setUp() throws Exception {
        // Creating the session also repoints the app's API constants at the new server, so it must
        // come before any request.
        session = new El2Session();
        myToken = session.signUp("5550001", "d-me", me);
        annToken = session.signUp("5550002", "d-ann", ann);
        session.signUp("5550003", "d-bob", bob);
        // Gives ann a location so her row shows LONDON from the first refresh.
        session.updateLocation(annToken, ann[0], 51.5007, -0.1246);
        // Links by phone number, so the server lists ann and bob as the signed-in user's contacts.
        session.link(myToken, me[0], "5550002", "5550003");
        // Only the first user is signed in, so every screen shows data from that user's side.
        El2Session.signIn(RuntimeEnvironment.getApplication(), me[0], myToken);
    }

    @After
    public void tearDown() {
        // Stops this test's server, so the next test starts with a fresh one and fresh ids.
        session.stop();
    }

    @Test
    public void homeListsContactsWithAdsAndRefreshUpdatesKeepingNames() throws Exception {
        // Contacts X4 to X7 exist only in the local store, not on the server.
        for (int i = 4; i < 8; i++) {
            ContactModel stored = new ContactModel();
            stored.setContactId("X" + i);
            stored.setName("Stored " + i);
            DBHelper.getInstance().insertContact(stored);
        }
        ContactsListActivity first = start();
        // The 2 server contacts plus the 4 stored ones make 6 contacts; with 2 ad rows the adapter
        // reports 8.
        assertEquals(8, list(first).getAdapter().getItemCount());
        for (int position = 0; position < 8; position++) {
            // Ads are expected at positions 1 and 6 of these 8 rows; every other row holds a
            // contact.
            boolean ad = position == 1 || position == 6;
            assertEquals(ad, ((ViewGroup) row(first, position)).getChildAt(0) instanceof NativeExpressAdView);
        }
        // Ann has no stored name yet, so her row shows her phone number.
        assertEquals("5550002", text(row(first, 0), R.id.textView1));
        assertEquals(LONDON, text(row(first, 0), R.id.tvLocation));

        // Renames ann directly in the contacts_mine table, so the next refresh can be checked for
        // keeping the local name while taking the server's new location.
        DBHelper.getInstance().getWritableDatabase().execSQL(
                "UPDATE contacts_mine SET contact_name = 'Ann' WHERE contact_id = ?", new Object[]{ann[0]});
        session.updateLocation(annToken, ann[0], 48.8584, 2.2945);
        // A fresh activity triggers a new refresh. start() is not used because it returns as soon
        // as any row exists, which can be before the new location arrives.
        final ContactsListActivity second = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        assertTrue(El2Session.idleUntil(() -> PARIS.equals(text(row(second, 0), R.id.tvLocation))));
        assertEquals("Ann", text(row(second, 0), R.id.textView1));
        // The refresh neither adds nor drops rows.
        assertEquals(8, list(second).getAdapter().getItemCount());
    }

    @Test
    public void detailsRefreshBlockUnblockBackAndOtherContact() throws Exception {
        final ContactsListActivity a = start();
        session.updateLocation(annToken, ann[0], 48.8584, 2.2945);
        // Gives the signed-in user a location so that hiding it from ann can be seen later; before
        // the block, ann sees it with four decimals.
        session.updateLocation(myToken, me[0], 40.0, -3.0);
        assertEquals("Near 40.0000, -3.0000", seen(annToken, ann[0], me[0]).getAddress());
        // Row 0 is ann; tapping it opens her details, whose tv_email field shows her location once
        // the reply arrives.
        row(a, 0).performClick();
        assertTrue(El2Session.idleUntil(() -> PARIS.equals(text(a, R.id.tv_email))));
        assertEquals("5550002", text(a, R.id.tv_ContactName));
        LinearLayout history = (LinearLayout) find(a, R.id.historyLayout);
        // The two history entries match ann's two location updates, newest (PARIS) first.
        assertEquals(2, history.getChildCount());
        assertEquals(PARIS, text(history.getChildAt(0), R.id.tvLocation));

        // Blocking shows the status view and must reach both the server and the local record.
        shadowOf(a).clickMenuItem(R.id.action_block);
        assertTrue(El2Session.idleUntil(() -> find(a, R.id.status).getVisibility() == View.VISIBLE));
        assertTrue(blockedOnServer(ann[0]));
        assertTrue(DBHelper.getInstance().getRegisteredContact(ann[0]).isUserBlocked());
        // After the block, the server gives ann an empty address for the signed-in user.
        assertEquals("", seen(annToken, ann[0], me[0]).getAddress());

        // Tapping the status view unblocks, just as the unblock menu item used next does.
        find(a, R.id.status).performClick();
        assertTrue(El2Session.idleUntil(() -> find(a, R.id.status).getVisibility() == View.GONE));
        assertFalse(blockedOnServer(ann[0]));
        assertFalse(DBHelper.getInstance().getRegisteredContact(ann[0]).isUserBlocked());

        shadowOf(a).clickMenuItem(R.id.action_block);
        assertTrue(El2Session.idleUntil(() -> find(a, R.id.status).getVisibility() == View.VISIBLE));
        shadowOf(a).clickMenuItem(R.id.action_un_block);
        assertTrue(El2Session.idleUntil(() -> find(a, R.id.status).getVisibility() == View.GONE));
        assertFalse(blockedOnServer(ann[0]));

        // Back leaves the details page and shows home_content again.
        a.onBackPressed();
        assertTrue(El2Session.idleUntil(() -> find(a, R.id.home_content).getVisibility() == View.VISIBLE));
        // Position 2 is bob because the ad row takes position 1.
        row(a, 2).performClick();
        assertTrue(El2Session.idleUntil(() -> "5550003".equals(text(a, R.id.tv_ContactName))));
        // With no stored name, the phone number is also used as the action bar title.
        assertEquals("5550003", a.getSupportActionBar().getTitle());

        // Back before the replies arrive: they reach a detached page and are still stored.
        shadowOf(a).clickMenuItem(R.id.action_block);
        a.onBackPressed();
        assertTrue(El2Session.idleUntil(() -> DBHelper.getInstance().getRegisteredContact(bob[0]).isUserBlocked()));
    }

    @Test
    public void historyTabShowsStoredCallRecordAfterTurnAndUpReturnsHome() throws Exception {
        // A stored incoming call from ann at a known time, read back later through the history
        // tab.
        CallHistory call = new CallHistory();
        call.setCallerId(ann[0]);
        call.setCallerMobileNo("5550002");
        call.setCallType("In");
        call.setCallAt("2024-01-31 14:05:09");
        call.setLocationDetails(LONDON);
        DBHelper.getInstance().insertCallRecord(call);

        ActivityController<ContactsListActivity> controller = Robolectric.buildActivity(ContactsListActivity.class).setup();
        // Waits until row 0 is bound before tapping it.
        assertTrue(El2Session.idleUntil(() -> row(controller.get(), 0) != null));
        row(controller.get(), 0).performClick();
        // Runs the posted work so the details page is showing before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity; the details page with its tabs must come
        // back while home_content stays hidden.
        final ContactsListActivity a = controller.recreate().get();
        assertTrue(El2Session.idleUntil(() -> find(a, R.id.tab_layout) != null));
        assertEquals(View.GONE, find(a, R.id.home_content).getVisibility());
        ((TabLayout) find(a, R.id.tab_layout)).getTabAt(1).select();
        // Tab 1 holds the call history; its rows appear only after that page is created and bound.
        assertTrue(El2Session.idleUntil(() -> callRow(a) != null));
        View row = callRow(a);
        assertEquals("5550002", text(row, R.id.tv_history_contact_no));
        assertEquals(LONDON, text(row, R.id.location));
        // The stored 24-hour time is shown on a 12-hour clock without seconds: 14:05:09 becomes
        // 02:05 PM.
        assertEquals("31 Jan 2024, 02:05 PM", text(row, R.id.time_ago));
        // Call type In maps to the incoming-call icon; the shadow drawable keeps the resource id
        // it was created from.
        assertEquals(R.drawable.icon_incoming_call,
                shadowOf(((ImageView) row.findViewById(R.id.call_status)).getDrawable()).getCreatedFromResId());

        // android.R.id.home is the Up arrow; it returns to the home list.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(El2Session.idleUntil(() -> find(a, R.id.home_content).getVisibility() == View.VISIBLE));
    }

    @Test
    public void offlineHomeShowsAlertAndTapRetriesAndBlockSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat itself as offline; the original info is kept
        // so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        final ContactsListActivity a = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        // The first load while offline shows the network alert and the no_data view instead of
        // rows.
        assertEquals(ConstantValues.NETWORK_ALERT_MESSAGE,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, find(a, R.id.no_data).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Tapping no_data retries the load; with 2 contacts and 1 ad row the list has 3 rows.
        find(a, R.id.no_data).performClick();
        assertTrue(El2Session.idleUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == 3));
        row(a, 0).performClick();
        // Waits for both the location text and the history rows, so the details load is complete
        // before going offline again.
        assertTrue(El2Session.idleUntil(() -> text(a, R.id.tv_email) != null
                && ((ViewGroup) find(a, R.id.historyLayout)).getChildCount() > 0));

        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(a).clickMenuItem(R.id.action_block);
        // Offline, block shows a network message somewhere in the view tree and sends no request,
        // so neither the server nor the local record changes.
        assertTrue(El2Session.idleUntil(() -> shows(a.getWindow().getDecorView(), "Check your Network connection.")));
        assertEquals(View.GONE, find(a, R.id.status).getVisibility());
        assertFalse(blockedOnServer(ann[0]));
        assertFalse(DBHelper.getInstance().getRegisteredContact(ann[0]).isUserBlocked());

        ContactsListActivity offline = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        // Built offline, the list comes from the local store only: 2 rows with bob at position 1,
        // so no ad row is expected here.
        assertEquals(2, list(offline).getAdapter().getItemCount());
        assertEquals("5550003", text(row(offline, 1), R.id.textView1));
    }

    @Test
    public void rejectedRefreshShowsGenericError() throws Exception {
        // A token the server rejects makes the home refresh fail with the generic error alert.
        El2Session.signIn(RuntimeEnvironment.getApplication(), me[0], "stale");
        Robolectric.buildActivity(ContactsListActivity.class).setup();
        assertTrue(El2Session.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(ConstantValues.GENERIC_ERROR, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void detailsOfContactServerDoesNotLinkShowsServerError() throws Exception {
        // U9 exists only locally; the server does not link it to the signed-in user.
        ContactModel stranger = new ContactModel();
        stranger.setContactId("U9");
        stranger.setName("Mallory");
        stranger.setMobileNumber("5550009");
        // Far-future last-updated value; the test expects this contact to appear in row 0.
        stranger.setLastUpdated("2099-01-01T00:00:00");
        DBHelper.getInstance().insertContact(stranger);

        final ContactsListActivity a = start();
        row(a, 0).performClick();
        // The server's error text is shown as it arrives, while the name header still comes from
        // the local record.
        assertTrue(El2Session.idleUntil(() -> shows(a.getWindow().getDecorView(), "Not one of your contacts: U9")));
        assertEquals("Mallory", text(a, R.id.tv_ContactName));
    }

    /**
     * Builds the activity and waits until the first refresh has put at least one row into the
     * list.
     */
    private ContactsListActivity start() throws Exception {
        final ContactsListActivity a = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        assertTrue(El2Session.idleUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() > 0));
        return a;
    }

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.scrollable);
    }

    /**
     * Returns null while the position is not bound, so idleUntil conditions retry instead of
     * throwing.
     */
    private static View row(Activity a, int position) {
        layout(a);
        RecyclerView.ViewHolder holder = list(a).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Returns the first row of whichever ViewPager page is a non-empty RecyclerView, or null until
     * the history rows are bound.
     */
    private static View callRow(Activity a) {
        ViewPager pager = (ViewPager) find(a, R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof RecyclerView && ((RecyclerView) page).getChildCount() > 0) {
                return ((RecyclerView) page).getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Measures and lays out the whole window at a fixed 1080x1920, so RecyclerView binds its rows
     * and findViewById can reach them.
     */
    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View find(Activity a, int id) {
        layout(a);
        return a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        View view = find(a, id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * A null root gives null, so conditions on rows that are not yet bound evaluate false rather
     * than throwing.
     */
    private static String text(View root, int id) {
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the view tree depth-first for a TextView whose text matches exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the server, from the signed-in user's side, whether that contact is blocked.
     */
    private boolean blockedOnServer(String contactId) throws Exception {
        return seen(myToken, me[0], contactId).isUserBlocked();
    }

    /** The contact as the server shows it to that user. */
    private static ContactModel seen(String token, String userId, String contactId) throws Exception {
        UserContactsRequest request = new UserContactsRequest();
        request.userId = userId;
        // Calls the app's user-contacts endpoint with the given user's bearer token and scans its
        // userLinks; a contact not linked to that user fails the test.
        for (ContactModel c : Utils.createRetrofit().create(UserContactsClient.class)
                .userContacts(El2Session.auth(token), request).execute().body().userLinks) {
            if (c.getContactId().equals(contactId)) {
                return c;
            }
        }
        throw new AssertionError("not linked: " + contactId);
    }
}
