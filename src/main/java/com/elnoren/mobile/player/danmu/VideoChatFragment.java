/*
 * Shows a video's chat as a list with a send bar below it. It observes ChatRoomHelper's danmaku
 * LiveData and copies each update, sorted by time, into the messages list it shares with
 * VideoChatAdapter. Tapping a selected row passes that message to the player callback's
 * addDanmaku. Sending a message stamps it with the player's current time, taken from the callback.
 * The NBS calls around each lifecycle method report the fragment's lifecycle to that
 * instrumentation library.
 */
package com.elnoren.mobile.player.danmu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.DanmakuModel;
import com.elnoren.mobile.player.DanmakuPlayerCallback;
import com.elnoren.mobile.player.danmu.view.SendDanmuView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class VideoChatFragment extends BaseFragment {

    //弹幕列表
    public RecyclerView recyclerView;
    //发送弹幕
    public SendDanmuView sendDanmuView;

    public VideoChatAdapter adapter;

    /**
     * This list is never reassigned, only cleared and refilled, so the adapter built in initView
     * always sees the current contents.
     */
    public List<DanmakuModel> messages = new ArrayList<>();

    /**
     * Optional and may be null. Without it, taps on a selected row do nothing and sent messages
     * get time 0.
     */
    public DanmakuPlayerCallback callback;



    public VideoChatFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.player.danmu.VideoChatFragment", container);
        View view = inflater.inflate(R.layout.layout_video_chat, null);

        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.player.danmu.VideoChatFragment");
        return view;
    }

    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rvChat);
        // Rows are laid out in a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoChatAdapter(getContext(), messages);
        adapter.setClickListener(new VideoChatAdapter.DanmakuClickListener() {
            @Override
            public void onDanmakuClick(DanmakuModel danmuItem) {
                if(callback != null) {
                    callback.addDanmaku(danmuItem);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        sendDanmuView = view.findViewById(R.id.sendBar);
        sendDanmuView.setSendDanmuBarListener(new SendDanmuView.OnSendDanmuListener() {
            @Override
            public void onSend(String danmu, boolean isBigSmile) {
                // Stays 0 when no callback is set.
                long sendTime = 0;
                if(callback != null) {
                    sendTime = callback.getTime();//得到播放器的时间
                }
                // The message is sent through ChatRoomHelper with the player time; the list only
                // updates later, when the LiveData changes.
                ChatRoomHelper.getInstance(getContext()).sendDanmaku(getContext(), sendTime, danmu);
            }
        });
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //监听弹幕
        LiveData<List<DanmakuModel>> data = ChatRoomHelper.getInstance(getContext()).getDanmakuList();
        // Observing with the view's lifecycle owner ties the subscription to the view's lifecycle,
        // not to the fragment's lifecycle.
        data.observe(getViewLifecycleOwner(), new Observer<List<DanmakuModel>>() {
            @Override
            public void onChanged(@Nullable List<DanmakuModel> danmakuModels) {
                updateMessages(danmakuModels);
            }
        });
        // Fills the list right away from the current value; any later repeat delivery is harmless
        // because updateMessages clears first.
        updateMessages(data.getValue());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onViewCreated refills the list from the LiveData's current value.
        messages.clear();
    }

   public void setCallback(DanmakuPlayerCallback callback) {
       this.callback = callback;
   }

    /**
     * A null update is ignored, so the list on screen stays as it was.
     */
    public final void updateMessages(List<DanmakuModel> messages) {

        if(messages != null) {
            this.messages.clear();
            // The caller's list is sorted in place, so the list held by the LiveData is reordered
            // too.
            sortByTime(messages);
            this.messages.addAll(messages);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts in ascending order of time. Collections.sort is stable, so messages with equal times
     * keep their arrival order; for example, times 5, 2, 5 become 2, 5, 5.
     */
    public final void sortByTime(List<DanmakuModel> messages) {
        if(messages != null && !messages.isEmpty()) {
            Collections.sort(messages, new Comparator<DanmakuModel>() {
                @Override
                public int compare(DanmakuModel lhs, DanmakuModel rhs) {
                    if(lhs.getTime() == rhs.getTime()) return 0;
                    if(lhs.getTime() > rhs.getTime()) return 1;
                    return -1;
                }
            });
        }
    }


    @Override
    public void onStart() {
        // Reports the session start before super.onStart and the end of start after it, so the
        // instrumentation measures the framework's start work.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.player.danmu.VideoChatFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.player.danmu.VideoChatFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.player.danmu.VideoChatFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.player.danmu.VideoChatFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // The visibility hint is reported before super.setUserVisibleHint is called.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }




}
