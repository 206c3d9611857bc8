/*
 * Lets the user pick a new score in a ScoreRatingPopup and sends it to the server, reporting
 * progress through a ScoreSubmitCallback. showScoreDialog and showScoreDialogWithBusyCheck open
 * the popup, and a confirmed, changed score goes to submitScore, which builds the URL by score
 * type and runs the request on a new thread. That thread does not call the callback directly. It
 * posts START, at most one SUCCESS or ERROR, and COMPLETE once the reply is handled to
 * ScoreHandler, which invokes the callback on the handler's thread. The scoring flag, set in
 * submitScore and cleared on COMPLETE, is what the busy-check variant reads.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.sso.HttpHelper;
import app.content.GsonHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreSubmitter {



    public static final int TYPE_SCORE_PRIMARY = 1;
    public static final int TYPE_SCORE_SECONDARY = 2;

    public interface ScoreSubmitCallback {
        void onStart();

        void onComplete();

        void onSuccess(ScoreItem item, String msg);

        void onError(String errorinfo);
    }

    /**
     * Created with the object, so it binds to the constructing thread's Looper. The submitter must
     * be built on a thread that has one, and the callbacks run there.
     */
    public ScoreHandler handler = new ScoreHandler();
    public ScoreSubmitCallback callback;
    /**
     * Busy flag that showScoreDialogWithBusyCheck reads before submitting.
     */
    public boolean scoring = false;
    public ScoreRatingPopup ratingDialog;

    public void setCallback(ScoreSubmitCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the popup with an explicit range and the current score. Confirming the same whole
     * value, such as 80 when score is 80.0, sends nothing.
     */
    public void showScoreDialog(final Context context, final View ancher, final String resourceId
            , final String cpi, final int type, final double score, float maxScore, float minScore, String bbsid) {
        ratingDialog = new ScoreRatingPopup();
        ratingDialog.setScoreRange(minScore, maxScore);
        ratingDialog.setInitScore(score);
        ratingDialog.setScoreListener(new ScoreRatingPopup.OnScoreChangeListener() {
            @Override
            public void onScoreChanged(int newScore) {
                if (newScore == score) {
                    return;
                }
                submitScore(resourceId, cpi, "" + newScore, type, bbsid);
            }
        });
        ratingDialog.show(ancher, context);
    }


    /**
     * Same flow but without a range, so the popup keeps its default of 0 to 100. A confirm while
     * an earlier submission is still running only shows a toast.
     */
    public void showScoreDialogWithBusyCheck(final Context context, final View ancher, final String resourceId
            , final String cpi, final int type, final double score, final String bbsid) {
        ratingDialog = new ScoreRatingPopup();
        ratingDialog.setInitScore(score);
        ratingDialog.setScoreListener(new ScoreRatingPopup.OnScoreChangeListener() {
            @Override
            public void onScoreChanged(int newScore) {
                if (newScore == score) {
                    return;
                }
                if (scoring) {
                    CxToast.makeText(context, "正在打分中请稍后...").show();
                    return;
                }
                submitScore(resourceId, cpi, "" + newScore, type, bbsid);
            }
        });
        ratingDialog.show(ancher, context);
    }





    /**
     * Does nothing when no callback is set. It also returns without starting a thread when the URL
     * is empty, for example when buildScoreUrl returns null for a scoreType other than the two
     * TYPE_SCORE constants.
     */
    public void submitScore(String resourceId, String cpi, final String score, int scoreType, String bbsid) {
        if (callback == null) {
            return;
        }
        scoring = true;

        String url = buildScoreUrl(scoreType, cpi, resourceId, score, bbsid);
        if (StringUtils3.isEmpty(url)) {
            return;
        }

        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // START is posted from the worker thread, so onStart runs after submitScore has
                // returned, not during it.
                handler.sendEmptyMessage(ScoreHandler.HANDLER_MESSAGE_START);
                String result = null;
                try {
                    result = HttpHelper.getText(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null result covers both an exception from getText and an empty body. Both
                // report the same network error and then post COMPLETE.
                if (StringUtils3.isEmpty(result)) {
                    sendError("网络通信出现问题，获取数据失败，稍后再试试吧");
                    handler.sendEmptyMessage(ScoreHandler.HANDLER_MESSAGE_COMPLETE);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt and getString throw when the key is missing, and the catch below
                    // reports that as the generic error, so a missing result counts as a failure.
                    int resultCode = jsonObject.getInt("result");
                    if (resultCode == 1) {
                        String dataJson = jsonObject.optString("data");
                        String msg = jsonObject.optString("msg");
                        // With result 1 but empty data, only COMPLETE follows, so the callback
                        // sees neither success nor error.
                        if (!StringUtils3.isEmpty(dataJson)) {
                            ScoreItem item = GsonHolder.gson().
                                    fromJson(dataJson, ScoreItem.class);
                            sendSuccess(item, msg);
                        }
                    } else {
                        String msg = jsonObject.getString("errorMsg");
                        if (StringUtils3.isEmpty(msg)) {
                            sendError("网络通信出现问题，获取数据失败，稍后再试试吧");
                        } else {
                            sendError(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendError("网络通信出现问题，获取数据失败，稍后再试试吧");
                }
                handler.sendEmptyMessage(ScoreHandler.HANDLER_MESSAGE_COMPLETE);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Sends the text as msg.obj; Message.obtain takes a message from the shared pool.
     */
    public void sendError(String errorinfo) {
        Message msg = Message.obtain();
        msg.what = ScoreHandler.HANDLER_MESSAGE_ERROR;
        msg.obj = errorinfo;
        handler.sendMessage(msg);
    }

    /**
     * Packs msg and item into a Bundle; putParcelable requires ScoreItem to be Parcelable. The
     * handler drops a success whose item is null.
     */
    public void sendSuccess(ScoreItem item, String msg) {
        Message message = Message.obtain();
        message.what = ScoreHandler.HANDLER_MESSAGE_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putParcelable("data", item);
        message.setData(bundle);
        handler.sendMessage(message);
    }



    /**
     * Maps the score type to one of two ApiUrls builders. Any other type returns null.
     */
    public String buildScoreUrl(int type, String cpi, String resourceId, String score,  String bbsid) {
        String url = null;
        switch (type) {
            case TYPE_SCORE_PRIMARY:
                url = ApiUrls.scoreTopicReplyByTopicUrl(cpi, resourceId, score, bbsid);
                break;
            case TYPE_SCORE_SECONDARY:
                url = ApiUrls.scoreTopicReplyUrl(cpi, resourceId, score, bbsid);
                break;
        }
        return url;
    }

    /**
     * Turns each posted message into at most one callback call on the Looper it was created on. It
     * reads the outer callback at delivery time, so a message arriving after the callback is
     * cleared is dropped.
     */
    @NBSInstrumented
    public class ScoreHandler extends Handler {

        /**
         * Message kinds posted by the worker thread, in the order START, then SUCCESS or ERROR,
         * then COMPLETE.
         */
        public static final int HANDLER_MESSAGE_START = 0;
        public static final int HANDLER_MESSAGE_SUCCESS = 1;
        public static final int HANDLER_MESSAGE_ERROR = 2;
        public static final int HANDLER_MESSAGE_COMPLETE = 3;

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            super.handleMessage(msg);
            if (callback == null) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }

            // Only COMPLETE clears the flag, so the busy check covers the whole request.
            if (msg.what == HANDLER_MESSAGE_COMPLETE) {
                scoring = false;
            }

            switch (msg.what) {
                case HANDLER_MESSAGE_START:
                    callback.onStart();
                    break;
                case HANDLER_MESSAGE_SUCCESS:
                    Bundle data = msg.getData();
                    String message = data.getString("msg");
                    ScoreItem item = data.getParcelable("data");
                    // A success without a parsed item is skipped, and COMPLETE still follows.
                    if (item != null) {
                        callback.onSuccess(item, message);
                    }
                    break;
                case HANDLER_MESSAGE_ERROR:
                    String error = (String) msg.obj;
                    callback.onError(error);
                    break;
                case HANDLER_MESSAGE_COMPLETE:
                    callback.onComplete();
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }
}
