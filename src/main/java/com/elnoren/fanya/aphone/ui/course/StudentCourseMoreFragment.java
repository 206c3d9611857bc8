/*
 * Builds a student's "more" page for one course: a header of feature entries above a list of
 * course content items, where each entry opens a web page, an activity or a fragment for the
 * current course and class. onCreate reads the course, class, authority and person id from the
 * arguments. initView then shows or hides header entries from authority flags, from whether the
 * course is a mirror and from whether the class is filed. onLazyLoad calls loadContent, which
 * fetches the course sync status, toggles the certificate and self-test entries from the raw JSON
 * and replaces the content list. The score page is opened for a result, so coming back from it
 * reloads the content.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.api2.ApiUrls;
import app.course.api.CourseUrls;
import app.cloudlog.CourseNavTracker;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ClazzUtils;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ClazzParams;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.LazyFragment;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Content;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.CourseRepository;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.ui.StudentResourceActivity;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import web.launcher.WebBridgeManager;

import org.json.JSONObject;

public class StudentCourseMoreFragment extends LazyFragment {
    /**
     * Request code for the score page; onActivityResult reloads content only for this code.
     */
    private static final int REQUEST_WEB = 29952;
    public static final String TAG = "StudentCourseMoreFragment";
    private StudentMoreHeader header;
    private StudentCourseContentAdapter contentAdapter;

    private MoocActionManager classNavigator;
    private CourseAuthority authority;
    private Course course;
    private Clazz clazz;
    /**
     * Shared with contentAdapter, so loadContent refills this same instance instead of assigning a
     * new list.
     */
    private List<Content> contents = new ArrayList<>();
    private String personId;

    /**
     * A tap on the score item in the content list opens the score detail page for a result.
     */
    private StudentCourseContentAdapter.ItemClickListener contentClickListener = new StudentCourseContentAdapter.ItemClickListener() {
        @Override
        public void onScoreClick() {
            openCoursePage();
        }
    };

    /**
     * Maps each header entry to its open method. Chat, study record, resource, note, mistakes and
     * class member entries report a tracking event first.
     */
    private StudentMoreHeader.ActionListener headerClickListener = new StudentMoreHeader.ActionListener() {

        @Override
        public void onDiscussClick() {
            openGroupBranch();
        }

        @Override
        public void onChatClick() {
            CourseNavTracker.reportEvent5147();
            openClassDetail();
        }

        @Override
        public void onStudyRecordClick() {
            CourseNavTracker.reportEvent5149();
            openWebLink();
        }

        @Override
        public void onResourceClick() {
            CourseNavTracker.reportEvent5145();
            openResources();
        }

        @Override
        public void onQaClick() {
            openCourseHome();
        }

        @Override
        public void onStudyNoteClick() {
            CourseNavTracker.reportEvent5150();
            openNotes();
        }

        @Override
        public void onMistakesClick() {
            CourseNavTracker.reportEvent5148();
            openWebViewer();
        }

        @Override
        public void onClassMemberClick() {
            CourseNavTracker.reportEvent5146();
            openClassFragment();
        }

        @Override
        public void onCertificateClick() {
            openCertificate();
        }

        @Override
        public void onSelfTestClick(String selfTestUrl) {
            // A null or blank URL makes the tap do nothing; otherwise the page opens with toolbar
            // type 2.
            if (CommonUtils2.hasNonBlankText(selfTestUrl)) {
                WebBridgeManager.getInstance().getHandler().open(getContext(),
                        new WebLink()
                                .setUrl(selfTestUrl)
                                .setToolbarType(2));
            }
        }
    };

    /**
     * onCreate reads courseParams, clazzParams and authority from this bundle, so the caller must
     * add them before the fragment is created.
     */
    public static StudentCourseMoreFragment newInstance() {
        StudentCourseMoreFragment fragment = new StudentCourseMoreFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onLazyLoad() {
        loadContent();
    }

    @NonNull
    @Override
    public View onCreateContenView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_student_course_more, container, false);
        initView(contentView);
        return contentView;
    }

    /**
     * The order of calls matters because later show or hide calls override earlier ones. For a
     * filed class (isfiled 1), chat ends up hidden even when the mirror branch showed it. For an
     * unfiled class, chat ends up shown even when the mirror branch hid it for a blank chatid.
     * This method reads course and clazz directly, so it relies on onCreate having set both.
     */
    private void initView(View contentView) {
        classNavigator = MoocActionManager.getInstance();
        SwipeRecyclerView recyclerView = contentView.findViewById(R.id.content_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        header = new StudentMoreHeader(getContext());
        header.setOnClickListener(headerClickListener);
        header.hideDiscuss(); // 隐藏讨论
        // The Q&A entry appears only when isthirdaq is 1, and a null authority hides it.
        if (authority != null && authority.getIsthirdaq() == 1) {
            header.showQaLayout();
        } else {
            header.hideQaLayout();
        }

        // 班级笔记
        boolean isVisibleNote;
        // Notes need a non-mirror course, the app-wide noteEnabled switch and clazzNote set to 1.
        // All three must hold.
        if (course.isMirror != 1 && AppConfig.noteEnabled &&
                (authority != null && authority.getClazzNote() == 1)) {
            isVisibleNote = true;
        } else {
            isVisibleNote = false;
        }
        header.setNoteVisible(isVisibleNote);

        // 错题本
        if (authority != null && authority.getPhoneWrongQuestion() == 1) {
            header.setMistakesVisible(true);
        } else {
            header.setMistakesVisible(false);
        }

        // On a mirror course, chat depends on a non-blank chatid; on any other course, chat is
        // shown. Both branches set the mistakes entry again exactly as above and set the resource
        // entry from phoneCourseData.
        if (course.isMirror == 1) {
            // 错题本
            if (authority != null && authority.getPhoneWrongQuestion() == 1) {
                header.setMistakesVisible(true);
            } else {
                header.setMistakesVisible(false);
            }
            // 资料
            if (authority != null && authority.getPhoneCourseData() == 1) {
                header.showResourceLayout();
            } else {
                header.hideResourceLayout();
            }
            if (StringUtils3.isBlank(clazz.chatid)) {
                header.hideChat();
            } else {
                header.showChat();
            }
        } else {
            header.showChat();
            // 错题本
            if (authority != null && authority.getPhoneWrongQuestion() == 1) {
                header.setMistakesVisible(true);
            } else {
                header.setMistakesVisible(false);
            }
            // 资料
            if (authority != null && authority.getPhoneCourseData() == 1) {
                header.showResourceLayout();
            } else {
                header.hideResourceLayout();
            }
        }

        // A filed class hides class member, chat and study record whatever the flags say.
        // Otherwise class member and study record follow their authority flags, and chat is always
        // shown.
        if (clazz.isfiled == 1) {
            header.hideClassMember();
            header.hideChat();
            header.hideStudyRecord();
        } else {
            if (authority != null && authority.getClazzMember() == 1) {
                header.showClassMember();
            } else {
                header.hideClassMember();
            }
            header.showChat();
            if (authority != null && authority.getPhoneLearningRecord() == 1) {
                header.showStudyRecord();
            } else {
                header.hideStudyRecord();
            }
        }

        // The header becomes a header view of the SwipeRecyclerView, so it sits above the content
        // rows the adapter supplies.
        recyclerView.addHeaderView(header);

        // The adapter gets the shared contents list, which is empty until loadContent fills it.
        contentAdapter = new StudentCourseContentAdapter(getActivity(), contents);
        recyclerView.setAdapter(contentAdapter);
        contentAdapter.setItemClickListener(contentClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the score page opened in openCoursePage uses this code, so returning from it
        // refreshes the certificate, self-test and content data.
        if (requestCode == REQUEST_WEB) {
            loadContent();
        }
    }

    /**
     * The verification callback calls loadContent again once verification is done, which restarts
     * the whole fetch and adds a new observer. The fragment is the lifecycle owner, so updates
     * stop when it is destroyed.
     */
    private void loadContent() {
        CourseRepository.getInstance()
                .getCourseSyncStatus(this, clazz.course.id, clazz.id, personId, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadContent();
                    }
                })
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> response) {
                        // A response that is not a success is ignored without feedback. A success
                        // whose status is not 1 shows the server's message as a toast.
                        if (response.isSuccess()) {
                            Result result = response.data;
                            if (result.getStatus() == 1) {
                                String rawData = result.getRawData();
                                // If parsing fails, the error is only logged and the certificate
                                // and self-test entries keep their state, but the content list
                                // below is still replaced.
                                try {
                                    JSONObject jsonObject = new JSONObject(rawData);
                                    // optBoolean returns false for a missing key, so both entries
                                    // are hidden unless the response turns them on.
                                    boolean showCertificate = jsonObject.optBoolean("showCertificate");
                                    boolean showSelf = jsonObject.optBoolean("showSelfTest", false);
                                    String selfTestUrl = jsonObject.optString("selfTestUrl", "");
                                    if (showCertificate) {
                                        header.showCertificate();
                                    } else {
                                        header.hideCertificate();
                                    }
                                    if (showSelf) {
                                        header.showSelfTest(selfTestUrl);
                                    } else {
                                        header.hideSelfTest();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The data is cast unchecked to a Content list, and the result
                                // must carry a list because isEmpty is called on it.
                                List<Content> data = (List<Content>) result.getData();
                                if (data.isEmpty()) {
                                    header.hideDivider();
                                } else {
                                    header.hideDivider();
                                }
                                // Clearing and refilling the shared list, then notifying, replaces
                                // all rows on every load instead of appending.
                                contents.clear();
                                contents.addAll(data);
                                contentAdapter.notifyDataSetChanged();
                            } else {
                                CxToast.makeText(getContext(), result.getMessage()).show();
                            }
                        }
                    }
                });
    }

    /**
     * Mirror courses open the class data web page. Other courses open StudentResourceActivity at
     * page 1, with empty search key and root id, scoped to this class and person.
     */
    private void openResources() {
        if (course.isMirror == 1) {
            String url = CourseUrls.getClassDataUrl(course.id, clazz.id, "");
            WebAppLauncher.launchWithTitle(getContext(), "", url);
        } else {
            Intent intent = new Intent(getContext(), StudentResourceActivity.class);
            Bundle args = new Bundle();
            args.putInt("pageIndex", 1);
            args.putString("courseId", clazz.course.id);
            args.putString("searchKey", "");
            args.putString("rootId", "");
            args.putString("clazzId", clazz.id);
            args.putInt("clazzState", clazz.state);
            args.putString("personId", personId);
            intent.putExtras(args);
            startActivity(intent);
        }
    }

    /**
     * Started for a result so that onActivityResult reloads content when the user returns.
     */
    private void openCoursePage() {
        String url = CourseUrls.getSelfScoreDetailUrl(clazz.id, course.id, personId);
        WebViewerParams viewerParams = new WebViewerParams();
        viewerParams.setUseClientTool(2);
        viewerParams.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", viewerParams);
        startActivityForResult(intent, REQUEST_WEB);
    }

    /**
     * Passes a copy of the class combined with the course under the "class" key, and
     * FragmentLauncher starts StudentClassFragment with that bundle.
     */
    private void openClassFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", ClazzUtils.copyClazzWithCourse(clazz, course));
        Intent intent = new Intent(getContext(), StudentClassFragment.class).putExtras(bundle);
        FragmentLauncher.startFragment(getContext(), StudentClassFragment.class, bundle);
    }

    /**
     * Mirror courses use the study-info URL, which also carries the signed-in account's puid;
     * other courses use the study URL. Both open with toolbar type 2.
     */
    private void openWebLink() {
        if (course != null && course.isMirror == 1) {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String url = app.api2.ApiUrls.studyInfoUrl(clazz.id, course.id, puid, "", personId);
            WebBridgeManager.getInstance().getHandler().open(getContext(),
                    new WebLink().setToolbarType(2).setUrl(url));
        } else {
            String url = app.api2.ApiUrls.studyUrl(course.id, clazz.id, personId);
            WebBridgeManager.getInstance().getHandler().open(getContext(),
                    new WebLink().setToolbarType(2).setUrl(url));
        }
    }

    /**
     * Builds a minimal Clazz with only id, bbsid and chatid and passes it as a one-item list,
     * along with the original bbsid and the full course, to the topic list intent.
     */
    private void openGroupBranch() {
        Clazz clazz1 = new Clazz();
        clazz1.id = clazz.id;
        clazz1.bbsid = clazz.bbsid;
        clazz1.chatid = clazz.chatid;
        final List<Clazz> clazzList = new ArrayList<>();
        clazzList.add(clazz1);

        startActivity(GroupUtils.createCourseTopicListIntent(getContext(),
                null,
                clazz.bbsid,
                null,
                course,
                1,
                0,
                clazzList));
    }

    /**
     * Does nothing when clazz is null; otherwise the shared action manager opens the class.
     */
    private void openClassDetail() {
        if (clazz != null) {
            classNavigator.openClazz(getActivity(), clazz, false);
        }
    }

    private void openCertificate() {
        String url = CourseUrls.getCertificateDownloadUrl(course.id, clazz.id, personId);
        String title = "";
        WebAppLauncher.launchWithTitle(getContext(), title, url);
    }

    private void openCourseHome() {
        // aqUrl is a format string whose placeholder takes the course id of the class.
        String url = String.format(app.api2.ApiUrls.aqUrl(), clazz.course.id);
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setTitle("");
        webViewerParams.setUseClientTool(2);
        webViewerParams.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    private void openNotes() {
        // The observer returns early if the activity is already destroyed. A notebook whose cid is
        // "-1" is handled like no notebook, so the list starts with a null notebook in both cases.
        NoteLauncher.fetchNoteBook(13, getActivity(), new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                if (noteBook != null) {
                    if (StringUtils3.isEqual("-1", noteBook.getCid())) {
                        NoteListResultFragment.startWithNoteBookArgs(getActivity(), null, 13, clazz.id, clazz.course.id);
                    } else {
                        NoteListResultFragment.startWithNoteBookArgs(getActivity(), noteBook, 13, clazz.id, clazz.course.id);
                    }
                } else {
                    NoteListResultFragment.startWithNoteBookArgs(getActivity(), null, 13, clazz.id, clazz.course.id);
                }
            }
        });
    }

    private void openWebViewer() {
        String url = com.elnoren.mobile.ApiUrls.wrongCollectionUrl();
        // The format string takes the course id, class id and person id in that order.
        url = String.format(url, clazz.course.id, clazz.id, personId);

        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);

        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            CourseParams courseParams = arguments.getParcelable("courseParams");
            ClazzParams clazzParams = arguments.getParcelable("clazzParams");
            authority = arguments.getParcelable("authority");
            personId = clazzParams.getPersonId();
            course = CourseHelper.toCourse(courseParams);
            clazz = CourseHelper.toClazz(clazzParams);
            // If either conversion gives null, a toast shows and the host activity finishes.
            // Otherwise the course is attached to the class, so the clazz.course.id reads in
            // loadContent and the open methods resolve.
            if (clazz == null || course == null) {
                CxToast.makeText(getContext(), "").show();
                getActivity().finish();
            } else {
                clazz.course = course;
            }
        }
    }
}
