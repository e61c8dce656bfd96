/*
 * Displays one contact passed in the arguments under "ContactInfo", refreshes it from the server,
 * and sends block or unblock requests for it. onCreateView reads the model, wires the views, sends
 * a UserContacts request and fills the views from the argument model. Each request goes to a
 * BackgroundTask with this fragment as ResultHandler and a PARSER_TYPE, and onFinish branches on
 * that type. A successful refresh rebuilds a model from the reply, stores it through DBHelper and
 * calls setValues again. Block and unblock replies flip isContactBlocked and the stored status;
 * the options menu reads that flag in onPrepareOptionsMenu, so each change is followed by
 * invalidateOptionsMenu.
 */
package com.dravavex.locationmap.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.dravavex.locationmap.MyApplication;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.backgroundtask.BackgroundTask;
import com.dravavex.locationmap.callbacks.ResultHandler;
import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.model.HistoryModel;
import com.dravavex.locationmap.utils.APIREQUEST_TYPE;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.Networking;
import com.dravavex.locationmap.utils.PARSER_TYPE;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a contact's details, last known location and location history,
 * and lets the user block or unblock the contact.
 */
public class ContactDetailsFragment extends Fragment implements ResultHandler {

  /**
   * Container for history rows; each refresh reply appends one inflated row_history per history
   * entry, and existing rows are not removed first.
   */
  private LinearLayout llHistory;
  /**
   * Static map image options: the same location_512 drawable while loading, for an empty URI and
   * on failure, with caching in memory and on disk.
   */
  private DisplayImageOptions options;
  private TextView tvName, tvMobile, tvEmail, tvLastUpdated, tvStatus;
  private ImageView ivLocation;
  /**
   * "MyPref" preferences; "UserId" is read from here for every request body, and a missing id is
   * sent as an empty string.
   */
  private SharedPreferences mSharedPref;
  /**
   * Menu kept from onCreateOptionsMenu so hideOption can find items; it is null until that
   * callback has run.
   */
  private Menu menu;
  /**
   * Drives both the status label's visibility and which of block or unblock stays in the menu; set
   * in setValues and by successful block or unblock replies.
   */
  private boolean isContactBlocked = false;
  private Tracker mTracker;

  public ContactDetailsFragment() {
    // Required empty public constructor
  }

  /**
   * Contact from the arguments, whose id is used in every request and status update. The refresh
   * branch of onFinish builds a local ContactModel of the same name, so this field keeps the
   * argument data.
   */
  ContactModel model;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View contactDescView = inflater.inflate(R.layout.fragment_contact_details, container, false);
    // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
    setHasOptionsMenu(true);

    mSharedPref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.location_512).showImageForEmptyUri(R.drawable.location_512)
            .showImageOnFail(R.drawable.location_512).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .displayer(new SimpleBitmapDisplayer()).build();

    // getArguments returns null if no arguments were set, and this line then throws; the caller
    // must put a ContactModel under "ContactInfo".
    model = (ContactModel) getArguments().getSerializable("ContactInfo");

    // The cast requires the host activity to be an AppCompatActivity.
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(model.getName());
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // The cast requires the application class to be MyApplication.
    MyApplication application = (MyApplication) getActivity().getApplication();
    mTracker = application.getDefaultTracker();

    ivLocation = (ImageView) contactDescView.findViewById(R.id.iv_location);
    tvEmail = (TextView) contactDescView.findViewById(R.id.tv_email);
    tvMobile = (TextView) contactDescView.findViewById(R.id.tv_MobileNo);
    tvName = (TextView) contactDescView.findViewById(R.id.tv_ContactName);
    tvLastUpdated = (TextView) contactDescView.findViewById(R.id.last_updated);
    llHistory = (LinearLayout) contactDescView.findViewById(R.id.historyLayout);
    tvStatus = (TextView) contactDescView.findViewById(R.id.status);

    ivLocation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The contact's coordinates become the destination with the name as a label; for latitude
        // 12.5, longitude 77.1 and name Ann the query is daddr=12.5,77.1 (Ann).
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%s,%s (%s)", model.getLatitude(), model.getLongitude(), model.getName());
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // Pins the intent to one maps activity; if it is absent, startActivity throws
        // ActivityNotFoundException and the fallback below runs.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException ex) {
          // Google Maps not installed, let any maps app handle the uri
          try {
            // Same URI with no component, so the system picks any app that handles it; the toast
            // is the last resort.
            Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(unrestrictedIntent);
          } catch (ActivityNotFoundException innerEx) {
            Toast.makeText(getActivity(), "Please install a maps application",
                    Toast.LENGTH_LONG).show();
          }
        }
      }
    });

    // The status label is only visible while the contact is blocked, so tapping it sends an
    // unblock request with the same body as the menu's unblock action.
    tvStatus.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        boolean isNetworkAvailable = Networking.isNetworkAvailable(getActivity());

        if (isNetworkAvailable) {
          try {
            JSONObject mainJson = new JSONObject();
            mainJson.put("CurrentUserId", mSharedPref.getString("UserId", ""));
            mainJson.put("BlockedUserId", model.getContactId());
            mainJson.put("DeviceId", Utils.getDeviceId(getActivity()));
            mainJson.put("IsBlocked", false);

            Map<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Authorization", Utils.getAuthorizationHeader(getActivity()));

            // The reply arrives in onFinish under UN_BLOCK_USER.
            new BackgroundTask(ContactDetailsFragment.this, getActivity(), PARSER_TYPE.UN_BLOCK_USER, APIREQUEST_TYPE.HTTP_POST, requestHeaders).execute(ConstantValues.BASE_URL_EL2 + "BlockUser", mainJson.toString());
          } catch (Exception ex) {

          }
        } else {
          showSnackBarMessage("Check your Network connection.");
        }
      }
    });

    // Refresh on open; without a network no request is sent and the screen shows only the argument
    // data with no history rows.
    boolean isNetworkAvailable = Networking.isNetworkAvailable(getActivity());

    if (isNetworkAvailable) {
      try {
        JSONObject mainJson = new JSONObject();
        mainJson.put("UserId", mSharedPref.getString("UserId", ""));
        mainJson.put("LinkId", model.getContactId());
        mainJson.put("DeviceId", Utils.getDeviceId(getActivity()));

        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Authorization", Utils.getAuthorizationHeader(getActivity()));

        // The reply is parsed in the REFRESH_USER_LINKS branch of onFinish.
        new BackgroundTask(ContactDetailsFragment.this, getActivity(), PARSER_TYPE.REFRESH_USER_LINKS, APIREQUEST_TYPE.HTTP_POST, requestHeaders).execute(ConstantValues.BASE_URL_EL2 + "UserContacts", mainJson.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // The views are filled from the argument model straight away; a successful refresh later
    // overwrites them.
    setValues(model);
    return contactDescView;
  }

  /**
   * Copies a model into the views and the blocked flag; the address is shown in tvEmail, and the
   * static map is centred on the coordinates at zoom 15, 1024x400, with a red marker labelled A
   * (%7C is an encoded "|").
   */
  private void setValues(ContactModel model) {
    isContactBlocked = model.isUserBlocked();
    showHideView(isContactBlocked);
    // A reply can arrive after the user has left the screen; the activity is then gone.
    if (getActivity() != null) getActivity().invalidateOptionsMenu();
    tvName.setText(model.getName());
    tvMobile.setText(model.getMobileNumber());
    tvEmail.setText(model.getAddress());
    String mapUrl = "http://maps.google.com/maps/api/staticmap?center=" + model.getLatitude() + "," + model.getLongitude() + "&zoom=15&size=1024x400&maptype=roadmap&markers=color:red%7Clabel:A%7C" + model.getLatitude() + "," + model.getLongitude();
    // The shared ImageLoader loads the map into ivLocation, using the drawables set in options.
    ImageLoader.getInstance().displayImage(mapUrl, ivLocation, options);
    tvLastUpdated.setText(Utils._convertDateTimeToLocal(model.getLastUpdated()));
  }

  /**
   * GONE rather than INVISIBLE, so the hidden label takes no space in the layout.
   */
  private void showHideView(boolean isContactBlocked) {
    if (isContactBlocked) {
      tvStatus.setVisibility(View.VISIBLE);
    } else {
      tvStatus.setVisibility(View.GONE);
    }
  }

  @Override
  public void onError(String errorMsg, PARSER_TYPE parserType) {

  }

  @Override
  public void onFinish(Object resultObj, PARSER_TYPE parserType) {
    // Only String results are parsed; any other result, or null, leaves the screen unchanged.
    if (resultObj != null && resultObj instanceof String) {
      if (parserType == PARSER_TYPE.REFRESH_USER_LINKS) {
        try {
          JSONObject mainJson = new JSONObject((String) resultObj);
          // The refresh reply wraps its status in an "Error" object; Id 0 means success, and any
          // other Id shows Details in a snackbar. A missing key throws JSONException, which is
          // printed and leaves the screen as it was.
          JSONObject errorJson = mainJson.getJSONObject("Error");
          int errorId = errorJson.getInt("Id");
          String errorDetails = errorJson.getString("Details");

          if (errorId == 0) {
            JSONArray userLinks = mainJson.getJSONArray("UserLinks");
            // Only the first UserLinks entry is read; an empty array throws JSONException here.
            JSONObject userObj = userLinks.getJSONObject(0);

            String uniqueId = userObj.getString("UniqueId");
            String phoneNumber = userObj.getString("Phone");
            String latitude = userObj.getString("Latitude");
            String longitude = userObj.getString("Longitude");
            String locDetails = userObj.getString("LocationDetails");
            String lastUpdated = userObj.getString("LastSyncDate");
            boolean isUserBlocked = userObj.getBoolean("IsUserBlocked");
            JSONArray loHistArray = userObj.getJSONArray("History");
            ArrayList<HistoryModel> historyModels = new ArrayList<>();
            if (loHistArray != null && loHistArray.length() > 0) {

              for (int k = 0; k < loHistArray.length(); k++) {
                JSONObject locHist = loHistArray.getJSONObject(k);
                String longHist = locHist.getString("Longitude");
                String latHist = locHist.getString("Latitude");
                String locDetHist = locHist.getString("LocationDetails");
                String syncHist = locHist.getString("SyncDate");

                HistoryModel historyModel = new HistoryModel();
                historyModel.setLongitude(longHist);
                historyModel.setLatitude(latHist);
                historyModel.setLocationDetails(locDetHist);
                historyModel.setSyncDate(syncHist);
                historyModels.add(historyModel);

                // Each row shows the location details and the sync date converted to local time.
                LinearLayout historyLayout = (LinearLayout) LayoutInflater.from(llHistory.getContext()).inflate(R.layout.row_history, null);
                ((TextView) historyLayout.findViewById(R.id.tvLocation)).setText(locDetHist);
                ((TextView) historyLayout.findViewById(R.id.tvLastSync)).setText(Utils._convertDateTimeToLocal(syncHist));
                llHistory.addView(historyLayout);
              }
            }

            // A new model is built from the reply rather than changing the field.
            DBHelper dbHelper = DBHelper.getInstance();
            ContactModel model = new ContactModel();
            model.setLastUpdated(lastUpdated);
            model.setLongitude(longitude);
            model.setAddress(locDetails);
            model.setLatitude(latitude);
            model.setContactId(uniqueId);
            model.setMobileNumber(phoneNumber);
            model.setIsUserBlocked(isUserBlocked);

            // The reply carries no name, so it is looked up in the local contacts table by
            // uniqueId against the contact-id column.
            String contactName = dbHelper.getValue(DBHelper.TABLE_CONTACTS, DBHelper.KEY_CONTACT_NAME, uniqueId, DBHelper.KEY_CONTACT_ID);
            model.setName(contactName);
            // The refreshed contact is stored before it is displayed.
            dbHelper.updateContact(model);

            // Redraws the views and resets isContactBlocked from the reply.
            setValues(model);
          } else {
            showSnackBarMessage(errorDetails);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if (parserType == PARSER_TYPE.BLOCK_USER) {
        try {
          JSONObject mainJson = new JSONObject((String) resultObj);
          int errorId = mainJson.getInt("Id");
          String errorDetails = mainJson.getString("Details");

          if (errorId == 0) {
            isContactBlocked = true;
            showHideView(isContactBlocked);
            // The stored status follows the on-screen state, keyed by the field model's contact
            // id.
            DBHelper.getInstance().updateContactStatus(model.getContactId(), isContactBlocked);
          } else {
            showSnackBarMessage(errorDetails);
          }
          // The menu is redrawn on failure too; the flag is then unchanged, so the same action
          // stays visible.
          if (getActivity() != null) getActivity().invalidateOptionsMenu();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else if (parserType == PARSER_TYPE.UN_BLOCK_USER) {
        try {
          JSONObject mainJson = new JSONObject((String) resultObj);
          int errorId = mainJson.getInt("Id");
          String errorDetails = mainJson.getString("Details");

          if (errorId == 0) {
            isContactBlocked = false;
            showHideView(isContactBlocked);
            DBHelper.getInstance().updateContactStatus(model.getContactId(), isContactBlocked);
          } else {
            showSnackBarMessage(errorDetails);
          }
          if (getActivity() != null) getActivity().invalidateOptionsMenu();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * A screen view hit named after this class is sent each time the fragment resumes.
   */
  @Override
  public void onResume() {
    super.onResume();
    mTracker.setScreenName(ContactDetailsFragment.class.getSimpleName());
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The reference is stored first so hideOption can use it when onPrepareOptionsMenu runs.
    this.menu = menu;
    inflater.inflate(R.menu.menu_contact_details, menu);
  }

  /**
   * Looks up the stored menu, not the one passed to onPrepareOptionsMenu, so onCreateOptionsMenu
   * must have run first.
   */
  private void hideOption(int id) {
    MenuItem item = menu.findItem(id);
    item.setVisible(false);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // For example, with isContactBlocked false the unblock action is hidden and block remains;
    // with true, block is hidden.
    if (!isContactBlocked) {
      hideOption(R.id.action_un_block);
    } else {
      hideOption(R.id.action_block);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The network is checked for every item, including Up and call.
    boolean isNetworkAvailable = Networking.isNetworkAvailable(getActivity());

    if (item.getItemId() == android.R.id.home) {
      getActivity().onBackPressed();
      return true;
    } else if (item.getItemId() == R.id.action_block) {
      if (isNetworkAvailable) {
        try {
          JSONObject mainJson = new JSONObject();
          mainJson.put("CurrentUserId", mSharedPref.getString("UserId", ""));
          mainJson.put("BlockedUserId", model.getContactId());
          mainJson.put("DeviceId", Utils.getDeviceId(getActivity()));
          mainJson.put("IsBlocked", true);

          Map<String, String> requestHeaders = new HashMap<>();
          requestHeaders.put("Authorization", Utils.getAuthorizationHeader(getActivity()));

          // The reply arrives in onFinish under BLOCK_USER; the menu and label change only after
          // that reply.
          new BackgroundTask(ContactDetailsFragment.this, getActivity(), PARSER_TYPE.BLOCK_USER, APIREQUEST_TYPE.HTTP_POST, requestHeaders).execute(ConstantValues.BASE_URL_EL2 + "BlockUser", mainJson.toString());
        } catch (Exception ex) {

        }
      } else {
        showSnackBarMessage("Check your Network connection.");
        // Offline, the item is consumed here after the message is shown.
        return true;
      }
    } else if (item.getItemId() == R.id.action_un_block) {
      if (isNetworkAvailable) {
        try {
          JSONObject mainJson = new JSONObject();
          mainJson.put("CurrentUserId", mSharedPref.getString("UserId", ""));
          mainJson.put("BlockedUserId", model.getContactId());
          mainJson.put("DeviceId", Utils.getDeviceId(getActivity()));
          mainJson.put("IsBlocked", false);

          Map<String, String> requestHeaders = new HashMap<>();
          requestHeaders.put("Authorization", Utils.getAuthorizationHeader(getActivity()));

          new BackgroundTask(ContactDetailsFragment.this, getActivity(), PARSER_TYPE.UN_BLOCK_USER, APIREQUEST_TYPE.HTTP_POST, requestHeaders).execute(ConstantValues.BASE_URL_EL2 + "BlockUser", mainJson.toString());
        } catch (Exception ex) {

        }
      } else {
        showSnackBarMessage("Check your Network connection.");
        return true;
      }
    } else if (item.getItemId() == R.id.action_call) {
      // ACTION_CALL dials without a confirmation screen, which on Android requires the CALL_PHONE
      // permission.
      String uri = "tel:" + model.getMobileNumber();
      Intent intent = new Intent(Intent.ACTION_CALL);
      intent.setData(Uri.parse(uri));
      startActivity(intent);
    }
    // Block, unblock with a network, and call end up here.
    return super.onOptionsItemSelected(item);
  }

  /**
   * Shows a message at the bottom of the fragment's view, used for network and server errors.
   */
  private void showSnackBarMessage(String message) {
    // getView is null before onCreateView returns or after the view is destroyed; no message is
    // shown then.
    if (getView() != null) Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
  }
}
