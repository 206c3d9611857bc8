package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.StringUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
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
 * The plain (not rich text) notice editor: receivers, title and text, sent as one multipart form to
 * apis/notice/sendNotice. It opens with the receivers in the "selPersonInfo" extra, or with a draft put in
 * TempObjectCache under "noticeInfo" (the draft lists open it for drafts that are not rtf). Subclasses add
 * their own form fields in buildMultipartBody and take over what follows a sent notice in onNoticeSent.
 */
public class CreateNoticeActivity2 extends BaseActivity {

    public CToolbar toolbar;
    /** The screen's title (the toolbar's title view). */
    public TextView contentView;
    public TextView receiverView;
    public EditText noticeTitleView;
    public EditText contentEdit;
    public View bottomPanel;
    public View loadingView;
    public NoticeViewModel noticeViewModel;
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    /** The "camera" extra: which media the editor offers; CommonConstants.SIMPLE_MODE is text only. */
    public int mediaMode;
    public int from;
    public NoticeInfo draftNotice;
    public boolean sending;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notice2);
        noticeViewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        toolbar = findViewById(R.id.toolbar);
        contentView = toolbar.getTitleView();
        contentView.setText(R.string.create_notice2_title);
        toolbar.getRightAction().setText(R.string.send);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View actionView) {
                if (actionView == bar.getLeftAction()) {
                    onBackPressed();
                } else if (actionView == bar.getRightAction()) {
                    sendNotice();
                }
            }
        });
        receiverView = findViewById(R.id.notice_receivers);
        noticeTitleView = findViewById(R.id.et_title);
        contentEdit = findViewById(R.id.et_content);
        bottomPanel = findViewById(R.id.notice_bottom_panel);
        loadingView = findViewById(R.id.pbWait);
        parseIntent();
    }

    public void parseIntent() {
        mediaMode = getIntent().getIntExtra("camera", 0);
        from = getIntent().getIntExtra(CommonConstants.KEY_FROM, 0);
        SelPersonInfo info = getIntent().getParcelableExtra("selPersonInfo");
        if (info != null) {
            selPersonInfo = info;
        }
        Object draft = TempObjectCache.getInstance().removeObject("noticeInfo");
        if (draft instanceof NoticeInfo) {
            draftNotice = (NoticeInfo) draft;
            noticeTitleView.setText(draftNotice.getTitle());
            contentEdit.setText(draftNotice.getContent());
            SelPersonInfo saved = JsonUtils.fromJson(draftNotice.getSelPersonInfo(), SelPersonInfo.class);
            if (saved != null) {
                selPersonInfo = saved;
            }
        }
        showReceivers();
    }

    public void showReceivers() {
        StringBuilder names = new StringBuilder();
        for (ContactPersonInfo person : selPersonInfo.getList_person_all()) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(person.getName());
        }
        receiverView.setText(names.toString());
    }

    /** Sends the notice unless its text is empty or a send is under way. */
    public void sendNotice() {
        if (sending) {
            return;
        }
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            CxToast.makeText(this, getString(R.string.create_notice2_content_empty)).show();
            return;
        }
        sending = true;
        loadingView.setVisibility(View.VISIBLE);
        RetrofitProvider.createTokenRetrofit("https://notice.example/")
                .create(NoticeApi.class)
                .sendNotice(buildMultipartBody().build())
                .observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                        if (resource.isLoading()) {
                            return;
                        }
                        sending = false;
                        TData<NoticeInfo> result = resource.data;
                        if (resource.isSuccess() && result != null && result.getResult() == 1 && result.getData() != null) {
                            onNoticeSent(result.getData().getId(), result.getData().getIdCode());
                        } else {
                            loadingView.setVisibility(View.GONE);
                            String msg = result == null ? null : result.getErrorMsg();
                            CxToast.makeText(CreateNoticeActivity2.this,
                                    TextUtils.isEmpty(msg) ? getString(R.string.create_notice2_send_failed) : msg).show();
                        }
                    }
                });
    }

    /** The form of a plain notice: the sender, the receivers (a person with a puid goes by it), title and text. */
    public MultipartBody.Builder buildMultipartBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        StringBuilder uids = new StringBuilder();
        StringBuilder puids = new StringBuilder();
        for (ContactPersonInfo person : selPersonInfo.getList_person_all()) {
            if (!StringUtils.isEmpty(person.getPuid())) {
                puids.append(puids.length() > 0 ? "," : "").append(person.getPuid());
            } else if (!StringUtils.isEmpty(person.getUid())) {
                uids.append(uids.length() > 0 ? "," : "").append(person.getUid());
            }
        }
        builder.addFormDataPart("touids", uids.toString());
        builder.addFormDataPart("topuids", puids.toString());
        builder.addFormDataPart("users", NoticeParamUtils.toPersonIdsJson(selPersonInfo));
        builder.addFormDataPart("tochatids", NoticeParamUtils.toChatGroupsJson(selPersonInfo));
        builder.addFormDataPart("uid", AccountManager.getInstance().getAccount().getUid() + "");
        builder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid() + "");
        builder.addFormDataPart("title", noticeTitleView.getText().toString().trim());
        builder.addFormDataPart("content", contentEdit.getText().toString());
        return builder;
    }

    /** The notice is on the server (its id and idCode): the screen closes with RESULT_OK. */
    public void onNoticeSent(int noticeId, String inserttime) {
        loadingView.setVisibility(View.GONE);
        setResult(RESULT_OK);
        finish();
    }
}
