package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.notify.widget.ViewNoticeBody;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicReply;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;

import app.net2.Resource2;
import notice.db.NoticeDao2;
import noticeevent.NoticeCollectRefreshEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * One notice, opened from the notice lists, attachments and links (NoticeBodyActivity): loads it
 * by "noticeId" (with "sendTag" and "idCode" where the opener has them) and shows it in a
 * ViewNoticeBody. "mode" (CommonConstants.EXTRA_MODE) tells a notice opened for a topic
 * discussion or homework from a plain one; only a plain one gives the loaded notice back.
 * Its read count opens the readers; its praise button praises it or takes the praise back; Collect puts it in the
 * collected notices (NoticeCollectListActivity) or takes it out; Reply opens the reply editor
 * (NoticeReplyEditorActivity), and the notice's replies are listed under it.
 */
public class ShowNoticeFragmentNew extends BaseFragment {
    public int noticeId;
    public int sendTag;
    public String idCode;
    public int mode;
    public NoticeInfo notice;
    public ViewNoticeBody noticeBody;
    public Button collectButton;
    public Button replyButton;
    public LinearLayout repliesView;
    public static final int REQUEST_REPLY = 1;
    public NoticeViewModel viewModel;

    public static ShowNoticeFragmentNew newInstance(Bundle args) {
        ShowNoticeFragmentNew fragment = new ShowNoticeFragmentNew();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        noticeId = args.getInt("noticeId");
        sendTag = args.getInt("sendTag");
        idCode = args.getString("idCode");
        mode = args.getInt(CommonConstants.EXTRA_MODE, CommonConstants.MODE_DEFAULT);
        ScrollView scrollView = new ScrollView(getContext());
        noticeBody = new ViewNoticeBody(getContext());
        noticeBody.setNoticeBodyListener(new ViewNoticeBody.NoticeBodyListener() {
            @Override
            public void onReaderCountClick() {
                openReaders();
            }

            @Override
            public void onUnreadReminderClick() {
            }

            @Override
            public void onPraiseClick() {
                praise();
            }

            @Override
            public void onReplyOrderClick() {
            }

            @Override
            public void onLoadAllClick() {
            }

            @Override
            public void onEditClick() {
            }

            @Override
            public void onRecallClick() {
            }
        });
        collectButton = new Button(getContext());
        collectButton.setText(R.string.notice_collect);
        collectButton.setOnClickListener(v -> collect());
        replyButton = new Button(getContext());
        replyButton.setText(R.string.notice_reply);
        replyButton.setOnClickListener(v -> openReplyEditor());
        LinearLayout actions = new LinearLayout(getContext());
        actions.addView(collectButton);
        actions.addView(replyButton);
        repliesView = new LinearLayout(getContext());
        repliesView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(actions, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(noticeBody, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(repliesView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        loadNotice();
    }

    public void loadNotice() {
        viewModel.getNoticeMsg(sendTag, noticeId + "", idCode, null, "1").observe(getViewLifecycleOwner(), new Observer<Resource2<TMsg<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> resource) {
                if (resource == null || !resource.isSuccess() || resource.data == null) {
                    return;
                }
                TMsg<NoticeInfo> msg = resource.data;
                if (msg.getResult() == 1 && msg.getMsg() != null) {
                    notice = msg.getMsg();
                    noticeBody.setData(notice);
                    collectButton.setText("1".equals(notice.getCollect()) ? R.string.notice_uncollect : R.string.notice_collect);
                    loadReplies();
                } else {
                    CxToast.makeText(getContext(), msg.getErrorMsg()).show();
                }
            }
        });
    }

    /** Praises the notice itself (type 0) or takes the praise back, then shows it as the server now keeps it. */
    public void praise() {
        if (notice == null) {
            return;
        }
        viewModel.praise("0", noticeId + "", notice.getIsPraise() == 0 ? "1" : "0").observe(getViewLifecycleOwner(), new Observer<Resource2<TData<PraiseResult>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<PraiseResult>> resource) {
                if (resource == null || !resource.isSuccess() || resource.data == null) {
                    return;
                }
                if (resource.data.getResult() == 1) {
                    loadNotice();
                } else {
                    CxToast.makeText(getContext(), resource.data.getErrorMsg()).show();
                }
            }
        });
    }

    /**
     * Collects the notice or takes it out of the collection; the device's copy, which the collected list shows, is
     * marked the same, and that list reloads.
     */
    public void collect() {
        if (notice == null) {
            return;
        }
        boolean collect = !"1".equals(notice.getCollect());
        viewModel.collectNotice(notice.getIdCode(), collect ? "1" : "0").observe(getViewLifecycleOwner(), resource -> {
            if (resource == null || !resource.isSuccess() || resource.data == null) {
                return;
            }
            if (resource.data.getResult() != 1) {
                CxToast.makeText(getContext(), resource.data.getErrorMsg()).show();
                return;
            }
            NoticeDao2 dao = NoticeDao2.getInstance(getContext());
            NoticeInfo kept = dao.findById(notice.getId(), notice.getSendTag());
            if (kept != null) {
                kept.setCollect(collect ? "1" : "0");
                kept.setCollectTime(System.currentTimeMillis());
                dao.saveNotice(kept);
            }
            EventBus.getDefault().post(new NoticeCollectRefreshEvent());
            loadNotice();
        });
    }

    /** The notice's replies, oldest first, one line each: who replied and what. */
    public void loadReplies() {
        viewModel.getReplies(noticeId + "", notice.getIdCode(), "", "50", "0", "", "").observe(getViewLifecycleOwner(), resource -> {
            if (resource == null || !resource.isSuccess() || resource.data == null || resource.data.getData() == null
                    || resource.data.getData().getList() == null) {
                return;
            }
            repliesView.removeAllViews();
            for (TopicReply reply : resource.data.getData().getList()) {
                TextView line = new TextView(getContext());
                line.setText(reply.getCreater_name() + ": " + reply.getContent());
                repliesView.addView(line);
            }
        });
    }

    /** The reply editor takes the notice from the cache; a sent reply brings the replies in again. */
    public void openReplyEditor() {
        if (notice == null) {
            return;
        }
        TempObjectCache.getInstance().putObject("noticeInfo", notice);
        Intent intent = new Intent(getActivity(), NoticeReplyEditorActivity.class);
        intent.putExtra("args", new Bundle());
        startActivityForResult(intent, REQUEST_REPLY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPLY && resultCode == android.app.Activity.RESULT_OK && notice != null) {
            loadReplies();
        }
    }

    /** The read count opens who read the notice and who not yet (NoticeReadersActivity takes it from the cache). */
    public void openReaders() {
        if (notice == null) {
            return;
        }
        TempObjectCache.getInstance().putObject("notice", notice);
        startActivity(new Intent(getActivity(), NoticeReadersActivity.class));
    }

    /**
     * true lets the screen close; the notice shows nothing that takes the back press first.
     */
    public boolean onBackPressed() {
        return true;
    }

    public void hideKeyboard7() {
        if (getView() != null) {
            KeyboardUtils.hideSoftInput(getView());
        }
    }

    public boolean isDefaultType() {
        return mode == CommonConstants.MODE_DEFAULT;
    }

    /** The notice's id and, once loaded, the notice as it now stands, so the opener can update its row. */
    public Intent getResultIntent() {
        Intent data = new Intent();
        data.putExtra("noticeId", noticeId);
        if (notice != null) {
            data.putExtra("noticeInfo", notice);
        }
        return data;
    }
}
