/*
 * Supplies the subtitle language list to a LanguageListView and applies the user's choice to a
 * CourseVideoPlayer. loadLanguageData fetches the subtitle list once per objectId through
 * CoursePlayerRepository, keeps only items whose status is "success", shows or hides the translate
 * label, and publishes the result through liveData. Selecting an item looks up its subtitle file
 * through CloudFileApi and stores the outcome in the item's extObj as a LanguageItemState. The
 * file is downloaded only if that item is still selected when the result arrives. A lifecycle
 * observer drops the owner and player on ON_DESTROY, after which the helpers that check player for
 * null do nothing.
 */
package com.elnoren.mobile.player.course;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.player.course.model.CoursePlayerRepository;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.LanguageData;
import com.elnoren.videoplayer.model.LanguageItem;
import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.elnoren.videoplayer.view.LanguageListView;

import app.error.ErrorMessages;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import cloud.belrafen.api.CloudFileApi;

import java.util.ArrayList;
import java.util.List;

public class CourseLanguageDataSource extends LanguageListView.LanguageDataSource {
    public MediatorLiveData<LanguageData> liveData = new MediatorLiveData<>();
    public LifecycleOwner lifecycleOwner;
    public CourseVideoPlayer player;
    public LanguageData languageData;
    public String objectId; //可传空，为空时不加载语言列表
    /**
     * Only 0 starts a request, and nothing here sets it back to 0, so later calls to
     * loadLanguageData just republish languageData.
     */
    public int loadState; //0-未加载 1-加载中 2-结束

    public CourseLanguageDataSource(LifecycleOwner lifecycleOwner, CourseVideoPlayer player, String objectId) {
        this.lifecycleOwner = lifecycleOwner;
        this.player = player;
        this.objectId = objectId;
        // The observer removes itself on ON_DESTROY and clears the references, so this source
        // stops holding the destroyed owner and its player.
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    clearReferences();
                }
            }
        });
    }

    @Override
    public LiveData<LanguageData> observeData() {
        return liveData;
    }

    @Override
    public void onItemSelected(LanguageListView languageListView, LanguageItem item) {
        // Stored before the null check so a null selection also clears it; handleCloudResult
        // compares against this field to drop results for items no longer selected.
        this.selectedItem = item;
        if (item == null) {
            return;
        }
        // Items whose type is 1 restore the default subtitle instead of loading a file.
        if (item.getItemType_().type == 1) {
            resetTranslateText();
            return;
        }
        player.getTvTranslate().setText(item.getLangName());
        if (needsCloudLoad(item)) {
            // State 0 is set before the request, so selecting the item again while it is pending
            // makes needsCloudLoad return false and no second fetch starts.
            item.setExtObj(new LanguageItemState(0, null));
            CloudFileApi.getInstance().getCloudObject("", item.getSrtObjectId()).observe(lifecycleOwner, result -> handleCloudResult(item, result));
        } else if (item.getExtObj() instanceof LanguageItemState) {
            // For state 0 the cloudObject is null and startCloudDownload does nothing; for state 1
            // the cached object is downloaded again without a new lookup.
            startCloudDownload(((LanguageItemState) item.getExtObj()).cloudObject);
        }
    }

    public final void resetTranslateText() {
        if (player != null) {
            player.getTvTranslate().setText(R.string.translate);
            // A blank default URL closes subtitles; otherwise the default track is reloaded.
            if (CommonUtils2.isBlank(player.getDefaultSubTitlesUrl())) {
                player.closeSubtitle();
            } else {
                player.loadSubtitle(player.getDefaultSubTitlesUrl());
            }
        }
    }

    /**
     * Changes the given object in place and returns the same instance. A result other than 1 or
     * null data passes through unchanged. Statuses [success, failed, success] leave two items.
     */
    public final LanguageData filterSuccessItems(LanguageData languageData) {
        if (languageData != null && languageData.getResult() == 1 && languageData.getData() != null) {
            List<LanguageItem> oriData = languageData.getData();
            List<LanguageItem> resultData = new ArrayList<>();
            for (LanguageItem item : oriData) {
                if ("success".equals(item.getStatus())) {
                    resultData.add(item);
                }
            }
            languageData.setData(resultData);
        }
        return languageData;
    }

    public void loadLanguageData() {
        // A blank objectId or a load already started or finished only republishes languageData,
        // which is null until a load succeeds.
        if (CommonUtils2.isNotBlank(objectId) && loadState == 0) {
            languageData = null;
            selectedItem = null;
            loadState = 1;
            new CoursePlayerRepository().getSubtitles(objectId).observe(lifecycleOwner, this::handleLanguageResult);
        } else {
            liveData.postValue(languageData);
        }
    }

    private void handleLanguageResult(Resource2<LanguageData> result) {
        // Loading emissions are ignored so loadState stays 1 until a terminal result.
        if (result.isLoading()) return;
        loadState = 2;
        if (result.isSuccess()) {
            languageData = filterSuccessItems(result.data);
            updateTranslateVisibility(languageData);
            liveData.postValue(languageData);
        } else if (result.isError()) {
            // languageData was cleared when the request started, so null is posted here; observers
            // still get a final value.
            CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), ErrorMessages.getMessage(result.throwable)).show();
            liveData.postValue(languageData);
        }
    }

    /**
     * extObj null means never requested and state 2 means the last lookup failed, so both return
     * true. State 0, state 1 or any other extObj type returns false.
     */
    public final boolean needsCloudLoad(LanguageItem item) {
        boolean needsLoad = false;
        if (item.getExtObj() == null) { // 未加载
            needsLoad = true;
        } else if (item.getExtObj() instanceof LanguageItemState) { // 上次加载过且失败了
            needsLoad = ((LanguageItemState) item.getExtObj()).state == 2;
        }
        return needsLoad;
    }

    private void handleCloudResult(LanguageItem item, Resource2<CloudObject> result) {
        if (result.isSuccess()) {
            CloudObject cloudObject = result.data;
            item.setExtObj(new LanguageItemState(1, cloudObject));
            // Identity check: if the user picked another item meanwhile, the object is kept for
            // later but not downloaded now.
            if (selectedItem == item) {
                startCloudDownload(cloudObject);
            }
        } else if (result.isError()) {
            item.setExtObj(new LanguageItemState(2, null));
            CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), ErrorMessages.getMessage(result.throwable)).show();
        }
    }

    public final void startCloudDownload(CloudObject cloudObject) {
        // Needs a non-blank download URL; the filename is passed as given.
        if (player != null && cloudObject != null && CommonUtils2.isNotBlank(cloudObject.getDownload())) {
            player.downloadSubtitle(cloudObject.getDownload(), cloudObject.getFilename());
        }
    }

    public void clearReferences() {
        lifecycleOwner = null;
        player = null;
    }

    /**
     * Kept in LanguageItem extObj. State 0 means requested, 1 means loaded (cloudObject set), 2
     * means failed.
     */
    public static class LanguageItemState {
        public int state;
        public CloudObject cloudObject;

        public LanguageItemState(int state, CloudObject cloudObject) {
            this.state = state;
            this.cloudObject = cloudObject;
        }
    }

    public final void updateTranslateVisibility(LanguageData languageData) {
        // Visible only for result 1 with a non-empty list after filtering; if every item failed,
        // the label is GONE.
        boolean showTranslate = languageData != null
                && languageData.getResult() == 1
                && languageData.getData() != null
                && !languageData.getData().isEmpty();
        if (player != null && player.getTvTranslate() != null) {
            player.getTvTranslate().setVisibility(showTranslate ? View.VISIBLE : View.GONE);
        }
    }
}
