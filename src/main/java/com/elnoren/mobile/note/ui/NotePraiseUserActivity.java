/*
 * Shows the users who praised a note, one page at a time, in a ListView with a load-more footer.
 * onCreate reads noteId and praiseCount from the intent, wires the views and calls loadPage.
 * loadPage works out the next page number from how many users are already held and starts a
 * PraiseUserLoader. That loader parses the JSON reply into praiseUsers and updates allCount and
 * pageIndex. On success, buildContacts turns praiseUsers into the contacts list that FriendAdapter
 * shows, and the footer is set by comparing the loaded count with allCount; tapping a row opens
 * that user's profile.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.NetworkUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ui.ViewGroupInfoFooter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.mine.ProfileIntents;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.StringUtils3;
import image.ImageScrollListener;
import app.sso.HttpHelper;
import event.UpdateMyFriendEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class NotePraiseUserActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	public Context context;
	public Button backButton;
	public TextView titleView;
	public Button rightButton;
	public ListView listView;
	public View loadingView;
	public View loadingView1;
	public View reloadView;
	public ViewGroupInfoFooter footer;
	
	public String noteId;
	/**
	 * Taken from the intent extra, with -1 when the extra is absent, and used only for the title
	 * text.
	 */
	public int praiseCount;
	/**
	 * Starts at 1, and after each successful reply holds the reply's "pageCount"; loadPage sends
	 * no request once its next page number is above this value.
	 */
	public int pageIndex = 1;
	/**
	 * The page number loadPage is about to request, recomputed on every call from the size of
	 * praiseUsers.
	 */
	public int pageTotal;
	/**
	 * Total reported by the server; the footer hides load-more once praiseUsers reaches this
	 * count.
	 */
	public int allCount;
	/**
	 * Grows across all pages and is the only source buildContacts copies from.
	 */
	public ArrayList<PraiseUser> praiseUsers;
	public ArrayList<ContactPersonInfo> contacts;
	public FriendAdapter adapter;
	public static final int PAGE_SIZE = 40;
	/**
	 * Set by loadPage and cleared again in onPostExecute.
	 */
	public PraiseUserLoader loader;
	/**
	 * Filled from the reply when "result" is not 1, then shown as a toast.
	 */
	public String errorMsg;
	public ContactFlowerLoader contactManager;
	public NBSTraceUnit traceUnit;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Reports the gesture to the NBS agent before normal dispatch, and returns whatever the
		// normal dispatch returns.
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Called after every successful page; it does nothing in this class.
	 */
	public void onDataLoaded() {
	}
	
	/**
	 * Fetches one page, appends its users to the activity's praiseUsers, and returns "success",
	 * "error" or null so that onPostExecute can pick the outcome.
	 */
	public class PraiseUserLoader extends AsyncLoader<String, Void, String>{

		public PraiseUserLoader() {
		}

		@Override
		public String doInBackground(String... params) {
			try {
				// params[0] is the page URL built in loadPage.
				String result = HttpHelper.getText(params[0]);
				JSONObject object = new JSONObject(result);
				// Only a "result" of exactly 1 counts as success; a missing field reads as 0 and
				// takes the error branch.
				if(object.optInt("result") == 1){
					JSONObject data = object.optJSONObject("data");
					allCount = data.optInt("allCount");
					pageIndex = data.optInt("pageCount");
					// A missing "data" or "list" throws here, and the exception is caught below,
					// so the call ends with null.
					JSONArray array = data.getJSONArray("list");
					for(int i = 0; i < array.length(); i++){
						PraiseUser praiseUser = new PraiseUser();
						JSONObject item = array.getJSONObject(i);
						praiseUser.setUid(item.optInt("createrUserId"));
						praiseUser.setUname(item.optString("createUserName"));
						praiseUser.setUphoto(item.optString("uphoto"));
						praiseUser.setInsertTime(item.optLong("insertTime"));
						praiseUser.setPuid(item.optInt("createrPuid"));
						// Users are appended, not replaced, so the list holds every page fetched
						// so far.
						praiseUsers.add(praiseUser);
					}
					return "success";
				}else{
					errorMsg = object.optString("errorMsg");
					return "error";
				}
			} catch (Exception e) {
				LogFacade.getInstance().error(e.toString());
			}
			// Reached only after an exception; null selects the empty-text toast in onPostExecute.
			return null;
		}
		@Override
		public void onPostExecute(String result) {
			loader = null;
			// The spinner is hidden on every outcome, including failures.
			loadingView.setVisibility(View.GONE);
			if ("success".equals(result)) {
				buildContacts();
				adapter.notifyDataSetChanged();
				onDataLoaded();
				// Example: with allCount 85, two pages give 80 users, so load-more stays shown;
				// the third page brings 85 and hides it.
				if(praiseUsers.isEmpty()){
					footer.showLoadMore(false);
					footer.showNoUserHint();
				}else if(praiseUsers.size() >= allCount){
					footer.showLoadMore(false);
				}else{
					footer.showLoadMore(true);
				}
			}else if("error".equals(result)){
				CxToast.makeText(context, errorMsg).show();
			}else {
				CxToast.makeText(context, "").show();
			}
		}
		@Override
		public boolean onPreExecute() {
			// Declines to start while the activity is finishing or while this loader is already
			// running.
			if (isFinishing()) {
				LogFacade.getInstance().info("isFinishing()");
				return false;
			}

			if (isRunning()) {
				LogFacade.getInstance().info("isRunning");
				return false;
			}

			// When offline, onPostExecute(null) runs directly, so the loader is cleared, the
			// spinner is hidden and the toast appears even though no request was made.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				LogFacade.getInstance().info("");
				onPostExecute(null);
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Rebuilds contacts from all of praiseUsers. It clears and refills the same list object that
	 * was passed to FriendAdapter in onCreate, rather than assigning a new one.
	 */
	public final void buildContacts() {
		ArrayList<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
		for (PraiseUser user : praiseUsers) {
			list.add(ContactPersonInfo.fromPraiseUser(user));
		}
		contacts.clear();
		contacts.addAll(list);
	}

	public final void loadPage() {
		// next page to request, derived from the number of users already loaded
		pageTotal = (praiseUsers.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
		// Example: 0 users gives (0+39)/40+1 = 1, the first page, which shows the full loading
		// view; 40 users gives 79/40+1 = 2; 45 users gives 84/40+1 = 3.
		if (pageTotal == 1) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// Example: if the server reported pageCount 2 and 80 users are loaded, page 3 is greater
		// than 2, so load-more is hidden and no request is made.
		if(pageTotal > pageIndex){
			footer.showLoadMore(false);
			return;
		}
		// noteId+"" always yields a String, and a null noteId becomes the text "null".
		String url = ApiUrls.notePraisesUrl(noteId+"", pageTotal, PAGE_SIZE);
		loader = new PraiseUserLoader();
		loader.execute(url);
	}
	/**
	 * Of the footer callbacks, only onLoadMore does anything; it fetches the next page through
	 * loadPage.
	 */
	public final ViewGroupInfoFooter createFooter(){
		ViewGroupInfoFooter footer = new ViewGroupInfoFooter(context);
		footer.setGroupInfoFooterListener(new ViewGroupInfoFooter.GroupInfoFooterListener() {

			@Override
			public void onQuitGroup() {
			}

			@Override
			public void onLoadMore() {
				loadPage();
			}

			@Override
			public void onGroupMemberClick() {

			}

		});
		return footer;
	}
	


	/**
	 * 获取为未完善信息的联系人
	 */
	public final List<ContactPersonInfo> getNonFlowerContacts() {
		// Returns the contacts whose flower data is still null, scanning a copy of contacts; an
		// empty contacts list gives an empty result.
		List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
		List<ContactPersonInfo> tempPersonList = new ArrayList<ContactPersonInfo>(
				contacts);
		for (ContactPersonInfo person : tempPersonList) {
			if (person.getUserFlowerData() == null) {
				personList.add(person);
			}
		}
		return personList;
	}
	

	
	/**
	 * For each UserFlower, only the first matching contact gets the count, because of the break,
	 * and it also gets the puid when its own puid is empty. The copy only protects the loop; the
	 * ContactPersonInfo objects are shared, so the changes show in contacts.
	 */
	public final void applyFlowers(List<UserFlower> list) {
		List<ContactPersonInfo> contactPersonInfosTemp = new ArrayList<ContactPersonInfo>(
				contacts);
		for (UserFlower item : list) {
			for (ContactPersonInfo personInfo : contactPersonInfosTemp) {
				// A contact is skipped only when both uid and puid differ, so a match on either id
				// is enough.
				if (!StringUtils3.isEqual(personInfo.getUid(), item.getUid()) && !StringUtils3.isEqual(personInfo.getPuid(), item.getPuid())) {
					continue;
				}
				if (StringUtils3.isEmpty(personInfo.getPuid())) {
					personInfo.setPuid(item.getPuid());
				}
				personInfo.setUserFlowerData(item.getCount());
				break;
			}
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praise_user);
		context = this;
		contactManager = new ContactFlowerLoader(this);
		Intent intent = getIntent();
		noteId = intent.getStringExtra("noteId");
		// The -1 default makes the title read "-1..." when the caller passes no count.
		praiseCount = intent.getIntExtra("praiseCount", -1);
		backButton = (Button) findViewById(R.id.btnLeft);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				onBackPressed();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(praiseCount+ "人觉得这个笔记很赞");
		rightButton = (Button) findViewById(R.id.btnRight);
		listView = (ListView) findViewById(R.id.lvPraiseUser);
		listView.setOnScrollListener(new ImageScrollListener(SSImageLoader.getInstance(), false, true));
		listView.setOnItemClickListener(this);
		// Created before the adapter because the adapter is built over this list.
		contacts = new ArrayList<ContactPersonInfo>();
		adapter = new FriendAdapter(context, contacts);
		loadingView = findViewById(R.id.viewLoading);
		loadingView1 = findViewById(R.id.viewLoading1);
		reloadView = findViewById(R.id.viewReload);
		footer = createFooter();
		// The footer is added before setAdapter, the order ListView needs on older Android
		// versions.
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		reloadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				reloadView.setVisibility(View.GONE);
				loadPage();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// Must exist before loadPage, which reads its size.
		praiseUsers = new ArrayList<PraiseUser>();
		loadPage();
		NBSAppInstrumentation.activityCreateEndIns();
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// Items come from contacts, so they are ContactPersonInfo; the profile intent takes puid
		// before uid.
		ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
		Intent intent = ProfileIntents.createIntentWithUid(this, person.getPuid(), person.getUid());
		startActivity(intent);
		NBSActionInstrumentation.onItemClickExit();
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
		// Registered in onStart and unregistered in onStop, so updateFriendInfo is called only
		// while the activity is started.
		EventBus.getDefault().register(this);
		NBSAppInstrumentation.activityStartEndIns();
	}


	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		EventBus.getDefault().unregister(this);
		super.onStop();
	}


	@Subscribe
	public void updateFriendInfo(UpdateMyFriendEvent updateMyFriendEvent) {
		if(adapter != null) {
			adapter.notifyDataSetChanged();;
		}
	}
	
}
