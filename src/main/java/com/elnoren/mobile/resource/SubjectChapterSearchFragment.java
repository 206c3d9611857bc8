/*
 * Filters a subject's chapter list by a typed query and opens a web-based editor for a tapped
 * chapter. When the host activity is created, the full list is taken once from a shared object
 * cache and narrowed to layer-2 chapters in allChapters. An adapter is then bound to
 * filteredChapters, which starts empty. Each filter call scans allChapters on an IO thread and,
 * back on the main thread, refills filteredChapters in place, then hands the adapter the query and
 * refreshes it. A tap builds a tools config and a params JSON, URL-encodes both into an editor URL
 * and opens it through the action manager.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.config.DomainConfig;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import app.util4.CommonUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class SubjectChapterSearchFragment extends BaseFragment {
    /**
     * Request code passed along when the editor page is opened from launchChapterEdit.
     */
    public static final int REQUEST_CODE = 0x6601;

    public SubjectChapterSearchAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyTipView;
    public View loadingView;

    /**
     * Read from the "subjectId" argument and sent as "courseid" in the editor params.
     */
    public String courseId;
    public NBSTraceUnit traceUnit;
    /**
     * Source list for every search; it is filled once in onActivityCreated and holds only layer-2
     * chapters.
     */
    public List<Chapter> allChapters = new ArrayList<>();
    /**
     * This is the same list instance the adapter displays, so it is cleared and refilled rather
     * than replaced.
     */
    public List<Chapter> filteredChapters = new ArrayList<>();
    /**
     * Tracks the running search so that a newer query can cancel it.
     */
    private Disposable filterDisposable;

    public void filter(final String newText) {
        // Disposing the previous search first keeps a slower, older scan from overwriting the
        // results of a newer query.
        if (filterDisposable != null) {
            filterDisposable.dispose();
        }
        filterDisposable = Observable
                .create(new ObservableOnSubscribe<List<Chapter>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<Chapter>> emitter) throws Exception {
                        List<Chapter> allChapters = SubjectChapterSearchFragment.this.allChapters;
                        List<Chapter> filteredChapters = new ArrayList<>();
                        for (Chapter chapter : allChapters) {
                            String name = chapter.getName();
                            // Matching is a case-sensitive substring test, and names rejected by
                            // the isBlank check are skipped first. For example, the query "Force"
                            // matches "Forces and Motion" but not "forces", and an empty query
                            // matches every chapter that passes the blank check.
                            if (!CommonUtils2.isBlank(name) && name.contains(newText)) {
                                filteredChapters.add(chapter);
                            }
                        }
                        emitter.onNext(filteredChapters);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Chapter>>() {
                    @Override
                    public void accept(List<Chapter> chapters) throws Exception {
                        // This runs on the main thread, so the list the adapter reads only ever
                        // changes there. Clearing it before adding keeps earlier results from
                        // piling up.
                        filteredChapters.clear();
                        if (SubjectChapterSearchFragment.this.filteredChapters != null) {
                            SubjectChapterSearchFragment.this.filteredChapters.addAll(chapters);
                        }
                        // The key is handed over together with the new rows so the highlight
                        // matches the query that produced them.
                        adapter.setSearchKey(newText);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Called from onCreateView, which runs before onActivityCreated, so recyclerView already
     * exists when the adapter is attached.
     */
    public final void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_chapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyTipView = rootView.findViewById(R.id.tv_empty_list_tip);
        loadingView = rootView.findViewById(R.id.loading);
    }

    /**
     * Keeps only chapters whose getLayer() is 2, in their original order; the result is an empty
     * list when none match.
     */
    public final List<Chapter> filterLayerTwo(List<Chapter> chapters) {
        List<Chapter> result = new ArrayList<>();
        for (Chapter chapter : chapters) {
            if (chapter.getLayer() == 2) {
                result.add(chapter);
            }
        }

        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        courseId = getArguments().getString("subjectId");
        // The cache entry is removed right after it is read, so this hand-off works only once. If
        // it is missing, the host activity is closed and no adapter is set up.
        Object object = TempObjectCache.getInstance().getObject("subjectChapters");
        TempObjectCache.getInstance().removeObject("subjectChapters");
        if(object == null){
            getActivity().finish();
            return;
        }
        // Unchecked cast: the cached object is taken to be a List of Chapter.
        List<Chapter> chapters = filterLayerTwo((List<Chapter>)object);
        allChapters.addAll(chapters);

        // The adapter gets filteredChapters itself, which is still empty at this point, so nothing
        // shows until the first filter call.
        adapter = new SubjectChapterSearchAdapter(getContext(), filteredChapters);
        adapter.setClickListener(new SubjectChapterSearchAdapter.OnChapterClickListener() {
            @Override
            public void onChapterClick(Chapter chapter) {
                launchChapterEdit(chapter);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public final void launchChapterEdit(Chapter chapter) {
        String editUrl;
        try {
            // For a chapter without card data, getCardId yields 0, and that value is still sent as
            // "cardid".
            int cardId = getCardId(chapter);
            String conf = buildToolsJson(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("courseid", courseId);
            jsonObject.put("knowledgeid", chapter.getId());
            jsonObject.put("cardid", cardId);
            String params = jsonObject.toString();
            String encodedConf = URLEncoder.encode(conf, "UTF-8");
            String encodedParams = URLEncoder.encode(params, "UTF-8");
            // The t parameter carries the current time in milliseconds. Any exception thrown while
            // building or opening the URL is printed, and nothing is opened.
            editUrl = String.format(DomainConfig.ANANAS_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s", encodedConf, encodedParams, System.currentTimeMillis() + "");
            MoocActionManager.getInstance().openNativeWeb(SubjectChapterSearchFragment.this.getActivity(), editUrl, getString(R.string.course_chapter_edit_title), REQUEST_CODE, params, conf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getCardId(Chapter chapter) {
        // Only the first card in the chapter's card data counts; missing card data, a null list or
        // an empty list all give 0.
        CardData cardData = chapter.getCard();
        if (cardData != null && cardData.getData() != null && !cardData.getData().isEmpty()) {
            Card card = cardData.getData().get(0);
            return card.getId();
        }
        return 0;
    }

    /**
     * With nojob true the result is {"nojob":true,"tools":["image",...,"chapter"]}, and with false
     * the nojob key is left out. If building the JSON throws, an empty string is returned.
     */
    public final String buildToolsJson(boolean nojob) {
        JSONArray toolArray;
        String tools = "";
        try {
            JSONObject jsonObject = new JSONObject();
            toolArray = new JSONArray();
            toolArray.put("image");
            toolArray.put("camera");
            toolArray.put("audio");
            toolArray.put("video");
            toolArray.put("cloud");
            toolArray.put("file");
            toolArray.put("work");
            toolArray.put("qa");
            toolArray.put("note");
            toolArray.put("chapter");
            if (nojob) {
                jsonObject.put("nojob", nojob);
            }
            jsonObject.put("tools", toolArray);
            tools = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tools;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.resource.SubjectChapterSearchFragment",container);
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.layout_subject_chapter_search, null);
        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.resource.SubjectChapterSearchFragment");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before the base onCreate, following the same wrapping pattern as the
        // other lifecycle overrides.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.resource.SubjectChapterSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.resource.SubjectChapterSearchFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.resource.SubjectChapterSearchFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.resource.SubjectChapterSearchFragment");
    }
}
