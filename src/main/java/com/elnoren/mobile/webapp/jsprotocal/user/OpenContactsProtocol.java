/*
 * Lets a web page open a contact screen chosen by showType, and in the picker case get the chosen
 * contacts back as JSON through triggerCallback. showTypes 1 to 3 start in-app screens via
 * startActivity2 with no result. Any other value starts SystemContactsActivity for a result under
 * contactsRequestCode. onActivityResult matches that code and RESULT_OK, reads the selectedItems
 * list and hands it to returnSelectedContacts for serialising. The request code field is the
 * shared link between launching the picker and recognising its answer.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactPersonFragment;
import com.elnoren.study.contacts.ui.PersonGroupFragment;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_CONTACTS")
public class OpenContactsProtocol extends BaseJsExecutor {

    /**
     * Computed once per instance from the picker's class name; onActivityResult compares against
     * this same value, so the launch and the result check must both use it.
     */
    public final int contactsRequestCode = getRequestCode(SystemContactsActivity.class.getName());

    public OpenContactsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void openContacts(String paramJson) {
        boolean refresh = false;
        int showType = 0;
        // Malformed JSON throws JSONException, which is caught here and leaves showType 0 and
        // refresh false, so the picker branch runs.
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            // A missing key falls back to 0 or false, which also selects the picker.
            showType = jsonObject.optInt("showType", 0);
            refresh = jsonObject.optBoolean("refresh", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // showType 1 and 2 open the contacts list, 3 the department list, anything else the system contacts picker
        if (showType == 1
                || showType == 2) {
            Intent intent = new Intent(activity, ContactPersonFragment.class);
            intent.putExtra(CommonConstants.EXTRA_SHOW_TYPE, CommonConstants.SHOW_TYPE_CONTACTS);
            intent.putExtra("showDeptList", true);
            intent.putExtra("refresh", refresh);
            startActivity2(intent);
        } else if (showType == 3) {
            Bundle bundle = new Bundle();
            // Unlike the branch above, these flags go through a Bundle and no refresh or show-type
            // extra is passed.
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader",true);
            Intent intent = new Intent(activity, PersonGroupFragment.class);
            intent.putExtras(bundle);
            startActivity2(intent);
        } else {
            Intent intent = new Intent(getActivity(), SystemContactsActivity.class);
            // This is the only branch that requests a result; its answer is read in
            // onActivityResult by matching contactsRequestCode.
            getFragment().startActivityForResult(intent, contactsRequestCode);
        }
    }

    public final void returnSelectedContacts(ArrayList<ContactPersonInfo> personInfos) {
        // A null or empty list sends no callback, so the page gets no reply when nothing was
        // selected.
        if (personInfos != null && !personInfos.isEmpty()) {
            try {
                JSONObject rootJo = new JSONObject();
                JSONArray contactsJa = new JSONArray();
                JSONObject contactJo;
                // Each contact becomes one entry, e.g. one person gives
                // {"contacts":[{"name":…,"phone":…,"email":…,"photo":…}]}, with photo taken from
                // getPic; put with a null value leaves that key out of the entry.
                for (ContactPersonInfo personInfo : personInfos) {
                    contactJo = new JSONObject();
                    contactJo.put("name", personInfo.getName());
                    contactJo.put("phone", personInfo.getPhone());
                    contactJo.put("email", personInfo.getEmail());
                    contactJo.put("photo", personInfo.getPic());
                    contactsJa.put(contactJo);
                }
                rootJo.put("contacts", contactsJa);
                triggerCallback(rootJo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first, before this code filters on its own request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored without a callback.
        if (requestCode == contactsRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                returnSelectedContacts(selectedItems);
            }
        }
    }

    @Override
    public void execute(String paramJson) {
        openContacts(paramJson);
    }
}
