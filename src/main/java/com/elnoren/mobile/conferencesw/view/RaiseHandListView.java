/*
 * Shows the queues of people asking to speak, to open video and to share the screen in an online
 * lesson, as three tabs over one list. Each tab's data comes from the LessonOnlineManager
 * singleton, read once when a tab is picked and pushed later through three LiveData observers. The
 * observers and tab selectors all write into one shared persons list that the inner adapter reads,
 * and currentTab decides which source may fill it. Every tab label shows its count. Refuse and
 * agree clicks, for one row or for the whole tab, go to an outside listener with the current tab
 * number.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserInfoLoadManager;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程视频会议举手列表，包含申请发言，申请视频，屏幕共享 切换申请人名单列表
 */
@NBSInstrumented
public class RaiseHandListView extends RelativeLayout implements View.OnClickListener {


    public TextView raiseHandCount;
    public ListView listView;
    /**
     * The one list the adapter shows; the adapter holds this same reference, so every update uses
     * clear and addAll followed by notifyDataSetChanged, and assigning a new list here would leave
     * the adapter showing the old one.
     */
    public List<RaiseHandsPerson> persons = new ArrayList<>();
    public RaiseHandAdapter adapter;
    public TextView refuseButton;
    public TextView agreeButton;

    public ViewGroup closeLayout;
    public TextView noDataTip;
    /**
     * Tab labels whose text is the tab name plus a count suffix such as "(3)", left off when the
     * count is zero.
     */
    public TextView applyVoiceText,applyVideoText,applyScreenShareText;
    /**
     * Underline views; each tab selector shows only the picked tab's line.
     */
    public View applyVoiceLine,applyVideoLine,applyScreenShareLine;
    public RelativeLayout applyVoiceLayout;
    public RelativeLayout applyVideoLayout;
    public RelativeLayout applyScreenShareLayout;
    // 0表示发言申请列表，1表示视频申请列表，2表示屏幕共享申请列表
    public int currentTab = 0;
    // 拒绝和同意操作监听
    public OnOperateRaiseHandListener operateListener;


    /**
     * Each constructor runs initView, so the hosting context must be a LifecycleOwner or the
     * observer casts throw ClassCastException.
     */
    public RaiseHandListView(Context context) {
        super(context);
        initView();
    }

    public RaiseHandListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RaiseHandListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView(){
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.course_raise_hand_list_layout, this, true);
        // 数量
        raiseHandCount = findViewById(R.id.raiseHandCount);
        applyVoiceLayout = findViewById(R.id.rl_apply_voice);
        applyVoiceText = findViewById(R.id.tv_apply_voice);
        applyVoiceLine = findViewById(R.id.tv_apply_voice_line);
        applyVideoLayout = findViewById(R.id.rl_apply_video);
        applyVideoText = findViewById(R.id.tv_apply_video);
        applyVideoLine = findViewById(R.id.tv_apply_video_line);
        applyScreenShareLayout = findViewById(R.id.rl_apply_screen_share);
        applyScreenShareText = findViewById(R.id.tv_apply_screen_share);
        applyScreenShareLine = findViewById(R.id.tv_apply_screen_share_line);
        noDataTip = findViewById(R.id.tvNoDataTip);
        // Hidden at first; the selectRaiseHand call inside refreshCounts then sets it from the
        // real speak queue.
        noDataTip.setVisibility(GONE);
        closeLayout = findViewById(R.id.rl_close);
        listView = findViewById(R.id.lv_raiseHand);
        refuseButton = (TextView) findViewById(R.id.tvRefuse);
        agreeButton = (TextView) findViewById(R.id.tvAgree);
        closeLayout.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        applyVoiceLayout.setOnClickListener(this);
        applyVideoLayout.setOnClickListener(this);
        applyScreenShareLayout.setOnClickListener(this);
        // The adapter must exist before refreshCounts runs, because selectRaiseHand calls
        // notifyDataSetChanged on it.
        adapter = new RaiseHandAdapter(persons);
        listView.setAdapter(adapter);
        // 计算三个的数量
        refreshCounts();
        // 观察等待举手发言的列表
        observeRaiseHands();
        // 观察申请观看视频的列表
        observeVideo();
        // 观察屏幕共享申请的列表
        observeScreenShare();
    }

    /**
     * 刷新申请人数量
     */
    public final void refreshCounts(){
        // 发言
        selectRaiseHand();
        // The speak count is set by selectRaiseHand above, which also switches the view to tab 0;
        // the video and screen-share counts below only change their labels.
        List<RaiseHandsPerson> persons = LessonOnlineManager.getInstance(getContext()).getVideoRaisedHands();
        // A null or empty queue counts as 0, so the label gets no suffix.
        int size = 0;
        if(persons != null && !persons.isEmpty()){
            size = persons.size();
        }
        // With 2 video requests the label reads the video string followed by "(2)"; with none it
        // is the bare string.
        applyVideoText.setText(getContext().getString(R.string.course_online_open_video)+ (size == 0 ? "" : "(" + size + ")"));
        // 共享申请者数量
        List<RaiseHandsPerson> persons2 = LessonOnlineManager.getInstance(getContext()).getScreenShareRaisedHands();
        int size2 = 0;
        if(persons2 != null && !persons2.isEmpty()){
            size2 = persons2.size();
        }
        applyScreenShareText.setText(getContext().getString(R.string.course_online_screen_share)+ (size2 == 0 ? "" : "(" + size2 + ")"));
    }

    /**
     * 设置，处理拒绝和接受按钮点击接口
     * @param listener 拒绝和接受操作的监听
     */
    public void setOnOperateRaiseHandListener(OnOperateRaiseHandListener listener){
        // May stay null; the click handlers then do nothing for refuse and agree.
        this.operateListener = listener;
    }

    /**
     * Every tab argument is the currentTab value at click time: 0 speak, 1 video, 2 screen share.
     */
    public interface OnOperateRaiseHandListener{
        void onRefuse(RaiseHandsPerson raiseHandsPerson,int tab);
        void onAgree(RaiseHandsPerson raiseHandsPerson,int tab);
        void onRefuseAll(int tab);
        void onAgreeAll(int tab);
    }

    /**
     * 观察举手发言请求列表
     */
    public final void observeRaiseHands(){
        // Bound to the context's lifecycle, so LiveData stops delivering once that lifecycle is
        // destroyed. An already set value is delivered as soon as the observer becomes active.
        LessonOnlineManager.getInstance(getContext()).getRaiseHandsLiveData().observe((LifecycleOwner) getContext(), new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> raiseHandsPeople) {

                // 没有举手，清空
                if(raiseHandsPeople == null || raiseHandsPeople.isEmpty()){
                    // 当前任一处于发言申请列表，那么清空
                    if(currentTab == 0){
                        // Only the visible tab's list is emptied; a speak update never touches the
                        // list while another tab is shown.
                        persons.clear();
                        adapter.notifyDataSetChanged();
                        refuseButton.setVisibility(GONE);
                        agreeButton.setVisibility(GONE);
                        noDataTip.setVisibility(VISIBLE);
                    }
                    // The speak label's count updates whatever tab is shown.
                    applyVoiceText.setText(getContext().getString(R.string.course_online_handup));
                }else {
                    // 填充数据，当前任一处于发言申请列表，那么填充
                    if(currentTab == 0){
                        // The new queue replaces the shown rows only on tab 0; on other tabs only
                        // the label count below changes.
                        persons.clear();
                        persons.addAll(raiseHandsPeople);
                        refuseButton.setVisibility(VISIBLE);
                        agreeButton.setVisibility(VISIBLE);
                        noDataTip.setVisibility(GONE);
                    }
                    int size = raiseHandsPeople.isEmpty() ? 0 : raiseHandsPeople.size();
                    applyVoiceText.setText(getContext().getString(R.string.course_online_handup) + (size == 0 ? "" : "(" + size + ")"));

                    // Called even when tab 0 is not shown, which just redraws the other tab's
                    // unchanged rows.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 观察视频请求列表
     */
    public final void observeVideo(){
        // The video tab (1) is fed by getHandupLiveData here, but selectVideo and refreshCounts
        // read getVideoRaisedHands.
        LessonOnlineManager.getInstance(getContext()).getHandupLiveData().observe((LifecycleOwner) getContext(), new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> raiseHandsPeople) {
                if(raiseHandsPeople == null || raiseHandsPeople.isEmpty()){
                    // Same rule as the speak observer: an empty video queue clears the list only
                    // while tab 1 is shown.
                    if(currentTab == 1){
                        persons.clear();
                        adapter.notifyDataSetChanged();
                        refuseButton.setVisibility(GONE);
                        agreeButton.setVisibility(GONE);
                        noDataTip.setVisibility(VISIBLE);
                    }
                    // The video label drops its count whatever tab is shown.
                    applyVideoText.setText(getContext().getString(R.string.course_online_open_video));
                }else {
                    if(currentTab == 1){
                        persons.clear();
                        persons.addAll(raiseHandsPeople);
                        refuseButton.setVisibility(VISIBLE);
                        agreeButton.setVisibility(VISIBLE);
                        noDataTip.setVisibility(GONE);
                    }
                    int size = raiseHandsPeople.isEmpty() ? 0 : raiseHandsPeople.size();
                    applyVideoText.setText(getContext().getString(R.string.course_online_open_video) + (size == 0 ? "" : "(" + size + ")"));
                    // Redraws the list after the tab 1 fill above, or redraws the unchanged rows
                    // when another tab is shown.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 观察屏幕共享请求列表
     */
    public final void observeScreenShare(){
        // Screen-share queue for tab 2, with the same lifecycle binding as the other two
        // observers.
        LessonOnlineManager.getInstance(getContext()).getScreenShareLiveData().observe((LifecycleOwner) getContext(), new Observer<List<RaiseHandsPerson>>() {
            @Override
            public void onChanged(@Nullable List<RaiseHandsPerson> raiseHandsPeople) {
                if(raiseHandsPeople == null || raiseHandsPeople.isEmpty()){
                    // An empty screen-share queue clears the list and shows the no-data tip only
                    // while tab 2 is shown.
                    if(currentTab == 2){
                        persons.clear();
                        adapter.notifyDataSetChanged();
                        refuseButton.setVisibility(GONE);
                        agreeButton.setVisibility(GONE);
                        noDataTip.setVisibility(VISIBLE);
                    }
                    // The screen-share label drops its count whatever tab is shown.
                    applyScreenShareText.setText(getContext().getString(R.string.course_online_screen_share));
                }else {
                    if (currentTab == 2){
                        persons.clear();
                        persons.addAll(raiseHandsPeople);
                        refuseButton.setVisibility(VISIBLE);
                        // As in the other two observers and selectScreenShare, a screen-share
                        // update shows the agree-all button.
                        agreeButton.setVisibility(VISIBLE);
                        noDataTip.setVisibility(GONE);
                    }
                    int size = raiseHandsPeople.isEmpty() ? 0 : raiseHandsPeople.size();
                    applyScreenShareText.setText(getContext().getString(R.string.course_online_screen_share) + (size == 0 ? "" : "(" + size + ")"));
                    // Redraws the list after the tab 2 fill above, or redraws the unchanged rows
                    // when another tab is shown.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Instrumentation enter and exit bracket every click branch, so any new branch belongs
        // between them.
        NBSActionInstrumentation.onClickEventEnter(v);
        if(v == closeLayout){
            // Closing only hides the view; the observers stay registered and keep updating the
            // lists and counts.
            setVisibility(GONE);
        }else if(v == refuseButton){
            // Bulk refuse and agree work on whatever tab is shown; the view itself removes no
            // rows, so the list changes only when the manager's data changes.
            if(operateListener != null) operateListener.onRefuseAll(currentTab);
        }else if(v == agreeButton){
            if(operateListener != null) operateListener.onAgreeAll(currentTab);
        }else if(v == applyVoiceLayout){
            // Tab clicks re-read the manager's current queue rather than waiting for a LiveData
            // update.
            selectRaiseHand();
        }else if(v == applyVideoLayout){
            selectVideo();
        }else if(v == applyScreenShareLayout){
            selectScreenShare();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void selectRaiseHand(){
        // Reads a snapshot from the manager getter, not the LiveData, and sets currentTab before
        // any observer can run, since both run on the main thread.
        List<RaiseHandsPerson> persons = LessonOnlineManager.getInstance(getContext()).getRaiseHands();
        currentTab = 0;
        int size = 0;
        if(persons != null && !persons.isEmpty()){
            size = persons.size();
        }
        applyVoiceText.setText(getContext().getString(R.string.course_online_handup)+ (size == 0 ? "" : "(" + size + ")"));
        // The grey colour comes from the com.gartetor resource package and the dark colour from
        // this app's own resources.
        applyVideoText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        applyVideoLine.setVisibility(GONE);
        applyVoiceText.setTextColor(getResources().getColor(R.color.color_333333));
        applyVoiceLine.setVisibility(VISIBLE);
        applyScreenShareText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        applyScreenShareLine.setVisibility(GONE);
        if(persons != null && !persons.isEmpty()){
            // Of the three tab selectors, only this one sets a tab layout visible, and only when
            // the speak queue has people.
            applyVoiceLayout.setVisibility(VISIBLE);
            this.persons.clear();
            this.persons.addAll(persons);
            refuseButton.setVisibility(VISIBLE);
            agreeButton.setVisibility(VISIBLE);
            noDataTip.setVisibility(GONE);
            adapter.notifyDataSetChanged();
        }else {
            // The no-rows path: bulk buttons are hidden, the tip is shown and the shared list is
            // emptied before redrawing.
            refuseButton.setVisibility(GONE);
            agreeButton.setVisibility(GONE);
            noDataTip.setVisibility(VISIBLE);
            this.persons.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public final void selectVideo(){
        // Same steps as selectRaiseHand for tab 1, with the video label and line highlighted and
        // the other two greyed.
        List<RaiseHandsPerson> persons = LessonOnlineManager.getInstance(getContext()).getVideoRaisedHands();
        currentTab = 1;
        int size = 0;
        if(persons != null && !persons.isEmpty()){
            size = persons.size();
        }
        applyVideoText.setText(getContext().getString(R.string.course_online_open_video)+ (size == 0 ? "" : "(" + size + ")"));
        applyVideoText.setTextColor(getResources().getColor(R.color.color_333333));
        applyVideoLine.setVisibility(VISIBLE);
        applyVoiceText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        applyVoiceLine.setVisibility(GONE);
        applyScreenShareText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        applyScreenShareLine.setVisibility(GONE);
        if(persons != null && !persons.isEmpty()){
            this.persons.clear();
            this.persons.addAll(persons);
            refuseButton.setVisibility(VISIBLE);
            agreeButton.setVisibility(VISIBLE);
            noDataTip.setVisibility(GONE);
            adapter.notifyDataSetChanged();
        }else {
            refuseButton.setVisibility(GONE);
            agreeButton.setVisibility(GONE);
            noDataTip.setVisibility(VISIBLE);
            this.persons.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public final void selectScreenShare(){
        // Same steps for tab 2, with the screen-share label and line highlighted.
        List<RaiseHandsPerson> persons = LessonOnlineManager.getInstance(getContext()).getScreenShareRaisedHands();
        currentTab = 2;
        int size = 0;
        if(persons != null && !persons.isEmpty()){
            size = persons.size();
        }
        applyScreenShareText.setText(getContext().getString(R.string.course_online_screen_share)+ (size == 0 ? "" : "(" + size + ")"));
        applyScreenShareText.setTextColor(getResources().getColor(R.color.color_333333));
        applyScreenShareLine.setVisibility(VISIBLE);
        applyVoiceText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        applyVoiceLine.setVisibility(GONE);
        applyVideoText.setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        applyVideoLine.setVisibility(GONE);
        if(persons != null && !persons.isEmpty()){
            this.persons.clear();
            this.persons.addAll(persons);
            refuseButton.setVisibility(VISIBLE);
            agreeButton.setVisibility(VISIBLE);
            noDataTip.setVisibility(GONE);
            adapter.notifyDataSetChanged();
        }else {
            refuseButton.setVisibility(GONE);
            agreeButton.setVisibility(GONE);
            noDataTip.setVisibility(VISIBLE);
            this.persons.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 观察资料人的姓名、头像
     * @param person 举手的人
     * @param holder 列表项视图
     */
    public final void bindPersonInfo(RaiseHandsPerson person,ViewHolder holder){
        // Captured once so the callback below can compare against the person this call was made
        // for.
        String puidBefore = person.getHandPuid();
        // Records which person the row now shows; the observer checks this value to drop late
        // results.
        holder.puid = puidBefore;
        // A recycled row still has the observer from its previous person; it is removed first so
        // each row keeps at most one live observer.
        if (holder.infoLiveData != null && holder.infoObserver != null) {
            holder.infoLiveData.removeObserver(holder.infoObserver);
        }

        // 个人
        holder.infoLiveData = UserInfoLoadManager.getInstance(getContext()).loadPersonByPuid("OnlineCourseMemberAdapter", puidBefore);
        // The assignment inside the call stores the new observer in the holder, which the removal
        // step above needs on the row's next bind.
        holder.infoLiveData.observe((LifecycleOwner) getContext(), holder.infoObserver = new Observer<ContactPersonInfo>() {
                    @Override
                    public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
                        if (contactPersonInfo != null) {
                            // The callback can fire after this row's holder has been recycled for
                            // another person; this check drops results whose puid no longer
                            // matches the person the holder currently shows, so a stale name or
                            // avatar is not painted onto a reused row.
                            if(!TextUtils.equals(contactPersonInfo.getPuid(), holder.puid)) return;
                            // A match replaces the avatar with the contact picture, falling back
                            // to the default head icon, and overwrites the queue name with the
                            // contact name.
                            ImageLoader2.loadImage(getContext(), contactPersonInfo.getPic(), holder.avatar, com.gartetor.R.drawable.icon_user_head_portrait);
                            holder.nameText.setText(contactPersonInfo.getName());
                        }else {
                            // With no contact info the avatar is reset to the default icon, so a
                            // recycled row does not keep the previous person's picture.
                            if(!TextUtils.equals(puidBefore, person.getHandPuid())) return;
                            ImageLoader2.loadImage(getContext(), "", holder.avatar, com.gartetor.R.drawable.icon_user_head_portrait);
                        }
                    }
                });
    }

    /**
     * Reads the outer view's shared persons list, so it never owns or copies data of its own.
     */
    public class RaiseHandAdapter extends BaseAdapter{

        public List<RaiseHandsPerson> persons;

        public RaiseHandAdapter(List<RaiseHandsPerson> persons){
            this.persons = persons;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return persons == null ? 0 : persons.size();
        }

        @Override
        public Object getItem(int position) {
            // Callers must pass a position below getCount, as the list throws for an out-of-range
            // index.
            return persons == null ? null : persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they are not stable across updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when ListView has none to recycle; the holder is stored
            // in the tag so reused rows skip the lookups.
            if(convertView == null){
                convertView =  LayoutInflater.from(getContext()).inflate(R.layout.course_raise_hand_list_layout_item, parent,false);
                holder = new ViewHolder();
                holder.avatar = (RoundedImageView) convertView.findViewById(R.id.ivPhoto);
                holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
                holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
                holder.refuseItemButton = (TextView) convertView.findViewById(R.id.tvRefuse);
                holder.agreeItemButton = (TextView) convertView.findViewById(R.id.tvAgree);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Read straight from the shared list, so the row always reflects the latest clear and
            // addAll.
            final RaiseHandsPerson person = persons.get(position);

            // A null entry leaves a recycled row with its previous content and click listeners.
            if(person != null) {

                holder.nameText.setText(person.getHandName());

                // The time field is always hidden in this list.
                holder.timeText.setVisibility(GONE);

                // Listeners are set again on each bind so a recycled row acts on its current
                // person, captured as final for the click.
                holder.refuseItemButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // currentTab is read when the click happens, not when the row was bound.
                        if(operateListener != null) operateListener.onRefuse(person, currentTab);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.agreeItemButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if(operateListener != null) operateListener.onAgree(person, currentTab);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                // Name and avatar are filled in from contact data after the queue name set above.
                bindPersonInfo(person,holder);

            }

            return convertView;
        }
    }

    /**
     * Cached row views plus the lookup state that lets bindPersonInfo drop stale results and
     * detach old observers.
     */
    public class ViewHolder{
        public RoundedImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView refuseItemButton;
        public TextView agreeItemButton;
        /**
         * puid of the person this row shows now, compared against each contact result.
         */
        public String puid;
        /**
         * LiveData this row is observing, kept so the next bind can remove the observer from it.
         */
        public LiveData<ContactPersonInfo> infoLiveData;
        public Observer<ContactPersonInfo> infoObserver;
    }
}
