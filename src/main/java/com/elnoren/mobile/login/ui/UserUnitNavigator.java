package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.format.PhotoUrlHelper;
import attachment2.AttachmentUtils;
import app.util4.CommonUtils2;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.login.personalInfo.MailIntents;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers that start screens for user profile, contact and unit actions.
 */
public class UserUnitNavigator {


    /**
     * Not used by the methods here.
     */
    public static final int THUMB_SIZE = 180;
    public static final int IMAGE_SIZE = 1024;

    /**
     * 人员验证和添加
     * {@link ValidateFriendActivity#startByUidAndPuid(Activity, int, String, String, boolean)}
     *
     * @param userProfile 需要验证的用户 需要用户ID
     * @param isAdd       当前用户是否是该用户的朋友
     * @param requestCode 如果需要接受返回结果请填写正整数 {@link Activity#onActivityResult(int, int, Intent)}
     */
    public static void openValidateFriend(Activity activity, UserProfile userProfile, boolean isAdd, int requestCode) {
        // isAdd is inverted before it is passed on.
        ValidateFriendActivity.startByUidAndPuid(activity, requestCode, userProfile.getUid(), userProfile.getPuid(), !isAdd);
    }

    /**
     * 人员验证和添加
     * {@link ValidateFriendActivity#startFromFragment(Fragment, int, String, String, boolean)}
     *
     * @param userProfile 需要验证的用户 需要用户ID
     * @param isAdd       当前用户是否是该用户的朋友
     * @param requestCode 如果需要接受返回结果请填写正整数 {@link Fragment#onActivityResult(int, int, Intent)}
     */
    public static void openValidateFriendFromFragment(Fragment fragment, UserProfile userProfile, boolean isAdd, int requestCode) {
        ValidateFriendActivity.startFromFragment(fragment, requestCode, userProfile.getUid(), userProfile.getPuid(), !isAdd);
    }

    /**
     * 拨打电话
     *
     * @param mphone 手机号
     */
    public static void dialPhone(Activity activity, String mphone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mphone));
        // NEW_TASK lets the dialer start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 转发名片
     */
    public static void forwardUserProfile(Activity activity, UserProfile userProfile) {
        UserForwordInfo ufi = AttachmentUtils.toUserForwordInfo(userProfile);
        SourceData data = new SourceData();
        // Source type 20 marks the forward as a user profile card.
        data.setSourceType(20);
        data.setUserForwordInfo(ufi);
        ForwardAttachmentFactory.startForwardSingle(activity, data);
    }

    /**
     * 查看头像
     *
     * @param activity    Context
     * @param userProfile 用户信息类型
     */
    public static void viewAvatar(Activity activity, UserProfile userProfile) {
        String imageUrl = userProfile.getPic();
        // Images from this host are switched to original size; others get width and height of
        // IMAGE_SIZE appended as query parameters.
        if (imageUrl.contains("img.host.example")) {
            imageUrl = PhotoUrlHelper.toOriginalSizeUrl(imageUrl);
        } else {
            imageUrl += (imageUrl.contains("?") ? "&" : "?") + "w=" + IMAGE_SIZE + "&h=" + IMAGE_SIZE;
        }
        Intent inAvatar = new Intent(activity, UserAvatarViewerActivity.class);
        Bundle bundle = new Bundle();
        // The bundle is filled after it is attached; this works only because Intent.putExtra
        // copies the bundle when the intent is started, not at this call.
        inAvatar.putExtra("args", bundle);
        bundle.putString("imageUrl", imageUrl);
        activity.startActivity(inAvatar);
    }

    /**
     * 打开聊天窗口
     *
     * @param context     Context
     * @param userProfile 用户信息类型
     */
    public static void openChat(Context context, UserProfile userProfile) {
        Intent intent = new Intent();
        String uid = userProfile.getUid();
        intent.putExtra("imUsername", uid);
        intent.putExtra("showUsername", userProfile.getNick());
        intent.putExtra("avatarUrl", userProfile.getPic());
        ChattingActivity.startChat(context, intent);
    }

    /**
     * 设置功能
     *
     * @param fragment    Fragment
     * @param userProfile 用户信息类型
     * @param requestCode 请求码  （接收返回消息 onActivityResult{@link Fragment#onActivityResult(int, int, Intent)}）
     */
    public static void openFreezePerson(Fragment fragment, UserProfile userProfile, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), FreezePersonActivity.class);
        Bundle args = new Bundle();
        String uid = userProfile.getUid();
        args.putString("uid", uid);
        String puid = userProfile.getPuid();
        args.putString("puid", puid);
        intent.putExtra("args", args);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 设置备注
     *
     * @param fragment    Fragment
     * @param userProfile 用户信息类型
     * @param requestCode 请求码 (接收返回消息 onActivityResult{@link Fragment#onActivityResult(int, int, Intent)})
     * @param friendMark  备注名称
     */
    public static void openUserRemark(Fragment fragment, UserProfile userProfile, String friendMark, boolean isMyAttent, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), UserRemarkActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("userInfo", userProfile);
        args.putString("friendMark", friendMark);
        args.putBoolean("isMyAttent", isMyAttent);
        intent.putExtra("args", args);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 举报资源
     *
     * @param activity       Activity
     * @param type           资源类型
     * @param sourceId       资源id
     * @param sourceIllegal  （资源非法 或者 资源内容）
     */
    public static void openGroupReport(Activity activity, String type, int sourceId, String sourceIllegal) {
        Intent intentReport = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        // The int id is stored as a long, so the receiver must read it with getLong.
        bundle.putLong("sourceId", sourceId);
        // Content is only added when not blank, so the receiver must allow it to be absent.
        if (!CommonUtils2.isBlank(sourceIllegal))
            bundle.putString("sourceContent", sourceIllegal);
        intentReport.putExtra("args", bundle);
        activity.startActivity(intentReport);
    }

    /**
     * 查看用户组织信息
     *
     * @param activity Activity
     * @param units 单位信息列表
     * @param classes 各单位的班级信息
     */
    public static void openUserUnits(Activity activity, ArrayList<UserUnitItem> units, HashMap<String, List<UserUnitClass>> classes) {
        Intent intentUnits = new Intent(activity, UserUnitsActivity.class);
        intentUnits.putExtra("unitList", units);
        intentUnits.putExtra("classList", classes);
        activity.startActivity(intentUnits);
    }

    /**
     * 发通知
     *
     * @param fragment       Fragment
     * @param selPersonInfo  {@link SelPersonInfo} 选择的数据
     */
    public static void openNoticeEditor(Fragment fragment, SelPersonInfo selPersonInfo){
        Intent intentUnits = new Intent(fragment.getActivity(), CreateNoticeEditorActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("canChangeReceiver",true); //可以更改接收人
        mBundle.putParcelable("selPersonInfo",selPersonInfo);
        intentUnits.putExtras(mBundle);
        fragment.startActivity(intentUnits);
    }
    /**
     * 打开邮箱
     *
     * @param activity Activity
     * @param mail 邮箱地址
     */
    public static void sendEmail(Activity activity,String mail){
        Intent emailIntent = MailIntents.createMailIntent(activity);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        // Starting the intent is guarded because a device may have no mail app.
        try {
            activity.startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
