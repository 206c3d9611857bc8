/*
 * Shows or hides a bottom panel of course tools at the web page's request, runs whichever tool the
 * user taps, and returns the tool's result to the page. execute parses the JSON argument, keeps
 * the mirror settings it carries, and then either builds TaskItem rows for a SelectTaskPopup or
 * dismisses the current popup. dispatchToolItem matches the tapped row's title against ToolType
 * names and opens a camera, album, cloud picker, note list, chapter selector, notice editor or web
 * page. Results come back through callbacks or through onActivityResult keyed by the request codes
 * below. The MediaSelectProtocol presenter or triggerJsBridge then passes them to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.panel;

import static com.elnoren.mobile.fanya.model.TaskItem.ItemType.ITEM_COMMON_PANEL;
import static com.elnoren.mobile.fanya.model.TaskItem.ItemType.ITEM_LABEL_1;
import static com.elnoren.mobile.fanya.model.TaskItem.ItemType.ITEM_LABEL_2;
import static com.elnoren.mobile.fanya.model.TaskItem.ItemType.ITEM_LABEL_MORE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.ResourceChooser;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.SelectTaskPopup;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.ui.ChapterSelectorManager;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.mobile.webapp.bean.ToolsBean;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.MediaSelectProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.R;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.book.Md5Util;
import app.json.JsonUtils;
import permission.PermissionRequester;
import app.content.GsonHolder;
import app.file.AppDirectories;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_COURSE_OPTION_PANEL")
public class CoursePanelProtocol extends BaseJsExecutor {

  /**
   * Request codes that launchers receive and onActivityResult matches in one if-else chain. Each
   * code must differ from the others, or a later branch would never be reached.
   */
  public final static int REQUEST_SPECIAL_CHAPTER = 65062;
  public final static int REQUEST_EXTRA_INFO = 65064;
  public final static int REQUEST_WEB_VIEWER = 65065;

  public static final int REQUEST_CAMERA = 65057;
  public static final int REQUEST_ALBUM = 65058;

  /**
   * onActivityResult reads REQUEST_VIDEO results from the Intent's data URI and REQUEST_VIDEO_URI
   * results from a video_uri string extra. Both codes are handed to the same video selector in
   * dispatchToolItem.
   */
  public static int REQUEST_VIDEO = 65072;
  public static int REQUEST_VIDEO_URI = 65073;
  public static int REQUEST_IMAGES = 65074;

  public final static int REQUEST_CLOUD_FILE = 65077;
  public final static int REQUEST_CHAT_GROUP = 65078;
  public final static int REQUEST_NOTE_LINK = 65079;
  public final static int REQUEST_NOTE_SELECT = 32803;
  public final static int REQUEST_NOTE_LIST = 32804;

  /**
   * Read only in openCamera, where it selects the single-operation message when no voice call is
   * active.
   */
  public boolean isRecording;
  /**
   * Album pick limit used unless cameraType equals IMAGE_SELECT_MODE, in which case openAlbum uses
   * maxImageCount. With these defaults the limit is 1 picture or 9 pictures.
   */
  public int defaultAlbumType = 1;
  public int maxImageCount = 9;
  /**
   * Album picks waiting to be handled. They are cleared on each execute, on every camera result,
   * on each successful album result, and after a REQUEST_IMAGES result has been sent.
   */
  public ArrayList<Uri> selectedUris = new ArrayList<>();

  /**
   * cameraType value for the multi-image path. With it, openAlbum allows maxImageCount picks and
   * album results go through uploadImagesWithFragment instead of processImageUris.
   */
  public static int IMAGE_SELECT_MODE = 3;
  /**
   * Passed to uploadVideoWithMirror for videos recorded by the camera.
   */
  public static int VIDEO_MAX_DURATION = 7;
  /**
   * Chooses how REQUEST_CLOUD_FILE results are read: 1 reads a ThirdCloudData under resultData,
   * and any other value reads an Attachment extra.
   */
  public int cloudMode = 0;
  /**
   * Camera value of the last tapped camera or image row. It is kept because onActivityResult runs
   * later and needs it to route album and image results.
   */
  public int cameraType;
  /**
   * Static, so all instances share it. openCamera allows 9 minus this many new shots: at 0 the
   * camera allows 9, and at 4 it allows 5.
   */
  public static int selectedImageCount = 0;

  /**
   * Rows backing the popup. The popup receives this same list object, which is cleared and
   * refilled in place rather than replaced.
   */
  public List<TaskItem> taskItems = new ArrayList<>();
  /**
   * At most one popup is kept. showPanel dismisses the previous popup before creating another, and
   * execute with a show value other than 1 dismisses it.
   */
  public SelectTaskPopup bottomPanel;
  /**
   * Registered with the ResourceSelectionManager singleton by openBrasaBex and
   * openResourceSelector. Every selected list is pushed to the page through the presenter.
   */
  public ResourceSelectionManager.ResourceSelectorCallback resourceListener = new ResourceSelectionManager.ResourceSelectorCallback() {
    @Override
    public void onResourcesSelected(List<Resource> resourceList) {
      presenter.sendResourceSelection(resourceList, CoursePanelProtocol.this);
    }
  };
  /**
   * Registered by openGroupSelector. onGroupsSelected forwards whatever it receives, while
   * onSelectionComplete forwards only a non-empty group list and drops topics and folders.
   */
  public GroupSelector.GroupSelectorCallback groupListener = new GroupSelector.GroupSelectorCallback() {
    @Override
    public void onGroupsSelected(List<Group> importGroups) {
      presenter.sendGroupSelection(importGroups, CoursePanelProtocol.this);
    }

    @Override
    public void onSelectionComplete(List<Group> importGroups, List<Topic> importTopics,
                  List<TopicFolder> importTopicFolders, List<Group> availableGroups) {
      if (importGroups != null && importGroups.size() > 0) {
        presenter.sendGroupSelection(importGroups, CoursePanelProtocol.this);
      }
    }
  };

  /**
   * Built from the fid, isMirror flag and mirror settings of the last execute. The camera, album,
   * video and cloud paths all read it, so those tools depend on execute having run first.
   */
  public MirrorConfig mirrorConfig;
  /**
   * Carries every result back to the page. Each call passes this executor along with the data.
   */
  public MediaSelectProtocol presenter = new MediaSelectProtocol();
  /**
   * Supplies the media parcelables that openNote hands to the note list.
   */
  public NoteAttachmentHolder noteHelper = new NoteAttachmentHolder(activity);

  public CoursePanelProtocol(Activity activity, WebClient client) {
    super(activity, client);
  }

  /**
   * A blank argument is ignored entirely. A JSON parse failure is caught and printed, which leaves
   * the popup as it was.
   */
  @Override
  public void execute(String args) {
    if (StringUtils3.isBlank(args)) return;
    // Drops album picks left over from an earlier panel before handling the new request.
    selectedUris.clear();
    try {
      CourseBottomPanel BottomPanel = JsonUtils.fromJson(args, CourseBottomPanel.class);
      // Set before the show check, so even a hide request replaces the mirror settings that later
      // uploads use.
      mirrorConfig = new MirrorConfig(BottomPanel.getFid(), BottomPanel.getIsMirror(), BottomPanel.getMirrorConfig());
      int show = BottomPanel.getShow();
      // A show value of 1 opens or rebuilds the panel; any other value only dismisses an open
      // popup.
      if (show == 1) {
        showPanel(show, BottomPanel);
      } else {
        if (bottomPanel != null) {
          bottomPanel.dismiss();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * True selects the trimmed list from buildItemsWithMenu. It starts true, and onAddTask sets it
   * false; nothing here sets it back, so later showPanel calls build the full list.
   */
  public boolean useSimpleList = true;

  /**
   * Builds the rows, replaces any open popup with a new SelectTaskPopup and wires its listener.
   * The listener captures this BottomPanel, so the menu button and the "add" action keep using
   * this request's data until the next showPanel call.
   */
  public void showPanel(int show, CourseBottomPanel BottomPanel) {
    List<TaskItem> tasks = useSimpleList ? buildItemsWithMenu(BottomPanel) : buildItemsSimple(BottomPanel);
    taskItems.clear();
    taskItems.addAll(tasks);
    // When no rows are built, the method returns before touching the existing popup.
    if (taskItems == null || taskItems.isEmpty()) return;
    if (bottomPanel != null) {
      bottomPanel.dismiss();
    }
    bottomPanel = new SelectTaskPopup();
    // Without a rootView the popup is still created and given its listener, but it is not shown.
    if (rootView != null) {
      bottomPanel.show(activity, taskItems, rootView);
    }
    bottomPanel.setOptionsListener(new SelectTaskPopup.OptionsListener() {
      @Override
      public void onAddTask() {
        // Switches to the full list for this popup and for later panels, then refreshes the open
        // popup in place.
        useSimpleList = false;
        List<TaskItem> itemList = buildItemsSimple(BottomPanel);
        taskItems.clear();
        taskItems.addAll(itemList);
        if (bottomPanel != null)
          bottomPanel.updateTasks(taskItems);
      }

      @Override
      public void onTaskClick(TaskItem item) {
        // Header rows also arrive here. They do nothing unless their title matches a ToolType
        // name.
        dispatchToolItem(item);
      }

      @Override
      public void onManageClick() {
        handleMenuButton(BottomPanel);
      }

      @Override
      public void onDismiss() {
      }
    });
  }

  /**
   * Flattens the tools into one list: a header row for each tool, followed by one
   * ITEM_COMMON_PANEL row for each sub-tool. The first header is ITEM_LABEL_1 and carries the menu
   * button's icon and option only when the menu button is shown. Every other header is
   * ITEM_LABEL_2 with no info. Example: tool A with two sub-tools and tool B with one give A, a1,
   * a2, B, b1.
   */
  public final List<TaskItem> buildItemsSimple(CourseBottomPanel BottomPanel) {
    List<TaskItem> TaskItems = new ArrayList<>();
    if (BottomPanel.getTools() == null || BottomPanel.getTools().isEmpty()) {
      return TaskItems;
    }
    for (ToolsBean tool : BottomPanel.getTools()) {
      // indexOf returns the first equal element, so a tool equal to an earlier one gets the
      // earlier index.
      int index = BottomPanel.getTools().indexOf(tool);
      TaskItem taskItem;
      if (index == 0 && BottomPanel.getMenuButton() != null && BottomPanel.getMenuButton().getShow() == 1) {
        ToolInfo info = new ToolInfo();
        info.setLogo(BottomPanel.getMenuButton().getIcon());
        info.setOption(BottomPanel.getMenuButton().getOption());
        info.setShow(BottomPanel.getShow());
        taskItem = new TaskItem(tool.getTitle(), ITEM_LABEL_1.ordinal(), info);
      } else if (index == 1) {
        taskItem = new TaskItem(tool.getTitle(), ITEM_LABEL_2.ordinal(), null);
      } else {
        taskItem = new TaskItem(tool.getTitle(), ITEM_LABEL_2.ordinal(), null);
      }
      TaskItems.add(taskItem);

      if (tool.getSubTools() != null && !tool.getSubTools().isEmpty()) {
        for (BottomTool bottomTool : tool.getSubTools()) {
          TaskItem item = new TaskItem(bottomTool.getName(), ITEM_COMMON_PANEL.ordinal(), bottomTool.getInfo());
          TaskItems.add(item);
        }
      }
    }
    return TaskItems;
  }

  /**
   * Same layout as buildItemsSimple, but trimmed after the first tool. Example: a first tool with
   * 12 sub-tools yields its header and 8 sub-tools. At 9 rows the size check breaks the loop, and
   * the second tool, seeing 9 > 8, gets an ITEM_LABEL_MORE row before its own header.
   */
  public final List<TaskItem> buildItemsWithMenu(CourseBottomPanel BottomPanel) {
    List<TaskItem> TaskItems = new ArrayList<>();
    if (BottomPanel.getTools() == null || BottomPanel.getTools().isEmpty()) {
      return TaskItems;
    }

    for (ToolsBean tool : BottomPanel.getTools()) {
      int index = BottomPanel.getTools().indexOf(tool);
      TaskItem taskItem;
      if (index == 0 && BottomPanel.getMenuButton() != null && BottomPanel.getMenuButton().getShow() == 1) {
        ToolInfo info = new ToolInfo();
        info.setLogo(BottomPanel.getMenuButton().getIcon());
        info.setOption(BottomPanel.getMenuButton().getOption());
        info.setShow(BottomPanel.getShow());
        taskItem = new TaskItem(tool.getTitle(), ITEM_LABEL_1.ordinal(), info);
      } else if (index == 1) {
        // The more row appears only when the first tool already filled more than 8 rows. With 8 or
        // fewer rows, no more row is added.
        if (TaskItems.size() > 8) {
          TaskItems.add(new TaskItem(tool.getTitle(), ITEM_LABEL_MORE.ordinal(), null));
        }
        taskItem = new TaskItem(tool.getTitle(), ITEM_LABEL_2.ordinal(), null);
      } else {
        taskItem = new TaskItem(tool.getTitle(), ITEM_LABEL_2.ordinal(), null);
      }
      TaskItems.add(taskItem);

      if (tool.getSubTools() != null && !tool.getSubTools().isEmpty()) {
        for (BottomTool bottomTool : tool.getSubTools()) {
          // The size check runs before each add, and only the first tool's sub-tools are capped.
          // Later tools add all of their sub-tools.
          if (index == 0 && TaskItems.size() > 8) break;
          TaskItem item = new TaskItem(bottomTool.getName(), ITEM_COMMON_PANEL.ordinal(), bottomTool.getInfo());
          TaskItems.add(item);
        }
      }
    }
    return TaskItems;
  }

  /**
   * Runs the menu button's option through the web client only when the button exists, is shown and
   * has a non-empty option. Otherwise the tap does nothing.
   */
  public final void handleMenuButton(CourseBottomPanel BottomPanel) {
    if (BottomPanel != null && BottomPanel.getMenuButton() != null && BottomPanel.getMenuButton().getShow() == 1
            && !StringUtils3.isEmpty(BottomPanel.getMenuButton().getOption())) {
      webClient.executeOption(BottomPanel.getMenuButton().getOption());
    }
  }

  /**
   * Rows are matched by title against ToolType enum names, and a title matching none does nothing.
   * The camera and image branches store the row's camera value first, because result handling
   * reads cameraType later. The camera, image and custom-option branches read the row's info
   * directly, so those rows rely on having info.
   */
  public final void dispatchToolItem(TaskItem taskItem) {
    if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_camera.name())) {
      cameraType = taskItem.getInfo().getCamera();
      requestCameraPermission(taskItem);
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_image.name())) {
      cameraType = taskItem.getInfo().getCamera();
      openAlbum(taskItem);
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_cloud.name())) {
      openDalneTia(taskItem);
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_video.name())) {
      MediaSelectProtocol.openVideoSelectFragment(getFragment(), REQUEST_VIDEO, REQUEST_VIDEO_URI);
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_subscribe.name())) {
      openBrasaBex();
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_note.name())) {
      openNote();
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_copy_link.name())) {
      openNoteLinker();
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_chapter.name())) {
      openChapterSelector(taskItem);
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_clazz_notice.name())) {
      openClazzNotice(taskItem);
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_course_resource.name())) {
      openCourseResource(taskItem);
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_web.name())) {
      // A web row whose info title equals the attach_resource string opens the built-in teaching
      // resource page. Every other web row goes to openWebTool.
      if (taskItem.getInfo() != null && StringUtils3.isEqual(taskItem.getInfo().getTitle(), activity.getString(com.elnoren.mobile.R.string.attach_resource))) {
        openDefaultWebPage();
      } else {
        openWebTool(taskItem);
      }
    } else if (StringUtils3.isEqual(taskItem.getTitle(), ToolType.cx_custom_option.name())) {
      webClient.executeOption(taskItem.getInfo().getOption());
    }
  }

  /**
   * The result returns under REQUEST_NOTE_LINK and is handled by handleLinkerResult.
   */
  public final void openNoteLinker() {
    Intent intent = new Intent(activity, NoteLinkerActivity.class);
    getFragment().startActivityForResult(intent, REQUEST_NOTE_LINK);
  }

  /**
   * Wraps the linked page's title, text, image and URL in a ResWeb, serialises it as JSON into a
   * Resource's content, and sends that single resource to the page. Appending an empty string
   * turns a missing extra into the text "null" instead of a null value.
   */
  public final void handleLinkerResult(Intent data) {
    String title = data.getStringExtra("title");
    String content = data.getStringExtra("text");
    String logo = data.getStringExtra("img");
    String contentUrl = data.getStringExtra("linker_url");
    ResWeb resWeb = new ResWeb();
    resWeb.setResTitle(title + "");
    resWeb.setResContent(content + "");
    resWeb.setResLogo(logo + "");
    resWeb.setResUrl(contentUrl + "");
    resWeb.setToolbarType(2);
    Resource resource = new Resource();
    resource.setCataid("100000015");
    // Drops one trailing slash before hashing. For "a/b/" the last slash sits at index 3, which
    // equals length 4 minus 1, so the MD5 hex is taken of "a/b", the same key as the URL without
    // the slash.
    String key = contentUrl.lastIndexOf("/") == contentUrl.length() - 1 ? Md5Util.md5Hex(contentUrl.substring(0, contentUrl.length() - 1)) : Md5Util.md5Hex(contentUrl);
    resource.setKey(key);
    resource.setContent(GsonHolder.gson().toJson(resWeb, ResWeb.class));
    List<Resource> resList = new ArrayList<>();
    resList.add(resource);
    presenter.sendResourceSelection(resList, this);
  }

  /**
   * PermissionRequester is built on the activity cast to FragmentActivity. The camera opens only
   * if the permission is granted; otherwise a toast shows the camera permission string.
   */
  public final void requestCameraPermission(TaskItem taskItem) {
    new PermissionRequester((FragmentActivity) getActivity())
            .request("android.permission.CAMERA")
            .subscribe(granted -> onCameraPermission(taskItem, granted));
  }

  private void onCameraPermission(TaskItem taskItem, Boolean aBoolean) throws Exception {
    if (aBoolean) {
      openCamera(taskItem);
    } else {
      CxToast.makeText(getActivity(), R.string.fz_permission_camera).show();
    }
  }

  /**
   * Starts the chapter selector for the row's course id and name, passing on the course returned
   * by CourseHelper.copyCourse. It then registers a callback on the ChapterSelectorManager
   * singleton, which hands the chosen chapters to sendChapterListJson.
   */
  public void openChapterSelector(TaskItem item) {
    Course course = new Course();
    course.name = item.getInfo().getCourseName();
    course.id = item.getInfo().getCourseId();
    course = CourseHelper.copyCourse(course);
    CourseChapterSelectorActivity.start(activity, course);

    ChapterSelectorManager.getInstance().setCallback(new ChapterSelectorManager.ChapterSelectCallback() {
      @Override
      public void onChaptersSelected(Course course, ArrayList<Knowledge> selectedChapters) {
        sendChapterListJson(course, selectedChapters);
      }
    });
  }

  /**
   * Opens the resource selector in LOCAL_SELECT_SPECIAL_CHAPTER mode under
   * REQUEST_SPECIAL_CHAPTER. The selection reaches the page through resourceListener, which is
   * registered even when buildIntent returns null and nothing opens.
   */
  public final void openBrasaBex() {
    Intent it = ResourceSelectorFragment.buildIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),  false,20);
    if (it != null) {
      getFragment().startActivityForResult(it, REQUEST_SPECIAL_CHAPTER);
    }
    ResourceSelectionManager.getInstance().setSelectorCallback(resourceListener);
  }

  /**
   * Starts the same selector as a plain activity with two allowed type codes. Because no request
   * code is used, results arrive only through resourceListener.
   */
  public void openResourceSelector() {
    List<String> supportType = new ArrayList<>();
    supportType.add("100000001");
    supportType.add("100000017");
    Intent it = ResourceSelectorFragment.buildIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, supportType,null,0,false);
    ResourceSelectionManager.getInstance().setSelectorCallback(resourceListener);
    activity.startActivity(it);
  }

  /**
   * Opens the course resource chooser for the row's course. Chosen resources come back through the
   * inline callback, not through onActivityResult.
   */
  public final void openCourseResource(TaskItem item) {
    ResourceChooser.startChooserForResult(activity, "0", item.getInfo().getCourseId(), item.getInfo().getCourseName(),
            true, "资料", 0, 36865, false, 34406, 0,
            new ResourceChooser.ChooserCallback() {
              @Override
              public void onResourcesChosen(List<Resource> list) {
                presenter.sendResourceSelection(list, CoursePanelProtocol.this);
              }
            });
  }

  /**
   * Opens the notice editor with a one-element class list built from the row's course and class
   * fields. The course id, course name and class id are also stored as separate bundle entries
   * under the args key. isMirror and fid are read from the new Course, which sets only id and name
   * here.
   */
  public final void openClazzNotice(TaskItem item) {
    Intent newIntent = new Intent(activity, CreateNoticeEditorActivity.class);
    Bundle args = new Bundle();
    ArrayList<Clazz> selectedLessonInfoList = new ArrayList<Clazz>();
    Course course = new Course();
    course.id = item.getInfo().getCourseId();
    course.name = item.getInfo().getCourseName();
    Clazz lessonInfo = new Clazz();
    lessonInfo.name = item.getInfo().getClazzName();
    lessonInfo.id = item.getInfo().getClazzId();
    lessonInfo.course = course;
    selectedLessonInfoList.add(lessonInfo);
    args.putSerializable("clazzList", selectedLessonInfoList);
    args.putString("courseid", course.id);
    args.putString("courseName", course.name);
    args.putInt("mFrom", 1);
    args.putString("clazzId", lessonInfo.id);
    args.putInt("isMirror", course.isMirror);
    args.putString("fid", course.fid);
    newIntent.putExtra("args", args);
    activity.startActivity(newIntent);
  }

  /**
   * The row's option string, run by the web client, takes priority over its URL. A row with
   * neither does nothing. Toolbar type 0 turns the client tool off and any other value turns it
   * on. The page's reply arrives as REQUEST_WEB_VIEWER.
   */
  public final void openWebTool(TaskItem item) {
    if (item.getInfo() == null) return;
    if (!StringUtils3.isEmpty(item.getInfo().getOption())) {
      webClient.executeOption(item.getInfo().getOption());
    } else if (!StringUtils3.isBlank(item.getInfo().getUrl())) {
      WebViewerParams params = new WebViewerParams();
      params.setUrl(item.getInfo().getUrl());
      if (item.getInfo().getToolbarType() == 0) {
        params.setUseClientTool(0);
      } else {
        params.setUseClientTool(1);
      }
      params.setToolbarType(item.getInfo().getToolbarType());
      params.setTitle(item.getInfo().getTitle());
      Intent it = new Intent(getActivity(), WebAppViewerActivity.class);
      it.putExtra("webViewerParams", params);
      fragment.startActivityForResult(it, REQUEST_WEB_VIEWER);
    }
  }

  /**
   * Opens the teaching resource URL with the client tool on. Its reply, like openWebTool's,
   * arrives under REQUEST_WEB_VIEWER, whose value extra is forwarded as CLIENT_WEB_EXTRAINFO.
   */
  public final void openDefaultWebPage() {
    Intent webIntent = new Intent(activity, WebAppViewerActivity.class);
    webIntent.putExtra("url", ApiUrls.buildTeachingResourceUrl());
    webIntent.putExtra("useClientTool", 1);
    fragment.startActivityForResult(webIntent, REQUEST_WEB_VIEWER);
  }

  @SuppressLint("WrongConstant")
  public final void openAlbum(TaskItem taskItem) {
    int showType = 2;
    if(taskItem != null && taskItem.getInfo() != null){
      showType = taskItem.getInfo().getAlbumShowType();
    }
    int defaultCount = defaultAlbumType;
    if (cameraType == IMAGE_SELECT_MODE) {
      defaultCount = maxImageCount;
    }
    // 打开多媒体选择器
    AlbumSelector.newBuilder()
            .selectMode(2)
            .selectedMaxCount(defaultCount)
            .useCamera(true)
            .selectMode(showType)
            .uriMode(AlbumSelector.UriMode.MEDIA)
            .startWithFragment(getFragment(), REQUEST_ALBUM);
  }

  /**
   * REQUEST_NOTE_SELECT results carry a single note extra, while REQUEST_NOTE_LIST results carry a
   * DataHolder id. onActivityResult handles both.
   */
  public final void openNote() {
    NoteLauncher.launchNoteList(getActivity(),
            getFragment(),
            REQUEST_NOTE_SELECT,
            REQUEST_NOTE_LIST,
            noteHelper.getMediaParcelables(),
            CommonConstants.NOTE_SOURCE);
  }

  /**
   * Turns the row's camera, click-record and capture-type settings into a capture status for
   * JCameraActivity. A row without info keeps status 257, quality 2, gallery saving 1 and compress
   * quality -1.
   */
  public final void openCamera(TaskItem item) {
    // 相机拍摄模式
    int captureType = 257;
    int quality = 2;
    int saveGall = 1;
    double compressQuality = -1;
    if (item != null && item.getInfo() != null) {
      cameraType = item.getInfo().getCamera();
      // Camera 3 and unknown values give 257, and 4 gives 258. Camera 7 gives 259 when clickRecord
      // is 1 and 260 otherwise. Camera 8 gives 259 when clickRecord is 1; otherwise capture type 1
      // gives 258, 2 gives 260, and 0 or other values keep 257.
      if (item.getInfo().getCamera() == 3) {
        captureType = 257;
      } else if (item.getInfo().getCamera() == 4) {
        captureType = 258;
      } else if (item.getInfo().getCamera() == 7) {
        captureType = 259;
        if (item.getInfo().getClickRecord() != 1) {
          captureType = 260;
        }
      } else if (item.getInfo().getCamera() == 8) {
        if (item.getInfo().getClickRecord() != 1) {
          if (item.getInfo().getCaptureType() == 0) {
          } else if (item.getInfo().getCaptureType() == 1) {
            captureType = 258;
          } else if (item.getInfo().getCaptureType() == 2) {
            captureType = 260;
          }
        } else {
          captureType = 259;
        }
      }
      quality = item.getInfo().getCameraQuality();
      saveGall = item.getInfo().getSaveGallery();
      compressQuality = item.getInfo().getCompressQuality();
    }

    // Creates the external image cache directory if it does not exist yet, before the camera
    // starts.
    File cacheDir = AppDirectories.getExternalCacheSubDirectory(getActivity(), "image").getDirectory();
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }

    JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();

    // 设置最多可选图片张数
    builder.withMaxImage(9 - selectedImageCount);
    builder.withVideoNeedCompress(true);
    builder.withSaveToGallery(saveGall);
    applyCameraQuality(quality, builder);
    // 设置图片压缩质量
    if (compressQuality != -1 && compressQuality <= 1.0F) {
      builder.withCaptureQuality((int) (compressQuality * 100));
    } else {
      builder.withCaptureQuality(100);
    }

    // An active voice call takes precedence over recording when choosing the single-operation
    // message.
    if (VoiceCallManager.hasInstance()) {
      builder.withSingleOptMessage("正在语音通话，请稍后再试");
    } else if (isRecording) {
      builder.withSingleOptMessage("正在录音，请稍后再试");
    }

    builder.withStatus(captureType);
    JCameraActivity.startFromFragment(getFragment(), builder.build(), REQUEST_CAMERA);

  }

  /**
   * Quality 1, 2 and 3 set a max preview width of 1200, 1900 and 2500. Any other value falls back
   * to 1900, the same as 2.
   */
  public final void applyCameraQuality(int quality, JCameraConfig.JCameraConfigBuilder builder) {
    switch (quality) {
      case 1:
        builder.withMaxPreviewWith(1200);
        break;
      case 2:
        builder.withMaxPreviewWith(1900);
        break;
      case 3:
        builder.withMaxPreviewWith(2500);
        break;
      default:
        builder.withMaxPreviewWith(1900);
        break;
    }
  }

  /**
   * Picks files through the cloud service that ARouter finds and observes the returned data on the
   * fragment, forwarding each non-null list to the page. Without row info, fixed rules apply: up
   * to 10 files, folders enabled, resource choice on and a fixed set of subscribe type codes. Both
   * branches take the mirror settings from the last execute.
   */
  public final void openDalneTia(TaskItem item) {
    // This changes the row's own info, so the raised limit stays for later taps on the same row.
    if (item.getInfo() != null && item.getInfo().getMaxSize() == 0) {
      item.getInfo().setMaxSize(10);
    }
    CloudSelectRules rules = new CloudSelectRules();
    if (item.getInfo() == null) {
      rules.setMaxCount(10);
      rules.setFolderEnable(1);
      rules.setTitleClickAble(0);
      rules.setSupportExp(new ArrayList<String>());
      rules.setChooseResource(1);
      rules.setIsMirror(mirrorConfig.getIsMirror());
      rules.setFid(mirrorConfig.getFid());
      rules.setMirrorConfig(mirrorConfig.getMirrorConfig());
      List<String> supportType = new ArrayList<>();
      supportType.add("100000001");
      supportType.add("100000006");
      supportType.add("100000017");
      supportType.add("100000019");
      supportType.add("100000020");
      supportType.add("100000021");
      supportType.add("100000015");
      supportType.add("100000028");
      supportType.add("100000022");
      supportType.add("100000026");
      rules.setSubscribeSupportExp(supportType);
      ARouter.getInstance().navigation(IDalneTiaService.class)
              .selectFilesFromFragment(getFragment(), rules).observe(getFragment(), new Observer<List<Object>>() {
        @Override
        public void onChanged(@Nullable List<Object> selectedCloudList) {
          if (selectedCloudList != null) {
            presenter.sendCloudResources(selectedCloudList, CoursePanelProtocol.this);
          }
        }
      });
    } else {
      rules.setMaxCount(item.getInfo().getMaxSize());
      // Uses the row's catalogue list when it is non-empty and the selector's local defaults
      // otherwise. Supports likewise fall back to an empty list.
      if (CommonUtils2.allCollectionsNotEmpty(item.getInfo().getCataInfoList())) {
        rules.setSubscribeSupportExp(item.getInfo().getCataInfoList());
      } else {
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
      }
      if (CommonUtils2.allCollectionsNotEmpty(item.getInfo().getSupports())) {
        rules.setSupportExp(item.getInfo().getSupports());
      } else {
        rules.setSupportExp(new ArrayList<String>());
      }
      // Both -1 and 1 allow the choice: -1 gives 1, 1 gives 1, and 0 or 2 give 0.
      rules.setChooseSuKe(item.getInfo().getIsSelectSuke() == -1 || item.getInfo().getIsSelectSuke() == 1 ? 1 : 0);
      rules.setChooseResource(item.getInfo().getIsSelectRes() == -1 || item.getInfo().getIsSelectRes() == 1 ? 1 : 0);
      rules.setFolderEnable(1);
      rules.setTitleClickAble(0);
      rules.setIsMirror(mirrorConfig.getIsMirror());
      rules.setFid(mirrorConfig.getFid());
      rules.setMirrorConfig(mirrorConfig.getMirrorConfig());
      ARouter.getInstance().navigation(IDalneTiaService.class)
              .selectFilesFromFragment(getFragment(), rules).observe(getFragment(), new Observer<List<Object>>() {
        @Override
        public void onChanged(@Nullable List<Object> selectedCloudList) {
          if (selectedCloudList != null) {
            presenter.sendCloudResources(selectedCloudList, CoursePanelProtocol.this);
          }
        }
      });
    }
  }

  /**
   * Builds {id, imageurl, name, chapterList} for the course. Each chapter carries id, name, label,
   * layer and a knowledge-cards URL. That object is sent to the page as
   * CLIENT_LESSON_CHOOSECHPATER. A null or empty chapter list still sends the course with an empty
   * array.
   */
  public final void sendChapterListJson(Course course, ArrayList<Knowledge> selectedChapters) {
    try {
      JSONObject chapterListObj;
      JSONObject jsonObject = new JSONObject();
      JSONObject convertJson = new JSONObject();

      jsonObject.put("id", course.id);
      jsonObject.put("imageurl", course.imageurl);
      jsonObject.put("name", course.name);

      JSONArray chaptersArray = new JSONArray();
      if (selectedChapters != null && !selectedChapters.isEmpty()) {
        for (Knowledge knowledge : selectedChapters) {
          chapterListObj = new JSONObject();
          String chapterUrl = app.api2.ApiUrls.knowledgeCardsUrl("", course.id, knowledge.id, 0, 1, "false", "");
          chapterListObj.put("id", knowledge.id);
          chapterListObj.put("name", knowledge.name);
          chapterListObj.put("label", knowledge.label);
          chapterListObj.put("url", chapterUrl);
          chapterListObj.put("layer", knowledge.layer);
          chaptersArray.put(chapterListObj);
        }
      }
      jsonObject.put("chapterList", chaptersArray);
      // toString stores selectInfo as JSON text rather than a nested object, so the page must
      // parse it a second time.
      convertJson.put("selectInfo", jsonObject.toString());
      triggerJsBridge("CLIENT_LESSON_CHOOSECHPATER", convertJson.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Routes each returned request code to its handler. Every branch except the camera one ignores
   * results other than RESULT_OK and a null Intent.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CAMERA) {
      // Cleared even when the camera was cancelled.
      selectedUris.clear();
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          JCameraResult cameraResult = data.getParcelableExtra("data");
          if (cameraResult != null) {
            // optMode 1 uploads the captured images, which come back as REQUEST_IMAGES. Any other
            // value uploads the video URI with VIDEO_MAX_DURATION.
            if (cameraResult.getOptMode() == 1) {
              handleCameraResult(cameraResult);
            } else {
              Uri videoUri = cameraResult.getVideoUri();
              presenter.uploadVideoWithMirror(activity, mirrorConfig, videoUri, VIDEO_MAX_DURATION, 0L, this);
            }
          }
        }
      }
    } else if (requestCode == REQUEST_ALBUM) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          selectedUris.clear();
          AlbumResult albumResult = AlbumSelector.getResult(data);
          if (albumResult != null && albumResult.getSelectedList() != null) {
            List<Uri> uris = albumResult.getSelectedList();
            selectedUris.addAll(uris);
            // Multi-image mode uploads through the fragment and finishes in the REQUEST_IMAGES
            // branch. Other modes hand the URIs straight to processImageUris.
            if (cameraType == IMAGE_SELECT_MODE) {
              presenter.uploadImagesWithFragment(getFragment(), mirrorConfig, selectedUris, REQUEST_IMAGES);
            } else {
              presenter.processImageUris(getActivity(), selectedUris, this);
            }
          }
        }
      }
    } else if (requestCode == REQUEST_NOTE_LIST) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          // The note list returns only a holder id. take pulls the SelectNoteData out of the
          // DataHolder, and an empty result returns without calling the presenter.
          String selectedNoteId = data.getStringExtra("_note_data_holder_id");
          ArrayList<Parcelable> noteParcelables = new ArrayList<>();
          if (!TextUtils.isEmpty(selectedNoteId)) {
            DataHolder<SelectNoteData> mNoteHolder = DataHolder.findById(selectedNoteId, SelectNoteData.class);
            if (mNoteHolder != null) {
              SelectNoteData selectNoteData = mNoteHolder.take();
              if (selectNoteData != null) {
                noteParcelables.addAll(selectNoteData);
              }
            }
          }
          if (noteParcelables.isEmpty()) {
            return;
          }
          presenter.sendNotesSelection(activity, noteParcelables, this, 0);
        }
      }
    } else if (requestCode == REQUEST_NOTE_SELECT) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          Note note = data.getParcelableExtra("note");
          if (note != null) {
            ArrayList<Parcelable> noteParcelables = new ArrayList<>();
            noteParcelables.add(note);
            presenter.sendNotesSelection(activity, noteParcelables, this, 0);
          }
        }
      }
    } else if (requestCode == REQUEST_EXTRA_INFO) {
      // This branch and REQUEST_WEB_VIEWER both forward the value extra as CLIENT_WEB_EXTRAINFO,
      // even when it is null.
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          String extra = data.getStringExtra("value");
          triggerJsBridge("CLIENT_WEB_EXTRAINFO", extra);
        }
      }
    } else if (requestCode == REQUEST_WEB_VIEWER) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          String extra = data.getStringExtra("value");
          triggerJsBridge("CLIENT_WEB_EXTRAINFO", extra);
        }
      }
    } else if (requestCode == REQUEST_VIDEO) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          Uri uri = data.getData();
          presenter.uploadVideoDefault(activity, mirrorConfig, uri, this, null, null);
        }
      }
    } else if (requestCode == REQUEST_VIDEO_URI) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          String uriString = data.getStringExtra("video_uri");
          Uri uri = Uri.parse(uriString);
          presenter.uploadVideoDefault(activity, mirrorConfig, uri, this, null, null);
        }
      }
    } else if (requestCode == REQUEST_IMAGES) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          String images = data.getStringExtra("images");
          // The images JSON is sent together with the cameraType from the last camera or image
          // tap. Pending album picks are cleared only after this send.
          presenter.sendImagesResult(images, cameraType, this);
          selectedUris.clear();
        }
      }
    } else if (requestCode == REQUEST_CLOUD_FILE) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          if (cloudMode == 1) {
            Bundle extras = data.getExtras();
            ThirdCloudData result = extras.getParcelable("resultData");
            if (result != null) {
              presenter.sendRecordedAudio(result, this);
            }
          } else {
            Attachment attachment = data.getParcelableExtra("attachment");
            if (attachment != null) {
              String attachJson = GsonHolder.gson().toJson(attachment);
              presenter.sendAudioRecordResult(attachJson, this);
            }
          }
        }
      }
    } else if (requestCode == REQUEST_CHAT_GROUP) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          // More than 10 chat groups shows a toast and sends nothing. A null list counts as size 0
          // and is passed on as is.
          ArrayList chatGroups = data.getParcelableArrayListExtra("selectedItems");
          int size = chatGroups != null ? chatGroups.size() : 0;
          if (size > 10) {
            CxToast.makeText(activity, "选择群聊数最多为10").show();
            return;
          }
          presenter.sendChatSelection(chatGroups, this);
        }
      }
    } else if (requestCode == REQUEST_NOTE_LINK) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          handleLinkerResult(data);
        }
      }
    }
  }

  /**
   * Uploads captured images through the fragment so the result finishes in the REQUEST_IMAGES
   * branch, the same branch as album multi-select. A null or empty list sends nothing.
   */
  public final void handleCameraResult(JCameraResult cameraResult) {
    List<Uri> uris = cameraResult.getImageUris();
    if (uris != null && !uris.isEmpty()) {
      presenter.uploadImagesWithFragment(getFragment(), mirrorConfig, uris, REQUEST_IMAGES);
    }
  }

  /**
   * groupListener is registered on the GroupSelector singleton before launching, so the picker's
   * selections reach it. The option must have info, because its max select count is read directly.
   */
  public final void openGroupSelector(BottomTool option) {
    GroupSelector.getInstance().setSelectorCallback(groupListener);
    GroupSelector.launchWithMaxCount(activity, null, option.getInfo().getMaxSelectLimitCount());
  }

  /**
   * Opens the chat group list in choice mode. maxcount is set only when the option has info, and
   * the selection returns under REQUEST_CHAT_GROUP.
   */
  public final void openChatGroups(BottomTool option) {
    Intent it = new Intent(activity, MyChatGroupsActivity.class);
    it.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CHAT_GROUP_SELECT);
    it.putExtra("choiceModel", true);
    if (option.getInfo() != null) {
      it.putExtra("maxcount", option.getInfo().getMaxSelectLimitCount());
    }
    getFragment().startActivityForResult(it, REQUEST_CHAT_GROUP);
  }

}
