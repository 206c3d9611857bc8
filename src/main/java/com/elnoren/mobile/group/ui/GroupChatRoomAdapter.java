/*
 * Renders a group chat room as a list where each row shows an optional time header above a text
 * line of the form "sender：content". getView decides whether the header shows by comparing the
 * row's timestamp with the previous message, then ViewHolder.bind draws the line at once with the
 * raw sender uid and starts a profile lookup through UserLoadManager. When the lookup returns for
 * the message the row still holds, the line is rebuilt with the nickname as a clickable
 * PersonClickableSpan that opens that person's profile. The boundMessage field is the state shared
 * between a bind call and its asynchronous callback. ChatTimeUtils groups day-index and
 * five-minute time helpers.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.ChatTimeUtil;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.mine.ProfileIntents;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class GroupChatRoomAdapter extends BaseAdapter {

    public Context context;
    /**
     * Held by reference. setMessages only swaps it, so the ListView shows the new list only after
     * notifyDataSetChanged is called.
     */
    public List<CXIMMessage> messages;

    public GroupChatRoomAdapter(Context context, List<CXIMMessage> datas) {
        this.context = context;
        this.messages = datas;
    }

    public void setMessages(List<CXIMMessage> mDatas) {
        this.messages = mDatas;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView never asks for getItem or getView.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a message when the list is replaced
        // or reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the first body's type code; a message with a null or empty body
        // array maps to type 0.
        if (messages.get(position).getMessageBodys() != null && messages.get(position).getMessageBodys().length > 0) {
            return messages.get(position).getMessageBodys()[0].GetMessageBodyType();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params while leaving the ListView to add the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chatroom_text, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 设置标题时间
        viewHolder.timeView.setText(ChatTimeUtil.formatMessageTime(messages.get(position).getMessageTimestamp(), false));
        // 与前一条消息的时间间隔不小于5分钟时显示时间
        if (position >= 1) {
            boolean isWithinFiveMinutes = ChatTimeUtil.isWithinFiveMinutes(messages.get(position).getMessageTimestamp(), messages.get(position - 1).getMessageTimestamp());
            viewHolder.timeView.setVisibility(isWithinFiveMinutes ? View.GONE : View.VISIBLE);
        } else {
            // The first row has no predecessor to compare with, so its header is always shown.
            viewHolder.timeView.setVisibility(View.VISIBLE);
        }

        // getItem returns null only when the list is null, and bind is skipped then.
        CXIMMessage message = (CXIMMessage) getItem(position);
        if (message != null) {
            viewHolder.bind(message);
        }
        return convertView;
    }

    public class ViewHolder {

        public TextView timeView;
        public TextView contentView;
        /**
         * The message most recently bound to this holder. Each lookup callback compares its own
         * message to this reference to find out whether the row has since been recycled.
         */
        private CXIMMessage boundMessage;

        public ViewHolder(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            contentView = (TextView) itemView.findViewById(R.id.item_tv_content);
        }

        /**
         * Only chat-type messages are rendered. Rows for other types are cleared.
         */
        public void bind(final CXIMMessage message) {
            boundMessage = message;
            if (message.getMessageType() == CXIMDefines.CXMessagetype.MT_Chat) {
                CXIMMessageBody messageBody[] = message.getMessageBodys();
                if (messageBody != null && messageBody.length > 0 && messageBody[0] instanceof CXIMTextMessageBody) {
                    // Only the first body is rendered, and only when it is text.
                    final CXIMTextMessageBody textBody = (CXIMTextMessageBody) messageBody[0];
                    // This first pass labels the line with the raw uid and adds no click span, so
                    // it stays readable but inert until the lookup finishes or if it never does.
                    Spannable span = SmileUtils.getSmiledText(context, textBody.getTextContent());
                    Spannable nickSpan = Spannable.Factory.getInstance().newSpannable(message.getSendUid() + "：");
                    nickSpan.setSpan(new ForegroundColorSpan(0xff80b2f0),
                            0,
                            (message.getSendUid() + "：").length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
                    spanBuilder.append(nickSpan).append(span);
                    contentView.setText(spanBuilder);

                    // A lookup starts on every bind, including each time a recycled row is rebound
                    // while scrolling.
                    UserLoadManager.getInstance(context)
                            .loadPersonByUid("GroupChatRoomAdapter", message.getSendUid(),
                                    new UserLoadManager.PersonLoadListener() {
                                        @Override
                                        public void onNotFound() {

                                        }

                                        @Override
                                        public void onFound(ContactPersonInfo personInfo) {
                                            // Example: a row bound to message A scrolls off and is
                                            // rebound to B before A's lookup returns; boundMessage
                                            // is then B, so A's result is dropped instead of
                                            // overwriting B's text.
                                            if (boundMessage != message) {
                                                return;
                                            }
                                            String nickName = personInfo.getName();
                                            if (TextUtils.isEmpty(nickName)) {
                                                // An empty profile name falls back to the sender
                                                // uid, so the label is never blank.
                                                nickName = message.getSendUid();
                                            }
                                            Spannable span = SmileUtils.getSmiledText(context, textBody.getTextContent());
                                            Spannable nickSpan = Spannable.Factory.getInstance().newSpannable(nickName + "：");
                                            nickSpan.setSpan(new ForegroundColorSpan(0xff80b2f0),
                                                    0,
                                                    (nickName + "：").length(),
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            // The click span covers only the name, not the
                                            // trailing full-width colon. For "Ann" the color span
                                            // covers 0..4 ("Ann：") and the click span covers 0..3.
                                            nickSpan.setSpan(new PersonClickableSpan(personInfo),
                                                    0,
                                                    nickName.length(),
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
                                            // A transparent highlight stops the tapped link from
                                            // flashing the default selection background.
                                            contentView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                                            spanBuilder.append(nickSpan).append(span);
                                            contentView.setText(spanBuilder);
                                            // ClickableSpan receives taps only with
                                            // LinkMovementMethod, which is set only on this second
                                            // pass, so the uid-only label cannot be tapped.
                                            contentView.setMovementMethod(LinkMovementMethod.getInstance());
                                        }
                                    });
                } else {
                    // A chat message whose first body is not text is cleared, so a recycled row
                    // does not keep the previous message's text.
                    contentView.setText("");
                }
            } else {
                contentView.setText("");
            }
        }

    }


    /**
     * Name link that opens the person's profile from the puid and uid captured when the span was
     * built.
     */
    public class PersonClickableSpan extends ClickableSpan {
        public ContactPersonInfo personInfo;

        public PersonClickableSpan(ContactPersonInfo personInfo) {
            this.personInfo = personInfo;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = ProfileIntents.createIntentWithUid(widget.getContext(), personInfo.getPuid(), personInfo.getUid());
            intent.putExtra("showUnit", TextUtils.equals("source", "zhuanti") ? 1 : 0);

            // Checks the adapter's context rather than the widget's. Starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            widget.getContext().startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the color and does not call super, so the link is drawn in the nickname
            // color with no underline.
            ds.setColor(0xff80b2f0);
        }
    }

    public static class ChatTimeUtils {
        public static final long DAY_MILLIS = 3600 * 24 * 1000L;
        public static final int DAY_SECONDS = 3600 * 24;


        public static long dayIndex(long timeMills) {
            // Shifts UTC millis by the local zone offset, then counts whole days. Example: with a
            // +8h offset (28,800,000 ms), 57,600,000 ms gives 86,400,000 / 86,400,000 = local day
            // 1.
            return (timeMills + TimeZone.getDefault().getOffset(timeMills)) / DAY_MILLIS;
        }

        public static boolean isSameDay(final long tm1, final long tm2) {
            long deltaMill = tm1 - tm2;
            if (deltaMill >= DAY_MILLIS || deltaMill <= -DAY_MILLIS) {// 相差至少一天，不是同一天
                return false;
            } else {// 相差不足一天时比较日期序号
                // Two times under a day apart can still fall on different dates. Local 23:59 and
                // 00:01 are two minutes apart but have different indices, so the result is false.
                return dayIndex(tm1) == dayIndex(tm2);
            }
        }

        public static boolean isWithinFiveMinutes(final long tm1, final long tm2) {
            long deltaMill = tm1 - tm2;
            // The sign of the difference matters: any tm1 earlier than tm2 gives a negative delta
            // and returns true. A delta of 299,999 ms returns true and 300,000 ms returns false.
            if (deltaMill < 1000 * 60 * 5) {
                return true;
            }
            return false;
        }

        public static String formatDate(long time) {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between threads. It uses the default zone, and the long is boxed and formatted as
            // epoch millis.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(time);
        }
    }

}
