/*
 * Turns the conversation's image messages into picture items for the inherited picture/video
 * search screen and sets its title to "picture". queryMessages fetches batches of image messages,
 * and buildItemBean converts each one. GIF messages get null instead of an item. Each item's
 * TopicImage uses local file paths when those files exist and remote URLs when they do not.
 * Tapping an item opens the image viewer at that image's position in the inherited topicImages
 * list.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.List;

public class ChatRecordSearchByPicFragment extends ChatRecordSearchByPicOrVideoFragment {

    @Override
    public void onItemClick(View view, ChatRecordSearchByPicItemBean itemBean) {
        // The loop compares references, so it finds the exact TopicImage object held by the item.
        // If no entry matches, the viewer opens at index 0.
        int index = 0;
        for (int i = 0; i < topicImages.size(); i++) {
            if (itemBean.getImage() == topicImages.get(i)) {
                index = i;
                break;
            }
        }
        TopicImageViewerActivity.openFromContextNoFlag(getContext(), topicImages,index ,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.titleText.setText(R.string.picture);
    }

    @Override
    public ChatRecordSearchByPicItemBean buildItemBean(EMMessage message){
        // A positive "gifFileSize" attribute marks a GIF, and such messages produce null instead
        // of an item.
        if(message.getLongAttribute("gifFileSize",0L)>0L){
            return null;
        }
        ChatRecordSearchByPicItemBean itemBean = new ChatRecordSearchByPicItemBean();
        itemBean.setMessage(message);
        itemBean.setMsgTime(message.getMsgTime());
        EMImageMessageBody body = ((EMImageMessageBody) message.getBody());
        TopicImage image = new TopicImage();
        // The full image uses the local file when one exists on disk and the remote URL otherwise.
        File file = new File(body.getLocalUrl());
        if (file.isFile()) {
            image.setImgUrl(file.getPath());
        } else {
            image.setImgUrl(body.getRemoteUrl());
        }
        // The thumbnail falls back the same way, preferring thumbnailLocalPath over the thumbnail
        // URL.
        File thumbFile = new File(body.thumbnailLocalPath());
        if (thumbFile.isFile()) {
            image.setLitimg(thumbFile.getPath());
        } else {
            image.setLitimg(body.getThumbnailUrl());
        }
        itemBean.setImage(image);
        itemBean.setItemType(ChatRecordSearchByPicItemBean.ItemType.TYPE_PIC);
        return itemBean;
    }

    @Override
    public List<EMMessage> queryMessages() {
        // Loads up to 28 image messages moving UP from the inherited lastMsgTime, which gives
        // older messages with each call.
        return conversation.searchMsgFromDB(EMMessage.Type.IMAGE, lastMsgTime, 28, null, EMConversation.EMSearchDirection.UP);
    }
}
