/*
 * Hosts the notice editor: a scroll view stacking a receiver picker, a title field and a rich-text
 * web editor, with a bottom toolbar for attachments. onCreateView lets the base editor fragment
 * build its view and then swaps in the notice layout, and initView wires the views and reads the
 * launch arguments. Toolbar choices either open an album, a web page or a red-packet screen for a
 * result, or fall through to the base class. Receiver, title and toolbar events are forwarded to
 * the single NoticeReceiverListener as numeric state codes. Drag coordinates captured from the
 * drag-start event are kept in fields until the scroll view reports the drop.
 */
package com.elnoren.mobile.notify.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.common.utils.DateUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.libhtmleditor.manager.EditorUpdateManager;
import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.ui.NoteDragHelper2;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeScrollView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.util.ImageLoader2;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import events.StartDragReceiverEvent;
import app.htmleditor.IdentifiedBase;
import app.content.GsonHolder;
import app.callback2.CallBackHub;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class NoticeHtmlEditorFragment extends CommonHtmlEditorFragment {

    public static final String TAG = "NoticeHtmlEditorFragment";

    public NoticeScrollView scrollView;

    public ViewNoticeReceiver receiverView;

    public View titleLayout;

    public EditText titleEdit;

    public TextView sendTimeTipView;

    public View coverView;

    /**
     * Single outward callback. Every forwarding site null-checks it, so events are dropped until
     * setReceiverListener is called.
     */
    public NoticeReceiverListener receiverListener;

    public NoteDragHelper2 noteEditorHelper;

    /**
     * Scheduled send time in milliseconds; any value of 0 or below counts as "send now" and hides
     * the tip.
     */
    public long sendTime;
    public boolean allowDrag;
    public boolean canChangeReceiver;
    public boolean showCc;
    /**
     * Set once the title is first edited, so the title-edit analytics event is tracked at most
     * once per fragment.
     */
    public boolean textEdited;
    /**
     * Last focus state of the web editor. Read by onKeyboardShown and compared in the focus
     * listener to spot real changes.
     */
    public boolean editorFocused;
    public boolean showReplyMode;

    public ArrayList<NoticeInfo> noticeInfos;

    /**
     * Receives the editor's state codes: 0 add cc, 1 add receiver, 2 remind, 3 reply mode, as sent
     * from the receiver and toolbar callbacks.
     */
    public interface NoticeReceiverListener {
        void onStateChanged(int mode);

        void onTextChanged5();

        void onClassSelected(Clazz clazz);

        void onContactSelected(ContactPersonInfo contactPersonInfo);

        void setBottomVisible(boolean show);
    }

    @Override
    public void onOperationSelected(int type, boolean two) {
        // The stored flag marks a video upload in progress. It is read on every toolbar tap and
        // gates every branch below.
        boolean isUploadTaskState = (boolean) SharedPrefsUtils.getValue(activity,
                "UPLOADTASKSTATE", false);
        if (type == com.elnoren.libhtmleditor.R.string.attach_video) {
            // While an upload runs, the video button shows the upload dialog instead of opening a
            // second selector.
            if (isUploadTaskState) {
                VideoUploadHelper.showUploadDialog(activity, contentView2);
            } else {
                VideoUploadHelper.openVideoSelector(activity);
            }
        } else {

            // Any non-video action is refused with a toast during an upload, so no other
            // attachment starts at the same time.
            if (isUploadTaskState) {
                CxToast.makeText(activity, "视频上传中,请稍后...").show();
                return;
            }

            if (type == com.elnoren.libhtmleditor.R.string.attach_picture) {
                if (hasAlbumPicker) {
                    // The editor returns its image ids as a JSON array string. An empty result
                    // opens nothing, and a full list (size at or above MAX_PIC_COUNT) only shows
                    // the limit toast.
                    editorBridge.getAllImageId().observe(this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String ids) {
                            if (!TextUtils.isEmpty(ids)) {
                                ArrayList<String> idArray = GsonHolder.gson().fromJson(ids, new TypeToken<ArrayList<String>>() {
                                }.getType());
                                if (idArray.size() >= MAX_PIC_COUNT) {
                                    CxToast.makeText(activity,
                                            com.elnoren.libhtmleditor.R.string.choose_pic_max_count_tip).show();
                                } else
                                    openAlbum(0);
                            }
                        }
                    });
                } else {
                    openAlbum(0);
                }
            } else if (type == com.elnoren.libhtmleditor.R.string.attach_qa) {
                openQa();
            } else if (type == com.elnoren.libhtmleditor.R.string.attach_red_packet) {
                openRedPacket();
            } else if (type == com.elnoren.libhtmleditor.R.string.attach_live) {
                openLiveLogin();
            } else if (type == com.elnoren.libhtmleditor.R.string.attach_sign_in) {
                openSignIn();
            } else if (type == com.elnoren.libhtmleditor.R.string.attach_preemptive_answer) {
                openPreemptiveAnswer();
            } else if (type == com.elnoren.mobile.R.string.attach_grade) {
                openGrade();
            } else if (type == com.elnoren.mobile.R.string.attach_aubum) {
                if (hasAlbumPicker) {
                    editorBridge.getAllImageId().observe(this, new Observer<String>() {
                        @Override
                        public void onChanged(@Nullable String ids) {
                            if (!TextUtils.isEmpty(ids)) {
                                ArrayList<String> idArray = GsonHolder.gson().fromJson(ids, new TypeToken<ArrayList<String>>() {
                                }.getType());
                                // Passes the current image count to the album picker before it
                                // opens in mode 2, so the picker knows how many images already
                                // exist.
                                pickCount = idArray.size();
                                openAlbum(2);
                            }
                        }
                    });
                } else {
                    openAlbum(2);
                }
            } else {
                super.onOperationSelected(type, two);
            }
        }
    }

    @Override
    public void createBottomFragment() {
        // The cast in the next line relies on bottomFragment having just been assigned this
        // subclass. Later casts elsewhere in the class depend on the same assignment.
        bottomFragment = new NoticeEditorBottomFragment();
        ((NoticeEditorBottomFragment) bottomFragment).setOperationListener(new NoticeEditorBottomFragment.NoticeOperationListener() {
            @Override
            public void onRemindClick() {
                if (receiverListener != null) {
                    receiverListener.onStateChanged(2);
                }
            }

            @Override
            public void onReplyModeClick() {
                if (receiverListener != null) {
                    receiverListener.onStateChanged(3);
                }
            }


            @Override
            public void onPanelVisibilityChanged(boolean shown) {
                // The cover view tracks the panel, so it is shown exactly while the bottom panel
                // is open.
                coverView.setVisibility(shown ? View.VISIBLE : View.GONE);
                if (receiverListener != null)
                    receiverListener.setBottomVisible(shown);
            }

            @Override
            public void onRecordingStateChanged(boolean isShow) {
                if (isShow) {
                    KeyboardUtils.showSoftInput2(webView);
                } else {
                    KeyboardUtils.hideSoftInput(webView);
                }
            }

            @Override
            public void onRecognizedText(String result) {
                if (NoticeHtmlEditorFragment.this.editorBridge != null) {
                    // Speech-recognition text is inserted as HTML at the cursor, then an undo
                    // state is saved so the insert can be undone as one step.
                    NoticeHtmlEditorFragment.this.editorBridge.insertHtml(result);
                    editorBridge.saveUndoState();
                }
            }
        });
    }

    public final void openRedPacket() {
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("5");
        Bundle bundle = new Bundle();
        bundle.putParcelable("attachs", redPaperParam);
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_NOTICE);
        // Stype "5" and FROM_NOTICE tag the red packet as coming from a notice. The result returns
        // under request code 65346.
        FragmentLauncher.startFragmentForResultFromFragment(this, CreateRedPacketFragment.class, bundle, 65346);
    }

    public void refreshSendTimeTip() {
        // Visibility and text are both driven by sendTime. Example: sendTime 0 hides the tip and
        // leaves the old text, while a positive time shows it with the formatted time.
        ViewHelper.setVisible(sendTimeTipView, sendTime > 0);
        if (sendTime > 0) {
            String text = "通知将在 " + DateUtils.getTimedSendTime(new Date(sendTime)) + " 发送到对方收件箱。";
            ViewHelper.setTextString(sendTimeTipView, text);
        }
    }

    public final void openGrade() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = "https://learn.example/newGrade/createGrade?&appType=2";
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        // Posts the editor's parameters to the page. Grade, quick-answer, quiz and sign-in pages
        // all return under request code 65320.
        webViewerParams.setPostFields(buildEditorParams());
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        CallBackHub.getWebAppCallBack().startForResult(getActivity(), this, bundle, 65320);
    }

    public final void openLiveLogin() {
        // The live stream starts only from the success callback, after the real-name check passes.
        // No other path here leads to startLive.
        RealNameHelper.checkCertifyWithNotice(activity, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                startLive();
            }
        });
    }

    public final void openPreemptiveAnswer() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = ApiUrls.buildProductAnswerUrl(activity, 2);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildEditorParams());
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        CallBackHub.getWebAppCallBack().startForResult(getActivity(), this, bundle, 65320);
    }

    public final void openQa() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = ApiUrls.preAddTestPaperUrl(activity, 2);
        webViewerParams.setUrl(url);
        webViewerParams.setPostFields(buildEditorParams());
        // Unlike the other web attachments, the quiz page uses client tool mode 2 instead of 1.
        webViewerParams.setUseClientTool(2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        CallBackHub.getWebAppCallBack().startForResult(getActivity(), this, bundle, 65320);
    }

    public final void openSignIn() {
        WebViewerParams webViewerParams = new WebViewerParams();
        String url = ApiUrls.produceSignViewUrl(activity, 2);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildEditorParams());
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", webViewerParams);
        CallBackHub.getWebAppCallBack().startForResult(getActivity(), this, bundle, 65320);
    }

    public String getTitleText() {
        return titleEdit.getText().toString();
    }

    public final void setupReceiverAndTitle() {

        // Must run before the listeners are set, since it applies the drag, change and cc flags
        // read in initView.
        receiverView.configureReceivers(allowDrag, canChangeReceiver, showCc);

        // Receivers
        receiverView.setReceiverListener(new ViewNoticeReceiver.ReceiverListener() {
            @Override
            public void onPersonSelected(ContactPersonInfo contact) {
                if (receiverListener != null)
                    receiverListener.onContactSelected(contact);
            }

            @Override
            public void onClassSelected(Clazz clazz) {
                if (receiverListener != null)
                    receiverListener.onClassSelected(clazz);
            }

            @Override
            public void onSelectionCleared() {
                if (receiverListener != null)
                    receiverListener.onTextChanged5();
            }

            @Override
            public void onScrollOffset(int offset) {
                scrollView.smoothScrollBy(0, offset);
            }

            @Override
            public void onAddRequested(boolean isCc) {
                // A cc add request maps to state 0 and a main receiver request to state 1.
                if (receiverListener != null)
                    receiverListener.onStateChanged(isCc ? 0 : 1);
            }
        });

        // Title
        titleEdit.addTextChangedListener(new TextWatcher() {
            int len = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length before each change, so afterTextChanged can compare the old
                // and new lengths.
                len = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!textEdited) {
                    Analytics.trackNoticeTitleEdit();
                    textEdited = true;
                }
                if (s != null) {
                    String title = s.toString();
                    // Titles longer than 128 characters are cut back and the cursor is moved to
                    // the end. The setText re-enters this watcher with exactly 128 characters, so
                    // the cut runs only once.
                    if (title.length() > 128) {
                        titleEdit.setText(title.substring(0, 128));
                        titleEdit.setSelection(128);
                        CxToast.makeText(activity, "最多128个字哦").show();
                    }
                    int len1 = s.toString().length();
                    // The three cases together fire whenever the old or new length is non-zero.
                    // Example: 0→3, 3→0 and 3→4 all notify, and only 0→0 does not.
                    if ((len == 0 && len1 > 0) || (len > 0 && len1 == 0) || (len > 0 && len1 > 0)) {
                        if (receiverListener != null)
                            receiverListener.onTextChanged5();
                    }
                }
            }
        });
    }

    public void setJsCallback(IdentifiedBase jsCallBack) {
        editorBridge.contrastAllData(jsCallBack);
    }

    @Override
    public void copyText(String text) {
        // Copied text fills the title only when the title is blank after trimming, so it never
        // overwrites a typed title.
        if (TextUtils.isEmpty(getTitleText().trim())) {
            titleEdit.setText(text);
        }
    }

    public void selectPerson(SelPersonInfo personInfo) {
        // The boolean picks the target list: true for the main receivers, false for cc.
        receiverView.applySelPersonInfo(true, personInfo);
    }

    public void selectCc(SelPersonInfo personInfo) {
        receiverView.applySelPersonInfo(false, personInfo);
    }

    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();

        // Scrolls the web editor to its cursor only when the editor, not the title, has focus.
        if (editorFocused) {
            editorBridge.executeJs("zss_editor.clientscrollToCursorPos()");
        }
    }

    public void setReceiverListener(NoticeReceiverListener listener) {
        this.receiverListener = listener;
    }

    public void setSendTime(long time) {
        this.sendTime = time;
        LogFacade.createWriter().logger().i(TAG, "setSendTime = " + time);
        refreshSendTimeTip();
    }

    @Override
    public void setSelection2(final int cursorPos, final int height) {
        // 设置webView的高度
        int realHeight = (int) (height * webView.getScale());
        // The content height is in page units and is scaled by the web view's scale. Example: 600
        // at scale 1.5 gives a 900 px view.
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = realHeight;
        webView.setLayoutParams(params);
        // The check runs 10 ms later and reads scroll and measured heights there. It is skipped if
        // the activity has been destroyed by then.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                int scrollHeight = scrollView.getScrollY();
                int receivHeight = scrollView.getMeasuredHeight();
                // Converts the cursor to a position within the scroll view: the scaled cursor,
                // plus the receiver and title heights above the editor, minus the current scroll.
                // Example: 400×2 + 150 + 100 − 200 = 850. With a 700 px viewport, the view scrolls
                // by 150.
                int cy = (int) (cursorPos * webView.getScale()) + receiverView.getMeasuredHeight() + titleLayout.getMeasuredHeight() - scrollHeight;
                if (cy > receivHeight) {
                    scrollView.smoothScrollBy(0, cy - receivHeight);
                }
            }
        }, 10);
    }

    public final void initView(View contentView) {
        scrollView = contentView.findViewById(R.id.scrollView);
        receiverView = contentView.findViewById(R.id.view_receiver);
        titleLayout = contentView.findViewById(R.id.ll_title);
        titleEdit = contentView.findViewById(R.id.et_title);
        coverView = contentView.findViewById(R.id.view_cover);
        // Rebinds webView to the editor inside the notice layout, replacing the base view removed
        // in onCreateView.
        webView = contentView.findViewById(R.id.wv_editor);
        sendTimeTipView = contentView.findViewById(R.id.tv_time_send_tip_header);
        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {//webview focus
                // The toolbar buttons are toggled only on a real focus change, 100 ms later.
                // editorFocused is updated after this comparison, so the comparison uses the
                // previous state.
                if (editorFocused != hasFocus) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bottomFragment != null) {
                                ((NoticeEditorBottomFragment) bottomFragment).showOperationButtons(hasFocus);
                            }
                        }
                    }, 100);
                }
                editorFocused = hasFocus;
                if (hasFocus) {
                    receiverView.hideAddButtons();
                }
            }
        });

        // 获取参数
        Bundle bundle = getArguments();
        // Without arguments, every flag stays false and the title stays empty.
        if (bundle != null) {
            allowDrag = bundle.getBoolean("allowDrag");
            canChangeReceiver = bundle.getBoolean("canChangeReceiver");
            showCc = bundle.getBoolean("showCc");
            showReplyMode = bundle.getBoolean("showReplyMode");
            String title = bundle.getString("notice_title", "");
            titleEdit.setText(title);
        }
        // Turns on the album path, which counts existing images before opening the picker.
        hasAlbumPicker = true;
        setupReceiverAndTitle();
        scrollView.setDropListener((x, y) -> onDropReceiver(x, y));
        titleEdit.setOnFocusChangeListener((v, hasFocus) -> onTitleFocusChanged(v, hasFocus));
    }

    private void onDropReceiver(int x, int y) {
        // Passes the drop point together with the start point stored by onStartDragReveiver. If no
        // drag-start event came first, the stored start values are stale or zero.
        receiverView.handleDrop(x, y, dragX, dragY);
    }

    private void onTitleFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            receiverView.hideAddButtons();
        }
    }

    @Override
    public void onRecordCleared() {
        // Button 2 is re-enabled according to showReplyMode. The keyboard is then raised and the
        // editor refocused through JavaScript.
        if (bottomFragment != null) {
            ((NoticeEditorBottomFragment) bottomFragment).setButtonEnabled(2, showReplyMode);
        }
        KeyboardUtils.showSoftInput2(webView);
        editorBridge.executeJs("zss_editor.focusEditor()");
    }

    @Override
    public void onRecordPaused() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editorBridge.executeJs("zss_editor.clientscrollToCursorPos()");
            }
        }, 300);
        editorBridge.getAllImageId().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String ids) {
                if (!TextUtils.isEmpty(ids)) {
                    ArrayList<String> idArray = GsonHolder.gson().fromJson(ids, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    if (idArray != null) {
                        // Raises the picture limit to 20 above the images already present.
                        // Example: 5 images give a limit of 25.
                        MAX_PIC_COUNT = idArray.size() + 20;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the editor bridge, web view and scroll view to the drag helper. This needs
        // onCreateView to have created the helper and initView to have bound the views.
        noteEditorHelper.setEditorHelper(editorBridge);
        noteEditorHelper.setWebView(webView);
        noteEditorHelper.setScrollView(scrollView);
    }

    @Subscribe
    public void onStartDragReveiver(StartDragReceiverEvent event) {
        // Ignores drag events posted from other activities. It then stores the start point and
        // starts the drag from the receiver child under that point.
        if (event.getActivity() == activity) {
            dragX = event.getX();
            dragY = event.getY();
            Point point = receiverView.getChildCenter(dragX, dragY);
            scrollView.startDrag(event.getDragView(), point);
        }
    }

    /**
     * Drag start coordinates, shared between the drag-start event and the drop callback.
     */
    public int dragX, dragY;

    @Override
    public void setMode(int height) {
        // Same scaling as setSelection2, but without scrolling to the cursor.
        int realHeight = (int) (height * webView.getScale());
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = realHeight;
        webView.setLayoutParams(params);
    }

    @Override
    public String getEditorDir() {

        // The editor page is loaded from the notice-specific location managed by the update
        // manager.
        return EditorUpdateManager.getInstance(getContext()).getEditorNoticeUrl();
    }

    // <editor-fold desc="//--------------生命周期------------//">
    //--------------生命周期------------//

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        //插入代码
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeHtmlEditorFragment", this);

        super.onStart();
        //插入代码
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeHtmlEditorFragment");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeHtmlEditorFragment", container);

        // Created before the base view is built, so it exists by the time onActivityCreated
        // configures it.
        noteEditorHelper = new NoteDragHelper2();
        super.onCreateView(inflater, container, savedInstanceState);
        // The base fragment has already built this.contentView around its own web view. That view
        // is removed and the notice layout is inserted at index 0, so initView finds the notice
        // editor instead.
        View contentView = inflater.inflate(R.layout.layout_notice_editor, container, false);
        ((ViewGroup) this.contentView).removeView(webView);
        ((ViewGroup) this.contentView).addView(contentView, 0);
        initView(this.contentView);
        //插入代码
        View result = contentView2;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeHtmlEditorFragment");

        return result;
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onResume() {
        //插入代码
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeHtmlEditorFragment");
        super.onResume();
        // Refreshes the tip on each resume, so it reflects the current sendTime.
        refreshSendTimeTip();
        //插入代码
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.NoticeHtmlEditorFragment");
    }

    @Override
    public void onPause() {
        //插入代码
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),
                this);
        super.onPause();
    }
    // </editor-fold>

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }
}
