/*
 * Posts red-packet attachment metadata to the server for a reply, a topic or a note, each on its
 * own background thread so that callers return at once. Each send method fills a RedPaperParam
 * with ids, names, a short title and an stype code. It serializes that param with Gson and pairs
 * it with the id of each type-19 attachment that carries an AttRedPacket. The resulting JSON array
 * is posted as the form field redpacketAttach to ApiUrls.updateAttachsUrl through HttpUtil2.post,
 * and the response is only logged. Exceptions are printed and swallowed, so callers get no success
 * or failure signal.
 */
package com.elnoren.mobile.redpaper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPaperUtils {
    /**
     * Does nothing unless group, topic, reply and a non-empty attachment list are all given; sid,
     * sid2 and sid3 hold the group, topic and reply ids, with the last two turned into strings.
     */
    public static void sendReplyRedPapers(final Group group, final Topic topic, final TopicReply reply, final List<Attachment> replyAttachments) {
        if (group == null || topic == null || replyAttachments == null || replyAttachments.isEmpty() || reply == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RedPaperParam param = new RedPaperParam();
                param.setSid(group.getId());
                param.setSid2("" + topic.getId());
                param.setSid3("" + reply.getId());
                param.setName(group.getName());
                param.setName3(reply.getContent());
                // The name2 title comes from the topic object itself, not from the passed lists.
                // It uses the title, or else the content, each cut to its first 30 chars (a
                // 45-char title keeps chars 0 to 29). Otherwise it uses an image placeholder when
                // the topic has content images, or a fixed placeholder chosen by the topic's first
                // attachment.
                String topicTitle;
                if (!StringUtils3.isBlank(topic.getTitle())) {
                    topicTitle = topic.getTitle();
                    topicTitle = topicTitle.length() > 30 ? topicTitle.substring(0, 30) : topicTitle;
                } else if (!StringUtils3.isBlank(topic.getContent())) {
                    topicTitle = topic.getContent();
                    topicTitle = topicTitle.length() > 30 ? topicTitle.substring(0, 30) : topicTitle;
                } else if (topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
                    topicTitle = "[图片]";
                } else if (topic.getAttachment() == null || topic.getAttachment().isEmpty() || topic.getAttachment().get(0).getAttachmentType() != 19) {
                    topicTitle = "[附件]";
                } else {
                    topicTitle = "[红包]";
                }
                param.setName2(topicTitle);
                param.setStype("6");
                // Each qualifying attachment becomes an object with "id" set to the packet id and
                // "attachs" set to the param as JSON text; the same param is serialized for every
                // item, and null entries or attachments without a packet are skipped.
                JSONArray attsArray = new JSONArray();
                for (Attachment att : replyAttachments) {
                    if (att != null && att.getAttachmentType() == 19 && att.getAtt_red_packet() != null) {
                        try {
                            AttRedPacket attRedPaper = att.getAtt_red_packet();
                            JSONObject joItem = new JSONObject();
                            joItem.put("id", attRedPaper.getId());
                            // attachs is put as a string, so the posted array holds JSON text
                            // nested inside JSON.
                            String attachs = GsonHolder.gson().toJson(param);
                            joItem.put("attachs", attachs);
                            attsArray.put(joItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // No request is sent when no attachment qualified.
                if (attsArray.length() > 0) {
                    try {
                        String url = ApiUrls.updateAttachsUrl();
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("redpacketAttach", attsArray.toString());
                        FormBody requestBody = builder.build();
                        // This runs on the worker thread, so the blocking post does not stall the
                        // caller; the response body is only written to the log.
                        String s = HttpUtil2.post(url, requestBody);
                        LogFacade.createWriter().log(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Same flow as sendReplyRedPapers but without a reply id: stype is "3", and name2 comes from
     * getTopicTitle using the passed images and attachments instead of the topic's own fields.
     */
    public static void sendTopicRedPapers(final Group group, final Topic topic, final List<AlbumItem> images, final List<Attachment> attachments) {
        if (group == null || topic == null || attachments == null || attachments.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RedPaperParam param = new RedPaperParam();
                param.setSid(group.getId());
                param.setSid2("" + topic.getId());
                param.setName(group.getName());
                param.setName2(getTopicTitle(topic, images, attachments));
                param.setStype("3");
                JSONArray attsArray = new JSONArray();
                for (Attachment att : attachments) {
                    if (att != null && att.getAttachmentType() == 19 && att.getAtt_red_packet() != null) {
                        try {
                            AttRedPacket attRedPaper = att.getAtt_red_packet();
                            JSONObject joItem = new JSONObject();
                            joItem.put("id", attRedPaper.getId());
                            String attachs = GsonHolder.gson().toJson(param);
                            joItem.put("attachs", attachs);
                            attsArray.put(joItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (attsArray.length() > 0) {
                    try {
                        String url = ApiUrls.updateAttachsUrl();
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("redpacketAttach", attsArray.toString());
                        FormBody requestBody = builder.build();
                        String s = HttpUtil2.post(url, requestBody);
                        LogFacade.createWriter().log(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Starts one independent thread per group; each posts the same topic's packets with that
     * group's id and name.
     */
    public static void sendTopicRedPapersToGroups(List<Group> checkedGroups, Topic topic, List<AlbumItem> topicImages, List<Attachment> topicAttachments) {
        for (Group group : checkedGroups) {
            sendTopicRedPapers(group, topic, topicImages, topicAttachments);
        }
    }

    public static String getTopicTitle(Topic topic, List<AlbumItem> images, List<Attachment> attachments) {
        return buildTopicTitle(topic, images, attachments);
    }

    /**
     * Picks the title, or else the content, both cut with substring to at most 30 chars (a 50-char
     * title keeps its first 30). Failing those, it uses an image placeholder when images is
     * non-empty, or else the attachment placeholder, which becomes the other placeholder only when
     * the first attachment is type 19. Blank is judged by StringUtils3.isBlank, and a null topic
     * yields an empty string.
     */
    public static String buildTopicTitle(Topic topic, List<AlbumItem> images, List<Attachment> attachments) {
        if (topic == null) {
            return "";
        }
        String title = topic.getTitle();
        String content = topic.getContent();
        String topicTitle;
        if (!StringUtils3.isBlank(title)) {
            topicTitle = title;
            topicTitle = topicTitle.length() > 30 ? topicTitle.substring(0, 30) : topicTitle;
        } else if (!StringUtils3.isBlank(content)) {
            topicTitle = content;
            topicTitle = topicTitle.length() > 30 ? topicTitle.substring(0, 30) : topicTitle;
        } else if (images != null && !images.isEmpty()) {
            topicTitle = "[图片]";
        } else {
            topicTitle = "[附件]";
            if (attachments != null && !attachments.isEmpty() && attachments.get(0).getAttachmentType() == 19) {
                topicTitle = "[红包]";
            }
        }
        return topicTitle;
    }

    /**
     * Note variant: sid is the note's cid, name is its title and stype is "3", with no sid2 or
     * name2; the same collect-and-post steps follow.
     */
    public static void sendNoteRedPapers(final Note note, final List<Attachment> attachments) {
        if (note == null || attachments == null || attachments.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RedPaperParam param = new RedPaperParam();
                param.setSid(note.getCid());
                param.setName(note.getTitle());
                param.setStype("3");
                JSONArray attsArray = new JSONArray();
                for (Attachment att : attachments) {
                    if (att != null && att.getAttachmentType() == 19 && att.getAtt_red_packet() != null) {
                        try {
                            AttRedPacket attRedPaper = att.getAtt_red_packet();

                            JSONObject joItem = new JSONObject();
                            joItem.put("id", attRedPaper.getId());
                            String attachs = GsonHolder.gson().toJson(param);
                            joItem.put("attachs", attachs);
                            attsArray.put(joItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (attsArray.length() > 0) {
                    try {
                        String url = ApiUrls.updateAttachsUrl();
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("redpacketAttach", attsArray.toString());
                        FormBody requestBody = builder.build();
                        String s = HttpUtil2.post(url, requestBody);
                        LogFacade.createWriter().log(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
