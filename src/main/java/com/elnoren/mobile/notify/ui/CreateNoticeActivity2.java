/*
 * Runs the plain-text notice form. onCreate binds the views and hands the launch intent to
 * readIntent, which fills in the receivers and, from a cached draft, the title and text. Tapping
 * the receiver row opens SelReceiverActivity with the current selection, and onActivityResult
 * replaces it. Tapping send validates the form in send, posts the body from buildMultipartBody and
 * observes the LiveData answer. selPersonInfo is the state shared by showReceivers, send and
 * buildMultipartBody, and sendButton stays disabled while a request runs so a second tap does not
 * post again.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.notify.NoticeApi;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.to.TData;

import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.notice.NoticeParamUtils;
import okhttp3.MultipartBody;

/**
 * The plain-text notice editor (drafts with isRtf 0 open here; rich-text ones open in
 * CreateNoticeEditorActivity): receivers, title and text, sent as a multipart form through
 * NoticeApi.sendNotice. Subclasses add form fields in buildMultipartBody and take over after the
 * send in onNoticeSent. The intent may carry the receivers ("selPersonInfo"), the media mode
 * ("mediaMode"; SIMPLE_MODE for text only) and KEY_FROM; a draft comes through TempObjectCache
 * under "noticeInfo".
 */
public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the receiver picker's answer; other
     * codes are left to super.
     */
    public static final int REQUEST_RECEIVER = 0xFF13;

    public TextView contentView;
    public View backButton;
    public TextView sendButton;
    public View receiverView;
    public TextView receiverText;
    public EditText noticeTitleView;
    public EditText contentEdit;
    public View bottomPanel;
    public View loadingView;
    public int mediaMode;
    public int from;
    public NoticeViewModel noticeViewModel;
    /**
     * Starts as an empty selection, so showReceivers and send work on an empty selection when
     * neither the intent nor a draft brings one.
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    /**
     * Set only when a draft came through the cache; otherwise it stays null.
     */
    public NoticeInfo draftNotice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice2);
        noticeViewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        contentView = findViewById(R.id.tv_notice_page_title);
        backButton = findViewById(R.id.btn_notice_back);
        sendButton = findViewById(R.id.btn_notice_send);
        receiverView = findViewById(R.id.rl_notice_receiver);
        receiverText = findViewById(R.id.tv_notice_receiver);
        noticeTitleView = findViewById(R.id.et_notice_title);
        contentEdit = findViewById(R.id.et_notice_content);
        bottomPanel = findViewById(R.id.ll_notice_bottom_panel);
        loadingView = findViewById(R.id.loading_view);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        receiverView.setOnClickListener(this);
        // Must run after the views are found, because it writes the draft's title and text into
        // them and then calls showReceivers.
        readIntent(getIntent());
    }

    public void readIntent(Intent intent) {
        // Missing extras give 0 for both the mode and the origin.
        mediaMode = intent.getIntExtra("mediaMode", 0);
        from = intent.getIntExtra(CommonConstants.KEY_FROM, 0);
        // Receivers from the intent are used only if they really are a SelPersonInfo; a draft's
        // receivers below replace them.
        Parcelable receivers = intent.getParcelableExtra("selPersonInfo");
        if (receivers instanceof SelPersonInfo) {
            selPersonInfo = (SelPersonInfo) receivers;
        }
        // The draft is read from the shared cache under "noticeInfo"; anything else stored there
        // is skipped by the instanceof check.
        Object draft = TempObjectCache.getInstance().removeObject("noticeInfo");
        if (draft instanceof NoticeInfo) {
            draftNotice = (NoticeInfo) draft;
            // The draft keeps its receivers as JSON. When the parse gives null, the receivers from
            // the intent stay in place.
            SelPersonInfo draftReceivers = JsonUtils.fromJson(draftNotice.getSelPersonInfo(), SelPersonInfo.class);
            if (draftReceivers != null) {
                selPersonInfo = draftReceivers;
            }
            noticeTitleView.setText(draftNotice.getTitle());
            contentEdit.setText(draftNotice.getContent());
        }
        showReceivers();
    }

    /**
     * Names of the picked persons, then the count of all picked receivers (persons, groups,
     * classes, departments).
     */
    public void showReceivers() {
        StringBuilder names = new StringBuilder();
        for (ContactPersonInfo person : selPersonInfo.getList_person_all()) {
            // A separator goes in before every name except the first.
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(person.getName());
        }
        int count = selPersonInfo.getSize();
        // Example: persons A and B plus one group give "A, B (3)"; a group alone gives "1"; an
        // empty selection clears the text.
        receiverText.setText(count == 0 ? "" : names.length() == 0 ? String.valueOf(count) : names + " (" + count + ")");
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity, so only the fields set in onCreate that got this
        // listener are matched.
        if (v == backButton) {
            onBackPressed();
        } else if (v == sendButton) {
            send();
        } else if (v == receiverView) {
            Intent intent = new Intent(this, SelReceiverActivity.class);
            // The current selection goes to the picker so it can start from what is already
            // chosen.
            intent.putExtra("selPersonInfo", selPersonInfo);
            intent.putExtra("fromPick", 1);
            startActivityForResult(intent, REQUEST_RECEIVER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer with no data, leaves the selection as it was.
        if (requestCode == REQUEST_RECEIVER && resultCode == RESULT_OK && data != null) {
            Parcelable parcelable = data.getParcelableExtra("selPersonInfo");
            if (parcelable instanceof SelPersonInfo) {
                selPersonInfo = (SelPersonInfo) parcelable;
                showReceivers();
            }
        }
    }

    /**
     * Text is needed; receivers are needed unless the page is in SIMPLE_MODE, where the notice
     * goes to nobody and only its id is used.
     */
    public void send() {
        // Blank text, including text of only spaces, stops the send with a toast before any
        // request is made.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            CxToast.makeText(this, getString(R.string.notice_content_empty)).show();
            return;
        }
        // Outside SIMPLE_MODE an empty selection stops the send.
        if (mediaMode != CommonConstants.SIMPLE_MODE && selPersonInfo.getSize() == 0) {
            CxToast.makeText(this, getString(R.string.notice_receiver_empty)).show();
            return;
        }
        // The loading view and the disabled button stay until a failure restores them or
        // onNoticeSent closes the page.
        loadingView.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);
        RetrofitProvider.createTokenRetrofit("https://notice.example/")
                .create(NoticeApi.class)
                .sendNotice(buildMultipartBody().build())
                .observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                        // Null and loading states are skipped, so only a final success or failure
                        // acts.
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        TData<NoticeInfo> result = resource.data;
                        // Success needs all four: a successful Resource2, a body, result code 1
                        // and data. Anything else is treated as a failure.
                        if (resource.isSuccess() && result != null && result.getResult() == 1 && result.getData() != null) {
                            onNoticeSent(result.getData().getId(), result.getData().getIdCode());
                        } else {
                            loadingView.setVisibility(View.GONE);
                            sendButton.setEnabled(true);
                            // Shows the server's error message when there is one, otherwise the
                            // generic failure text.
                            String message = result == null ? null : result.getErrorMsg();
                            CxToast.makeText(CreateNoticeActivity2.this, TextUtils.isEmpty(message) ? getString(R.string.send_fail) : message).show();
                        }
                    }
                });
    }

    /**
     * The receivers, title and text of the form, as NoticeToBeSendFragment sends a plain draft.
     */
    public MultipartBody.Builder buildMultipartBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        selPersonInfo.updateData(true);
        StringBuilder uids = new StringBuilder();
        StringBuilder puids = new StringBuilder();
        // Each person goes into one list only: puid is preferred, uid is the fallback, and a
        // person with neither is left out. Example: persons with puid 7, with uid 3 only, and with
        // puid 9 give topuids "7,9" and touids "3".
        for (ContactPersonInfo person : selPersonInfo.getList_person_all()) {
            if (!TextUtils.isEmpty(person.getPuid())) {
                puids.append(puids.length() > 0 ? "," : "").append(person.getPuid());
            } else if (!TextUtils.isEmpty(person.getUid())) {
                uids.append(uids.length() > 0 ? "," : "").append(person.getUid());
            }
        }
        // Empty id lists are still sent, as empty fields.
        builder.addFormDataPart("touids", uids.toString());
        builder.addFormDataPart("topuids", puids.toString());
        builder.addFormDataPart("todeptids", NoticeParamUtils.toDeptsJson(selPersonInfo));
        builder.addFormDataPart("tozhuantiids", NoticeParamUtils.toClassesJson(selPersonInfo));
        builder.addFormDataPart("tochatids", NoticeParamUtils.toChatGroupsJson(selPersonInfo));
        // Sender ids come from the signed-in account and are turned into text by concatenation.
        builder.addFormDataPart("uid", AccountManager.getInstance().getAccount().getUid() + "");
        builder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid() + "");
        builder.addFormDataPart("title", noticeTitleView.getText().toString().trim());
        builder.addFormDataPart("content", contentEdit.getText().toString().trim());
        // Marks the notice as plain text, matching the drafts that open in this editor.
        builder.addFormDataPart("isRtf", "0");
        return builder;
    }

    /**
     * The notice is on the server; the page closes with its id.
     */
    public void onNoticeSent(int noticeId, String inserttime) {
        // The send button is not re-enabled here because the page finishes right after.
        loadingView.setVisibility(View.GONE);
        CxToast.makeText(this, getString(R.string.send_success)).show();
        Intent intent = new Intent();
        intent.putExtra("noticeId", noticeId);
        // RESULT_OK with noticeId hands the new notice's id back to the opener.
        setResult(RESULT_OK, intent);
        finish();
    }
}
