/*
 * Exercises receiver, fragment and adapter pieces of the app under Robolectric without driving a
 * full screen flow. The SMS test builds raw PDUs with pdu and broadcasts them to a registered
 * SmsReceiver. The adapter tests create holders and views directly against a throwaway FrameLayout
 * parent inside a set-up Activity. Filtering is asynchronous, so filter blocks on
 * El2Session.idleUntil until the filter listener has fired, and every count assertion runs after
 * that. The small country and contact builders fill only the fields the adapters display or match
 * on.
 */
package com.dravavex.locationmap;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dravavex.locationmap.adapters.CompanyMembersRecyclerAdapter;
import com.dravavex.locationmap.adapters.ContactsAutoCompleteAdapter;
import com.dravavex.locationmap.adapters.ContactsRecyclerAdapterNew;
import com.dravavex.locationmap.adapters.CountriesListRecyclerAdapter;
import com.dravavex.locationmap.adapters.ModelArrayAdapter;
import com.dravavex.locationmap.adapters.SpinnerAdapter;
import com.dravavex.locationmap.intro.SampleSlide;
import com.dravavex.locationmap.model.CompanyMembersModel;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.model.CountryCode;
import com.dravavex.locationmap.receiver.SmsReceiver;
import com.dravavex.locationmap.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NoScreenPiecesTest {

    @Test
    public void smsBroadcastPartsReachUpdaterInOrder() throws Exception {
        // One-slot array so the lambda, which can only capture effectively final locals, can hand
        // the delivered messages back to the test.
        final SmsMessage[][] got = new SmsMessage[1][];
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is registered on the application context for the same action the broadcast
        // uses, and its callback stores whatever message array the receiver passes on.
        app.registerReceiver(new SmsReceiver(messages -> got[0] = messages),
                new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Two parts of one concatenated message, built by pdu with sequence numbers 1 and 2 and
        // put in that order; the assertions expect the receiver to pass them on as two separate
        // SmsMessage objects, each with its own body.
        sms.putExtra("pdus", new Object[]{pdu(1, "Your activation code "), pdu(2, "is 4321")});
        // The format extra tells Android's SMS helpers how the pdus are encoded; 3gpp is the GSM
        // layout that pdu writes.
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // Broadcasts are delivered on the main looper, so the test waits for the callback to run
        // and fails if idleUntil does not report the slot as filled.
        assertTrue(El2Session.idleUntil(() -> got[0] != null));
        assertEquals(2, got[0].length);
        assertEquals("Your activation code ", got[0][0].getMessageBody());
        assertEquals("is 4321", got[0][1].getMessageBody());
        // Both parts share the same header bytes in pdu, so checking the sender on the second part
        // covers the first as well.
        assertEquals("5550123", got[0][1].getOriginatingAddress());
    }

    @Test
    public void sampleSlideShowsItsLayoutAfterRecreation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SampleSlide.newInstance(R.layout.row_country)).commitNow();
        // R.layout.row_country is used because it contains tv_country_name, which gives the test a
        // view to look for.
        assertNotNull(controller.get().findViewById(R.id.tv_country_name));
        // Recreation destroys the activity and restores the fragment from saved state, so the
        // layout id given to newInstance must survive that round trip for the second lookup to
        // succeed.
        controller.recreate();
        assertNotNull(controller.get().findViewById(R.id.tv_country_name));
    }

    @Test
    public void adapterFiltersNarrowAndRestore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);

        // The adapter receives a resizable ArrayList, not the fixed-size view that Arrays.asList
        // returns.
        CountriesListRecyclerAdapter countries = new CountriesListRecyclerAdapter(activity,
                new ArrayList<>(Arrays.asList(country("India", "+91"), country("France", "+33"), country("Indonesia", "+62"))));
        // IND matches India and Indonesia but not France, so matching ignores case and keeps the
        // original order: filtered position 1 is Indonesia.
        filter(countries.getFilter(), "IND");
        assertEquals(2, countries.getItemCount());
        RecyclerView.ViewHolder row = countries.createViewHolder(parent, 0);
        // Binding uses the adapter's own ViewHolder type, and index 1 addresses the filtered list,
        // not the original three entries.
        countries.bindViewHolder((CountriesListRecyclerAdapter.ViewHolder) row, 1);
        assertEquals("Indonesia", text(row.itemView, R.id.tv_country_name));
        assertEquals("+62", text(row.itemView, R.id.tv_country_code));
        // An empty constraint brings back all three countries.
        filter(countries.getFilter(), "");
        assertEquals(3, countries.getItemCount());

        ModelArrayAdapter models = new ModelArrayAdapter(activity, Arrays.asList(contact("Anna", "5551"), contact("Bob", "5552"), contact("Dan", "5553")));
        // AN keeps Anna and Dan, and Dan only contains an in its middle, so this adapter matches
        // substrings anywhere in the name and ignores case; Bob is dropped, which leaves 2.
        filter(models.getFilter(), "AN");
        assertEquals(2, models.getCount());
        View view = models.getView(1, null, parent);
        assertEquals("Dan", text(view, R.id.textView1));
        assertEquals("5553", text(view, R.id.textView2));
        // A freshly built row shows no selection marker.
        assertEquals(View.GONE, view.findViewById(R.id.selected).getVisibility());
        filter(models.getFilter(), "");
        assertEquals(3, models.getCount());

        ArrayList<ContactModel> list = new ArrayList<>(Arrays.asList(contact("Anna", "5551"), contact("Bob", "5552")));
        ContactsAutoCompleteAdapter suggestions = new ContactsAutoCompleteAdapter(activity, R.layout.row_contact_suggession, list);
        // Lowercase bo still finds Bob, and convertResultToString returns the contact's name,
        // which is the text an AutoCompleteTextView would put into its field.
        filter(suggestions.getFilter(), "bo");
        assertEquals(1, suggestions.getCount());
        assertEquals("Bob", suggestions.getFilter().convertResultToString(suggestions.getItem(0)));
        // Carl is added to the same list, which is then passed to updateValues; finding him with
        // CAR shows that later filtering runs over the updated values.
        list.add(contact("Carl", "5554"));
        suggestions.updateValues(list);
        filter(suggestions.getFilter(), "CAR");
        assertEquals(1, suggestions.getCount());
        view = suggestions.getView(0, null, parent);
        assertEquals("Carl", text(view, R.id.textView1));
        assertEquals("5554", text(view, R.id.textView2));
    }

    @Test
    public void adaptersBindRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);

        // Both getView and getDropDownView return a bare TextView holding the country name, so the
        // cast works: position 1 is France and position 0 is India.
        SpinnerAdapter spinner = new SpinnerAdapter(activity, new ArrayList<>(Arrays.asList(country("India", "+91"), country("France", "+33"))));
        assertEquals("France", ((TextView) spinner.getView(1, null, parent)).getText().toString());
        assertEquals("India", ((TextView) spinner.getDropDownView(0, null, parent)).getText().toString());

        // Shared slot that records the view each adapter's click listener receives.
        final View[] clicked = new View[1];
        ContactsRecyclerAdapterNew contacts = new ContactsRecyclerAdapterNew(activity);
        contacts.addAll(Arrays.asList(contact("Anna", "5551"), contact("Bob", "5552")));
        contacts.setOnItemClickListener(v -> clicked[0] = v);
        RecyclerView.ViewHolder row = contacts.createViewHolder(parent, 0);
        // Row 1 is Bob, and the row's first two children are the name and number text views, in
        // that order.
        contacts.bindViewHolder(row, 1);
        ViewGroup item = (ViewGroup) row.itemView;
        assertEquals("Bob", ((TextView) item.getChildAt(0)).getText().toString());
        assertEquals("5552", ((TextView) item.getChildAt(1)).getText().toString());
        // The listener receives the row's item view itself.
        item.performClick();
        assertSame(item, clicked[0]);

        CompanyMembersModel member = new CompanyMembersModel();
        member.setMemberName("Zoe");
        member.setPhone("5559");
        // The row shows this date after Utils._convertDateTimeToLocal converts it, so the expected
        // text below is computed the same way and does not depend on the test machine's time zone.
        member.setLastSyncDate("2024-01-31T14:05:09");
        member.setLocationDetails("Near 1.0000, 2.0000");
        CompanyMembersRecyclerAdapter members = new CompanyMembersRecyclerAdapter(activity, new ArrayList<>(Arrays.asList(member)));
        members.setOnItemClickListener(v -> clicked[0] = v);
        // createViewHolder and bindViewHolder are called directly, without a RecyclerView, so no
        // layout pass is needed.
        CompanyMembersRecyclerAdapter.ViewHolder memberRow = members.createViewHolder(parent, 1);
        members.bindViewHolder(memberRow, 0);
        View rowView = memberRow.itemView;
        assertEquals("Zoe", text(rowView, R.id.textView1));
        assertEquals("5559", text(rowView, R.id.textView2));
        assertEquals(Utils._convertDateTimeToLocal("2024-01-31T14:05:09"), text(rowView, R.id.tvLastSync));
        assertEquals("Near 1.0000, 2.0000", text(rowView, R.id.tvLocation));
        // The avatar is checked only by its type: it must be a TextDrawable.
        assertTrue(((ImageView) rowView.findViewById(R.id.imageView1)).getDrawable() instanceof TextDrawable);
        rowView.performClick();
        // A click on a member row hands over a view tagged with the member model, so a listener
        // can recover the clicked member through getTag.
        assertSame(member, clicked[0].getTag());
    }

    /**
     * Runs a Filter and waits for it: Filter.filter does the matching off the main thread and
     * calls the listener only after the results are published on the main looper, so adapter
     * counts read after this call reflect the constraint.
     */
    private static void filter(Filter filter, String constraint) throws Exception {
        final boolean[] done = new boolean[1];
        filter.filter(constraint, count -> done[0] = true);
        assertTrue(El2Session.idleUntil(() -> done[0]));
    }

    /**
     * Reads the text of a child TextView; a missing id or a view that is not a TextView fails the
     * test with an exception.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static CountryCode country(String name, String code) {
        CountryCode country = new CountryCode();
        country.setCountryName(name);
        country.setPhoneCode(code);
        return country;
    }

    /**
     * The contact id is id- plus the name, so ids stay unique only as long as the names do.
     */
    private static ContactModel contact(String name, String number) {
        ContactModel contact = new ContactModel();
        contact.setContactId("id-" + name);
        contact.setName(name);
        contact.setMobileNumber(number);
        return contact;
    }

    /** SMS-DELIVER from 5550123, 7-bit GSM, part seq of a two-part message (concatenation header). */
    private static byte[] pdu(int seq, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fixed header bytes shared by every part, except the last byte, which counts the user
        // data in septets: 7 for the 49 bits before the text plus one per character, so the
        // 21-character first part gives 28.
        byte[] head = {0x00, 0x44, 0x07, (byte) 0x81, 0x55, 0x05, 0x21, (byte) 0xF3, 0x00, 0x00,
                0x42, 0x10, 0x13, 0x41, 0x50, (byte) 0x90, 0x00, (byte) (7 + text.length())};
        out.write(head, 0, head.length);
        // Room for 49 leading bits plus 7 bits per character, rounded up: for the 7-character is
        // 4321 that is (49 + 49 + 7) / 8 = 13 bytes.
        byte[] data = new byte[(49 + 7 * text.length() + 7) / 8];
        // The six header bytes fill bits 0 to 47, and bit 48 stays zero, so the first character
        // starts on a septet boundary at bit 49.
        System.arraycopy(new byte[]{0x05, 0x00, 0x03, 0x2A, 0x02, (byte) seq}, 0, data, 0, 6);
        for (int i = 0; i < text.length(); i++) {
            for (int b = 0; b < 7; b++) {
                // Packs the low 7 bits of each char, least significant first, into one continuous
                // bit stream: bit 49 + 7i + b lands in byte bit / 8 at position bit % 8, so the
                // first character's bit 0 goes to byte 6, bit 1.
                int bit = 49 + 7 * i + b;
                if ((text.charAt(i) >> b & 1) != 0) {
                    data[bit / 8] |= 1 << (bit % 8);
                }
            }
        }
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
