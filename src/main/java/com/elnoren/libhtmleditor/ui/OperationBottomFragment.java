/*
 * Bottom bar of the editor: a toggle icon, a footer panel that hosts an OperationFragment tool
 * grid, and a popup that briefly offers the newest photo in the device album. onActivityCreated
 * wires everything together. It opens the preferences, builds the popup, attaches the child grid
 * with the "list_tools" argument list and hides the footer. Clicking the icon runs
 * showPicturePopup and reports the current panel state. openPanel and closePanel switch the icon,
 * the footer visibility and panelState. The album loader exists only between onResume and onPause,
 * so showPicturePopup must run in that window.
 */
package com.elnoren.libhtmleditor.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.RecentImagePopup;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.event4.PanelState;

@NBSInstrumented
public class OperationBottomFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values of panelState, and the values passed to PanelStateListener.onPanelStateChanged.
     */
    public final static int STATE_CLOSED = 0;
    public final static int STATE_OPEN = 2;
    /**
     * Name of the private preferences file that holds the time of the last photo already offered.
     */
    private static final String RECENT_PICTURE = "recent_picture";
    private final static String LAST_PICTURE_TIME = "last_picture_time";

    /**
     * Runs the delayed open, show and dismiss steps on the looper of the thread that created the
     * fragment.
     */
    public Handler delayHandler = new Handler();
    public SharedPreferences prefs;
    public ChatExpressionCallback listener;
    /**
     * Stays STATE_CLOSED until the delayed step in openPanel runs; closePanel sets it back
     * immediately.
     */
    public int panelState = STATE_CLOSED;
    public OperationFragment operationFragment;
    public ImageView operationIcon;
    public View footerPanel;
    public PictureSelectListener pictureListener;
    public PanelStateListener panelListener;
    public RecentImagePopup popupWindow;
    public AlbumBucketLoader albumHelper;
    /**
     * Replaced in onActivityCreated by the "list_tools" argument list, which may be null.
     */
    public List<String> resList = new ArrayList<>();
    /**
     * Both flags start false. The PanelState events in openPanel and closePanel are posted only
     * while isShowTip is true and isShownTip is false.
     */
    public boolean isShowTip = false;
    public boolean isShownTip = false;
    public NBSTraceUnit traceUnit;

    /**
     * Stores the callback and, once the child grid exists, hands it on. A listener set before
     * onActivityCreated is applied there by calling this again.
     */
    public void setAttachListener(ChatExpressionCallback listener) {
        this.listener = listener;
        if (operationFragment != null) {
            operationFragment.setListener(listener);
        }
    }

    public void setPictureListener(PictureSelectListener pictureListener) {
        this.pictureListener = pictureListener;
    }

    public void setPanelListener(PanelStateListener panelListener) {
        this.panelListener = panelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.OperationBottomFragment", container);
        // Inflated without a parent, so the root's layout params come from the container the
        // fragment manager adds it to.
        View view = inflater.inflate(R.layout.fra_operation_bottom, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.OperationBottomFragment");
        return view;
    }

    /**
     * Must run before onActivityCreated, which dereferences both views.
     */
    public final void initView(View root) {
        operationIcon = root.findViewById(R.id.iv_operation);
        footerPanel = root.findViewById(R.id.fl_footer_panel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity() must be non-null here, which holds after the activity is created.
        prefs = getActivity().getSharedPreferences(RECENT_PICTURE, Context.MODE_PRIVATE);
        popupWindow = new RecentImagePopup(getActivity());

        operationFragment = new OperationFragment();
        // The child first receives a copy of this fragment's arguments reference. The bundle built
        // below then replaces it with one that holds only the tool list.
        operationFragment.setArguments(getArguments());
        // Re-applies any callback stored before the child existed.
        setAttachListener(listener);

        // Allows the commit even after state is saved, so the transaction can be lost on a restore
        // instead of throwing.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, operationFragment).commitAllowingStateLoss();
        operationIcon.setOnClickListener(this);
        // The panel starts hidden, matching STATE_CLOSED.
        footerPanel.setVisibility(View.GONE);

        // Forwards a tap on the popup's image path to the picture listener, if one is set.
        popupWindow.setListener(new RecentImagePopup.ImageSelectListener() {
            @Override
            public void onImageSelected(String path) {
                if (pictureListener != null) {
                    pictureListener.onPictureSelected(path);
                }
            }
        });
        // getArguments() must be non-null or this line throws. A missing "list_tools" key gives
        // null, which OperationFragment treats as "show the default tools".
        resList = getArguments().getStringArrayList("list_tools");

        if (operationFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list_tools", (ArrayList<String>) resList);
            operationFragment.setArguments(bundle);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the toggle icon is handled. The state is reported as it is; this click does not
        // open or close the panel.
        if (v == operationIcon) {
            showPicturePopup();
            if (panelListener != null) {
                panelListener.onPanelStateChanged(panelState);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Returns 0 when nothing was saved yet, so the first recent photo always passes the "already
     * offered" check.
     */
    public long getLastPictureTime() {
        return prefs.getLong(LAST_PICTURE_TIME, 0);
    }

    public void saveLastPictureTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_PICTURE_TIME, time);
        // commit() writes synchronously; its success result is ignored.
        editor.commit();
    }

    public void closePanel() {
        // Resets the grid to its first page so the next open starts there.
        operationFragment.setCurrentItem(0);
        operationIcon.setImageResource(R.drawable.note_panel_open);
        footerPanel.setVisibility(View.GONE);
        panelState = STATE_CLOSED;
        if (isShowTip && !isShownTip) {
            EventBus.getDefault().post(new PanelState(false));
        }
    }

    public void openPanel() {
        // Hides the keyboard first. The panel is shown 50 ms later, and panelState only becomes
        // STATE_OPEN then.
        ImageLoader2.hideSoftInput(getActivity(), footerPanel);
        delayHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                operationFragment.setCurrentItem(0);
                operationIcon.setImageResource(R.drawable.note_panel_close);
                footerPanel.setVisibility(View.VISIBLE);
                panelState = STATE_OPEN;
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 50);

        // Posted at once, before the delayed show has run.
        if (isShowTip && !isShownTip) {
            EventBus.getDefault().post(new PanelState(true));
        }
    }

    /**
     * Offers a photo at most once. It must be newer than the saved time and taken within the last
     * ten minutes (600,000 ms). Example: saved time 1000 and photo time 1000 → return; photo taken
     * 11 minutes ago → return.
     */
    public void showPicturePopup() {
        // albumHelper is null before the first onResume, so this needs a resumed fragment.
        AlbumItem mediaItem = albumHelper.getLatestItem(getActivity());
        if (mediaItem == null) {
            return;
        }
        long lastPictureTime = getLastPictureTime();
        if (mediaItem.getTokenTime() <= lastPictureTime) {
            return;
        }
        // only offer pictures taken within the last ten minutes
        if (System.currentTimeMillis() - mediaItem.getTokenTime() > 10 * 60 * 1000) {
            return;
        }
        // Saved before the path check, so a photo with an empty path is still marked as offered
        // and is not tried again.
        saveLastPictureTime(mediaItem.getTokenTime());
        String path = mediaItem.getMediaPath();
        if (StringUtils3.isEmpty(path)) {
            path = mediaItem.getMediaPath();
        }
        if (StringUtils3.isEmpty(path)) {
            return;
        }

        Glide.with(getActivity()).load(path).into(popupWindow.imageView);
        popupWindow.bindClick(path);

        // Shows the popup 300 ms later, anchored at the bottom-left of the root view. It sits 12
        // dp in from the left and at the footer height plus 55 dp up, and is registered with
        // PopupManager.
        delayHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Skips the show if the activity is gone or the view was destroyed during the
                // delay.
                if (ImageLoader2.isActivityDestroyed(getActivity()) == true || getView() == null) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                int offsetY = (int) (footerPanel.getHeight() + DimensionUtils.dpToPx(getActivity(), 55));
                int offsetX = (int) DimensionUtils.dpToPx(getActivity(), 12);
                popupWindow.showAtLocation(getView(), Gravity.LEFT | Gravity.BOTTOM, offsetX, offsetY);
                PopupManager.getInstance().addPopup(popupWindow);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300);

        // Dismisses the popup 5300 ms after the call, so it stays up about five seconds after
        // appearing.
        delayHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (ImageLoader2.isActivityDestroyed(getActivity()) == true) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                popupWindow.dismiss();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 5300);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // The loader is released here and a fresh one is built in onResume, so the two must stay
        // paired.
        albumHelper.release();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.OperationBottomFragment");
        super.onResume();
        albumHelper = new AlbumBucketLoader(getContext());
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.OperationBottomFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.libhtmleditor.ui.OperationBottomFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.libhtmleditor.ui.OperationBottomFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Receives STATE_CLOSED or STATE_OPEN when the toggle icon is clicked.
     */
    public interface PanelStateListener {
        public void onPanelStateChanged(int panelState);
    }

    /**
     * Receives the path of the photo tapped in the recent-image popup.
     */
    public interface PictureSelectListener {
        public void onPictureSelected(String uri);
    }
}
