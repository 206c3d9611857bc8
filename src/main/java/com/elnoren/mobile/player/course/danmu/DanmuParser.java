/*
 * Turns the JSON produced by DanmuHelper.loadDanmu into renderable danmaku. parse rebuilds a
 * single danmakus collection from the loaded JSONSource each time and resets the timer;
 * DanmuHelper calls it after new data is loaded. Each JSON object becomes one item whose text is a
 * sender-prefixed big emoji, a whole-message big-emoji image, or text with inline smileys, tagged
 * with a DanmakuTagModel that DanmuHelper reads when a danmaku is tapped.
 */
package com.elnoren.mobile.player.course.danmu;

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

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

public class DanmuParser extends BaseDanmakuParser {

    public DanmuParser(Context context) {
        this.context = context;
    }

    public Context context;
    /**
     * Reused across parses: parseMessages clears it first, so earlier items are discarded, and
     * callers holding the returned reference see the change.
     */
    public Danmakus danmakus = new Danmakus();

    @Override
    public IDanmakus parse() {
        // Without a JSON data source the previous collection is returned unchanged.
        if (this.dataSource != null) {
            if (this.dataSource instanceof JSONSource) {
                JSONSource dataSource = (JSONSource) this.dataSource;
                JSONArray array = dataSource.data();
                parseMessages(array);
                timer.update(0);
            }
        }
        return danmakus;
    }

    public final void parseMessages(JSONArray array) {
        danmakus.clear();
        // A missing or empty array leaves the collection empty.
        if (array == null || array.length() == 0) {
            return;
        }
        int len = array.length();
        for (int i = 0; i < len; i++) {
            // Each object is parsed on its own; a missing field throws JSONException, which skips
            // only that object.
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                if (jsonObject != null) {
                    // time is already in milliseconds, converted by loadDanmu.
                    long time = jsonObject.getLong("time");
                    String message = jsonObject.getString("message");
                    final String messageId = jsonObject.getString("messageId");
                    String sendUid = jsonObject.getString("sendUid");
                    BaseDanmaku item = null;
                    // 大表情
                    String[] messages = message.split("：");
                    if (messages.length == 2 && BigEmojis.isBigEmoji(messages[1])) {
                        SpannableStringBuilder label = new SpannableStringBuilder();
                        label.append(messages[0]).append("：").append(BigEmojis.buildSpannable(context, messages[1]));
                        item = DanmakuManager.createDanmaku(this.danmakuContext, context, label, time);
                        item.text = label;
                    } else if (BigEmojiUtils.isEmoji(message)) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(BigEmojiUtils.buildEmojiSpan(context, message));
                        item = DanmakuManager.createDanmaku(this.danmakuContext, context, builder, time);
                        item.text = builder;
                    } else {
                        Spannable content = SmileUtils.getSmiledText(context, message);
                        item = DanmakuManager.createDanmaku(this.danmakuContext, context, content, time);
                        item.text = content;
                    }
                    item.setTimer(timer);
                    DanmakuTagModel model = new DanmakuTagModel();
                    model.setMessageId(messageId);
                    // The tag keeps the raw message text, not the span.
                    model.setMessage(message);
                    model.setSendUid(sendUid);
                    item.setTag(1, model);
                    danmakus.addItem(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
