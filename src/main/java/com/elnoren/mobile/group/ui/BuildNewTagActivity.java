/*
 * onCreate reads bbsid, an optional folder and deleteCause from the intent. A folder means
 * editing: its name is prefilled and its uuid is sent with the request. Without a folder, a new
 * entry is created. save trims the name, rejects an empty one, and, guarded by the saving flag,
 * sends one of four requests: add or update a reason when deleteCause is 1, or add or update a
 * label otherwise. The callback clears saving and hides the spinner. A result of 1 sets RESULT_OK
 * and closes the screen; anything else shows the server's message or a fixed failure text.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import java.util.HashMap;
import java.util.Map;

import app.circle.GroupApi;
import app.net2.RetrofitProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Names a new topic tag of a group (bbsid), or renames one (folder). With deleteCause 1 the same
 * screen edits the group's reasons for deleting topics instead. Saving answers RESULT_OK.
 */
public class BuildNewTagActivity extends BaseActivity implements View.OnClickListener {

    public String bbsid;
    public TopicTagsInfo folder;
    public int deleteCause;
    public EditText nameEdit;
    public View loadingView;
    /**
     * This stays true while a request is in flight, so repeated taps on save send only one
     * request.
     */
    public boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_new_tag);
        bbsid = getIntent().getStringExtra("bbsid");
        folder = getIntent().getParcelableExtra("folder");
        // A missing extra defaults to 0, which selects tag mode.
        deleteCause = getIntent().getIntExtra("deleteCause", 0);
        ((TextView) findViewById(R.id.tvTitle)).setText(deleteCause == 1 ? R.string.build_tag_reason_title : R.string.build_tag_title);
        nameEdit = findViewById(R.id.et_tag_name);
        loadingView = findViewById(R.id.pbWait);
        // The spinner stays hidden until save starts a request.
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        if (folder != null && folder.getName() != null) {
            nameEdit.setText(folder.getName());
            // The cursor is placed after the last character of the prefilled name.
            nameEdit.setSelection(folder.getName().length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            finish();
        } else if (v.getId() == R.id.btnRight) {
            save();
        }
    }

    public final void save() {
        // Trimming makes an all-space name count as empty: "  " becomes "" and only the toast is
        // shown.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CxToast.makeText(this, getString(R.string.build_tag_empty)).show();
            return;
        }
        // The empty check comes first, so the toast still appears while a save is running.
        if (saving) {
            return;
        }
        saving = true;
        loadingView.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", bbsid);
        params.put("name", name);
        if (folder != null) {
            // The uuid identifies the tag or reason being renamed and is sent only when editing.
            params.put("uuid", folder.getUuid());
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        GroupApi api = RetrofitProvider.createRetrofitBuilderWithToken().build("https://group.example/").create(GroupApi.class);
        Call<TData<TopicTagsInfo>> call;
        // deleteCause 1 selects addReason or updateReason, any other value selects addLabel or
        // updateLabel, and the presence of a folder decides between update and add.
        if (deleteCause == 1) {
            call = folder == null ? api.addReason(puid, params) : api.updateReason(puid, params);
        } else {
            call = folder == null ? api.addLabel(puid, params) : api.updateLabel(puid, params);
        }
        call.enqueue(new Callback<TData<TopicTagsInfo>>() {
            @Override
            public void onResponse(Call<TData<TopicTagsInfo>> call, Response<TData<TopicTagsInfo>> response) {
                // Both flags are reset before the body is checked, so a failed answer lets the
                // user retry.
                saving = false;
                loadingView.setVisibility(View.GONE);
                TData<TopicTagsInfo> data = response.body();
                // Retrofit's body() is null for unsuccessful HTTP responses, so those also fall
                // through to the error branch.
                if (data != null && data.getResult() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The server's error text is preferred; a missing or empty one falls back to
                    // build_tag_failed.
                    String msg = data == null ? null : data.getErrorMsg();
                    CxToast.makeText(BuildNewTagActivity.this, TextUtils.isEmpty(msg) ? getString(R.string.build_tag_failed) : msg).show();
                }
            }

            @Override
            public void onFailure(Call<TData<TopicTagsInfo>> call, Throwable t) {
                // A network failure resets the same state and always shows the fixed failure text.
                saving = false;
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(BuildNewTagActivity.this, getString(R.string.build_tag_failed)).show();
            }
        });
    }
}
