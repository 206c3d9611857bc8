/*
 * Renders attachments of types 3 to 6 either as a whole-subject card or as a chapter card with a
 * colored source line, and opens the matching content when tapped. initLayout inflates the layout
 * straight into this view, and bindViews caches the children of both cards, so setAttachment only
 * toggles which card is visible and fills it in. Tapping a subject card, or a chapter card's
 * source line, goes to openSubject. openSubject prefers ResourceOpener with a Resource from
 * buildResource and otherwise falls back to a web viewer. Tapping a chapter card goes to
 * openChapter. buildCoverUrl sizes logo URLs to a 68dp-wide target.
 */
package com.elnoren.mobile.group;

import url.UrlBuilder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import org.json.JSONObject;

import app.util4.ImageUrlUtils;
import app.content.GsonHolder;

public class ViewAttachmentSubject extends ViewAttachment {

    /** 专辑*/
    public RelativeLayout subjectLayout;
    /** 卡片 */
    public TextView cardTitle;
    /** 小图标 */
    public CircleImageView subjectIcon;
    /** 专辑标题 */
    public TextView subjectTitle;
    /** 专辑作者 */
    public TextView subjectAuthor;

    /** 章节*/
    public RelativeLayout chapterLayout;
    /** 章节标题 */
    public TextView chapterTitle;
    /** 章节小图标 */
    public CircleImageView chapterIcon;
    /** 章节描述 */
    public TextView chapterDescription;
    /** 来源*/
    public TextView chapterSource;

    /** 内容容器*/
    public View rlcontainer;

    /** 打开分享资源帮助类 */
    public ResourceOpener resourceHelper = new ResourceOpener();

    /**
     * class constructor specifying the object's display context
     *
     * @param context
     */
    public ViewAttachmentSubject(Context context) {
        super(context);
        initLayout();
    }

    public ViewAttachmentSubject(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public void initLayout() {
        // With attachToRoot set to true, inflate returns this view itself, so containerView is the
        // whole widget and hiding it hides everything. The XML root's attributes merge into this
        // view, so no extra layout params are added.
        containerView = LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_subject, this, true);
        bindViews(containerView);
    }

    @Override
    public void setAttachment(final Attachment attachment, final boolean clickable) {

        // Only types 3 to 6 count as valid. Any other type, a null attachment or missing subject
        // data takes the else branch, which hides the view and clears the listeners on both the
        // container and the source line.
        boolean valid = false;
        if (attachment != null) {
            int attachmentType = attachment.getAttachmentType();
            switch (attachmentType) {
                case 3:// 专题
                case 4:// 报纸
                case 5:// 网络阅读
                case 6:// 期刊
                    valid = true;
                    break;
            }
        }


        if (attachment != null && valid && attachment.getAtt_subject() != null) {
            AttSubject att_subject = attachment.getAtt_subject();
            containerView.setVisibility(View.VISIBLE);
            // Category 0 shows the subject card, and any other category value shows the chapter
            // card.
            if (att_subject.getCategory() == 0) {
                // 专辑
                subjectLayout.setVisibility(View.VISIBLE);
                chapterLayout.setVisibility(View.GONE);

                cardTitle.setText(att_subject.getCategoryName());

                // An empty logo hides the icon. Otherwise the URL is resized by buildCoverUrl
                // before it is loaded.
                if (StringUtils3.isEmpty(att_subject.getSubjectLogo())) {
                    subjectIcon.setVisibility(View.GONE);
                } else {
                    String cover = buildCoverUrl(att_subject.getSubjectLogo());
                    ImageLoader2.loadImage(getContext(), cover, subjectIcon, R.drawable.ic_default_image);
                    subjectIcon.setVisibility(View.VISIBLE);
                }

                subjectTitle.setText(att_subject.getSubjectTitle());

                subjectAuthor.setText(att_subject.getSubjectDescription());
                if (clickable) {
                    containerView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSubject(attachment);
                        }
                    });

                    containerView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (longClickListener != null) {
                                longClickListener.onContentLongClick();
                            }
                            // Returning true consumes the long press, so the click handler does
                            // not also run.
                            return true;
                        }
                    });

                }

            } else {
                // 章节
                subjectLayout.setVisibility(View.GONE);
                chapterLayout.setVisibility(View.VISIBLE);

                chapterTitle.setText(att_subject.getChapterTitle());

                if (StringUtils3.isEmpty(att_subject.getChapterLogo())) {
                    chapterIcon.setVisibility(View.GONE);
                } else {
                    String cover = buildCoverUrl(att_subject.getChapterLogo());
                    ImageLoader2.loadImage(getContext(), cover, chapterIcon, R.drawable.ic_default_image);
                    chapterIcon.setVisibility(View.VISIBLE);
                }

                chapterDescription.setText(att_subject.getChapterDescription());

                // The source line is the three-character prefix plus one of two things. If the
                // subject title is not empty, the title is added in book-title brackets. Otherwise
                // a bracketed type label is chosen from the attachment type, and because only
                // types 3 to 6 reach this point, one label always applies.
                String subjectTitle = "来自-";

                if (!StringUtils3.isEmpty(att_subject.getSubjectTitle())) {
                    subjectTitle += "《" + att_subject.getSubjectTitle() + "》";
                } else if (attachment.getAttachmentType() == 3) {
                    subjectTitle += "[专题]";
                } else if (attachment.getAttachmentType() == 6) {
                    subjectTitle += "[期刊]";
                } else if (attachment.getAttachmentType() == 4) {
                    subjectTitle += "[报纸]";
                } else if (attachment.getAttachmentType() == 5) {
                    subjectTitle += "[网络阅读]";
                }
                SpannableString spannableString = new SpannableString(subjectTitle);
                // Offsets 0 to 3 cover exactly the prefix, which is painted gray, and the rest up
                // to the end of the string is painted blue. For example, the label "[专题]" gives a
                // total length of 7, so the blue span runs from 3 to 7.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, subjectTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                chapterSource.setVisibility(View.VISIBLE);
                chapterSource.setText(spannableString);

                // In chapter mode the whole card opens the chapter, while the source line opens
                // the parent subject. Both handle a long press the same way.
                if (clickable) {
                    containerView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openChapter(attachment);
                        }
                    });

                    containerView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (longClickListener != null) {
                                longClickListener.onContentLongClick();
                            }
                            return true;
                        }
                    });

                    chapterSource.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSubject(attachment);
                        }
                    });

                    chapterSource.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (longClickListener != null) {
                                longClickListener.onContentLongClick();
                            }
                            return true;
                        }
                    });

                }
            }
        } else {
            containerView.setVisibility(View.GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);

            // The source line's listeners are cleared too, because an earlier chapter binding may
            // have set them.
            chapterSource.setOnClickListener(null);
            chapterSource.setOnLongClickListener(null);
        }
    }

    /**
     * 获取容器视图
     * @return
     */
    public View getRlcontainer() {
        return rlcontainer;
    }

    /**
     * Recolors both cards at once, whichever one is visible, so it can run before or after
     * setAttachment.
     */
    public void applyTheme(){
        rlcontainer.setBackgroundResource(NightModeHelper.getSkinResId(getContext(), R.drawable.bg_circle_border_ff0099ff));
        cardTitle.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.CommentTextColor));
        subjectAuthor.setTextColor(NightModeHelper.getSkinColor(getContext(),R.color.CommentTextColor2));
        chapterTitle.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.textcolor_black));
        subjectTitle.setTextColor(NightModeHelper.getSkinColor(getContext(),R.color.textcolor_black));
        chapterDescription.setTextColor(NightModeHelper.getSkinColor(getContext(),R.color.CommentTextColor2));
    }

    /**
     * Returns the input unchanged when it is empty. Otherwise it targets a width of 68dp in pixels
     * and keeps the aspect ratio from the URL's rw and rh query values when both are nonzero.
     */
    public final String buildCoverUrl(String cover) {
        if (!StringUtils3.isEmpty(cover)) {
            // For example, on a screen where 68dp is 204px and the URL carries rw=600 and rh=800,
            // ch becomes 800*204/600 = 272, so the request is 204 by 272. Without both values, the
            // request is a square 204 by 204.
            int px = (int) DimensionUtils.dpToPx(getContext(), 68.0F);
            int rw = 0;
            int rh = 0;

            // A non-numeric rw or rh is caught here. Any value already parsed is kept and the
            // other stays 0, which makes the size invalid and falls back to a square.
            try {
                String widthStr = UrlBuilder.getParam(cover, "rw", "");
                if (!StringUtils3.isEmpty(widthStr)) {
                    rw = Integer.parseInt(widthStr);
                }

                String heightStr = UrlBuilder.getParam(cover, "rh", "");
                if (!StringUtils3.isEmpty(heightStr)) {
                    rh = Integer.parseInt(heightStr);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean validSize = rw != 0 && rh != 0;

            int cw = px;
            int ch = cw;

            if (validSize) {
                // Multiplying before dividing keeps precision in integer math, and the division
                // truncates toward zero.
                ch = rh * cw / rw;
                ch = Math.round(ch);
            }
            cover = ImageUrlUtils.shapedUrl(cover, cw, ch, 1);
        }

        return cover;
    }


    /**
     * Returns null for types outside 3 to 6 and for missing subject data. It also returns null
     * when any step in the try block throws, such as absent settings or an otherConfig that is not
     * valid JSON.
     */
    public final Resource buildResource(Attachment attachment) {
        int attachmentType = attachment.getAttachmentType();
        switch (attachmentType) {
            case 3: // 专题
            case 4: // 报纸
            case 5: // 网络阅读
            case 6: // 期刊
                break;
            default:
                return null;
        }
        AttSubject att_subject = attachment.getAtt_subject();
        if (att_subject == null) {
            return null;
        }
        try {
            Resource resource = new Resource();
            // Types 6, 4 and 5 each get their own catalog id and name, and type 3 falls through to
            // the last branch.
            if (attachment.getAttachmentType() == 6) {
                // 期刊
                resource.setCataid("100000006");
                resource.setCataName("期刊");
            } else if (attachment.getAttachmentType() == 4) {
                // 报纸
                resource.setCataid("100000005");
                resource.setCataName("报纸");
            } else if (attachment.getAttachmentType() == 5) {
                // 网络阅读
                resource.setCataid("100000008");
                resource.setCataName("网络阅读");
            } else {
                // 专题
                resource.setCataid("100000001");
                resource.setCataName("专题");
            }

            // The resource key is the settings aid. The content is the settings object serialized
            // by Gson and then parsed again so it can be edited as JSON.
            resource.setKey(att_subject.getSettings().getAid());
            String json = GsonHolder.gson().toJson(att_subject.getSettings());

            JSONObject resourceJson = new JSONObject(json);
            String otherConfig = att_subject.getSettings().getOtherConfig();
            // Gson writes otherConfig as a plain string. Here it is replaced by the parsed object
            // so the content nests it as JSON, or it is dropped entirely when empty.
            if (StringUtils3.isEmpty(otherConfig)) {
                resourceJson.remove("otherConfig");
            } else {
                resourceJson.put("otherConfig", new JSONObject(otherConfig));
            }

            resource.setContent(resourceJson.toString());
            return resource;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the chapter link in the common web viewer with the chapter title, the settings'
     * client-tool value as stored, and the close-button flag set to 1. Taps that
     * CommonUtils.isFastClick flags are ignored, and so are subjects without settings.
     */
    public final void openChapter(final Attachment attachment) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        AttSubject att_subject = attachment.getAtt_subject();
        if (att_subject == null || att_subject.getSettings() == null) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(att_subject.getChapterLink());
        params.setTitle(att_subject.getChapterTitle());
        params.setUseClientTool(att_subject.getSettings().getUseClientTool());
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        getContext().startActivity(intent);
    }

    /**
     * Uses ResourceOpener only when the type is not 4, the settings carry both an aid and an app
     * URL, and the context is an Activity. Every other case opens the subject link in the web
     * viewer.
     */
    public final void openSubject(final Attachment attachment) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        AttSubject att_subject = attachment.getAtt_subject();
        if (att_subject == null || att_subject.getSettings() == null) {
            return;
        }

        if (attachment.getAttachmentType() != 4// 报纸
                // 通用参数
                && !StringUtils3.isEmpty(att_subject.getSettings().getAid())
                && !StringUtils3.isEmpty(att_subject.getSettings().getAppurl())
                // 在Acitivty中执行
                && getContext() instanceof Activity) {
            // 通用参数
            Resource resource = buildResource(attachment);
            resourceHelper.openWithLoginCheck(getContext(), null, resource);
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(att_subject.getSubjectLink());
        params.setTitle(att_subject.getSubjectTitle());
        int useClientTool = att_subject.getSettings().getUseClientTool();
        // A client-tool value of 0 is replaced by 2 here. openChapter, by contrast, passes the
        // stored value through unchanged.
        if (useClientTool == 0) {
            useClientTool = 2;
        }
        params.setUseClientTool(useClientTool);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        getContext().startActivity(intent);
    }

    /**
     * Binds the views of both cards up front, so switching category on a rebind only changes
     * visibility.
     */
    public final void bindViews(View container) {
        subjectLayout = container.findViewById(R.id.rlSubject);
        cardTitle = container.findViewById(R.id.tvCardTitle);
        subjectIcon = container.findViewById(R.id.ivSubjectIcon);
        subjectTitle = container.findViewById(R.id.tvSubjectTitle);
        subjectAuthor = container.findViewById(R.id.tvSubjectAuthor);

        chapterLayout = container.findViewById(R.id.rlChapter);
        chapterTitle = container.findViewById(R.id.tvChapterTitle);
        chapterIcon = container.findViewById(R.id.ivChapterIcon);
        chapterDescription = container.findViewById(R.id.tvChapterDescription);
        chapterSource = container.findViewById(R.id.tvChapterSource);
        rlcontainer = container.findViewById(R.id.rlcontainer);
    }

    /**
     * List mode paints the content container opaque white (0xffffffff), and other modes keep the
     * layout's background. applyTheme later sets a background resource on the same view, so
     * whichever runs last decides the background.
     */
    @Override
    public void setFrom(int from) {
        super.setFrom(from);
        if (from == CommonConstants.FROM_LIST) {
            rlcontainer.setBackgroundColor(0xffffffff);
        }
    }
}
