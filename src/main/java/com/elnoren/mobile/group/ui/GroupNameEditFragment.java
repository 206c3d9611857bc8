/*
 * Lets the user edit a group's name, introduction and avatar, then returns the updated group to
 * the host activity. A name or introduction change goes out as one request through a LoaderManager
 * loader, and LogoNameLoaderCallbacks applies its result. An avatar change loads the picked Uri as
 * a file, uploads it through TopicListViewModel, and applyLogoResult handles the outcome from
 * LiveData. Each request clears its own done flag before it starts. The screen sets RESULT_OK and
 * finishes only when both flags are true again. onAttach must run first, because most methods rely
 * on hostActivity, loaderManager and inputMethodManager.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.GroupChatInfoManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.LearningCommunity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Builds on the avatar base fragment: it calls the inherited showPhotoSelector and overrides
 * onAvatarSelected to receive the choice. Every click on its buttons and icons is routed through
 * onClick.
 */
@NBSInstrumented
public class GroupNameEditFragment extends ChangeAvatarBaseFragmet implements View.OnClickListener {

    /**
     * Used with the same LoaderManager as LOGO_LOADER_ID, so the two ids must stay different for
     * the loaders not to replace each other.
     */
    public static final int NAME_LOADER_ID = 6;
    public static final int LOGO_LOADER_ID = 0x0000FFB0;
    public EditText nameEdit;
    public ImageView clearNameIcon;
    public Activity hostActivity;
    public Group group;
    public TextView titleView;
    public View loadingView;
    public EditText introduceEdit;
    public View avatarLayout;
    public TopicListViewModel viewModel;
    /**
     * Enforced by the name watcher in initView: trimmed text longer than this is cut to its first
     * 25 characters.
     */
    public int nameMaxLength = 25;
    /**
     * submitChanges fills these with the trimmed field text, then sets each one to null when it
     * matches the group's current value. Null means the field is not sent, and onLoadFinished
     * copies only the non-null ones into group.
     */
    public String newName, newIntroduce;

    public InputMethodManager inputMethodManager;
    /**
     * A null value means the avatar is not changing. onAvatarSelected sets it, and submitChanges
     * uploads only when it is non-null.
     */
    public Uri pendingAvatarUri;//等待上传的预选图片
    public Bundle arguments;
    public Button leftButton, rightButton;
    public LoaderManager loaderManager;
    public GroupAvatar avatarView;
    public ImageView introClearIcon;
    /**
     * Both flags start true so that a save sending only one request can still finish.
     * updateGroupInfo clears this flag and uploadAvatar clears logoUpdateDone.
     */
    public boolean nameUpdateDone = true;
    public boolean logoUpdateDone = true;
    public NBSTraceUnit traceUnit;

    /**
     * Runs off the main thread when a DataLoader completes. For either loader id it hands the
     * result to DataParser.parseResultStatus before onLoadFinished reads it. Results with any
     * other id are left as they are.
     */
    public DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == NAME_LOADER_ID) {
                DataParser.parseResultStatus(context, result);
            } else if (id == LOGO_LOADER_ID) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * Loader callbacks for both ids. The two maps are used only when creating the LOGO_LOADER_ID
     * loader. updateGroupInfo uses the no-argument constructor, so both maps are null on the name
     * path.
     */
    public class LogoNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;

        public LogoNameLoaderCallbacks() {
        }

        public LogoNameLoaderCallbacks(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            if (id == NAME_LOADER_ID) {
                loader = new DataLoader(hostActivity, args);
                DataLoader dataLoader = (DataLoader) loader;
                dataLoader.setOnCompleteListener(loaderCompleteListener);
            } else if (id == LOGO_LOADER_ID) {
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                loader = new DataLoader(hostActivity, args);
                DataLoader dataLoader = (DataLoader) loader;
                dataLoader.setOnCompleteListener(loaderCompleteListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            final int id = loader.getId();
            // Destroying the finished loader means the next initLoader with this id builds a new
            // loader from new args. Otherwise LoaderManager would reuse the old one and redeliver
            // its cached result.
            loaderManager.destroyLoader(id);
            loadingView.setVisibility(View.GONE);
            // Status 1 is handled as success. Every other status goes to the message branch at the
            // end.
            if (data.getStatus() == 1) {
                if (id == NAME_LOADER_ID) {
                    nameUpdateDone = true;
                    CxToast ct;
                    if (newName != null) {
                        group.setName(newName);
                    }
                    if (newIntroduce != null) {
                        group.setIntroduce(newIntroduce);
                    }
                    // Stops at the first extend item of type 6, logging each item checked until
                    // then. Chat info is then updated with the group id, the new name, and "6" if
                    // such an item was found or "" if not.
                    boolean isReport = false;
                    List<LearningCommunity> list = group.getExtendItem();
                    if (list != null && list.size() > 0) {
                        for (LearningCommunity l : list) {
                            final int type = l.getType();
                            LogFacade.createWriter().log("l = " + l.toString());
                            if (type == 6) {
                                isReport = true;
                                break;
                            }
                        }
                    }
                    GroupChatInfoManager.getInstance(hostActivity)
                            .updateGroupChatInfo(group.getId(), group.getName(), isReport ? "6" : "");
                    ct = CxToast.makeText(hostActivity, data.getMessage());
                    ct.show();
                } else if (id == LOGO_LOADER_ID) {
                    logoUpdateDone = true;
                    try {
                        // Reads data.logo from the raw JSON and turns it into a GroupImage. In the
                        // merge callback, dull is the manager's stored group and edge is the one
                        // passed in. Only the logo is copied across, and the callback returns
                        // false when there is no stored group.
                        JSONObject jsonObj = new JSONObject(data.getRawData());
                        JSONObject dataJson = jsonObj.optJSONObject("data");
                        String logoUrl = dataJson.getString("logo");
                        final GroupImage groupImage = parseLogoImage(logoUrl);
                        if (groupImage != null) {
                            group.setLogo_img(groupImage);
                            GroupManager.getInstance(hostActivity).mergeGroup(hostActivity, group, new GroupManager.GroupMergeCallback() {
                                @Override
                                public boolean merge(Group dull, Group edge) {
                                    if (dull != null) {
                                        dull.setLogo_img(edge.getLogo_img());
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
                // Example: if the name and avatar both changed, whichever request finishes first
                // sees the other flag still false and waits. The second one closes the screen,
                // putting the group as "group" inside a Bundle stored under the "data" extra.
                if (nameUpdateDone && logoUpdateDone) {
                    Intent intent = new Intent();
                    Bundle data2 = new Bundle();
                    data2.putParcelable("group", group);
                    intent.putExtra("data", data2);
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                    hostActivity.finish();
                }
            } else {
                // On failure the spinner is already hidden and this request's done flag stays
                // false, so the screen stays open and the user must save again. An empty server
                // message falls back to the fixed text.
                String toastMessage = data.getMessage();
                if (StringUtils3.isEmpty(toastMessage)) {
                    toastMessage = "抱歉，小组信息修改失败~~(>_<)~~，请稍后再试";
                }
                CxToast ct = CxToast.makeText(hostActivity, toastMessage);
                ct.show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

    }

    /**
     * Parameters are built in this order: "bbsid" if the group has one and "id" otherwise, then
     * "name" and "introduce" only when non-null, then the current account's puid. Example: bbsid
     * "b1", new name "X", introduction unchanged gives bbsid=b1, name=X, puid. The old loader is
     * destroyed first so initLoader takes this call's URL.
     */
    public final void updateGroupInfo(String groupName, String groupIntroduce) {
        nameUpdateDone = false;
        loaderManager.destroyLoader(NAME_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        Bundle data = new Bundle();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        if (group != null) {
            if (!TextUtils.isEmpty(group.getBbsid())) {
                String bbsid = group.getBbsid();
                params.add(new BasicNameValuePair("bbsid", bbsid));
            } else {
                params.add(new BasicNameValuePair("id", group.getId()));
            }
        }
        if (groupName != null) {
            params.add(new BasicNameValuePair("name", groupName));
        }
        if (groupIntroduce != null) {
            params.add(new BasicNameValuePair("introduce", groupIntroduce));
        }
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));

        String updateUrl = ApiUrls.updateCircleWithParamsUrl(params);
        data.putString("apiUrl", updateUrl);
        LogoNameLoaderCallbacks callbacks = new LogoNameLoaderCallbacks();
        loaderManager.initLoader(NAME_LOADER_ID, data, callbacks);
    }

    /**
     * Applies an avatar upload result: stores the new logo on the group, merges it into the group
     * manager's copy, and closes the screen once the name update is done too. A parse failure is
     * swallowed, but the done flag is still set. A failed upload only shows its message.
     */
    public final void applyLogoResult(Result data) {
        // The spinner is hidden only on this failure path. logoUpdateDone stays false, so a
        // waiting name result will not close the screen.
        if (data.getStatus() != 1) {
            loadingView.setVisibility(View.GONE);
            String toastMessage = data.getMessage();
            CxToast.makeText(hostActivity, StringUtils3.isEmpty(toastMessage) ? "抱歉，小组信息修改失败~~(>_<)~~，请稍后再试" : toastMessage).show();
            return;
        }
        logoUpdateDone = true;
        try {
            JSONObject jsonObj = new JSONObject(data.getRawData());
            JSONObject dataJson = jsonObj.optJSONObject("data");
            String logoUrl = dataJson.getString("logo");
            final GroupImage groupImage = parseLogoImage(logoUrl);
            if (groupImage != null) {
                group.setLogo_img(groupImage);
                GroupManager.getInstance(hostActivity).mergeGroup(hostActivity, group, new GroupManager.GroupMergeCallback() {
                    @Override
                    public boolean merge(Group dull, Group edge) {
                        if (dull != null) {
                            dull.setLogo_img(edge.getLogo_img());
                            return true;
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
        }
        if (nameUpdateDone && logoUpdateDone) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("group", group);
            intent.putExtra("data", bundle);
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finish();
        }
    }

    public void hideKeyboard() {
        // Uses the name field's window token. The introduction field is in the same window, so
        // this also hides the keyboard when that field has focus.
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * Reads width and height by position from the text after the last '?', ignoring the keys. The
     * substring keeps the '?', so the first pair looks like "?w=200", but splitting on '=' still
     * yields "200". Example: "...?w=200&h=150" gives 200×150, and no '?' gives 1024×1024. A
     * non-numeric value makes parseInt throw, which the callers' try blocks absorb. The full and
     * small image share the same URL and size.
     */
    public final GroupImage parseLogoImage(String logo_img_url) {
        if (StringUtils3.isEmpty(logo_img_url)) {
            return null;
        }
        GroupImage image = new GroupImage();
        String[] params = logo_img_url.lastIndexOf("?") < 0 ? new String[0] : logo_img_url.substring(logo_img_url.lastIndexOf("?")).split("&");
        int width = 1024, height = 1024;
        String[] p = null;
        if (params.length > 0) {
            p = params[0].split("=");
            if (p != null && p.length > 1) {
                String w = p[1];
                if (!StringUtils3.isEmpty(w)) {
                    width = Integer.parseInt(w);
                }
            }
        }

        if (params.length > 1) {
            p = params[1].split("=");
            if (p != null && p.length > 1) {
                String h = p[1];
                if (!StringUtils3.isEmpty(h)) {
                    height = Integer.parseInt(h);
                }
            }
        }
        image.setImgUrl(logo_img_url);
        image.setWidth(width);
        image.setHeight(height);
        image.setLitimg(logo_img_url);
        image.setLitWidth(width);
        image.setLitHeight(height);
        return image;
    }

    public final void showCurrentAvatar() {
        // Prefers the small image of the group's logo and falls back to the group's photo list
        // when there is no logo.
        if (group.getLogo_img() != null) {
            avatarView.setImage(group.getLogo_img().getLitimg());
        } else {
            avatarView.setImage(group.getPhotoList());
        }
    }

    public void showAvatarPreview(Uri uri) {
        // A null Uri leaves the current image on screen.
        if (uri == null) {
            return;
        }
        avatarView.setImage(uri);
    }

    public final void submitChanges() {
        // These fields must be set before updateGroupInfo runs, because onLoadFinished reads them
        // to update group.
        newName = nameEdit.getText().toString().trim();
        newIntroduce = introduceEdit.getText().toString().trim();
        // A null introduction counts as "", so a trimmed empty field matches a group that has
        // none.
        String originIntroduce = group.getIntroduce() == null ? "" : group.getIntroduce();
        // Nothing changed, so the screen simply closes without returning a result.
        if (StringUtils3.isEqual(newName, group.getName()) && StringUtils3.isEqual(newIntroduce, originIntroduce) && pendingAvatarUri == null) {
            hideKeyboard();
            hostActivity.finish();
        } else {
            if (StringUtils3.isBlank(newName)) {
                CxToast ct = CxToast.makeText(hostActivity, "小组名不能为空");
                ct.show();
            } else {
                // Example: name unchanged, introduction changed from "" to "hi", no avatar gives
                // updateGroupInfo(null, "hi") only. With only an avatar chosen, just uploadAvatar
                // runs, and the still-true nameUpdateDone lets the logo result alone close the
                // screen.
                if (StringUtils3.isEqual(newName, group.getName())) {
                    newName = null;
                }
                if (StringUtils3.isEqual(newIntroduce, originIntroduce)) {
                    newIntroduce = null;
                }
                if (newName != null || newIntroduce != null) {
                    updateGroupInfo(newName, newIntroduce);
                }
                if (pendingAvatarUri != null) {
                    uploadAvatar();
                }
            }
        }
    }

    public final void uploadAvatar() {
        // The flag is cleared before anything starts, so a name result arriving first waits for
        // the logo.
        logoUpdateDone = false;
        loaderManager.destroyLoader(LOGO_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        final String finalBbsId = bbsid;
        // loadFile gives LiveData of the picked file. Each value it emits is uploaded with the
        // group id and the bbsid, which is "" when the group has none.
        UriFile.factory().getLoader().loadFile(getContext(), pendingAvatarUri).observe(this, new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable UriFile uri) {
                viewModel.uploadTopicFile(getContext(), uri, finalBbsId, group.getId());
            }
        });
        // Removing this fragment's earlier observers keeps a retried upload from applying its
        // result twice.
        viewModel.getResultLiveData().removeObservers(this);
        // LiveData hands its current value to a new observer right away. Keeping that value and
        // comparing by reference skips the stale result, so only a new upload result reaches
        // applyLogoResult.
        final Result staleResult = viewModel.getResultLiveData().getValue();
        viewModel.getResultLiveData().observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                if (result != staleResult) {
                    applyLogoResult(result);
                }
            }
        });
    }

    /**
     * The watchers are attached before the fields are filled from group, so the initial text also
     * goes through them. Setting the name shows its clear icon, and the introduction icon is
     * forced INVISIBLE at the end after its watcher has run.
     */
    public final void initView(View v) {
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.edit_group_info_title));
        nameEdit = (EditText) v.findViewById(R.id.editGroupName);
        nameEdit.requestFocus();
        clearNameIcon = (ImageView) v.findViewById(R.id.iv_delete);
        clearNameIcon.setOnClickListener(this);
        leftButton = (Button) v.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) v.findViewById(R.id.btnRight);
        rightButton.setText(R.string.btn_right_save);
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(16f);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        loadingView = v.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        introduceEdit = (EditText) v.findViewById(R.id.groupIntroduct);
        avatarLayout = v.findViewById(R.id.rlAvatar);
        avatarLayout.setOnClickListener(this);
        avatarView = (GroupAvatar) v.findViewById(R.id.ivAvatar);
        avatarView.setImageResource(R.drawable.default_group_head);
        introClearIcon = (ImageView) v.findViewById(R.id.ivIntroductlear);
        introClearIcon.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String currentName = s.toString().trim();
                // Example: a 30-character trimmed name is replaced by its first 25 characters.
                // That setText runs this watcher again with 25 characters, so nothing further is
                // cut, and the cursor moves to the end.
                if (currentName.length() > nameMaxLength) {
                    nameEdit.setText(currentName.substring(0, nameMaxLength));
                    nameEdit.setSelection(nameMaxLength);
                    CxToast ct = CxToast.makeText(hostActivity,
                            String.format(getString(R.string.group_interduce_message), nameMaxLength));
                    ct.show();
                }
                // A blank name hides the icon with GONE. Otherwise the icon is shown only if it
                // was GONE, so one made INVISIBLE by losing focus stays hidden.
                if (StringUtils3.isBlank(currentName)) {
                    clearNameIcon.setVisibility(View.GONE);
                } else if (clearNameIcon.getVisibility() == View.GONE) {
                    clearNameIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        introduceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same trim-and-cut rule as the name, but applied in onTextChanged with a
                // 200-character limit. A blank introduction hides its icon with INVISIBLE rather
                // than GONE.
                String currentIntroduce = s.toString().trim();
                int length = 200;
                if (currentIntroduce.length() > length) {
                    introduceEdit.setText(currentIntroduce.substring(0, length));
                    introduceEdit.setSelection(length);
                    CxToast ct = CxToast.makeText(hostActivity,
                            String.format(getString(R.string.group_interduce_message), length));
                    ct.show();
                }
                if (StringUtils3.isBlank(currentIntroduce)) {
                    introClearIcon.setVisibility(View.INVISIBLE);
                } else if (introClearIcon.getVisibility() != View.VISIBLE) {
                    introClearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Without a group the fields stay empty and the default group head image set above
        // remains.
        if (group != null) {
            nameEdit.setText(group.getName());
            nameEdit.setSelection(nameEdit.getText().length());
            if (!StringUtils3.isEmpty(group.getIntroduce())) {
                introduceEdit.setText(group.getIntroduce());
            }
            showCurrentAvatar();
        }

        // 隐藏群组名标签的清空图标
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Gaining focus always shows the name clear icon, even for an empty field, and losing
            // focus always hides it.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                toggleClearNameIcon(v, hasFocus);
            }
        });

        // 隐藏群组标签的清空图标
        introduceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                toggleClearIntroIcon(v, hasFocus);
            }
        });
        introClearIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the three fields that most other methods use: the host activity, the loader manager for
     * the name request, and the input method service for hiding the keyboard.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        loaderManager = getLoaderManager();
        inputMethodManager = (InputMethodManager) hostActivity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        // Each click is bracketed by instrumentation enter and exit calls, and the early return
        // below calls exit itself so the bracket always closes.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(leftButton)) {
            hideKeyboard();
            hostActivity.finish();
        } else if (v.equals(rightButton)) {
            // Saving needs a group. Without one, a message is shown and nothing is submitted.
            if (group == null) {
                CxToast ct = CxToast.makeText(hostActivity, "获取小组信息失败");
                ct.show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            hideKeyboard();
            submitChanges();
        } else if (v.equals(clearNameIcon)) {// 清空群组名称
            nameEdit.setText("");
        } else if (v.equals(avatarLayout)) {
            hideKeyboard();
            // The current small-image address, or null when the group has no logo image, is handed
            // to the avatar options.
            String defaultLogoImg = group.getLogo_img() == null ? null : group.getLogo_img().getLitimg();//当前头像地址
            showPhotoSelector(defaultLogoImg);
        } else if (v.equals(introClearIcon)) {
            introduceEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * group is read from the arguments, and viewModel created, before initView. initView fills the
     * fields from group, and uploadAvatar later relies on viewModel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.GroupNameEditFragment", container);
        View v = inflater.inflate(R.layout.fragment_group_edite, container, false);
        arguments = getArguments();
        if (arguments != null) {
            group = arguments.getParcelable("group");
        }
        viewModel = new ViewModelProvider(this).get(TopicListViewModel.class);
        initView(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupNameEditFragment");
        return v;
    }

    /**
     * 清空群标签的图标
     */
    private void toggleClearNameIcon(View v, boolean hasFocus) {
        ViewHelper.setVisibility(clearNameIcon, hasFocus ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 清空群组标签的图标
     */
    private void toggleClearIntroIcon(View v, boolean hasFocus) {
        ViewHelper.setVisibility(introClearIcon, hasFocus ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * This and the other lifecycle overrides only report to the instrumentation around the
     * superclass call.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.GroupNameEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupNameEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.group.ui.GroupNameEditFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupNameEditFragment");
    }

    @Override
    public void onAvatarSelected(Uri selectedUri) {
        showAvatarPreview(selectedUri);
        pendingAvatarUri = selectedUri;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
