/*
 * Holds one note's data for list display, editing, parcelling and sorting, keeping two forms of
 * several values in step: the attachment list and its JSON string, the temporary attachment and
 * its JSON string, and the editor data and its id. Setters for the attachment and
 * temporary-attachment forms clear the other form, and getters rebuild the missing form lazily
 * through Gson or, for editor data, through the callback hub, so reads can change fields.
 * convertToReduceNote builds a trimmed copy for lists, writeToParcel and the Parcel constructor
 * share one field order, and compareTo orders notes by pin flag, sort value and update time.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.util.ObjectSerializer;
import com.gartetor.util.StringUtils3;

import app.callback2.CallBackHub;
import app.content.GsonHolder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Note implements Parcelable, Comparable<Note> {
    /**
     * Matches an image marker: fixed opening delimiters, an id of 32 to 39 word characters or
     * hyphens, an optional dot with a 2 to 4 character suffix, then a closing full-width
     * parenthesis. convertToReduceNote strips every match from the content.
     */
    public static final Pattern IMAGE_PATTEN = Pattern.compile("\\（№♂◎┟ξψ╽(\\w|-){32,39}(\\.\\w{2,4})?\\）");
    /**
     * Parcelable factory; createFromParcel hands off to the Parcel constructor, which reads fields
     * in writeToParcel's order.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
    private String cid;
    private String notebookCid;
    private String title;// 标题
    private String content;// 全部内容
    private long createTime;
    private long updateTime;
    /**
     * Image list set directly by callers; getImageCount counts this list, while
     * getAllImgsFromContent parses images out of the content text instead.
     */
    private ArrayList<NoteImage> imgs;
    private String imgsStr;// imgsStr内容有格式json的imgs内容
    private int top = 0;//是否置顶，0表示否，1表示是
    private int type = 0;
    private double sort;
    private int version = 0;//本地版本号
    private int editStatus = 0;

    //附件内容，不管是富文本还是普通的笔记里都有此字段
    private ArrayList<Attachment> attachment;

    private String shareUrl;
    /**
     * Kept in step with the attachment list: setAttachments nulls the list, setAttachment nulls
     * this string, and each getter rebuilds its form from the other.
     */
    private String attachments;//附件的json字符串
    private int picture_uploaded = 1;

    /**
     * Paired with tempAttachment_str: each setter clears the other, getTempAttachment parses the
     * string when the object is missing, and getTempAttachment_str re-serializes the object
     * whenever it is present.
     */
    private Attachment tempAttachment;
    private String tempAttachment_str;

    //记录关联的id值
    private String relationId;

    private String tag;

    private String editorId;//如果是后台查到的
    /**
     * Loaded on demand by getEditorData from editorId; when set, getAttachment and setAttachment
     * use its attachment list instead of the attachment field.
     */
    private EditorData editorData;//如果是富文本编辑器产生的

    private int isRtf;//是否是富文本笔记.if ==1:是

    //非数据库内容
    private int action;

    private int isNormalSave;//是否是点击保存按钮正常退出的。1表示正常点击退出按钮，0表示其他退出

    private String userId;//对应数据库中的creater字段，群笔记就是群id，个人笔记就是创建者id

    //笔记类别 0来自手机端的普通笔记 1学术分享笔记 2批注笔记 3公共笔记  4 老师合作了的笔记，给我的标识
    private int category;

    private String draftCid;

    private int resourcesType;//1论坛主题笔记 2论坛回复笔记 3其他资源
    private String resourcesId;//如果是来自于论坛的，这里存放的就是论坛主题或回复的id
    private String extension;
    private String note_uuid;

    private int delete;
    private int isSync;

    private String readStatisticUrl; // 阅读统计上报连接，json字符串形式提供url和method
    private String transInfo; // 透传字段

    private String attachTitles;//附件标题，查询时候会用到的
    private String textContent;// 去掉所有html后的内容
    private String hejiCid;//合集id
    private String coopResource; // 共享文件夹权限，json字符串形式存储UserRight对象数据
    private int isNewNote;// 是否是新记录
    private int isCover;// 空间封面

    //分享返回的resultData字段数据
    private String resultData;

    public Note() {
    }

    @Override
    public Object clone() {
        // Delegates to ObjectSerializer.deepCopy instead of super.clone, so no Cloneable contract
        // is involved.
        return ObjectSerializer.deepCopy(this);
    }

    //将Note转换成为一个精简版的Note，不包含附件、编辑器数据，标题和内容只保留片段
    public Note convertToReduceNote() {
        // Fields not copied here, such as shareUrl, the attachments string, tempAttachment,
        // userId, resourcesId, delete and isSync, stay at their defaults in the copy.
        Note note = new Note();
        note.setCid(getCid());//pk用
        note.setNotebookCid(getNotebookCid());//笔记所属的notebook id
        note.setCreateTime(getCreateTime());//用于排序
        note.setUpdateTime(getUpdateTime());//更新时用于排序等
        note.setImgsStr(getImgsStr());
        note.setVersion(getVersion());
        note.setEditStatus(getEditStatus());
        note.setTop(getTop());//用于排序，置顶=1非置顶=0
        note.setType(getType());
        // The image list is shared by reference with this note, not copied.
        note.setImgs(getImgs());
        note.setSort(getSort());//用于排序
        note.setTag(getTag());
        note.setEditorId(getEditorId());
        note.setIsRtf(getIsRtf());//用于判断是否富文本
        // Because editorId was copied just above, the getEditorData call inside setAttachment can
        // load editor data through the callback hub and set its list to null; setEditorData(null)
        // below then drops that object while editorId stays.
        note.setAttachment(null);//附件不保留
        note.setRelationId(getResourcesId());//用于判断是否来自论坛

        note.setCategory(getCategory());

        note.setTransInfo(getTransInfo());

        //处理标题：去掉首尾空白，超过50个字时截取前45个字
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }
        // Cut only when longer than 50 chars; the end index is the char offset of the 45th code
        // point, so a 60-char title keeps its first 45 characters and a surrogate pair at the cut
        // stays whole. If the title has fewer than 45 code points despite exceeding 50 chars,
        // offsetByCodePoints throws and the catch keeps it uncut.
        if (null != title && 50 < title.length()) {
            try {
                title = StringUtils3.substring(title, 0, title.offsetByCodePoints(0, 45));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        note.setTitle(title);

        //不保留编辑器数据
        note.setEditorData(null);

        //去掉图片标记，超过50个字时截取前45个字作为内容片段
        StringBuilder sbFragNewContent = new StringBuilder();
        // A null or empty content yields an empty fragment, never null.
        if (!TextUtils.isEmpty(content)) {
            sbFragNewContent.append(content);
            //去掉图片标记
            Matcher m = IMAGE_PATTEN.matcher(sbFragNewContent);
            while (m.find()) {
                sbFragNewContent.replace(m.start(), m.end(), "");
                // The builder changed under the matcher, so a fresh matcher rescans from the
                // start; content with two markers loses the first on one pass and the second on
                // the next.
                m = IMAGE_PATTEN.matcher(sbFragNewContent);
            }
        }
        String contentProcess = sbFragNewContent.toString();
        // Same 50/45 rule as the title, applied after markers are removed, so markers never count
        // toward the length.
        if (contentProcess.length() > 50) {
            try {
                contentProcess = StringUtils3.substring(contentProcess, 0, contentProcess.offsetByCodePoints(0, 45));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        note.setContent(contentProcess);
        note.setExtension(extension);

        return note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format read back by the Parcel constructor; adding,
        // removing or reordering a field needs the same change there, or every later field is
        // misread.
        dest.writeString(this.cid);
        dest.writeString(this.notebookCid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        // Typed lists are read back with createTypedArrayList, so a null list comes back as null.
        dest.writeTypedList(this.imgs);
        dest.writeString(this.imgsStr);
        dest.writeInt(this.top);
        dest.writeInt(this.type);
        dest.writeDouble(this.sort);
        dest.writeInt(this.version);
        dest.writeInt(this.editStatus);
        dest.writeTypedList(this.attachment);
        dest.writeString(this.shareUrl);
        dest.writeString(this.attachments);
        dest.writeInt(this.picture_uploaded);
        // Nested parcelables are written with their class name; the reader supplies the matching
        // class loader for tempAttachment and editorData.
        dest.writeParcelable(this.tempAttachment, flags);
        dest.writeString(this.tempAttachment_str);
        dest.writeString(this.relationId);
        dest.writeString(this.tag);
        dest.writeString(this.editorId);
        dest.writeParcelable(this.editorData, flags);
        dest.writeInt(this.isRtf);
        dest.writeInt(this.action);
        dest.writeInt(this.isNormalSave);
        dest.writeInt(this.resourcesType);
        dest.writeString(this.resourcesId);
        dest.writeString(this.extension);
        dest.writeString(this.note_uuid);
        dest.writeInt(this.delete);
        dest.writeInt(this.isSync);
        dest.writeInt(this.category);
        dest.writeString(this.draftCid);
        dest.writeString(this.readStatisticUrl);
        dest.writeString(this.transInfo);
        dest.writeString(this.attachTitles);
        dest.writeString(this.textContent);
        dest.writeString(this.hejiCid);
        dest.writeString(this.coopResource);
        dest.writeInt(this.isNewNote);
        dest.writeInt(this.isCover);
        dest.writeString(this.resultData);
        dest.writeString(this.userId);
    }

    public Note(Parcel in) {
        // Reads in exactly writeToParcel's order; userId is last in both, even though it is
        // declared among the earlier fields.
        this.cid = in.readString();
        this.notebookCid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.imgs = in.createTypedArrayList(NoteImage.CREATOR);
        this.imgsStr = in.readString();
        this.top = in.readInt();
        this.type = in.readInt();
        this.sort = in.readDouble();
        this.version = in.readInt();
        this.editStatus = in.readInt();
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.shareUrl = in.readString();
        this.attachments = in.readString();
        this.picture_uploaded = in.readInt();
        this.tempAttachment = in.readParcelable(Attachment.class.getClassLoader());
        this.tempAttachment_str = in.readString();
        this.relationId = in.readString();
        this.tag = in.readString();
        this.editorId = in.readString();
        this.editorData = in.readParcelable(EditorData.class.getClassLoader());
        this.isRtf = in.readInt();
        this.action = in.readInt();
        this.isNormalSave = in.readInt();
        this.resourcesType = in.readInt();
        this.resourcesId = in.readString();
        this.extension = in.readString();
        this.note_uuid = in.readString();
        this.delete = in.readInt();
        this.isSync = in.readInt();
        this.category = in.readInt();
        this.draftCid = in.readString();
        this.readStatisticUrl = in.readString();
        this.transInfo = in.readString();
        this.attachTitles = in.readString();
        this.textContent = in.readString();
        this.hejiCid = in.readString();
        this.coopResource = in.readString();
        this.isNewNote = in.readInt();
        this.isCover = in.readInt();
        this.resultData = in.readString();
        this.userId = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares only a subset: pin flag, transInfo, category, resource fields, extension,
        // isNormalSave, editStatus, sort, ids, title and content, then the temporary attachment,
        // editor content and attachments; times, version, imgs and the rest are ignored.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Note note = (Note) o;

        if (top != note.top) return false;
        if (!TextUtils.equals(transInfo, note.transInfo)) return false;
        if (category != note.category) return false;
        if (resourcesType != note.resourcesType) return false;
        if (!TextUtils.equals(resourcesId, note.resourcesId)) return false;
        if (!TextUtils.equals(extension, note.extension)) return false;
        if (isNormalSave != note.isNormalSave) return false;
        if (editStatus != note.editStatus) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(note.sort, sort) != 0) return false;
        if (cid != null ? !cid.equals(note.cid) : note.cid != null)
            return false;
        if (notebookCid != null ? !notebookCid.equals(note.notebookCid) : note.notebookCid != null)
            return false;
        if (hejiCid != null ? !hejiCid.equals(note.hejiCid) : note.hejiCid != null)
            return false;
        if (title != null ? !title.equals(note.title) : note.title != null)
            return false;
        if (content != null ? !content.equals(note.content) : note.content != null)
            return false;
        // Fills in the missing JSON form of tempAttachment on both notes before comparing, so a
        // note holding only the object and one holding only the string compare by the same JSON
        // text; this writes the cache field of both objects.
        if (TextUtils.isEmpty(tempAttachment_str) && tempAttachment != null) {
            try {
                String jsonStrAtt1 = GsonHolder.gson().toJson(tempAttachment);
                tempAttachment_str = jsonStrAtt1;
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(note.tempAttachment_str) && note.tempAttachment != null) {
            try {
                String jsonStrAtt2 = GsonHolder.gson().toJson(note.tempAttachment);
                note.tempAttachment_str = jsonStrAtt2;
            } catch (Exception e) {
            }
        }
        if (!TextUtils.equals(tempAttachment_str, note.tempAttachment_str)) {
            return false;
        }
        EditorData ed1 = getEditorData();
        EditorData ed2 = note.editorData;
        // Editor content is compared only when both notes have editor data; if either lacks it the
        // check is skipped. The getter may load this note's data through the callback, while the
        // other note's field is read raw.
        if (ed1 != null && ed2 != null && !TextUtils.equals(ed1.getContent(), ed2.getContent()))
            return false;
        // Both lists null counts as equal; one null and one non-null, even an empty list, as
        // unequal.
        if (attachment == null && note.attachment == null) {
            return true;
        }
        if (attachment == null || note.attachment == null) {
            return false;
        }
        // If Gson throws, that side's string stays empty, so two lists that both fail to serialize
        // compare equal.
        String jsonStrAtt1 = "";
        try {
            jsonStrAtt1 = GsonHolder.gson().toJson(attachment);
        } catch (Exception e) {
        }
        String jsonStrAtt2 = "";
        try {
            jsonStrAtt2 = GsonHolder.gson().toJson(note.attachment);
        } catch (Exception e) {
        }
        return jsonStrAtt1.equals(jsonStrAtt2);
    }

    public int getAction() {
        return action;
    }

    /**
     * Parses the current content text through ContentItems on each call; nothing is cached.
     */
    public ArrayList<NoteImage> getAllImgsFromContent(Context context) {
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(content);
        return contentItems.getAllNoteImages();
    }

    public String getAttachTitles() {
        return attachTitles;
    }

    public ArrayList<Attachment> getAttachment() {
        // Editor data, loaded on demand by getEditorData, takes precedence and its attachment list
        // is returned. Without it, the JSON string is parsed once into the field; a parse failure
        // leaves the field null.
        if (null != getEditorData()) {
            return editorData.getAttachmentList();
        } else if (attachment == null && !TextUtils.isEmpty(attachments)) {
            try {
                Type listType = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                attachment = GsonHolder.gson().fromJson(attachments, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attachment;
    }

    public Attachment getAttachment0() {
        // Reads the raw field without parsing the JSON string, so it returns null when only the
        // string form is set.
        if (null != attachment && !attachment.isEmpty()) {
            return attachment.get(0);
        }
        return null;
    }

    public ArrayList<Attachment> getAttachment2() {
        // Same lazy parse as getAttachment, but ignores editor data and swallows parse errors
        // without logging.
        if (attachment == null && !TextUtils.isEmpty(attachments)) {
            try {
                Type listType = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                attachment = GsonHolder.gson().fromJson(attachments, listType);
            } catch (Exception e) {
            }
        }
        return attachment;
    }

    public String getAttachments() {
        // Serializes the list only when the string is empty and the list has items; an empty list
        // leaves the string as is, and once built the string is reused until a setter clears it.
        if (TextUtils.isEmpty(attachments) && null != attachment && !attachment.isEmpty()) {
            try {
                attachments = GsonHolder.gson().toJson(attachment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attachments;
    }

    public int getCategory() {
        return category;
    }

    public String getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public String getCoopResource() {
        return coopResource;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDelete() {
        return delete;
    }

    public String getDraftCid() {
        return draftCid;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public EditorData getEditorData() {
        if (null == editorData && !TextUtils.isEmpty(editorId)) {
            // Loaded through the note callback and cached; the second argument is true only when
            // editStatus is 5. If loading returns null, the next call tries again.
            this.editorData = CallBackHub.getNoteCallBack().loadEditorData(this.editorId, editStatus == 5);
        }
        return editorData;
    }

    public String getEditorId() {
        return editorId;
    }

    public String getExtension() {
        return extension;
    }

    public String getHejiCid() {
        return hejiCid;
    }

    public int getImageCount() {
        // A null list counts as zero images.
        return imgs == null ? 0 : imgs.size();
    }

    public ArrayList<NoteImage> getImgs() {
        return imgs;
    }

    public String getImgsStr() {
        return imgsStr;
    }

    public int getIsCover() {
        return isCover;
    }

    public int getIsNewNote() {
        return isNewNote;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public int getIsSync() {
        return isSync;
    }

    //获取笔记标题,如果标题为空,截取内容筛选出来一段作为笔记标题
    public String getNoteTitle(Context context) {
        // Fallback order: the stored title, then a title built from content by ContentItems, then
        // an attachment label, then an empty string.
        if (!TextUtils.isEmpty(getTitle())) {
            return getTitle();
        }
        String noteContent = getContent();
        if (!TextUtils.isEmpty(noteContent)) {
            ContentItems items = new ContentItems(context);
            items.setContentText(noteContent);
            String noteTitle = items.createTitle();
            if (!TextUtils.isEmpty(noteTitle)) {
                return noteTitle;
            }
        }
        //全部附件都是红包时显示红包，否则显示附件
        if (null != getAttachment2() && !attachment.isEmpty()) {
            boolean isSeal = true;
            for (Attachment att : attachment) {
                if (att.getAtt_red_packet() == null) {
                    isSeal = false;
                    break;
                }
            }
            return isSeal ? "[红包]" : "[附件]";
        }
        return "";
    }

    public String getNote_uuid() {
        return note_uuid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public int getPicture_uploaded() {
        return picture_uploaded;
    }

    public String getReadStatisticUrl() {
        return readStatisticUrl;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getResourcesId() {
        return resourcesId;
    }

    public int getResourcesType() {
        return resourcesType;
    }

    public String getResultData() {
        return resultData;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public double getSort() {
        return sort;
    }

    public String getTag() {
        return tag;
    }

    public Attachment getTempAttachment() {
        // Parses the string only while the object is missing; a parse failure leaves it null and
        // the next call retries.
        if (tempAttachment == null && !TextUtils.isEmpty(tempAttachment_str)) {
            try {
                Type listType = new TypeToken<Attachment>() {
                }.getType();
                tempAttachment = GsonHolder.gson().fromJson(tempAttachment_str, listType);
            } catch (Exception e) {
            }
        }

        return tempAttachment;
    }

    public String getTempAttachment_str() {
        // Whenever the object is set it is re-serialized on every call, so the object wins over
        // any older string; a Gson failure keeps the previous string.
        if (null != tempAttachment) {
            try {
                tempAttachment_str = GsonHolder.gson().toJson(tempAttachment);
            } catch (Exception e) {
            }
        }
        return tempAttachment_str;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public String getTransInfo() {
        return transInfo;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        // A zero update time falls back to the create time and is stored, so sortExcludeTop, which
        // reads the raw field, sees the fallback only after this getter has run once.
        if (0 == updateTime) {
            updateTime = createTime;
        }
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Mixes cid, notebookCid, hejiCid, title, content, top, the sort bit pattern folded to 32
        // bits, and the attachment list with the usual 31 multiplier.
        int result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (notebookCid != null ? notebookCid.hashCode() : 0);
        result = 31 * result + (hejiCid != null ? hejiCid.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + top;
        long temp;
        temp = Double.doubleToLongBits(sort);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (attachment != null ? attachment.hashCode() : 0);
        return result;
    }

    public boolean isCooperate() {
        boolean cooperate = false;
        // Reads a boolean cooperate flag from the extension JSON; a missing key, empty extension
        // or malformed JSON all give false.
        if (!TextUtils.isEmpty(extension)) {
            try {
                JSONObject ext = new JSONObject(extension);
                cooperate = ext.optBoolean("cooperate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cooperate;
    }

    public boolean isCooperateNote() {
        boolean cooperateNote = false;
        if (!TextUtils.isEmpty(extension)) {
            try {
                JSONObject ext = new JSONObject(extension);
                // optInt yields 0 for a missing key, so only a cooperateVersion of 1 or more
                // counts; malformed JSON also gives false.
                int mCoopVersion = ext.optInt("cooperateVersion");
                cooperateNote = mCoopVersion > 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cooperateNote;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setAttachTitles(String attachTitles) {
        this.attachTitles = attachTitles;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        // May load editor data through getEditorData; when present, the same list is also handed
        // to the editor, so getAttachment, which prefers the editor, returns it.
        if (null != getEditorData()) {
            this.editorData.setAttachmentList(attachment);
        }

        // Clearing the JSON string makes getAttachments rebuild it from the new list.
        attachments = null;
        this.attachment = attachment;
        //控制下笔记附件内容的长度
        if (attachment != null) {
            for (Attachment att : attachment) {
                if (att == null) {
                    continue;
                }

                AttNote attNote = att.getAtt_note();
                if (attNote != null) {
                    String contentTxt = attNote.getContentTxt();
                    // Attached note previews longer than 50 characters are cut to the first 48, so
                    // a 60-character text keeps indices 0 to 47; this mutates the passed
                    // attachment objects.
                    if (!TextUtils.isEmpty(contentTxt) && contentTxt.length() > 50) {
                        attNote.setContentTxt(contentTxt.substring(0, 48));
                    }
                }
            }
        }
    }

    public void setAttachment0(Attachment att0) {
        // Edits the raw list in place, creating it when null; a non-empty list has its first item
        // replaced, an empty one gets att0 as its only item.
        if (null == attachment) {
            attachment = new ArrayList<>();
        }

        if (!attachment.isEmpty()) {
            attachment.remove(0);
        }

        attachment.add(0, att0);
    }

    /**
     * Same as setAttachment but never touches editor data, so no editor load is triggered.
     */
    public void setAttachment2(ArrayList<Attachment> attachment) {
        attachments = null;
        this.attachment = attachment;
        //控制下笔记附件内容的长度
        if (attachment != null) {
            for (Attachment att : attachment) {
                if (att == null) {
                    continue;
                }

                AttNote attNote = att.getAtt_note();
                if (attNote != null) {
                    String contentTxt = attNote.getContentTxt();
                    if (!TextUtils.isEmpty(contentTxt) && contentTxt.length() > 50) {
                        attNote.setContentTxt(contentTxt.substring(0, 48));
                    }
                }
            }
        }
    }

    public void setAttachments(String attachments) {
        // Dropping the parsed list makes the attachment getters parse this string on next access.
        attachment = null;
        this.attachments = attachments;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoopResource(String coopResource) {
        this.coopResource = coopResource;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setDraftCid(String draftCid) {
        this.draftCid = draftCid;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public void setEditorData(EditorData editorData) {
        // Copying the id keeps getEditorData from reloading; passing null leaves editorId as is,
        // so a later getEditorData call loads it again through the callback.
        this.editorData = editorData;
        if (null != this.editorData) {
            editorId = editorData.getId();
        }
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setHejiCid(String hejiCid) {
        this.hejiCid = hejiCid;
    }

    public void setImgs(ArrayList<NoteImage> imgs) {
        this.imgs = imgs;
    }

    public void setImgsStr(String imgsStr) {
        this.imgsStr = imgsStr;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public void setIsNewNote(int isNewNote) {
        this.isNewNote = isNewNote;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public void setNote_uuid(String note_uuid) {
        this.note_uuid = note_uuid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public void setPicture_uploaded(int picture_uploaded) {
        this.picture_uploaded = picture_uploaded;
    }

    public void setReadStatisticUrl(String readStatisticUrl) {
        this.readStatisticUrl = readStatisticUrl;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setResourcesId(String resourcesId) {
        this.resourcesId = resourcesId;
    }

    public void setResourcesType(int resourcesType) {
        this.resourcesType = resourcesType;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTempAttachment(Attachment tempAttachment) {
        tempAttachment_str = null;
        this.tempAttachment = tempAttachment;
    }

    public void setTempAttachment_str(String tempAttachment_str) {
        tempAttachment = null;
        this.tempAttachment_str = tempAttachment_str;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTransInfo(String transInfo) {
        this.transInfo = transInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    public int sortExcludeTop(Note o) {
        // Exact == on doubles; equal sort values fall back to updateTime with the newer first, so
        // 200 comes before 100. Otherwise the smaller sort value comes first.
        if (sort == o.sort) {
            if (updateTime == o.updateTime) {
                return 0;
            } else {
                return updateTime > o.updateTime ? -1 : 1;
            }
        }
        return (sort > o.sort) ? 1 : -1;
    }

    //排序逻辑：置顶的排在前面；置顶状态相同时sort值小的排前面；sort相同时updateTime晚的排前面
    @Override
    public int compareTo(Note another) {
        // Differing pin flags decide alone: with tops 1 and 0 the pinned note returns -1. A pair
        // such as 0 and 2 returns 1 for this note, since only the value 1 puts it first.
        if (top == another.top) {
            return sortExcludeTop(another);
        }

        return top == 1 ? -1 : 1;
    }
}
