/*
 * Binds a list of mentions to list rows. Each row shows the mention's creator, time and facility,
 * its text with the mentioned names coloured, its first image, a quoted reply or source item, and
 * a clickable source label. getView inflates a row or reuses one, caches its child views in a
 * ViewHolder, then calls bindReadStatus, bindContent, bindReplyInfo and bindSource in turn. An at
 * type of 0 is read as 1, and types 1, 2 and 3 select the circle/topic, notebook/note or notice
 * paths. Taps open a profile, the image viewer, a group, a note list or the notice list, adding
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class AtMeAdapter extends ArrayAdapter<AtMe> {
    /**
     * Row layout passed to the ArrayAdapter constructor and inflated by getView; it is static, so
     * every instance shares it.
     */
    public static int itemLayoutId = R.layout.item_at_me;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * Context the adapter was built with; it starts every activity launched from a row and decides
     * whether FLAG_ACTIVITY_NEW_TASK is needed.
     */
    public Context context;
    public LayoutInflater inflater;

    /**
     * Keeps the context both in the base adapter and in the context field, and builds the inflater
     * once for all rows.
     */
    public AtMeAdapter(Context context, List<AtMe> objects) {
        super(context, itemLayoutId, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Appends to list every start position of key in text, ignoring case and ignoring spaces in
     * key, and returns that same list. The search restarts one character after each hit, so
     * overlapping hits all count: "aaa" with key "aa" gives 0 and 1.
     */
    public static List<Integer> findAllIndices(String text, String key, int index, List<Integer> list) {
        String tmpKey;
        String tmpStr;
        // Spaces are stripped from the key but not from the text, so the key "a b" becomes "AB"
        // and finds nothing in the text "a b".
        tmpKey = key.replaceAll(" ", "");
        tmpKey = tmpKey.toUpperCase();
        tmpStr = text.toUpperCase();
        int i = tmpStr.indexOf(tmpKey, index);
        if (i >= 0) {
            list.add(i);
        }
        // The search stops when there is no hit or when the hit is on the last character, since no
        // later start is possible; each recursive call passes the already upper-cased text and
        // key.
        if (i >= 0 && i != text.length() - 1) {
            return findAllIndices(tmpStr, tmpKey, i + 1, list);
        }
        return list;
    }

    /**
     * Colours every case-insensitive match of keyWord in text on the given spannable and returns
     * it. A null text is treated as empty. An empty keyWord returns the spannable unchanged. The
     * spans use the keyword's length without spaces, so the positions must come from a string
     * laid out like the one the spannable wraps.
     */
    public final SpannableString highlightKeyword(String text, String keyWord, SpannableString spannableString) {
        // A null text becomes empty, so the search below finds no hit and no span is set.
        if (text == null) {
            text = "";
        }
        if (StringUtils3.isEmpty(keyWord)) {
            return spannableString;
        }
        String keyWordUpper = keyWord.toUpperCase();
        String textUpper = text.toUpperCase();
        List<Integer> spanindex = new ArrayList<>();
        // The search runs on upper-cased copies, and the positions it returns are used directly as
        // span starts on the spannable.
        findAllIndices(textUpper, keyWordUpper, 0, spanindex);
        for (int i : spanindex) {
            // Each hit spans the keyword length without spaces, matching how findAllIndices
            // compared it; for the keyword "ab cd" each span is 4 characters long from its hit.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), i, i + keyWordUpper.replaceAll(" ", "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Opens the viewer on the full image URLs from getImgUrl, starting at index, while rows show
     * the thumbnails from getLitimg; a null or empty list does nothing.
     */
    public final void showImageViewer(List<TopicImage> images, int index) {
        if (images == null || images.isEmpty()) {
            return;
        }
        ArrayList<String> imageList = new ArrayList<>();
        for (TopicImage image : images) {
            imageList.add(image.getImgUrl());
        }
        TopicImageViewerActivity.openUrlsFromContext(context, imageList, index);
    }

    /**
     * Builds a profile intent with uid passed as a string; starting an activity from a
     * non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public final void openUserProfile(int uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, "" + uid);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no view to reuse; its child views are looked up
        // once and stored in the view's tag, so reused rows skip findViewById.
        if (view == null) {
            // With a null parent, the row root gets no layout params from the XML.
            view = inflater.inflate(itemLayoutId, null);
            holder = new ViewHolder();
            holder.avatarView = (CircleImageView) view.findViewById(R.id.ivAvatar);
            holder.authorView = (TextView) view.findViewById(R.id.tvAuthor);
            holder.publishTimeView = (TextView) view.findViewById(R.id.tvPublishTime);
            holder.organizationView = (TextView) view.findViewById(R.id.tvOrganization);
            holder.atMeLayout = (RelativeLayout) view.findViewById(R.id.rlAtMe);
            holder.atContentView = (TextView) view.findViewById(R.id.tvAtContent);
            holder.atImageLayout = (RelativeLayout) view.findViewById(R.id.rlAtImage);
            holder.atImageView = (ImageView) view.findViewById(R.id.ivAtImage);
            holder.atUsersView = (TextView) view.findViewById(R.id.tvAtUsers);

            holder.replyLayout = (RelativeLayout) view.findViewById(R.id.rlReply);
            holder.replyContentView = (TextView) view.findViewById(R.id.tvReplyContent);
            holder.replyImageLayout = (RelativeLayout) view.findViewById(R.id.rlReplyImage);
            holder.replyImageView = (ImageView) view.findViewById(R.id.ivReplyImage);
            holder.replyImageAuthView = (TextView) view.findViewById(R.id.tvReplyImageAuth);
            holder.groupView = (TextView) view.findViewById(R.id.tvGroup);
            holder.readStatusLayout = (RelativeLayout) view.findViewById(R.id.rlReadStatus);
            view.setTag(holder);
        } else {
            // A reused row keeps whatever the previous item set, which is why each bind step below
            // sets visibility on both branches and sets its click listeners again.
            holder = (ViewHolder) view.getTag();
        }

        final AtMe atMe = getItem(position);
        bindReadStatus(holder, atMe);
        // An at type of 0 is read as 1; the same mapping is repeated in bindSource, its click
        // handler and bindReplyInfo, so all four must change together.
        int atType = atMe.getAtType();
        if (atType == 0) {
            atType = 1;
        }
        int userId = 0;
        String userName = "";
        String iconUrl = null;
        // All three known types read the same creator fields; any other type leaves id 0, an empty
        // name and a null icon URL, which is passed to loadImage with the default head-portrait
        // drawable.
        if (atType == 1) {
            userId = atMe.getCreater_id();
            iconUrl = atMe.getPhoto();
            userName = atMe.getCreater_name();
        } else if (atType == 2) {
            userId = atMe.getCreater_id();
            iconUrl = atMe.getPhoto();
            userName = atMe.getCreater_name();
        } else if (atType == 3) {
            userId = atMe.getCreater_id();
            iconUrl = atMe.getPhoto();
            userName = atMe.getCreater_name();
        }

        ImageLoader2.loadImage(context, iconUrl, holder.avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        // Copied to a final local so both click listeners can capture it; the avatar and the name
        // each open this creator's profile.
        final int creatorId = userId;
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openUserProfile(creatorId);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.authorView.setText(userName);
        holder.authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openUserProfile(creatorId);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.organizationView.setText(atMe.getCreaterFacility());
        // The creation time is turned into display text by ImageLoader2.formatTime.
        holder.publishTimeView.setText(ImageLoader2.formatTime(atMe.getCreate_time()));
        bindContent(holder, atMe);
        bindReplyInfo(holder, atMe);
        bindSource(holder, atMe);
        return view;
    }


    /**
     * Fills the mention text and the first-image area. The text is made grey, then
     * highlightKeyword colours each mentioned user's name blue, called once per user on the same
     * spannable. The image area shows only the first image's thumbnail, and a tap opens the whole
     * list from the first image. The @-names line is filled only when the content is empty, so the
     * names still appear next to an image when there is no text to colour them in.
     */
    public final void bindContent(ViewHolder holder, final AtMe atMe) {
        if (!StringUtils3.isBlank(atMe.getContent())) {
            String atMes = atMe.getContent();
            if (atMes == null) {
                atMes = "";
            }
            SpannableString spannableString = new SpannableString(atMes);
            // The grey span covers the whole text first; each name span is added after it.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")), 0, atMes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (atMe.getUsers() != null) {
                for (User4AtMe u : atMe.getUsers()) {
                    spannableString = highlightKeyword(atMes, u.getName(), spannableString);
                }
            }
            holder.atContentView.setText(spannableString);
            holder.atContentView.setVisibility(View.VISIBLE);
        } else {
            holder.atContentView.setText("");
            holder.atContentView.setVisibility(View.GONE);
        }

        if (atMe.getImg_data() != null && !atMe.getImg_data().isEmpty()) {
            TopicImage image = atMe.getImg_data().get(0);
            ImageLoader2.loadImage(context, image.getLitimg(), holder.atImageView, R.drawable.ic_default_image);
            List<User4AtMe> users = atMe.getUsers();
            // Joins each mentioned name as "@name " with a trailing space, so users A and B give
            // "@A @B "; a null name becomes "@ ".
            String at = "";
            for (int i = 0; users != null && i < users.size(); i++) {
                String name = users.get(i).getName();
                if (name == null) {
                    name = "";
                }
                at += "@" + name + " ";
            }
            if (StringUtils3.isEmpty(atMe.getContent())) {
                holder.atUsersView.setText(at);
            } else {
                holder.atUsersView.setText("");
            }
            holder.atImageLayout.setVisibility(View.VISIBLE);
            // The listener reads atMe's image list at tap time and opens it at index 0.
            holder.atImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    showImageViewer(atMe.getImg_data(), 0);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            holder.atImageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the "来自 " label followed by the source: the circle name for type 1, the notebook name
     * for type 2, and the fixed word "通知" for type 3; any other type gives the prefix alone. The
     * three-character prefix is grey and the rest blue, so for a circle named "abc" characters 0–3
     * are grey and 3–6 blue.
     */
    public final void bindSource(ViewHolder holder, final AtMe atMe) {
        int atType = atMe.getAtType();
        if (atType == 0) {
            atType = 1;
        }
        String source = "";
        if (atType == 1) {
            if (atMe.getCircle() != null) {
                source = atMe.getCircle().getName();
            }

        } else if (atType == 2) {
            if (atMe.getNotebook() != null) {
                source = atMe.getNotebook().getName();
            }
        } else if (atType == 3) {
            source = "通知";
        }
        // A circle or notebook with a null name still yields a label with the prefix alone.
        if (source == null) {
            source = "";
        }
        String tip = "来自 ";
        SpannableString spannableString = new SpannableString(tip + source);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), tip.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.groupView.setText(spannableString);
        holder.groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The type is read again at tap time rather than captured, with the same 0-to-1
                // mapping; a type outside 1–3, or a missing circle or notebook, makes the tap do
                // nothing beyond the instrumentation calls.
                int atType = atMe.getAtType();
                if (atType == 0) {
                    atType = 1;
                }

                if (atType == 1 && atMe.getCircle() != null) {
                    GroupUtils.openGroupById(getContext(), "" + atMe.getCircle().getId(), null, atMe.getCircle().getName());
                } else if (atType == 2 && atMe.getNotebook() != null) {
                    Intent intent = new Intent(context, ShareNoteListActivity.class);
                    // The note list receives the notebook's cid and name as extras under these
                    // keys.
                    intent.putExtra("noteBookCid", atMe.getNotebook().getCid());
                    intent.putExtra("noteBookName", atMe.getNotebook().getName());
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else if (atType == 3) {
                    Intent intent = new Intent(context, NoticeListActivity.class);
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Only an isRead value of 1 hides the unread marker; 0 or any other value shows it.
     */
    public final void bindReadStatus(ViewHolder holder, AtMe atMe) {
        if (atMe.getIsRead() == 1) {
            holder.readStatusLayout.setVisibility(View.GONE);
        } else {
            holder.readStatusLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fills the quoted area. If the mention has a reply with a non-blank creator name, the area
     * shows that reply's text and first image. Otherwise it falls back to the item the mention
     * belongs to, chosen by at type. The quoted area itself is hidden only when both its text part
     * and its image part end up hidden.
     */
    public final void bindReplyInfo(ViewHolder holder, final AtMe atMe) {
        if (atMe.getReply() != null && !StringUtils3.isBlank(atMe.getReply().getCreater_name())) {
            if (StringUtils3.isBlank(atMe.getReply().getContent())) {
                holder.replyContentView.setVisibility(View.GONE);
            } else {
                String replyCreator = atMe.getReply().getCreater_name();
                if (replyCreator == null) {
                    replyCreator = "";
                }
                String replyContent = atMe.getReply().getContent();
                if (replyContent == null) {
                    replyContent = "";
                }
                // A fullwidth colon joins creator and text: for creator "ab" and content "ok" the
                // string is "ab：ok", with characters 0–2 blue and 2–5 grey.
                replyContent = "：" + replyContent;
                String content = replyCreator + replyContent;
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, replyCreator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), replyCreator.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.replyContentView.setText(spannableString);
                holder.replyContentView.setVisibility(View.VISIBLE);
            }

            // The reply image comes from the reply's own image list, with a caption of the creator
            // followed by "的图片"; the creator part is blue and the fixed suffix grey.
            if (atMe.getReply().getImg_data() != null && !atMe.getReply().getImg_data().isEmpty()) {
                TopicImage image = atMe.getReply().getImg_data().get(0);
                // Unlike the mention image, this load passes no placeholder drawable.
                ImageLoader2.loadImage(context, image.getLitimg(), holder.replyImageView);
                String replyCreator = atMe.getReply().getCreater_name();
                if (replyCreator == null) {
                    replyCreator = "";
                }
                String content = replyCreator + "的图片";
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, replyCreator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), replyCreator.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.replyImageAuthView.setText(spannableString);
                holder.replyImageLayout.setVisibility(View.VISIBLE);
                holder.replyImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        showImageViewer(atMe.getReply().getImg_data(), 0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.replyImageLayout.setVisibility(View.GONE);
            }
        } else {
            // With no usable reply, the quote is the topic, note or notice itself, using its title
            // or, if the title is empty, its content.
            int atType = atMe.getAtType();
            if (atType == 0) {
                atType = 1;
            }
            String bbsContent = "";
            if (atType == 1) {
                bbsContent = atMe.getTopic().getTitle();
                if (StringUtils3.isEmpty(bbsContent)) {
                    bbsContent = atMe.getTopic().getContent();
                }
            } else if (atType == 2) {
                bbsContent = atMe.getNote().getTitle();
                if (StringUtils3.isEmpty(bbsContent)) {
                    bbsContent = atMe.getNote().getContent();
                }
            } else if (atType == 3) {
                bbsContent = atMe.getNotice().getTitle();
                if (StringUtils3.isEmpty(bbsContent)) {
                    bbsContent = atMe.getNotice().getContent();
                }
            }

            // A blank title-or-content hides the text part; otherwise its creator is prefixed in
            // blue, as in the reply case.
            if (StringUtils3.isBlank(bbsContent)) {
                holder.replyContentView.setVisibility(View.GONE);
            } else {
                String bbsCreator = "";
                if (atType == 1) {
                    bbsCreator = atMe.getTopic().getCreaterName();
                } else if (atType == 2) {
                    bbsCreator = atMe.getNote().getCreater_name();
                } else if (atType == 3) {
                    bbsCreator = atMe.getNotice().getCreater_name();
                }
                if (bbsCreator == null) {
                    bbsCreator = "";
                }
                bbsContent = "：" + bbsContent;
                String content = bbsCreator + bbsContent;
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, bbsCreator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), bbsCreator.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.replyContentView.setText(spannableString);
                holder.replyContentView.setVisibility(View.VISIBLE);
            }

            // Only topics supply an image list here; notes and notices set a creator but leave
            // imgList null, so their image part is always hidden.
            List<TopicImage> imgList = null;
            String imgCreator = null;
            if (atType == 1) {
                imgList = atMe.getTopic().getContent_imgs();
                imgCreator = atMe.getTopic().getCreaterName();
            } else if (atType == 2) {
                imgCreator = atMe.getNote().getCreater_name();
            } else if (atType == 3) {
                imgCreator = atMe.getNotice().getCreater_name();
            }
            if (imgList != null && !imgList.isEmpty()) {
                TopicImage image = imgList.get(0);
                ImageLoader2.loadImage(context, image.getLitimg(), holder.replyImageView);
                if (imgCreator == null) {
                    imgCreator = "";
                }
                String content = imgCreator + "的图片";
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 0, imgCreator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), imgCreator.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.replyImageAuthView.setText(spannableString);
                holder.replyImageLayout.setVisibility(View.VISIBLE);
                // Copied to a final local so the click listener can capture it.
                final List<TopicImage> finalImgList = imgList;
                holder.replyImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        showImageViewer(finalImgList, 0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.replyImageLayout.setVisibility(View.GONE);
            }
        }

        // This runs after both parts are set, so the outer layout follows this item's final
        // visibility of text and image.
        if (holder.replyContentView.getVisibility() == View.GONE && holder.replyImageLayout.getVisibility() == View.GONE) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Holds a row's child views, found once in getView and stored in the row's tag for reuse.
     */
    public static class ViewHolder {
        public CircleImageView avatarView;
        public TextView authorView;
        public TextView publishTimeView;
        public TextView organizationView;

        public RelativeLayout atMeLayout;
        public TextView atContentView;
        public RelativeLayout atImageLayout;
        public ImageView atImageView;
        public TextView atUsersView;

        public RelativeLayout replyLayout;
        public TextView replyContentView;
        public RelativeLayout replyImageLayout;
        public ImageView replyImageView;
        public TextView replyImageAuthView;

        public TextView groupView;
        public RelativeLayout readStatusLayout;

    }
}
