/*
 * Turns a JSON array of chat messages into danmaku items for the flame danmaku engine. Each
 * element must carry time, message, messageId and sendUid. A message of the form name：bigEmoji is
 * rendered as the name plus a big emoji; any other message gets inline smiley rendering. Each item
 * gets the parser's timer and a tag model that holds the message id, text and sender.
 */
package com.elnoren.mobile.player.danmu;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.live.BigEmojis;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.videoplayer.danmu.DanmakuManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import master.flame.danmaku.danmaku.parser.android.JSONSource;

import master.flame.danmaku.danmaku.model.android.Danmakus;

public class DanmuJsonParser extends BaseDanmakuParser{

    public Context context;

    public DanmuJsonParser(Context context) {
        this.context = context;
    }

    @Override
    public IDanmakus parse() {
        // Only a JSONSource is read; a null source or any other kind of source yields an empty
        // collection.
        if (dataSource != null && dataSource instanceof JSONSource) {
            return parseDanmuArray(((JSONSource) dataSource).data());
        }
        return new Danmakus();
    }

    public final Danmakus parseDanmuArray(JSONArray jsonArray){
        Danmakus danmuCollection = new Danmakus();
        if (jsonArray == null || jsonArray.length() == 0) {
            return danmuCollection;
        }
        int length = jsonArray.length();
        for (int i = 0;i < length; i ++) {
            // A JSONException affects only one element: that element is skipped, is not added, and
            // the rest are still parsed.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    long time = jsonObject.getLong("time");
                    String message = jsonObject.getString("message");
                    String messageId = jsonObject.getString("messageId");
                    String sendUid = jsonObject.getString("sendUid");
                    // The split uses the full-width colon. For example, "Ann：X" gives two parts,
                    // while "Ann：a：b" gives three parts and so takes the smiley branch with the
                    // whole text.
                    String[] split = message.split("：");
                    BaseDanmaku danmaku;

                    if (split.length == 2 && BigEmojis.isBigEmoji(split[1])) {
                        //发消息人名字：“：”后面是大表情，需要解析大表情
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(split[0])
                                .append("：")
                                .append(BigEmojis.buildSpannable(context, split[1]));
                        // The spannable text is assigned again after creation, so the item shows
                        // the rendered emoji span.
                        danmaku = DanmakuManager.createDanmaku(this.danmakuContext, context, builder, time);
                        danmaku.text = builder;//设置解析表情
                    } else {
                        //解析普通表情
                        Spannable span = SmileUtils.getSmiledText(context, message);
                        danmaku = DanmakuManager.createDanmaku(this.danmakuContext, context, span, time);
                        danmaku.text = span;//设置解析表情
                    }
                    // The timer comes from BaseDanmakuParser, so it is only available once the
                    // engine has set it on this parser.
                    danmaku.setTimer(timer);
                    DanmakuTagModel model = new DanmakuTagModel();
                    model.setMessageId(messageId);
                    model.setMessage(message);
                    model.setSendUid(sendUid);
                    //添加弹幕唯一标识
                    danmaku.setTag(1, model);
                    danmuCollection.addItem(danmaku);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return danmuCollection;
    }
}
