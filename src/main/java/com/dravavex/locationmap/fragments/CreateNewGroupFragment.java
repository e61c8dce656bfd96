/*
 * Builds a new group from a typed name and at least two chosen contacts, sends it to the server,
 * and saves the server's copy in the local database. Contacts move between two lists. contactsList
 * holds the suggestions for the autocomplete box. selectedContactsList holds the members shown in
 * the RecyclerView. Picking a suggestion moves a contact into the members list, deleting a member
 * moves it back, and the contact-picker activity can replace the members list wholesale. The
 * create menu action posts JSON through BackgroundTask with this fragment as the ResultHandler.
 * onFinish then parses the reply, stores the group and opens its details screen.
 */
package com.dravavex.locationmap.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.locationmap.GroupDetailsActivity;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.SelectContactsActivity;
import com.dravavex.locationmap.adapters.ContactsAutoCompleteAdapter;
import com.dravavex.locationmap.adapters.SelectedContactsAdapter;
import com.dravavex.locationmap.backgroundtask.BackgroundTask;
import com.dravavex.locationmap.callbacks.ResultHandler;
import com.dravavex.locationmap.database.DBHelper;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.model.GroupMembers;
import com.dravavex.locationmap.model.GroupModel;
import com.dravavex.locationmap.utils.APIREQUEST_TYPE;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.Networking;
import com.dravavex.locationmap.utils.PARSER_TYPE;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateNewGroupFragment extends Fragment implements SelectedContactsAdapter.OnDeleteClickListener, ResultHandler {

    /**
     * Shows selectedContactsList; its adapter is swapped whenever that list object is replaced.
     */
    private RecyclerView mRecyclerView;

    /**
     * Filled just before the request is sent, but onFinish builds its own GroupModel from the
     * server reply instead of reading this one.
     */
    private GroupModel groupModel;

    private AutoCompleteTextView tvContactName;
    private SelectedContactsAdapter selectedContactsAdapter;
    private ContactsAutoCompleteAdapter contactsAutoCompleteAdapter;
    /**
     * Contacts still available as suggestions; an entry leaves this list when picked and comes
     * back when removed from the group.
     */
    private ArrayList<ContactModel> contactsList;
    /**
     * Contacts chosen as members; this same list object backs selectedContactsAdapter and is sent
     * to the contact picker.
     */
    private ArrayList<ContactModel> selectedContactsList;

    private EditText etGroupName;
    private ImageView ibAddContact;
    private TextView tvCount;
    /**
     * Only a starting value; onCreateView replaces it with the integer resource before the text
     * watcher can run.
     */
    private int groupNameMaxLength = 25;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_contacts_group, container, false);
        // Without this, onCreateOptionsMenu is never called and the create action does not appear.
        setHasOptionsMenu(true);


        // Assumes the host is an AppCompatActivity with a support action bar; otherwise the cast
        // or the setter calls fail.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDefaultDisplayHomeAsUpEnabled(true);
        ab.setTitle("New Group");

        etGroupName = (EditText)view.findViewById(R.id.groupName);
        tvCount =(TextView)view.findViewById(R.id.tv_count);

        ibAddContact = (ImageView)view.findViewById(R.id.add_members);
        ibAddContact.setColorFilter(ContextCompat.getColor(getActivity(), R.color.primary));
        tvContactName = (AutoCompleteTextView)view.findViewById(R.id.tv_contact_name);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.scrollable);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupNameMaxLength = getResources().getInteger(R.integer.max_length_group_name);



        contactsList = new ArrayList<>();
        selectedContactsList = new ArrayList<>();

        // Replaces the empty list made just above; the database gives an empty list when it holds
        // no contacts. The suggestion adapter is only attached when at least one contact exists.
        contactsList = DBHelper.getInstance().getRegisteredContacts();

        // With no suggestion adapter attached, the autocomplete box offers nothing and
        // contactsAutoCompleteAdapter stays null, which OnContactDeleted checks for.
        if(contactsList!=null && contactsList.size()>0)
        {
            contactsAutoCompleteAdapter = new ContactsAutoCompleteAdapter(getActivity(), R.layout.row_contact_suggession, contactsList);
            tvContactName.setAdapter(contactsAutoCompleteAdapter);
        }


        selectedContactsAdapter = new SelectedContactsAdapter(getActivity(), selectedContactsList);
        // Deletes in the member list come back through OnContactDeleted.
        selectedContactsAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(selectedContactsAdapter);


        etGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many characters are left, e.g. with a limit of 25, typing "Family" (6
                // chars) shows 19.
                if (s != null && s.length() > 0) {
                    int remaining = groupNameMaxLength - s.length();
                    tvCount.setText(String.valueOf(remaining));

                } else {
                    // An emptied field shows the full limit again.
                    tvCount.setText(String.valueOf(groupNameMaxLength));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        tvContactName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(view!=null)
                {
                    // The suggestion row's view is expected to carry its ContactModel as its tag;
                    // rows without a tag are ignored.
                    Object obj = view.getTag();
                    if(obj!=null)
                    {
                        ContactModel mContactModel = (ContactModel)obj;
                        int selectedIndex = -1;
                        // Matches by name, not by object, and the loop does not stop early, so
                        // when two contacts share a name the last one is removed from the
                        // suggestions.
                        for(int i = 0;i<contactsList.size();i++)
                        {
                            if(contactsList.get(i).getName().equals(mContactModel.getName()))
                            {
                                selectedIndex = i;
                            }
                        }

                        // Nothing changes if the name is no longer among the suggestions.
                        if(selectedIndex>-1){

                            contactsList.remove(selectedIndex);

                            // The contains check keeps a contact from being added twice.
                            if(!selectedContactsList.contains(mContactModel))
                            {
                                selectedContactsList.add(mContactModel);
                            }

                            selectedContactsAdapter.notifyDataSetChanged();

                            // Clears the typed text so the next contact can be searched.
                            tvContactName.setText("");
                        }
                    }
                }
            }
        });

        ibAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectContactsActivity.class);
                // The current members go to the picker as a Serializable ArrayList so it can show
                // them as already chosen.
                intent.putExtra("SelectedContacts", selectedContactsList);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            // The picker's list replaces the members list outright; contactsList is not updated
            // here.
            selectedContactsList = (ArrayList<ContactModel>)data.getSerializableExtra("SelectedContacts");

            // A new adapter is needed because the old one still holds the previous list object;
            // notifyDataSetChanged alone would keep showing the old members.
            selectedContactsAdapter = new SelectedContactsAdapter(getActivity(), selectedContactsList);
            selectedContactsAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(selectedContactsAdapter);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_group_create, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_create) {
            // Surrounding spaces are trimmed, so a name made only of spaces counts as empty.
            String groupName = etGroupName.getText().toString().trim();
            if (TextUtils.isEmpty(groupName)) {
                etGroupName.requestFocus();
                etGroupName.setError("Please provide a group name");
                // Returning false leaves the form open with the error shown on the name field.
                return false;
            }

            // The count must be more than one: a single selected contact is rejected just like
            // none.
            if (selectedContactsList != null && selectedContactsList.size() > 1) {

                try
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("GroupId","");
                    jsonObject.put("GroupName",groupName);
                    jsonObject.put("IsActive",true);

                    ArrayList<GroupMembers> selectedMembersInfo = new ArrayList<>();

                    JSONArray membersInfo = new JSONArray();

                    // Each member goes into both the JSON body and the local GroupMembers list,
                    // with Mode "I" on every entry of the request.
                    for(ContactModel contactModel:selectedContactsList)
                    {
                        JSONObject memberObj = new JSONObject();
                        GroupMembers selectedMember = new GroupMembers();

                        memberObj.put("GroupMemberId",contactModel.getContactId());
                        memberObj.put("Mode","I");

                        membersInfo.put(memberObj);

                        selectedMember.setMemberId(contactModel.getContactId());
                        selectedMembersInfo.add(selectedMember);
                    }
                    jsonObject.put("GroupMembers",membersInfo);

                    // The network is checked only after the JSON is built; when offline, the built
                    // body is simply dropped.
                    if (Networking.isNetworkAvailable(getActivity()))
                    {

                        groupModel = new GroupModel();
                        groupModel.setGroupId("");
                        groupModel.setGroupName(groupName);
                        groupModel.setGroupMembers(selectedMembersInfo);

                        HashMap<String, String> headerParams = new HashMap<String, String>();
                        // The Authorization header value comes from Utils for the current
                        // activity.
                        headerParams.put("Authorization", Utils.getAuthorizationHeader(getActivity()));

                        // Posts the JSON string to the SaveGroup endpoint. The reply arrives in
                        // onFinish, or failures in onError, because this fragment is passed as the
                        // ResultHandler.
                        new BackgroundTask(this, getActivity(), PARSER_TYPE.CREATE_GROUP, APIREQUEST_TYPE.HTTP_POST, headerParams).execute(new String[]{ConstantValues.BASE_URL_EL2 + "SaveGroup", jsonObject.toString()});
                    } else {
                        Utils.showAlertWithMessage(getActivity(), ConstantValues.NETWORK_ALERT_MESSAGE);
                    }
                }
                catch (Exception e)
                {
                    Utils.showAlertWithMessage(getActivity(), ConstantValues.GENERIC_ERROR);
                }
            }else {
                Utils.showAlertWithMessage(getActivity(), "You must add at least 2 contacts to create a Group");

            }
        }
        else if(item.getItemId() == android.R.id.home){

            // The up button closes the host activity instead of navigating to a parent.
            getActivity().finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnContactDeleted(Object contact) {
        // A null or non-ContactModel value falls through to the snackbar message.
        if(contact!=null && contact instanceof ContactModel)
        {
            ContactModel obj = (ContactModel)contact;
            // contains and remove use ContactModel's equals, so the match depends on how that
            // class compares contacts.
            if(selectedContactsList.contains(obj))
            {
                selectedContactsList.remove(obj);
            }
            // Returns the contact to the suggestions unless it is already there, so it can be
            // picked again.
            if(!contactsList.contains(obj))
            {
                contactsList.add(obj);
            }
            selectedContactsAdapter.notifyDataSetChanged();
            // The suggestion adapter exists only if the database held contacts in onCreateView.
            if(contactsAutoCompleteAdapter!=null)
            {
                contactsAutoCompleteAdapter.updateValues(contactsList);
            }
        }
        else
        {
            showSnackBarMessage("Oops..! Something went wrong.");
        }
    }

    @Override
    public void onFinish(Object result, PARSER_TYPE type) {
        // Expects a JSON string shaped like
        // {"ErrorInfo":{"Id":0,"Details":...},"Group":{"GroupId":...,"GroupName":...,"GroupMembers":[{"GroupMemberId":...}]}}.
        if(result!=null && result instanceof  String)
        {
            String resultStr = (String)result;
            if(!TextUtils.isEmpty(resultStr))
            {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);

                    JSONObject errorJsonObj = jsonObject.getJSONObject("ErrorInfo");
                    int errorCode = errorJsonObj.getInt("Id");
                    String errorMessage = errorJsonObj.getString("Details");

                    // Id 0 means success; any other Id shows the server's Details text as an
                    // alert.
                    if(errorCode == 0)
                    {
                        JSONObject jsonResultObject = jsonObject.getJSONObject("Group");

                        String groupId = jsonResultObject.getString("GroupId");
                        String name = jsonResultObject.getString("GroupName");
                        // getJSONArray throws when the key is missing, which ends in the catch
                        // below.
                        JSONArray membersInfo = jsonResultObject.getJSONArray("GroupMembers");

                        ArrayList<GroupMembers> members = new ArrayList<GroupMembers>();

                        if(membersInfo!=null && membersInfo.length()>0)
                        {
                            for(int j=0;j<membersInfo.length();j++){

                                JSONObject obj =  membersInfo.getJSONObject(j);
                                String memberId = obj.getString("GroupMemberId");
                                GroupMembers groupMember = new GroupMembers();
                                groupMember.setMemberId(memberId);
                                members.add(groupMember);
                            }
                        }

                        GroupModel model = new GroupModel();
                        model.setGroupId(groupId);
                        model.setGroupName(name);
                        // The member count is taken from the server's array, not from the contacts
                        // selected locally.
                        model.setMembersCount(members.size());
                        model.setGroupMembers(members);

                        // The group is stored only when the server accepted it; a failed insert
                        // shows an alert and keeps the user on this screen.
                        if(DBHelper.getInstance().addGroup(model)){
                            showAlert("Group created Successfully", model);
                        }
                        else
                        {
                            Utils.showAlertWithMessage(getActivity(),"Failed inserting in DB");
                        }

                    }else
                    {
                        Utils.showAlertWithMessage(getActivity(),errorMessage);
                    }
                }
                catch(Exception e)
                {
                    showSnackBarMessage(e.getMessage());
                }
            }
            else
            {
                showSnackBarMessage("Empty results");
            }
        }
        else
        {
            showSnackBarMessage("Invalid results");
        }
    }

    @Override
    public void onError(String error, PARSER_TYPE type) {
        // Network or task errors all show the same generic alert; the error text is not shown.
        Utils.showAlertWithMessage(getActivity(), ConstantValues.GENERIC_ERROR);
    }

    /**
     * Any exception is swallowed, so the message is silently dropped, for example when getView()
     * returns null because the fragment has no view.
     */
    private void showSnackBarMessage(String message)
    {
        try {
            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }catch (Exception e){}
    }

    private void showAlert(final String message, final GroupModel groupInfo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Non-cancelable, so the only way out is Ok, which always leads to the details screen.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(getActivity(), GroupDetailsActivity.class);
                intent.putExtra("GroupInfo",groupInfo);
                startActivity(intent);
                // Finishing after starting the details screen means Back does not return to this
                // creation form.
                getActivity().finish();
            }
        });
        builder.create().show();
    }

}
