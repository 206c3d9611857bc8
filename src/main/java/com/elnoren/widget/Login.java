/*
 * An activity screen that takes a user name and password, sends them with a device identifier to a
 * login endpoint, and stores the JSON reply for the user on success. onCreate looks up the views,
 * wires the two buttons, and then reads optional launch extras. These extras can prefill the user
 * name and carry fromType and ssid forward. The OK handler validates the input and calls
 * startLogin synchronously. On a zero result it starts an intent with those extras and finishes;
 * any other result shows a failure toast.
 */
package com.elnoren.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.reader.util.UserSessionStore;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.book.BookProviderUris;
import app.book.HttpHelper;

import app.zenvario.DeviceIdentity;

public class Login extends DefaultActivity {

    private static final String TAG = "Login";

    private LinearLayout tipLayout;
    private TextView tipText;
    private EditText edtUserName;
    private EditText edtPassword;
    private Button btnOk;
    private Button btnCancel;
    private Context mContext;

    /**
     * Read once when the activity object is created. It is sent as the Hddinfo parameter of each
     * login request.
     */
    private String uniqueId = DeviceIdentity.getUniqueIdString();
    /**
     * The prefilled user name from the launch extras, or null. startLogin may also store the reply
     * under this name.
     */
    private String userNameIn;
    private JSONObject loginObject;

    private int fromType;
    private String ssid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call cannot move below
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.login_readerex);

        // The views must be looked up before the listeners are attached and before judgeLoginType
        // writes into the user name field.
        injectViews();

        btnOk.setOnClickListener(okOnClick);
        btnCancel.setOnClickListener(cancelOnClick);

        judgeLoginType();

    }

    private void injectViews() {
        edtUserName = (EditText) AndroidUtil.findActivityView(this, R.id.username_edit);
        edtPassword = (EditText) AndroidUtil.findActivityView(this, R.id.password_edit);
        btnOk = (Button) AndroidUtil.findActivityView(this, R.id.btn_login_ok);
        btnCancel = (Button) AndroidUtil.findActivityView(this, R.id.btn_login_cancel);
        tipLayout = (LinearLayout) AndroidUtil.findActivityView(this, R.id.login_tip_layout);
        tipText = (TextView) AndroidUtil.findActivityView(this, R.id.login_tip_text);
    }

    final View.OnClickListener okOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            String userName = "";
            Editable editable = edtUserName.getText();
            // Both fields are trimmed and must be non-empty. Each early return still calls
            // onClickEventExit, so the instrumentation enter and exit calls stay paired.
            if (editable != null) {
                userName = edtUserName.getText().toString().trim();
                if (StringUtils2.isEmpty(userName)) {
                    CxToast.makeText(Login.this, getString(R.string.input_username)).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            }

            String passwd = "";
            Editable passwordText = edtPassword.getText();
            if (passwordText != null) {
                passwd = edtPassword.getText().toString().trim();
                if (StringUtils2.isEmpty(passwd)) {
                    CxToast.makeText(Login.this, getString(R.string.input_password)).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            }

            // Only a return of 0 counts as success; -1, -3 and -500 all fall into the failure
            // branch.
            if (startLogin(userName, passwd, uniqueId) == 0) {
                CxToast.makeText(Login.this, getString(R.string.login_succ)).show();

                Intent intent = new Intent();
                // fromType and ssid are passed on as judgeLoginType left them. Without loginType 1
                // extras they are 0 and null.
                intent.putExtra("fromType", fromType);
                intent.putExtra("ssid", ssid);
                startActivity(intent);
                Login.this.finish();
            } else {
                CxToast.makeText(Login.this, getString(R.string.login_failed)).show();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    final View.OnClickListener cancelOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            Login.this.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Only loginType 1 reads the extras. Any other value, or no extras at all, leaves the user
     * name field empty, ssid null and fromType 0.
     */
    private void judgeLoginType() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        int loginType = bundle.getInt("loginType", 0);
        if (loginType == 1) {
            String userName = bundle.getString("userName");
            if (userName != null) {
                userNameIn = userName;
                edtUserName.setText(userName);
            }

            ssid = bundle.getString("ssid");
            fromType = bundle.getInt("fromType");
        }
    }

    /**
     * Returns 0 on success, -1 when no response stream is obtained, -500 when the body is not
     * valid JSON, and -3 when the reply's result is 1 or 20. The query string is appended to the
     * login_url resource. For user ab, password pw and id X, it reads
     * UserName=ab&UserPwd=pw&Hddinfo=X&Proc=3&SSVer= followed by the user-agent value.
     */
    private int startLogin(String username, String password, String hid) {
        HttpHelper httpHelper = new HttpHelper();
        String charSet = "GB2312";
        String usernameEncrypted = null;
        try {
            // Only the user name is URL-encoded. It uses GB2312, the same charset that is used to
            // decode the response.
            usernameEncrypted = URLEncoder.encode(username, charSet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder requestUrl = new StringBuilder("UserName=");
        requestUrl.append(usernameEncrypted);
        requestUrl.append("&UserPwd=");
        requestUrl.append(password);
        requestUrl.append("&Hddinfo=");
        requestUrl.append(hid);
        requestUrl.append("&Proc=3");
        requestUrl.append("&SSVer=");
        requestUrl.append(BookProviderUris.androidUserAgent);
        String urlPostFix = requestUrl.toString();

        InputStream istream = httpHelper.getInputStream(getString(R.string.login_url) + urlPostFix);
        if (istream == null) {
            return -1;
        }
        String info = convertStream2String(istream);

        try {
            loginObject = new JSONObject(info);
        } catch (JSONException e) {
            e.printStackTrace();
            return -500;
        }

        // optInt yields 0 when result is missing or not numeric, and 0 falls into the success
        // branch.
        int res = loginObject.optInt("result");
        if (res == 1 || res == 20) {
            return -3;
        } else {
            UserSessionStore.saveUserInfoForUser(username, info);
            // The reply is also stored under the prefilled name when that name does not end with
            // the typed one. With prefill cd and typed ab, both names get a copy; with prefill xab
            // and typed ab, it is stored only once.
            if (userNameIn != null && !userNameIn.endsWith(username)) {
                UserSessionStore.saveUserInfoForUser(userNameIn, info);
            }
        }
        return 0;
    }

    /**
     * Decodes the stream as GB2312 and joins the lines with their line breaks dropped, which
     * leaves a JSON body intact. It returns an empty string if the reader cannot be created, and
     * keeps whatever was read before an IOException. After reading, the stream is closed in the
     * finally block.
     */
    private String convertStream2String(InputStream istream) {
        BufferedReader breader = null;
        try {
            breader = new BufferedReader(new InputStreamReader(istream,
                    "GB2312"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        if (breader == null) {
            return sb.toString();
        }

        try {
            String line = null;
            while ((line = breader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                istream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
