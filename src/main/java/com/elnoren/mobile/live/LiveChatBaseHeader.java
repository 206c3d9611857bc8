/*
 * Serves as a horizontal LinearLayout base for live chat header bars and holds one listener
 * through which a header reports title changes, navigation clicks and chat input actions. The
 * nested default listener implements every callback as a no-op, so a caller can subclass it and
 * override only what it needs. All constructors chain to the three-argument one, which sets the
 * horizontal orientation.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 说明：聊天头基类<br>
 */
public class LiveChatBaseHeader extends LinearLayout {
    /**
     * The interface mixes setter-style calls (title, subtitle) with click and text-input events.
     */
    public interface OnLiveChatHeaderListener {
        void setTitleText(CharSequence text);

        /**
         * 返回键
         */
        void onBackClick();

        /**
         * 菜单
         */
        void onMenuClick();

        /**
         * 刷新
         */
        void onRefreshClick();

        /**
         * 分享
         */
        void onShareClick();

        /**
         * 取消关注
         */
        void onFollowClick();

        /**
         * 设置副标题
         */
        void setSubtitleText(CharSequence subtitle);

        /**
         * 关闭键
         */
        void onCloseClick();

        /** 禁言按钮 */
        void onChatForbiddenClick();

        /** 打赏 */
        void onRewardClick();

        /** 笔记 */
        void onNoteClick();

        /** 表情 */
        void onEmojiClick();

        /** 键盘 */
        void onKeyboardClick();

        /** 点赞 */
        void onPraiseClick();

        /** 发送输入框的文字 */
        void onSendClick(CharSequence text);

        /** 发送大表情 */
        void onSendBigEmoji(String key);

        /** 输入框文字变化 */
        void onTextChanged(CharSequence text);
    }

    /**
     * Every method is empty; extending this avoids implementing all seventeen callbacks.
     */
    public static class DefaultLiveChatHeaderListener implements OnLiveChatHeaderListener {
        @Override
        public void setTitleText(CharSequence text) {

        }

        @Override
        public void onBackClick() {

        }

        @Override
        public void onMenuClick() {

        }

        @Override
        public void onRefreshClick() {

        }

        @Override
        public void onShareClick() {

        }

        @Override
        public void onFollowClick() {

        }

        @Override
        public void setSubtitleText(CharSequence subtitle) {

        }

        @Override
        public void onCloseClick() {

        }

        @Override
        public void onChatForbiddenClick() {

        }

        @Override
        public void onRewardClick() {

        }

        @Override
        public void onNoteClick() {

        }

        @Override
        public void onEmojiClick() {

        }

        @Override
        public void onKeyboardClick() {

        }

        @Override
        public void onPraiseClick() {

        }

        @Override
        public void onSendClick(CharSequence text) {

        }

        @Override
        public void onSendBigEmoji(String key) {

        }

        @Override
        public void onTextChanged(CharSequence text) {

        }
    }


    /**
     * Stays null until set. This class never invokes it, so subclasses that call it must check for
     * null.
     */
    public OnLiveChatHeaderListener listener;

    /**
     * Both shorter constructors delegate here, so orientation is set in exactly one place.
     */
    public LiveChatBaseHeader(Context context) {
        this(context, null);
    }

    public LiveChatBaseHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChatBaseHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalOrientation();
    }

    /**
     * This method is public and overridable and is called from the constructor, so a subclass
     * override runs before that subclass's own fields are initialised.
     */
    public void setHorizontalOrientation() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setOnLiveChatHeaderListener(OnLiveChatHeaderListener listener) {
        this.listener = listener;
    }
}
