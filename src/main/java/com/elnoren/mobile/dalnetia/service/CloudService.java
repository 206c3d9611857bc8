/*
 * Routes cloud-disk requests from other modules to this module's screens by packing CloudParams or
 * CloudSelectRules into Intent extras. Browsing calls start CloudFileListActivity in normal mode
 * and preview calls start CloudDetailsActivity. openDalneTiaHome chooses between these two paths
 * by whether the item is a file. The select calls open a list screen in edit mode through a
 * DataSelector bound to the host activity and hand its LiveData back to the caller, or return null
 * when no AppCompatActivity is available. Each method builds a fresh Intent and keeps no state
 * between calls, apart from writing a default maxCount into the rules object it is given.
 */
package com.elnoren.mobile.dalnetia.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.library.app.IntentProvider;
import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.CloudCategoryListActivity;
import com.elnoren.mobile.dalnetia.ui.CloudDetailsActivity;
import com.elnoren.mobile.dalnetia.ui.CloudFileListActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.router.dalnetia.services.IDalneTiaService;

import cloud.zendezo.FileDownloadTask;

import app.quanetix.DownloadController;

import java.util.ArrayList;
import java.util.List;

import app.json.JsonUtils;

/**
 * Service registered under the router path above and exposed through IDalneTiaService; it has no
 * fields, so one instance can serve every caller.
 */
@Route(path = "/moduleclouddisk/service/clouddiskservice")
public class CloudService implements IDalneTiaService {

    /**
     * Nothing needs setting up, since every other method works only from its arguments.
     */
    @Override
    public void init(Context context) {
    }


    /**
     * Opens the list screen in normal mode on the folder taken from params.getFolder(), unlike
     * startDalneTiaFolder, which reads params.getDalneTiaFile().
     */
    @Override
    public void openDalneTiaFolder(Context context, CloudParams params) {
        // 打开云盘文件夹
        Intent intent = new Intent(context, CloudFileListActivity.class);
        // Passes no fid, title, cloud type or mirror configuration, so the list screen gets only
        // the folder, its two flags and the caller's origin under comeFrom.
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", 0);
        bundle.putParcelable("folder", params.getFolder());
        bundle.putInt("folderEnable", params.getFolderEnable());
        bundle.putInt("titleClickAble", params.getTitleClickAble());
        bundle.putInt("comeFrom", params.getFrom());
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context such as an Application or Service
        // requires FLAG_ACTIVITY_NEW_TASK or Android throws; an Activity context keeps the new
        // screen in its own task.
        if (Activity.class.isInstance(context) == false) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);


    }

    @Override
    public void startDalneTia(Context context, CloudParams params) {// 打开云盘
        // Opens the list at the location named by fid rather than at a folder object: no folder
        // extra is written, and the title comes from params.getTitle().
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", 0);
        bundle.putInt("folderEnable", params.getFolderEnable());
        bundle.putInt("titleClickAble", params.getTitleClickAble());
        bundle.putString("title", params.getTitle());
        bundle.putInt("yunPanType", params.getCloudType());
        bundle.putString("fid", params.getFid());
        // The mirror settings are packed into one Parcelable keyed by the same fid, so the list
        // screen receives fid both on its own and inside mirrorConfig.
        bundle.putParcelable("mirrorConfig", new MirrorConfig(params.getFid(), params.getIsMirror(), params.getMirrorConfig()));
        // supports is always an empty list here, so no entries are passed under that key.
        bundle.putStringArrayList("supports", new ArrayList<>());

        intent.putExtras(bundle);
        if (Activity.class.isInstance(context) == false) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void startDalneTiaFolder(Context context, CloudParams params) {// start dalneTia folder

        // Unlike startDalneTia this sends no title, fid or supports; the folder object carries the
        // location, and mirrorConfig still carries fid.
        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", 0);
        bundle.putInt("folderEnable", params.getFolderEnable());
        bundle.putInt("titleClickAble", params.getTitleClickAble());
        bundle.putParcelable("folder", params.getDalneTiaFile());//传入父目录文件
        bundle.putParcelable("mirrorConfig", new MirrorConfig(params.getFid(), params.getIsMirror(), params.getMirrorConfig()));
        bundle.putInt("yunPanType", params.getCloudType());
        intent.putExtras(bundle);
        if (Activity.class.isInstance(context) == false) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public Intent createDalneTiaIntent(Context context, CloudParams params) {


        // Only builds the intent and passes just from and cloudFile: the caller must start it, and
        // because no NEW_TASK flag is added here, a non-Activity caller has to add that flag
        // first.
        Intent intent = new Intent(context, CloudDetailsActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("from", params.getFrom());
        bundle.putParcelable("cloudFile", params.getDalneTiaFile());
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 打开文件详情（文档预览）
     */
    public final void openFileDetails(Context context, CloudParams params) {
        // Starts the preview immediately; the download and class permissions are passed as ints
        // for the details screen to read.
        Intent intent = new Intent(context, CloudDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cloudFile", params.getDalneTiaFile());
        bundle.putInt("forbidDownload", params.getForbidDownload());
        bundle.putInt("canStartClass", params.getCanStartClass());
        // The request parameters travel as a JSON string rather than a Parcelable, so the details
        // screen has to parse them back from requestMap.
        bundle.putString("requestMap", JsonUtils.toJson(params.getRequestParams()));
        // The analysis object is attached only when it is a YunPanAnalysis; any other type, or
        // null (for which instanceof is false), is left out.
        if (params.getAnalysisObject() instanceof YunPanAnalysis) {
            bundle.putParcelable("cloud_analysis", (YunPanAnalysis) params.getAnalysisObject());
        }
        intent.putExtras(bundle);
        if (Activity.class.isInstance(context) == false) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public LiveData<Object> selectFileFromActivity(AppCompatActivity activity, CloudSelectRules selectRules) {

        // activity is already typed AppCompatActivity, so this check fails only for null, and the
        // method then returns null instead of a LiveData.
        if (activity instanceof AppCompatActivity) {
            // A maxCount of 0 is treated as unset and replaced by 10, written back into the
            // caller's rules object; for example 0 becomes 10 while 3 stays 3.
            if (selectRules.getMaxCount() == 0) {
                selectRules.setMaxCount(10);
            }
            // The selector is tied to the host activity, and the same selector supplies both the
            // id placed in the extras and the LiveData returned below.
            DataSelector dataSelector = DataSelector.createForActivity(activity, Object.class);
            Intent listIntent = new Intent(activity, CloudFileListActivity.class);
            String selectId = dataSelector.getSelectorId();
            Bundle bundle = new Bundle();
            bundle.putInt("editMode", 1);//0是普通模式，1是编辑模式
            bundle.putInt("folderEnable", selectRules.getFolderEnable());
            bundle.putInt("titleClickAble", selectRules.getTitleClickAble());
            bundle.putParcelable("mirrorConfig", new MirrorConfig(selectRules.getFid(), selectRules.getIsMirror(), selectRules.getMirrorConfig()));
            bundle.putString("selectId", selectId);
            listIntent.putExtras(bundle);
            // The provider hands back the one prebuilt intent each time it is asked; setFilter
            // passes the rules to the selector, and startSingle yields a LiveData of one Object.
            return dataSelector
                    .setCreator(new IntentProvider() {
                        @Override
                        public Intent createIntent() {
                            return listIntent;
                        }
                    })//通过Activity构建
                    .setFilter(selectRules)//过滤行为
                    .startSingle();

        }
        return null;
    }


    /**
     * Same flow as selectFileFromActivity, differing only in startMultiple, which yields a
     * LiveData holding a List.
     */
    @Override
    public LiveData<List<Object>> selectFilesFromActivity(AppCompatActivity activity, CloudSelectRules selectRules) {
        if (activity instanceof AppCompatActivity) {
            if (selectRules.getMaxCount() == 0) {
                selectRules.setMaxCount(10);
            }
            DataSelector dataSelector = DataSelector.createForActivity(activity, Object.class);
            Intent listIntent = new Intent(activity, CloudFileListActivity.class);
            String selectId = dataSelector.getSelectorId();
            Bundle bundle = new Bundle();
            bundle.putInt("editMode", 1);//0是普通模式，1是编辑模式
            bundle.putInt("folderEnable", selectRules.getFolderEnable());
            bundle.putInt("titleClickAble", selectRules.getTitleClickAble());
            bundle.putParcelable("mirrorConfig", new MirrorConfig(selectRules.getFid(), selectRules.getIsMirror(), selectRules.getMirrorConfig()));
            bundle.putString("selectId", selectId);
            listIntent.putExtras(bundle);
            return dataSelector
                    .setCreator(new IntentProvider() {
                        @Override
                        public Intent createIntent() {
                            return listIntent;
                        }
                    })//通过Activity构建
                    .setFilter(selectRules)//过滤行为
                    .startMultiple();

        }
        return null;
    }


    @Override
    public LiveData<Object> selectFileFromFragment(Fragment fragment, CloudSelectRules selectRules) {
        // getContext() is null for a detached fragment, which fails this check, so the method
        // returns null; a context that is not an AppCompatActivity does the same.
        if (fragment.getContext() instanceof AppCompatActivity) {
            if (selectRules.getMaxCount() == 0) {
                selectRules.setMaxCount(10);
            }
            // The selector binds to the fragment's host activity, not to the fragment itself.
            DataSelector dataSelector = DataSelector.createForActivity((AppCompatActivity) fragment.getContext(), Object.class);
            Intent listIntent = new Intent(fragment.getContext(), CloudFileListActivity.class);
            String selectId = dataSelector.getSelectorId();
            Bundle bundle = new Bundle();
            bundle.putInt("editMode", 1);//0是普通模式，1是编辑模式
            bundle.putInt("folderEnable", selectRules.getFolderEnable());
            bundle.putInt("titleClickAble", selectRules.getTitleClickAble());
            bundle.putString("selectId", selectId);
            bundle.putParcelable("mirrorConfig", new MirrorConfig(selectRules.getFid(), selectRules.getIsMirror(), selectRules.getMirrorConfig()));
            listIntent.putExtras(bundle);
            return dataSelector
                    .setCreator(new IntentProvider() {
                        @Override
                        public Intent createIntent() {
                            return listIntent;
                        }
                    })//通过Activity构建
                    .setFilter(selectRules)//过滤行为
                    .startSingle();

        }
        return null;
    }

    /**
     * Fragment counterpart of selectFilesFromActivity: the host activity is looked up as in
     * selectFileFromFragment, then startMultiple gives a list result.
     */
    @Override
    public LiveData<List<Object>> selectFilesFromFragment(Fragment fragment, CloudSelectRules selectRules) {

        if (fragment.getContext() instanceof AppCompatActivity) {
            if (selectRules.getMaxCount() == 0) {
                selectRules.setMaxCount(10);
            }
            DataSelector dataSelector = DataSelector.createForActivity((AppCompatActivity) fragment.getContext(), Object.class);
            Intent listIntent = new Intent(fragment.getContext(), CloudFileListActivity.class);
            String selectId = dataSelector.getSelectorId();
            Bundle bundle = new Bundle();
            bundle.putInt("editMode", 1);//0是普通模式，1是编辑模式
            bundle.putInt("folderEnable", selectRules.getFolderEnable());
            bundle.putInt("titleClickAble", selectRules.getTitleClickAble());
            bundle.putString("selectId", selectId);
            bundle.putParcelable("mirrorConfig", new MirrorConfig(selectRules.getFid(), selectRules.getIsMirror(), selectRules.getMirrorConfig()));
            listIntent.putExtras(bundle);
            return dataSelector
                    .setCreator(new IntentProvider() {
                        @Override
                        public Intent createIntent() {
                            return listIntent;
                        }
                    })//通过Activity构建
                    .setFilter(selectRules)//过滤行为
                    .startMultiple();


        }
        return null;
    }

    @Override
    public LiveData<List<Object>> selectFilesFromContext(Context context, CloudSelectRules selectRules) {

        // Any context that is not an AppCompatActivity, such as a Service or Application context,
        // yields null.
        if (context instanceof AppCompatActivity) {
            DataSelector dataSelector = DataSelector.createForActivity((AppCompatActivity) context, Object.class);

            // Opens CloudCategoryListActivity instead of the file list and puts extras straight on
            // the intent; besides the list flags it passes the filter type and the crop settings
            // cutImage, aspectX and aspectY.
            Intent listIntent = new Intent(context, CloudCategoryListActivity.class);
            listIntent.putExtra("editMode", 1);
            listIntent.putExtra("type", selectRules.getFilterType());
            listIntent.putExtra("folderEnable", selectRules.getFolderEnable());
            listIntent.putExtra("titleClickAble", selectRules.getTitleClickAble());
            listIntent.putExtra("cutImage", selectRules.getCutImage());
            listIntent.putExtra("aspectX", selectRules.getAspectX());
            listIntent.putExtra("aspectY", selectRules.getAspectY());
            listIntent.putExtra("mirrorConfig", new MirrorConfig(selectRules.getFid(), selectRules.getIsMirror(), selectRules.getMirrorConfig()));

            return dataSelector
                    .setCreator(new IntentProvider() {
                        @Override
                        public Intent createIntent() {
                            return listIntent;
                        }
                    })//通过Activity构建
                    .setFilter(selectRules)//过滤行为
                    .startMultiple();


        }
        return null;
    }

    @Override
    public void openDalneTiaHome(Context context, CloudParams params) {
        // Files go to the details preview and anything else opens as a folder; getDalneTiaFile()
        // must be non-null or this throws.
        if (params.getDalneTiaFile().isIsfile()) {
            openFileDetails(context, params);
        } else {
            openFolder(context, params);
        }

    }

    @Override
    public DownloadController getDalneTiaApi() {
        // Builds a new FileDownloadTask on every call rather than reusing one.
        return new FileDownloadTask();
    }

    @Override
    public void startUpload(Context context, CloudParams params) {
        // Upload starts from the same folder screen as openFolder with no upload-specific extras,
        // so params must carry a non-null folder file.
        openFolder(context, params);
    }


    public final void openFolder(Context context, CloudParams params) {// open dalneTia folder

        // getDalneTiaFile() must be non-null: its name becomes the screen title, so a null file
        // throws NullPointerException.
        DalneTiaFile1 dalneTiaFile = params.getDalneTiaFile();

        Intent intent = new Intent(context, CloudFileListActivity.class);
        Bundle bundle = new Bundle();
        // Combines both launch styles: the folder object as in startDalneTiaFolder, plus fid,
        // title, cloud type and supports as in startDalneTia.
        bundle.putParcelable("folder", params.getDalneTiaFile());
        bundle.putInt("editMode", 0);
        bundle.putInt("folderEnable", params.getFolderEnable());
        bundle.putInt("titleClickAble", params.getTitleClickAble());
        bundle.putString("title", dalneTiaFile.getName());
        bundle.putInt("yunPanType", params.getCloudType());
        bundle.putString("fid", params.getFid());
        bundle.putParcelable("mirrorConfig", new MirrorConfig(params.getFid(), params.getIsMirror(), params.getMirrorConfig()));
        bundle.putStringArrayList("supports", new ArrayList<>());

        intent.putExtras(bundle);
        if (Activity.class.isInstance(context) == false) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
