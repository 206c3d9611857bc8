/*
 * Lets the user move one topic into a folder of its group, or back to the root, and reports the
 * outcome to the caller as the activity result. onCreate first binds views (initView), then reads
 * the folder list, topic, group and current folder from the launching intent and builds the list
 * (initData), then wires clicks (setListeners). Tapping a folder row or the root header calls
 * moveToFolder, which runs loader 0 with a built URL; MoveTopicLoaderCallbacks hides the loading
 * view and, on success, returns the topic, a refresh flag and the folder list. The right button
 * opens a folder-creation screen, and a folder it returns is inserted at the top of the shared
 * folders list.
 */
package com.elnoren.mobile.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class MoveTopicToFolderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the folder-creation screen; onActivityResult only acts on results that
     * carry this code.
     */
    public static final int REQUEST_CODE_CREATE_FOLDER = 0;
    public static final int RESULT_CODE_CREATE_FOLDER = 0;

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public ListView listView;

    /**
     * Shared by the adapter, the row click handler and every result intent; taken from the
     * launching intent's "folder" extra, so it stays null if the intent had no extras, and the
     * adapter then shows no rows.
     */
    public ArrayList<TopicFolder> folders;
    public ArrayList<Topic> topicList = new ArrayList<>();
    public Topic topic;
    public Group group;
    public TopicFolder createdFolder;
    public TopicFolder currentFolder;

    public FolderAdapter adapter;
    public View loadingView;

    /**
     * Sent back as "isNeedFush" after a successful move: 1 for a move to the root or after the
     * create screen was opened, 0 for a move into a folder.
     */
    public int needRefresh = 0;
    
    //文件夹改变的标识
    public int folderChanged = 0;

    public LoaderManager loaderManager;
    public NBSTraceUnit _nbs_trace;

    /**
     * Whatever trueOrUpdate holds, the extras always carry isCreate=true and the current group;
     * needRefresh is raised to 1 before launching so a later move reports a refresh.
     */
    public final void startCreateFolder(boolean trueOrUpdate) {
        needRefresh = 1;
        Intent intent = new Intent(this, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putParcelable("groupInfo", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_CREATE_FOLDER);
    }

    public final void setListeners() {
        leftButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The root header added in initData occupies list position 0, so rows are shifted
                // by one: tapping position 2 moves the topic into folders.get(1). Header taps go
                // through the header's own listener, not this one.
                moveToFolder(folders.get(position - 1));
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * A null folder stands for the root, whose id is taken as 0. If the target matches the topic's
     * current folder id (for example, root tapped while getFolderId() is 0), only a toast is shown
     * and no request is made.
     */
    public final void moveToFolder(TopicFolder folder) {
        if(folder == null) {
            if(topic.getFolderId() == 0) {
                CxToast.makeText(this, "已在该目录下").show();
                return;
            }
        } else if(folder.getId() == topic.getFolderId()) {
            CxToast.makeText(this, "已在该目录下").show();
            return;
        }

        // initLoader reuses an existing loader with the same id and ignores the new args, so
        // loader 0 is destroyed first to make the request run with this URL.
        loaderManager.destroyLoader(0);
        Bundle args = new Bundle();
        loadingView.setVisibility(View.VISIBLE);
        String url;
        if(folder == null) {
            // A move to the root sends folder id "0" and an empty folder uuid.
            url = ApiUrls.buildAddTopicToFolderUrl(AccountManager.getInstance().getAccount().getPuid(), "" + topic.getUuid(), "0", "");
            needRefresh = 1;
        } else {
            needRefresh = 0;
            url = ApiUrls.buildAddTopicToFolderUrl(AccountManager.getInstance().getAccount().getPuid(), "" + topic.getUuid(), "" + folder.getId(), folder.getFolder_uuid());
        }
        args.putString("url", url);
        loaderManager.initLoader(0, args, new MoveTopicLoaderCallbacks());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Callbacks for loader 0; the loader fetches the URL placed under "url" in the args and yields
     * a TData<String>.
     */
    public class MoveTopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<String>(MoveTopicToFolderActivity.this,args,String.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            loadingView.setVisibility(View.GONE);
            // A result of 1 counts as success: the server message is shown, TopicManager is
            // notified, and RESULT_OK is returned with the refresh flag, the moved topic and the
            // folder list before finishing. Any other result shows the error message and keeps the
            // screen open so the user can try again.
            if(data.getResult() == 1) {
                CxToast.makeText(MoveTopicToFolderActivity.this, data.getMsg()).show();
                TopicManager.getInstance().notifyLoadMore();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("isNeedFush", needRefresh);
                bundle.putParcelable("needFulsh", topic);
                bundle.putParcelableArrayList("folderList", folders);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                CxToast.makeText(MoveTopicToFolderActivity.this, data.getErrorMsg()).show();
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent final_data) {
        // resultCode is not checked; any result from the create screen that has data is read. When
        // folderType is 1 and a folder is present, the folder gets the group id as its circle id
        // (Integer.parseInt throws if the id is not numeric) and is prepended to folders, so it
        // shows as the first row under the root header.
        if(requestCode == REQUEST_CODE_CREATE_FOLDER && final_data != null) {
            Bundle extras = final_data.getExtras();
            int folderType = extras.getInt("folderType");
            if(folderType == 1) {
                TopicFolder folder = extras.getParcelable("topicFolder");
                if(folder != null) {
                    folder.setCircleId(Integer.parseInt(group.getId()));
                    createdFolder = folder;
                    folders.add(0, folder);
                    folderChanged = 1;
                    adapter.notifyDataSetChanged();
                    TopicManager.getInstance().notifyLoadMore();
                }
            } 
        }

    }

    /**
     * Back and the left button both return RESULT_OK with refresh flag 1 and the current folder
     * list, so the caller also receives newly created folders when no move took place; no topic is
     * included here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("isNeedFush", 1);
        bundle.putParcelableArrayList("folderList",folders);
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * The left and right buttons share this handler and are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int i = v.getId();
        if (i == R.id.btnLeft) {
            onBackPressed();
        } else if (i == R.id.btnRight) {
            startCreateFolder(true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Must run after initView, because it uses the bound views. The header is added before
     * setAdapter, which older platform versions require.
     */
    public final void initData() {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.sub_moveToFolder));

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.note_create_folder);
        rightButton.setOnClickListener(this);

        // Without extras, folders, topic, group and currentFolder all stay null.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            folders = bundle.getParcelableArrayList("folder");
            topic = bundle.getParcelable("topic");
            group = bundle.getParcelable("group");
            currentFolder = bundle.getParcelable("mfolder");
        }
        View rootView = getLayoutInflater().inflate(R.layout.item_topicfolder_root, null);
        ((TextView) rootView.findViewById(R.id.root)).setText(getString(R.string.comment_root_folder));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	NBSActionInstrumentation.onClickEventEnter(v);
                moveToFolder(null);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView.addHeaderView(rootView);
        adapter = new FolderAdapter();
        listView.setAdapter(adapter);
        // moveToFolder uses this field, so it has to be set before any row can be tapped.
        loaderManager = getSupportLoaderManager();
    }

    public final void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        listView = (ListView) findViewById(R.id.listview);
        loadingView = findViewById(R.id.viewLoading);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movetopic2folder);
        initView();
        initData();
        setListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Positions here are indices into folders, not ListView positions; the ListView applies the
     * header offset itself. Recycled row views are reused and only their name text is replaced.
     */
    public class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = View.inflate(MoveTopicToFolderActivity.this, R.layout.item_topicfolder_move, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
            textView.setText(folders.get(position).getName());
            return convertView;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

}
