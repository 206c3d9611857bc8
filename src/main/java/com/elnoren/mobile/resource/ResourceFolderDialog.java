/*
 * Configures and opens FolderMoveDialog as a full-screen folder picker, over either personal
 * resource folders or group folders. Callers set the folder lists, listeners and title first,
 * because the show methods read these fields at call time. Every show method passes through
 * showDialogWithSelection into showDialogFull. Along the way they fill defaults: a source folder
 * id of -1, batchMove only when forEdit is true, and a null resource list. Guests are sent to
 * login instead of seeing the dialog.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.resource.ui.FolderMoveDialog;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * 数据空间移动目录选择框
 *
 */
public class ResourceFolderDialog {
    /**
     * Passed to FolderMoveDialog unchanged. It is MODE_NORMAL unless the two-argument constructor
     * supplies MODE_GROUP or another value.
     */
    public int fromType;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_GROUP = MODE_NORMAL + 1;
    public FolderMoveDialog.OnFolderSelectListener positiveListener;
    public FolderMoveDialog.OnFolderCreatedListener cretedFolderListener;
    public Context context;
    /**
     * Used only when the dialog is not opened from a group; groupFolders is used otherwise.
     */
    public List<Resource> folderList;
    public List<GroupFolder> groupFolders;
    public int titleId;

    /**
     * Both constructors default the title to R.string.sub_addSub until setTitleId replaces it.
     */
    public ResourceFolderDialog(Context context) {
        fromType = MODE_NORMAL;
        this.context = context;
        this.titleId = R.string.sub_addSub;
    }

    public ResourceFolderDialog(Context context ,int fromType) {
        this.context = context;
        this.titleId = R.string.sub_addSub;
        this.fromType = fromType;
    }

    public void setFolderList(List<Resource> folderList) {

        this.folderList = folderList;
    }

    public void setGroupFolders(List<GroupFolder> groupFolders) {
        this.groupFolders = groupFolders;
    }

    public void setOnCreatedFolderListener(FolderMoveDialog.OnFolderCreatedListener listener) {
        this.cretedFolderListener = listener;
    }

    /**
     * 结果回调
     */
    public void setOnDialogPositiveListener(FolderMoveDialog.OnFolderSelectListener listener) {
        this.positiveListener = listener;
    }

    /**
     * 设置自定义标题
     */
    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    /**
     * 初始显示
     */
    public void showDialog(long parentCfid) {
        showDialogFromGroup(parentCfid,false);
    }

    public void showDialogWithSelection(long parentCfid, long selectCfid,boolean isFromGroup, boolean batchMove){
        showDialogFull(parentCfid,selectCfid,isFromGroup,batchMove,null);
    }

    public void showDialogFull(long parentCfid, long selectCfid,boolean isFromGroup, boolean batchMove,List<Resource> resourceList){
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        // resourceList is null on every path except a direct call to showDialogFull.
        FolderMoveDialog folderMoveDialog = new FolderMoveDialog(context,isFromGroup,batchMove,resourceList,fromType);
        Window window = folderMoveDialog.getWindow();
        View decorView = window.getDecorView();
        // Clearing the decor padding and setting MATCH_PARENT for both sizes makes the dialog fill
        // the screen.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        folderMoveDialog.setCanceledOnTouchOutside(false);
        folderMoveDialog.setSelectedFolderId(parentCfid);
        folderMoveDialog.setSourceFolderId(selectCfid);
        // When isFromGroup is true and groupFolders was never set, no folder list is handed over
        // at all. In the personal case, folderList is passed even when it is null.
        if (isFromGroup){
            if (groupFolders!=null){
                folderMoveDialog.setGroupFolders(groupFolders);
            }
        }else {
            folderMoveDialog.setResources(folderList);
        }
        // Listeners whose setters were never called are handed over as null.
        folderMoveDialog.setOnFolderSelectListener(positiveListener).
                setOnFolderCreatedListener(cretedFolderListener).
                setTitleRes(titleId).show();
    }

    public void showDialogFromGroup(long parentCfid, boolean isFromGroup) {
        showDialogForEdit(parentCfid, isFromGroup, false);
    }

    public void showDialogForEdit(long parentCfid, boolean isFromGroup, boolean forEdit) {
        // forEdit becomes the batchMove flag, and the source folder id is fixed at -1.
        showDialogWithSelection(parentCfid, -1, isFromGroup, forEdit);
    }


    /**
     * 显示小组根目录
     */
    public void showGroupRoot(){
        // The group root uses parent id 0, unlike the personal root in showRoot.
        showDialogFromGroup(0,true);
    }


    /**
     * 显示根目录
     */
    public void showRoot(){
        // -1 here is the same cfid that ResourceHelper.createRootResource gives its root resource.
        showDialogFromGroup(-1,false);
    }

}
