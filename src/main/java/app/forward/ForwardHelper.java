/*
 * Sends forwarded content to a server endpoint, tagged with a numeric destination code. forward
 * turns a destination option string into one of the DEST_TYPE codes, forwardSource serializes
 * either the picture list or the attachment list from ForwardParams into a JSON string,
 * sendToDestination wraps the code in a small JSON object, and postForward issues the network call
 * asynchronously. None of these methods returns a result or reports the outcome; JSON and network
 * errors are printed and otherwise dropped.
 */
package app.forward;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardApi;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import app.net2.RetrofitProvider;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForwardHelper {

    /**
     * Eagerly created shared instance returned by getInstance; the class keeps no per-call state
     * in fields.
     */
    public static ForwardHelper INSTANCE = new ForwardHelper();

    /**
     * Destination codes sent in the destinationType tag; each constant's value equals its numeric
     * suffix, and 0 also serves as the fallback for missing or unrecognised options.
     */
    public static final int DEST_TYPE_0 = 0;
    public static final int DEST_TYPE_1 = 1;
    public static final int DEST_TYPE_2 = 2;
    public static final int DEST_TYPE_3 = 3;
    public static final int DEST_TYPE_4 = 4;
    public static final int DEST_TYPE_5 = 5;
    public static final int DEST_TYPE_6 = 6;
    public static final int DEST_TYPE_7 = 7;
    public static final int DEST_TYPE_8 = 8;
    public static final int DEST_TYPE_9 = 9;

    public static final int DEST_TYPE_10 = 10;
    public static final int DEST_TYPE_11 = 11;
    public static final int DEST_TYPE_12 = 12;
    public static final int DEST_TYPE_13 = 13;
    public static final int DEST_TYPE_14 = 14;
    public static final int DEST_TYPE_15 = 15;

    public static final int DEST_TYPE_16 = 16;
    public static final int DEST_TYPE_17 = 17;


    public static ForwardHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Compares the option with ForwardActivity's option constants through StringUtils3.isEqual,
     * and the first matching branch wins. Null or empty input, and any string matching none of
     * them, yields DEST_TYPE_0; DEST_TYPE_6 is never returned from here.
     */
    public final int parseDestinationType(String destinationType) {
        int type = DEST_TYPE_0;
        if (destinationType == null || StringUtils3.isEmpty(destinationType)) {

        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_11)) {
            type = DEST_TYPE_11;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_1)) {
            type = DEST_TYPE_1;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_2)) {
            type = DEST_TYPE_2;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_3)) {
            type = DEST_TYPE_3;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_7)) {
            type = DEST_TYPE_7;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_5)) {
            type = DEST_TYPE_5;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_15)) {
            type = DEST_TYPE_15;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_8)) {
            type = DEST_TYPE_8;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_9)) {
            type = DEST_TYPE_9;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_12)) {
            type = DEST_TYPE_12;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_13)) {
            type = DEST_TYPE_13;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_14)) {
            type = DEST_TYPE_14;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_10)) {
            type = DEST_TYPE_10;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_4)) {
            type = DEST_TYPE_4;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_16)) {
            type = DEST_TYPE_16;
        } else if (StringUtils3.isEqual(destinationType, ForwardActivity.OPTION_FOR_DEST_TYPE_17)) {
            type = DEST_TYPE_17;
        }
        return type;
    }

    /**
     * Mode 2 forwards the pictures from the source data, and any other mode forwards the
     * attachment list. A null params object, null source data or an empty list returns without
     * sending anything.
     */
    public void forwardSource(ForwardParams forwardParams, int type) {
        if (forwardParams == null) {
            return;
        }
        if (forwardParams.getForwardMode() == 2) {
            SourceData sourceData = forwardParams.getSourceData();
            if (sourceData == null) {
                return;
            }
            List<ForwardPictureInfo> pList = sourceData.getPictureInfoList();
            if (pList == null || pList.isEmpty()) {
                return;
            }

            try {
                JSONArray jsonArray = new JSONArray();
                for (ForwardPictureInfo pictureInfo : pList) {
                    JSONObject imgObj = new JSONObject();
                    // Each picture becomes {"attachmentType":49,"att_image":{...}}, where a
                    // non-blank image URL gives {"url":...,"native":0} and otherwise only
                    // {"native":1} is sent.
                    imgObj.put("attachmentType", 49);

                    JSONObject image = new JSONObject();
                    if (!StringUtils3.isBlank(pictureInfo.getImgUrl())) {
//                        网络图片
                        image.put("url", pictureInfo.getImgUrl());
                        image.put("native", 0);
                    } else {
//                        本地图片
                        image.put("native", 1);
                    }
                    imgObj.put("att_image", image);
                    jsonArray.put(imgObj);
                }


                String puid = AccountManager.getInstance().getAccount().getPuid();

                sendToDestination(jsonArray.toString(), puid, type);


            } catch (JSONException e) {
                // Reached when a put fails; the whole batch is abandoned, so none of the pictures
                // is sent.
                e.printStackTrace();
            }

        } else {
            List<Attachment> attachments = forwardParams.getAttachmentList();
            if (attachments == null || attachments.isEmpty()) {
                return;
            }
            String puid = AccountManager.getInstance().getAccount().getPuid();
            // This path serializes the Attachment list as a whole with the shared Gson instance,
            // so the posted JSON shape follows the Attachment class.
            String attachString = GsonHolder.gson().toJson(attachments);

            sendToDestination(attachString, puid, type);
        }
    }

    public void forward(ForwardParams forwardParams, String destinationType) {
        int type = parseDestinationType(destinationType);
        forwardSource(forwardParams, type);
    }


    /**
     * The code is the only tag, e.g. type 11 gives the extraInfo string {"destinationType":11}.
     */
    public void sendToDestination(String attachString, String puid, int destinationType) {
        JSONObject tags = new JSONObject();
        try {
            tags.put("destinationType", destinationType);

            postForward(attachString, puid, tags.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a fresh Retrofit client on every call and enqueues addForward, so this returns before
     * the request finishes and the callbacks run later. A successful body is read to a string and
     * discarded, which consumes and closes the stream; failures are ignored.
     */
    public void postForward(String attachments, String puid, String extraInfo) {
        try {
            ForwardApi forwardApi = RetrofitProvider.createRetrofitMaybeToken("https://api.example/", true)
                    .create(ForwardApi.class);
            Call<ResponseBody> call = forwardApi.addForward(puid, attachments, extraInfo);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        try {
                            body.string();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
