/*
 * Reports recommended items that have stayed on screen long enough. start replaces any running
 * schedule with a new AnalysisTask, which first runs after five seconds and then every five
 * seconds. Each run empties the caller's confirm list and moves topics and notes whose time tag
 * has expired out of the show list. It then sends the key_cataid pairs of all these items, joined
 * by commas, through RecommendRepository.reportRecommends. The task keeps both lists by reference
 * and changes them in place on the timer's background thread, so reporting ends only when stop is
 * called.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendAnalyzer {
    public Timer timer;
    public AnalysisTask task;

    /**
     * With a call at t=0, the first run comes at about t=5s and later runs at t=10s, t=15s and so
     * on, each over the same two list objects.
     */
    public void start(List<Resource> showList, List<Resource> confirmList) {
        // Cancels the previous task and timer first, so repeated starts leave one schedule working
        // on the lists.
        stop();
        this.timer = new Timer();
        task = new AnalysisTask();
        task.setData(showList, confirmList);
        this.timer.schedule(task, 5 * 1000,
                5 * 1000);
    }

    /**
     * Each field is null-checked and then cleared, so a call before start or a second call does
     * nothing.
     */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * setData must run before the task is scheduled; with null lists analysis finds nothing to
     * report and returns.
     */
    public static class AnalysisTask extends TimerTask {
        private List<Resource> showList;
        private List<Resource> confirmList;

        private AnalysisTask() {
        }

        public void setData(List<Resource> showList, List<Resource> confirmList) {
            this.showList = showList;
            this.confirmList = confirmList;
        }


        @Override
        public void run() {
            // Every exception is caught here because an uncaught one would end the Timer's thread
            // and stop all later runs.
            try {
                analysis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void analysis() {
            // Confirmed items are reported without a time check, and clearing the list means each
            // one is sent only once.
            List<Resource> expiredList = new ArrayList<>();
            if (confirmList != null && !confirmList.isEmpty()) {
                expiredList.addAll(confirmList);
                confirmList.clear();
            }
            if (showList != null && !showList.isEmpty()) {
                // The iterator's remove lets items leave the show list while it is walked;
                // contents other than topics and notes are never removed.
                Iterator<Resource> iterator = showList.iterator();
                while (iterator.hasNext()) {
                    Resource r = iterator.next();
                    if (r.getContents() instanceof RecommendTopic) {
                        RecommendTopic recommendTopic = (RecommendTopic) r.getContents();
                        if (isTimeTagExpired(recommendTopic.getTimeTag())) {
                            // A tag of 0 counts as not expired, so the item is not reported again
                            // if it comes back into a list.
                            recommendTopic.setTimeTag(0);
                            iterator.remove();
                            expiredList.add(r);
                        }
                    }else if (r.getContents() instanceof RecommendNote) {
                        RecommendNote recommendNote = (RecommendNote) r.getContents();
                        if (isTimeTagExpired(recommendNote.getTimeTag())) {
                            recommendNote.setTimeTag(0);
                            iterator.remove();
                            expiredList.add(r);
                        }
                    }
                }
            }
            // When nothing expired, no request is made.
            if (expiredList.isEmpty()) {
                return;
            }
            String rids = covert2AnalysisRids(expiredList);
            reportRids(rids);
        }

        /**
         * Turns the items into "key_cataid" entries joined by commas and cuts the trailing comma,
         * e.g. keys k1, k2 with cataids c1, c2 give "k1_c1,k2_c2". An empty list gives an empty
         * string, which reportRids skips.
         */
        private String covert2AnalysisRids(List<Resource> expiredList) {
            StringBuilder sb = new StringBuilder();
            for (Resource r : expiredList) {
                if (r.getContents() instanceof RecommendTopic) {
                    sb.append(r.getKey()).append("_").append(r.getCataid()).append(",");
                }else if (r.getContents() instanceof RecommendNote) {
                    sb.append(r.getKey()).append("_").append(r.getCataid()).append(",");
                }
            }
            if (sb.length() > 0) {
                return sb.substring(0, sb.length() - 1);
            }
            return sb.toString();
        }
    }

    /**
     * Compares by reference rather than equals, and stops after removing the first match.
     */
    public static void removeResource(List<Resource> resources, Resource resource) {
        Iterator<Resource> iterator = resources.listIterator();
        while (iterator.hasNext()) {
            Resource r = iterator.next();
            if (r == resource) {
                iterator.remove();
                break;
            }
        }
    }

    public static void reportVisit(String ridsString, String token) {
        // Joins token and ids with an underscore, e.g. token t and ids a_1 give "t_a_1".
        String resource = token + "_" + ridsString;
        // The observer has no lifecycle owner, and its callback only writes a debug log.
        RecommendRepository.getInstance().reportView(resource).observeForever(new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                LogFacade.createWriter().d("analysis_home:", "recommend");
            }
        });
    }

    public static void reportRids(String rids) {
        // Blank input sends nothing, which covers the empty string covert2AnalysisRids returns for
        // no entries.
        if (CommonUtils2.isBlank(rids)) {
            return;
        }
        // enqueue runs the call on Retrofit's own thread; both callbacks only log, so the outcome
        // does not affect the lists.
        RecommendRepository.getInstance().reportRecommends(rids)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        LogFacade.createWriter().d("analysis_home:", "recommends fail");
                    }

                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        LogFacade.createWriter().d("analysis_home:", "recommends");
                    }
                });
    }

    /**
     * A tag of 0 or below means the item is not stamped. Otherwise the item counts as expired once
     * 1000 ms have passed. For example, tag 10000 gives true at now 11000 and false at now 10999.
     */
    public static boolean isTimeTagExpired(long tag) {
        if (tag <= 0) {
            return false;
        }
        return (System.currentTimeMillis() - tag) >= 1000L ;
    }
}
