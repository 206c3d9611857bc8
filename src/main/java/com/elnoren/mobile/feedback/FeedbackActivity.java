/*
 * Runs the feedback conversation screen, where the user reads replies and sends text or image
 * feedback. onCreate first shows messages from the local FeedbackMessageDao, then, for a logged-in
 * user or a guest with a stored ssid, fetches newer messages on a worker thread. Worker threads
 * never touch views: they post results to FeedbackHandler, which updates the list shared with
 * FeedbackMessageAdapter on the UI thread. A text message is built from the input box. An image
 * goes from gallery or camera to a preview screen, is loaded as a bitmap, shrunk to fit 1280x720
 * and saved as a PNG. Each new message is stored locally as SENDING, uploaded as a multipart form,
 * then marked SENT or FAILED and redrawn.
 */
package com.elnoren.mobile.feedback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.settings.ImagePreviewActivity;
import com.elnoren.mobile.widget.ExtListView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.util.AppConfig;
import com.gartetor.util.HttpUtil2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import app.file.MediaTypes;
import app.http.NetworkClient;
import app.http.UriRequestBody;

import feedback.data.FeedbackMessageDao;
import feedback.data.FeedbackPrefs;

import resource.cache.AppStorage;

import appinfo.AppInfo2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for the visible text back button, which finishes the screen; every other
 * button uses FeedbackClickListener.
 */
@NBSInstrumented
public class FeedbackActivity extends DefaultActivity implements View.OnClickListener {

    public static final String TAG = FeedbackActivity.class.getSimpleName();

    /**
     * Preference key for the ssid. The value is read in onCreate and written only by
     * handleSendResult, and only when no non-blank ssid is known yet.
     */
    public static final String SSID_PREF_KEY = "feedback_ssid";
    /**
     * Size bounds used by compressAndSaveImage. Both limits apply, and the smaller of the two
     * ratios wins.
     */
    public static final int MAX_IMAGE_WIDTH = 1280;
    public static final int MAX_IMAGE_HEIGHT = 720;

    /**
     * Request codes for the image flow. Pick and capture results both open the preview screen, and
     * only a preview result creates and sends a message.
     */
    public static final int REQUEST_PICK_IMAGE = 0xff01;
    public static final int REQUEST_CAPTURE_IMAGE = 0xff02;
    public static final int REQUEST_PREVIEW_IMAGE = 0xff03;

    /**
     * States kept on FeedbackMessage. buildLocalMessage starts every new message at STATE_SENDING,
     * and sendMessage moves it to SENT or FAILED. Rows still marked SENDING when the screen first
     * loads are shown as FAILED.
     */
    public static final int STATE_SENT = 0;
    public static final int STATE_SENDING = 1;
    public static final int STATE_FAILED = 2;

    private ImageLoader imageLoader;
    private FeedbackMessageDao repository;
    private Handler handler;
    private SharedPreferences preferences;
    /**
     * Used instead of the uid for guests when fetching messages, and added to every upload while
     * it is non-blank. Empty until a stored value or a send response supplies one.
     */
    private String ssid;
    /**
     * Passed into the fetch URL. It is replaced by the id of the last fetched message whenever
     * that id is positive, and saved to FeedbackPrefs.
     */
    private String lastLoadId;
    /**
     * Absolute path the camera app was told to write to. It is set just before the capture intent
     * starts and read when the capture result arrives.
     */
    private String cameraImagePath;
    /**
     * The same list instance is handed to the adapter, so it is changed only on the UI thread: in
     * handler callbacks, posted runnables and click listeners.
     */
    private List<FeedbackMessage> messages;
    private FeedbackMessageAdapter adapter;
    /**
     * True only until the first loadLocalMessages call, which uses it to turn leftover SENDING
     * rows into FAILED ones.
     */
    private boolean pendingSend;
    /**
     * Target row for scrollToLastPosition. It is set to the item count after the first load or
     * after a message is appended.
     */
    private int scrollPosition;
    private InputMethodManager inputMethodManager;


    /**
     * Holds the activity through a WeakReference, so delayed messages such as the 200 ms scroll
     * retry do not keep a finished activity alive; they are dropped once it has been collected.
     */
    private static class FeedbackHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        public static final int LOAD_FEEDBACK_SUCCESS = 1;
        public static final int LOAD_FEEDBACK_FAILED = 2;
        public static final int SEND_FEEDBACK_SUCCESS = 3;
        public static final int SEND_FEEDBACK_FAILED = 4;
        public static final int SMOOTH_SCROLL_TO_POSITION = 5;

        private WeakReference<FeedbackActivity> reference;

        public FeedbackHandler(FeedbackActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Instrumentation brackets each message, so the early return below must also call
            // sufRunMethod.
            NBSRunnableInstrumentation.preRunMethod(this);

            FeedbackActivity activity = reference.get();
            if (activity == null) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }

            switch (msg.what) {
                case LOAD_FEEDBACK_SUCCESS:
                    synchronized (this) {
                        // loadCount counts LOAD_FEEDBACK_SUCCESS deliveries. The first comes from
                        // the local load queued in onCreate, which runs after
                        // loadFeedbackFromServer has already shown the progress bar. So the bar is
                        // hidden only from the second delivery on, which is the server path's.
                        activity.loadCount++;
                        if (activity.loadCount > 1) {
                            activity.setLoadingState(false);
                        }

                        @SuppressWarnings("unchecked")
                        List<FeedbackMessage> messages = (List<FeedbackMessage>) msg.obj;
                        // A null or empty list leaves the current rows as they are. The break
                        // leaves the switch and skips the refresh and the scroll.
                        if (messages == null || messages.isEmpty()) {
                            break;
                        }
                        activity.messages.clear();
                        activity.messages.addAll(messages);
                        activity.adapter.notifyDataSetInvalidated();
                        // Jumps to the bottom only after the first load. For example, 12 stored
                        // messages set scrollPosition to 12, and the scroll runs 200 ms later,
                        // once the list has laid out.
                        if (activity.loadCount == 1) {
                            activity.scrollPosition = activity.adapter.getCount();
                            activity.handler.sendEmptyMessageDelayed(SMOOTH_SCROLL_TO_POSITION, 200);
                        }
                    }
                    break;
                case LOAD_FEEDBACK_FAILED:
                    activity.setLoadingState(false);
                    CxToast.makeText(activity, "").show();
                    break;
                // Both send outcomes only redraw the list. The worker thread has already changed
                // the state on the same message object that the list holds.
                case SEND_FEEDBACK_SUCCESS:
                    activity.adapter.notifyDataSetChanged();
                    break;
                case SEND_FEEDBACK_FAILED:
                    activity.adapter.notifyDataSetChanged();
                    break;
                case SMOOTH_SCROLL_TO_POSITION:
                    activity.scrollToLastPosition();
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Read and written only inside FeedbackHandler; see LOAD_FEEDBACK_SUCCESS.
     */
    private int loadCount = 0;
    private TextView titleView;
    private ProgressBar loadingBar;
    private ImageButton goBackButton;
    private ExtListView messageList;
    private ImageButton addImageButton;
    private EditText messageInput;
    private Button sendButton;
    private RelativeLayout bottomPanel;
    private ImageView cameraButton;
    private ImageView galleryButton;
    private View rootView;
    /**
     * Optional message from the "message" intent extra. Its content fills the input box. If it is
     * a text message with info, its sign and info ride along with the next upload once, and then
     * it is cleared.
     */
    private FeedbackMessage intentMessage;
    private NBSTraceUnit _nbs_trace;

    /**
     * Id of a message whose mark request failed earlier; 0 means there is none, because
     * clearStoredFeedbackId stores 0.
     */
    private int getStoredFeedbackId() {
        return FeedbackPrefs.getReadMarkFailedId(this);
    }

    /**
     * Creates the "images" storage directory if it is missing and returns its path.
     * handleSendResult and compressAndSaveImage write their copies here.
     */
    private String getImageCacheDir() {
        AppStorage storage = AppStorage.getInstance();

        File result = storage.getDirectory2("images");
        if (!result.exists()) {
            result.mkdirs();
        }
        return result.toString();
    }

    /**
     * Must run after onCreate has set imageLoader and intentMessage, because both are used here.
     * The listeners refer to bottomPanel, which is assigned further down, but they only read it
     * later, when events fire.
     */
    private void initView() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Of the two back controls, the image button is hidden. The visible text button finishes
        // directly through onClick, while the image button would go through onBackPressed and
        // close an open preview first.
        goBackButton = (ImageButton) findViewById(com.elnoren.mobile.R.id.ibtnGoBack);
        goBackButton.setVisibility(View.GONE);
        Button backButton = (Button) findViewById(com.elnoren.mobile.R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView) findViewById(com.elnoren.mobile.R.id.tvTitle);
        loadingBar = (ProgressBar) findViewById(com.elnoren.mobile.R.id.pbLoading);
        messageList = (ExtListView) findViewById(com.elnoren.mobile.R.id.elvFeedbackMsg);
        // With these flags, image loading is paused only while the list is flinging, not during a
        // touch scroll.
        messageList.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        messageList.setPullRefreshEnable(false);
        messageList.setPullLoadEnable(false);
        // A touch on the list while typing hides the keyboard and the bottom panel. The touch is
        // consumed, so that tap does not also act on a row.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (messageInput.hasFocus()) {
                    messageInput.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    bottomPanel.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
        addImageButton = (ImageButton) findViewById(com.elnoren.mobile.R.id.ibtnAddImage);
        // Each button gets its own FeedbackClickListener instance; the listener tells them apart
        // by view id.
        addImageButton.setOnClickListener(new FeedbackClickListener());
        messageInput = (EditText) findViewById(com.elnoren.mobile.R.id.etFeedbackMsg);
        if (intentMessage != null) {
            messageInput.setText(intentMessage.getContent());
        }
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    bottomPanel.setVisibility(View.GONE);
                }
            }
        });
        sendButton = (Button) findViewById(com.elnoren.mobile.R.id.btnSendMsg);
        sendButton.setOnClickListener(new FeedbackClickListener());
        bottomPanel = (RelativeLayout) findViewById(com.elnoren.mobile.R.id.rlBottomPanle);
        cameraButton = (ImageView) findViewById(com.elnoren.mobile.R.id.ivFromCamera);
        cameraButton.setOnClickListener(new FeedbackClickListener());
        galleryButton = (ImageView) findViewById(com.elnoren.mobile.R.id.ivFromGallery);
        galleryButton.setOnClickListener(new FeedbackClickListener());

        rootView = findViewById(com.elnoren.mobile.R.id.rlParent);
    }

    private void loadFeedbackFromServer() {
        // The progress bar is shown here, before the local load queued in onCreate is handled; see
        // loadCount in FeedbackHandler.
        setLoadingState(true);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();


            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    // A logged-in user is identified by uid with an empty ssid, a guest by ssid
                    // with an empty uid. Both include lastLoadId and the product id.
                    boolean isLogin = !AccountManager.getInstance().isGuest();
                    String url = isLogin ?
                            String.format(ApiUrls2.GET_FEEDS_URL, AccountManager.getInstance().getAccount().getUid(), "", lastLoadId, AppConfig.PRODUCT_ID) :
                            String.format(ApiUrls2.GET_FEEDS_URL, "", ssid, lastLoadId, AppConfig.PRODUCT_ID);

                    List<FeedbackMessage> messages = FeedbackMessageParser.loadFeedbackMessages(url, isLogin);

                    int lastId = 0;
                    if (messages != null && !messages.isEmpty()) {
                        // Each fetched message is tagged with the account name and school id and
                        // inserted into the DAO, so the list later posted comes from storage with
                        // local and server rows together.
                        for (FeedbackMessage message : messages) {
                            message.setOwner(AccountManager.getInstance().getAccount().getName());
                            message.setSchoolId(AccountManager.getInstance().getAccount().getFid());
                            assignMessageId(message);
                        }
                        // The last element's id becomes the new lastLoadId, and the unread count
                        // resets. If that id is 0 or below, both are left as they were.
                        lastId = messages.get(messages.size() - 1).getId();
                        if (lastId > 0) {
                            lastLoadId = "" + lastId;
                            LogFacade.createWriter().d(TAG, "mLastLoadId : " + lastLoadId);
                            FeedbackPrefs.setLastLoadId(FeedbackActivity.this, lastLoadId);
                            FeedbackPrefs.setUnreadCount(FeedbackActivity.this, 0);
                        }

                        loadLocalMessages();
                    } else {
                        // An empty fetch still posts a success with a null list, so loadCount
                        // advances and the progress bar is hidden, while the rows stay as they
                        // are.
                        handler.obtainMessage(FeedbackHandler.LOAD_FEEDBACK_SUCCESS).sendToTarget();
                    }

                    // Marks the newest fetched id. With nothing fetched, it retries an id whose
                    // earlier mark failed. verifyFeedbackId blocks on the network, which is fine
                    // on this worker thread.
                    int storedId = getStoredFeedbackId();
                    if (lastId > 0) {
                        verifyFeedbackId(lastId);
                    } else if (storedId > 0) {
                        verifyFeedbackId(storedId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including parsing, DAO or network errors, hides the progress
                    // bar and shows a toast through the handler.
                    handler.obtainMessage(FeedbackHandler.LOAD_FEEDBACK_FAILED).sendToTarget();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();

    }

    /**
     * Load feedback from device storage
     */
    private void loadLocalMessages() {
        // Queries by the account's school id and name and runs on the calling thread: the UI
        // thread from onCreate, or the worker thread from loadFeedbackFromServer.
        List<FeedbackMessage> messages = repository.queryMessages(AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getName());
        if (pendingSend) { // message that state equals FeedbackActivity.STATE_SENDING is changed to FeedbackActivity.STATE_FAILED after reopen feedback activity.
            for (FeedbackMessage message : messages) {
                if (message.getState() == FeedbackActivity.STATE_SENDING) {
                    message.setState(FeedbackActivity.STATE_FAILED);
                }
            }
            pendingSend = false;
        }
        // The list is posted, not applied directly, because this may run off the UI thread.
        handler.obtainMessage(FeedbackHandler.LOAD_FEEDBACK_SUCCESS, messages).sendToTarget();
    }

    /**
     * Switches the title between the loading text and the suggestions title, and shows or hides
     * the progress bar to match.
     */
    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            titleView.setText(getString(R.string.in_loaded));
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
            titleView.setText(getString(com.elnoren.mobile.R.string.suggestions));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Any result other than RESULT_OK is ignored. Pick and capture both pass their image to
     * ImagePreviewActivity, whose action names the source, and only the preview result leads to a
     * message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_IMAGE: {
                if (data == null) {
                    return;
                }
                Uri dataUri = data.getData();
                if (dataUri == null) {
                    // A pick result with no data Uri shows a toast and stops.
                    CxToast.makeText(this, "").show();
                    return;
                }
                Intent intent = new Intent(this, ImagePreviewActivity.class).setAction("fromGallery")
                        .setData(dataUri);
                startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
            }
            break;
            case REQUEST_CAPTURE_IMAGE: {
                // Without a recorded path there is no file to preview.
                if (cameraImagePath == null) {
                    return;
                }
                // A file Uri of the path recorded when the camera was launched; the camera itself
                // was given a FileProvider Uri for the same file.
                Uri imgUri = Uri.fromFile(new File(cameraImagePath));
                Intent intent = new Intent(this, ImagePreviewActivity.class).setAction("fromCamera")
                        .setData(imgUri);
                startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
            }
            break;
            case REQUEST_PREVIEW_IMAGE: {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                // Loads the confirmed image asynchronously. Failure and cancel callbacks are
                // empty, so in those cases no message is created.
                imageLoader.loadImage(uri.toString(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                    }

                    @Override
                    public void onLoadingComplete(final String bitmapUri, View iv, final Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }
                        // Scaling, PNG writing and the MediaStore query run on a new worker thread
                        // rather than in the loader callback.
                        new Thread(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                String imagePath = compressAndSaveImage(bitmapUri, bitmap);

                                // A content Uri is resolved to a file path through the MediaStore
                                // DATA column. If the cursor is null or has no row, imagePath
                                // stays the content Uri string.
                                if (imagePath.startsWith("content://")) {
                                    String[] projections = {MediaStore.Images.Media.DATA};
                                    Uri uri = Uri.parse(imagePath);
                                    Cursor cursor = getContentResolver().query(uri, projections, null, null, null);
                                    if (cursor != null) {
                                        if (cursor.moveToFirst()) {
                                            int column_index = cursor.getColumnIndexOrThrow(projections[0]);
                                            cursor.moveToFirst();
                                            imagePath = cursor.getString(column_index);
                                        }
                                        cursor.close();
                                    }

                                } else if (imagePath.startsWith("file://")) {
                                    imagePath = imagePath.substring(7);
                                }
                                // The text after the last slash; with no slash, lastIndexOf gives
                                // -1, so the whole path is used.
                                String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                                // media type 0: image
                                final FeedbackMessage message = buildLocalMessage(0, null, imagePath, imageName);
                                // Appending to the list and starting the send are posted to the UI
                                // thread, because messages is shared with the adapter.
                                handler.post(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        messages.add(message);
                                        adapter.notifyDataSetChanged();
                                        scrollPosition = messages.size();
                                        handler.sendEmptyMessageDelayed(FeedbackHandler.SMOOTH_SCROLL_TO_POSITION, 200L);
                                        sendMessage(message);
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                });
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }).start();
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the adapter's image preview popup if it is showing; only otherwise
        // does it leave the screen.
        PopupWindow popupWindow = adapter != null ? adapter.getPopupWindow() : null;
        if (popupWindow != null && popupWindow.isShowing()) {
            adapter.dismissPreview();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == com.elnoren.mobile.R.id.btnBack) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.activity_feedback);

        // Read before initView, which puts its content into the input box.
        intentMessage = (FeedbackMessage) getIntent().getSerializableExtra("message");
        // The handler, loader and repository must exist before initView and loadLocalMessages,
        // which use them.
        handler = new FeedbackHandler(this);
        imageLoader = ImageLoader.getInstance();
        repository = new FeedbackMessageDao(this);
        preferences = getSharedPreferences("gartetor", MODE_PRIVATE);
        // Defaults to an empty string, which counts as no ssid in every check.
        ssid = preferences.getString(SSID_PREF_KEY, "");
        lastLoadId = FeedbackPrefs.getLastLoadId(this);

        initView();

        messages = new ArrayList<>();
        // The adapter gets the same messages list, so later changes to it only need a notify call.
        // Its send listener lets a row resend a message through sendMessage.
        adapter = new FeedbackMessageAdapter(this, rootView, com.elnoren.mobile.R.layout.item_feedback_msg, messages);
        messageList.setAdapter(adapter);
        adapter.setOnSendListener(new FeedbackMessageAdapter.OnSendListener() {
            @Override
            public void onSend(FeedbackMessage msg) {
                sendMessage(msg);
            }
        });

        // Set just before the first local load, so rows left in SENDING are shown as FAILED.
        pendingSend = true;
        loadLocalMessages();

        // Fetches from the server only for a logged-in user or a guest with a non-blank ssid. A
        // guest without one sees local rows only until a send response provides an ssid.
        boolean lastLoadCheck = !AccountManager.getInstance().isGuest() || (ssid != null && !ssid.trim().equals(""));
        if (lastLoadCheck) {
            loadFeedbackFromServer();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only add instrumentation calls around the superclass calls.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Inserts the message and writes the returned row id back as its local _id. sendMessage treats
     * a returned -1 as a failed insert.
     */
    private int assignMessageId(FeedbackMessage message) {
        int id = repository.insertMessage(message);
        message.set_id(id);
        return id;
    }

    private void storeFeedbackId(int id) {
        FeedbackPrefs.setReadMarkFailedId(this, id);
    }

    /**
     * 0 means no pending id, matching the check storedId > 0 in loadFeedbackFromServer.
     */
    private void clearStoredFeedbackId() {
        storeFeedbackId(0);
    }

    /**
     * A blocking GET to the mark URL. A result of 1 clears the pending id. A null response, a
     * missing or different result, or invalid JSON stores this id, so the next server load retries
     * it. For example, a body without "result" reads as 0, and the id is stored.
     */
    private void verifyFeedbackId(final int id) {
        String url = String.format(ApiUrls2.MARK_FEED_URL, "" + id, AppConfig.PRODUCT_ID);
        String result;
        if (!AccountManager.getInstance().isGuest()) {
            result = HttpUtil2.get(url);
        } else {
            result = HttpUtil2.get(url);
        }
        if (result == null) {
            storeFeedbackId(id);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            int state = json.has("result") ? json.getInt("result") : 0;
            if (state == 1) {
                clearStoredFeedbackId();
            } else {
                storeFeedbackId(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            storeFeedbackId(id);
        }
    }

    /**
     * Builds the multipart form for one message and returns the response body, or null when url or
     * message is null. Exceptions, including network and package lookup failures, reach the
     * caller, sendMessage, which runs this on a worker thread because the request blocks.
     */
    private String uploadFeedback(String url, FeedbackMessage message) throws Exception {
        if (url == null || message == null) {
            return null;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // A logged-in user with a known ssid sends both uid and ssid.
        if (!AccountManager.getInstance().isGuest()) {
            builder.addFormDataPart("uid", AccountManager.getInstance().getAccount().getUid());
        }

        if (ssid != null && ssid.trim().length() > 0) {
            builder.addFormDataPart("ssid", ssid);
        }

        // media type 1: text, 0: image
        if (message.getMediaType() == 1) {
            String content = message.getContent();
            builder.addFormDataPart("content", content == null ? "" : content);
        } else if (message.getMediaType() == 0) {
            File imageFile = new File(message.getImagePath());

            Uri uri = Uri.fromFile(imageFile);
            // The file is sent through UriRequestBody with the MIME type that MediaTypes finds for
            // its Uri.
            builder.addFormDataPart("file", imageFile.getName(), new UriRequestBody(getApplicationContext(), uri, MediaTypes.getMimeType(this, uri)));
        }

        // Device details: OS release, model, app version name and product id.
        builder.addFormDataPart("mobile_os", Build.VERSION.RELEASE);
        builder.addFormDataPart("mobile_product", Build.MODEL);
        builder.addFormDataPart("mobile_app", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        builder.addFormDataPart("productId", "" + AppConfig.PRODUCT_ID);

        // The intent's sign and info are attached once, then cleared, so later uploads from this
        // screen leave them out.
        if (intentMessage != null && intentMessage.getMediaType() == 1 && intentMessage.getInfo() != null) {
            builder.addFormDataPart("sign", intentMessage.getSign() + "");
            builder.addFormDataPart("info", intentMessage.getInfo());
            intentMessage = null;
        }

        // Network label: Wi-Fi sends the type name, mobile sends the subtype name, for example
        // "LTE". Any other type, or no active network, leaves mobile_access out.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        String network = null;
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                network = activeNetworkInfo.getTypeName();
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                network = activeNetworkInfo.getSubtypeName();
            }
        }
        if (network != null) {
            builder.addFormDataPart("mobile_access", network);
        }

        return NetworkClient.newHttpRequest(url)
                .post(builder.build())
                .execute().string();
    }

    /**
     * Handles the add-image, camera, gallery and send buttons, dispatching on view id.
     */
    private class FeedbackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.getId() == com.elnoren.mobile.R.id.ibtnAddImage) {
                bottomPanel.setVisibility(View.GONE);
                // Opens the system picker over external images; the result arrives as
                // REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } else if (v.getId() == com.elnoren.mobile.R.id.ivFromCamera) {
                bottomPanel.setVisibility(View.GONE);


                // If storage read or camera permission is missing, both are requested and the
                // click returns without starting the camera.
                if (ContextCompat.checkSelfPermission(FeedbackActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(FeedbackActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // A timestamped .jpg in the crop helper's cache directory, whose parent directory
                // is created if needed.
                File file = new File(ImageCropHelper.getImageCacheDir(), System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                cameraImagePath = file.getAbsolutePath();
                // The camera app gets a FileProvider content Uri with the authority of application
                // id plus ".appFileProvider", so it can write the file.
                Uri imgUri = FileProvider.getUriForFile(FeedbackActivity.this, AppInfo2.getApplicationId() + ".appFileProvider", file);
                Intent camera_intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                camera_intent.putExtra("orientation", 0);
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                startActivityForResult(camera_intent, REQUEST_CAPTURE_IMAGE);
            } else if (v.getId() == com.elnoren.mobile.R.id.ivFromGallery) {
                // the gallery button has no action of its own
            } else if (v.getId() == com.elnoren.mobile.R.id.btnSendMsg) {
                // Whitespace-only input counts as empty and shows the no-message toast.
                String content = messageInput.getText().toString().trim();
                if (content.equals("")) {
                    CxToast.makeText(FeedbackActivity.this, getString(com.elnoren.mobile.R.string.no_feedback_msg)).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                messageInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // media type 1: text
                FeedbackMessage message = buildLocalMessage(1, content, null, null);
                // The message is shown at once as SENDING. The input is cleared, a scroll to the
                // new last row follows after 200 ms, and the upload then starts in the background.
                messages.add(message);
                messageInput.setText("");
                adapter.notifyDataSetChanged();
                scrollPosition = messages.size();
                handler.sendEmptyMessageDelayed(FeedbackHandler.SMOOTH_SCROLL_TO_POSITION, 200L);
                sendMessage(message);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * A message with _id below 0 has not been stored, as set by buildLocalMessage, so it is
     * inserted first. If that insert fails, a toast appears and nothing is uploaded. A resend from
     * the adapter already has an id, so no second row is inserted.
     */
    private void sendMessage(final FeedbackMessage msg) {
        if (msg.get_id() < 0) {
            if (assignMessageId(msg) == -1) {
                CxToast.makeText(FeedbackActivity.this, "").show();
                return;
            }
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                String responseBody;
                try {
                    responseBody = uploadFeedback(ApiUrls2.UP_FEEDBACK_URL, msg);
                } catch (Exception e) {
                    // An exception or a null body marks the message FAILED, redraws the list and
                    // saves it, so the failure is still there after reopening.
                    msg.setState(FeedbackActivity.STATE_FAILED);
                    handler.obtainMessage(FeedbackHandler.SEND_FEEDBACK_FAILED, msg).sendToTarget();
                    saveMessage(msg);
                    e.printStackTrace();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                if (responseBody == null) {
                    msg.setState(FeedbackActivity.STATE_FAILED);
                    handler.obtainMessage(FeedbackHandler.SEND_FEEDBACK_FAILED, msg).sendToTarget();
                    saveMessage(msg);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }

                // handleSendResult sets the state from the response. If the body has no "result"
                // or cannot be parsed, the state stays SENDING, and the row below is not updated.
                handleSendResult(msg, responseBody);

                // Sent whatever the parsed outcome, since the handler only redraws the list.
                handler.obtainMessage(FeedbackHandler.SEND_FEEDBACK_SUCCESS).sendToTarget();
                if (msg.getState() == FeedbackActivity.STATE_SENT) { // 只存储成功的
                    saveMessage(msg);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Copies by decoding the source with the image loader and writing the bitmap as PNG in its
     * completion callback. It returns before that write happens, and nothing is written if the
     * source is missing, destFile is null, or decoding fails.
     */
    private void copyImageFile(final File targetFile, final File destFile) {
        if (targetFile == null || !targetFile.exists()) {
            return;
        }
        if (destFile == null) {
            return;
        }
        File dir = destFile.getParentFile();
        // Creates the destination's parent directory first.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        imageLoader.loadImage(Uri.fromFile(targetFile).toString(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

            }

            @Override
            public void onLoadingComplete(String bitmapUri, View failReason, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                saveBitmapAsPng(bitmap, destFile);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }
        });
    }

    /**
     * Reads the upload response into the message. A result of 0 marks it FAILED, and any other
     * result marks it SENT and applies the returned fields. Every exception is caught at the end,
     * so fields set before a parse error are kept.
     */
    private void handleSendResult(FeedbackMessage msg, String responseBody) {
        if (msg == null || responseBody == null || responseBody.trim().length() <= 0) {
            return;
        }
        try {
            JSONObject object = new JSONObject(responseBody);
            if (!object.has("result")) {
                return;
            }
            if (object.getInt("result") == 0) {
                msg.setState(FeedbackActivity.STATE_FAILED);
                return;
            } else {
                msg.setState(FeedbackActivity.STATE_SENT);
                if (!object.has("msg")) {
                    return;
                }
                JSONObject msgObj = object.optJSONObject("msg");
                if (msgObj == null || !msgObj.has("")) {
                    return;
                }
                msg.setId(msgObj.getInt(""));
                // Server time and image URL replace the local values when they are present.
                if (msgObj.has("inserttime")) {
                    msg.setTime(msgObj.getLong("inserttime"));
                }
                if (msgObj.has("image")) {
                    msg.setImageUrl(msgObj.getString("image"));
                }
                // When the server returns imageName, the local image is copied into the image
                // cache under that name, and the message path is changed to the copy. A blank
                // name, or one that resolves outside the cache directory, is replaced by the
                // absolute hash of the image URL plus ".png", for example "48213.png".
                if (msgObj.has("imageName")) {
                    msg.setImageName(msgObj.getString("imageName"));
                    String cacheDir = getImageCacheDir();
                    if (cacheDir != null && msg.getImageUrl() != null && msg.getImagePath() != null) {
                        File sourceFile = new File(msg.getImagePath());
                        if (sourceFile.exists() && sourceFile.isFile()) {
                            File destFile;
                            if (msg.getImageName() == null || msg.getImageName().trim().equals("")) {
                                destFile = new File(cacheDir, Math.abs(msg.getImageUrl().hashCode()) + ".png");
                            } else {
                                destFile = new File(cacheDir, msg.getImageName());
                                if (!isInsideDir(new File(cacheDir), destFile)) {
                                    destFile = new File(cacheDir, Math.abs(msg.getImageUrl().hashCode()) + ".png");
                                }
                            }

                            copyImageFile(sourceFile, destFile);
                            scanMediaFile(destFile);
                            msg.setImagePath(destFile.toString());
                        }
                    }
                }
            }

            // An ssid from the response is adopted only when none is known. It is saved with
            // commit, which writes synchronously on this worker thread.
            if (object.has("ssid")) {
                if (ssid == null || ssid.trim().equals("")) {
                    String _ssid = object.getString("ssid");
                    if (_ssid != null && !_ssid.trim().equals("")) {
                        ssid = _ssid;
                        SharedPreferences.Editor e = preferences.edit();
                        e.putString(SSID_PREF_KEY, ssid);
                        e.commit();
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Writes the message's current fields to its stored row; callers ignore the returned value.
     */
    private int saveMessage(FeedbackMessage msg) {
        return repository.updateMessage(msg);
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The base gets a trailing
     * separator, so a file in "/x/images2" does not count as inside "/x/images". An IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps the smaller ratio of the width and height limits. For example, 2560x1440 gives 0.5 for
     * both, so 1280x720; 1600x600 gives 0.8 from width only, so 1280x480; 1000x700 gives 1.0, and
     * the original Uri is returned unchanged. A scaled copy is saved as a timestamped PNG, and its
     * file Uri is returned; if saving fails, the original is returned.
     */
    private String compressAndSaveImage(String originalImagePath, Bitmap bitmap) {
        float scale = 1.0f;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        if (originalWidth > MAX_IMAGE_WIDTH) {
            scale = MAX_IMAGE_WIDTH / (originalWidth * 1.0f);
        }
        if (originalHeight > MAX_IMAGE_HEIGHT) {
            float scale_ = MAX_IMAGE_HEIGHT / (originalHeight * 1.0f);
            if (!(scale_ > scale)) {
                scale = scale_;
            }
        }
        if (scale >= 1.0f) {
            return originalImagePath;
        }
        String cacheDir = getImageCacheDir();
        if (cacheDir == null) {
            return originalImagePath;
        }
        Bitmap scaledBmp = scaleBitmap(bitmap, scale);
        File file = new File(cacheDir, System.currentTimeMillis() + ".png");
        if (saveBitmapAsPng(scaledBmp, file)) {
            if (originalImagePath.indexOf("temp/") > 0 && originalImagePath.startsWith("file://")) {
                File f = new File(originalImagePath.substring(7));
                if (f.exists() && f.isFile()) {
                    if (f.delete()) {
                        scanMediaFile(f);
                    }
                }
            }
            return Uri.fromFile(file).toString();
        } else {
            return originalImagePath;
        }
    }

    /**
     * Creates an unsent message: _id -1 marks it as not yet stored, its state is SENDING, and its
     * time is the device clock. The owner and school id are tagged from the current account, the
     * same way as for fetched messages.
     */
    private FeedbackMessage buildLocalMessage(int mediaType, String content, String imagePath, String imageName) {
        FeedbackMessage message = new FeedbackMessage();
        message.set_id(-1);
        message.setMessageType(1);
        message.setMediaType(mediaType);
        message.setState(STATE_SENDING);
        message.setTime(System.currentTimeMillis());
        message.setContent(content);
        message.setImagePath(imagePath);
        message.setImageName(imageName);
        message.setOwner(AccountManager.getInstance().getAccount().getName());
        message.setSchoolId(AccountManager.getInstance().getAccount().getFid());
        return message;
    }

    /**
     * Scales both sides by the same ratio with filtering, for example 2560x1440 at 0.5 gives
     * 1280x720.
     */
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * Broadcasts a media scanner request for the file, so gallery apps pick up a new file or drop
     * a deleted one.
     */
    private void scanMediaFile(File file) {
        if (file == null) {
            return;
        }
        Uri data = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
        sendBroadcast(intent);
    }

    /**
     * Writes the bitmap as PNG and requests a media scan. PNG is lossless, so the quality argument
     * of 80 has no effect. It returns false for a null argument or on any exception.
     */
    public boolean saveBitmapAsPng(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();
            scanMediaFile(file);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Jumps to scrollPosition and checks again every 200 ms until that row is visible. It stops at
     * once when scrollPosition is 0. For example, with a target of 12 and the last visible row at
     * 8, it selects 12 and tries again 200 ms later.
     */
    private void scrollToLastPosition() {
        if (scrollPosition > 0 && messageList.getLastVisiblePosition() < scrollPosition) {
            messageList.setSelection(scrollPosition);
            handler.sendEmptyMessageDelayed(FeedbackHandler.SMOOTH_SCROLL_TO_POSITION, 200);
        }
    }

}
