/*
 * Shows the contacts stored in DBHelper as a list with ads placed between them. It keeps the list
 * current by posting the user and device ids to the contacts endpoint on start, on a swipe and on
 * a tap of the empty-list text. A successful reply is written to preferences and the database, and
 * the list is then rebuilt from the database rather than from the reply. Detail and group pages
 * replace the list in the container and go on the back stack, and the back stack listener restores
 * the list, title and up button once the stack is empty. When the intent carries "CompaniesList",
 * only the company choice is shown and no refresh starts.
 */
package com.dravavex.locationmap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.dravavex.locationmap.adapters.ContactsRecyclerAdapter;
import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.fragments.ContactsDetailsTabs;
import com.dravavex.locationmap.fragments.GroupFragment;
import com.dravavex.locationmap.fragments.SelectCompanyFragment;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.model.UserInfo;
import com.dravavex.locationmap.retrofit.home.LinkUserResponse;
import com.dravavex.locationmap.retrofit.home.Towers;
import com.dravavex.locationmap.retrofit.home.UserContactsClient;
import com.dravavex.locationmap.retrofit.home.UserContactsRequest;
import com.dravavex.locationmap.retrofit.home.WifiPoint;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.Networking;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen: the stored contacts, refreshed from the server. A tapped contact, the groups list and
 * the company choice open in the container over the list; back returns to it.
 */
public class ContactsListActivity extends AppCompatActivity implements ContactsRecyclerAdapter.OnItemClickListener {

    /**
     * The view type ContactsRecyclerAdapter gives the positions that must hold an ad.
     */
    private static final int AD_VIEW_TYPE = 1;

    /**
     * Holds the list and the empty text. It is hidden whenever a page covers the container, and it
     * is checked after a refresh so the list is rebuilt only while it is visible.
     */
    private View homeContent;
    private TextView tvNoData;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * The "MyPref" store: "UserId" is read from it and storeUserInfo writes the setting flags to
     * it.
     */
    private SharedPreferences mSharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSharedPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        homeContent = findViewById(R.id.home_content);
        tvNoData = (TextView) findViewById(R.id.no_data);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.scrollable);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Runs on every back stack change, but only when the last page is popped does it bring the
        // list back and reread the database, which may have changed while a page was open.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    homeContent.setVisibility(View.VISIBLE);
                    getSupportActionBar().setTitle(R.string.app_name);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    showContacts();
                }
            }
        });
        // A recreated activity (a turned screen) gets its open page back over the list.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            homeContent.setVisibility(View.GONE);
        }

        // SelectCompanyFragment reads the same extra from this activity's intent and starts this
        // activity again without it once the user has answered.
        if (getIntent().hasExtra("CompaniesList")) {
            homeContent.setVisibility(View.GONE);
            // The fragment is added only on a fresh start, because after recreation the fragment
            // manager restores it itself; adding it again would put a second copy in the
            // container.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, new SelectCompanyFragment()).commit();
            }
            // Returning here leaves the swipe and empty-text listeners unset and skips the first
            // refresh while the company choice is shown.
            return;
        }

        tvNoData.setText("No contacts yet.");
        tvNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshContacts();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContacts();
            }
        });

        // Stored contacts appear at once, before any network reply; refreshContacts redraws them
        // only if it succeeds.
        showContacts();
        refreshContacts();
    }

    /**
     * Builds a new adapter from the database on each call. With no stored contacts the swipe
     * layout is hidden, so the tappable empty text is the only way left to start a refresh.
     */
    private void showContacts() {
        ArrayList<ContactModel> contacts = DBHelper.getInstance().getRegisteredContacts();
        if (contacts.isEmpty()) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
            return;
        }
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        tvNoData.setVisibility(View.GONE);

        // Read once per rebuild, so the adapter sees the connection state at the moment the list
        // was drawn.
        boolean isOnline = Networking.isNetworkAvailable(this);
        ArrayList<Object> items = new ArrayList<>();
        ContactsRecyclerAdapter adapter = new ContactsRecyclerAdapter(this, items, isOnline);
        for (ContactModel contact : contacts) {
            // An ad goes in before the contact wherever the adapter expects one.
            if (adapter.getItemViewType(items.size()) == AD_VIEW_TYPE) {
                items.add(new NativeExpressAdView(this));
            }
            items.add(contact);
        }
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    private void refreshContacts() {
        // A swipe has already started the spinner, so it is stopped here, and the alert explains
        // why nothing was fetched.
        if (!Networking.isNetworkAvailable(this)) {
            mSwipeRefreshLayout.setRefreshing(false);
            Utils.showAlertWithMessage(this, ConstantValues.NETWORK_ALERT_MESSAGE);
            return;
        }
        UserContactsRequest request = new UserContactsRequest();
        request.userId = mSharedPref.getString("UserId", "");
        request.deviceId = Utils.getDeviceId(this);
        // Both lists go out empty, so the request carries no wifi or tower readings.
        request.wifiPoints = new ArrayList<WifiPoint>();
        request.towers = new ArrayList<Towers>();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", Utils.getAuthorizationHeader(this));

        UserContactsClient client = Utils.createRetrofit().create(UserContactsClient.class);
        client.userContacts(headers, request).enqueue(new Callback<LinkUserResponse>() {
            @Override
            public void onResponse(Call<LinkUserResponse> call, Response<LinkUserResponse> response) {
                // Stopped first, so the spinner ends on every kind of reply.
                mSwipeRefreshLayout.setRefreshing(false);
                LinkUserResponse body = response.body();
                // Retrofit gives a body only for successful responses, so this branch covers error
                // status codes as well as empty replies.
                if (body == null) {
                    Utils.showAlertWithMessage(ContactsListActivity.this, ConstantValues.GENERIC_ERROR);
                } else if (body.errorDetails != null && body.errorDetails.errorCode != 0) {
                    Utils.showAlertWithMessage(ContactsListActivity.this, body.errorDetails.errorDetails);
                } else {
                    storeUserInfo(body.userInfo);
                    storeContacts(body);
                    // The database is updated even while a page covers the list; in that case the
                    // redraw waits for the back stack listener.
                    if (homeContent.getVisibility() == View.VISIBLE) {
                        showContacts();
                    }
                }
            }

            @Override
            public void onFailure(Call<LinkUserResponse> call, Throwable t) {
                // Retrofit reports network errors and replies it cannot convert here; the spinner
                // must still be stopped.
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showAlertWithMessage(ContactsListActivity.this, ConstantValues.GENERIC_ERROR);
            }
        });
    }

    /**
     * Keeps the user's own settings from the reply where SettingsActivity and the receivers read
     * them; a value the reply lacks stays as stored.
     */
    private void storeUserInfo(UserInfo userInfo) {
        // A reply without userInfo leaves every stored setting as it was.
        if (userInfo == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        if (userInfo.getIsSyncAllowed() != null) {
            editor.putBoolean("IsSyncAllowed", userInfo.getIsSyncAllowed());
        }
        if (userInfo.getIsSettingsEnabled() != null) {
            editor.putBoolean("IsSettingsEnabled", userInfo.getIsSettingsEnabled());
        }
        editor.apply();
        // The phone goes to the default preferences under "user_phone", a different store from
        // "MyPref".
        if (userInfo.getPhone() != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("user_phone", userInfo.getPhone()).apply();
        }
    }

    /**
     * A new contact is named by its number, since the reply carries no name; a known one keeps its
     * stored name and number.
     */
    private void storeContacts(LinkUserResponse body) {
        // With no links nothing changes. This method only updates or inserts, so contacts missing
        // from the reply stay stored.
        if (body.userLinks == null) {
            return;
        }
        DBHelper dbHelper = DBHelper.getInstance();
        for (ContactModel contact : body.userLinks) {
            // Matching is by contact id; an id not yet in the contacts table is inserted as a new
            // row.
            if (dbHelper.checkTableForContact(contact.getContactId(), DBHelper.TABLE_CONTACTS, DBHelper.KEY_CONTACT_ID)) {
                dbHelper.updateContact(contact);
            } else {
                contact.setName(contact.getMobileNumber());
                dbHelper.insertContact(contact);
            }
        }
    }

    @Override
    public void onItemClick(View view) {
        // Only a view tagged with a ContactModel opens the details page; any other tag, or none,
        // does nothing.
        Object item = view.getTag();
        if (item instanceof ContactModel) {
            Bundle args = new Bundle();
            args.putSerializable("ContactInfo", (ContactModel) item);
            Fragment fragment = new ContactsDetailsTabs();
            fragment.setArguments(args);
            openFragment(fragment);
        }
    }

    /**
     * The list is hidden first so it does not show under the page. Using replace with
     * addToBackStack lets back pop the page, which fires the listener that shows the list again.
     */
    private void openFragment(Fragment fragment) {
        homeContent.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Groups open in the container like contact details. Settings start a separate activity,
        // so the list stays visible underneath it.
        if (item.getItemId() == R.id.action_groups) {
            openFragment(new GroupFragment());
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
