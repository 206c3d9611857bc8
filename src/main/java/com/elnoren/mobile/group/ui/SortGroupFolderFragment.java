/*
 * A fragment lets the user drag a list of group folders into a new order and, on confirm, sends
 * that order to the server and hands the reordered list back to the calling activity. onCreateView
 * inflates the layout and wires the widgets through initViews. onActivityCreated then fills the
 * shared folders list from the "folders" argument and installs a drop listener that reorders that
 * list in place and sets folderOrderChanged. Tapping the right button either finishes at once or
 * starts a loader through loadSortedFolders. FolderSortLoaderCallbacks then returns the list with
 * RESULT_OK on success. The adapter, the drop listener, joinFolderIds and the result intent all
 * read the same folders instance.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.ui.BaseListAdapter;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SortGroupFolderFragment extends DefaultFragment implements View.OnClickListener {

    View rootView;

    DragSortListView listView;

    TextView titleView;

    Button leftButton;

    Button rightButton;

    View waitView;

    /**
     * The same instance is given to the adapter, so in-place edits followed by
     * notifyDataSetChanged refresh the list view; assigning a new list here would leave the
     * adapter showing the old one.
     */
    ArrayList<GroupFolder> folders;
    FolderSortAdapter adapter;

    /**
     * Set only by a drop whose source and target differ; it decides whether "完成" sends a request
     * or just closes.
     */
    boolean folderOrderChanged; //文件夹顺序发生改变

    /**
     * The same id is used to destroy and to init the loader, so each confirm replaces any earlier
     * request.
     */
    final int loaderId = 1;

     public NBSTraceUnit _nbs_trace;



     /**
      * Rows show only a folder name and reuse recycled views through a tag-stored holder.
      */
     private class FolderSortAdapter extends BaseListAdapter<GroupFolder> {

        FolderSortAdapter(Context context, List<GroupFolder> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.move_folder_item_layout, null);
                viewHolder.nameView = (TextView) view.findViewById(R.id.tvName);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // Items may be GroupFolder or FolderInfo; for any other type the recycled row keeps
            // whatever name it showed before.
            Object item = getItem(position);
            if (item instanceof GroupFolder) {
                GroupFolder folder = (GroupFolder) item;
                viewHolder.nameView.setText(folder.getName());
            } else if (item instanceof FolderInfo) {
                FolderInfo mFolder = (FolderInfo) item;
                viewHolder.nameView.setText(mFolder.getFolderName());
            }
            return view;
        }

        class ViewHolder {
            TextView nameView;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        folders = new ArrayList<GroupFolder>();
        //init List
        adapter = new FolderSortAdapter(getActivity(), folders);
        listView.setAdapter(adapter);
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // A drop back onto its own slot changes nothing and leaves the flag untouched.
                if (from == to) return;
                folderOrderChanged = true;
                // Remove-then-insert at the target shifts the items between the two positions by
                // one. Moving index 0 to 2 in [A,B,C] gives [B,C,A].
                GroupFolder f = folders.remove(from);
                folders.add(to, f);
                adapter.notifyDataSetChanged();
            }
        });
        //load folder data
        Bundle bundle = getArguments();
        // The argument list is copied with addAll rather than assigned, so the adapter keeps its
        // own list instance.
        List<GroupFolder> list = bundle.getParcelableArrayList("folders");
        if (list != null && !list.isEmpty()) {
            folders.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The left button discards any reordering without contacting the server or setting a
        // result.
        if (v.equals(leftButton)) {
            getActivity().finish();
        } else if (v.equals(rightButton)) {
            if (folderOrderChanged) {
                loadSortedFolders();
            } else {
                getActivity().finish();
            }
        }
     NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
     NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
     NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.mobile.group.ui.SortGroupFolderFragment",viewGroup);
        // If the fragment already has a view it is reused and initViews is skipped, so widget
        // fields set on first inflation stay valid.
        rootView = getView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.folder_sort_layout, null);
            initViews(rootView);
        }
        // The reused root may still be attached to an old container; it is detached so the
        // framework can add it again without an already-has-parent error.
        viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
     NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.mobile.group.ui.SortGroupFolderFragment");
        return rootView;
    }


    @Override
    public void onPause() {
     NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
     NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.group.ui.SortGroupFolderFragment");
        super.onResume();
     NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.group.ui.SortGroupFolderFragment");
    }

    @Override
    public void onStart() {
     NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.group.ui.SortGroupFolderFragment",this);
        super.onStart();
     NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.group.ui.SortGroupFolderFragment");
    }

    /**
     * 加入setUserVisibleHint生命周期（true可见 false不可见）
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
     NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class FolderSortLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
            // The wait view stays visible until onLoadFinished hides it.
            waitView.setVisibility(View.VISIBLE);
            return new DepDataLoader<>(getActivity(), bundle, String.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> datas) {
            // The finished loader is destroyed so the same result is not delivered to these
            // callbacks a second time.
            getLoaderManager().destroyLoader(loaderId);
            waitView.setVisibility(View.GONE);
            // A result of 1 counts as success: the reordered folders list goes back under the
            // "folders" key with RESULT_OK and the activity closes. Any other result only shows
            // the error message and leaves the screen open, so the user can tap confirm again.
            if (datas.getResult() == 1) {
                // isAdded guards the toast so it is only shown while the fragment is attached.
                if (isAdded() && !StringUtils3.isEmpty(datas.getMsg())) {
                    CxToast.makeText(getActivity(), datas.getMsg()).show();
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("folders", folders);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                if (isAdded() && !StringUtils3.isEmpty(datas.getErrorMsg())) {
                    CxToast.makeText(getActivity(), datas.getErrorMsg()).show();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    private void loadSortedFolders() {
        // initLoader with an id that still exists would reuse the old loader and ignore the new
        // bundle, so it is destroyed first to force a fresh request.
        getLoaderManager().destroyLoader(loaderId);
        Bundle bundle = new Bundle();
        // The loader receives a single "url" value built from the current account id and the
        // folder ids in their on-screen order.
        bundle.putString("url", ApiUrls.updateCircleFolderOrderUrl(getUserId(), joinFolderIds()));
        getLoaderManager().initLoader(loaderId, bundle, new FolderSortLoaderCallbacks());
    }

    private String getUserId() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * Joins folder ids in list order with commas, for example ids 5, 9 and 12 give "5,9,12". An
     * empty or null list gives "". Otherwise at least one id and comma were appended, so deleting
     * the last character removes only the trailing comma.
     */
    private String joinFolderIds() {
        if (folders == null || folders.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (GroupFolder f : folders) {
            sb.append(f.getId());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Must run before onActivityCreated, which sets the adapter and drop listener on listView.
     */
    private void initViews(View view) {
        listView = (DragSortListView) view.findViewById(R.id.listView);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        waitView = view.findViewById(R.id.vsWait);

        titleView.setText("文件夹排序");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("完成");
        rightButton.setOnClickListener(this);
    }
}
