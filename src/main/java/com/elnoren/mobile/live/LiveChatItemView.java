/*
 * Draws one row of the live chat list. Each constructor inflates the row layout, then bindMessage
 * fills the content bubble, sender name and avatar from a chat message, and bindTime shows or
 * hides the timestamp. The sender comes from the message's own attributes when a user name is
 * present; otherwise it is looked up by uid in the background, and boundMessage lets a late result
 * for a reused row be dropped. Taps on the name or avatar open a profile, or ask first about
 * float-window permission.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.ChatTimeUtil;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMException;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMMessageBody;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.greenrobot.eventbus.EventBus;

import event.RefreshChatEvent;
import permission.FloatWindowPermission;

@NBSInstrumented
class LiveChatItemView extends RelativeLayout {

    public TextView timeView;
    public RoundedImageView avatarView;
    public TextView nameView;
    public TextView contentView;
    /**
     * Set on every bind, even for null or non-chat messages, so a pending lookup from an earlier
     * bind sees the change and does nothing.
     */
    private CXIMMessage boundMessage;

    public LiveChatItemView(Context context) {
        super(context);
        initView();
    }

    public LiveChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor, so the child views exist as soon as the row is built.
     */
    public final void initView() {
        inflate(getContext(), R.layout.item_live_cxim_view, this);
        // Ten dp of left and right padding, cut to whole pixels; at a density of 2.0 that is 20 px
        // on each side.
        setPadding((int) DimensionUtils.dpToPx(getContext(), 10), 0, (int) DimensionUtils.dpToPx(getContext(), 10), 0);
        timeView = findViewById(R.id.time);
        avatarView = findViewById(R.id.avatar);
        nameView = findViewById(R.id.name);
        contentView = findViewById(R.id.content);
    }

    /**
     * Takes one of three paths. With the permission, it opens the profile and posts a
     * RefreshChatEvent. Without it but with no float view open, it opens the profile with no
     * event. Otherwise it shows a dialog that cannot be cancelled and does not open the profile.
     */
    public final void openPersonProfile(final ContactPersonInfo person) {
        if (FloatWindowPermission.hasPermission(getContext())) {
            startProfileActivity(person);
            EventBus.getDefault().post(new RefreshChatEvent());
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            startProfileActivity(person);
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> startOverlaySettings(dialog, which))
                    .setNegativeButton(R.string.alert_cancel_float_window_permission,
                            (dialog, which) -> skipOverlayPrompt(dialog, which))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Follows the same three-way decision as openPersonProfile, but starts the profile from raw
     * uid and puid.
     */
    public final void openProfileByUid(final String uid, final String puid) {
        if (FloatWindowPermission.hasPermission(getContext())) {
            startProfileActivityById(uid, puid);
            EventBus.getDefault().post(new RefreshChatEvent());
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            startProfileActivityById(uid, puid);
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> startFloatWindowSettings(dialog, which))
                    .setNegativeButton(R.string.alert_cancel_float_window_permission,
                            (dialog, which) -> skipFloatWindowPrompt(dialog, which))
                    .setCancelable(false)
                    .show();
        }
    }

    public void bindMessage(LiveChatMessage chatMessage) {
        final CXIMMessage cximMessage = chatMessage.getCximMessage();
        boundMessage = cximMessage;
        // For a null or non-chat message only boundMessage changes, and the views keep whatever
        // they last showed.
        if (cximMessage != null && cximMessage.getMessageType() == CXIMDefines.CXMessagetype.MT_Chat) {
            CXIMMessageBody[] contents = cximMessage.getMessageBodys();
            if (contents != null && contents.length > 0 && contents[0] instanceof CXIMTextMessageBody) {
                // Only the first body is read, and it is cast to a text body. An empty array or a
                // non-text first body leaves the row untouched.
                CXIMTextMessageBody textBody = (CXIMTextMessageBody) contents[0];
                CharSequence sequence = textBody.getTextContent();
                // Big emojis draw with the bubble at alpha 0, so it is hidden; ordinary text gets
                // alpha 255. Both branches set alpha, so a reused row always gets the right
                // bubble.
                if (BigEmojis.isBigEmoji(sequence.toString())) {
                    Spannable spanned = BigEmojis.buildSpannable(getContext(), sequence.toString());
                    contentView.setText(spanned);
                    contentView.getBackground().setAlpha(0);
                } else {
                    // Normal text goes through SmileUtils, which gives back a Spannable for the
                    // content view.
                    Spannable span = SmileUtils.getSmiledText(getContext(), sequence);
                    contentView.setText(span);
                    contentView.getBackground().setAlpha(255);
                }

                // Both start empty, so a failed lookup leaves them empty; if userName is read and
                // puid then fails, the name is used with the default avatar.
                String userName = "";
                String puid = "";
                try {
                    userName = cximMessage.getStringAttribute("userName");
                    puid = cximMessage.getStringAttribute("puid");
                } catch (CXIMException e) {
                    e.printStackTrace();
                }
                // The click listeners below need an effectively final copy of puid.
                final String finalPuid = puid;
                // A user name carried in the message is used directly, and no lookup is started.
                if (!TextUtils.isEmpty(userName)) {
                    nameView.setText(userName);
                    nameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            // Opens the profile by the sender uid and the puid taken from the
                            // message.
                            openProfileByUid(cximMessage.getSendUid(), finalPuid);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });

                    // With no puid there is no URL to build, so the default image is shown and
                    // nothing is loaded.
                    if (TextUtils.isEmpty(puid)) {
                        avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
                    } else {
                        // The avatar URL is the fixed prefix, then the puid, then the _80 suffix.
                        String url = "https://photo.example/p/" + puid + "_80";
                        ImageLoader2.loadImage(getContext(), url, avatarView,
                                R.drawable.ic_default_image);
                    }

                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            openProfileByUid(cximMessage.getSendUid(), finalPuid);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    // A placeholder is shown first: the raw uid as name and the default image.
                    // Click listeners are cleared, so a reused row does not keep the last sender's
                    // taps before the lookup returns.
                    nameView.setText(cximMessage.getSendUid());
                    avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
                    nameView.setOnClickListener(null);
                    avatarView.setOnClickListener(null);
                    // The lookup may complete after this row has been rebound to another message.
                    // The callback then does nothing.
                    UserLoadManager.getInstance(getContext()).loadPersonByUid("LiveChatItemView", cximMessage.getSendUid(),
                            new UserLoadManager.PersonLoadListener() {
                                @Override
                                public void onNotFound() {
                                    // The check is by reference, so only the exact message object
                                    // last bound counts as current.
                                    if (boundMessage != cximMessage) {
                                        return;
                                    }
                                    nameView.setText(cximMessage.getSendUid());
                                    avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
                                }

                                @Override
                                public void onFound(final ContactPersonInfo personInfo) {
                                    if (boundMessage != cximMessage) {
                                        return;
                                    }
                                    String name = personInfo.getName();
                                    // A found person with an empty name falls back to the uid.
                                    if (StringUtils3.isEmpty(name)) {
                                        name = cximMessage.getSendUid();
                                    }
                                    nameView.setText(name);
                                    nameView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSActionInstrumentation.onClickEventEnter(v);
                                            // This branch passes the loaded person, whose puid and
                                            // uid startProfileActivity reads when the intent is
                                            // built.
                                            openPersonProfile(personInfo);
                                            NBSActionInstrumentation.onClickEventExit();
                                        }
                                    });
                                    String url = personInfo.getPic();
                                    // The default image is the placeholder while the picture
                                    // loads.
                                    ImageLoader2.loadImage(getContext(), url, avatarView,
                                            R.drawable.ic_default_image);
                                    avatarView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSActionInstrumentation.onClickEventEnter(v);
                                            openPersonProfile(personInfo);
                                            NBSActionInstrumentation.onClickEventExit();
                                        }
                                    });
                                }
                            });
                }
            }
        }
    }

    /**
     * Runs separately from bindMessage, and reads the two flags set on the LiveChatMessage.
     */
    public void bindTime(LiveChatMessage conversationMessage) {
        if (conversationMessage.isShowTime()) {
            timeView.setVisibility(VISIBLE);
            // Requires a non-null wrapped message whenever the show-time flag is set. The
            // first-today flag is passed to the formatter with the timestamp.
            String timeStr = ChatTimeUtil.formatMessageTime(conversationMessage.getCximMessage().getMessageTimestamp(),
                    conversationMessage.isFirstTimeToday());
            timeView.setText(timeStr);
        } else {
            // Hidden with GONE rather than INVISIBLE, so a row without a time takes no space for
            // it.
            timeView.setVisibility(GONE);
        }
    }

    /**
     * Positive dialog button: opens the settings screen given by FloatWindowPermission. The
     * profile is not opened.
     */
    private void startFloatWindowSettings(DialogInterface dialog, int which) {
        final Intent intent = FloatWindowPermission.getSettingsIntent(getContext());
        getContext().startActivity(intent);
    }

    private void skipFloatWindowPrompt(DialogInterface dialog, int which) {
        // Negative dialog button: marks the float view as closed, so the next tap takes the branch
        // that opens the profile directly.
        LiveLauncher.setFloatViewOpen(getContext(), false);
    }

    private void startOverlaySettings(DialogInterface dialog, int which) {
        // Acts the same as startFloatWindowSettings, for the dialog in openPersonProfile.
        final Intent intent = FloatWindowPermission.getSettingsIntent(getContext());
        getContext().startActivity(intent);
    }

    private void skipOverlayPrompt(DialogInterface dialog, int which) {
        // Acts the same as skipFloatWindowPrompt, for the dialog in openPersonProfile.
        LiveLauncher.setFloatViewOpen(getContext(), false);
    }

    public final void startProfileActivity(ContactPersonInfo personInfo) {
        // ProfileIntents takes puid before uid.
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), personInfo.getPuid(), personInfo.getUid());
        intent.putExtra("showUnit",TextUtils.equals("source","zhuanti") ? 1:0);
        getContext().startActivity(intent);
    }

    public final void startProfileActivityById(String uid, String puid) {
        // The arguments are swapped here because ProfileIntents expects puid first.
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), puid, uid);
        getContext().startActivity(intent);
    }
}
