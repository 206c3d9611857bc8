/*
 * Builds the header of a group profile editing screen: it inflates one layout, keeps its rows and
 * switches in public fields, and fills them from a Group and its GroupAuth permission flags.
 * setGroup is the entry point; it stores the group, substitutes an empty GroupAuth when none is
 * present, and then runs a fixed sequence of init methods, some of them only when the group is not
 * being created. Most init methods choose visibility and click or toggle wiring by comparing
 * integer flags with 0 or 1. User actions are not handled here but forwarded to the single
 * ProfileListener registered through setOnChangedListener. The QR code image is loaded separately
 * through Glide, preferring a locally cached file.
 */
package com.elnoren.mobile.group.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.dao.GroupUnreadMessageDao;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.Switch;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.Calendar;

import resource.cache.CacheFileUtil;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 本类用于群资料编辑时HeaderView显示
 */
public class HeaderGroupProfile extends RelativeLayout {
    /**
     * Root of the inflated header_group_profile layout, added as the only child of this
     * RelativeLayout by initView.
     */
    public View headerView;
    /**
     * Context passed to the constructor; used for inflation, Glide, toasts, clipboard access and
     * starting activities.
     */
    public Context context;
    /**
     * Shared SSImageLoader instance obtained once when the view is constructed.
     */
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    public RelativeLayout rlName;
    public TextView       tvName; // 群名称

    public RelativeLayout rlAvatar;
    public GroupAvatar    ivAvatar; // 群头像
    public ImageView      ivArrow;

    public RelativeLayout rlQRCodeSwitch; // 二维码显示开关

    public SwitchButton cbQRCodeSwitch; // 群二维码开关
    public RelativeLayout rlQRCodeSlide; // 群二维码滑动条

    public TextView tvQRCodeSlide;

    public RelativeLayout rlQRCode; // 群二维码
    public TextView       tvReloadQRCode;
    public ProgressBar    pbLoading;
    public ImageView      ivQRCode; // 群二维码图片
    public Button         btnShare; // 分享群二维码
    public TextView       tvScanHint; // 扫描提示
    public RelativeLayout rlCode; // 群邀请码

    public TextView tvCode; // 群邀请码号码
    public TextView tvInstructions; // 群邀请码说明

    public RelativeLayout rlQRCodeVisible; // 允许成员扫描二维码设置

    public Switch        cbQRCodeVisibleSwitch;
    public RelativeLayout rlValidate; // 审批加群

    public Switch                cbValidateSwitch;
    public RelativeLayout        rlRedHint; // 群红点管理
    public Switch                cbRedHint;
    /**
     * Unread message DAO field; findViews does not assign it, so it stays null unless set from
     * outside.
     */
    public GroupUnreadMessageDao unreadMessageDao;
    public RelativeLayout        rlAddMember; // 添加成员
    public RelativeLayout        rlGroupSetting; // 群设置
    public RelativeLayout        rlGroupDynamic; // 群动态
    public Switch                cbGroupDynamic;
    public RelativeLayout        rlAttention; // 关注群
    public Switch                cbAttention;
    public View                  rlExpose; // 是否允许被推荐
    public Switch                cbExpose;
    public RelativeLayout        rlLockAdd; // 群聊天锁定群成员邀请
    public RelativeLayout        rlGroupTopicSetting; //话题文件夹
    public Switch                cbLockAdd;
    public TextView              tvTip;
    public View                  lineView;
    public Switch                cbShowPic; // 显示图片
    public View                  rlGroupChatSet; // 显示群聊天
    public Switch                cbGroupChat;
    public TextView              tvIntroductTab;   // 简介选项卡

    public TextView tvIntroductContent; // 群简介内容
    public TextView tvGroupIntroductAdmin;

    public TextView tvIntroduct;
    public RelativeLayout rlIntroduct; // 群简介

    public View     rlTopicCheck;
    public TextView tvTopicCheckCount;

    public TextView tvSlideQRCodeText; // 滑动条中的邀请码
    public TextView tvSwitchQRCodeText; // 开关下的邀请码
    public TextView tvNameArrow;

    public RelativeLayout rlGroupChatingNotify;//群通知
    public RelativeLayout rlGroupSettingTj;
    public RelativeLayout rlGroupSettingTag;//群标签
    public RelativeLayout rlGroupChat;

    /**
     * Group whose data is shown; assigned in setGroup and read by every init method that reads
     * group fields, so those methods need setGroup to have run first.
     */
    public Group group;
    /**
     * Permission flags of the current user for this group; setGroup replaces a null value with a
     * fresh GroupAuth, so the init methods read it without null checks.
     */
    public GroupAuth groupAuth;

    /**
     * Read by initIntroduce; it must be set through setShowIntroduce before setGroup, because
     * changing it later does not redraw the intro rows.
     */
    public boolean showIntroduce = true;// 是否显示群简介

    /**
     * Read by initName; like showIntroduce it only takes effect on the next setGroup or initName
     * call.
     */
    public boolean showGroupName = true;// 是否显示群名称

    /**
     * Chains to the three-argument constructor with no attributes, so every construction path ends
     * in initView.
     */
    public HeaderGroupProfile(Context context) {
        this(context, null);
    }

    public HeaderGroupProfile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Keeps the context before initView, because inflation and every later Glide or toast call go
     * through this field.
     */
    public HeaderGroupProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Inflates the header, attaches it full width and wraps its height, then looks up all child
     * views; must run before any init method, since they all dereference the found fields.
     */
    public final void initView() {
        // Inflating with a null root drops the layout params of the XML root, which is why
        // explicit params are built and passed to addView on the next lines.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_group_profile, null);
        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(headerView, params);
        findViews(headerView);
    }

    /**
     * Looks up child views of the inflated header by id and wires the two rows whose click
     * handling does not depend on group data; every other row is wired later by the init methods.
     */
    public final void findViews(View view) {
        rlName = (RelativeLayout) view.findViewById(R.id.rlName);
        tvName = (TextView) view.findViewById(R.id.tvName);

        ivAvatar = (GroupAvatar) view.findViewById(R.id.ivAvatar);

        rlQRCodeSwitch = (RelativeLayout) view.findViewById(R.id.rlQRCodeSwitch);
        cbQRCodeSwitch = (SwitchButton) view.findViewById(R.id.cbQRCodeSwitch);
        rlQRCodeSlide = (RelativeLayout) view.findViewById(R.id.rlQRCodeSlide);
        tvQRCodeSlide = (TextView) view.findViewById(R.id.tvQRCodeSlide);

        rlQRCode = (RelativeLayout) view.findViewById(R.id.rlQRCode);
        tvReloadQRCode = (TextView) view.findViewById(R.id.tvReloadQRCode);
        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        ivQRCode = (ImageView) view.findViewById(R.id.ivQRCode);
        btnShare = (Button) view.findViewById(R.id.btnShare);
        tvScanHint = (TextView) view.findViewById(R.id.tvScanHint);

        rlCode = (RelativeLayout) view.findViewById(R.id.rlCode);
        tvCode = (TextView) view.findViewById(R.id.tvCode);
        tvInstructions = (TextView) view.findViewById(R.id.tvInstructions);
        rlQRCodeVisible = (RelativeLayout) view.findViewById(R.id.rlQRCodeVisible);

        // Switches are cast to com.gartetor.widget.Switch here, while cbQRCodeSwitch above is a
        // kyleduo SwitchButton; the init methods treat both through CompoundButton listeners.
        cbValidateSwitch = (Switch) view.findViewById(R.id.cbValidateSwitch);
        rlValidate = (RelativeLayout) view.findViewById(R.id.rlValidate);

        cbQRCodeVisibleSwitch = (Switch) view.findViewById(R.id.cbQRCodeVisibleSwitch);
        rlRedHint = (RelativeLayout) view.findViewById(R.id.rlRedHint);

        cbRedHint = (Switch) view.findViewById(R.id.cbRedHint);
        rlAddMember = (RelativeLayout) view.findViewById(R.id.rlAddMember);
        rlGroupSetting = (RelativeLayout) view.findViewById(R.id.rlGroupSetting);
        rlGroupDynamic = (RelativeLayout) view.findViewById(R.id.rlGroupDynamic);
        cbGroupDynamic = (Switch) view.findViewById(R.id.cbGroupDynamic);

        tvIntroductTab = (TextView) view.findViewById(R.id.tvIntroductTab);
        tvIntroductContent = (TextView) view.findViewById(R.id.tvIntroductContent);
        rlIntroduct = (RelativeLayout) view.findViewById(R.id.rlIntroduct);

        tvIntroduct = (TextView) view.findViewById(R.id.tvIntroduct);
        rlGroupTopicSetting = (RelativeLayout)view.findViewById(R.id.rlGroupTopicSetting);

        tvGroupIntroductAdmin = (TextView) view.findViewById(R.id.tvGroupIntroduct_admin);

        tvNameArrow = (TextView) view.findViewById(R.id.tvNameArrow);
        tvSlideQRCodeText= (TextView) view.findViewById(R.id.tvSlideQRCodeText);
        tvSwitchQRCodeText=(TextView)view.findViewById(R.id.tvSwitchQRCodeText);
        // Kept as a plain View, so the layout may use any view type for the topic check row.
        rlTopicCheck = view.findViewById(R.id.rlTopicCheck);
        tvTopicCheckCount = (TextView)view.findViewById(R.id.tv_topic_check_count);
        rlGroupChatingNotify=(RelativeLayout) view.findViewById(R.id.rlGroupChating_notify);
        // This row's visibility is not decided here; setGroup shows it only when getShowRank2() is
        // 1.
        rlGroupSettingTj=(RelativeLayout)view.findViewById(R.id.rlGroupSetting_tj);
        // Forwards taps to onRankClick; the null check lets the row be tapped safely before a
        // listener is registered.
        rlGroupSettingTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                NBSActionInstrumentation.onClickEventEnter(pView);
                if (listener != null) {
                    listener.onRankClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Hidden on creation and never made visible by the code in this class, although its click
        // handler is wired to onTagClick.
        rlGroupSettingTag = (RelativeLayout)view.findViewById(R.id.rlGroupSetting_tag);
        rlGroupSettingTag.setVisibility(GONE);
        rlGroupSettingTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                NBSActionInstrumentation.onClickEventEnter(pView);
                if(listener != null){
                    listener.onTagClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 接口回调
     */
    public ProfileListener listener;

    /**
     * Callbacks through which the header reports every user action and toggle to its host; the
     * header itself changes no group data.
     */
    public interface ProfileListener {
        /* 群名称 */
        public void onNameClick();

        /*头像 */
        public void onAvatarClick();

        /* 群邀请码、二维码点击*/
        public void onCodeClick();

        /* 分享二维码*/
        public void onShareClick();

        /* 扫描提示*/
        public void onScanHintClick();

        /* 群二维码说明*/
        public void onInstructionsClick();

        /* 审批加群切换 */
        public void onValidateChanged(boolean enabled);

        /* 群动态切换 */
        public void onGroupDynamicChanged(boolean enabled);

        /* 群二维码开关切换 */
        public void onInviteCodeSwitchChanged(boolean enabled);

        /* 允许成员扫描二维码设置 */
        public void onQrCodeVisibleChanged(boolean enabled);

        /*添加成员*/
        public void onAddMemberClick();

        /**
         * Called when the row found as rlGroupSetting_tj is tapped.
         */
        public void onRankClick();

        /*群设置*/
        public void onCircleClick();

        /*设置关注 */
        public void onAttentionChanged(boolean enabled);

        /*是否允许被推荐 */
        public void onExposeChanged(boolean enabled);

        /*群聊天锁定群成员邀请*/
        public void onLockAddChanged(boolean checked);
        /**
         * Called from the topic folder row wired in initTopicFolder.
         */
        public void onTopicFolderClick();//添加话题文件夹
        /*管理群话题*/
        public void onTopicCheckClick();
        /*群简介*/
        public void onIntroductClick();
        /*"显示群聊天的设置"*/
        public void onGroupChatSwitchChanged(boolean checked);

        /*群聊天点击*/
        public void onGroupChatClick();
        /*选择截止日期*/
        public void onDeadlineSet(long time);
        /*显示图片切换*/
        public void onShowPicChanged(boolean checked);

        /*添加群标签*/
        public void onTagClick();

        /*群活动消息通知*/
        public void onNotifyClick();
    }

    /**
     * Activity 设置接口
     */
    public void setOnChangedListener(ProfileListener listener) {
        // Only one listener is kept; a second call replaces the first, and handlers already
        // attached read this field at tap time, so they use the newest listener.
        this.listener = listener;
    }

    /**
     * 控制是否显示群简介
     */
    public void setShowIntroduce(boolean show) {
        showIntroduce = show;
    }

    /**
     * 控制是否显示群名称
     */
    public void setShowGroupName(boolean show) {
        showGroupName = show;
    }

    /**
     * 设置头像
     */
    public void setAvatar(File file) {
        // Does nothing for a null or missing file, leaving the current avatar in place.
        if (file == null || !file.exists()) return;
        // The avatar view takes a string, so the file is passed as its file URI string.
        Uri imageUri = Uri.fromFile(file);
        ivAvatar.setImage(imageUri.toString());
    }

    /**
     * Fills the header from a group; isCreate true means the group is being created, which hides
     * the dynamic row and skips the red hint, dynamic and circle setting steps.
     */
    public void setGroup(Group group, boolean isCreate) {
        // Runs before this.group is assigned, which works because it only reads isCreate.
        initGroupDynamicVisibility(isCreate);
        this.group = group;

        // Auth must be resolved before any init call below, since they read groupAuth directly; a
        // group without auth gets a default GroupAuth and therefore whatever its default flags
        // are.
        groupAuth = group.getGroupAuth();
        if (groupAuth == null) {
            groupAuth = new GroupAuth();
        }

        initName(); // 设置姓名显示
        initIntroduce(); // 设置简介显示
        initAvatar(); // 设置群头像显示
        // Order matters: initQRCodeSwitch configures the switch row, hideQRCode hides the QR and
        // code panels, and initQRCodeSlide may then hide the switch row again when it shows the
        // slide row.
        initQRCodeSwitch(); // 设置群二维码开关
        hideQRCode();
        initQRCodeSlide(); // 设置邀请码显示
        initAddMember();   //设置添加成员
        initTopicCheck(); //设置管理群话题
        // These three steps only make sense for an existing group; on creation the dynamic row was
        // already hidden by initGroupDynamicVisibility.
        if (!isCreate) {
            initRedHint();     // 清除群红点开关监听
            initGroupDynamic();     // 设置群动态开关
            initCircleSetting();
        }

        // Ranking entry is shown only for a ShowRank2 flag of exactly 1; any other value,
        // including the 0 of a default GroupAuth, hides it.
        if(groupAuth.getShowRank2()==1){
            rlGroupSettingTj.setVisibility(VISIBLE);
        }else{
            rlGroupSettingTj.setVisibility(GONE);
        }

        // Runs for both create and edit, after the rank row.
        initNotify();
    }

    /**
     * 创建群时隐藏群动态
     */
    public final void initGroupDynamicVisibility(boolean enable) {
        // Named parameter is the isCreate flag from setGroup; false returns at once so the row
        // keeps its current visibility.
        if (!enable) return;
        rlGroupDynamic.setVisibility(GONE);
    }

    /**
     * 设置群头像显示
     */
    public final void initAvatar() {
        // Prefers the small logo image of the group; with no logo object the avatar view is given
        // the photo list instead.
        if(group.getLogo_img()!=null){
            ivAvatar.setImage(group.getLogo_img().getLitimg());
        }else{
            ivAvatar.setImage(group.getPhotoList());
        }
        // Avatar taps go to ClickHandler, which dispatches on the ivAvatar id to onAvatarClick;
        // they are wired only when ModifyName is not 1, the opposite of the name row in initName.
        if (groupAuth.getModifyName() != 1) {
            ivAvatar.setOnClickListener(new ClickHandler());
        }

    }


    /**
     * 设置业务是否启用
     * 是否允许被推荐
     */
    public final void initExpose() {
        // Listener is removed before setChecked so the programmatic state change below is not
        // reported back as a user toggle.
        cbExpose.setOnCheckedChangeListener(null);
        // Expose row is hidden when ModifyExpose is 0; otherwise its switch mirrors getIsShow(),
        // where 1 means checked and any other value unchecked.
        if (groupAuth.getModifyExpose() == 0) {
            rlExpose.setVisibility(GONE);
        } else {
            if (group.getIsShow() == 1) {
                cbExpose.setChecked(true);
            } else {
                cbExpose.setChecked(false);
            }

            // Returns true, consuming the editor action, when CommonUtils.isFastClick() reports a
            // fast repeat; otherwise the action is left to default handling.
            cbExpose.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            // Attached only after the checked state is set, so only later user toggles reach
            // onExposeChanged.
            cbExpose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onExposeChanged(isChecked);
                    }
                }
            });

            rlExpose.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the invite code slide row, and hides the switch row in its place, only when ModifyName
     * is not 1, AddMem is 1 and ShowQrcode is non-zero.
     */
    public final void initQRCodeSlide() {
        // Example: ModifyName 0, AddMem 1, ShowQrcode 1 makes every part false, so the else branch
        // shows the slide row; ModifyName 1 alone is enough to hide it.
        if (groupAuth.getModifyName() == 1 || groupAuth.getAddMem() != 1||group.getShowQrcode()==0) {
            rlQRCodeSlide.setVisibility(GONE);

        } else {
            rlQRCodeSwitch.setVisibility(View.GONE);

            rlQRCodeSlide.setVisibility(VISIBLE);
            // The slide row shows the invite code as text; tapping it reports onCodeClick.
            tvSlideQRCodeText.setText(group.getInviteCode());
            rlQRCodeSlide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onCodeClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * 设置群二维码开关
     */
    public final void initQRCodeSwitch() {
        // Both listeners are cleared first so a repeated call does not leave a handler from an
        // earlier group and setChecked below stays silent.
        cbQRCodeSwitch.setOnCheckedChangeListener(null);
        rlQRCodeSwitch.setOnClickListener(null);
        // With ShowBarcode 0 the row is hidden and left unwired.
        if (groupAuth.getShowBarcode() == 0) {
            rlQRCodeSwitch.setVisibility(GONE);
        } else {
            // ShowQrcode 0 unchecks the switch and hides the code text; any other value checks it
            // and shows the invite code under it.
            if (group.getShowQrcode() == 0) {
                cbQRCodeSwitch.setChecked(false);
                tvSwitchQRCodeText.setVisibility(View.GONE);
            } else {
                tvSwitchQRCodeText.setText(group.getInviteCode());
                tvSwitchQRCodeText.setVisibility(View.VISIBLE);

                cbQRCodeSwitch.setChecked(true);
            }

            cbQRCodeSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            // Reports each later toggle as onInviteCodeSwitchChanged with the new state.
            cbQRCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onInviteCodeSwitchChanged(isChecked);
                }
            });
            rlQRCodeSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (listener != null) {
                        listener.onCodeClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Whichever branch runs, the switch row ends up hidden after this method; the state
            // and listeners set above stay in place on the hidden row.
            rlQRCodeSwitch.setVisibility(GONE);
        }
    }

    /**
     * Configures the switch that lets members scan the QR code; hidden when ModifyVisibleState is
     * 0, otherwise checked unless getMemberVisible() is 0.
     */
    public final void initQRCodeVisible() {
        // Cleared before setChecked so the initial state is not reported as
        // onQrCodeVisibleChanged.
        cbQRCodeVisibleSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyVisibleState() == 0) {
            rlQRCodeVisible.setVisibility(GONE);
        } else {
            if (group.getMemberVisible() == 0) {
                cbQRCodeVisibleSwitch.setChecked(false);
            } else {
                cbQRCodeVisibleSwitch.setChecked(true);
            }

            cbQRCodeVisibleSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            // Forwards only user toggles made after this point, since the initial state was set
            // with no listener attached.
            cbQRCodeVisibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onQrCodeVisibleChanged(isChecked);
                }
            });

            rlQRCodeVisible.setVisibility(VISIBLE);
        }
    }


    /**
     * 设置业务是否启用
     * 群聊天锁定群成员邀请
     */
    public final void initLockAdd() {
        // Silences the switch before setting its state from getLockAdd(), where 0 means unchecked
        // and any other value checked.
        cbLockAdd.setOnCheckedChangeListener(null);
        // ShowLockAddSet 0 hides the row; any other value shows it with the switch wired to
        // onLockAddChanged.
        if (groupAuth.getShowLockAddSet() == 0) {
            rlLockAdd.setVisibility(GONE);
        } else {
            if (group.getLockAdd() == 0) {
                cbLockAdd.setChecked(false);
            } else {
                cbLockAdd.setChecked(true);
            }

            cbLockAdd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            cbLockAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onLockAddChanged(isChecked);
                    }
                }
            });
            rlLockAdd.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置话题文件夹
     */
    public final void initTopicFolder() {
        // Topic folder entry appears only for AddTopicFolder 1; the click handler is attached only
        // in that case, so the hidden row has no handler set here.
        if (groupAuth.getAddTopicFolder()==1) {
            rlGroupTopicSetting.setVisibility(VISIBLE);
            rlGroupTopicSetting.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    listener.onTopicFolderClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            rlGroupTopicSetting.setVisibility(GONE);
        }
    }

    /**
     * When ShowTopicCheck is 1 the pending count is written and the row wired to
     * onTopicCheckClick; both branches set the row to GONE.
     */
    public final void initTopicCheck() {
        if(groupAuth.getShowTopicCheck()==1){
                rlTopicCheck.setVisibility(GONE);
            // Concatenating with an empty string turns the count into text, for example 3 becomes
            // "3", so setText gets a CharSequence rather than an int that TextView would read as a
            // resource id.
            tvTopicCheckCount.setText(""+group.getTopicNeedCheckCount());
            rlTopicCheck.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (listener != null) {
                            listener.onTopicCheckClick ();
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }else{
            rlTopicCheck.setVisibility(GONE);
        }
    }


    /**
     * 设置姓名
     */
    public final void initName() {
        // Early return leaves tvName untouched when the name row is hidden.
        if (!showGroupName) {
            rlName.setVisibility(GONE);
            return;
        }
        tvName.setText(group.getName());

        // ModifyName 1 makes the row clickable with an arrow shown; otherwise drawables on the
        // name text are cleared and the arrow hidden so the row looks read-only.
        if (groupAuth.getModifyName() == 1) {
            rlName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    listener.onNameClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            tvNameArrow.setVisibility(VISIBLE);
        } else {
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvNameArrow.setVisibility(GONE);
        }
    }

    /**
     * 设置群简介显示
     */
    public final void initIntroduce() {
        // With intros disabled only rlIntroduct is hidden and the method returns;
        // tvGroupIntroductAdmin keeps its current visibility.
        if (!showIntroduce) {
            rlIntroduct.setVisibility(GONE);
            return;
        }

        // Both intro views are hidden first, so a blank intro on a repeated call leaves neither
        // showing.
        rlIntroduct.setVisibility(GONE);
        tvGroupIntroductAdmin.setVisibility(GONE);
        String introduce = group.getIntroduce();
        // AddMem 1 shows the intro in the admin text view; any other value shows it inside the
        // rlIntroduct row. A blank intro, as judged by StringUtils3.isBlank, shows nothing in
        // either case.
        if (groupAuth.getAddMem() == 1) {


            if (!StringUtils3.isBlank(introduce)) { //简介
                tvGroupIntroductAdmin.setText(group.getIntroduce());
                tvGroupIntroductAdmin.setVisibility(VISIBLE);
            }
        } else {

            if (!StringUtils3.isBlank(introduce)) { //简介
                tvIntroductContent.setText("" + group.getIntroduce());
                rlIntroduct.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * 设置群设置入口
     */
    public final void initCircleSetting() {
        // ShowCircleSet 1 shows the group setting row wired to onCircleClick and also hides the
        // red hint row; any other value hides only the setting row.
        if (groupAuth.getShowCircleSet() == 1) {
            rlGroupSetting.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   NBSActionInstrumentation.onClickEventEnter(v);
                   listener.onCircleClick();
                   NBSActionInstrumentation.onClickEventExit();
                }
            });
            rlGroupSetting.setVisibility(VISIBLE);
            rlRedHint.setVisibility(View.GONE);
        } else {
            rlGroupSetting.setVisibility(View.GONE);
        }
    }

    /**
     * 加载群二维码
     */
    public final void loadQRCode() {
        // Loads the QR code image into ivQRCode, using the local cache file when it exists and
        // otherwise the remote URL, and shows a retry text on failure.
        String imageUrl = group.getQrcode_img();
        // With no URL the failure state is shown at once and no load starts; no retry handler is
        // attached on this path, so tapping the text does nothing new.
        if (StringUtils3.isEmpty(imageUrl)) {
            pbLoading.setVisibility(GONE);
            tvReloadQRCode.setText("二维码加载失败");
            tvReloadQRCode.setVisibility(VISIBLE);
            ivQRCode.setImageResource(R.drawable.ic_default_image);
            ivQRCode.setOnClickListener(null);
            return;
        }

        // Cache path is derived from the URL; it is captured final because the Glide callbacks
        // below read it to save or delete the cached file.
        final String cachePath = CacheFileUtil.getImagePath(imageUrl);
        String iconLocalUrl;
        // A cached file is loaded as a file URI, which avoids a network fetch; a missing file
        // falls back to the URL itself.
        if (!StringUtils3.isEmpty(cachePath) && new File(cachePath).exists()) {
            iconLocalUrl = Uri.fromFile(new File(cachePath)).toString(); // 优先本地
        } else {
            iconLocalUrl = imageUrl;
        }
        tvReloadQRCode.setVisibility(GONE);

        // Glide decodes to a Bitmap so the result can both be shown and written back to the cache
        // path.
        Glide.with(context)
                .asBitmap()
                .load(iconLocalUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        pbLoading.setVisibility(GONE);
                        // A null bitmap is handled like a failure: the image is hidden, the retry
                        // text shown, and a tap calls loadQRCode again.
                        if (resource == null) {
                            tvReloadQRCode.setVisibility(VISIBLE);
                            ivQRCode.setVisibility(View.INVISIBLE);
                            tvReloadQRCode.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v);
                                    loadQRCode();
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            });
                        } else {
                            tvReloadQRCode.setVisibility(GONE);
                            ivQRCode.setImageBitmap(resource);
                            ivQRCode.setVisibility(VISIBLE);
                            // A successful bitmap is written to the cache path, so the next
                            // loadQRCode finds the local file.
                            ImageLoader2.saveBitmap(resource, cachePath);
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        ivQRCode.setImageResource(R.drawable.ic_default_image);
                        pbLoading.setVisibility(VISIBLE);
                        ivQRCode.setOnClickListener(null);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        pbLoading.setVisibility(GONE);
                        tvReloadQRCode.setVisibility(VISIBLE);
                        ivQRCode.setVisibility(View.INVISIBLE);
                        // Retry re-enters loadQRCode, which recomputes the cache path and source
                        // from the current group.
                        tvReloadQRCode.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                loadQRCode();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        if (!StringUtils3.isEmpty(cachePath)) {
                            File file = new File(cachePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                });
    }

    /**
     * 设置群二维码及邀请码显示
     */
    public final void initQRCode() {
        // Starts the QR image load first, then fills the hint, share and invite code views while
        // the image loads.
        loadQRCode();
        tvScanHint.setText(context.getString(R.string.something_xuexitong_users));

        // Share and scan hint taps go through ClickHandler, which tells them apart by view id.
        btnShare.setOnClickListener(new ClickHandler());
        tvScanHint.setOnClickListener(new ClickHandler());

        // 邀请码
        if (StringUtils3.isEmpty(group.getInviteCode())) {
            // An invite code reported empty by StringUtils3.isEmpty is normalized to "" on the
            // group itself before being shown and copied.
            group.setInviteCode("");
        }
        tvCode.setText(group.getInviteCode());
        // Long press copies the current invite code to the clipboard and shows a toast; returning
        // true consumes the event so no normal click follows.
        tvCode.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                StringUtils3.copyToClipboard(context, group.getInviteCode());
                CxToast.makeText(context, "邀请码已复制到粘贴板").show();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        // Panels are shown when ShowBarcode is non-zero or ShowQrcode_img is not 1; for example
        // ShowBarcode 0 with ShowQrcode_img 1 leaves them as hideQRCode left them.
        if (groupAuth.getShowBarcode() != 0 || group.getShowQrcode_img() != 1) {
            rlQRCode.setVisibility(VISIBLE); // 显示二维码
            rlCode.setVisibility(VISIBLE); // 显示邀请码
        }

    }

    /**
     * 设置群动态开关
     */
    public final void initGroupDynamic() {

        // Silences the switch so setting it from getShowActivity() does not call
        // onGroupDynamicChanged.
        cbGroupDynamic.setOnCheckedChangeListener(null);
        // Hidden when ShowActivitySet is 0 or AddMem is 1; the other branch does not set
        // visibility, so the row keeps its layout or earlier state.
        if (groupAuth.getShowActivitySet() == 0 || groupAuth.getAddMem() == 1) {
            rlGroupDynamic.setVisibility(GONE);
        } else {
            // ShowActivity 1 checks the switch; any other value unchecks it.
            if (group.getShowActivity() == 1) {
                cbGroupDynamic.setChecked(true);
            } else {
                cbGroupDynamic.setChecked(false);
            }

            cbGroupDynamic.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            cbGroupDynamic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onGroupDynamicChanged(isChecked);
                }
            });
        }
    }

    /**
     * 设置关注群开关
     */
    public final void initAttention() {
        // Listener removed before the state is set so only user toggles reach onAttentionChanged.
        cbAttention.setOnCheckedChangeListener(null);
        if (groupAuth.getShowAttentionSet() == 0) {
            rlAttention.setVisibility(GONE);
        } else {
            // Unlike several other rows, this one is made visible before its switch state and
            // listeners are set.
            rlAttention.setVisibility(VISIBLE);

            // Attention 1 checks the switch; any other value unchecks it.
            if (group.getAttention() == 1) {
                cbAttention.setChecked(true);
            } else {
                cbAttention.setChecked(false);
            }

            cbAttention.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            cbAttention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onAttentionChanged(isChecked);
                }
            });
        }
    }

    /**
     * 清除群红点开关监听
     */
    public final void initRedHint() {
        // Only detaches the red hint listener; the switch state and row visibility are not changed
        // here.
        cbRedHint.setOnCheckedChangeListener(null);
    }

    /**
     * 设置显示图片开关
     */
    public final void initShowPic() {
        // No permission flag gates this switch; it only mirrors getShowPic(), where 0 means
        // unchecked.
        cbShowPic.setOnCheckedChangeListener(null);
        if (group.getShowPic() == 0) {
            cbShowPic.setChecked(false);
        } else {
            cbShowPic.setChecked(true);
        }

        cbShowPic.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });

        // Attached after setChecked so only user toggles call onShowPicChanged.
        cbShowPic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onShowPicChanged(isChecked);
            }
        });
    }

    /**
     * 设置审批加群开关
     */
    public final void initValidate() {
        // Validation row is gated by ModifyExpose, the same flag that gates the expose row in
        // initExpose.
        cbValidateSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyExpose() == 0) {
            rlValidate.setVisibility(GONE);
        } else {
            // IsCheck 0 unchecks the switch; any other value checks it.
            if (group.getIsCheck() == 0) {
                cbValidateSwitch.setChecked(false);
            } else {
                cbValidateSwitch.setChecked(true);
            }

            cbValidateSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            // Each user toggle calls onValidateChanged with the new state.
            cbValidateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onValidateChanged(isChecked);
                }
            });

            rlValidate.setVisibility(VISIBLE);
        }
    }

    public final void openVersionUpgrade() {
        // Starts VersionUpgradActivity with an explicit intent from the stored context.
        context.startActivity(new Intent(context, VersionUpgradActivity.class));
    }

    /**
     * 设置添加成员
     */
    public final void initAddMember() {
        // Both branches set the click handler, so repeated calls leave the row consistent with the
        // current AddMem flag.
        if (groupAuth.getAddMem() == 1) {
            // ClickHandler dispatches the rlAddMember id to onAddMemberClick.
            rlAddMember.setOnClickListener(new ClickHandler());
            rlAddMember.setVisibility(VISIBLE);
        } else {
            rlAddMember.setOnClickListener(null);
            rlAddMember.setVisibility(GONE);
        }
    }

    /**
     * 设置是否显示群聊天
     */
    public final void initGroupChatSet() {
        // Listener cleared so the initial state from getShowGroupChat() is applied silently.
        cbGroupChat.setOnCheckedChangeListener(null);
        // ShowGroupChatSet 0 hides the row; any other value shows it with a switch checked unless
        // getShowGroupChat() is 0.
        if (groupAuth.getShowGroupChatSet() == 0) {
            rlGroupChatSet.setVisibility(GONE);
        } else {
            if (group.getShowGroupChat() == 0) {
                cbGroupChat.setChecked(false);
            } else {
                cbGroupChat.setChecked(true);
            }

            cbGroupChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });

            cbGroupChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onGroupChatSwitchChanged(isChecked);
                }
            });

            rlGroupChatSet.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置群聊天入口
     */
    public final void initGroupChat() {
        // GroupChat 1 wires the chat row to onGroupChatClick and shows it; any other value hides
        // it without changing its click handler.
        if (groupAuth.getGroupChat() == 1) {
            rlGroupChat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onGroupChatClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            rlGroupChat.setVisibility(VISIBLE);
        } else {
            rlGroupChat.setVisibility(GONE);
        }
    }

    /**
     * 设置群通知
     */
    public final void initNotify() {
        // Both branches set the notify row to GONE, so after this call it is hidden whatever the
        // auth flags are.
        if (groupAuth != null && groupAuth.getShowActivityManage() == 1 && groupAuth.getModifyName() != 1 && groupAuth.getAddMem() == 1) {
            rlGroupChatingNotify.setVisibility(GONE);
        } else {
            rlGroupChatingNotify.setVisibility(GONE);
        }
        // Click handler is attached in every case and forwards to onNotifyClick when a listener is
        // set.
        rlGroupChatingNotify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                NBSActionInstrumentation.onClickEventEnter(pView);
                if (listener != null) {
                    listener.onNotifyClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 隐藏群二维码和邀请码
     */
    public final void hideQRCode() {
        // Hides both the QR image panel and the invite code panel; initQRCode can make them
        // visible again.
        rlQRCode.setVisibility(GONE);
        rlCode.setVisibility(GONE);
    }

    /**
     * Converts a picked date into a deadline timestamp and reports it through onDeadlineSet.
     */
    public class DateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Starting from getInstance keeps the default time zone, so the timestamp is the
            // chosen day's local end.
            Calendar calendar = Calendar.getInstance();
            // 截止到所选日期的 23:59
            calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 0);
            // monthOfYear is zero-based, matching Calendar.set, so 0 means January and no
            // adjustment is needed.
            listener.onDeadlineSet(calendar.getTimeInMillis());
        }
    }

    /**
     * Shared click handler for several header views; one instance type serves all of them by
     * switching on the clicked view's id.
     */
    @NBSInstrumented
    public class ClickHandler implements OnClickListener {
        public ClickHandler() {}

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Dispatch is by view id, so a view gets its callback only if its id is one of those
            // listed; other ids fall through with no call.
            int id = v.getId();
            if (id == R.id.btnShare) {   // 分享二维码
                listener.onShareClick();
            } else if (id == R.id.tvScanHint) {    // 扫描提示
                listener.onScanHintClick();
            } else if (id == R.id.tvInstructions) { // 群二维码说明
                listener.onInstructionsClick();
            } else if (id == R.id.rlAddMember) {       // 添加成员
                listener.onAddMemberClick();
            } else if (id == R.id.rlCode) {       // 群邀请码
                listener.onCodeClick();
            } else if (id == R.id.rlIntroduct) {       // 群简介
                listener.onIntroductClick();
            } else if (id == R.id.ivAvatar) {     // 头像
                listener.onAvatarClick();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }


}
