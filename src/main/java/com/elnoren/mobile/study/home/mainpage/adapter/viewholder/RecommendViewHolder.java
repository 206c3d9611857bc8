/*
 * Binds one home-feed recommendation to a row whose child views are looked up once in the
 * constructor. bindData first hides every optional part and clears click state, because the type
 * branches only ever turn views on, and a row that is bound again would otherwise keep parts of
 * the previous item. For non-null data it then applies the default avatar shape and name margin
 * and dispatches on the resource type to a chapter, journal, topic or note layout. After that it
 * applies the shared title, summary, read-state colours and thumbnails, and wires the delete
 * button. Every click handler forwards to the inherited recommendListener, and the inherited
 * readChecker decides whether the title and summary take the read colour.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.ResourceInfo;
import com.elnoren.mobile.study.home.mainpage.view.RecommendImageLayout;
import com.elnoren.mobile.webapp.preload.task.NotePreloadTask;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import preload.PreloadManager;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.List;

public class RecommendViewHolder extends AbsHomeRecommendViewHolder {
    public LinearLayout recommendContainer;
    public AppCompatTextView titleView;        // 推荐标题
    public RecommendImageLayout imageLayout; // 推荐图片
    public AppCompatTextView contentView;      // 内容描述
    public ImageView deleteButton;       // 删除按钮
    public View dividerView;        // 底线
    public View topLayout;   // 头像布局
    public RoundedImageView avatarView;    // 头像
    public AppCompatTextView nameView;         // 名字
    public AppCompatTextView infoView;         // 二级内容（学校/在读博士等）
    public AppCompatTextView focusView;        // 关注
    public AppCompatTextView summaryView;        // 简介（摘要）
    public View buttonsLayout; // 底部按钮布局
    public RelativeLayout bottomLayout; //底部布局

    /**
     * initViews is final, so calling it from the constructor cannot reach an override, and every
     * field is set before bindData can run.
     */
    public RecommendViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    public final void initViews() {
        // The casts must match the view types in the row layout, or a ClassCastException follows;
        // an id missing from the layout leaves its field null, and bindData then fails on it.
        recommendContainer = (LinearLayout) itemView.findViewById(R.id.ll_recommend_container);
        titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_title);
        imageLayout = (RecommendImageLayout) itemView.findViewById(R.id.ll_images);
        contentView = (AppCompatTextView) itemView.findViewById(R.id.tv_content);
        deleteButton = (ImageView) itemView.findViewById(R.id.iv_del);
        dividerView = itemView.findViewById(R.id.view_divider);
        topLayout = itemView.findViewById(R.id.ll_top);
        avatarView = (RoundedImageView) itemView.findViewById(R.id.iv_avatar);
        nameView = (AppCompatTextView) itemView.findViewById(R.id.tv_name);
        infoView = (AppCompatTextView) itemView.findViewById(R.id.tv_info);
        focusView = (AppCompatTextView) itemView.findViewById(R.id.tv_focus);
        summaryView = (AppCompatTextView) itemView.findViewById(R.id.tv_summary);
        buttonsLayout = itemView.findViewById(R.id.ll_buttons);
        bottomLayout = (RelativeLayout) itemView.findViewById(R.id.rl_bottom);
    }

    @Override
    public void bindData(RecommendData data) {
        // Hide every optional section first: the branches below only set VISIBLE, so without this
        // a note's buttons or focus badge would stay on a row that is bound again with a topic.
        recommendContainer.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        focusView.setVisibility(View.GONE);
        summaryView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        // setClickable(false) stops an old top-layout handler from firing until a branch calls
        // setOnClickListener again, which makes the view clickable once more; the avatar listener
        // is cleared because only focused notes set it.
        topLayout.setClickable(false);
        avatarView.setOnClickListener(null);
        avatarView.setClickable(false);
        // Default bottom spacing is 28dp high with a 7dp bottom margin; bindButtons replaces it
        // with 38/0/4 for notes.
        setBottomLayoutSize(28, 7, 0);
        // With null data the whole container stays hidden and the delete listener is not rebound.
        if (data == null) {
            return;
        }
        recommendContainer.setVisibility(View.VISIBLE);
        // Default avatar is a 40x40dp circle with the name 15dp to its right; the chapter, journal
        // and note branches may change the shape or the margin afterwards.
        setAvatarStyle(true, 40, 40, 0);
        setTextLeftMargin(nameView, 15);
        bindByType(data);

        // The listener is set again on every bind, so the handler always captures the data
        // currently shown.
        setDeleteClickListener(deleteButton, data);

    }

    /**
     * 最底部的间距
     */
    public final void setBottomLayoutSize(int height, int bottomMargin, int topMargin) {
        // The cast requires bottomLayout to sit in a LinearLayout; dp values become pixels and are
        // truncated by the int cast, for example 28dp at density 1.5 gives 42px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        layoutParams.height = (int) DimensionUtils.dpToPx(bottomLayout.getContext(), height);
        layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(bottomLayout.getContext(), bottomMargin);
        layoutParams.topMargin = (int) DimensionUtils.dpToPx(bottomLayout.getContext(), topMargin);
        bottomLayout.setLayoutParams(layoutParams);
    }

    /**
     * 分别设置不同类型下的布局
     */
    public final void bindByType(RecommendData data) {
        // The type string is compared case-sensitively from the constant side, so a null or
        // unknown type falls to the else branch and shows info2 as plain content.
        if ("CHAPTER".equals(data.getResourceType())) {
            bindChapter(data);
        } else if ("JOUR".equals(data.getResourceType())) {
            bindJournal(data);
        } else if ("TOPIC".equals(data.getResourceType())) {
            bindTopic(data);
        } else if ("NOTE".equals(data.getResourceType())) {
            bindNote(data);
            // Only notes go through reportViewEvent.
            reportViewEvent(data);
        } else  {
            contentView.setText(data.getInfo2());
            contentView.setVisibility(View.VISIBLE);
        }

        // The shared parts run after the type branch, so title, summary and thumbnails are set for
        // every known and unknown type.
        bindCommon(data);
    }

    public final void bindChapter(RecommendData data) {
        topLayout.setVisibility(View.VISIBLE);
        // Scholar style 1 shows the person from the other/info fields; any other value shows the
        // chapter cover beside the special name, 9dp from the avatar.
        if (data.getScholarStyle() == 1) {
            bindScholar(data);
        } else {
            setTextLeftMargin(nameView, 9);
            String url = data.getCover();
            url = ImageUrlUtils.squareUrl(url, 120);
            ImageLoader2.loadImage(topLayout.getContext(), url, avatarView, R.drawable.bg_img_default);

            ResourceInfo resourceInfo = data.getInfo();
            String specialName = "";
            if (resourceInfo != null) {
                specialName = resourceInfo.getSpecial();
            }
            nameView.setText(specialName);
        }
        // Tapping anywhere on the header opens the item through onRecommendItemClick.
        setItemClickListener(topLayout, data);
    }

    public void bindJournal(RecommendData data) {
        topLayout.setVisibility(View.VISIBLE);
        if (data.getScholarStyle() == 1) {
            bindScholar(data);
        } else {
            setTextLeftMargin(nameView, 9);
            // Journals use a 34x45dp rectangle with 2dp corners instead of the 40dp circle set in
            // bindData.
            setAvatarStyle(false, 34, 45, 2);
            ResourceInfo resourceInfo = data.getInfo();
            String jourName = "";
            if (resourceInfo != null) {
                jourName = resourceInfo.getJournal();
            }
            nameView.setText(jourName);

            Resource resource = data.getResource();
            if (resource != null) {
                // The logo and issue line appear only when the contents is a ResWeb with a
                // non-null SourceConfig; otherwise only the journal name is set.
                Object contents = resource.getContents();
                if (contents instanceof ResWeb) {
                    SourceConfig sourceConfig = ((ResWeb) contents).getSourceConfig();
                    if (sourceConfig != null) {
                        String url = sourceConfig.getSubjectLogo();
                        url = ImageUrlUtils.squareUrl(url, 120);
                        ImageLoader2.loadImage(topLayout.getContext(), url, avatarView, R.drawable.bg_img_default);
                        String info = "";
                        // Null year or issue become empty strings, so the joined text never
                        // contains the word null; it still holds the year label and a space
                        // between the two parts.
                        String year = sourceConfig.getYear() == null ? "" : sourceConfig.getYear();
                        String issue = sourceConfig.getIssue() == null ? "" : sourceConfig.getIssue();
                        info = year + infoView.getContext().getString(R.string.string_commen_year) + " " + issue;
                        // The info line stays hidden unless the joined string is non-blank.
                        if (!CommonUtils2.isBlank(info)) {
                            infoView.setText(info);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        setItemClickListener(topLayout, data);
    }

    public final void setTextLeftMargin(TextView textView, float dp) {
        // The cast requires the text view to sit in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.leftMargin = (int) DimensionUtils.dpToPx(textView.getContext(), dp);
        textView.setLayoutParams(layoutParams);
    }

    public final void bindTopic(RecommendData data) {
        topLayout.setVisibility(View.VISIBLE);
        // Topics always show the cover and the group name; there is no scholar branch for them.
        String url = data.getCover();
        url = ImageUrlUtils.squareUrl(url, 120);
        ImageLoader2.loadImage(topLayout.getContext(), url, avatarView, R.drawable.bg_img_default);

        ResourceInfo resourceInfo = data.getInfo();
        String groupName = "";
        if (resourceInfo != null) {
            groupName = resourceInfo.getGroup();
        }
        nameView.setText(groupName);
    }

    public final void bindNote(RecommendData data) {
        // Notes keep the 40x40dp size from bindData but use a square avatar with 4dp corners;
        // bindScholar does not change the shape.
        avatarView.setOval(false);
        avatarView.setCornerRadius(DimensionUtils.dpToPx(avatarView.getContext(), 4));
        OtherInfo other = data.getOther();
        // The author header appears only when isFocus is non-blank and exactly "1"; any other
        // value leaves the header hidden, yet the buttons below are still bound.
        if (other != null && !CommonUtils2.isBlank(other.getIsFocus())) {
            if (other.getIsFocus().equals("1")) {
                if (data.getScholarStyle() == 1) {
                    bindScholar(data);  //绑定作者
                } else {
                    String url = other.getAvatar();
                    url = ImageUrlUtils.squareUrl(url, 120);
                    ImageLoader2.loadImage(topLayout.getContext(), url, avatarView, R.drawable.bg_img_default);
                    String authorNames = "";
                    if (data.getInfo() != null) {
                        authorNames = data.getInfo().getAuthor();
                    }
                    nameView.setText(authorNames); //绑定人名

                    String name = "";
                    if (data.getInfo() == null) {
                        name = "";
                    } else {
                        // For non-scholar notes, field2 carries the short profile line shown under
                        // the author name.
                        name = data.getInfo().getField2();
                    }
                    if (!CommonUtils2.isBlank(name)) {
                        infoView.setText(name); //绑定个人简介
                        infoView.setVisibility(View.VISIBLE);
                    }
                    setCreatorClickListener(avatarView, data);

                    //判断推荐是否关注
                    boolean isFriend = PersonGroupDataManager.getInstance(topLayout.getContext()).isFriendByPuid(data.getCreatorPuid() + "");
                    int existPuid = isFriend == true ? 1 : 0;
                    //判断是否有关注
                    if (existPuid == 1) {
                        focusView.setText(topLayout.getContext().getString(R.string.user_Focused)); //绑定关注样式
                        // Followed creators get grey text on the "yes" background; the others get
                        // "+" plus the follow label in blue on the "no" background.
                        focusView.setTextColor(Color.parseColor("#CCCCCC"));
                        focusView.setBackgroundResource(R.drawable.bg_home_focus_yes);
                    } else {
                        focusView.setText("+" + topLayout.getContext().getString(R.string.user_unFocus)); //绑定关注样式
                        focusView.setTextColor(Color.parseColor("#0099FF"));
                        focusView.setBackgroundResource(R.drawable.bg_home_focus_no);
                    }
                    focusView.setVisibility(View.VISIBLE);
                    setFocusClickListener(data, existPuid);
                }
                // The header is shown for both the scholar and the plain author layout once
                // isFocus is "1".
                topLayout.setVisibility(View.VISIBLE);
            }
        }
        bindButtons(data);
    }

    public final void bindScholar(RecommendData data) {
        //设置学者style
        OtherInfo otherInfo = data.getOther();
        // A missing OtherInfo gives an empty URL to squareUrl and the loader; field1 supplies the
        // name and field2 the profile line.
        String url = otherInfo == null ? "" : otherInfo.getAvatar(); //头像
        url = ImageUrlUtils.squareUrl(url, 120);
        ImageLoader2.loadImage(topLayout.getContext(), url, avatarView, R.drawable.bg_img_default);
        ResourceInfo resourceInfo = data.getInfo();
        String authorNames = resourceInfo == null ? "" : resourceInfo.getField1();//人名
        String info = resourceInfo == null ? "" : resourceInfo.getField2();//简介信息
        nameView.setText(authorNames);
        // The profile line is shown only when non-blank, so scholars without an intro show the
        // name alone.
        if (!CommonUtils2.isBlank(info)) {
            infoView.setText(info);
            infoView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindButtons(RecommendData data) {
        // Notes get a taller 38dp bottom area with a 4dp top margin and no bottom margin, to fit
        // the button row.
        setBottomLayoutSize(38, 0, 4);
        TextView textView1 = (TextView) buttonsLayout.findViewById(R.id.tv_btn1);
        TextView textView2 = (TextView) buttonsLayout.findViewById(R.id.tv_btn2);
        ImageView imageLike = (ImageView) buttonsLayout.findViewById(R.id.iv_btn2);
        // Counts are turned into text by concatenation, so a count of 0 shows as "0".
        String replayCount = data.getReplyCount() + "";
        String nowPraiseCount = data.getPraiseCount() + "";
        textView1.setText(replayCount);
        textView2.setText(nowPraiseCount);
        // The outline icon shows for PRAISE_NO and the filled icon for any other praise value.
        imageLike.setImageResource(data.getIsPraise() == RecommendData.PRAISE_NO ? R.drawable.ic_main_recommend_prise : R.drawable.ic_main_recommend_prised);
        buttonsLayout.setVisibility(View.VISIBLE);
        // The reply area forwards to onRecommendLongClick, the praise area to onRecommendShow and
        // the third area to onRecommendMoreClick; each is set again on every note bind with the
        // current data.
        buttonsLayout.findViewById(R.id.rl_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler body is bracketed by the instrumentation enter and exit calls, and
                // the exit call runs even when no listener is attached.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (recommendListener != null) {
                    recommendListener.onRecommendLongClick(data);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        buttonsLayout.findViewById(R.id.rl_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (recommendListener != null) {
                    recommendListener.onRecommendShow(data);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        buttonsLayout.findViewById(R.id.rl_btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (recommendListener != null) {
                    recommendListener.onRecommendMoreClick(data);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void bindCommon(RecommendData data) {
        // Read-state colours are applied before the text so the title and summary take the colour
        // chosen for this item.
        applyHighlight(data);
        titleView.setText(data.getTitle());
        // The summary is shown only when non-blank; otherwise it stays hidden from the reset in
        // bindData.
        if (!CommonUtils2.isBlank(data.getSummary())) {
            summaryView.setText(data.getSummary());
            summaryView.setVisibility(View.VISIBLE);
        }
        bindThumbs(data);
    }

    public final void reportViewEvent(RecommendData data) {
        // Nothing is submitted when the current account puid is blank, or when the note's creator
        // is the current user; otherwise a NotePreloadTask for the resource id is queued.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (CommonUtils2.isNotBlank(puid)) {
            if (StringUtils3.isEqual(data.getCreatorPuid() + "", puid)) {
                return;
            }
            PreloadManager.getInstance().submitTask(new NotePreloadTask(data.getResourceId(), 0, false));
        }
    }

    public final void applyHighlight(RecommendData data) {
        // Without a readChecker the colours are left as they already are on the views.
        if (readChecker != null) {
            boolean looked = readChecker.isRead(data);
            // Read items use home_color_looked for both texts; unread items use home_color_title
            // for the title and home_color_content for the summary.
            int titleColor = titleView.getContext().getResources().getColor(looked ? R.color.home_color_looked : R.color.home_color_title);
            titleView.setTextColor(titleColor);
            int summaryColor = summaryView.getContext().getResources().getColor(looked ? R.color.home_color_looked : R.color.home_color_content);
            summaryView.setTextColor(summaryColor);
        }
    }

    public final void setAvatarStyle(boolean oval, int widthDp, int heightDp, int radiusDp) {
        // 设置尺寸
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        layoutParams.width = (int) DimensionUtils.dpToPx(avatarView.getContext(), widthDp);
        layoutParams.height = (int) DimensionUtils.dpToPx(avatarView.getContext(), heightDp);
        avatarView.setLayoutParams(layoutParams);

        // 设置形状
        avatarView.setOval(oval);
        // The corner radius is applied only to non-oval avatars; for an oval the radius argument
        // is ignored.
        if (!oval) {
            avatarView.setCornerRadius(DimensionUtils.dpToPx(avatarView.getContext(), radiusDp));
        }
    }

    public final void bindThumbs(RecommendData data) {
        // A null or empty thumbnail list hides the image strip.
        if (data.getThumb() == null || data.getThumb().isEmpty()) {
            imageLayout.setVisibility(View.GONE);
        } else {
            List<String> list = data.getThumb();
            // At most the first three thumbnails are passed on, so a list of five shows the first
            // three; subList is a view over the original list.
            if (list.size() > 3) {
                list = list.subList(0, 3);
            }
            imageLayout.setImages(list, data.getStyleType());
        }
    }

    public final void setCreatorClickListener(View view, final RecommendData data) {
        // A creator puid of 0 means no creator link; bindData has already cleared any listener
        // left on a reused row.
        if (data.getCreatorPuid() == 0) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (recommendListener != null) {
                    // The creator puid is passed as text, not as the whole item.
                    recommendListener.onRecommendLinkClick(data.getCreatorPuid() + "");
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }



    public final void setItemClickListener(View view, final RecommendData data) {
        // The item listener passes the whole RecommendData to onRecommendItemClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (recommendListener != null) {
                    recommendListener.onRecommendItemClick(data);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void setFocusClickListener(final RecommendData data, final int focusMark) {
        focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (recommendListener != null) {
                    // focusMark is the existPuid computed at bind time, 1 when followed and 0 when
                    // not, so a change made later is seen only after the row is bound again.
                    recommendListener.onRecommendChildClick(data, focusMark);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void setDeleteClickListener(View view, final RecommendData data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (recommendListener != null) {
                    // The clicked delete view is passed along with the data to
                    // onRecommendViewClick.
                    recommendListener.onRecommendViewClick(view, data);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


}
