package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.group.TopicImage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The pictures (or videos) of a chat ("conversationId" argument) in a grid, newest first, under a
 * label per month. Pages of older messages are read as the grid is scrolled to its end; the
 * subclass picks the messages (queryMessages, from lastMsgTime back), turns each into an item
 * (buildItemBean, null to leave it out) and opens a tapped item.
 */
public abstract class ChatRecordSearchByPicOrVideoFragment extends Fragment implements ChatRecordSearchByPicAdapter.OnItemClickListener {
    private static final int COLUMNS = 4;

    public TitleBarView titleBar;
    public EMConversation conversation;
    /** The time the next page is read back from; the newest message's time plus one to start. */
    public long lastMsgTime = Long.MAX_VALUE;
    /** The pictures shown, in grid order, for the viewer. */
    public List<TopicImage> topicImages = new ArrayList<>();

    private final List<ChatRecordSearchByPicItemBean> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView noDataView;
    private ChatRecordSearchByPicAdapter adapter;
    private boolean loading;
    private boolean hasMore = true;
    private String lastLabel;

    public abstract ChatRecordSearchByPicItemBean buildItemBean(EMMessage message);

    public abstract List<EMMessage> queryMessages();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_record_search_by_pic, container, false);
        titleBar = view.findViewById(R.id.viewTitleBar);
        recyclerView = view.findViewById(R.id.rvMedia);
        noDataView = view.findViewById(R.id.tvNoData);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String conversationId = bundle == null ? null : bundle.getString("conversationId");
        if (!TextUtils.isEmpty(conversationId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        }
        if (conversation == null) {
            getActivity().finish();
            return;
        }
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.leftButton.setOnClickListener(v -> getActivity().onBackPressed());
        adapter = new ChatRecordSearchByPicAdapter(items, this);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position).getItemType() == ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL ? COLUMNS : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (!rv.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
    }

    /** Reads the next page of older messages off the main thread and adds its items. */
    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        new Thread(() -> {
            final List<EMMessage> messages = queryMessages();
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                loading = false;
                if (!isAdded()) {
                    return;
                }
                addPage(messages);
            });
        }, "ChatRecordSearchByPic").start();
    }

    private void addPage(List<EMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            hasMore = false;
        } else {
            List<EMMessage> newestFirst = new ArrayList<>(messages);
            newestFirst.sort((a, b) -> Long.compare(b.getMsgTime(), a.getMsgTime()));
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
            for (EMMessage message : newestFirst) {
                lastMsgTime = Math.min(lastMsgTime, message.getMsgTime());
                ChatRecordSearchByPicItemBean item = buildItemBean(message);
                if (item == null) {
                    continue;
                }
                String label = monthFormat.format(new Date(message.getMsgTime()));
                if (!label.equals(lastLabel)) {
                    ChatRecordSearchByPicItemBean labelItem = new ChatRecordSearchByPicItemBean();
                    labelItem.setItemType(ChatRecordSearchByPicItemBean.ItemType.TYPE_LABEL);
                    labelItem.setLabel(label);
                    labelItem.setMsgTime(message.getMsgTime());
                    items.add(labelItem);
                    lastLabel = label;
                }
                items.add(item);
                if (item.getImage() != null) {
                    topicImages.add(item.getImage());
                }
            }
            adapter.notifyDataSetChanged();
        }
        noDataView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
