/*
 * Drives the company invitation list that ContactsListActivity shows when it starts with a
 * CompaniesList extra, for a user signed in on the session's server. Accepting or rejecting a row
 * calls the server. The tests wait for the resulting navigation or list change, then check whether
 * the corporate flag was stored in MyPref. row forces a layout pass so the RecyclerView has bound
 * holders to click.
 */
package com.dravavex.locationmap;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravavex.locationmap.fragments.SelectCompanyFragment;
import com.dravavex.locationmap.model.CompanyModel;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.PARSER_TYPE;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectCompanyTest {

    private El2Session session;

    @Before
    public void setUp() throws Exception {
        // Each test signs up a new user and stores that user's id and token in the app before any
        // activity starts, so the screen runs as that user.
        session = new El2Session();
        String[] me = new String[1];
        String token = session.signUp("5550001", "d-me", me);
        El2Session.signIn(RuntimeEnvironment.getApplication(), me[0], token);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void acceptMarksCorporateAndRestartsListWithoutCompanies() throws Exception {
        final ContactsListActivity a = start("1", "2");
        // While companies are listed, the normal home content is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.home_content).getVisibility());
        assertEquals("Northwind Logistics", ((TextView) row(a, 0).findViewById(R.id.tv_company_name)).getText().toString());

        row(a, 0).findViewById(R.id.btn_accept).performClick();
        // A reject tapped before the accept's reply arrives leaves that reply an accept.
        row(a, 1).findViewById(R.id.btn_deny).performClick();
        // Moving on means ContactsListActivity starts itself again, and waiting for that start
        // request is how the test knows the accept reply was handled.
        assertTrue(El2Session.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertMovedOn(a);
        assertTrue(corporate());
    }

    @Test
    public void rejectRemovesCompanyAndLastRejectMovesOn() throws Exception {
        final ContactsListActivity a = start("1", "2");
        row(a, 0).findViewById(R.id.btn_deny).performClick();
        // A reject removes only that row, and with one company left there is no navigation yet.
        assertTrue(El2Session.idleUntil(() -> list(a).getAdapter().getItemCount() == 1));
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertEquals("Harbor Field Services", ((TextView) row(a, 0).findViewById(R.id.tv_company_name)).getText().toString());

        row(a, 0).findViewById(R.id.btn_deny).performClick();
        assertTrue(El2Session.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertMovedOn(a);
        // Rejecting every company moves on without marking the user corporate.
        assertFalse(corporate());
    }

    @Test
    public void unknownCompanyAndEmptyReplyShowAlerts() throws Exception {
        // Company id 99 is not known to the server, so the alert shows its message and nothing
        // else changes.
        final ContactsListActivity a = start("99");
        row(a, 0).findViewById(R.id.btn_accept).performClick();
        assertTrue(El2Session.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("Unknown company: 99", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertFalse(a.isFinishing() || corporate());

        ((SelectCompanyFragment) a.getSupportFragmentManager().findFragmentById(R.id.container))
                .onFinish("", PARSER_TYPE.UPDATE_MEMBER_STATUS);
        // Calling the fragment's reply handler directly with an empty reply must show
        // ConstantValues.GENERIC_ERROR as the latest alert, without involving the server.
        assertEquals(ConstantValues.GENERIC_ERROR, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Builds one company per id, named by position from a two-entry array, so at most two ids can
     * be passed; start("99") gets the first name.
     */
    private static ContactsListActivity start(String... ids) {
        ArrayList<CompanyModel> companies = new ArrayList<>();
        String[] names = {"Northwind Logistics", "Harbor Field Services"};
        for (int i = 0; i < ids.length; i++) {
            CompanyModel company = new CompanyModel();
            company.setCompanyId(ids[i]);
            company.setCompanyName(names[i]);
            companies.add(company);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsListActivity.class)
                .putExtra("CompaniesList", companies);
        // setup runs the activity through create, start and resume, so the fragment and its list
        // exist when this returns.
        return Robolectric.buildActivity(ContactsListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(ContactsListActivity a) {
        return (RecyclerView) a.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.scrollable);
    }

    /**
     * Measures and lays out the whole window at 1080 by 1920 so the RecyclerView creates and binds
     * holders, since findViewHolderForAdapterPosition returns null before a layout pass; the
     * layout is redone on every call because rows change after a reject.
     */
    private static View row(ContactsListActivity a, int position) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertMovedOn(ContactsListActivity a) {
        // getNextStartedActivity consumes the recorded intent, which must restart
        // ContactsListActivity without the CompaniesList extra while the old screen finishes.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsListActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("CompaniesList"));
        assertTrue(a.isFinishing());
    }

    /**
     * Reads the corporate flag from the MyPref file, false when it was never written.
     */
    private static boolean corporate() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .getBoolean(ConstantValues.IS_CORPORATE_USER, false);
    }
}
