/*
 * A compound row view that inflates a topic-label layout into itself and fills it with topic
 * summaries. Construction inflates the layout and caches its child views. Afterwards either bind
 * method sets the preview text, the count and the new-topic badge, while hide and show toggle only
 * the inner content view. Taps anywhere on the label go to an OnLabelClickListener set through
 * setOnClickListener. GroupRecentData and its nested LastTopic carry the recent-topic figures
 * through a Parcel, reading fields back in the same order they were written.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.TopicList;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class CourseTopicLabel extends LinearLayout {
    /**
     * View.inflate is given this label as the parent, so it returns the label itself. The click
     * handler set on rootView therefore covers the whole row. contentView is the inner child with
     * id rootView, and hide and show act on that child.
     */
    public View rootView;
    public View contentView;
    public TextView labelText;
    public TextView newTopicText;
    public TextView contentText;
    public TextView countText;
    public RoundedImageView logoImage;

    /**
     * Called from the root click handler. While it is null, taps do nothing.
     */
    public OnLabelClickListener onClickListener;

    public CourseTopicLabel(Context context) {
        this(context, null);
    }

    public CourseTopicLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so the layout is inflated and the fields are filled
     * once per instance, before any setter or bind call can use them.
     */
    public CourseTopicLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        rootView = View.inflate(getContext(), R.layout.student_topic_label, this);
        contentView = findViewById(R.id.rootView);
        labelText = (TextView) findViewById(R.id.tv_label);
        newTopicText = (TextView) findViewById(R.id.tv_class_new_topic);
        contentText = (TextView) findViewById(R.id.tv_content);
        // The preview starts hidden and is shown only when a bind method finds text for it.
        contentText.setVisibility(GONE);
        countText = (TextView) findViewById(R.id.tv_count);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The null check lets the label be tapped before any listener is attached.
                if (onClickListener != null) onClickListener.onLabelClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        logoImage = (RoundedImageView) findViewById(R.id.iv_left);
    }

    public void hide() {
        // Only the inner content view is hidden. The label's own visibility is unchanged.
        contentView.setVisibility(GONE);
    }

    public void show() {
        contentView.setVisibility(VISIBLE);
    }

    public void setLogo(int resId) {
        logoImage.setImageResource(resId);
    }

    /**
     * 绑定课程话题，显示第一条话题的标题或内容
     *
     * @param TL 课程话题数据
     */
    public void bindTopicList(TopicList TL) {
        // A null topic list hides the preview.
        if (TL != null) {
            // The preview is hidden first. If the list is null or empty, or its first item is
            // null, it stays hidden instead of showing text from an earlier bind. Its old text is
            // kept but not visible.
            contentText.setVisibility(GONE);
            String topic = "";
            List<Topic> list = TL.getList();
            if (list != null && !list.isEmpty() && list.get(0) != null) {
                // Only the first topic is used, and its title wins. The content is used only when
                // the title is empty, so a first topic with title "" and content "Hello" shows
                // "Hello".
                if (StringUtils3.isEmpty(list.get(0).getTitle())) {
                    topic = list.get(0).getContent();
                } else {
                    topic = list.get(0).getTitle();
                }
                // The preview becomes visible only when the chosen text is non-empty.
                if (!StringUtils3.isEmpty(topic)) {
                    contentText.setVisibility(VISIBLE);
                    contentText.setText(topic);
                } else {
                    contentText.setVisibility(GONE);
                }
            }
        } else {
            contentText.setVisibility(GONE);
        }
    }

    /**
     * 绑定圈子最近话题数据
     *
     * @param data 数据
     */
    public void bindRecentData(GroupRecentData data) {
        // data must not be null, because its fields are read directly.
        String newtopic = "";
        // A positive newcount builds the badge, so 3 gives "[3条新话题]". Zero or a negative value
        // hides the badge and clears its text.
        if (data.newcount > 0) {
            newtopic = "[" + data.newcount + "条新话题]";
        } else {
            newtopic = "";
        }
        if (!StringUtils3.isEmpty(newtopic)) {
            newTopicText.setVisibility(VISIBLE);
            newTopicText.setText(newtopic);
        } else {
            newTopicText.setVisibility(GONE);
            newTopicText.setText("");
        }
        // The count text is filled only for a positive count. Both branches hide the preview, so
        // it reappears only through the lastTopic check below.
        if (data.count > 0) {
            countText.setText(String.valueOf(data.count));
            contentText.setVisibility(GONE);
        } else {
            contentText.setVisibility(GONE);
            countText.setText("");
        }
        // With no lastTopic, the preview stays hidden from the step above and keeps whatever text
        // it had.
        if (data.lastTopic != null) {
            if (!StringUtils3.isEmpty(data.lastTopic.topicTitle)) {
                String content = data.lastTopic.topicTitle;
                String creater = data.lastTopic.createrName;
                // A creator name that is not blank is put before the title with a colon, so
                // creator "Tom" and title "Week 1" give "Tom:Week 1".
                if (!StringUtils3.isBlank(creater)) {
                    contentText.setText(creater + ":" + content);
                } else {
                    contentText.setText(content);
                }
                contentText.setVisibility(VISIBLE);
            } else {
                contentText.setVisibility(GONE);
                contentText.setText("");
            }
        }
    }

    public void setTvLabel(String label) {
        labelText.setText(label);
    }

    public void setOnClickListener(OnLabelClickListener listener) {
        this.onClickListener = listener;
    }

    public interface OnLabelClickListener {
        void onLabelClick();
    }

    /**
     * Parcelable holder for a group's total topic count, its new-topic count and its most recent
     * topic.
     */
    public static class GroupRecentData implements Parcelable {
        public int count;
        public int newcount;
        public LastTopic lastTopic;

        /**
         * Fields are read in the order writeToParcel writes them: count, newcount, then lastTopic.
         * Changing one side without the other misreads the parcel.
         */
        public GroupRecentData(Parcel in) {
            count = in.readInt();
            newcount = in.readInt();
            // LastTopic's class loader is passed so the nested Parcelable class can be resolved
            // when it is read back.
            lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        }

        public static final Creator<GroupRecentData> CREATOR = new Creator<GroupRecentData>() {
            @Override
            public GroupRecentData createFromParcel(Parcel in) {
                return new GroupRecentData(in);
            }

            @Override
            public GroupRecentData[] newArray(int size) {
                return new GroupRecentData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(count);
            dest.writeInt(newcount);
            dest.writeParcelable(lastTopic, flags);
        }

        /**
         * Parcelable snapshot of the latest topic: creator id, content, title and creator name.
         */
        public static class LastTopic implements Parcelable {
            public String createrPuid;
            public String topicContent;
            public String topicTitle;
            public String createrName;

            /**
             * Strings are read in the same order writeToParcel writes them: creator puid, content,
             * title, creator name.
             */
            public LastTopic(Parcel in) {
                createrPuid = in.readString();
                topicContent = in.readString();
                topicTitle = in.readString();
                createrName = in.readString();
            }

            public static final Creator<LastTopic> CREATOR = new Creator<LastTopic>() {
                @Override
                public LastTopic createFromParcel(Parcel in) {
                    return new LastTopic(in);
                }

                @Override
                public LastTopic[] newArray(int size) {
                    return new LastTopic[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(createrPuid);
                dest.writeString(topicContent);
                dest.writeString(topicTitle);
                dest.writeString(createrName);
            }
        }
    }
}
