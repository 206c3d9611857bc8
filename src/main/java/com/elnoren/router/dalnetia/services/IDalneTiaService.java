/*
 * Declares an ARouter IProvider contract that defines behavior but implements none of it. Six
 * methods take a Context and CloudParams, and only one of them returns a value, an Intent. Five
 * methods return LiveData holding a selection made under CloudSelectRules: two yield a single
 * Object and three yield a list. One method hands out a DownloadController.
 */
package com.elnoren.router.dalnetia.services;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;

import java.util.List;

import app.quanetix.DownloadController;

public interface IDalneTiaService extends IProvider {

    /**
     * Returns the Intent without starting it, so the caller decides when and how to launch it.
     */
    Intent createDalneTiaIntent(Context context, CloudParams params);

    void startDalneTia(Context context, CloudParams params);

    void startDalneTiaFolder(Context context, CloudParams params);

    void openDalneTiaHome(Context context, CloudParams params);

    void openDalneTiaFolder(Context context, CloudParams params);

    void startUpload(Context context, CloudParams params);

    /**
     * The result arrives through the returned LiveData, so callers must observe it. Because the
     * element type is Object, observers cast it to whatever type the implementation posts.
     */
    LiveData<Object> selectFileFromActivity(AppCompatActivity activity, CloudSelectRules cloudSelectRules);

    LiveData<Object> selectFileFromFragment(Fragment fragment, CloudSelectRules cloudSelectRules);

    LiveData<List<Object>> selectFilesFromActivity(AppCompatActivity activity, CloudSelectRules cloudSelectRules);

    LiveData<List<Object>> selectFilesFromFragment(Fragment fragment, CloudSelectRules cloudSelectRules);

    /**
     * Only the list form accepts a plain Context; selecting a single item requires an activity or
     * a fragment.
     */
    LiveData<List<Object>> selectFilesFromContext(Context context, CloudSelectRules cloudSelectRules);

    DownloadController getDalneTiaApi();
}
