/*
 * Shows details of one recommended open course passed in as a Parcelable argument, and opens the
 * video player for it. newInstance stores the info; onCreateView binds the text views and play
 * button, and onActivityCreated reads the info back, adds a cover-image child fragment and fills
 * the labels. Both the play button and a tap on the cover build a VideoSeriesInfo and start
 * ObdeniaPlayerActivity with the same extras. The cover fragment is a static nested class, so it
 * gets its own copy of the info in its arguments rather than reaching into the outer fragment.
 */
package com.elnoren.mobile.opencourse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.abstractFragment.ImageFromUrlFragment;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class OpenCourseRecommendDetailFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = OpenCourseRecommendDetailFragment.class.getSimpleName();
    public static final String KEY_RECOMMEND_INFO = "recommendInfo";

    /**
     * Filled from the arguments in onActivityCreated; playVideo and showPicture read it, so
     * neither may run before that.
     */
    public OpenCourseRecommendInfo recommendInfo;

    public TextView titleText;
    public TextView collegeText;
    public TextView lecturerText;
    public TextView periodText;
    public TextView summaryText;
    public Button playButton;
    public NBSTraceUnit _nbs_trace;

    public static Fragment newInstance(OpenCourseRecommendInfo info) {
        Fragment fragment = new OpenCourseRecommendDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_RECOMMEND_INFO, info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Bundle bundle = getArguments();
        // Read here rather than in onCreateView because the text views it fills must already be
        // bound; the cover image is requested first.
        recommendInfo = bundle.getParcelable(KEY_RECOMMEND_INFO);
        showPicture(recommendInfo.getVideobigcover());

        titleText.setText(recommendInfo.getVideoname());
        // Each value is shown after a fixed label prefix, so a null field shows the label followed
        // by "null".
        collegeText.setText("学校：" + recommendInfo.getCollege());
        lecturerText.setText("讲师：" + recommendInfo.getLecturer());
        periodText.setText("讲时：" + recommendInfo.getPeriod());
        summaryText.setText("简介：" + recommendInfo.getSummary());
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the play button is registered with this listener, so every click starts playback.
        playVideo();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(OpenCourseRecommendDetailFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment", container);
        View view = inflater.inflate(R.layout.opencourse_recommend_detail, container, false);

        titleText = (TextView) view.findViewById(R.id.tvRecommendTitle);

        collegeText = (TextView) view.findViewById(R.id.tvCollegeContent);
        lecturerText = (TextView) view.findViewById(R.id.tvLecturerContent);
        periodText = (TextView) view.findViewById(R.id.tvPeriodContent);
        summaryText = (TextView) view.findViewById(R.id.tvSummaryContent);

        playButton = (Button) view.findViewById(R.id.btnPlay);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), OpenCourseRecommendDetailFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment", OpenCourseRecommendDetailFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseRecommendDetailFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sends the video id as a string, e.g. 123 becomes "123", and builds the list URL from the
     * same id. The extras match those in MyImageFragment.onClick, so keep the two in step when
     * changing either.
     */
    public final void playVideo() {
        VideoSeriesInfo series = new VideoSeriesInfo();
        series.setSerid(recommendInfo.getVideoid() + "");
        series.setTitle(recommendInfo.getVideoname());

        Intent intent = new Intent(getActivity(), ObdeniaPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", series);
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putInt("moduleId", 1);
        bundle.putString("from", "opencource");
        bundle.putString("videoListUrl", String.format(ApiUrls2.VIDEO_VO_URL, recommendInfo.getVideoid()));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public final void showPicture(final String iphCover) {
        // An empty or null cover URL adds no image fragment.
        if (!StringUtils2.isEmpty(iphCover)) {
            FragmentManager fm = getChildFragmentManager();
            // The URL doubles as the fragment tag; after re-creation the restored child fragment
            // is found here, so no second image is added on top of it.
            if (fm.findFragmentByTag(iphCover) != null) {
                return;
            }
            Fragment fragment = ImageFromUrlFragment.withImageUrl(new MyImageFragment(), iphCover);
            // Puts the course info into the arguments that withImageUrl set up, since the nested
            // fragment has no other way to reach it.
            fragment.getArguments().putParcelable(KEY_RECOMMEND_INFO, recommendInfo);
            fm.beginTransaction().add(R.id.flPicture, fragment, iphCover).commit();
            LogFacade.createWriter().debug(TAG, "showPicture");
        }
    }

    @NBSInstrumented
    public static class MyImageFragment extends ImageFromUrlFragment {


        @Override
        public int getLayoutId() {
            return R.layout.fragment_image;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            VideoSeriesInfo series = new VideoSeriesInfo();
            // Reads the info copied in by showPicture; it also passes summary, instructors,
            // lecturer and position, which playVideo leaves out.
            OpenCourseRecommendInfo recommendInfo = getArguments().getParcelable(KEY_RECOMMEND_INFO);
            int videoId = recommendInfo.getVideoid();
            series.setSerid(videoId + "");
            series.setTitle(recommendInfo.getVideoname());
            series.setAbstracts(recommendInfo.getSummary());
            series.setSpeakerIntroduction(recommendInfo.getInstructors());
            series.setKeySpeaker(recommendInfo.getLecturer());
            series.setSpeakerPosition(recommendInfo.getPosition());

            Intent intent = new Intent(getActivity(), ObdeniaPlayerActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("SeriesInfo", series);

            bundle.putInt("videoType", 1);
            bundle.putBoolean("canTraceAfter", true);
            bundle.putInt("moduleId", 1);
            bundle.putString("from", "opencource");
            bundle.putString("videoListUrl", String.format(ApiUrls2.VIDEO_VO_URL, videoId));
            intent.putExtras(bundle);
            startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        }

    }

}
