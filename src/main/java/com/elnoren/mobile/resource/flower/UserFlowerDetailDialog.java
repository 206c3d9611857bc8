/*
 * Shows one user's flower statistics in a dialog as five list rows for visits, notes and topics,
 * follows, subscriptions and reading time, plus a strip with a star rating and subject counts.
 * Callers pass a UserFlowerData and, optionally, an Account. For an Account, the dialog also asks
 * for the follow relation and reloads the statistics from the server, and the reply rebinds the
 * same rows. Taps on rows go through handleTagClick, which applies the visibility rules from the
 * promotion config and shows empty-data toasts before it opens a screen or starts a request. The
 * dialog keeps its own lifecycle registry, so LiveData observers started here are tied to show and
 * dismiss.
 */
package com.elnoren.mobile.resource.flower;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.PromotionData;
import com.elnoren.mobile.activity.SplashPromotionStore;
import com.elnoren.mobile.attention.ui.SelfActionFragment;
import com.elnoren.mobile.login.model.AboutOtherConfig;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.personalInfo.AttentionLoader;
import com.elnoren.mobile.main.Model.PersonalPrivacy;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.note.ui.FlowerDynamicListFragment;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ui.HisSubscripeDataFragment;
import com.elnoren.mobile.resource.ui.MyAndOthersSubjectListFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Dialog that is also a LifecycleOwner, so the attention, privacy and subscribe LiveData observers
 * deliver only while it is RESUMED and are released once dismiss marks it DESTROYED.
 */
@NBSInstrumented
public class UserFlowerDetailDialog extends Dialog implements LifecycleOwner {

    /**
     * Used for string lookups, toasts and the Intent components; screens are started through
     * getContext().
     */
    private Context context;
    private ListView listView;
    private FlowerDetailAdapter adapter;
    private View loadingView;
    private TextView userNameView;
    private StatisUserDataView statisView;
    private PersonGroupDataManager contactsHelper;
    private PetalRatioManager ratioCalculator;
    /**
     * Rows built by bindFlowerData, one map per row with the keys drawable (Integer), tag
     * (String), value (String) and rotateDegree (Float); show() refuses to display the dialog
     * while this is empty.
     */
    private List<HashMap<String, Object>> dataList;
    private Account account;
    /**
     * Stops a second attention request while one is in flight; cleared when the callback returns
     * and on dismiss.
     */
    private boolean attentionPending;
    private boolean pending = false;
    /**
     * Tag of a subscription tap that waited for the follow state; requestAttention replays it on
     * success and then clears it.
     */
    private String pendingTag = "";
    /**
     * True while a subscribe request is loading, so repeated taps do not start another request.
     */
    private boolean subscribed = false;
    /**
     * Moved to CREATED in initView, RESUMED in show and DESTROYED in dismiss.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * The three follow fields use the VALUE_* codes: -1 unknown, 0 no, 1 yes. followState is
     * recomputed from the other two on every tap.
     */
    private int followerState = -1;
    private int followState = -1;
    private int followedState = -1;
    /**
     * Stays null when no promotion data is stored; every check treats null as allow.
     */
    private AboutOtherConfig aboutOtherConfig;

    public static final String TAG_VISIT = "visit";
    public static final String TAG_TOPIC = "topic";
    public static final String TAG_NOTE = "note";
    public static final String TAG_NOTE_TOPIC = "note_topic";
    public static final String TAG_SUBSCRIPT = "subscript";
    public static final String TAG_FRIEND = "friend";
    public static final String TAG_READ_TIME = "readTime";

    /**
     * Saved by bindStatsView and passed to the subject list only when that list is for another
     * user.
     */
    private int subjectCount;
    //动态的缓存数据
    private UserFlowerData flowerData;

    /**
     * Codes shared by the follow fields and by the isExists flag in the subscribe reply.
     */
    public static final int VALUE_UNKNOWN = -1;

    public static final int VALUE_NO = 0;
    public static final int VALUE_YES = 1;
    /**
     * Page opened by openIntroPage.
     */
    public static final String FLOWER_INTRO_URL = "https://learn.example/html/intro/flower/summer3.html";

    /**
     * Uses the custom dialog style; initView runs here, so every view and helper field is set
     * before any show method is called.
     */
    public UserFlowerDetailDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initView();
    }

    /**
     * Same setup with the platform default dialog theme and the given cancel behaviour.
     */
    public UserFlowerDetailDialog(
            Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener
    ) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        super.setContentView(R.layout.dialog_flower_detail_view);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        dataList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.lvDetail);
        loadingView = findViewById(R.id.viewLoading);
        userNameView = findViewById(R.id.tvUserName);
        adapter = new FlowerDetailAdapter();
        listView.setAdapter(adapter);
        contactsHelper = PersonGroupDataManager.getInstance(context);
        ratioCalculator = PetalRatioManager.getInstance();
        statisView = findViewById(R.id.statisView);
        statisView.setCanCLick(false);//设置为不可点击
        // The config is read once, at construction, so config changes saved later are not seen by
        // an open dialog.
        loadPromotionConfig();
    }

    /**
     * True when the account matches the signed-in account by uid or by puid; a null account gives
     * false, and Objects.equals treats two null ids as a match.
     */
    private boolean isCurrentUser(Account account) {
        boolean isCurrentUser = false;
        Account currentAccount = AccountManager.getInstance().getAccount();
        if (account != null && (Objects.equals(account.getUid(), currentAccount.getUid())
                || Objects.equals(account.getPuid(), currentAccount.getPuid()))) {
            isCurrentUser = true;
        }
        return isCurrentUser;
    }

    /**
     * Asks for the follower and followed flags for another user. On a result of 1, it stores both
     * flags as 1/0 and replays pendingTag; an empty tag fails isTagVisible, so the replay does
     * nothing.
     */
    private void requestAttention(final Account account) {
        if (attentionPending) {
            return;
        }
        attentionPending = true;
        AttentionLoader attentionLoader = new AttentionLoader();
        attentionLoader.observeAttention(this, account, new AttentionLoader.AttentionCallback() {
            @Override
            public void onResult(ResponseResult<AttentionState> attention) {
                if (attention.getResult() == 1) {
                    AttentionState data = attention.getData();
                    followerState = data.isFollower() ? 1 : 0;
                    followedState = data.isFollowed() ? 1 : 0;
                    handleTagClick(pendingTag, account);
                    pendingTag = "";
                } else {
                    // On failure the queued tap is dropped, so a later success does not replay a
                    // stale tap.
                    if (!StringUtils3.isEmpty(pendingTag)) {
                        pendingTag = "";
                    }
                }
                // Cleared on every reply, so a later tap can ask again.
                attentionPending = false;
            }
        });
    }


    /**
     * Asks for the latest counts, with the signed-in user as viewer and this.account as target. It
     * uses the count of the first returned flower to rebuild the rows and the stats strip. Nothing
     * happens when account is null or its puid is blank, and on failure the dialog keeps the data
     * it was given.
     */
    private void loadStatsFromServer() {
        Account currentAccount = AccountManager.getInstance().getAccount();
        if (this.account != null && !CommonUtils2.isBlank(this.account.getPuid())) {
            FlowerManager.getInstance().loadUserFlowers(context, currentAccount.getPuid(), this.account.getPuid(),
                    new FlowerManager.UserFlowerCallback() {
                        @Override
                        public void onSuccess(List<UserFlower> flowers) {
                            UserFlowerData data = flowers.get(0).getCount();
                            // Reads the account field, which the show methods set before calling
                            // this method; the serial number is not used here.
                            bindFlowerData("", data, account);
                            bindStatsView(data.getMyStarCount(), data.getMySpecialsSubCount(), data.getMySpecialCount(), account);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                        }
                    });
        }
    }

    /**
     * The title depends on the relation and on sex: one label for the signed-in user, then one
     * each for 0, for 1 and for any other value.
     */
    private void openActionFragment(Account account, boolean isCurrentUser) {
        String attentionLabel;
        if (isCurrentUser) {
            attentionLabel = context.getString(R.string.something_xuexitong_myAction);
        } else {
            if (account.getSex() == 0) {
                attentionLabel = context.getString(R.string.something_xuexitong_herAction);
            } else if (account.getSex() == 1) {
                attentionLabel = context.getString(R.string.something_xuexitong_hisAction);
            } else {
                attentionLabel = context.getString(R.string.something_xuexitong_taAction);
            }
        }
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment", SelfActionFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowTitle", true);
        bundle.putString("uid", account.getUid());
        bundle.putString("puid", account.getPuid());
        bundle.putString("title", attentionLabel);
        intent.putExtra("extras", bundle);
        getContext().startActivity(intent);
    }

    /**
     * The signed-in user gets the resource screen with a back button; anyone else gets the
     * subscribed-data fragment in the container, keyed by uid and puid.
     */
    private void openSubscribeData(Account account, boolean isCurrentUser) {
        if (isCurrentUser) {
            Intent intent = new Intent(context, ResourceActivity.class);
            Bundle b = new Bundle();
            b.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", b);
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(context, FragmentContainerActivity.class);
            intent.putExtra("fragment", HisSubscripeDataFragment.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", account.getUid());
            bundle.putString("puid", account.getPuid());
            bundle.putString("name", account.getName());
            bundle.putString("commonTitle", context.getString(R.string.common_show_title));
            intent.putExtra("extras", bundle);
            getContext().startActivity(intent);
        }
    }

    /**
     * Keeps negative counts off the labels; for example -1 is shown as 0.
     */
    private int clampNonNegative(int data) {
        if (data < 0) {
            data = 0;
        }
        return data;
    }

    /**
     * Fills the strip under the flower and stores the subject count. The strip stays hidden unless
     * the user created at least one subject or has at least one subscriber.
     */
    private void bindStatsView(float starCount, long mySubjectSubscriCount, int mySubjectCount, final Account account) {
        this.subjectCount = mySubjectCount;
        TextView ivInfo = findViewById(R.id.ivInfo);
        // The info text is hidden on every bind, whatever the counts are.
        ivInfo.setVisibility(View.GONE);
        final View llCount = findViewById(R.id.llCount);
        llCount.setVisibility(View.GONE);
        if (mySubjectCount > 0 || mySubjectSubscriCount > 0) {
            llCount.setVisibility(View.VISIBLE);
            RatingBar rbStarView = findViewById(R.id.rbStarView);
            adjustStarHeight(rbStarView);
            TextView tvSubjectCount = findViewById(R.id.tvSubjectCount);
            TextView tvSubjectSubscriCount = findViewById(R.id.tvSubjectSubscriCount);

            rbStarView.setVisibility(View.GONE);
            // The number of stars is the ceiling of starCount: 3.4 gives (int) 3, which is below
            // 3.4, so 4 stars with a rating of 3.4 at a step of 0.1, while 4.0 stays at 4 stars. A
            // count of 0 or less hides the bar.
            if (starCount > 0) {
                rbStarView.setVisibility(View.VISIBLE);
                rbStarView.setStepSize(0.1f);
                int ratingCount = (int) starCount;
                if (ratingCount < starCount) {
                    ratingCount += 1;
                }
                rbStarView.setNumStars(ratingCount);
                rbStarView.setRating(starCount);
            }
            String txt_SubjectCnt = context.getString(R.string.persioninfo_userflower_SubjectCreated);
            // The subject label uses a format pattern, while the subscriber label is plain
            // concatenation, so the two string resources need different shapes.
            String subjectCount = String.format(txt_SubjectCnt, mySubjectCount);
            tvSubjectCount.setText(subjectCount);
            String txt_SubjectSubscriCnt = context.getString(R.string.persioninfo_userflower_Subscribersed);
            String subscriCount = txt_SubjectSubscriCnt + mySubjectSubscriCount;
            tvSubjectSubscriCount.setText(subscriCount);

            // canShowSpecialList is checked at tap time, so it uses whatever account and config
            // are set then.
            llCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (canShowSpecialList()) {
                        openSubjectList(account);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Replaces any earlier listener. Each tap reads the tag from the row map and routes it through
     * handleTagClick with the account bound here.
     */
    private void bindItemClick(final Account account) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                HashMap<String, Object> map = (HashMap<String, Object>) parent.getAdapter().getItem(position);
                String tag = (String) map.get("tag");
                handleTagClick(tag, account);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * No account is passed, so the name label keeps its text and no item taps are bound.
     */
    public void showFlowerData(String serialNumber, UserFlowerData flowerdata) {
        bindFlowerData(serialNumber, flowerdata, null);
    }

    /**
     * Rebuilds the five rows from flowerdata; a null value returns early and leaves the earlier
     * rows and cached data in place. Rows are added in the order of the ratio indexes 0 to 4, and
     * each row turns by a further 72 degrees (360 / 5), so the petals form a circle.
     */
    public void bindFlowerData(String serialNumber, UserFlowerData flowerdata, Account user) {
        if (flowerdata == null) {
            return;
        }

        // 保存数据
        flowerData = flowerdata;
        // Cleared first, so the second bind that follows the server reload replaces the rows
        // instead of appending five more.
        dataList.clear();
        if (user != null && !StringUtils3.isEmpty(user.getName())) {
            userNameView.setText(user.getName());
        }

        // 计算占比情况
        RatioData[] ratios = ratioCalculator.getUserFlowerRatios(getContext(), flowerdata);
        // 校正占比
        normalizeStages(ratios);

        // ratios must hold at least five entries, because indexes 0 to 4 are read here and in
        // normalizeStages.
        HashMap<String, Object> visitMap = new HashMap<>();
        visitMap.put("drawable", getStageDrawable(ratios[0].getStage()));
        visitMap.put("tag", TAG_VISIT);
        String visitLabel = context.getString(R.string.persioninfo_userflower_use) + " " + clampNonNegative(flowerdata.getPv());
        visitMap.put("value", visitLabel);
        visitMap.put("rotateDegree", 0.0f);
        dataList.add(visitMap);

        HashMap<String, Object> noteTopicMap = new HashMap<>();
        noteTopicMap.put("drawable", getStageDrawable(ratios[1].getStage()));
        noteTopicMap.put("tag", TAG_NOTE_TOPIC);
        String noteTopicLabel = context.getString(R.string.persioninfo_userflower_Notes) + " " + clampNonNegative(flowerdata.getNote_topic_count());
        noteTopicMap.put("value", noteTopicLabel);
        noteTopicMap.put("rotateDegree", 72.0f);
        dataList.add(noteTopicMap);

        HashMap<String, Object> followMap = new HashMap<>();
        followMap.put("drawable", getStageDrawable(ratios[2].getStage()));
        followMap.put("tag", TAG_FRIEND);
        String attentionLabel = context.getString(R.string.persioninfo_userflower_Friends) + " " + clampNonNegative(flowerdata.getFolowCount());
        followMap.put("value", attentionLabel);
        followMap.put("rotateDegree", 144.0f);
        dataList.add(followMap);

        HashMap<String, Object> subMap = new HashMap<>();
        subMap.put("drawable", getStageDrawable(ratios[3].getStage()));
        subMap.put("tag", TAG_SUBSCRIPT);
        String subscribeLabel = context.getString(R.string.persioninfo_userflower_Subscribers) + " " + clampNonNegative(flowerdata.getSubCount());
        subMap.put("value", subscribeLabel);
        subMap.put("rotateDegree", 216.0f);
        dataList.add(subMap);

        HashMap<String, Object> readTimeMap = new HashMap<>();
        readTimeMap.put("drawable", getStageDrawable(ratios[4].getStage()));
        readTimeMap.put("tag", TAG_READ_TIME);
        // The duration is split as minutes: 135 gives "2 hour 15 min", 45 gives "45 min", 120
        // gives "2 hour " with a trailing space, and 0 or less gives "0".
        int hour = flowerdata.getReadDuration() / 60;
        int minu = flowerdata.getReadDuration() % 60;
        String timeSizeText = "0";
        if (flowerdata.getReadDuration() <= 0) {
            timeSizeText = "0";
        } else if (hour < 1) {
            timeSizeText = minu + " " + context.getString(R.string.persioninfo_userflower_min);
        } else {
            timeSizeText = hour + " " + context.getString(R.string.persioninfo_userflower_hour) + " ";
            if (minu > 0) {
                timeSizeText = timeSizeText + minu + " " + context.getString(R.string.persioninfo_userflower_min);
            }
        }
        String readTimeLabel = context.getString(R.string.persioninfo_userflower_Reading) + " " + timeSizeText;
        readTimeMap.put("value", readTimeLabel);
        readTimeMap.put("rotateDegree", 288.0f);
        dataList.add(readTimeMap);

        // Called only after all five rows are in dataList, so the list redraws once with the
        // complete set.
        adapter.notifyDataSetChanged();
        statisView.setFlowerViewData(flowerdata);
        // Taps are bound only when the user has a uid or a puid, because the handlers pass those
        // ids to requests and screens.
        if (user == null || (StringUtils3.isEmpty(user.getUid()) && StringUtils3.isEmpty(user.getPuid()))) {
            // No valid user info; do not bind item clicks
        } else {
            bindItemClick(user);
        }
    }

    /**
     * The order matters: the attention request starts first; account is set before
     * loadStatsFromServer, which reads the field; and the given data is bound at once, while the
     * server reply rebinds it later.
     */
    public void showFlowerDataForUser(String serialNumber, UserFlowerData flowerdata, Account user) {
        if (!isCurrentUser(user)) {
            requestAttention(user);
        }
        account = user;
        loadStatsFromServer();//再次加载最新的数据
        bindFlowerData(serialNumber, flowerdata, user);
        bindStatsView(flowerdata.getMyStarCount(),
                flowerdata.getMySpecialsSubCount(), flowerdata.getMySpecialCount(), user);
    }

    /**
     * Runs the same sequence as showFlowerDataForUser.
     */
    public void showFlowerDataWithStatus(String serialNumber, UserFlowerData flowerdata, Account user, int follow) {
        if (!isCurrentUser(user)) {
            requestAttention(user);
        }
        account = user;
        loadStatsFromServer();//再次加载最新的数据
        bindFlowerData(serialNumber, flowerdata, user);
        bindStatsView(flowerdata.getMyStarCount(),
                flowerdata.getMySpecialsSubCount(), flowerdata.getMySpecialCount(), user);
    }

    /**
     * A blank tag is never handled. The follow row is hidden for other users when the config sets
     * showFollowers to 0, and the subscription row always returns false; every other tag is
     * allowed.
     */
    private boolean isTagVisible(String tag, boolean isCurrentUser) {
        boolean shouldShow = true;
        if (CommonUtils2.isBlank(tag)) {
            shouldShow = false;
        } else if (tag.equals(TAG_FRIEND)) {
            if (!isCurrentUser && aboutOtherConfig != null &&
                    aboutOtherConfig.getShowFollowers() == 0) {
                shouldShow = false;
            }
        } else if (tag.equals(TAG_SUBSCRIPT)) {
            shouldShow = false; // the subscribe item is not clickable
        }
        return shouldShow;
    }

    /**
     * Always true for the signed-in user; for others the config's showSpecialList value of 0
     * blocks the subject list.
     */
    private boolean canShowSpecialList() {
        boolean canShow = true;
        if (!isCurrentUser(account)) {
            if (aboutOtherConfig != null && aboutOtherConfig.getShowSpecialList() == 0) {
                canShow = false;
            }
        }
        return canShow;
    }

    /**
     * 空数据提示
     */
    private boolean showEmptyTip(String tag, boolean isCurrentUser, int sex) {
        // Returns true, and shows a toast, when the tapped row's cached count is 0 or less, so the
        // caller stops. The pronoun passed to the "ta" messages follows sex: 0, 1 or any other
        // value. It relies on flowerData, which bindFlowerData sets before taps are bound.
        boolean emptyTip = false;
        String her = "";
        if (sex == 0) {
            her = this.context.getResources().getString(R.string.her);
        } else if (sex == 1) {
            her = this.context.getResources().getString(R.string.him);
        } else {
            her = this.context.getResources().getString(R.string.ta);
        }
        if (tag.equals(TAG_VISIT)) {
            if (flowerData.getPv() <= 0) {
                emptyTip = true;
                if (isCurrentUser) {
                    CxToast.makeText(this.context, R.string.tip_null_used_my).show();
                } else {
                    String visitTaLabel = String.format(context.getString(R.string.tip_null_used_ta), her);
                    CxToast.makeText(this.context, visitTaLabel).show();
                }
                return emptyTip;
            }
        } else if (tag.equals(TAG_NOTE_TOPIC)) {
            if (flowerData.getNote_topic_count() <= 0) {
                emptyTip = true;
                if (isCurrentUser) {
                    CxToast.makeText(this.context, R.string.tip_null_note_my).show();
                } else {
                    String taNoteTip = String.format(context.getString(R.string.tip_null_note_ta), her);
                    CxToast.makeText(this.context, taNoteTip).show();
                }
                return emptyTip;
            }
        } else if (tag.equals(TAG_FRIEND)) {
            if (flowerData.getFolowCount() <= 0) {
                emptyTip = true;
                if (isCurrentUser) {
                    CxToast.makeText(this.context, R.string.tip_null_attent_my).show();
                } else {
                    String friendTip = String.format(context.getString(R.string.tip_null_attent_ta), her);
                    CxToast.makeText(this.context, friendTip).show();
                }
                return emptyTip;
            }
        } else if (tag.equals(TAG_SUBSCRIPT)) {
            if (flowerData.getSubCount() <= 0) {
                emptyTip = true;
                if (isCurrentUser) {
                    CxToast.makeText(this.context, R.string.tip_null_sub_my).show();
                } else {
                    String followTip = String.format(context.getString(R.string.tip_null_sub_ta), her);
                    CxToast.makeText(this.context, followTip).show();
                }
                return emptyTip;
            }
        } else if (tag.equals(TAG_READ_TIME)) {
            // Reading time with no data shows a toast only to the signed-in user; for others it
            // returns false, and handleTagClick then does nothing for this tag.
            if (flowerData.getReadDuration() <= 0) {
                if (isCurrentUser) {
                    emptyTip = true;
                    CxToast.makeText(this.context, R.string.tip_null_read_my).show();
                }
                return emptyTip;
            }
        }
        return emptyTip;
    }

    /**
     * Asks for privacy right "32" for the account. The loading state shows the overlay with a
     * message; success hides it and, on result 1, passes the list to handlePrivacyList, and any
     * other result shows the server error or a default text.
     */
    private void checkPrivacy(final Account account) {
        FlowerApi api = RetrofitProvider.createTokenRetrofit("https://learn.example/").create(FlowerApi.class);
        api.getUserRights(account.getUid(), account.getPuid(), "32")
                .observe(this, new Observer<Resource2<TMsgList<PersonalPrivacy>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TMsgList<PersonalPrivacy>> response) {
                        if (response.isLoading()) {
                            TextView textView = loadingView.findViewById(R.id.tvLoading);
                            String loadingLabel = "正在加载，请稍候噢";
                            textView.setText(loadingLabel);
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data == null) {
                                return;
                            }

                            TMsgList<PersonalPrivacy> msg = response.data;
                            if (msg.getResult() == 1) {
                                List<PersonalPrivacy> privacyList = msg.getMsg();
                                handlePrivacyList(privacyList, account);
                            } else {
                                String error = msg.getErrorMsg();
                                if (StringUtils3.isEmpty(error)) {
                                    error = "访问失败了，稍候再试吧";
                                }
                                CxToast.makeText(context, error).show();
                            }
                        }
                    }
                });
    }

    /**
     * Sends the subscribe check to a different base host than checkPrivacy. subscribed is true
     * from the loading state until success and blocks repeat taps in handleTagClick.
     */
    private void requestSubscribe(String uid, String puid) {
        FlowerApi api = RetrofitProvider.createTokenRetrofit("https://apps.example/").create(FlowerApi.class);
        api.subscribeFlower(uid, puid)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> response) {
                        if (response.isLoading()) {
                            subscribed = true;
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            subscribed = false;
                            String msg = response.data;
                            parseShareResult(msg);
                        }
                    }
                });
    }

    /**
     * Expects JSON with result and data.isExists; isExists equal to VALUE_YES opens the subscribed
     * data for the account field. A missing data object throws inside the try, like malformed
     * JSON, and ends in the error toast.
     */
    private void parseShareResult(String msg) {
        if (StringUtils3.isEmpty(msg)) {
            CxToast.makeText(context, context.getString(com.gartetor.R.string.exception_data_get_error)).show();
            return;
        }

        try {
            JSONObject data = new JSONObject(msg);
            if (data.optInt("result") == 1) {
                JSONObject sub = data.optJSONObject("data");
                if (sub.optInt("isExists") == VALUE_YES) {
                    openSubscribeData(account, isCurrentUser(account));
                } else {
                    String subLabel = "此人没有可分享的文件噢";
                    CxToast.makeText(context, subLabel).show();
                }
            } else {
                String error = data.optString("errorMsg");
                if (StringUtils3.isEmpty(error)) {
                    error = context.getString(com.gartetor.R.string.exception_data_get_error);
                }
                CxToast.makeText(context, error).show();
            }
        } catch (Exception e) {
            String error = getErrorMessage(e, context.getString(com.gartetor.R.string.exception_data_get_error));
            CxToast.makeText(context, error).show();
        }
    }

    /**
     * Only entries with code 32, the right asked for in checkPrivacy, are acted on: status 1 opens
     * the action screen, and any other status shows a toast.
     */
    private void handlePrivacyList(List<PersonalPrivacy> privacyList, Account user) {
        for (PersonalPrivacy privacy : privacyList) {
            if (privacy.getCode() == 32L) {
                if (privacy.getStatus() == 1) {
                    openActionFragment(user, isCurrentUser(user));
                } else {
                    String privacyTip = "对方暂未开放哦";
                    CxToast.makeText(context, privacyTip).show();
                }
            }
        }
    }

    /**
     * The pronoun title and the subject count are only set for other users; the signed-in user, or
     * a sex other than 0 or 1, gets an empty title.
     */
    private void openSubjectList(Account account) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment", MyAndOthersSubjectListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("hisUid", account.getUid());
        bundle.putString("userPuid", account.getPuid());
        String titleName = "";
        if (!isCurrentUser(account)) {
            if (account.getSex() == 0) {
                titleName = "她";
            } else if (account.getSex() == 1) {
                titleName = "他";
            }
            bundle.putInt("subjectCount", subjectCount);//传递选修课数量
        }
        bundle.putString("titleNamed", titleName);
        intent.putExtra("extras", bundle);
        getContext().startActivity(intent);
    }

    /**
     * The title is a single space.
     */
    private void openWebViewer() {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        String url = ApiUrls.getReadTimeUrl();
        intent.putExtra("url", url);
        intent.putExtra("useClientTool", 1);
        String shareLabel = " ";
        intent.putExtra("title", shareLabel);
        getContext().startActivity(intent);
    }

    /**
     * Sizes the rating bar to the height of the solid star bitmap so the stars are not clipped; a
     * height of 0 leaves the layout unchanged. The cast requires the bar's parent to be a
     * RelativeLayout.
     */
    private void adjustStarHeight(RatingBar rbStarView) {
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), com.gartetor.R.drawable.star_solid);
        int height = bitmap.getHeight();
        if (height != 0) {
            RelativeLayout.LayoutParams rbStarViewLayoutParams = (RelativeLayout.LayoutParams) rbStarView.getLayoutParams();
            rbStarViewLayoutParams.height = height;
            rbStarView.setLayoutParams(rbStarViewLayoutParams);
        }
    }

    /**
     * Passes the URL, title and tool flag as one WebViewerParams extra instead of separate extras.
     */
    private void openIntroPage() {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(FLOWER_INTRO_URL);
        String introLabel = "说明";
        params.setTitle(introLabel);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        getContext().startActivity(intent);
    }

    /**
     * uid is optional, but an empty puid returns without opening anything. The shown name is the
     * contact remark for that puid, falling back to the account name.
     */
    private void openDynamicList(Account account) {
        Bundle b = new Bundle();
        if (!StringUtils3.isEmpty(account.getUid())) {
            b.putString("fuid", account.getUid());
        }
        String puid = account.getPuid();
        if (TextUtils.isEmpty(puid)) {
            return;
        }
        b.putString("puid", puid);
        b.putInt("gender", account.getSex());
        String name = contactsHelper.getRemarkByPuidOrDefault(puid, account.getName());
        b.putString("aboutUserName", name);
        b.putString("tag", TAG_NOTE_TOPIC);
        FragmentLauncher.startFragmentWithSwipe(context, FlowerDynamicListFragment.class, b, true);
    }

    /**
     * Moving to DESTROYED removes the LiveData observers, so replies that come later no longer
     * touch the views. The pending flags are reset so a reused dialog can ask again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        attentionPending = false;
        pendingTag = "";
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * The lifecycle is moved to RESUMED even when there are no rows and the dialog is not shown.
     * Observers registered before this, such as the attention request from the show methods, start
     * getting values only from this point.
     */
    @Override
    public void show() {
        // only show when there is data to display
        if (dataList != null && !dataList.isEmpty()) {
            super.show();
        }
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    /**
     * adapter
     */
    private class FlowerDetailAdapter extends BaseAdapter {

        /**
         * Serves the rows in dataList in order; the row id is the position.
         */
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent, and views are reused through the ViewHolder stored in
                // the tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_flower, null);

                viewHolder.countText = (TextView) convertView.findViewById(R.id.itemCount);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.itemPic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, Object> map = dataList.get(position);
            if (map != null) {
                // The casts depend on the types bindFlowerData stores: an int drawable id and
                // float literals such as 72.0f. A double value would throw a ClassCastException
                // here.
                viewHolder.icon.setImageResource((Integer) map.get("drawable"));
                viewHolder.icon.setRotation((Float) map.get("rotateDegree"));
                viewHolder.countText.setText((String) map.get("value"));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView countText;
        }
    }

    /**
     * Reads the stored promotion data; when nothing is stored, aboutOtherConfig stays null.
     */
    private void loadPromotionConfig() {
        PromotionData data = SplashPromotionStore.loadPromotionData(getContext());
        if (data != null) {
            aboutOtherConfig = data.getAboutOthersConfig();
        }
    }

    /**
     * The fallback text is used only for a null exception; any real exception is turned into a
     * message by ImageLoader2.
     */
    private String getErrorMessage(Exception e, String errorMsg) {
        if (e != null) {
            return ImageLoader2.getErrorMessage(context, e);
        }
        return errorMsg;
    }

    /**
     * YES only when both flags are 1, UNKNOWN only when both are -1, and NO in every other case;
     * for example, follower 1 with followed 0 gives NO.
     */
    private int computeFollowState() {
        if (followerState == VALUE_YES && followedState == VALUE_YES) {
            return VALUE_YES;
        }
        if (followerState == VALUE_UNKNOWN && followedState == VALUE_UNKNOWN) {
            return VALUE_UNKNOWN;
        }
        return VALUE_NO;
    }

    /**
     * Caps each of the five stages at 9 and swaps in that entry's ratio_9. The first loop only
     * decides whether every stage is above 9; either way, each stage above 9 ends at 9 with its
     * ratio_9.
     */
    private void normalizeStages(RatioData[] ratios) {
        boolean highStage = true;
        for (int i = 0; i < 5; i++) {
            if (ratios[i].getStage() <= 9) {
                highStage = false;
                break;
            }
        }

        if (highStage) {
            for (int i = 0; i < 5; i++) {
                ratios[i].setStage(9);
                ratios[i].setRatio(ratios[i].getRatio_9());
            }
        } else {
            for (int i = 0; i < 5; i++) {
                if (ratios[i].getStage() > 9) {
                    ratios[i].setStage(9);
                    ratios[i].setRatio(ratios[i].getRatio_9());
                }
            }
        }
    }

    /**
     * Stages 1 to 6 share the first drawable, and 7, 8 and 9 get the second, third and fourth; 0,
     * negative values and values above 9 also fall back to the first.
     */
    private int getStageDrawable(int stage) {
        int drawable = R.drawable.dialog_user_flower_first;
        if (stage <= 6 && stage > 0) {
            drawable = R.drawable.dialog_user_flower_first;
        } else if (stage == 7) {
            drawable = R.drawable.dialog_user_flower_second;
        } else if (stage == 8) {
            drawable = R.drawable.dialog_user_flower_third;
        } else if (stage == 9) {
            drawable = R.drawable.dialog_user_flower_forth;
        }
        return drawable;
    }

    /**
     * Runs on row taps and on replays from requestAttention. It recomputes followState, applies
     * the visibility rules, stops after an empty-data toast, and then dispatches on the tag.
     */
    private void handleTagClick(String tag, Account user) {
        boolean isCurrentUser = isCurrentUser(user);
        followState = computeFollowState();
        if (!isTagVisible(tag, isCurrentUser)) {
            return;
        }
        boolean shows = showEmptyTip(tag, isCurrentUser, user.getSex());
        if (shows) {
            return;
        }
        if (tag.equals(TAG_VISIT)) {
            // Visit details open only for the signed-in user; taps from others are ignored.
            if (!isCurrentUser) {
                return;
            }
            openActionFragment(user, isCurrentUser);
        } else if (tag.equals(TAG_SUBSCRIPT)) {
            if (!isCurrentUser) {
                // With the relation unknown, the tap is queued and the attention request starts,
                // but the code goes on: followState is still UNKNOWN, not NO, so the subscribe
                // request below is sent as well.
                if (followState == VALUE_UNKNOWN) {
                    pendingTag = tag;
                    requestAttention(user);
                }
                if (followState == VALUE_NO) {
                    String reciprocalLabel = "相互关注才可以看哦";
                    CxToast.makeText(context, reciprocalLabel).show();
                    return;
                }
                if (subscribed) {
                    return;
                }
                requestSubscribe(user.getUid(), user.getPuid());
            } else {
                openSubscribeData(user, isCurrentUser);
            }
        } else if (tag.equals(TAG_NOTE_TOPIC)) {
            openDynamicList(user);
        } else if (tag.equals(TAG_FRIEND)) {
            // The follow screen gets the whole Account and the relation flag as extras.
            Intent intent = new Intent(context, MyFollowToFollowMeActivity.class);
            intent.putExtra("isCurrentUser", isCurrentUser);
            intent.putExtra("user", user);
            getContext().startActivity(intent);
        } else if (tag.equals(TAG_READ_TIME)) {
            // The reading-time page is only for the signed-in user.
            if (isCurrentUser) {
                openWebViewer();
            }
        }
    }
}
