/*
 * Shows the locally stored notice drafts of draft type 1, lets the user open, delete or clear
 * them, and sends them one by one to the server. Drafts are read from DraftNoticeDao into
 * dataList; when autoSend is on, sendNextDraft always takes the head of the list, sends it by one
 * of four routes (legacy loader, RTF update, RTF create, multipart create) and, on success,
 * deletes it from the store and from the list before calling itself again. Each route marks the
 * draft with setNoticeStatus(…, 1) while the request runs and resets it to 0 on every finished
 * path, which also gates item clicks and swiping. A server reply of -1 or -2 opens a verification
 * popup whose code is kept in pcode and read by the request builders. Leaving the screen clears
 * autoSend and stops the queue.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.content.GsonHolder;
import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.notice.NoticeParamUtils;
import app.reminder.RemindHelper;
import app.util4.CommonUtils2;
import event.RefreshListEvent;
import com.google.gson.reflect.TypeToken;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.dalnetia.upload.FileRequestBody;
import com.elnoren.mobile.dalnetia.upload.UploadProgressListener;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.DataListLoaderFragment2;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.notify.NoticeApi;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.VerifyPwdPopup;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.ImageSizeUtil;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import notice.db.DraftNoticeDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待发送通知列表
 * 职责：展示待发送通知列表，处理发送队列（顺序发送），管理发送状态
 */
@NBSInstrumented
public class NoticeToBeSendFragment extends DataListLoaderFragment2<Parcelable> implements View.OnClickListener, ViewNoticeItem.NoticeActionListener {

    /**
     * Loader id used only by the legacy draft-update route; sendDraftNotice destroys and re-inits
     * it, and onLoadFinished destroys it again.
     */
    public static final int LOADER_ID_SEND = 6;
    /**
     * Pixel cap for the shorter side of a local image before upload, used by both
     * decodeSampledBitmap and scaleBitmap.
     */
    public static final int MAX_IMAGE_SIZE = 1080;

    /**
     * Host activity captured in onAttach; used as the Context for dialogs, toasts, the adapter and
     * the draft store.
     */
    public Activity activity;
    /**
     * Draft store bound in onAttach; every successful send deletes the draft here by its uu_id so
     * it does not reappear on reload.
     */
    public DraftNoticeDao noticeManager;

    /**
     * Search text from the "kw" argument or onSearch; when non-empty loadPage searches drafts
     * instead of listing them, and the title bar is hidden.
     */
    public String keyword;
    /**
     * Passed to the adapter in createAdapter.
     */
    public int sourceMode;
    /**
     * When true, loadPage starts the send queue and each success continues it; onBackPressed sets
     * it to false so no further drafts are sent.
     */
    public boolean autoSend;
    /**
     * 1 while a draft request is in flight, 0 otherwise; kept in sync by setNoticeStatus and
     * checked by the item click handler so a draft cannot be opened mid-send.
     */
    public int sendStatus;
    /**
     * Verification code typed into VerifyPwdPopup; written before the resend, cleared when the
     * popup is dismissed, and sent as the "pcode" field.
     */
    public String pcode = "";
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created in onActivityCreated; supplies the LiveData requests for the RTF, plain-params and
     * reminder routes.
     */
    public NoticeViewModel viewModel;

    /**
     * The fragment is the adapter's action listener, so swipe actions on a row call onDelete and
     * the other NoticeActionListener methods below.
     */
    @Override
    public BaseAdapter createAdapter() {
        NoticeListAdapter adapter = new NoticeListAdapter(activity, dataList);
        adapter.setFrom(sourceMode);
        adapter.setDeleteItemListener(this);
        return adapter;
    }
    /**
     * 需要编辑的公告（草稿）
     */
    public static final int REQUEST_CREATE_NOTICE = 65299;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notice_to_be_send;
    }

    /**
     * No item class or URL is provided; loadPage below fills dataList from the local draft store.
     */
    @Override
    public Class<Parcelable> getItemClass() {
        return null;
    }

    @Override
    public String buildUrl(String nextId, int pageSize) {
        return null;
    }

    /**
     * Keyword is stored before delegating, so a later loadPage reads the new search text.
     */
    @Override
    public void onSearch(String keyword) {
        this.keyword = keyword;
        super.onSearch(keyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is wrapped so a swipe gesture behaves like the back button, which also
        // clears autoSend.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 外层包一层侧滑返回布局
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                onBackPressed();
            }
        });
        return swipeBackLayout.wrapInLayout(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.titleText.setText("待发送");
        titleBar.titleText.setCompoundDrawables(null, null, null, null);
        // The right button is hidden here, but it still gets the clear-drafts click handler and
        // its enabled state from updateSendButton.
        titleBar.rightButton.setVisibility(View.GONE);

        // 设置清空按钮和返回按钮监听器
        titleBar.rightButton.setOnClickListener(this);
        titleBar.leftButton.setOnClickListener(this);
        // A non-empty keyword means the fragment is embedded as a search result, so its own title
        // bar is hidden.
        if (!StringUtils3.isEmpty(keyword)) {
            titleBar.setVisibility(View.GONE);
        }
        // 设置下拉刷新不可用
        listView.setRefreshEnabled(false);
        // Right swipe reveals row actions; setNoticeStatus switches this to MODE_NONE while a
        // draft is sending and back afterwards.
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        // 通知草稿点击编辑
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a second tap within 500 ms so the editor is not started twice.
                if (CommonUtils.isFastClick(500L)) {
                    return;
                }
                if (sendStatus == 1) {
                    return;
                }
                NoticeInfo noticeInfo = (NoticeInfo) parent.getItemAtPosition(position);
                if (noticeInfo != null) {
                    // rtf草稿使用富文本编辑器
                    Intent intent = new Intent(activity, CreateNoticeActivity2.class);
                    // Drafts with isRtf == 1 open the rich-text editor; all others open
                    // CreateNoticeActivity2.
                    if (noticeInfo.getIsRtf() == 1) {
                        intent = new Intent(activity, CreateNoticeEditorActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt(CommonConstants.KEY_SOURCE_MODE, CommonConstants.SOURCE_MODE_NOTICE);
                    // A deep copy is handed over through TempObjectCache under "noticeInfo", so
                    // edits in the editor do not change the row object held in dataList.
                    TempObjectCache.getInstance().putObject("noticeInfo", ObjectSerializer.deepCopy(noticeInfo));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CREATE_NOTICE);
                }
            }
        });
        // Runs before the view model exists, so it must stay free of view-model calls.
        updateSendButton();
        viewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从草稿编辑界面返回
        if (requestCode == REQUEST_CREATE_NOTICE) {
            // The list is rebuilt from the store on any return from the editor, whatever the
            // result code, because the editor may have saved or deleted the draft.
            dataList.clear();
            List<NoticeInfo> infos = noticeManager.queryByDraftType(1);
            for (int i = 0; i < infos.size(); i++) {
                NoticeInfo info = infos.get(i);
                dataList.add(info);
            }
            if (dataList.size() > 0) {
                adapter.notifyDataSetChanged();
                updateSendButton();
            } else {
                // No drafts left, so the screen is closed instead of showing an empty list.
                onBackPressed();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.noticeManager = DraftNoticeDao.getInstance(activity);
        Bundle bundle = getArguments();
        // Arguments are optional; without them keyword stays null, sourceMode 0 and autoSend
        // false.
        if (bundle != null) {
            keyword = bundle.getString("kw");
            sourceMode = bundle.getInt(CommonConstants.KEY_SOURCE_MODE, 0);
            autoSend = bundle.getBoolean("autoSend", false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Cleared before leaving so that any send callback that still arrives does not start the
        // next draft.
        autoSend = false;
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.rightButton) {
            // 清空草稿
            showClearDraftDialog();
        } else if (v == titleBar.leftButton) {
            onBackPressed();
        }
    }

    @Override
    public void loadPage() {
        // Loads when there is no listener or a search is active; the DAO query runs here, while
        // the list update is posted 500 ms later on the handler.
        if (!hasListener || !StringUtils3.isEmpty(keyword)) {
            final List<NoticeInfo> infos;
            if (StringUtils3.isEmpty(keyword)) {
                infos = noticeManager.queryByDraftType(1);
            } else {
                infos = noticeManager.searchDrafts(keyword, 1);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    noDataTip.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    // The adapter is recreated only when the list is still empty; rows are
                    // appended to dataList without clearing it first.
                    if (dataList.isEmpty()) {
                        adapter = createAdapter();
                        listView.setAdapter(adapter);
                    }
                    listView.setHasMoreData(false);
                    for (int i = 0; i < infos.size(); i++) {
                        NoticeInfo info = infos.get(i);
                        dataList.add(info);
                    }
                    updateSendButton();
                    if (dataList.isEmpty()) {
                        if (StringUtils3.isEmpty(keyword)) {
                            noDataTip.setTipText(getString(R.string.no_cotent));
                        } else {
                            noDataTip.setTipText(getString(com.gartetor.R.string.common_no_search_result));
                        }
                        // The empty tip text is set and the view is shown, so an empty list
                        // shows the tip.
                        noDataTip.setVisibility(View.VISIBLE);
                        listView.setHasMoreData(false);
                    } else {
                        adapter.notifyDataSetChanged();
                        // Any row left open by swipe is closed after a 10 ms delay, once the
                        // refreshed list has been laid out.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.dismissSwipe();
                            }
                        }, 10);
                    }

                    // Auto-send starts only after the list is filled, because sendNextDraft reads
                    // dataList.get(0).
                    if (autoSend && dataList.size() > 0) {
                        sendNextDraft();
                    }
                }
            }, 500);
        }
    }

    /**
     * 初始化VerifyPwdPopup并设置验证码输入监听器
     */
    private VerifyPwdPopup initVerifyPopup(NoticeInfo noticeInfo) {
        // Builds a popup for one draft: entering a complete code stores it in pcode and resends
        // that draft, dismissing clears the code.
        VerifyPwdPopup popup = new VerifyPwdPopup(activity);
        popup.setInputListener(new VerifyPwdPopup.PasswordInputListener() {
            @Override
            public void onInputComplete(String code) {
                // pcode must be set before sendNotice, because both request builders read it
                // synchronously while building the body.
                pcode = code;
                sendNotice(noticeInfo);
                // Dismissed after the request body is built, so the dismiss listener clearing
                // pcode does not affect the resend.
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pcode = "";
            }
        });
        return popup;
    }

    /**
     * Confirm dialog that deletes every draft of draft type 1 from the store and then leaves the
     * screen.
     */
    public final void showClearDraftDialog() {
        new CustomerDialog(activity)
                .addMessage(R.string.note_draft_clear_notice)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noticeManager.deleteByDraftType(1);
                        dataList.clear();
                        updateSendButton();
                        adapter.notifyDataSetChanged();
                        onBackPressed();
                    }
                }).show();
    }

    @Override
    public void onMark(NoticeInfo noticeInfo) {

    }

    /**
     * Asks for confirmation, then deletes the draft by uu_id and removes the same object from
     * dataList; the screen closes when the last draft is gone.
     */
    @Override
    public void onDelete(final NoticeInfo noticeInfo) {
        new CustomerDialog(activity)
                .addMessage(R.string.message_notice_delete_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.something_xuexitong_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listView.dismissSwipe();
                        if (noticeInfo != null) {
                            noticeManager.deleteByUuId(noticeInfo.getUu_id());

                            dataList.remove(noticeInfo);
                            if (dataList.size() > 0) {
                                adapter.notifyDataSetChanged();
                                listView.dismissSwipe();
                                updateSendButton();
                            } else {
                                onBackPressed();
                            }
                        }
                    }
                }).show();
    }

    /**
     * The remaining listener actions have no effect on this screen.
     */
    @Override
    public void onPin(NoticeInfo noticeInfo) {

    }

    @Override
    public void onUnpin(NoticeInfo noticeInfo) {

    }

    @Override
    public void onRecall(NoticeInfo noticeInfo) {

    }

    @Override
    public void onMove(NoticeInfo noticeInfo) {

    }

    @Override
    public void onForward(NoticeInfo noticeInfo) {

    }

    // ==================== 发送逻辑 ====================

    public final void sendNextDraft() {
        // The head of dataList is always the next draft, because each successful route removes the
        // sent draft before calling this again; with autoSend off or an empty list the screen
        // closes.
        if (autoSend && dataList.size() > 0) {
            NoticeInfo noticeInfo = (NoticeInfo) dataList.get(0);
            // Type_notice "1" sends through the update routes, which carry the draft's noticeId
            // and sid; any other value creates a new notice with the full recipient list.
            if ("1".equals(noticeInfo.getType_notice())) {
                sendDraftNotice(noticeInfo);
            } else {
                sendNotice(noticeInfo);
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * 发送草稿(不带验证码)
     */
    public final void sendDraftNotice(final NoticeInfo noticeInfo) {
        // Marks the draft as sending before choosing the route; every route resets the status to 0
        // when its request ends.
        loadingView.setVisibility(View.VISIBLE);
        setNoticeStatus(noticeInfo, 1);
        if (noticeInfo.getIsRtf() == 1) {
            submitEditedRtfNotice(noticeInfo);
        } else {
            try {
                // initLoader reuses a loader that already exists under this id, so it is destroyed
                // first so the new callbacks and the current draft are used.
                loaderManager.destroyLoader(LOADER_ID_SEND);
                final String url = ApiUrls.updateNoticeUrl(activity);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                loaderManager.initLoader(LOADER_ID_SEND, bundle, new NoticeLoaderCallbacks(noticeInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交已编辑的RTF草稿
     */
    public final void submitEditedRtfNotice(final NoticeInfo noticeInfo) {
        // Builds the update form for an existing RTF notice: ids, title, content, letter mode,
        // attachments as JSON and allow_comments; recipients are not part of this request.
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getAccount().getUid() + "");
        params.put("noticeId", noticeInfo.getId() + "");
        params.put("sid", noticeInfo.getIdCode() + "");
        params.put("title", noticeInfo.getTitle() + "");
        params.put("content", noticeInfo.getContent() + "");
        params.put("letter_mode", noticeInfo.getLetterMode() + "");
        ArrayList<Attachment> attachments = noticeInfo.getList_attachment();
        if (!CommonUtils2.anyCollectionEmpty(attachments)) {
            params.put("attachment", GsonHolder.gson().toJson(attachments));
        }
        params.put("allow_comments", noticeInfo.getAllowComments() + "");
        params.put("isRtf", "1");
        // Without rich content the request goes out directly with an empty rtf_content; otherwise
        // images in the HTML are uploaded first and the returned HTML replaces the stored one.
        if (StringUtils3.isEmpty(noticeInfo.getRtf_content())) {
            params.put("rtf_content", "");
            submitRtfNotice(params,noticeInfo);
        } else {
            CommonHtmlEditorManager.getInstance(activity).uploadImagesInHtml(
                    noticeInfo.getRtf_content(),
                    new CommonHtmlEditorManager.EditorCallback() {
                        @Override
                        public void onSuccess(String htmlContent, List<String> urlList) {
                            params.put("rtf_content", htmlContent + "");
                            if (urlList.size() > 0) {
                                // Uploaded image URLs are joined with ";" and sent as files_url
                                // next to the rewritten HTML.
                                String fileUrl = joinImageUrls(urlList);
                                params.put("files_url", fileUrl);
                            }
                            submitRtfNotice(params,noticeInfo);
                        }

                        @Override
                        public void onFailure() {
                            // On upload failure the draft status is reset to 0 here, like the
                            // matching failure branch in submitNewRtfNotice.
                            loadingView.setVisibility(View.GONE);
                            setNoticeStatus(noticeInfo, 0);
                            CxToast.makeText(activity, getString(R.string.image_convert_failed_toast)).setDuration(1).show();
                        }
                    }
            );
        }
    }

    /**
     * Sends the RTF update through queryNoticeInfo; on result 1 the draft is deleted, removed from
     * the list and the queue continues, otherwise the server's error text is shown.
     */
    public final void submitRtfNotice(HashMap<String, String> params, NoticeInfo noticeInfo) {
        viewModel.queryNoticeInfo(params).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> info) {
                if (info.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    setNoticeStatus(noticeInfo, 0);
                    TData<NoticeInfo> result = info.data;
                    if (result != null) {
                        if (result.getResult() == 1) {
                            noticeManager.deleteByUuId(noticeInfo.getUu_id());
                            dataList.remove(noticeInfo);
                            adapter.notifyDataSetChanged();
                            // sendNextDraft runs before the toast; it may close the screen when
                            // the list is now empty or autoSend is off.
                            sendNextDraft();
                            CxToast.makeText(activity, result.getMsg()).show();
                        } else {
                            CxToast.makeText(activity, result.getErrorMsg()).show();
                        }
                    }
                } else if (info.isError()) {
                    loadingView.setVisibility(View.GONE);
                    setNoticeStatus(noticeInfo, 0);
                }
            }
        });
    }

    /**
     * Collects attachments of type 19 and, when any exist, posts one JSON entry per attachment
     * linking its id to the sent notice through a serialized RedPaperParam.
     */
    public final void submitRtfNoticeAttachments(String noticeSid, NoticeInfo data) {
        List<Attachment> redPacketAttachments = new ArrayList<>();
        ArrayList<Attachment> attList = data.getList_attachment();
        if (attList != null) {
            for (Attachment att : attList) {
                if (att.getAttachmentType() == 19) {
                    redPacketAttachments.add(att);
                }
            }
        }
        if (redPacketAttachments.isEmpty()) {
            return;
        }
        RedPaperParam param = new RedPaperParam();
        param.setSid(noticeSid);
        // The name comes from getNoticeDisplayTitle, so a notice without title or content still
        // gets a label such as "[图片]".
        param.setName(getNoticeDisplayTitle(data));
        param.setStype("5");

        JSONArray attachArray = new JSONArray();
        try {
            for (Attachment att : redPacketAttachments) {
                AttRedPacket redPacket = att.getAtt_red_packet();
                JSONObject attJson = new JSONObject();
                attJson.put("id", redPacket.getId());
                // Every entry carries the same serialized param; only the "id" differs per
                // attachment.
                attJson.put("attachs", GsonHolder.gson().toJson(param));
                attachArray.put(attJson);
            }
            if (attachArray.length() > 0) {
                String url = ApiUrls.updateAttachsUrl();

                final HashMap<String, String> params = new HashMap<>();
                params.put("redpacketAttach", attachArray.toString());
                // Posted with a null callback, so its outcome does not affect the send queue.
                NoteApiCalls.postFormString(this, url, params, null);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送草稿通知
     */
    public final void sendNotice(final NoticeInfo noticeInfo) {
        // Both branches mark the draft as sending; RTF drafts go through the view model, others
        // through a multipart upload that carries local image files.
        if (noticeInfo.getIsRtf() == 1) {
            loadingView.setVisibility(View.VISIBLE);
            setNoticeStatus(noticeInfo, 1);
            submitNewRtfNotice(noticeInfo);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            setNoticeStatus(noticeInfo, 1);
            postNoticeMultipart(buildMultipartBody(noticeInfo), noticeInfo);
        }
    }

    /**
     * 提交新RTF
     */
    public final void submitNewRtfNotice(final NoticeInfo noticeInfo) {
        // Builds the create form for a rich-text notice with the same recipient, reply and
        // attachment fields as buildMultipartBody.
        final HashMap<String, String> params = new HashMap<>();
        // parseSelPersonInfo never returns null, so empty recipient JSON yields empty lists rather
        // than a crash here.
        SelPersonInfo selPersonInfo = parseSelPersonInfo(noticeInfo.getSelPersonInfo());
        SelPersonInfo selPersonInfoCs = parseSelPersonInfo(noticeInfo.getSelPersonInfoCs());
        selPersonInfo.updateData(true);
        selPersonInfoCs.updateData(true);

        // Each person lands in only one of the two sets: anyone with a puid goes to topuids, only
        // those with a uid and no puid go to touids.
        Set<String> uids = collectUids(selPersonInfo);
        Set<String> puids = collectPuids(selPersonInfo);
        String strFuid = "";
        for (String uid : uids) {
            strFuid += uid + ",";
        }
        // Trailing comma is trimmed; for uids {"7","9"} the result is "7,9" in set order, and an
        // empty set gives "".
        if (strFuid.length() > 0) {
            strFuid = strFuid.substring(0, strFuid.length() - 1);
        }
        params.put("touids", strFuid);
        strFuid = "";
        for (String puid : puids) {
            strFuid += puid + ",";
        }
        if (strFuid.length() > 0) {
            strFuid = strFuid.substring(0, strFuid.length() - 1);
        }
        params.put("topuids", strFuid);

        String strBbs = "";
        for (Group fid : selPersonInfo.list_group) {
            strBbs += fid.getId() + ",";
        }
        // tobbsids is always sent empty; group ids go out as tocircles.
        params.put("tobbsids", "");
        if (strBbs.length() > 0) {
            strBbs = strBbs.substring(0, strBbs.length() - 1);
        }
        params.put("tocircles", strBbs);
        String strClazz = "";
        // Classes pass through a HashSet first, so duplicates per Clazz equality are sent once;
        // the multipart route iterates the list directly.
        HashSet<Clazz> hsClazz = new HashSet<>(selPersonInfo.list_clazz);
        Iterator<Clazz> iter = hsClazz.iterator();
        while (iter.hasNext()) {
            Clazz clz = iter.next();
            strClazz = strClazz + clz.id + ",";
        }
        if (strClazz.length() > 0) {
            strClazz = strClazz.substring(0, strClazz.length() - 1);
        }
        params.put("toclazzids", strClazz);
        params.put("todeptids", NoticeParamUtils.toDeptsJson(selPersonInfo));
        params.put("tozhuantiids", NoticeParamUtils.toClassesJson(selPersonInfo));
        params.put("uid", AccountManager.getInstance().getAccount().getUid() + "");
        params.put("puid", AccountManager.getInstance().getAccount().getPuid() + "");
        params.put("title", noticeInfo.getTitle() + "");
        params.put("content", noticeInfo.getContent() + "");
        params.put("pcode", pcode + "");

        // Gson returns null for a null or empty reply string, in which case no reply fields are
        // sent except an empty replyFloor.
        NoticeInfo replyNotice = GsonHolder.gson().fromJson(noticeInfo.getReplyStr(), NoticeInfo.class);

        List<NoticeInfo> selectReplyDataList = new ArrayList<>();
        // The replied notice and its nested replies are flattened into one list; setReply(null)
        // then drops the nested list from the parsed object.
        if (replyNotice != null) {
            selectReplyDataList.add(replyNotice);
            if (replyNotice.getReply() != null) {
                selectReplyDataList.addAll(replyNotice.getReply());
                replyNotice.setReply(null);
            }
        }

        List<String> ids = new ArrayList<>();

        for (NoticeInfo replyInfo : selectReplyDataList) {
            ids.add(replyInfo.getId() + "");
        }
        // Reversed so the chain runs from the other end; e.g. reply 5 with nested [3, 2] gives [5,
        // 3, 2], reversed [2, 3, 5], so replyFloor is "2,3,5" and replyNoticeId is "2".
        Collections.reverse(ids);

        //多层回复
        String replyIds = "";
        for (String id : ids) {
            replyIds += id + ",";
        }
        if (replyIds.length() > 0) {
            replyIds = replyIds.substring(0, replyIds.length() - 1);
        }
        params.put("replyFloor", replyIds);
        if (!CommonUtils2.anyCollectionEmpty(ids)) {
            params.put("replyNoticeId", ids.get(0) + "");
        }
        params.put("users", NoticeParamUtils.toPersonIdsJson(selPersonInfo));
        params.put("tochatids", NoticeParamUtils.toChatGroupsJson(selPersonInfo));
        params.put("tocc", NoticeParamUtils.toCcReceiversJson(selPersonInfoCs));
        params.put("source_type", noticeInfo.getSourceType() + "");
        params.put("tag", noticeInfo.getTag() + "");
        ArrayList<Attachment> attachments = noticeInfo.getList_attachment();
        if (!CommonUtils2.anyCollectionEmpty(attachments)) {
            params.put("attachment", GsonHolder.gson().toJson(attachments));
        }
        params.put("letter_mode", noticeInfo.getLetterMode() + "");
        params.put("orderly_receive", NoticeParamUtils.toUploadReceiversJson(selPersonInfo));
        // togen is only added when common recipients exist.
        if (!selPersonInfo.list_common.isEmpty()) {
            params.put("togen", GsonHolder.gson().toJson(selPersonInfo.list_common));
        }
        params.put("allow_comments", noticeInfo.getAllowComments() + "");
        if (!StringUtils3.isEmpty(noticeInfo.getIssuingId())) {
            params.put("issuingId", noticeInfo.getIssuingId() + "");
        }

        // 添加富文本字段
        params.put("isRtf", "1");
        // Same two-way split as submitEditedRtfNotice, but both branches end in submitPlainNotice,
        // which goes through handleSendResult and so can trigger verification and reminder
        // handling.
        if (TextUtils.isEmpty(noticeInfo.getRtf_content())) {
            // rtf_content 为空：传空字符串
            params.put("rtf_content", "");
            submitPlainNotice(params, noticeInfo);
        } else {

            CommonHtmlEditorManager.getInstance(activity).uploadImagesInHtml(
                    noticeInfo.getRtf_content(),
                    new CommonHtmlEditorManager.EditorCallback() {
                        @Override
                        public void onSuccess(String htmlContent, List<String> urlList) {
                            params.put("rtf_content", htmlContent + "");

                            if (urlList.size() > 0) {
                                String fileUrl = joinImageUrls(urlList);
                                params.put("files_url", fileUrl);
                            }

                            submitPlainNotice(params, noticeInfo);
                        }

                        @Override
                        public void onFailure() {
                            loadingView.setVisibility(View.GONE);
                            setNoticeStatus(noticeInfo,0);
                            CxToast.makeText(activity, getString(R.string.image_convert_failed_toast)).setDuration(1).show();
                        }
                    }
            );
        }
    }

    /**
     * 提交通知参数
     */
    public final void submitPlainNotice(HashMap<String, String> params, NoticeInfo noticeInfo) {
        // Only isSuccess and isError states are handled; other states of the resource leave the
        // draft marked as sending until a final state arrives.
        viewModel.getNoticeInfoByMap(params).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> info) {
                if (info.isSuccess()) {
                    handleSendResult(info.data, noticeInfo);
                } else if (info.isError()) {
                    loadingView.setVisibility(View.GONE);
                    setNoticeStatus(noticeInfo, 0);
                }
            }
        });
    }

    /**
     * 构建Multipart请求体
     */
    public final MultipartBody buildMultipartBody(NoticeInfo noticeInfo) {
        // Form-encoded multipart body for a new non-RTF notice; text fields match
        // submitNewRtfNotice, and local images are attached as file parts at the end.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        SelPersonInfo selPersonInfo = parseSelPersonInfo(noticeInfo.getSelPersonInfo());
        SelPersonInfo selPersonInfoCs = parseSelPersonInfo(noticeInfo.getSelPersonInfoCs());
        selPersonInfo.updateData(true);
        selPersonInfoCs.updateData(true);

        Set<String> uids = collectUids(selPersonInfo);
        Set<String> puids = collectPuids(selPersonInfo);
        String strFuid = "";
        for (String uid : uids) {
            strFuid += uid + ",";
        }
        if (strFuid.length() > 0) {
            strFuid = strFuid.substring(0, strFuid.length() - 1);
        }
        multipartBuilder.addFormDataPart("touids", strFuid);
        strFuid = "";
        for (String puid : puids) {
            strFuid += puid + ",";
        }
        if (strFuid.length() > 0) {
            strFuid = strFuid.substring(0, strFuid.length() - 1);
        }
        multipartBuilder.addFormDataPart("topuids", strFuid);

        String strBbs = "";
        for (Group fid : selPersonInfo.list_group) {
            strBbs += fid.getId() + ",";
        }
        multipartBuilder.addFormDataPart("tobbsids", "");
        if (strBbs.length() > 0) {
            strBbs = strBbs.substring(0, strBbs.length() - 1);
        }
        multipartBuilder.addFormDataPart("tocircles", strBbs);
        String strClazz = "";
        // Classes are joined in list order without de-duplication.
        for (Clazz clz : selPersonInfo.list_clazz) {
            strClazz = strClazz + clz.id + ",";
        }
        if (strClazz.length() > 0) {
            strClazz = strClazz.substring(0, strClazz.length() - 1);
        }
        multipartBuilder.addFormDataPart("toclazzids", strClazz);
        multipartBuilder.addFormDataPart("todeptids", NoticeParamUtils.toDeptsJson(selPersonInfo));
        multipartBuilder.addFormDataPart("tozhuantiids", NoticeParamUtils.toClassesJson(selPersonInfo));
        multipartBuilder.addFormDataPart("uid", AccountManager.getInstance().getAccount().getUid() + "");
        multipartBuilder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid() + "");
        multipartBuilder.addFormDataPart("title", noticeInfo.getTitle() + "");
        multipartBuilder.addFormDataPart("content", noticeInfo.getContent() + "");
        multipartBuilder.addFormDataPart("pcode", pcode + "");

        //公告回复
        NoticeInfo replyNotice = GsonHolder.gson().fromJson(noticeInfo.getReplyStr(), NoticeInfo.class);


        List<NoticeInfo> selectReplyDataList = new ArrayList<>();
        if (replyNotice != null) {
            selectReplyDataList.add(replyNotice);
            if (replyNotice.getReply() != null) {
                selectReplyDataList.addAll(replyNotice.getReply());
                replyNotice.setReply(null);
            }
        }

        List<String> ids = new ArrayList<>();

        for (NoticeInfo replyInfo : selectReplyDataList) {
            ids.add(replyInfo.getId() + "");
        }
        Collections.reverse(ids);

        //多层回复
        String replyIds = "";
        for (String id : ids) {
            replyIds += id + ",";
        }
        if (replyIds.length() > 0) {
            replyIds = replyIds.substring(0, replyIds.length() - 1);
        }
        multipartBuilder.addFormDataPart("replyFloor", replyIds);
        if (!CommonUtils2.anyCollectionEmpty(ids)) {
            multipartBuilder.addFormDataPart("replyNoticeId", ids.get(0) + "");
        }
        multipartBuilder.addFormDataPart("users", NoticeParamUtils.toPersonIdsJson(selPersonInfo));
        multipartBuilder.addFormDataPart("tochatids", NoticeParamUtils.toChatGroupsJson(selPersonInfo));
        multipartBuilder.addFormDataPart("tocc", NoticeParamUtils.toCcReceiversJson(selPersonInfoCs));
        multipartBuilder.addFormDataPart("source_type", noticeInfo.getSourceType() + "");
        multipartBuilder.addFormDataPart("tag", noticeInfo.getTag() + "");
        ArrayList<Attachment> attachments = noticeInfo.getList_attachment();
        if (!CommonUtils2.anyCollectionEmpty(attachments)) {
            multipartBuilder.addFormDataPart("attachment", GsonHolder.gson().toJson(attachments));
        }
        multipartBuilder.addFormDataPart("letter_mode", noticeInfo.getLetterMode() + "");
        multipartBuilder.addFormDataPart("orderly_receive", NoticeParamUtils.toUploadReceiversJson(selPersonInfo));
        if (!selPersonInfo.list_common.isEmpty()) {
            multipartBuilder.addFormDataPart("togen", GsonHolder.gson().toJson(selPersonInfo.list_common));
        }
        multipartBuilder.addFormDataPart("allow_comments", noticeInfo.getAllowComments() + "");
        if (!StringUtils3.isEmpty(noticeInfo.getIssuingId())) {
            multipartBuilder.addFormDataPart("issuingId", noticeInfo.getIssuingId() + "");
        }
        // Image list is rebuilt from the draft's image JSON; server images become files_url, local
        // ones become "files" parts.
        appendAlbumFiles(multipartBuilder, getAlbumItems(noticeInfo));
        return multipartBuilder.build();
    }


    /**
     * Server images are joined into files_url with a trailing ";"; local files are optionally
     * compressed and added as one "files" part each.
     */
    public final void appendAlbumFiles(MultipartBody.Builder builder, List<AlbumItem> items) {
        if (items != null && items.size() > 0) {
            StringBuilder files_url = new StringBuilder();
            for (AlbumItem item : items) {
                if (item.isFromServer()) {
                    files_url.append(item.getMediaUrl()).append(";");
                } else if (!TextUtils.isEmpty(item.getMediaPath())) {
                    File file = new File(item.getMediaPath());
                    // Images not marked to upload as original and with getSize() above 200 are
                    // re-encoded; a null result from compression skips that image.
                    if (!item.isUploadOriginal() && item.getSize() > 200) {
                        file = compressImageToFile(item.getMediaPath());
                    }
                    if (file != null && file.exists()) {
                        // The progress listener does nothing; it is only there to satisfy
                        // FileRequestBody.
                        FileRequestBody fileBody = new FileRequestBody(file, new UploadProgressListener() {
                            @Override
                            public void onProgress(long currentWrite, long contentLength, boolean done) {
                            }
                        });
                        builder.addFormDataPart("files", file.getName(), fileBody);
                    }
                }
            }
            if (files_url.length() > 0) {
                builder.addFormDataPart("files_url", files_url.toString());
            }
        }
    }

    /**
     * Decodes, downsizes and writes the image to a new JPEG in the external cache folder "image",
     * named by the current time in milliseconds; returns null on out-of-memory or a failed decode.
     */
    public final File compressImageToFile(String path){
        Bitmap photoBM = null;
        try {
            photoBM = decodeSampledBitmap(path);
        }catch (OutOfMemoryError e){
            LogFacade.createWriter().e("TopicUploadTask","out of memory");
            System.gc();
            return null;
        }

        // Sampling only reduces by whole factors, so the shorter side is brought to exactly
        // MAX_IMAGE_SIZE here.
        photoBM = scaleBitmap(photoBM);
        if (photoBM == null) {
            return null;
        }

        Context context = getContext();
        File folder = new File(context.getExternalCacheDir(),"image");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Two calls in the same millisecond would produce the same file name.
        File file = new File(folder.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            // The image is saved as JPEG at quality 80. The stream is closed after writing.
            photoBM.compress(Bitmap.CompressFormat.JPEG, 80, fOut);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bitmap memory is released right after writing, since the file is all that is needed.
        photoBM.recycle();
        return file;
    }

    /**
     * In-memory JPEG at quality 60 of the given bitmap; the caller owns the returned stream.
     */
    public final ByteArrayOutputStream compressToStream(Bitmap photoBM){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photoBM.compress(Bitmap.CompressFormat.JPEG, 60, out);
        return out;
    }

    /**
     * Two-pass decode: the first reads only the size, the second decodes with a sample factor from
     * the shorter side. For 4000x3000, 3000/1080 gives 2, so about 2000x1500 is decoded; shorter
     * sides up to 2159 still give 1.
     */
    public Bitmap decodeSampledBitmap(String pathName) {
        Bitmap bm = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set no bitmap is returned; only outWidth and outHeight are
        // filled.
        NBSBitmapFactoryInstrumentation.decodeFile(pathName, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int scale = 1;
        // Square images fall into the else branch and are measured by width.
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                scale = height / MAX_IMAGE_SIZE;
            }
        } else {
            // 竖屏照片
            if (width > MAX_IMAGE_SIZE) {
                scale = width / MAX_IMAGE_SIZE;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        // Options on how decoded pixel memory may be shared and purged by the system.
        options.inPurgeable = true;
        options.inInputShareable = true;
        bm = NBSBitmapFactoryInstrumentation.decodeFile(pathName, options);

        return bm;
    }

    /**
     * Scales the shorter side down to MAX_IMAGE_SIZE when it is larger; e.g. a 2000x1500 bitmap
     * becomes about 1440x1080, smaller ones are returned unchanged.
     */
    public final Bitmap scaleBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (height < width) {
            // 横屏照片
            if (height > MAX_IMAGE_SIZE) {
                source = ImageSizeUtil.scaleByHeight(source, MAX_IMAGE_SIZE);
            }
        } else {
            // 竖屏照片
            if (width > MAX_IMAGE_SIZE) {
                source = ImageSizeUtil.scaleByWidth(source, MAX_IMAGE_SIZE);
            }
        }
        return source;
    }

    public final void postNoticeMultipart(MultipartBody body, final NoticeInfo noticeInfo) {
        // Token-authenticated Retrofit call; the result is observed with this fragment as
        // lifecycle owner, so callbacks stop once the fragment's lifecycle is destroyed.
        RetrofitProvider.createTokenRetrofit("https://notice.example/")
                .create(NoticeApi.class)
                .sendNotice(body)
                .observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> info) {
                if (info.isSuccess()) {
                    handleSendResult(info.data, noticeInfo);
                } else if (info.isError()) {
                    loadingView.setVisibility(View.GONE);
                    setNoticeStatus(noticeInfo, 0);
                }

            }
        });
    }

    /**
     * 处理发送结果
     */
    public final void handleSendResult(TData<NoticeInfo> result, NoticeInfo noticeInfo) {
        // Skips all handling when the host activity is already destroyed, so no views or dialogs
        // are touched.
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (result == null) {
            setNoticeStatus(noticeInfo, 0);
        } else {
            int resultCode = result.getResult();
            // Result 1 means the notice was created; the draft is removed from the store and list
            // before the follow-up calls.
            if (resultCode == 1) {
                NoticeInfo info = result.getData();
                int noticeId = info.getId();
                String noticeSidStr = info.getIdCode();
                // The numeric notice id is passed as the sid of the attachment linking.
                submitRtfNoticeAttachments(noticeId + "", noticeInfo);

                noticeManager.deleteByUuId(noticeInfo.getUu_id());

                dataList.remove(noticeInfo);
                adapter.notifyDataSetChanged();

                SelPersonInfo selPersonInfo = parseSelPersonInfo(noticeInfo.getSelPersonInfo());
                SelPersonInfo selPersonInfoCs = parseSelPersonInfo(noticeInfo.getSelPersonInfoCs());

                // A notice counts as a class notice only with a non-zero id and either class
                // recipients (direct or copied) or at least one type 15 attachment.
                boolean isClazzNotice = noticeId != 0 &&
                        (!selPersonInfo.list_clazz.isEmpty() ||
                                !selPersonInfoCs.list_clazz.isEmpty() ||
                                !getType15Attachments(noticeInfo).isEmpty());

                List<Attachment> remindAttsList = getRemindAttachments(noticeInfo);
                // Class notices and drafts with pending reminders need the extra notice message
                // call; the queue then continues from sendNoticeAndRemind.
                if (isClazzNotice || !remindAttsList.isEmpty()) {
                    sendNoticeAndRemind(noticeId, noticeSidStr, remindAttsList, noticeInfo);
                } else {
                    onSendSuccess(noticeInfo);
                }
            } else {
                // Status is reset before any popup so the user can act on the list again.
                setNoticeStatus(noticeInfo, 0);
                String errorMessage = result.getErrorMsg();
                // -1 opens the popup for a code, -2 also shows the error hint; the popup resends
                // through sendNotice once a code is entered.
                if (resultCode == -1 || resultCode == -2) {// 需要验证码-1 验证码错误-2
                    final VerifyPwdPopup popup = initVerifyPopup(noticeInfo);
                    popup.clearInput();
                    popup.setMessage(errorMessage);
                    if (resultCode == -2) {
                        popup.showErrorHint();
                    }
                    popup.show();
                } else {
                    CxToast.makeText(activity, errorMessage).show();
                }
            }
        }
    }

    /**
     * 提交班级通知和提醒
     */
    public final void sendNoticeAndRemind(final int noticeId, String noticeSidStr, final List<Attachment> attachments, final NoticeInfo originalNotice) {
        // The queue only continues when this call succeeds. If it fails or returns a null message,
        // onSendSuccess is not called, and auto-send stops with the status reset here.
        viewModel.getNoticeMsg(originalNotice == null ? 0 : originalNotice.getSendTag(),
                        noticeId + "", noticeSidStr,
                        null,"1").observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> tMsgResource2) {
                if (tMsgResource2.isSuccess()){
                    TMsg<NoticeInfo> msg = tMsgResource2.data;
                    if (msg == null){
                        setNoticeStatus(originalNotice, 0);
                        return;
                    }
                    if (msg.getResult() == 1) {
                        submitActiveIds(noticeId, originalNotice);

                        NoticeInfo resultInfo = msg.getMsg();
                        if (!attachments.isEmpty()) {
                            // 更新提醒
                            List<RemindBean> addList = new ArrayList<>();
                            // The notice attachment JSON is built lazily once, on the first
                            // attachment, and reused for every reminder.
                            String noticeAttachments = null;
                            for (Attachment att : attachments) {
                                if (noticeAttachments == null) {
                                    Attachment noticeAtt = ForwardAttachmentFactory.createNoticeAttachment(resultInfo);
                                    noticeAttachments = GsonHolder.gson().toJson(noticeAtt);
                                }
                                AttRemind attRemind = att.getAtt_remind();
                                if (attRemind == null) {
                                    continue;
                                }
                                int remindId = (int) attRemind.getRemindId();
                                // Reminders with id 0 are new and are created in one batch; ones
                                // with an id are updated in place by their creation time.
                                if (remindId == 0) {
                                    if (attRemind.getRemindBean() != null) {
                                        addList.add(attRemind.getRemindBean());
                                    }
                                } else {
                                    RemindHelper.updateNote(activity, att.getAtt_remind().getCreatTime(), noticeAttachments);
                                }
                            }

                            if (!addList.isEmpty()) {
                                // Returned beans are matched by object identity to the beans held
                                // in each attachment, so the helper must return the same
                                // instances; matched attachments get the new id and drop the bean.
                                List<RemindBean> result = RemindHelper.updateNoteForReminds(activity, addList, noticeAttachments);
                                for (Attachment att : attachments) {
                                    AttRemind attRemind = att.getAtt_remind();
                                    for (RemindBean remindBean : result) {
                                        if (remindBean == attRemind.getRemindBean()) {
                                            attRemind.setRemindId(remindBean.getId());
                                            attRemind.setRemindBean(null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached whenever a non-null message arrives, whatever its result code, so
                    // the queue continues.
                    onSendSuccess(originalNotice);
                } else if (tMsgResource2.isError()) {
                    setNoticeStatus(originalNotice, 0);
                }
            }
        });
    }

    /**
     * 提交活动id
     */
    public final void submitActiveIds(int noticeId, NoticeInfo noticeInfo) {
        // Fire-and-forget: the response is observed but ignored, and nothing is sent when there
        // are no type 15 attachments.
        String body = buildActiveIdsJson(noticeId, noticeInfo);
        if (body != null) {
            viewModel.postData(body).observe(this, new Observer<Resource2<Result<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result<String>> stringResult) {

                }
            });
        }
    }

    /**
     * 构建活动id JSON
     */
    public final String buildActiveIdsJson(int noticeId, NoticeInfo noticeInfo) {
        // Builds {"noticeid":"42","activeids":[{"activeid":…},…]} for notice 42 with one object
        // per type 15 attachment; returns null when there are none or JSON building fails.
        ArrayList<Attachment> activeAttachments = getType15Attachments(noticeInfo);
        if (activeAttachments.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("noticeid", noticeId + "");
            JSONArray activeIds = new JSONArray();
            for (Attachment att : activeAttachments) {
                JSONObject type15 = new JSONObject();
                type15.put("activeid", AttachmentHelper.getAttachmentId(att));
                activeIds.put(type15);
            }
            json.put("activeids", activeIds);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Puids of all selected persons, de-duplicated; empty ones are skipped.
     */
    public final Set<String> collectPuids(SelPersonInfo selPersonInfo) {
        Set<String> puids = new HashSet<>();
        for (ContactPersonInfo person : selPersonInfo.getList_person_all()) {
            if (!StringUtils.isEmpty(person.getPuid())) {
                puids.add(person.getPuid());
            }
        }
        return puids;
    }

    /**
     * Uids only of persons without a puid, so no person appears in both this set and collectPuids.
     */
    public final Set<String> collectUids(SelPersonInfo selPersonInfo) {
        Set<String> uids = new HashSet<>();
        for (ContactPersonInfo person : selPersonInfo.getList_person_all()) {
            if (!StringUtils.isEmpty(person.getUid()) && StringUtils.isEmpty(person.getPuid())) {
                uids.add(person.getUid());
            }
        }
        return uids;
    }

    /**
     * Type 27 attachments whose reminder still has id 0 and a bean, i.e. those that
     * sendNoticeAndRemind must create.
     */
    public final List<Attachment> getRemindAttachments(NoticeInfo noticeInfo) {
        List<Attachment> remindAtts = new ArrayList<>();
        ArrayList<Attachment> allRemind = new ArrayList<>();
        ArrayList<Attachment> attList = noticeInfo.getList_attachment();
        if (attList != null) {
            for (Attachment att : attList) {
                if (att.getAttachmentType() == 27) {
                    allRemind.add(att);
                }
            }
        }
        if (!allRemind.isEmpty()) {
            for (Attachment att : allRemind) {
                AttRemind attRemind = att.getAtt_remind();
                if (attRemind != null && attRemind.getRemindId() == 0 && attRemind.getRemindBean() != null) {
                    remindAtts.add(att);
                }
            }
        }
        return remindAtts;
    }

    /**
     * Attachments of type 15 in list order; empty when the draft has no attachment list.
     */
    public final ArrayList<Attachment> getType15Attachments(NoticeInfo noticeInfo) {
        ArrayList<Attachment> result = new ArrayList<>();
        ArrayList<Attachment> attList = noticeInfo.getList_attachment();
        if (attList != null) {
            for (Attachment att : attList) {
                if (att.getAttachmentType() == 15) {
                    result.add(att);
                }
            }
        }
        return result;
    }

    /**
     * Falls back to a fresh SelPersonInfo when parsing yields null, so callers can read its lists
     * without a null check on the result.
     */
    public final SelPersonInfo parseSelPersonInfo(String jsonStr) {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        SelPersonInfo parsed = JsonUtils.fromJson(jsonStr, SelPersonInfo.class);
        if (parsed != null) {
            selPersonInfo = parsed;
        }
        return selPersonInfo;
    }

    /**
     * Wraps a string as a UTF-8 StringBody; returns null if the encoding is rejected.
     */
    public final ContentBody buildStringBody(String value) {
        ContentBody body = null;
        try {
            body = new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Converts the draft's stored image JSON into AlbumItems; litimg becomes the media path and
     * imgUrl the media URL.
     */
    public final List<AlbumItem> getAlbumItems(NoticeInfo noticeInfo) {
        Type elemType = new TypeToken<ArrayList<TopicImage>>() {}.getType();
        List<TopicImage> images = GsonHolder.gson().fromJson(noticeInfo.getImgStr(), elemType);
        List<AlbumItem> items = new ArrayList<>();
        if (images != null && !images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                AlbumItem item = new AlbumItem();
                TopicImage img = images.get(i);
                item.setMediaUrl(img.getImgUrl());
                item.setMediaPath(img.getLitimg());
                // An image counts as already on the server when it has an imgUrl or its litimg
                // starts with "http"; such items are sent by URL, not as file parts.
                if (!TextUtils.isEmpty(img.getImgUrl()) || (!TextUtils.isEmpty(img.getLitimg()) && img.getLitimg().startsWith("http"))) {
                    item.setFromServer(true);
                }
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Removes every entry not containing "http" from the passed list itself, then joins the rest
     * with ";" and no trailing separator; three URLs with the middle one local give "first;third".
     */
    public final String joinImageUrls(List<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (!url.contains("http") && !url.contains("https")) {
                urls.remove(url);
                // Index is stepped back because removal shifts the next element into the current
                // slot.
                i--;
            }
        }
        StringBuffer builder = new StringBuffer();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (i == urls.size() - 1) {
                builder.append(url);
            } else {
                builder.append(url).append(";");
            }
        }
        return builder.toString();
    }

    /**
     * Single place that changes send state: the row's status, the list refresh, swipe lock and
     * sendStatus stay in sync through this call.
     */
    public final void setNoticeStatus(NoticeInfo noticeInfo, int status) {
        noticeInfo.setSend_status(status);
        adapter.notifyDataSetChanged();
        listView.setSwipeMode(status == 1 ? SwipeListView.MODE_NONE : SwipeListView.MODE_RIGHT);
        sendStatus = status;
    }

    /**
     * Resets status, tells other lists to refresh with the replied notice id (0 for no reply),
     * then moves on to the next draft.
     */
    public final void onSendSuccess(NoticeInfo noticeInfo) {
        setNoticeStatus(noticeInfo, 0);
        NoticeInfo replyInfo = GsonHolder.gson().fromJson(noticeInfo.getReplyStr(), NoticeInfo.class);
        int replyNoticeId = replyInfo != null ? replyInfo.getId() : 0;
        EventBus.getDefault().post(new RefreshListEvent(replyNoticeId));
        sendNextDraft();
    }

    /**
     * Enables the right button only when drafts exist, and sets its colour to match.
     */
    public final void updateSendButton() {
        if (dataList == null || dataList.isEmpty()) {
            titleBar.rightButton.setTextColor(Color.parseColor("#808080"));
            titleBar.rightButton.setEnabled(false);
        } else {
            titleBar.rightButton.setTextColor(Color.parseColor("#0099ff"));
            titleBar.rightButton.setEnabled(true);
        }
    }

    /**
     * Picks a label in this order: title, content, "[图片]" for images, "[附件]" if any attachment has
     * no red packet, "[红包]" if all do, else "通知". Content over 30 chars is cut to 28 plus "...",
     * so 40 chars become 31.
     */
    public final String getNoticeDisplayTitle(NoticeInfo noticeInfo) {
        String title = noticeInfo.getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(noticeInfo.getContent())) {
            return noticeInfo.getContent().length() > 30
                    ? noticeInfo.getContent().substring(0, 28) + "..."
                    : noticeInfo.getContent();
        }
        List<AlbumItem> images = getAlbumItems(noticeInfo);
        if (images != null && images.size() > 0) {
            return "[图片]";
        }
        ArrayList<Attachment> attachments = noticeInfo.getList_attachment();
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment att : attachments) {
                if (att.getAtt_red_packet() == null) {
                    return "[附件]";
                }
            }
            return "[红包]";
        }
        return "通知";
    }

    // ==================== LoaderCallbacks ====================

    public final class NoticeLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {
        public NoticeInfo noticeInfo;

        public NoticeLoaderCallbacks(NoticeInfo noticeInfo) {
            this.noticeInfo = noticeInfo;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int loaderId, Bundle bundle) {
            if (loaderId == LOADER_ID_SEND) {
                HashMap<String, Object> fieldsMap = new HashMap<>();
                Map<String, File> filesMap = new HashMap<>();
                fieldsMap.put("uid", AccountManager.getInstance().getAccount().getUid());
                fieldsMap.put("noticeId", "" + noticeInfo.getId());
                fieldsMap.put("sid", noticeInfo.getIdCode());
                String title = noticeInfo.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    fieldsMap.put("title", title);
                } else {
                    fieldsMap.put("title", "");
                }
                String content = noticeInfo.getContent();
                if (!TextUtils.isEmpty(content)) {
                    fieldsMap.put("content", content);
                } else {
                    fieldsMap.put("content", "");
                }
                fieldsMap.put("letter_mode", noticeInfo.getLetterMode());
                fieldsMap.put("allow_comments", noticeInfo.getAllowComments() + "");

                List<AlbumItem> imageAlbumList = getAlbumItems(noticeInfo);

                int length = imageAlbumList.size();
                List<AlbumItem> albumItemList = new ArrayList<>();
                // Server images are joined with a trailing ";"; local ones are collected to be
                // sent as files.
                String file_url = "";
                for (int i = 0; i < length; i++) {
                    AlbumItem albumItem = imageAlbumList.get(i);
                    if (albumItem.isFromServer()) {
                        file_url += albumItem.getMediaUrl() + ";";
                    } else {
                        albumItemList.add(imageAlbumList.get(i));
                    }
                }

                if (albumItemList.size() > 0) {
                    for (AlbumItem item : albumItemList) {
                        if (item.isUploadOriginal()) {
                            File file = new File(item.getMediaPath());
                            filesMap.put("files", file);
                        } else {
                            // Compressed as in appendAlbumFiles, except that every non-original
                            // local image is compressed regardless of size.
                            File file = compressImageToFile(item.getMediaPath());
                            if (file != null) {
                                filesMap.put("files", file);
                            }
                        }
                    }
                }
                // With no server images files_url is sent as ";" rather than empty, so the else
                // branch below is not taken on this path.
                if (file_url.length() == 0) {
                    file_url = ";";
                }
                if (!TextUtils.isEmpty(file_url)) {
                    fieldsMap.put("files_url", file_url);
                } else {
                    fieldsMap.put("files_url", "");
                }
                ArrayList<Attachment> attachments = noticeInfo.getList_attachment();
                if (attachments != null) {
                    String attStr = GsonHolder.gson().toJson(attachments);
                    if (!StringUtils3.isEmpty(attStr)) {
                        fieldsMap.put("attachment", attStr);
                    }
                }
                bundle.putSerializable("fieldsMap", fieldsMap);
                bundle.putSerializable("filesMap", (HashMap<String, File>) filesMap);
                return new DepDataLoader<>(activity, bundle, NoticeInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            // Destroyed right away so a later initLoader with this id creates a fresh loader for
            // the next draft.
            loaderManager.destroyLoader(LOADER_ID_SEND);

            loadingView.setVisibility(View.GONE);
            setNoticeStatus(noticeInfo, 0);

            // Result 1: the draft is deleted from the store and list and the queue continues;
            // otherwise only the error text is shown and the draft stays.
            if (data.getResult() == 1) {
                noticeManager.deleteByUuId(noticeInfo.getUu_id());

                dataList.remove(noticeInfo);
                adapter.notifyDataSetChanged();

                sendNextDraft();
                CxToast.makeText(activity, data.getMsg()).show();
            } else {
                String error = data.getErrorMsg();
                CxToast.makeText(activity, error).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }
    }
}
