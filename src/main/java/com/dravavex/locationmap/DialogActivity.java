/*
 * Turns a call event from the intent into a stored record and a blocking dialog. The number under
 * "MobileNumber" is matched to a stored contact through findContact. On a match, the call is
 * written to the call history with the contact's last known position and time, and the dialog adds
 * that location. "Type" equal to "MissedCall" selects the missed wording and call type; any other
 * value, including none, is treated as an ended call and shows the "Duration" extra. The dialog
 * cannot be cancelled, so OK is the only way to finish the activity.
 */
package com.dravavex.locationmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.CallHistory;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opened by MyReceiver after a missed or ended incoming call: records the call for a stored contact
 * and shows who called and where that contact last was.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String mobileNumber = getIntent().getStringExtra("MobileNumber");
        boolean isMissed = "MissedCall".equals(getIntent().getStringExtra("Type"));
        ContactModel contact = findContact(mobileNumber);

        // When the number matches a contact, the contact's stored name replaces the number.
        String caller = mobileNumber != null ? mobileNumber : "Unknown number";
        if (contact != null) {
            caller = contact.getName();
        }
        // Recorded once: a recreated dialog (a turned screen) shows the same call again.
        if (contact != null && savedInstanceState == null) {
            CallHistory record = new CallHistory();
            record.setCallerId(contact.getContactId());
            record.setCallerMobileNo(mobileNumber);
            // Any type other than "MissedCall" is stored as "In".
            record.setCallType(isMissed ? "Missed" : "In");
            // The call time is written in the device's local zone, with no zone marker in the
            // text.
            record.setCallAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            record.setLatitude(contact.getLatitude());
            record.setLongitude(contact.getLongitude());
            record.setLocationDetails(contact.getAddress());
            record.setLastUpdatedAt(contact.getLastUpdated());
            DBHelper.getInstance().insertCallRecord(record);
        }

        String message = isMissed ? "Missed call from " + caller
                : "Call with " + caller + " ended after " + getIntent().getStringExtra("Duration");
        if (contact != null) {
            message += "\nLast location: " + contact.getAddress()
                    + "\nUpdated: " + Utils._convertDateTimeToLocal(contact.getLastUpdated());
        }

        new AlertDialog.Builder(this)
                .setTitle(isMissed ? "Missed call" : "Call ended")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Looks the caller up among the stored contacts by the digits of the number; null when unknown.
     */
    public static ContactModel findContact(String mobileNumber) {
        // Every non-digit is stripped before the lookup, so "+12 (345) 678" becomes "12345678". A
        // null number, or one with no digits, returns null without a query.
        String digits = mobileNumber == null ? "" : mobileNumber.replaceAll("[^\\d]", "");
        if (TextUtils.isEmpty(digits)) {
            return null;
        }
        DBHelper dbHelper = DBHelper.getInstance();
        // Finding the id by number comes first; the full contact is then read by that id.
        String contactId = dbHelper.getValue(DBHelper.TABLE_CONTACTS, DBHelper.KEY_CONTACT_ID, digits, DBHelper.KEY_CONTACT_MOBILE);
        return contactId == null ? null : dbHelper.getRegisteredContact(contactId);
    }
}
