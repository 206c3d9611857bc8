package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.util.ArrayList;
import java.util.List;
import chat.listener2.SearchPresenter;

// The fragment's loader callbacks and the handlers that update the dynamic list
// after an attention, contact, note, topic or shield change.
@NBSInstrumented
public class AttentionDynamicListFragment extends MainPageBaseFragment implements View.OnClickListener, NoteListTitleBar.NoteGroupListener, NightModeHelper.NightModeListener, SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener, ShareDynamicRecommendItemProvider.OnLoadMoreListener, SwipeRecyclerView.g_2 {

    public static final int REQUEST_CODE_DYNAMIC = 65320;
    public ShareDynamicListAdapterNew adapter;

    public ImageView backToTopButton;
    public View loadingView;
    public SqliteNoteDao noteDao;
    public int pageNumber = 1;

    public int listType = 1;

    public static final int LOADER_ID_NOTE = 18;

    // Type 1 is a topic, type 2 a note.
    public final void togglePraise(DynamicDataInfo dynamicDataInfo) {
        // Any other type value is ignored and nothing is toggled.
        int type = dynamicDataInfo.getType();
        if (type == 1) {
            togglePraiseTopic(dynamicDataInfo.getTopic());
        } else if (type == 2) {
            togglePraiseNote(dynamicDataInfo.getNote());
        }
    }

    public final class NoteRefreshCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public NoteRefreshCallback() {
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            // Each callback only builds a loader for its own id and returns null for any other id.
            if (id == LOADER_ID_NOTE) {
                return new MsgLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> msg) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            // Destroy the loader before handling the result. Loaders with the same id reuse their
            // last result, so the next refresh with id LOADER_ID_NOTE would otherwise deliver this
            // stale message instead of starting a new load.
            lm.destroyLoader(LOADER_ID_NOTE);
            // A null message or a result other than 1 is ignored silently here. The topic and
            // other callbacks dereference msg without this null check.
            if (msg != null && msg.getResult() == 1) {
                DynamicDataInfo result = msg.getMsg();
                if (result == null)
                    return;

                int code = result.getType();
                List<Parcelable> dynamicDataInfoList = getDynamicList(AttentionDynamicListFragment.this);
                for (Parcelable o : dynamicDataInfoList) {
                    if (o instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) o;
                        // Type 2 marks a note. Entries are matched by cid, and only the first
                        // match is replaced.
                        if (code == 2 && info.getType() == 2) {
                            Note note1 = info.getNote();
                            if (note1 != null && result.getNote() != null) {
                                if (StringUtils3.isEqual(note1.getCid(), result.getNote().getCid())) {
                                    // The refreshed note has no local flower data or opened state,
                                    // so both are copied from the entry being replaced. Without
                                    // this, praise data and the expanded state would reset after
                                    // the refresh.
                                    result.getNote().setFlowerData(info.getNote().getFlowerData());
                                    result.getNote().setOpenedState(info.getNote().getOpenedState());
                                    info.setNote(result.getNote());
                                    if (getAdapter(AttentionDynamicListFragment.this) != null) {
                                        getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    public final class TopicRefreshCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public String topicId;

        public TopicRefreshCallback(String id) {
            this.topicId = id;
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 19) {
                return new MsgLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> msg) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            // Loader 19 is destroyed first for the same reason, so the next topic refresh builds a
            // fresh loader.
            lm.destroyLoader(19);
            if (msg.getResult() == 1) {
                DynamicDataInfo result = msg.getMsg();
                // A result without both a topic and a circle is dropped, and the existing entry is
                // left as it is.
                if (result != null && result.getTopic() != null && result.getCircle() != null) {
                    int code = result.getType();
                    for (int i = 0; i < getDynamicList(AttentionDynamicListFragment.this).size(); i++) {
                        Object dynamic = getDynamicList(AttentionDynamicListFragment.this).get(i);
                        if (dynamic instanceof DynamicDataInfo) {
                            DynamicDataInfo info = (DynamicDataInfo) dynamic;
                            // Only a topic result replaces a topic entry; a type mismatch on
                            // either side leaves the list unchanged.
                            if (code == 1 && info.getType() == 1) {
                                Topic topic = info.getTopic();
                                // The topic id is compared as a string, because topicId arrives as
                                // a String and topic.getId() is concatenated into one.
                                if (topic != null && StringUtils3.isEqual(topicId, "" + topic.getId())) {
                                    // Swap the entry in place: remove the old topic and insert the
                                    // fresh result at the same index, so the topic keeps its
                                    // position in the list. The method returns at once, so only
                                    // the first matching topic is replaced.
                                    getDynamicList(AttentionDynamicListFragment.this).remove(dynamic);
                                    getDynamicList(AttentionDynamicListFragment.this).add(i, result);
                                    if (getAdapter(AttentionDynamicListFragment.this) != null) {
                                        getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    public class AttentionToggleCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public Boolean attention;

        public DynamicDataInfo dynamicInfo;

        public AttentionToggleCallback(DynamicDataInfo info, Boolean flag) {
            this.dynamicInfo = info;
            this.attention = flag;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == 34) {
                return new MsgLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> msg) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(34);
            // The loading indicator is hidden whatever the result, so a failed request does not
            // leave it on screen.
            loadingView.setVisibility(View.GONE);
            if (msg.getResult() == 1) {

                int focus = 0;
                // The boolean flag is turned into the server's 0/1 form; 1 means attending.
                // Auto-unboxing throws if the flag passed in was null.
                if (attention) {
                    focus = 1;
                }
                List<Parcelable> dynamicDataInfoList = getDynamicList(AttentionDynamicListFragment.this);
                for (Parcelable cInfo : dynamicDataInfoList) {
                    if (cInfo instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) cInfo;
                        if (info.getType() == 1) {
                            // Every topic entry in the same circle gets the new attention state,
                            // not only the entry that was tapped.
                            if (info.getCircle().getId().equals(dynamicInfo.getCircle().getId())) {
                                info.getCircle().setAttention(focus);
                            }
                        }
                    }
                }

                // List types 6 and 7 are not just redrawn. The list is cleared and reloaded from
                // the first page, presumably because their contents depend on the attention state
                // that just changed. Every other type only redraws in place.
                if (!(listType == 6 || listType == 7)) {
                    getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                } else {
                    // Reset the paging state before reloading: page 1, more data allowed, load
                    // state 0, and an empty index id and update time. Together these make the
                    // reload start from the top instead of continuing from the old cursor.
                    setDynamicList(AttentionDynamicListFragment.this, new ArrayList<>());
                    getAdapter(AttentionDynamicListFragment.this).setData(getDynamicList(AttentionDynamicListFragment.this));
                    pageNumber = 1;
                    getAdapter(AttentionDynamicListFragment.this).setHasMoreData(true);

                    setLoadState(AttentionDynamicListFragment.this, 0);
                    setIndexId(AttentionDynamicListFragment.this, "");
                    setIndexUpdateTime(AttentionDynamicListFragment.this, "");
                    logMessage("--------SetSpecialFocusGroupCallBack-----------");
                    reloadDynamicList(AttentionDynamicListFragment.this);
                }
            } else {
                // A blank server error falls back to a fixed message, so the toast never shows
                // empty text.
                String msgContent = msg.getErrorMsg();
                if (StringUtils3.isBlank(msgContent))
                    msgContent = "加载失败了，稍候再试吧";
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), msgContent).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }

    public class ContactTopCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public ContactPersonInfo contactInfo;

        public ContactTopCallback(ContactPersonInfo info) {
            this.contactInfo = info;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == 33) {
                return new MsgLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> msg) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(33);
            loadingView.setVisibility(View.GONE);
            if (msg.getResult() == 1) {
                // A topsign of 1 marks the contact as top locally; any other value clears the
                // mark. The local contacts store is updated only after the server call succeeds.
                if (contactInfo.getTopsign() == 1) {
                    getContactsManager(AttentionDynamicListFragment.this).markTop(contactInfo.getUid());
                } else {
                    getContactsManager(AttentionDynamicListFragment.this).clearTopSign(contactInfo.getUid());
                }

                // This mirrors the attention callback: list types 6 and 7 reload from scratch, and
                // other types only redraw.
                if (!(listType == 6 || listType == 7)) {
                    getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                } else {
                    setDynamicList(AttentionDynamicListFragment.this, new ArrayList<>());
                    getAdapter(AttentionDynamicListFragment.this).setData(getDynamicList(AttentionDynamicListFragment.this));
                    pageNumber = 1;
                    getAdapter(AttentionDynamicListFragment.this).setHasMoreData(true);

                    setLoadState(AttentionDynamicListFragment.this, 0);
                    setIndexUpdateTime(AttentionDynamicListFragment.this, "");
                    setIndexId(AttentionDynamicListFragment.this, "");
                    logMessage("--------SetSpecialFocusCallBack-----------");
                    reloadDynamicList(AttentionDynamicListFragment.this);
                }
            } else {
                String msgContent = msg.getErrorMsg();
                if (StringUtils3.isBlank(msgContent))
                    msgContent = "加载失败了，稍候再试吧";
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), msgContent).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }

    public class TopicDeleteCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public DynamicDataInfo dynamicInfo;

        public TopicDeleteCallback(DynamicDataInfo info) {
            this.dynamicInfo = info;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == 5) {
                return new DepDataLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(5);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // The group cache is cleared after a successful delete, so cached group data does
                // not keep showing the deleted topic.
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), data.getMsg()).show();
                // Removal relies on the equality of the held DynamicDataInfo instance. If the list
                // was rebuilt since then, this may remove nothing.
                getDynamicList(AttentionDynamicListFragment.this).remove(dynamicInfo);
                getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                // The host fragment is told about the deletion only after the local list has been
                // updated.
                onTopicDeleted(AttentionDynamicListFragment.this);

            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isBlank(msg))
                    msg = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    public class GroupVisibleCancelCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public DynamicDataInfo dynamicInfo;

        public GroupVisibleCancelCallback(DynamicDataInfo info) {
            this.dynamicInfo = info;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == 6) {
                return new DepDataLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(6);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), data.getMsg()).show();
                for (int i = 0; i < getDynamicList(AttentionDynamicListFragment.this).size(); i++) {
                    Object dynamic = getDynamicList(AttentionDynamicListFragment.this).get(i);
                    if (dynamic instanceof DynamicDataInfo) {
                        DynamicDataInfo info1 = (DynamicDataInfo) dynamic;
                        if (info1.getType() == 1) {
                            if (StringUtils3.isEqual(info1.getCircle().getId(), dynamicInfo.getCircle().getId())) {
                                getDynamicList(AttentionDynamicListFragment.this).remove(info1);
                                // Step the index back after a removal. The next element has
                                // shifted into slot i, and without this it would be skipped, so
                                // two adjacent posts from the same circle would leave one behind.
                                i--;
                            }
                        }
                    }
                }
                // If hiding this circle emptied the list, reload page 1 with a cleared cursor.
                // That avoids an empty screen while more pages may still exist.
                if (getDynamicList(AttentionDynamicListFragment.this).isEmpty()) {
                    setDynamicList(AttentionDynamicListFragment.this, new ArrayList<>());
                    getAdapter(AttentionDynamicListFragment.this).setData(getDynamicList(AttentionDynamicListFragment.this));
                    pageNumber = 1;
                    setLoadState(AttentionDynamicListFragment.this, 0);
                    // Unlike the attention and contact paths, this reset also sets the page index
                    // back to 1.
                    setPageIndex(AttentionDynamicListFragment.this, 1);
                    getAdapter(AttentionDynamicListFragment.this).setHasMoreData(true);
                    setIndexId(AttentionDynamicListFragment.this, "");
                    setIndexUpdateTime(AttentionDynamicListFragment.this, "");
                    logMessage("--------CancelGroupVisibleCallback-----------");
                    reloadDynamicList(AttentionDynamicListFragment.this);
                } else {
                    getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                }
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isBlank(msg))
                    msg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    public class ShieldNoteCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        public DynamicDataInfo dynamicInfo;

        public ShieldNoteCallback(DynamicDataInfo info) {
            this.dynamicInfo = info;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == 2) {
                return new MsgLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> msg) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(2);
            loadingView.setVisibility(View.GONE);
            if (msg.getResult() == 1) {
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), msg.getMsg()).show();
                for (int i = 0; i < getDynamicList(AttentionDynamicListFragment.this).size(); i++) {
                    Object dynamic = getDynamicList(AttentionDynamicListFragment.this).get(i);
                    if (dynamic instanceof DynamicDataInfo) {
                        DynamicDataInfo info1 = (DynamicDataInfo) dynamic;
                        if (info1.getType() == 2) {
                            if (StringUtils3.isEqual(info1.getNote().getCreaterPuid(), dynamicInfo.getNote().getCreaterPuid())) {
                                getDynamicList(AttentionDynamicListFragment.this).remove(info1);
                                // Step the index back after a removal so the element that shifted
                                // into slot i is still checked. Every note by the same creator
                                // puid is removed, not only the one the user acted on.
                                i--;
                            }
                        }
                    }
                }
                // An empty list after shielding triggers a full reload from page 1, as in the
                // circle-hide path.
                if (getDynamicList(AttentionDynamicListFragment.this).isEmpty()) {
                    setDynamicList(AttentionDynamicListFragment.this, new ArrayList<>());
                    getAdapter(AttentionDynamicListFragment.this).setData(getDynamicList(AttentionDynamicListFragment.this));
                    pageNumber = 1;
                    setPageIndex(AttentionDynamicListFragment.this, 1);
                    getAdapter(AttentionDynamicListFragment.this).setHasMoreData(true);
                    setLoadState(AttentionDynamicListFragment.this, 0);
                    setIndexId(AttentionDynamicListFragment.this, "");
                    setIndexUpdateTime(AttentionDynamicListFragment.this, "");
                    logMessage("--------ShieldHisNoteCallBack-----------");
                    reloadDynamicList(AttentionDynamicListFragment.this);
                } else {
                    getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                }
            } else {
                String errorMsg = msg.getErrorMsg();
                if (StringUtils3.isBlank(errorMsg)) errorMsg = "关闭失败了,请重试";
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }
}
