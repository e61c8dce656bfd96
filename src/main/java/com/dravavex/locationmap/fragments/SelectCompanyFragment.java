/*
 * Shows the companies passed in the activity's intent and sends the user's accept or reject for
 * one of them to the server. onOptionSelected records the choice, and makeServiceCall posts it to
 * CompanyMemberStatus through a reply handler that restores that choice before passing the
 * response to onFinish. Accepting marks the user as corporate in "MyPref" and moves on to
 * ContactsListActivity. Rejecting removes the company from the list, and once the list is empty
 * the fragment moves on as well.
 */
package com.dravavex.locationmap.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dravavex.locationmap.ContactsListActivity;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.adapters.CompaniesRecyclerAdapter;
import com.dravavex.locationmap.backgroundtask.BackgroundTask;
import com.dravavex.locationmap.callbacks.ResultHandler;
import com.dravavex.locationmap.model.CompanyModel;
import com.dravavex.locationmap.utils.APIREQUEST_TYPE;
import com.dravavex.locationmap.utils.ConstantValues;
import com.dravavex.locationmap.utils.PARSER_TYPE;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This is {@link android.support.v4.app.Fragment}, which shows the companies list.
 * fragment loads the companies passed in the activity intent, then user can accept / reject companies.
 */
public class SelectCompanyFragment extends Fragment implements ResultHandler, CompaniesRecyclerAdapter.OnCompanyChooseListener {
    private RecyclerView mRecyclerView;
    private ArrayList<CompanyModel> companiesList;
    /**
     * Shared by onViewCreated, which binds it, and onFinish, which notifies it after a removal.
     */
    CompaniesRecyclerAdapter companiesRecyclerAdapter;
    /**
     * Together with selectedModel, this holds the choice so onFinish knows whether it was an accept
     * or a reject. Each reply sets both to the choice it answers before onFinish reads them.
     */
    private boolean selectedStatus;
    private CompanyModel selectedModel;
    /**
     * The "MyPref" preferences, written only when a company is accepted.
     */
    SharedPreferences mAppPreferences;

    /**
     * The fields start with no choice made.
     */
    public SelectCompanyFragment() {
        selectedStatus = false;
        selectedModel = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are wired in onViewCreated, once the layout exists.
        return inflater.inflate(R.layout.fragment_company_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.scrollable);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Unchecked cast, so the extra must be an ArrayList of CompanyModel; a missing extra gives
        // null, which is replaced by an empty list below.
        companiesList = (ArrayList<CompanyModel>) getActivity().getIntent().getSerializableExtra("CompaniesList");
        mAppPreferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        if (companiesList == null) {
            companiesList = new ArrayList<>();
        }

        companiesRecyclerAdapter = new CompaniesRecyclerAdapter(getActivity(), companiesList);
        companiesRecyclerAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(companiesRecyclerAdapter);
    }

    @Override
    public void onFinish(Object object, PARSER_TYPE parserType) {
        if (object != null && object instanceof String) {
            String response = (String) object;

            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject rootJsonObject = new JSONObject(response);
                    // Id and Details are read at the top level here, not under ErrorInfo; optInt
                    // returns 0 when Id is absent, so a reply without Id counts as success.
                    int errCode = rootJsonObject.optInt("Id");
                    String errMsg = rootJsonObject.optString("Details");

                    if (errCode == 0) {
                        // Details is shown as a toast on success too, and it is empty if the reply
                        // has none.
                        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();

                        // On accept, the corporate flag is set, the contacts screen opens, and
                        // this activity finishes so Back does not return here.
                        if (selectedStatus) {
                            mAppPreferences.edit().putBoolean(ConstantValues.IS_CORPORATE_USER, true).apply();

                            Intent mainIntent = new Intent(getActivity(), ContactsListActivity.class);
                            startActivity(mainIntent);
                            getActivity().finish();
                        } else {
                            if (selectedModel != null && companiesList.size() > 0) {
                                // If the company is no longer in the list, only the adapter
                                // refresh happens.
                                if (companiesList.contains(selectedModel))
                                    companiesList.remove(selectedModel);

                                companiesRecyclerAdapter.notifyDataSetChanged();
                            }

                            // Rejecting the last remaining company moves on to contacts without
                            // setting the corporate flag; with two companies, the second
                            // rejection's reply empties the list and triggers this.
                            if (companiesList == null || companiesList.size() <= 0) {
                                Intent mainIntent = new Intent(getActivity(), ContactsListActivity.class);
                                startActivity(mainIntent);
                                getActivity().finish();
                            }
                        }
                    } else {
                        Utils.showAlertWithMessage(getActivity(), errMsg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures show a generic alert instead of any server message.
                    Utils.showAlertWithMessage(getActivity(), ConstantValues.GENERIC_ERROR);
                }
            } else {
                Utils.showAlertWithMessage(getActivity(), ConstantValues.GENERIC_ERROR);
            }

        } else {
            Utils.showAlertWithMessage(getActivity(), ConstantValues.GENERIC_ERROR);
        }
    }

    @Override
    public void onError(String s, PARSER_TYPE parserType) {
        Utils.showAlertWithMessage(getActivity(), s);
    }

    @Override
    public void onOptionSelected(int actionType, Object object) {
        // object must be a CompanyModel, or this cast throws.
        CompanyModel companyModel = (CompanyModel) object;
        selectedModel = companyModel;

        // -1 rejects and 1 accepts; any other actionType only updates selectedModel and sends
        // nothing.
        if (actionType == -1) {
            selectedStatus = false;
            makeServiceCall(false, companyModel);
        } else if (actionType == 1) {
            selectedStatus = true;
            makeServiceCall(true, companyModel);
        }
    }

    /**
     * The body is {"CompanyId": id, "Approved": status}; an exception while building or sending it
     * is only printed, and the user sees no message.
     */
    private void makeServiceCall(final boolean status, final CompanyModel companyModel) {
        try {
            JSONObject reqObj = new JSONObject();
            reqObj.put("CompanyId", companyModel.getCompanyId());
            reqObj.put("Approved", status);

            HashMap<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Authorization", Utils.getAuthorizationHeader(getActivity()));

            // A later tap changes the fields, so each reply restores the choice it answers.
            ResultHandler replyHandler = new ResultHandler() {
                @Override
                public void onFinish(Object object, PARSER_TYPE parserType) {
                    selectedStatus = status;
                    selectedModel = companyModel;
                    SelectCompanyFragment.this.onFinish(object, parserType);
                }

                @Override
                public void onError(String s, PARSER_TYPE parserType) {
                    // Errors go to the fragment's onError unchanged and need no restored choice.
                    SelectCompanyFragment.this.onError(s, parserType);
                }
            };
            // The tag is UPDATE_MEMBER_STATUS and the body is the JSON text; replyHandler, not
            // this, receives the result.
            new BackgroundTask(replyHandler, getActivity(), PARSER_TYPE.UPDATE_MEMBER_STATUS, APIREQUEST_TYPE.HTTP_POST, requestHeaders).execute(ConstantValues.BASE_URL_EL2 + "CompanyMemberStatus", reqObj.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
