/*
 * Turns a JSON array of chat records into a batch of danmaku items. parse checks that the
 * inherited data source is a JSONSource and hands its array to parseMessages; any other source
 * yields an empty collection. Each record becomes a styled item with its time, emoji-aware text
 * and a random color. Each item also carries a tag model holding the message id, text and sender
 * id.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

public final class LiveDanmakuParser extends BaseDanmakuParser {
    /**
     * These are the same nine colors as DanmakuManager, and they are picked the same way:
     * random.nextInt(9) gives an index from 0 to 8.
     */
    public static final String[] COLORS = {"#E93B01", "#FF8B00", "#FFD200", "#A1DC37", "#2EDAF6", "#EF69C7", "#9B7BF2", "#2FCD8B", "#9ADF66"};
    public Context context;
    public final Random random = new Random();

    public LiveDanmakuParser(Context context) {
        this.context = context;
    }

    @Override
    public IDanmakus parse() {
        if (dataSource != null && dataSource instanceof JSONSource) {
            JSONSource jsonArraySource = (JSONSource) dataSource;
            return parseMessages(jsonArraySource.data());
        }
        return new Danmakus();
    }

    public final Danmakus parseMessages(JSONArray data) {
        Danmakus collection = new Danmakus();
        // A null or empty array returns an empty collection rather than null.
        if (data == null || data.length() == 0) return collection;
        int length = data.length();
        for (int i = 0; i < length; i++) {
            // Each record needs time, message, messageId and sendUid. getLong and getString throw
            // JSONException when one is missing, so that record is skipped and the loop goes on.
            // With three records where the second lacks sendUid, two items come back.
            try {
                JSONObject jsonObject = data.getJSONObject(i);
                if (jsonObject != null) {
                    long time = jsonObject.getLong("time");
                    String message = jsonObject.getString("message");
                    //弹幕新增id
                    String messageId = jsonObject.getString("messageId");
                    //发送人UId
                    String sendUid = jsonObject.getString("sendUid");

                    // The factory is read from the inherited danmakuContext, so parse must run
                    // after the parser has received its context. A null item is skipped.
                    BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1, danmakuContext);
                    if (danmaku != null) {
                        danmaku.setTime(time);
                        // Uses the same one-colon rule as DanmakuManager.createDanmakuAt: two
                        // parts with a big-emoji tail get a big emoji span, and everything else
                        // goes through SmileUtils.
                        String[] split = message.split("：");
                        if (split.length == 2 && BigEmojis.isBigEmoji(split[1])) {
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            builder.append(split[0]).append("：")
                                    .append(BigEmojis.buildSpannable(context, split[1]));

                            danmaku.text = builder;
                        } else {
                            danmaku.text = SmileUtils.getSmiledText(context, message);
                        }
                        danmaku.textSize = DimensionUtils.dpToPx(context, 16.0f);
                        danmaku.textColor = Color.parseColor(COLORS[random.nextInt(9)]);
                        // Gives the item the parser's timer.
                        danmaku.setTimer(timer);
                        danmaku.flags = danmakuContext.mGlobalFlagValues;
                        DanmakuTagModel tagModel = new DanmakuTagModel();
                        tagModel.setMessageId(messageId);
                        tagModel.setMessage(message);
                        tagModel.setSendUid(sendUid);
                        // The tag model is attached under key 1, so the id, original text and
                        // sender can be read back from the item.
                        danmaku.setTag(1, tagModel);

                        collection.addItem(danmaku);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return collection;
    }
}
