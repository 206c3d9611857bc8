package com.elnoren.mobile.dalnetia.ui;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.library.app.IntentProvider;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.CategoryOption;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.study.util.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.dalnetia.DalneTiaUrls;
import app.solvitor.CloudFileRepository;
import app.mirror.MirrorUtil;
import app.net2.Resource2;

import app.book.Md5Util;

import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class CloudFragment extends BaseFragment {


    public static final int PICK_REQUEST_CODE = 37001;

    public DataSelector<Object> dataSelector;
    public List<DalneTiaFile1> fileList = new ArrayList<>();
    public FolderShare folderShare;
    public CloudUserAuthResponse.Data.UserAuth userAuth;
    public String fid;
    public View loadingView;
    public LoadMoreFooter loadMoreFooter;
    public CToolbar toolbar;
    public CloudListAdapter listAdapter;
    public int editMode;
    public int pageCount;
    public boolean isSuperAdmin = false;
    public boolean hasShareFolder = false;
    public DalneTiaFile1 rootFolder;
    public DalneTiaFile1 currentFolder;
    public int currentPage = 1;
    public int pageNum = 1;
    public int mirrorMode = 0;
    public int cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    public int folderEnable = 0;
    public int titleClickAble = 0;
    public MirrorConfig mirrorConfig;

    /**
     * Passes the album selection straight to upload, in the order the album returns it.
     */
    private void onAlbumResult(AlbumResult albumResult) {
        List<Uri> uriList = albumResult.getSelectedList();
        uploadFiles(uriList);
    }

    /**
     * Only a first-page load shows the full loading view; later pages hide it. A success with null
     * data changes nothing but the view.
     */
    private void onLoadStateChanged(Resource2 state) {
        if (state.isLoading()) {
            if (pageNum == 1) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else if (state.isSuccess()) {
            loadingView.setVisibility(View.GONE);
            if (state.data != null) {
                onSearchLoaded((CloudListResponse) state.data);
            }
        } else if (state.isError()) {
            loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * Arguments are attached before the fragment is added, so they survive recreation by the
     * system.
     */
    public static CloudFragment newInstance(Bundle bundle) {
        CloudFragment cloudFragment = new CloudFragment();
        cloudFragment.setArguments(bundle);
        return cloudFragment;
    }

    /**
     * The list is built fresh on every call. Non-unit clouds get three groups (1, 2 and 3) plus
     * entries that carry only an option id (100 or 200) and no title or icon. The unit cloud gets
     * a flat list in group 0. Titles come from string resources, and mapCategoryType later matches
     * on those same strings.
     */
    public final ArrayList<CategoryOption> getCategoryOptions() {
        ArrayList<CategoryOption> categoryOptions = new ArrayList<CategoryOption>();
        if (isNotUnitCloud()) {
            categoryOptions.add(createCategoryOption(1, getContext().getString(R.string.cloud_category_ppt), R.drawable.ic_category_ppt));
            categoryOptions.add(createCategoryOption(1, getContext().getString(R.string.cloud_category_word), R.drawable.ic_category_word));
            categoryOptions.add(createCategoryOption(1, getContext().getString(R.string.cloud_category_excel), R.drawable.ic_category_excel));
            categoryOptions.add(createCategoryOption(1, getContext().getString(R.string.cloud_category_pdf), R.drawable.ic_category_pdf));
            // This entry has only an option id, with no title, group or icon.
            categoryOptions.add(createOptionWithId(100));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_image), R.drawable.ic_category_imgage));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_video), R.drawable.ic_category_video));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_music), R.drawable.ic_category_music));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_zip), R.drawable.ic_category_zip));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_epub), R.drawable.ic_category_epub));
            categoryOptions.add(createCategoryOption(2, getContext().getString(R.string.cloud_category_apk), R.drawable.ic_category_apk));
            categoryOptions.add(createOptionWithId(200));
            categoryOptions.add(createOptionWithId(200));
            categoryOptions.add(createOptionWithId(100));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_special), R.drawable.ic_category_special));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_qikan), R.drawable.ic_category_qikan));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_newspaper), R.drawable.ic_category_newspaper));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_note), R.drawable.ic_category_note));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_topic), R.drawable.ic_category_topic));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_tiku), R.drawable.ic_category_tiku));
            categoryOptions.add(createCategoryOption(3, getContext().getString(R.string.cloud_category_other), R.drawable.ic_category_other));
        } else {
            categoryOptions.add(createCategoryOption(0, getContext().getString(R.string.cloud_category_image), R.drawable.ic_category_imgage));
            categoryOptions.add(createCategoryOption(0, getContext().getString(R.string.cloud_category_music), R.drawable.ic_category_music));
            categoryOptions.add(createCategoryOption(0, getContext().getString(R.string.cloud_category_video), R.drawable.ic_category_video));
            categoryOptions.add(createCategoryOption(0, getContext().getString(R.string.cloud_category_document), R.drawable.ic_category_pdf));
            categoryOptions.add(createCategoryOption(0, getContext().getString(R.string.cloud_category_other), R.drawable.ic_category_other));
        }
        return categoryOptions;
    }

    /**
     * The current folder goes along as the parent, so the auth-users screen knows where the folder
     * sits.
     */
    public final void openAuthUsers(DalneTiaFile1 folder) {
        UnitCloudAuthUsersActivity.Params params = new UnitCloudAuthUsersActivity.Params();
        params.setParent(currentFolder)
                .setFolder(folder)
                .setFid(fid)
                .setMirrorConfig(mirrorConfig);
        UnitCloudAuthUsersActivity.start(this, params);
    }

    public enum Category {
        all,
        image,
        audio,
        video,
        doc,
        ti,
        ppt,
        word,
        excel,
        pdf,
        epub,
        rar,
        installpackage,
        subject,
        mag,
        newspaper,
        note,
        topic,
        other;
    }

    /**
     * The group id decides which section an option is listed under.
     */
    public final CategoryOption createCategoryOption(int gourpId, String title, int icon) {
        CategoryOption categoryOption = new CategoryOption();
        categoryOption.setTitle(title);
        categoryOption.setGroupId(gourpId);
        categoryOption.setIcon(icon);
        return categoryOption;
    }

    /**
     * The child folder takes the current folder's share info, so a folder opened inside a shared
     * folder keeps that share state. At the root, when currentFolder is null, the folder keeps its
     * own share info.
     */
    public final void openFileList(DalneTiaFile1 folder) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        if(currentFolder!=null){
            folder.setShareInfo(currentFolder.getShareInfo());
        }
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", 0);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("yunPanType", cloudType);
        bundle.putBoolean("isSuperAdmin", isSuperAdmin);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putParcelable("mirrorConfig", mirrorConfig);

        Intent intent = new Intent(getContext(), CloudFileListActivity.class);
        intent.putExtras(bundle);
        // In edit mode 1 the intent is wrapped with the data selector so picks carry across folder
        // levels. Both paths use request code 20738, so results are handled the same way either
        // way.
        if (editMode == 1) {
            IntentProvider config = new IntentProvider() {

                @Override
                public Intent getIntent() {
                    return intent;
                }
            };
            Intent finalIntent = DataSelector.createIntent(config, dataSelector);
            startActivityForResult(finalIntent, 20738);
        } else {
            startActivityForResult(intent, 20738);
        }
    }

    /**
     * The arrow shows only at the root, when currentFolder is null, and only when titleClickAble
     * is not 1. Argument 0 shows a down arrow and 1 shows an up arrow; any other value removes the
     * arrow and the click listener.
     */
    public final void updateTitleDrawable(int parcelableFile) {
        if (titleClickAble == 1) {
            // This path clears the drawable but leaves any existing click listener in place.
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (currentFolder == null) {
                if (parcelableFile == 0) {
                    toolbar.getTitleView().setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getActivity(), 8));
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                    toolbar.getTitleView().setOnClickListener(clickListener);
                } else if (parcelableFile == 1) {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                    toolbar.getTitleView().setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getActivity(), 8));
                    toolbar.getTitleView().setOnClickListener(clickListener);
                } else {
                    toolbar.getTitleView().setOnClickListener(null);
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                toolbar.getTitleView().setOnClickListener(null);
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Edit mode 0 browses resources, edit mode 1 selects them, and any other mode does nothing.
     */
    public final void openResourcePage() {
        if (editMode == 0) {
            Intent intent = new Intent(getActivity(), ResourceActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", args);
            startActivity(intent);
        }else  if(editMode == 1){
            openResourceSelector();
        }
    }

    /**
     * Such an option has no title, icon or group; only its id is set.
     */
    public final CategoryOption createOptionWithId(int optionId) {
        CategoryOption option = new CategoryOption();
        option.setOptionId(optionId);
        return option;
    }

    public final void openFile(DalneTiaFile1 dalneTiaFile) {
        WebAppLauncher.openWebPageFromContext(getContext(), dalneTiaFile.getName(), dalneTiaFile.getFilepath());
    }


    /**
     * Maps a localized category title to the enum name the server expects. A null or unmatched
     * title falls back to "all". The word "image" appears in both category lists and maps to the
     * same value either way.
     */
    public final String mapCategoryType(String category) {
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_all))) {
            return Category.all.name();
        }
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_image))) {
            return Category.image.name();
        }
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_music))) {
            return Category.audio.name();
        }
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_video))) {
            return Category.video.name();
        }
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_document))) {
            return Category.doc.name();
        }
        if (StringUtils3.isEqual(category, getContext().getString(R.string.cloud_category_other))) {
            return Category.other.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_ppt))) {
            return Category.ppt.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_word))) {
            return Category.word.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_excel))) {
            return Category.excel.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_pdf))) {
            return Category.pdf.name();
        }
        // The zip title maps to the rar category name.
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_zip))) {
            return Category.rar.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_epub))) {
            return Category.epub.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_apk))) {
            return Category.installpackage.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_special))) {
            return Category.subject.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_qikan))) {
            return Category.mag.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_newspaper))) {
            return Category.newspaper.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_note))) {
            return Category.note.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_topic))) {
            return Category.topic.name();
        }
        if (Objects.equals(category, getContext().getString(R.string.cloud_category_tiku))) {
            return Category.ti.name();
        }
        return Category.all.name();
    }

    /**
     * Returns null unless "result" is true and "data" is a JSON object. Malformed JSON is caught
     * and also gives null.
     */
    public final DalneTiaFile1 parseFolderJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            boolean result = object.optBoolean("result", false);
            if (result) {
                JSONObject jsonObject = object.optJSONObject("data");
                if (jsonObject != null) {
                    return JsonUtils.fromJson(jsonObject.toString(), DalneTiaFile1.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty list gives 0. Folders are assumed to come before files. firstFolderIndex ends as
     * the index of the last folder seen before the first file. When the list has no files,
     * firstFileIndex stays 0.
     */
    public int getFirstFileIndex() {
        if (fileList.isEmpty()) {
            return 0;
        }
        int firstFolderIndex = 0;
        int firstFileIndex = 0;
        for (DalneTiaFile1 file : fileList) {
            // indexOf returns the first element that is equal, so equal entries report the earlier
            // position.
            if (!file.isIsfile()) {
                firstFolderIndex = fileList.indexOf(file);
            }
            if (file.isIsfile()) {
                firstFileIndex = fileList.indexOf(file);
                break;
            }
        }
        // -1 when the last folder before the first file sits at index 9
        int index = ++firstFolderIndex;
        if (index == 10) {
            return -1;
        }
        return firstFileIndex;
    }

    public Paint paint = new Paint();

    /**
     * Returns whatever JsonUtils yields for the text, possibly null.
     */
    public final CloudBaseResponse parseBaseResponse(String result) {
        return JsonUtils.fromJson(result, CloudBaseResponse.class);
    }

    /**
     * The width fits the label: the text measured at 16sp plus 24dp of padding. The shared paint's
     * text size is reset on each call so measurements don't depend on earlier use.
     */
    public final SwipeMenuItem createMenuItem(String text, int bgColor) {
        paint.setTextSize(DimensionUtils.spToPx(getContext(), 16));
        int defaultWidth = (int) paint.measureText(text);
        int padding = (int) DimensionUtils.dpToPx(getContext(), 24);
        int minWidth = defaultWidth + padding;
        return new SwipeMenuItem(getContext())
                .setBackground(bgColor)
                .setText(text)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(minWidth)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

    }

    /**
     * Fills in parent, owner, cloud type and mirror fields on every item in the page. Any
     * exception inside is caught and printed, and the response is still returned, possibly only
     * partly filled in.
     */
    public final CloudListResponse parseListResponse(String result) {
        CloudListResponse listResponse = JsonUtils.fromJson(result, CloudListResponse.class);
        if (listResponse != null) {
            try {
                if (listResponse.getData() != null) {
                    // The root level uses "0" as its folder id, both as each item's cfid and as
                    // the cache key.
                    String folderId = currentFolder == null ? "0" : currentFolder.getResid();
                    for (DalneTiaFile1 file : listResponse.getData()) {
                        JSONObject object = new JSONObject();
                        object.put("objectId", file.getObjectId());
                        // 极速班类型转换
                        if (StringUtils3.isEqual(file.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                            Resource resource = new Resource();
                            resource.setCataid("100000015");
                            String filepath = file.getFilepath();
                            // filepath must be non-null here; an empty path would make substring
                            // throw, and the outer catch would then swallow it.
                            String key = filepath.lastIndexOf("/") == (filepath.length() - 1) ? Md5Util.md5Hex(filepath.substring(0, filepath.length() - 1)) : Md5Util.md5Hex(filepath);
                            resource.setKey(key);
                            ResWeb resWeb = new ResWeb();
                            resWeb.setResTitle(file.getName());
                            resWeb.setResUrl(file.getFilepath());
                            resWeb.setToolbarType(2);
                            resWeb.setResLogo("https://images.example/res/images/app/vclass/cover150.png");
                            resource.setContent(JsonUtils.toJson(resWeb));
                            file.setExtinfo(JsonUtils.toJson(resource));
                            file.setFiletype("COLLECT_CLASS");
                        }
                        // At the root, rootFolder is created lazily from the response's current
                        // directory before it is set as the parent.
                        if (currentFolder == null) {
                            file.setParentPath(object.toString());
                            if (rootFolder == null) {
                                createRootFolder(listResponse.getCurDir());
                            }
                            file.setParent(rootFolder);
                            file.setCfid(folderId);
                            file.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
                            file.setCloudType(cloudType);
                            // Mirror mode 1 requires mirrorConfig to be non-null.
                            if (mirrorMode == 1) {
                                file.setIsMirror(1);
                                file.setFid(mirrorConfig.getFid());
                                file.setMirrorConfig(MirrorUtil.buildMirrorJson(mirrorConfig.getFid()));
                            } else {
                                file.setIsMirror(0);
                            }
                        } else {
                            file.setParentPath(object.toString());
                            file.setParent(currentFolder);
                            file.setCfid(folderId);
                            file.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
                            file.setCloudType(cloudType);
                            if (mirrorMode == 1) {
                                file.setIsMirror(1);
                                file.setFid(mirrorConfig.getFid());
                                file.setMirrorConfig(MirrorUtil.buildMirrorJson(mirrorConfig.getFid()));
                            } else {
                                file.setIsMirror(0);
                            }
                        }
                    }
                    // The share-to-me entry and the cache write happen only for page 1, so later
                    // pages neither insert the entry again nor overwrite the cache.
                    if (currentPage == 1) {
                        // The share folder is added only at the root of a non-unit cloud, and only
                        // when the server reports at least one share.
                        if (currentFolder == null && isNotUnitCloud() && listResponse.getShareCount() > 0) {
                            hasShareFolder = true;
                            DalneTiaFile1 shareToMeFolder = createShareToMeFolder("");
                            if (listResponse.getData() != null) {
                                // When original data is needed, the share flag is still set but no
                                // synthetic folder is inserted, so the cached list stays as the
                                // server sent it.
                                if (!needOriginalData()) {
                                    listResponse.getData().add(0, shareToMeFolder);
                                }

                                listResponse.setData(listResponse.getData());
                            }
                        }
                        CloudFileRepository.getInstance(getContext()).saveCloudFiles(
                                AccountManager.getInstance().getAccount().getPuid(), cloudType,
                                folderId, listResponse.getData());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listResponse;
    }

    /**
     * Joins the ids with commas and no trailing separator. An empty list gives "".
     */
    public final String joinAllResIds() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fileList.size(); i++) {
            if (i == fileList.size() - 1) {
                sb.append(fileList.get(i).getResid() + "");
            } else {
                sb.append(fileList.get(i).getResid() + ",");
            }
        }
        return sb.toString();
    }


    public final UnitCloudSaveResponse parseSaveResult(String result) {
        return JsonUtils.fromJson(result, UnitCloudSaveResponse.class);
    }

    /**
     * Works the same as joinAllResIds, but on the given list; an empty list gives "".
     */
    public final String joinResIds(List<DalneTiaFile1> dalneTiaFiles){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dalneTiaFiles.size(); i++) {
            DalneTiaFile1 dalneTiaFile = dalneTiaFiles.get(i);
            if (i == dalneTiaFiles.size() - 1) {
                sb.append(dalneTiaFile.getResid() + "");
            } else {
                sb.append(dalneTiaFile.getResid() + ",");
            }
        }
        return sb.toString();
    }

    /**
     * The folder id falls back from the current folder to the root folder, then to "0".
     * mirrorConfig must be non-null on every branch.
     */
    public final void openFileViewerPage(){
        String folderId = currentFolder == null ? rootFolder==null?"0":rootFolder.getResid() : currentFolder.getResid();
        String url = "";
        WebViewerParams webViewerParams = new WebViewerParams();
        if(isNotUnitCloud()){
           // A shared folder with write access uploads through its share id instead of a plain
           // folder key.
           if(DalneTiaFileUtils.isSharedRwFolder(currentFolder)){
              url = DalneTiaUrls.getShareUploadKeyUrl(
                      MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()),
                      currentFolder.getResid(), currentFolder.getShareInfo().getRw().getShareid(),
                      100);
           }else{
               url = DalneTiaUrls.getFolderUploadKeyUrlForDomain(
                       MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()),
                       folderId, 100);
           }

        }else{
            url = DalneTiaUrls.getFolderUploadKeyUrlWithFid(
                    MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()),
                    folderId, 100,
                    fid);
        }
        // If no URL was built, the viewer is not opened.
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent,20627);
    }
}
