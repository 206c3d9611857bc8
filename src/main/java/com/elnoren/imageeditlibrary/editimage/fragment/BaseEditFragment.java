/*
 * Serves as the shared base for the editor's fragments and exposes the owning EditImageActivity,
 * which subclasses use to reach the main image and sticker operations.
 */
package com.elnoren.imageeditlibrary.editimage.fragment;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;

/**
 * desc   : 应用的基类Fragment，检测保存方式
 */
public abstract class BaseEditFragment extends BaseFragment {
    /**
     * 持有一个EditImageActivity引用，方便操作其中的mainImage || 添加贴图
     */
    public EditImageActivity activity;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        switch (SaveMode.getInstance().getMode()) {
            case PAINT:
                break;
            default:
                break;
        }
    }
}
