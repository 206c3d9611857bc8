/*
 * Opens the department view when a web page asks for it through execute. The JSON parameter is
 * parsed with the shared Gson instance into a ContactsDepartmentInfo. That object is packed into a
 * Bundle with fixed flags and started through startActivity2 as an Intent targeting
 * ContactPersonFragment.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.ContactPersonFragment;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.gartetor.ui.WebClient;

import app.content.GsonHolder;

@Protocol(name = "CLIENT_OPEN_CONTACTSDEPARTMENT")
public class OpenContactsDepartmentProtocol extends BaseJsExecutor {

    public final int contactsRequestCode = getRequestCode(SystemContactsActivity.class.getName());


    public OpenContactsDepartmentProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void openDepartment(String paramJson) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the parser.
        if (!TextUtils.isEmpty(paramJson)) {
            ContactsDepartmentInfo deptInfo = GsonHolder.gson()
                    .fromJson(paramJson, ContactsDepartmentInfo.class);
            // fromJson returns null for input such as the JSON literal null, and then nothing is
            // started.
            if (deptInfo != null) {
                Bundle b = new Bundle();
                b.putParcelable("dept", deptInfo);
                b.putInt("newTeamDept", 2);
                b.putInt(CommonConstants.EXTRA_FROM_TYPE,
                        CommonConstants.FROM_TYPE_DEPARTMENT);
                Intent intent = new Intent(activity, ContactPersonFragment.class);
                intent.putExtras(b);
                startActivity2(intent);
            }
        }

    }

    @Override
    public void execute(String paramJson) {
        // Forwards only; all checks live in openDepartment.
        openDepartment(paramJson);
    }
}
