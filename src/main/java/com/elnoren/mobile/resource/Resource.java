/*
 * Models a resource record: catalog id and name, key, content, owner, counters, flags and ordering
 * values, plus transient runtime links. equals and hashCode use only six fields, and toString
 * returns a small JSON with cataid or null. getContents resolves content lazily through
 * CallBackHub's subscribe callback and caches the result until setContent or setContents changes
 * it. writeToParcel, the Parcel constructor and readFromParcel move the 28 non-transient fields in
 * one fixed order. The transient fields never travel in a Parcel.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.android.log.LogFacade;
import com.gartetor.util.StringUtils3;

import app.callback2.CallBackHub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Resource implements Parcelable {

    private String itemId;
    private String personId;

    private String cataid;
    private String cataName;
    private String key;
    private int topsign;
    private String content;
    private String owner;
    private String unitId;//单位 ID
    /**
     * Starts at -1 only for instances from the no-arg constructor, since the Parcel paths
     * overwrite it. equals and hashCode include cfid, so a default record and one with cfid 0 are
     * not equal.
     */
    private long cfid = -1L;
    private int subscriberCnt; //订阅人数
    private int order;
    private String dataId;
    private String dataName;//业务名称
    private int showInHp;//是否显示在首页
    private int speTop;
    private int top; // 是否置顶
    private String extInfo; //扩展信息

    private String rid;

    /**
     * The transient fields stay out of Java serialization and Gson's default mapping, and none of
     * them are written to a Parcel. An instance rebuilt from a Parcel has no parent,
     * sub-resources, cached contents, referer, tag, sourceFrom or _flag.
     */
    private transient int _flag;
    private transient Resource parent;
    private transient int sourceFrom;
    private transient Object contents;
    private transient List<Resource> subResource;
    private transient int tag;
    private transient String referer;
    /**
     * This initializer runs for both constructors, so even a Parcel-built instance starts with an
     * empty map. Only setAnalysisMap can replace it, including with null.
     */
    private transient Map<String, String> analysisMap = new HashMap<>();
    private double orderId;//排序字段
    private int praiseCnt;//点赞数
    private boolean favoriteStatus;// 是否已收藏

    private String sourceLogo;

    private int status;
    private int forbidDownload;//是否禁止下载
    private String coverImg; //封面
    private String courseId;//课程 Id
    private int sourceType;//来源类型

    public Resource() {
    }


    /**
     * content 与 cataid 均不为空时，返回只含 cataid 的 json，否则返回 null
     */
    @Override
    public String toString() {
        if (StringUtils3.isBlank(content) || StringUtils3.isBlank(cataid)) return null;
        try {
            JSONObject json = new JSONObject();
            json.put("cataid", cataid);
            return json.toString();
        } catch (Exception ex) {
            // On any JSON failure the exception is logged and null is returned. Callers of
            // toString must be ready for null in every case, not only for blank fields.
            LogFacade.createWriter().e("Resource", null, ex);
            return null;
        }
    }

    /**
     * Two records are equal when topsign, cfid, cataid, cataName, key and content all match. The
     * other fields, such as itemId, counters and flags, are ignored, so records that differ only
     * in praiseCnt compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Resource.
        if (o == null || getClass() != o.getClass()) return false;
        Resource resource = (Resource) o;
        if (topsign != resource.topsign) return false;
        if (cfid != resource.cfid) return false;
        if (cataid != null ? !cataid.equals(resource.cataid) : resource.cataid != null) return false;
        if (cataName != null ? !cataName.equals(resource.cataName) : resource.cataName != null) return false;
        if (key != null ? !key.equals(resource.key) : resource.key != null) return false;
        return content != null ? content.equals(resource.content) : resource.content == null;
    }

    public Map<String, String> getAnalysisMap() {
        return analysisMap;
    }

    public String getCataName() {
        return cataName;
    }

    public String getCataid() {
        return cataid;
    }

    public long getCfid() {
        return cfid;
    }

    public String getContent() {
        return content;
    }

    /**
     * The first call while contents is null asks the subscribe callback to resolve this record and
     * keeps the result. Later calls return the cached object without resolving again. If the
     * callback returns null, the next call tries again. setContent clears the cache, and
     * setContents replaces it directly.
     */
    public Object getContents() {
        if (contents == null) {
            contents = CallBackHub.getSubscribeCallBack().resolveResource(this);
        }
        return contents;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataName() {
        return dataName;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public int getForbidDownload() {
        return forbidDownload;
    }

    /**
     * The "id" getter and setter read and write the itemId field.
     */
    public String getId() {
        return itemId;
    }

    public String getKey() {
        return key;
    }

    public int getOrder() {
        return order;
    }

    public double getOrderId() {
        return orderId;
    }

    public String getOwner() {
        return owner;
    }

    public Resource getParent() {
        return parent;
    }

    public String getPersonId() {
        return personId;
    }

    public int getPraiseCnt() {
        return praiseCnt;
    }

    public String getReferer() {
        return referer;
    }

    public String getRid() {
        return rid;
    }

    public int getShowInHp() {
        return showInHp;
    }

    public int getSourceFrom() {
        return sourceFrom;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getSpeTop() {
        return speTop;
    }

    public int getStatus() {
        return status;
    }

    public List<Resource> getSubResource() {
        return subResource;
    }

    public int getSubscriberCnt() {
        return subscriberCnt;
    }

    public int getTag() {
        return tag;
    }

    public int getTop() {
        return top;
    }

    public int getTopsign() {
        return topsign;
    }

    public String getUnitId() {
        return unitId;
    }

    public int get_flag() {
        return _flag;
    }

    /**
     * Mixes the same six fields equals compares, so equal records share a hash. cfid is folded the
     * same way Long.hashCode folds a long. For -1, cfid ^ (cfid >>> 32) is 0xFFFFFFFF00000000,
     * which casts to 0. A default record, with null strings, topsign 0 and cfid -1, therefore
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = cataid != null ? cataid.hashCode() : 0;
        result = 31 * result + (cataName != null ? cataName.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + topsign;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (int) (cfid ^ (cfid >>> 32));
        return result;
    }

    public boolean isFavoriteStatus() {
        return favoriteStatus;
    }

    /**
     * Refills an existing instance in the same order as the constructor and writeToParcel. Only
     * the 28 parcelled fields are replaced, and the transient fields keep their current values.
     */
    public void readFromParcel(Parcel source) {
        this.cataid = source.readString();
        this.cataName = source.readString();
        this.key = source.readString();
        this.topsign = source.readInt();
        this.content = source.readString();
        this.owner = source.readString();
        this.unitId = source.readString();
        this.cfid = source.readLong();
        this.subscriberCnt = source.readInt();
        this.praiseCnt = source.readInt();
        this.itemId = source.readString();
        this.order = source.readInt();
        this.status = source.readInt();
        this.dataId = source.readString();
        this.orderId = source.readDouble();
        this.dataName = source.readString();
        // Any non-zero byte reads as true. writeToParcel writes 1 for true and 0 for false.
        this.favoriteStatus = source.readByte() != 0;
        this.forbidDownload = source.readInt();
        this.personId = source.readString();
        this.coverImg = source.readString();
        this.courseId = source.readString();
        this.rid = source.readString();
        this.showInHp = source.readInt();
        this.speTop = source.readInt();
        this.sourceType = source.readInt();
        this.sourceLogo = source.readString();
        this.top = source.readInt();
        this.extInfo = source.readString();
    }

    public void setAnalysisMap(Map<String, String> analysisMap) {
        this.analysisMap = analysisMap;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    /**
     * The cached contents is dropped first, so the next getContents resolves from the new content.
     */
    public void setContent(String content) {
        this.contents = null;
        this.content = content;
    }

    public void setContents(Object contents) {
        this.contents = contents;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setFavoriteStatus(boolean favoriteStatus) {
        this.favoriteStatus = favoriteStatus;
    }

    public void setForbidDownload(int forbidDownload) {
        this.forbidDownload = forbidDownload;
    }

    public void setId(String id) {
        this.itemId = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOrderId(double orderId) {
        this.orderId = orderId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setParent(Resource parent) {
        this.parent = parent;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPraiseCnt(int praiseCnt) {
        this.praiseCnt = praiseCnt;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setShowInHp(int showInHp) {
        this.showInHp = showInHp;
    }

    public void setSourceFrom(int sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public void setSourceLogo(String sourceLogo) {
        this.sourceLogo = sourceLogo;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSpeTop(int speTop) {
        this.speTop = speTop;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubResource(List<Resource> subResource) {
        this.subResource = subResource;
    }

    public void setSubscriberCnt(int subscriberCnt) {
        this.subscriberCnt = subscriberCnt;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void set_flag(int _flag) {
        this._flag = _flag;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay identical to the Parcel constructor and readFromParcel, or every
     * later field is misread. Transient state is not written, so the receiver gets an empty
     * analysisMap and no parent, sub-resources or cached contents.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cataid);
        dest.writeString(this.cataName);
        dest.writeString(this.key);
        dest.writeInt(this.topsign);
        dest.writeString(this.content);
        dest.writeString(this.owner);
        dest.writeString(this.unitId);
        dest.writeLong(this.cfid);
        dest.writeInt(this.subscriberCnt);
        dest.writeInt(this.praiseCnt);
        dest.writeString(this.itemId);
        dest.writeInt(this.order);
        dest.writeInt(this.status);
        dest.writeString(this.dataId);
        dest.writeDouble(this.orderId);
        dest.writeString(this.dataName);
        dest.writeByte(this.favoriteStatus ? (byte) 1 : (byte) 0);
        dest.writeInt(this.forbidDownload);
        dest.writeString(this.personId);
        dest.writeString(this.coverImg);
        dest.writeString(this.courseId);
        dest.writeString(this.rid);
        dest.writeInt(this.showInHp);
        dest.writeInt(this.speTop);
        dest.writeInt(this.sourceType);
        dest.writeString(this.sourceLogo);
        dest.writeInt(this.top);
        dest.writeString(this.extInfo);
    }

    /**
     * Mirrors readFromParcel field for field. cfid and analysisMap keep their initializer values
     * only until the reads run.
     */
    public Resource(Parcel in) {
        this.cataid = in.readString();
        this.cataName = in.readString();
        this.key = in.readString();
        this.topsign = in.readInt();
        this.content = in.readString();
        this.owner = in.readString();
        this.unitId = in.readString();
        this.cfid = in.readLong();
        this.subscriberCnt = in.readInt();
        this.praiseCnt = in.readInt();
        this.itemId = in.readString();
        this.order = in.readInt();
        this.status = in.readInt();
        this.dataId = in.readString();
        this.orderId = in.readDouble();
        this.dataName = in.readString();
        this.favoriteStatus = in.readByte() != 0;
        this.forbidDownload = in.readInt();
        this.personId = in.readString();
        this.coverImg = in.readString();
        this.courseId = in.readString();
        this.rid = in.readString();
        this.showInHp = in.readInt();
        this.speTop = in.readInt();
        this.sourceType = in.readInt();
        this.sourceLogo = in.readString();
        this.top = in.readInt();
        this.extInfo = in.readString();
    }

    /**
     * The framework calls createFromParcel to rebuild a Resource and newArray to size arrays of
     * them.
     */
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

}
