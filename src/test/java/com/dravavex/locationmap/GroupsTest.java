/*
 * Covers the group features: creating a group in GroupActivity with the contact picker and
 * SelectContactsActivity, the checks on that form, the groups list in ContactsListActivity, the
 * GroupDetailsActivity map and distance list, and DBHelper's group storage. setUp signs up three
 * users against a fresh local server and links the signed-in user to the other two by phone. It
 * also stores both as local contacts with coordinates, so pickers, markers and distances have data
 * to show. Tests drive views directly, wait with El2Session.idleUntil for server replies, and
 * check dialogs, started intents, GoogleMap log lines and the local store.
 */
package com.dravavex.locationmap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravavex.locationmap.adapters.ContactsAutoCompleteAdapter;
import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.model.GroupMembers;
import com.dravavex.locationmap.model.GroupModel;
import com.dravavex.locationmap.utils.ConstantValues;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    private El2Session session;
    private Application app;
    private String myToken;
    private final String[] me = new String[1], alice = new String[1], bob = new String[1];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        session = new El2Session();
        myToken = session.signUp("5550001", "d1", me);
        session.signUp("5550002", "d2", alice);
        session.signUp("5550003", "d3", bob);
        session.link(myToken, me[0], "5550002", "5550003");
        El2Session.signIn(app, me[0], myToken);
        // Local contacts with fixed coordinates and an address of "Near " plus the name; the map
        // test matches these values in its marker text.
        addContact(alice[0], "Alice", "5550002", "51.5", "-0.12");
        addContact(bob[0], "Bob", "5550003", "48.85", "2.35");
    }

    @After
    public void tearDown() {
        // Stopping the server after each test means the next one starts empty; the tests rely on
        // the first group saved on the server being G1.
        session.stop();
    }

    @Test
    public void createGroupSavesItOnServerAndOpensDetails() throws Exception {
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.groupName)).setText("Family");
        assertEquals("19", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
        // Alice becomes the first member through the autocomplete picker.
        pick(activity, "Alice");

        activity.findViewById(R.id.add_members).performClick();
        // add_members starts the selection screen and passes the one member picked so far.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectContactsActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(1, ((List<?>) request.getSerializableExtra("SelectedContacts")).size());
        // The selection activity is built from that same intent, so it sees the current selection.
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class, request).setup().get();
        // Marks Bob; done returns the combined selection, which is then handed back to
        // GroupActivity as its result.
        row(select, "Bob").findViewById(R.id.selected).performClick();
        shadowOf(select).clickMenuItem(R.id.action_done);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        // Create sends the group to the server; the success dialog appears only after the reply
        // has been handled.
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertTrue(El2Session.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }));
        // The stored copy carries the server's id G1 and both members.
        GroupModel stored = DBHelper.getInstance().getGroups().get(0);
        assertEquals("G1", stored.getGroupId());
        assertEquals("Family", stored.getGroupName());
        assertEquals(2, stored.getMembersCount());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Group created Successfully", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog opens the new group's details and finishes this screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("G1", ((GroupModel) details.getSerializableExtra("GroupInfo")).getGroupId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createChecksNameMembersAndNetwork() throws Exception {
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.groupName);
        ListAdapter suggestions = ((AutoCompleteTextView) activity.findViewById(R.id.tv_contact_name)).getAdapter();
        // An empty name only sets an error on the field; nothing is sent and no dialog appears.
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertNotNull(name.getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        name.setText("Family");
        pick(activity, "Alice");
        // A picked contact leaves the suggestions: of 2 contacts, removing Alice leaves 1.
        assertEquals(1, suggestions.getCount());
        // The layout pass makes the member row exist; deleting it puts Alice back, giving 2
        // suggestions and an empty member list.
        layout(activity);
        ((RecyclerView) activity.findViewById(R.id.scrollable)).getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(2, suggestions.getCount());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.scrollable)).getAdapter().getItemCount());

        pick(activity, "Alice");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        // One member is not enough, and this check runs before any request is sent.
        assertEquals("You must add at least 2 contacts to create a Group", alertMessage());

        pick(activity, "Bob");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline, create shows the network alert and stores nothing; getGroups returns null when
        // the store holds no groups.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertEquals(ConstantValues.NETWORK_ALERT_MESSAGE, alertMessage());
        assertNull(DBHelper.getInstance().getGroups());

        shadowOf(cm).setActiveNetworkInfo(online);
        // A rejected token gives the generic error and still stores nothing.
        El2Session.signIn(app, me[0], "stale");
        shadowOf(activity).clickMenuItem(R.id.action_create);
        assertTrue(El2Session.idleUntil(() -> ConstantValues.GENERIC_ERROR.equals(alertMessage())));
        assertNull(DBHelper.getInstance().getGroups());

        // updateValues replaces the suggestion list: when only Bob is passed in, one suggestion
        // remains.
        ArrayList<ContactModel> bobOnly = new ArrayList<>();
        bobOnly.add(DBHelper.getInstance().getRegisteredContact(bob[0]));
        ((ContactsAutoCompleteAdapter) suggestions).updateValues(bobOnly);
        assertEquals(1, suggestions.getCount());
        assertEquals("Bob", ((ContactModel) suggestions.getView(0, null, null).getTag()).getName());
    }

    @Test
    public void groupsListShowsStoredGroupsAndMyLocationAndRefreshesFromServer() throws Exception {
        // A group stored only locally, with one member.
        addGroup("G9", "Old", bob[0]);
        // A second group saved directly on the server, bypassing the app, so only a refresh can
        // bring it in.
        post("SaveGroup", "{\"GroupName\":\"Friends\",\"GroupMembers\":[{\"GroupMemberId\":\""
                + alice[0] + "\"},{\"GroupMemberId\":\"" + bob[0] + "\"}]}");
        // Last own location and its time, shown at the top of the groups list.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("LastUpdatedLocation", "Near 1.0000, 2.0000")
                .putString("LastLocationUpdatedAt", "2024-06-15T12:00:00").commit();
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        // Opens the groups fragment in the container; idle() lets the fragment transaction run.
        shadowOf(activity).clickMenuItem(R.id.action_groups);
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Near 1.0000, 2.0000", ((TextView) view.findViewById(R.id.my_location)).getText().toString());
        // The stored timestamp is shown formatted, with a short month name and the year.
        assertTrue(((TextView) view.findViewById(R.id.last_updated)).getText().toString().contains("Jun 2024"));
        // no_data stays hidden because a stored group exists.
        assertEquals(View.GONE, view.findViewById(R.id.no_data).getVisibility());
        assertEquals("Old", groupRow(activity, view, "1 Members"));

        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                view.findViewById(R.id.activity_main_swipe_refresh_layout), "mListener")).onRefresh();
        // Calling the swipe layout's listener, read from its mListener field, runs the same
        // refresh as a pull gesture; this waits until the store holds 2 groups.
        assertTrue(El2Session.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return DBHelper.getInstance().getGroups().size() == 2;
            }
        }));
        // After the refresh, the server group comes first as G1 with 2 members; the local-only G9
        // is kept, which makes 2 groups.
        assertEquals("Friends", groupRow(activity, view, "2 Members"));
        assertEquals("G1", DBHelper.getInstance().getGroups().get(0).getGroupId());

        ((RecyclerView) view.findViewById(R.id.scrollable)).getChildAt(0).performClick();
        // Tapping the first row opens its details with that group in the GroupInfo extra.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("G1", ((GroupModel) details.getSerializableExtra("GroupInfo")).getGroupId());
        // action_add opens GroupActivity to create another group.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        assertEquals(GroupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupMapShowsAMarkerPerMemberOnceLocationIsAllowed() {
        addGroup("G7", "Trip", alice[0], bob[0]);
        // Without location permission, opening the map only requests it and logs no map calls. The
        // & 0xffff keeps the low 16 bits, where FragmentActivity keeps the caller's request code.
        assertEquals(123, shadowOf(openGroup("G7", "Trip")).getLastRequestedPermission().requestCode & 0xffff);
        assertTrue(ShadowLog.getLogsForTag("GoogleMap").isEmpty());
        // With both permissions granted, a second open draws the map.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openGroup("G7", "Trip");

        List<String> markers = new ArrayList<>();
        // Collects only the marker lines under the GoogleMap log tag; one line per located member
        // is expected.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            if (item.msg.startsWith("Marker added: ")) {
                markers.add(item.msg);
            }
        }
        assertEquals(2, markers.size());
        assertTrue(markers.contains("Marker added: Alice (Near Alice) at 51.5,-0.12"));
        assertTrue(markers.contains("Marker added: Bob (Near Bob) at 48.85,2.35"));

        // The camera moves first, to the first member's coordinates at zoom 13; the coordinates go
        // through Double.parseDouble so they print the same way as in the log.
        ContactModel first = DBHelper.getInstance().getGroupContactsInfo("G7").get(0);
        assertEquals("Camera moved to " + Double.parseDouble(first.getLatitude()) + ","
                + Double.parseDouble(first.getLongitude()) + " zoom 13.0",
                ShadowLog.getLogsForTag("GoogleMap").get(0).msg);

        // A contact without coordinates: as the first member of G8 it gets no marker, so the last
        // marker logged is Alice's.
        addContact("U9", "Cy", "5550009", null, null);
        addGroup("G8", "Odd", "U9", alice[0]);
        assertEquals("Cy", DBHelper.getInstance().getGroupContactsInfo("G8").get(0).getName());
        openGroup("G8", "Odd");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GoogleMap");
        assertEquals("Marker added: Alice (Near Alice) at 51.5,-0.12", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void groupListShowsEachMembersDistanceFromMe() {
        addGroup("G7", "Trip", alice[0], bob[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The device's last known GPS fix at 50, 1 is the origin for each member's distance.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.0);
        here.setLongitude(1.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        GroupDetailsActivity activity = openGroup("G7", "Trip");
        layout(activity);

        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.list_container)
                .getView().findViewById(R.id.scrollable);
        // Both members are bound; rows are matched by name because their order is not checked.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            boolean isAlice = "Alice".equals(((TextView) row.findViewById(R.id.textView1)).getText().toString());
            float[] metres = new float[1];
            // The expected distance comes from the Location API in metres; the shown value is in
            // kilometres and must fall within 1% of it.
            Location.distanceBetween(50.0, 1.0, isAlice ? 51.5 : 48.85, isAlice ? -0.12 : 2.35, metres);
            double km = Double.parseDouble(((TextView) row.findViewById(R.id.tvDistance)).getText().toString());
            assertEquals(metres[0] / 1000, km, metres[0] / 1000 * 0.01);
        }
    }

    @Test
    public void dbKeepsFirstCopyOfAGroupAndKeysMembersByGroupRow() {
        DBHelper db = DBHelper.getInstance();
        // Adding G1 a second time still returns true, but the first copy and its members are kept,
        // so only 2 groups exist.
        assertTrue(db.addGroup(group("G1", "Family", alice[0], bob[0])));
        assertTrue(db.addGroup(group("G2", "Work", bob[0])));
        assertTrue(db.addGroup(group("G1", "Renamed", alice[0])));

        List<GroupModel> groups = db.getGroups();
        assertEquals(2, groups.size());
        assertEquals("Family", groups.get(0).getGroupName());
        assertEquals(2, groups.get(0).getMembersCount());
        assertEquals(1, groups.get(1).getMembersCount());
        assertEquals(2, db.getGroupContactsInfo("G1").size());
        assertEquals("Bob", db.getGroupContactsInfo("G2").get(0).getName());

        // Deleting G1 removes one group row, and its members can no longer be read; a second
        // delete of the missing id returns -1.
        assertEquals(1, db.deleteGroup("G1"));
        assertNull(db.getGroupContactsInfo("G1"));
        assertEquals(1, db.getGroups().size());
        assertEquals(-1, db.deleteGroup("G1"));
    }

    /**
     * Builds a local contact whose address is "Near " plus the name, with a fixed last-updated
     * time.
     */
    private static void addContact(String id, String name, String phone, String lat, String lng) {
        ContactModel contact = new ContactModel();
        contact.setContactId(id);
        contact.setName(name);
        contact.setMobileNumber(phone);
        contact.setLatitude(lat);
        contact.setLongitude(lng);
        contact.setAddress("Near " + name);
        contact.setLastUpdated("2024-06-15T12:00:00");
        DBHelper.getInstance().insertContact(contact);
    }

    /**
     * Builds a GroupModel whose members carry ids only; getGroupContactsInfo later returns their
     * names from the stored contacts.
     */
    private static GroupModel group(String id, String name, String... members) {
        GroupModel group = new GroupModel();
        group.setGroupId(id);
        group.setGroupName(name);
        group.setGroupMembers(new ArrayList<GroupMembers>());
        for (String member : members) {
            GroupMembers m = new GroupMembers();
            m.setMemberId(member);
            group.getGroupMembers().add(m);
        }
        return group;
    }

    /**
     * Fails the test if the store refuses the group.
     */
    private static void addGroup(String id, String name, String... members) {
        assertTrue(DBHelper.getInstance().addGroup(group(id, name, members)));
    }

    /**
     * Opens GroupDetailsActivity with only the id and name in the GroupInfo extra; no members are
     * passed.
     */
    private static GroupDetailsActivity openGroup(String id, String name) {
        GroupModel info = new GroupModel();
        info.setGroupId(id);
        info.setGroupName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class).putExtra("GroupInfo", info);
        return Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
    }

    /**
     * Finds the suggestion whose row view is tagged with a contact of that name and calls the
     * item-click listener directly, as a tap would, with a null parent; the test fails if no
     * suggestion matches.
     */
    private static void pick(Activity activity, String name) {
        AutoCompleteTextView picker = (AutoCompleteTextView) activity.findViewById(R.id.tv_contact_name);
        ListAdapter adapter = picker.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            if (name.equals(((ContactModel) row.getTag()).getName())) {
                picker.getOnItemClickListener().onItemClick(null, row, i, i);
                return;
            }
        }
        fail("no suggestion " + name);
    }

    /**
     * Checks the member-count text of the first list row and returns that row's group name.
     */
    private static String groupRow(Activity activity, View view, String members) {
        layout(activity);
        View row = ((RecyclerView) view.findViewById(R.id.scrollable)).getChildAt(0);
        assertEquals(members, ((TextView) row.findViewById(R.id.textView2)).getText().toString());
        return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
    }

    /**
     * Finds a selection row by the ContactModel tagged on its view.
     */
    private static View row(Activity activity, String name) {
        layout(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.scrollable);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((ContactModel) list.getChildAt(i).getTag()).getName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Measures and lays out the window at a fixed 1080x1920, so RecyclerView children exist before
     * lookups.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Posts raw JSON to an EL2 operation as the signed-in user, bypassing the app, and requires
     * HTTP 200; getResponseCode completes the request.
     */
    private void post(String op, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ConstantValues.BASE_URL_EL2 + op).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + myToken);
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        assertEquals(200, connection.getResponseCode());
    }
}
