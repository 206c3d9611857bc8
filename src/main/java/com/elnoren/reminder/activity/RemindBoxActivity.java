/*
 * Lists the current account's reminders, filtered by a radio group into not-yet-happened and past,
 * with actions to open details, add, search, delete and complete. onCreate wires the views, copies
 * the stored account name into the static ReminderConstants.text, creates the DAO and adapter, and
 * loads the unhappened list. onResume reloads with the current happenFlag, so changes made in
 * other screens show up. loadReminders swaps in a fresh list from the DAO and gives it to the
 * adapter; deleteReminder and completeReminder then remove from that same list by position and
 * notify the adapter. Open swipe rows are closed on filter change, on scroll, and on a tap on the
 * list container.
 */
package com.elnoren.reminder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.reminder.list.ReminderListAdapter2;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.reminder.ReminderConstants;
import app.reminder.RemindDao;
import app.storage.AppPrefs;
import app.reminder.ReminderScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class RemindBoxActivity extends AppCompatActivity implements View.OnClickListener{
	public ListView listView;
	/**
	 * Starts as an empty list so the adapter has data before the first load; each loadReminders
	 * replaces it, possibly with null, which that method checks for.
	 */
	public List<RemindBean> reminders = new ArrayList<RemindBean>();
	public RemindDao reminderStore;
	public TextView emptyView;
	public ReminderListAdapter2 adapter;
	public RadioButton unhappenRadio, pastRadio;
	public RadioGroup filterGroup;
	public LinearLayout listContainer;
	public RelativeLayout searchLayout;
	public PopupWindow popupWindow;
	public ImageView backButton, menuButton;
	/**
	 * 0 selects reminders not yet happened, 1 past ones; passed to the DAO, the adapter and the
	 * group editor.
	 */
	public int happenFlag;
	public NBSTraceUnit traceUnit;


	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			Intent intent = new Intent(RemindBoxActivity.this,RemindDetailActivity.class);
			Bundle bundle = new Bundle();
			// The detail screen receives the tapped bean under the key "remind".
			bundle.putParcelable("remind", reminders.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			return false;
		}
	};

	/**
	 * Maps the checked radio id to the flag; any other id keeps the previous flag. Open rows are
	 * closed before the list is swapped.
	 */
	public RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			if (checkedId == R.id.rb_unhappen) {
				happenFlag = 0;
			} else if (checkedId == R.id.rb_past) {
				happenFlag = 1;
			}
			adapter.closeAllItems();
			loadReminders(happenFlag);
		}
	};

	/**
	 * The position indexes the list last loaded; the scheduler removes the stored reminder, then
	 * the row is dropped locally.
	 */
	public void deleteReminder(int position) {
		ReminderScheduler reminderScheduler = new ReminderScheduler(this);
		RemindBean delReminder = reminders.get(position);
		reminderScheduler.removeReminder(delReminder);
		reminders.remove(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * If the reminder has a positive remind time, a follow-up is added whose happen time is the
	 * old one plus that time, e.g. happen 1000 with remind time 500 gives a new reminder at 1500
	 * with the same remind time and content. The original is then marked done with 1 and removed
	 * from the list.
	 */
	public void completeReminder(int position) {
		ReminderScheduler reminderScheduler = new ReminderScheduler(this);
		if (reminders.get(position).getRemindTime() > 0) {
			RemindBean remindBean = new RemindBean(0, System.currentTimeMillis(),
					reminders.get(position).getHappenTime() + reminders.get(position).getRemindTime(),
					reminders.get(position).getRemindTime(),
					reminders.get(position).getRemindContent(), 0);
			reminderScheduler.addReminder(remindBean);
		}
		RemindBean delBean = reminders.get(position);
		reminderScheduler.markDone(delBean,1);
		reminders.remove(position);
		adapter.notifyDataSetChanged();
	}

	public void loadReminders(int happenFlag) {
		// The account key is the static ReminderConstants.text set by loadAccount.
		reminders = reminderStore.getRemindsByAccountAndRead(ReminderConstants.text,happenFlag);
		if(reminders!=null&&reminders.size()>0) {
			HappenTimeComparator comparator = new HappenTimeComparator();
			// The comparator sorts latest first; for the unhappened flag the reverse puts the
			// soonest first, e.g. times 3, 1, 2 sort to 3, 2, 1 and reverse to 1, 2, 3. Past
			// reminders stay latest first.
			Collections.sort(reminders, comparator);

			if (happenFlag == 0) {
				Collections.reverse(reminders);
			}
		}
		// The empty-state text shows when the DAO gave null or no rows.
		emptyView.setVisibility((reminders != null && reminders.size() > 0) ? View.GONE : View.VISIBLE);
		// The adapter gets the same list instance, so later remove calls on reminders change what
		// it shows.
		adapter.setReminds(reminders);
		adapter.setHappenFlag(happenFlag);
		adapter.notifyDataSetChanged();
	}

	public void openGroupEditor() {
		Intent intent = new Intent(this, GroupEditActivity.class);
		intent.putExtra("happenFlag", happenFlag);
		startActivity(intent);
	}

	/**
	 * Reads "account" from the "accountInfo" preferences and overwrites the shared static only
	 * when the value is non-empty; otherwise the earlier value stays.
	 */
	public void loadAccount(){
		AppPrefs prefs =AppPrefs.open(RemindBoxActivity.this,"accountInfo");
		if(!TextUtils.isEmpty(prefs.getString("account", null))){
			ReminderConstants.text=prefs.getString("account", null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// Orders reminders by happen time, latest first
	public class HappenTimeComparator implements
			Comparator<Object> {
		public int compare(Object obj1, Object obj2) {
			RemindBean remind1 = (RemindBean) obj1;
			RemindBean remind2 = (RemindBean) obj2;
			return remind2.getHappenTime().compareTo(remind1.getHappenTime());
		}

	}

	/**
	 * Deletion runs only from the positive button; the negative button just dismisses the dialog.
	 */
	public void confirmDelete(final int position) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("真的要删除该提醒吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteReminder(position);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view);
		if (view.getId() == R.id.iv_menu) {
			Intent intent = new Intent(this,AddRemindActivity.class);
			startActivity(intent);}
		else if(view.getId()==R.id.iv_back){
			finish();
		}else if(view.getId()==R.id.reminder_search){
			Intent intent=new Intent(this,ReminderSearchActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.box_lv_container) {
			if(adapter!=null){
				adapter.closeAllItems();
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	public void initView() {
		backButton=(ImageView)findViewById(R.id.iv_back);
		menuButton=(ImageView) findViewById(R.id.iv_menu);
		emptyView = (TextView) findViewById(R.id.no_remind);
		listView = (ListView) findViewById(R.id.remind_box_lv);
		unhappenRadio = (RadioButton) findViewById(R.id.rb_unhappen);
		pastRadio = (RadioButton) findViewById(R.id.rb_past);
		filterGroup = (RadioGroup) findViewById(R.id.action_rg);
		searchLayout=(RelativeLayout)findViewById(R.id.reminder_search);
		listContainer=(LinearLayout)findViewById(R.id.box_lv_container);
		menuButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listContainer.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		filterGroup.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_box);
		initView();
		// Runs before the first load so the DAO query uses the stored account.
		loadAccount();
		reminderStore = new RemindDao(this);
		adapter = new ReminderListAdapter2(this, reminders);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change closes open rows.
				adapter.closeAllItems();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// First load shows unhappened reminders; onResume loads again with happenFlag, which is
		// still 0.
		loadReminders(0);
		NBSAppInstrumentation.activityCreateEndIns();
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
		// Reloading on each resume picks up reminders added, edited or completed in other
		// activities.
		loadReminders(happenFlag);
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
