/*
 * Turns each FileActionLauncher request into a screen launch, so callers only pass ids, arguments
 * and a request code. Most methods follow one path: resolve the host activity from the fragment
 * when one is given, return quietly if there is none, build an Intent, and start it for result
 * through the fragment when present so the result reaches that fragment, otherwise through the
 * activity. Several of these intents open a web viewer whose WebViewerParams URL comes from an
 * ApiUrls template filled with course and class ids and the signed-in account's puid, with an
 * optional "url_append" suffix. Callback-style methods register an adapter on a shared selector
 * manager (GroupSelector, ResourceSelectionManager, ChapterSelectorManager) that forwards the
 * selection to the caller's callback, and course-based methods wait for
 * CourseHelper.loadCourseDetail to deliver the course asynchronously. The class keeps no fields;
 * its static helpers back the entries of the bottom file-source menu.
 */
package com.elnoren.mobile.librarys.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ResourceChooser;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.fanya.ui.ChapterSelectorManager;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;

import app.api2.ApiUrls;
import app.dalnetia.DalneTiaUrls;
import app.util4.CommonUtils2;
import app.callbacks.FileActionLauncher;
import app.listener.GroupCallback;
import app.listener.KnowledgeCallback;
import app.listener.ResourceCallback;
import ui.bottomoptions.BottomOptionsWindow;

import java.util.ArrayList;
import java.util.List;

public class AppNavigatorImpl implements FileActionLauncher {
    /**
     * 本地
     */
    public static void startFileSelector(final Activity context, final Fragment fragment, final int requestCode) {
        // Uses default SelectOptions. Going through the fragment makes the result arrive in the
        // fragment's onActivityResult instead of the activity's; context is only read when
        // fragment is null.
        SelectOptions options = new SelectOptions();
        if (fragment != null) {
            fragment.startActivityForResult(FilesIntents.newFilesIntent(fragment.getContext(), options), requestCode);
        } else {
            context.startActivityForResult(FilesIntents.newFilesIntent(context, options), requestCode);
        }
    }

    /**
     * Static bridge to openCourseActivity, so the anonymous observer in openGroupFolder can call
     * it with AppNavigatorImpl.this.
     */
    public static void openCourse(AppNavigatorImpl appNavigator, FragmentActivity activity, Course course) {
        appNavigator.openCourseActivity(activity, course);
    }

    /**
     * PC端
     */
    public static void startWebViewer(final Activity context, final Fragment fragment, final int requestCode) {
        // Opens the default upload-key page with client tool and toolbar type both 0, unlike the
        // course pages below, which use 1 and 2.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        // The Intent is built from context even when a fragment is given, so context must be
        // non-null on both paths.
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    public final void openNoticeEditor(FragmentActivity activity, String courseId, String classId) {
        // The course detail arrives later through an Observer tied to the activity's lifecycle, so
        // nothing opens until loading finishes, and a null course opens nothing.
        CourseHelper.loadCourseDetail(activity, courseId, activity, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null) {
                    // The loop expects clazzList to be non-null whenever the course is. Every
                    // class whose id equals classId starts its own editor, so duplicate ids would
                    // open the editor more than once.
                    for (Clazz clazz : course.clazzList) {
                        if (StringUtils3.isEqual(classId, clazz.id)) {
                            Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
                            Bundle bundle = new Bundle();
                            // The matched class goes into a one-element ArrayList so that it can
                            // travel through putSerializable under "clazzList".
                            ArrayList<BaseGearBean> clazzList = new ArrayList<>();
                            clazzList.add(clazz);
                            bundle.putSerializable("clazzList", clazzList);
                            bundle.putString("courseid", courseId);
                            bundle.putString("courseName", course.name);
                            bundle.putInt("mFrom", 1);
                            bundle.putString("clazzId", clazz.id);
                            bundle.putInt("isMirror", course.isMirror);
                            bundle.putString("", course.fid);
                            // All values are nested in an "args" bundle instead of being put
                            // straight on the intent, so the editor reads them from that key.
                            intent.putExtra("args", bundle);
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the course quiz page in WebAppCommonViewer. The ApiUrls template is filled in order
     * with courseId, clazzId and the account's puid, and an optional "url_append" from params is
     * added to the end.
     */
    @Override
    public void openCourseFile(Activity activity, Fragment fragment, String courseId, String clazzId, Bundle params, int requestCode) {
        // A given fragment's current host replaces the passed activity. A detached fragment yields
        // null, and the call then does nothing.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams viewerParams = new WebViewerParams();
        // Calls AccountManager.getInstance().getAccount() directly, so a signed-in account is
        // needed before this runs.
        String url = String.format(ApiUrls.preAddQuestion2QuizUrl(), courseId, clazzId, AccountManager.getInstance().getAccount().getPuid());
        if (params != null) {
            // The suffix is added verbatim with no separator, so the caller supplies it: for
            // example a base ending in "...&puid=9" plus "&from=2" gives "...&puid=9&from=2".
            String url_append = params.getString("url_append");
            if (!StringUtils3.isEmpty(url_append)) {
                url = url.concat(url_append);
            }
        }
        viewerParams.setUrl(url);
        viewerParams.setUseClientTool(1);
        viewerParams.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", viewerParams);
        // The whole params bundle, including url_append, is also copied as extras next to
        // webViewerParams, so the launched screen sees every caller key.
        if (params != null) {
            intent.putExtras(params);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Only builds the upload intent and does not start it. The given URIs are sent to the
     * "/Upload-Files" destination with mode 2, and the caller decides how to launch it.
     */
    @Override
    public Intent buildFileIntent(Context context, ArrayList<Uri> uriList) {
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        return DalneTiaIntents.createUploadIntent(context, uriList, params);
    }

    /**
     * Same flow as openCourseFile but with preAddQuestionCourseUrl, whose template takes courseId,
     * clazzId, puid, uid and then the fixed values 1 and 0, in that order.
     */
    @Override
    public void openCourseResource(Activity activity, Fragment fragment, String courseId, String clazzId, Bundle params, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams viewerParams = new WebViewerParams();
        String url = String.format(ApiUrls.preAddQuestionCourseUrl(), courseId, clazzId, AccountManager.getInstance()
                .getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
        if (params != null) {
            String url_append = params.getString("url_append");
            if (!StringUtils3.isEmpty(url_append)) {
                url = url.concat(url_append);
            }
        }
        viewerParams.setUrl(url);
        viewerParams.setUseClientTool(1);
        viewerParams.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", viewerParams);
        if (params != null) {
            intent.putExtras(params);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

    }

    /**
     * Shows a two-entry bottom menu, PC file then local file, and routes the tapped entry to
     * startWebViewer or startFileSelector with that entry's own request code.
     */
    @Override
    public void showFileSourceMenu(Activity activity, Fragment fragment, View anchor, int localFileRequestCode, int pcFileRequestCode) {
        // Held in a final local so the anonymous listener can use the resolved host; a detached
        // fragment shows no menu.
        final Activity context = fragment != null ? fragment.getActivity() : activity;
        if (context == null) {
            return;
        }
        BottomOptionsWindow optionsWindow = new BottomOptionsWindow();
        List<String> options = new ArrayList<>();
        options.add(context.getResources().getString(R.string.pc_file));
        options.add(context.getResources().getString(R.string.pupop_window_local_file));
        optionsWindow.show(context, options);
        optionsWindow.showAtBottom(anchor);
        optionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {

            // Dismissing the menu launches nothing, so neither request code gets a result.
            @Override
            public void onCancel() {

            }

            @Override
            public void onTitleClick(String title) {
                // Matching uses the same localized resource strings that built the options, so
                // labels and checks stay in step in any locale. The local-file check runs first.
                if (StringUtils3.isEqual(title, context.getResources().getString(R.string.pupop_window_local_file))) {
                    startFileSelector(context, fragment, localFileRequestCode);
                } else if (StringUtils3.isEqual(title, context.getResources().getString(R.string.pc_file))) {
                    startWebViewer(context, fragment, pcFileRequestCode);
                }
            }
        });
    }

    /**
     * Opens MyLocationMapActivity and passes args through as extras; the result goes to the
     * fragment when given, otherwise to the activity.
     */
    @Override
    public void openFileSelector(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MyLocationMapActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens NoteLinkerActivity with args as extras; the result is routed as in the other
     * launchers.
     */
    @Override
    public void openYunPanPicker(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens AlbumActivity with args as extras; the result is routed as in the other launchers.
     */
    @Override
    public void openLocalFilePicker(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AlbumActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts CreateRedPacketFragment through FragmentLauncher instead of an Intent. The fragment
     * variant sends the result back to the calling fragment.
     */
    @Override
    public void openCameraPicker(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        if (fragment != null) {
            FragmentLauncher.startFragmentForResultFromFragment(fragment, CreateRedPacketFragment.class, args, requestCode);
        } else {
            FragmentLauncher.startFragmentForResult(activity, CreateRedPacketFragment.class, args, requestCode);
        }
    }

    /**
     * Opens ClassTopicDiscussionActivity. Only args are put on the intent as extras.
     */
    @Override
    public void openCourseTopic(Activity activity, Fragment fragment, String courseId, String clazzId, Bundle args, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ClassTopicDiscussionActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void openFileCallbackPicker(Activity activity, Fragment fragment, String classId, String cpi, Bundle configParams, final ResourceCallback callback) {
        // Hands off to ResourceChooser with fixed arguments plus classId. isMirror is read from
        // configParams and becomes 0 when configParams is null or lacks the key. callback must be
        // non-null because it is called once resources are chosen.
        ResourceChooser.startChooserForResult(activity, "0", classId, "", true, "", 0, 36865, false, 34406,
                configParams != null ? configParams.getInt("isMirror", 0) : 0, new ResourceChooser.ChooserCallback() {
            @Override
            public void onResourcesChosen(List<Resource> resourceList) {
                callback.onResourcesLoaded(resourceList);
            }
        });
    }

    @Override
    public void openGroupFolder(final FragmentActivity activity,Fragment fragment, final String courseId, String cpi) {
        // A non-empty cpi is passed on as the class id, so this branch opens the notice editor for
        // that class.
        if (!StringUtils3.isEmpty(cpi)) {
            openNoticeEditor(activity, courseId, cpi);
        } else {
            CourseHelper.loadCourseDetail(activity, courseId, activity, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course course) {
                    if (course != null) {
                        ArrayList<Clazz> clazzes = course.clazzList;
                        // A course with at least one class goes on to the class list. An empty or
                        // null list shows a toast instead.
                        if (clazzes != null && !clazzes.isEmpty()) {
                            openCourse(AppNavigatorImpl.this, activity, course);
                        } else {
                            CxToast.makeText(activity, "").show();
                        }
                    } else {
                        openCourse(AppNavigatorImpl.this, activity, course);
                    }
                }
            });
        }
    }

    /**
     * Does nothing without a fragment. Otherwise asks the IDalneTiaService found through ARouter
     * for a file selection with these rules and observes the result with the fragment as lifecycle
     * owner, so observation follows the fragment's lifecycle.
     */
    @Override
    public void observeFileList(Fragment fragment, Observer<List<Object>> rvSparkFile) {
        if (fragment != null) {
            CloudSelectRules rule = new CloudSelectRules();
            // The rules allow at most 20 items, pass an empty extension list, enable resource and
            // SuKe choice (flags set to 1), take subscribed types from ResourceSelectorFragment's
            // local supports, and allow folders to be picked.
            rule.setMaxCount(20);
            rule.setSupportExp(new ArrayList<>());
            rule.setChooseResource(1);
            rule.setChooseSuKe(1);
            rule.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
            rule.setResourceFolderSelectable(true);
            ARouter.getInstance().navigation(IDalneTiaService.class)
                    .selectFilesFromFragment(fragment, rule)
                    .observe(fragment, rvSparkFile);
        }
    }


    @Override
    public void setSelectorCallback(Activity context, GroupCallback callback) {
        // A null context returns before the shared callback is touched, so any earlier callback
        // stays registered.
        if (context == null) {
            return;
        }
        // The GroupSelector singleton holds one callback, so each call replaces the previous one.
        // A null callback clears it, but the selector is still launched below.
        if (callback == null) {
            GroupSelector.getInstance().setSelectorCallback(null);
        } else {
            GroupSelector.getInstance().setSelectorCallback(new GroupSelector.GroupSelectorCallback() {
                @Override
                public void onGroupsSelected(List<Group> groups) {
                    callback.onGroupsLoaded(groups);
                }

                @Override
                public void onSelectionComplete(List<Group> selectedGroup, List<Topic> selectedTopic, List<TopicFolder> selectedFolder, List<Group> otherGroup) {
                    callback.onGroupTopicsLoaded(selectedGroup, selectedTopic, selectedFolder, otherGroup);
                }
            });
        }
        // Launched only after the callback is in place, so selection events cannot come back
        // before something is listening.
        GroupSelector.launchGroupSelector(context);

    }

    /**
     * Opens the publish-settings page from newPublishSettingUrl(courseId, classId) in
     * WebAppViewerActivity. Here params are used only for url_append and are not copied onto the
     * intent.
     */
    @Override
    public void openImageEditor(Activity activity, Fragment fragment, String courseId, String classId, Bundle params, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams viewerParams = new WebViewerParams();
        String url = ApiUrls.newPublishSettingUrl(courseId, classId);
        if (params != null) {
            String url_append = params.getString("url_append");
            if (!StringUtils3.isEmpty(url_append)) {
                // "#INNER" is added only together with a non-empty suffix and always after it: for
                // example base + "&a=1" becomes base + "&a=1#INNER". Without a suffix the URL has
                // no marker.
                url = url.concat(url_append);
                url = url.concat("#INNER");
            }
        }
        viewerParams.setUrl(url);
        viewerParams.setUseClientTool(1);
        viewerParams.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", viewerParams);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens VideoSelectActivity with arguments as extras; the result is routed as in the other
     * launchers.
     */
    @Override
    public void openCourseFileBrowser(Activity activity, Fragment fragment, Bundle arguments, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoSelectActivity.class);

        if (arguments != null) {
            intent.putExtras(arguments);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the work-library list built from workLibListUrl with courseId, an empty string and 1,
     * and applies the same suffix and extras handling as openCourseFile.
     */
    @Override
    public void openResourcePicker(Activity activity, Fragment fragment, String courseId, String clazzId, Bundle params, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams viewerParams = new WebViewerParams();
        String url = String.format(ApiUrls.workLibListUrl(), courseId, "", 1);
        if (params != null) {
            String url_append = params.getString("url_append");
            if (!StringUtils3.isEmpty(url_append)) {
                url = url.concat(url_append);
            }
        }
        viewerParams.setUrl(url);
        viewerParams.setUseClientTool(1);
        viewerParams.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", viewerParams);
        if (params != null) {
            intent.putExtras(params);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void openFileListPicker(Activity activity, Fragment fragment, final String courseId, String cpi, Bundle configParams, final KnowledgeCallback callback) {
        // The chapter selector gets a Course that carries only its id.
        Course course = new Course();
        course.id = courseId;
        CourseChapterSelectorActivity.start(activity, course);
        // Registering after start still comes first, because the new activity is created only
        // after this method returns on the main thread. The ChapterSelectorManager singleton keeps
        // only the latest callback.
        ChapterSelectorManager.getInstance().setCallback(new ChapterSelectorManager.ChapterSelectCallback() {
            @Override
            public void onChaptersSelected(Course course, ArrayList<Knowledge> knowledgeList) {
                callback.onKnowledgeLoaded(course, knowledgeList);
            }
        });
    }

    /**
     * 选择笔记
     */
    @Override
    public void openNotePicker(Activity activity, Fragment fragment, int note_requestCode, int noteBook_requestCode, ArrayList<Parcelable> listSelected, int from, int selMaxCount) {

        // Returns without launching when CommonUtils2.isClickThrottledFor(1000L) reports true.
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        // Both request codes are passed so that the note list can answer for a single note or for
        // a notebook. The remaining arguments are passed as null, 0 and 0.
        NoteLauncher.launchNoteListWithLimit(activity, fragment, note_requestCode, noteBook_requestCode, null, 0, 0);
    }

    /**
     * 拍照(拍摄)
     */
    @Override
    public void openCameraCapture(Activity activity, Fragment fragment, JCameraConfig cameraConfig, int requestCode) {
        // Starts JCameraActivity with the given config. The fragment variant sends the capture
        // result back to the fragment.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        if (fragment != null) {
            JCameraActivity.startFromFragment(fragment, cameraConfig, requestCode);
        } else {
            JCameraActivity.startFromActivity(activity, cameraConfig, requestCode);
        }
    }

    /**
     * Opens the person-selection page; the template is filled with courseId, cpi, 1, puid, an
     * empty string and 1, in that order.
     */
    @Override
    public void openPhotoPicker(Activity activity, Fragment fragment, String courseId, String cpi, Bundle params, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams viewerParams = new WebViewerParams();
        String url = String.format(ApiUrls.selectPersonUrl(), courseId, cpi, 1, AccountManager.getInstance().getAccount().getPuid(), "", 1);
        if (params != null) {
            String url_append = params.getString("url_append");
            if (!StringUtils3.isEmpty(url_append)) {
                url = url.concat(url_append);
            }
        }
        viewerParams.setUrl(url);
        viewerParams.setUseClientTool(1);
        viewerParams.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", viewerParams);
        if (params != null) {
            intent.putExtras(params);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the page from addWhiteboardUrl(courseId, clazzId), with the same suffix and extras
     * handling as the other web launchers.
     */
    @Override
    public void openVideoPicker(Activity activity, Fragment fragment, String courseId, String clazzId, Bundle params, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        WebViewerParams viewerParams = new WebViewerParams();
        String url = ApiUrls.addWhiteboardUrl(courseId, clazzId);
        if (params != null) {
            String url_append = params.getString("url_append");
            if (!StringUtils3.isEmpty(url_append)) {
                url = url.concat(url_append);
            }
        }
        viewerParams.setUrl(url);
        viewerParams.setUseClientTool(1);
        viewerParams.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", viewerParams);
        if (params != null) {
            intent.putExtras(params);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 选取资料
     */
    @Override
    public void openSelectorForResult(Activity activity, Fragment fragment, int requestCode, ResourceCallback callback) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        // A null callback only clears the shared ResourceSelectionManager callback and launches
        // nothing.
        if (callback == null) {
            ResourceSelectionManager.getInstance().setSelectorCallback(null);
        } else {
            Intent intent = ResourceSelectorFragment.buildIntent(activity);
            // A null intent from buildIntent skips the launch, but the callback below is still
            // registered.
            if (intent != null) {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
            // The callback is set after the start call; this works because the selector activity
            // starts only after this method returns.
            ResourceSelectionManager.getInstance().setSelectorCallback(new ResourceSelectionManager.ResourceSelectorCallback() {
                @Override
                public void onResourcesSelected(List<Resource> resources) {
                    callback.onResourcesLoaded(resources);
                }
            });
        }
    }

    @Override
    public void openShareTarget(Activity activity, Fragment fragment, String courseId, String classId, Bundle arguments, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent;
        // Only when both ids are empty does it open the fixed create-grade page in
        // WebAppViewerActivity, with no toolbar type set. If just one id is empty, the templated
        // branch runs with that empty value.
        if (StringUtils3.isEmpty(courseId) && StringUtils3.isEmpty(classId)) {
            WebViewerParams viewerParams = new WebViewerParams();
            viewerParams.setUrl("https://app.example/newGrade/createGrade?&appType=5");
            viewerParams.setUseClientTool(1);
            intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", viewerParams);
        } else {
            WebViewerParams viewerParams = new WebViewerParams();
            // Fills createTaskGradeUrl with courseId, classId, 1, puid, an empty string and 1,
            // then adds "&isTeachingCalendar=1".
            String url = String.format(ApiUrls.createTaskGradeUrl(), courseId, classId, 1, AccountManager.getInstance().getAccount().getPuid(), "", 1).concat("&isTeachingCalendar=1");
            viewerParams.setUrl(url);
            viewerParams.setUseClientTool(1);
            viewerParams.setToolbarType(2);
            intent = new Intent(activity, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", viewerParams);
        }
        // Caller arguments are added to whichever intent was built.
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the class list for the course, passing its id, name, 0 and the list returned by
     * CourseHelper.copyClazzList(course). course must be non-null.
     */
    public final void openCourseActivity(FragmentActivity activity, Course course) {
        MoocActionManager.getInstance().openClassList(activity, course.id, course.name, 0,
                CourseHelper.copyClazzList(course));
    }
}
