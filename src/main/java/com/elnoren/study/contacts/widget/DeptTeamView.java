/*
 * A header for a department's info screen that shows the group name and invite code/QR, and
 * toggles QR sharing. Both constructors inflate the layout and wire the group-name row, add-member
 * row and QR switch to onClick. Row taps go to GroupInfoHeaderListener. Switch taps call the
 * ContactAllViewModel, whose LiveData result decides the final switch state, the qrShown flag and
 * the detail layout's visibility. setContactAllVewModel and setCreateDeptData must be called
 * before switch taps have any effect, and the context must be a LifecycleOwner because it is cast
 * to one when observing.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.util4.ImageUrlUtils;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.bean.CreateDeptData.Deptconfig;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;

@NBSInstrumented
public class DeptTeamView extends LinearLayout implements View.OnClickListener {
    /**
     * Callbacks for the two tappable rows. The group-name callback fires only once deptData has
     * been set.
     */
    public interface GroupInfoHeaderListener {

        void onGroupNameClick();

        void onAddMemberClick();
    }

    public CreateDeptData deptData;
    /**
     * Chooses whether a switch tap closes or opens the QR code. It is kept in step with qrSwitch
     * by setCreateDeptData and both observer callbacks.
     */
    public boolean qrShown = false;
    public ContactAllViewModel contactViewModel;
    /**
     * 二维码详情布局
     */
    public LinearLayout qrCodeDetailLayout;
    public RelativeLayout groupNameRow, addMemberRow, memberRow;
    public TextView memberLabelView, groupNameView, inviteCodeView;
    public ImageView qrCodeImage;

    public TextView qrIntroView;

    public TextView qrInstructionsView;

    public Context context;

    public SwitchButton qrSwitch;

    public DeptTeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DeptTeamView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public GroupInfoHeaderListener groupInfoListener;

    /**
     * 关闭二维码
     */
    public final void closeQrCode() {

        if (deptData == null) {
            return;
        }

        // The department id is turned into a string by concatenation. The view's context serves as
        // the lifecycle owner, so the callback is delivered only while that owner is active.
        contactViewModel.getDeptConfig(deptData.getDeptconfig().getDeptid() + "").observe((LifecycleOwner) context, new Observer<TData<Deptconfig>>() {
            @Override
            public void onChanged(@Nullable TData<Deptconfig> pDeptconfigTData) {
                // Result 1 confirms the close. Any other result puts the switch, flag and layout
                // back to the open state and shows the server message, or a fixed fallback when it
                // is empty.
                if (pDeptconfigTData.getResult() == 1) {
                    qrShown = false;
                    qrSwitch.setChecked(false);
                    qrCodeDetailLayout.setVisibility(GONE);
                } else {
                    qrShown = true;
                    qrSwitch.setChecked(true);
                    qrCodeDetailLayout.setVisibility(View.VISIBLE);
                    String errorMsg = pDeptconfigTData.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "关闭群二维码失败";
                    }
                    CxToast.makeText(context, errorMsg).show();
                }
            }
        });

    }

    /**
     * Inflating with this as root attaches the layout's views directly under this LinearLayout, so
     * the later findViewById calls find them.
     */
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_team_info_header, this);

        qrCodeDetailLayout = (LinearLayout) findViewById(R.id.vgGroupQRCodeDetail);
        groupNameView = (TextView) findViewById(R.id.tvLabGroupName);
        groupNameRow = (RelativeLayout) findViewById(R.id.rlGroupName);
        groupNameRow.setOnClickListener(this);
        addMemberRow = (RelativeLayout) findViewById(R.id.rlAddMember);
        addMemberRow.setOnClickListener(this);
        memberLabelView = (TextView) findViewById(R.id.tvMemberLable);
        memberRow = (RelativeLayout) findViewById(R.id.rlGroupMember);
        qrSwitch = (SwitchButton) findViewById(R.id.cbGroupQRCode);
        inviteCodeView = (TextView) findViewById(R.id.tvInviteCode);
        qrSwitch.setOnClickListener(this);
        qrCodeImage = (ImageView) findViewById(R.id.ivGroupQRCode);
        qrIntroView = (TextView) findViewById(R.id.tvQRCodeIntro);
        qrInstructionsView = (TextView) findViewById(R.id.tvQRCodeInstructions);
    }

    /**
     * 显示邀请码
     */
    public final void showInviteCode(Deptconfig imInviteCodeInfo) {

        //set 邀请码
        this.inviteCodeView.setText(imInviteCodeInfo.getIncode());
        // A white drawable fills the image until the loader replaces it.
        qrCodeImage.setImageDrawable(new ColorDrawable(0xffffffff));
        String url = imInviteCodeInfo.getConfig().getCode2url();
        // The QR image is requested as a 202 dp square converted to pixels. shapedUrl is applied
        // only to a non-empty url; an empty or null url reaches the loader unchanged.
        int width = (int) DimensionUtils.dpToPx(context, 202);
        if (!TextUtils.isEmpty(url)) {
            url = ImageUrlUtils.shapedUrl(url, width, width, 1);
        }
        //加载二维码
        ImageLoader2.loadImage(getContext(), url, qrCodeImage);

        SpannableString spannableString = new SpannableString("使用云帆客户端首页右上角的扫一扫");
        // Colors the five characters at indices 2 to 6 (the end index 7 is exclusive) in opaque
        // blue. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
        spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF), 2, 2 + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        qrIntroView.setText(spannableString);
        formatExpireTime(imInviteCodeInfo.getExpiretime());
    }

    /**
     * 生成二维码
     */
    public final void openQrCode() {
        if (deptData == null) {
            return;
        }

        // On success it shows the QR details and calls showInviteCode with the returned config. On
        // failure the switch, flag and layout are set to closed and a toast shows the error
        // message or a fixed fallback.
        contactViewModel.getDeptConfigData(deptData.getDeptconfig().getDeptid() + "").observe((LifecycleOwner) context, new Observer<TData<Deptconfig>>() {
            @Override
            public void onChanged(@Nullable TData<Deptconfig> pDeptconfigTData) {
                if (pDeptconfigTData.getResult() == 1) {
                    qrShown = true;
                    qrSwitch.setChecked(true);
                    qrCodeDetailLayout.setVisibility(View.VISIBLE);
                    showInviteCode(pDeptconfigTData.getData());
                } else {
                    qrShown = false;
                    qrSwitch.setChecked(false);
                    qrCodeDetailLayout.setVisibility(View.GONE);
                    String errorMsg = pDeptconfigTData.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "关闭群二维码失败";
                    }
                    CxToast.makeText(context, errorMsg).show();
                }

            }
        });

    }

    /**
     * Takes epoch milliseconds and uses the pattern yyyy-MM-dd HH:mm in the default time zone. For
     * example, 0 gives "1970-01-01 00:00" when the zone is UTC.
     */
    public void formatExpireTime(long expireTime) { //毫秒
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(expireTime);
        formatter.format(date);
    }

    @Override
    public void onClick(View pView) {
        NBSActionInstrumentation.onClickEventEnter(pView);
        // Dispatches on view id, since the group-name row, add-member row and QR switch all share
        // this listener.
        int btn = pView.getId();
        if (btn == R.id.rlGroupName) {
            if (this.groupInfoListener != null) {
                if (deptData == null) {
                    // The exit call before the early return keeps every instrumentation enter
                    // paired with an exit.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                this.groupInfoListener.onGroupNameClick();
            }
        } else if (btn == R.id.rlAddMember) {
            if (this.groupInfoListener != null) {
                this.groupInfoListener.onAddMemberClick();
            }
        } else if (btn == R.id.cbGroupQRCode) {
            //开启或关闭二维码
            if (qrShown) {
                closeQrCode();
            } else {
                openQrCode();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setContactAllVewModel(ContactAllViewModel pContactAllVewModel) {
        this.contactViewModel = pContactAllVewModel;
    }

    /**
     * 设置数据
     */
    public void setCreateDeptData(CreateDeptData pCreateDeptData) {
        // deptData must be non-null, with a non-null Deptconfig. showqrcode == 1 starts the switch
        // on. showInviteCode then runs in either case, so the code text and image load even while
        // the details are hidden.
        this.deptData = pCreateDeptData;
        CreateDeptData.Deptconfig deptconfig = pCreateDeptData.getDeptconfig();
        setTvLabGroupNameText(pCreateDeptData.getName());

        if (deptconfig.getShowqrcode() == 1) {
            qrShown = true;
            qrSwitch.setChecked(true);
            qrCodeDetailLayout.setVisibility(VISIBLE);
        } else {
            qrShown = false;
            qrSwitch.setChecked(false);
            qrCodeDetailLayout.setVisibility(View.GONE);
        }
        showInviteCode(deptconfig);
    }


    public void setGroupInfoHeaderListener(GroupInfoHeaderListener pGroupInfoHeaderListener) {
        this.groupInfoListener = pGroupInfoHeaderListener;
    }

    /**
     * true shows the member row and false hides it.
     */
    public void setIsShowText(boolean pShowAddIcon) {
        if (pShowAddIcon) {
            memberRow.setVisibility(View.VISIBLE);
        } else {
            memberRow.setVisibility(View.GONE);
        }
    }

    public void setTvLabGroupNameText(String pTvLabGroupNameText) {
        groupNameView.setText(pTvLabGroupNameText);
    }

    public void setTvMemberLableText(String pTvMemberLableText) {
        // Builds the member label, a colon, the given text, then the people suffix. Passing "12"
        // gives the label + ":12" + suffix.
        memberLabelView.setText(getResources().getString(com.gartetor.R.string.pcenter_contents_member) + ":" + pTvMemberLableText + getResources().getString(R.string.pcenter_contents_people));
    }

}
