/*
 * Turns JSON returned by the RSS, newspaper, audio and video web services into the app's info
 * objects. Most load methods fetch a URL with HttpUtil2.get, parse the body with org.json, fill a
 * caller-supplied list and return a status, a count, a page total or a PageInfo2. The parse
 * methods only map a JSONObject or JSONArray that has already been parsed. Fields read with
 * optString and optInt fall back to an empty string or zero when missing, while a JSONException is
 * printed and usually ends the method early. Caller-supplied lists are only appended to, so
 * entries added before a failure stay in them. loadResourceList hands each entry to
 * parseRssChannel, parseCataInfo or AppJsonParser.parseAppInfo according to its resource type.
 */
package app.rss;

import android.text.TextUtils;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.rss.NPAreaInfo;
import com.elnoren.mobile.rss.NPChannelInfo;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssCloudSubscriptionInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.DocumentTypes;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.NPCatalogInfo;
import com.gartetor.util.HtmlTextUtil;
import com.gartetor.util.HttpUtil2;
import app.util4.CommonUtils2;
import app.launch.AppJsonParser;
import rss.loader.VideoChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RssJsonParser {
	
	/****************************************************************************
	 * RSS分类解析
	 ****************************************************************************/
	public static void parseCataList(List<RssCataInfo> cataList, JSONArray jcatas) {
		JSONObject jcata = null;
		RssCataInfo child = null;
		// Each array slot that is a JSON object becomes one RssCataInfo, appended to cataList in
		// array order. getJSONObject throws for any other kind of slot; that slot is logged and
		// skipped, so one bad entry does not drop the rest.
		for (int i = 0; i < jcatas.length(); i++) {
			try {
				jcata = jcatas.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			child = new RssCataInfo();
			child.setCataId(jcata.optString("cataid"));
			child.setCataName(jcata.optString("cataName"));
			// inserttime and sorder are read as ints, so a missing or non-numeric value becomes 0.
			child.setInsertTime(jcata.optInt("inserttime"));
			child.setSorder(jcata.optInt("sorder"));
			child.setIntro(jcata.optString("intro"));
			child.setChildUrl(jcata.optString("childUrl"));
			// The textual resourceType is mapped through DocumentTypes.toResourceType to the int
			// codes that the type checks elsewhere in this class compare against.
			child.setResourceType(DocumentTypes.toResourceType(jcata.optString("resourceType")));
			child.setCover(jcata.optString("cover"));
			cataList.add(child);
		}
	}
	
	/**
	 * 取结果码
	 * @param url
	 */
	public static int parseResultCode(String url) {
		// 0 is returned for no response, for unparseable JSON and for a body without "result", so
		// callers cannot tell these cases apart from a 0 sent by the server.
		int code = 0;
		String json = null;
		json = HttpUtil2.get(url);
		if(json != null){
			try {
				JSONObject jd = new JSONObject(json);
				code = jd.optInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return code;
	}
	
	/**
	 * Copies one channel entry into an RssChannelInfo that uses the caller's resType. The "imgUrl"
	 * key feeds the logo and the "url" key feeds the image URL. The whole entry is also kept as
	 * JSON text via setJsonStr.
	 */
	public static IResourceInfo parseRssChannel(JSONObject jdetail,int resType){
		RssChannelInfo rssChannel = new RssChannelInfo();
		rssChannel.setResourceType(resType);
		rssChannel.setCataName(jdetail.optString("cataName"));
		rssChannel.setChannel(jdetail.optString("channel"));
		rssChannel.setLogoUrl(jdetail.optString("imgUrl"));
		rssChannel.setSorder(jdetail.optInt("sorder"));
		rssChannel.setUuid(jdetail.optString("uuid"));
		rssChannel.setImgUrl(jdetail.optString("url"));
		rssChannel.setCataId(jdetail.optString("cataId"));
		rssChannel.setJsonStr(jdetail.toString());
		return rssChannel;
	}
	public static IResourceInfo parseCataInfo(JSONObject jdetail, int resType){
		RssCataInfo catainfo = new RssCataInfo();
		catainfo.setCataId(jdetail.optString("cataid"));
		catainfo.setCataName(jdetail.optString("cataName"));
		catainfo.setInsertTime(jdetail.optInt("inserttime"));
		catainfo.setSorder(jdetail.optInt("sorder"));
		catainfo.setIntro(jdetail.optString("intro"));
		// A "resType" key in the entry overrides the resType passed in, and that overriding value
		// also decides the childUrl fallback below.
		if (jdetail.has("resType"))	resType = DocumentTypes.toResourceType(jdetail.optString("resType"));
		catainfo.setResourceType(resType);
		catainfo.setCover(jdetail.optString("cover"));
		catainfo.setChildUrl(jdetail.optString("childUrl"));
		// When the server gives no childUrl and the type is 5, a URL is built from the cata id and
		// type with ApiUrls.getScribeCataResUrl. Other types keep an empty childUrl.
		if(TextUtils.isEmpty(catainfo.getChildUrl()) && resType == 5){
			catainfo.setChildUrl(ApiUrls.getScribeCataResUrl(catainfo.getCataId(),catainfo.getResourceType()));
		}
		return catainfo;
	}
	/**
	 * 取资源列表
	 * @param url
	 */
	/**
	 * @param url
	 * @param resourList
	 * @param resType
	 * @param isCata（=1代表当前请求的是分类）
	 * @return
	 */
	public static int loadResourceList(String url, List<IResourceInfo> resourList,int resType,int isCata) {
		// Returns -1 when HttpUtil2.get gives null, and 0 when the body is not a JSON object or
		// holds no entry array. Otherwise it returns the server's totalPage, or 0 if that is
		// absent.
		int totalPage = 0;
		String json = null;
		JSONObject jObj = null;
		json = HttpUtil2.get(url);
		if(json == null) return -1;
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return totalPage;
		}
		JSONArray jbooks = null;
		JSONObject jdetail = null;
		// Two response shapes are accepted. One is {"msg":{"channelList":[...],"totalPage":n}}.
		// The other is a top-level object whose "msg" is itself the array, falling back to a
		// top-level "channelList", with totalPage read from the top level.
		JSONObject jmsg = jObj.optJSONObject("msg");
		if (jmsg != null) {
			jbooks = jmsg.optJSONArray("channelList");
			totalPage = jmsg.optInt("totalPage");
		}else{
			jbooks = jObj.optJSONArray("msg");
			if(jbooks == null){
				jbooks = jObj.optJSONArray("channelList");
			}
			totalPage = jObj.optInt("totalPage");
		}
		if (jbooks == null) {
			return 0;
		}
		for (int i = 0; i < jbooks.length(); i++) {
			try {
				jdetail = jbooks.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			IResourceInfo resourceInfo = null;
			// isCata 0 treats entries as resources. An entry's own "resType" reassigns the resType
			// parameter, so later entries without that key inherit the last value seen, not the
			// caller's. For example, if the first entry's resType maps to 15 and the second has
			// none, the second is also parsed with AppJsonParser.
			if (isCata == 0) {
				String type = jdetail.optString("resType");
				if (!TextUtils.isEmpty(type)) {
					resType = DocumentTypes.toResourceType(type);
				}
				// Only codes 15, 5, 17 and 16 produce an object. Entries of any other type leave
				// resourceInfo null and are not added.
				if (resType == 15) {
					resourceInfo = AppJsonParser.parseAppInfo(jdetail);
				}else if (resType == 5 || resType == 17 || resType == 16) {
					resourceInfo = parseRssChannel(jdetail, resType);
				}
			}else if (isCata == 1){
				// isCata 1 parses every entry as a category; any isCata other than 0 or 1 adds
				// nothing.
				resourceInfo = parseCataInfo(jdetail, resType);
			}
			if (resourceInfo != null) {
				resourList.add(resourceInfo);
			}
		}
		// The total page count is returned even when no entry was added.
		return totalPage;
	}
	
	/**
	 * RSS分类列表
	 * @param url
	 */
	public static void loadCataList(String url, List<RssCataInfo> cataList) {
		String json = null;
		JSONArray childArray = null;
		// The whole body must be a JSON array. A null response or a body that is not an array
		// returns with cataList unchanged.
		json = HttpUtil2.get(url);
		if (json == null) {
			return;
		}
		try {
			childArray = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		parseCataList(cataList, childArray);
	}

	/**
	 * Fetches pause.getUrl() and returns the server's "result", or -1 when the response is empty
	 * or cannot be parsed. The date field serves as the message slot. It is preset to the
	 * network-failure text, so an empty or unparseable response leaves that text in place, and a
	 * result below 1 replaces it with the server's errorMsg, which is empty if absent.
	 */
	public static int checkCatalogResult(NPCatalogInfo pause) {
		int result = -1;
		String json = null;
		JSONObject jObj = null;
		pause.setDate("网络连接失败，请稍后重试");
		json = HttpUtil2.get(pause.getUrl());
		if(StringUtils2.isEmpty(json)){
			return result;
		}else{
			try{
				jObj = new JSONObject(json);
				// The -1 default makes a body without "result" count as a failure, unlike
				// parseResultCode, where a missing result reads as 0.
				result =  jObj.optInt("result",-1);
				if(result < 1){
					pause.setDate(jObj.optString("errorMsg"));
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns true only when a response arrives whose "result" is non-zero and whose msg.list
	 * entries all parse. Each entry becomes one RssChannelInfo, with dxid as uuid, coverUrl as the
	 * image and npName as the channel name.
	 */
	public static boolean loadNpChannelList(String url,
			List<RssChannelInfo> npChannelInfoList) {
		String json = null;
		JSONArray jchannels = null;
		JSONObject jChannel = null;
		json = HttpUtil2.get(url);
		if (json == null) {
			return false;
		}
		RssChannelInfo channelInfo = null;
		JSONObject jbody = null;
		try {
			jbody = new JSONObject(json);
			// A "result" that is 0 or absent returns false before the list is read.
			if (jbody != null && jbody.optInt("result") != 0) {
				jbody = jbody.optJSONObject("msg");
				jchannels = jbody.optJSONArray("list");
			} else {
				return false;
			}
			for (int i = 0; i < jchannels.length(); i++) {
				// getJSONObject throws on a non-object entry, which ends the loop and returns
				// false, but entries appended before it remain in npChannelInfoList.
				jChannel = jchannels.getJSONObject(i);
				channelInfo = new RssChannelInfo();
				channelInfo.setUuid(jChannel.optString("dxid"));
				channelInfo.setImgUrl(jChannel.optString("coverUrl"));
				channelInfo.setChannel(jChannel.optString("npName"));
				channelInfo.setJsonStr(jChannel.toString());
				npChannelInfoList.add(channelInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Fills two parallel lists from a top-level JSON array: group gets each province name, and
	 * child gets that province's cities at the same index. Each "include" value is a string that
	 * itself holds a JSON array, so it is parsed a second time.
	 */
	public static void loadProvinceGroups(ArrayList<String> group,
				ArrayList<List<String>> child,String url) {
		try{
			String json = HttpUtil2.get(url);
			if (json != null) {
				List<String> citys = null;
				JSONArray jProvinceGroups = new JSONArray(json);
				for (int i = 0; i < jProvinceGroups.length(); i++) {
					// optJSONObject returns null for a slot that is not an object; such a slot is
					// skipped without adding anything to either list.
					JSONObject jProvincegroup = jProvinceGroups.optJSONObject(i);
					if (jProvincegroup != null) {
						String povincce = jProvincegroup.optString("province");
						// The province is added after its cities are parsed. If "include" fails
						// to parse, the loop stops with group and child still the same length.
						String includes = jProvincegroup.optString("include");
						JSONArray cityarray = new JSONArray(includes);
						citys = new ArrayList<String>();
						for (int j = 0; j < cityarray.length(); j++) {
							// Each city slot is read as text and kept in array order.
							String city = cityarray.optString(j);
							citys.add(city);
						}
						group.add(povincce);
						child.add(citys);
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 报纸地区列表
	 * @param url
	 * @param areaList
	 * @return
	 */
	public static int loadAreas(String url, List<NPAreaInfo> areaList) {
		String json = null;
		JSONArray areas = null;
		JSONObject jchannel = null;
		json = HttpUtil2.get(url);
		if (json == null) {
			return 0;
		}
		NPAreaInfo areaInfo = null;
		JSONObject js = null;
		// count tallies array slots, not added areas. For a list of three whose second slot is not
		// an object, count ends at 3 while only two NPAreaInfo entries are added.
		int count = 0;
		try {
			js = new JSONObject(json);
			// A missing or zero "result" returns 0 without touching areaList.
			if (js != null && js.optInt("result") != 0) {
				js = js.optJSONObject("msg");
				areas = js.optJSONArray("list");
			} else {
				return 0;
			}
			for (int i = 0; i < areas.length(); i++) {
				count++;
				jchannel = areas.optJSONObject(i);
				if (jchannel != null) {
					areaInfo = new NPAreaInfo();
					areaInfo.setAreaId(jchannel.optInt("areaid"));
					areaInfo.setAreaName(jchannel.optString("areaname"));
					areaInfo.setPaperSize(jchannel.optInt("paperSize"));
					areaList.add(areaInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return count;
		}
		return count;
	}
	
	/**
	 * 结刊内容
	 * 
	 * @param url
	 * @return
	 */
	public static String loadBookDetail(String url,List<BookDetailUrlInfo> urlList) {
		// A non-null return is an error message. null means either success, with one entry
		// appended to urlList, or a missing or unparseable response, so callers tell these apart
		// by whether urlList grew.
		String json = null;
		// urlInfo is built before the fetch, but it only reaches urlList once every field has been
		// read and downurl is non-blank.
		BookDetailUrlInfo urlInfo = new BookDetailUrlInfo();
		try {
			// Any exception from the fetch is caught here, leaving json null, so the method
			// returns null with urlList unchanged.
			json = HttpUtil2.get(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (json == null) {
			return null;
		}
		JSONObject jObj = null;
		try {
			// The body may carry this HTML comment marker. It is removed before parsing because an
			// HTML comment would make the text invalid JSON.
			String iFlag = "<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->";
			if (json.contains(iFlag)) {
				String jsonStr = json.replace(iFlag, "");
				jObj = new JSONObject(jsonStr);
			}else{
				jObj = new JSONObject(json);
			}
			// 获取结刊内容失败
			if (jObj.optInt("flag", -1) == 0) {
				return jObj.optString("error");
			}
			urlInfo.setGcurl(jObj.optString("gcurl"));
			urlInfo.setReadurl(jObj.optString("readurl"));      // 网页阅读URL
			urlInfo.setDownurl(jObj.optString("downurl"));      // 数字全文URL
			urlInfo.setEpuburl(jObj.optString("epuburl"));      // epub格式URL
			urlInfo.setFirsturl(jObj.optString("firsturl"));
			urlInfo.setOthergcurl(jObj.optString("othergcurl"));
			urlInfo.setWenzhaiurl(jObj.optString("wenzhaiurl"));// 文摘URL
			urlInfo.setCommenturl(jObj.optString("commenturl"));// 评论URL
			urlInfo.setRecommendBuyUrl(jObj.optString("recommendbuy"));// 购买及推荐购URL
			
			// A blank download URL returns the off-shelf message as the error, and urlInfo is not
			// added.
			if (CommonUtils2.isBlank(urlInfo.getDownurl())) {
				return "该图书已下架，下载失败!";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// A JSONException returns before this line, so only a parsed urlInfo is added and null
		// is returned.
		urlList.add(urlInfo);
		return null;
	}

	/**
	 * Returns null when there is no response. It also returns null when the body is not a JSON
	 * object, because the JSONObject constructor throws before bs is created.
	 */
	public static RssCoverResult loadChannelCovers(String url) {
		String json = null;
		json = HttpUtil2.get(url);
		if (json == null) {
			return null;
		}
		RssCoverResult bs = null;
		try {
			JSONObject jObj = new JSONObject(json);
			bs = new RssCoverResult();
			bs.setAdrCover(jObj.optString("adrcover"));
			bs.setChnlUuid(jObj.optString("chnlUuid"));
			bs.setIphCover(jObj.optString("iphcover"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bs;
	}

	/**
	 * 订阅列表
	 * @param url
	 * @param rssCloudFavorites
	 * @return
	 */
	public static int loadFavorites(String url, List<RssFavoriteInfo> rssCloudFavorites) {
		// 2 is returned when nothing comes back or the body fails to parse. Otherwise the server's
		// "result" is returned, or 0 if it is absent.
		int result = 2;
		String json = null;
		json = HttpUtil2.get(url);
		if (json == null) {
			return result;
		}
		try {
			JSONObject jbody = new JSONObject(json);
			result = jbody.optInt("result");
			JSONArray bookshelf = jbody.optJSONArray("scribeList");
			if (bookshelf != null) {
				int size = bookshelf.length();
				for (int i = 0; i < size; i++) {
					// The slot's fields are not read. One RssFavoriteInfo is added for each object
					// slot, and slots that are not objects are skipped.
					Object jobj = bookshelf.optJSONObject(i);
					if (jobj != null) {
						RssFavoriteInfo rssScribe = new RssFavoriteInfo();
						rssCloudFavorites.add(rssScribe);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 云端订阅列表
	 * @param url
	 * @param rssCloudSubscriptions
	 * @return
	 */
	public static int loadCloudSubscriptions(String url, List<RssCloudSubscriptionInfo> rssCloudSubscriptions) {
		// Uses the same result convention as loadFavorites: 2 when there is no response or the
		// body fails to parse, otherwise "result", or 0 if it is missing. A missing scribeList
		// leaves the list unchanged.
		int result = 2;
		String json = null;
		json = HttpUtil2.get(url);
		if (json == null) {
			return result;
		}
		try {
			JSONObject jbody = new JSONObject(json);
			result = jbody.optInt("result");
			JSONArray jscribes = jbody.optJSONArray("scribeList");
			if (jscribes != null) {
				int size = jscribes.length();
				for (int i = 0; i < size; i++) {
					JSONObject jscribe = jscribes.optJSONObject(i);
					if (jscribe != null) {
						RssCloudSubscriptionInfo subscription = new RssCloudSubscriptionInfo();
						subscription.setCataId(jscribe.optString("cataid"));
						subscription.setCover(jscribe.optString("cover"));
						subscription.setId(jscribe.optString("id"));
						// inserttime is read as a long here, whereas other parsers in this class
						// read it as an int or a string.
						subscription.setInsertTime(jscribe.optLong("inserttime"));
						subscription.setName(jscribe.optString("name"));
						subscription.setPubDate(jscribe.optString("pubdate"));
						subscription.setScribeType(jscribe.optInt("scribeType"));
						subscription.setUnread(jscribe.optInt("unread"));
						subscription.setUserId(jscribe.optString("userid"));
						subscription.setUuid(jscribe.optString("uuid"));
						subscription.setDxid(jscribe.optString("dxid"));
						subscription.setItemCount(jscribe.optInt("itemCount"));
						subscription.setLinkUrl(jscribe.optString("linkurl"));
						rssCloudSubscriptions.add(subscription);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 视听章节
	 * @param url
	 * @param channelList
	 * @return
	 */
	public static PageInfo2 loadAudioChannels(String url,
			List<AudioChannelInfo> channelList) {
		String json = null;
		JSONArray jChannels = null;
		JSONObject jChannel = null;
		json = HttpUtil2.get(url);
		// pageInfo is created before the request is checked, so a failed request returns an empty
		// PageInfo2 rather than null.
		PageInfo2 pageInfo = new PageInfo2();
		if (json == null) {
			return pageInfo;
		}
		AudioChannelInfo channelInfo = null;
		JSONObject jbody = null;
		try {
			jbody = new JSONObject(json);
			// "pageInfo" and "audioList" are required: getJSONObject and getJSONArray throw when
			// either is missing, which ends parsing. If only audioList is missing, the page fields
			// are already set and channelList stays as it was.
			JSONObject pageObj = jbody.getJSONObject("pageInfo");
			pageInfo.setCount(pageObj.optInt("count"));
			pageInfo.setCurrentPage(pageObj.optInt("cpage"));
			pageInfo.setTotalPage(pageObj.optInt("pages"));
			jChannels = jbody.getJSONArray("audioList");
			for (int i = 0; i < jChannels.length(); i++) {
				jChannel = jChannels.optJSONObject(i);
				if (jChannel != null) {
					channelInfo = new AudioChannelInfo();
					channelInfo.setAuthor(jChannel.optString("author"));
					channelInfo.setDxid(jChannel.optString("dxid"));
					channelInfo.setInserttime(jChannel.optString("inserttime"));
					channelInfo.setName(jChannel.optString("audioName"));
					channelInfo.setItemCount(jChannel.optInt("itemCount"));
					channelInfo.setCataid(jChannel.optString("cataid"));
					channelInfo.setDescribe(jChannel.optString("describe"));
					// The full entry JSON is kept alongside the mapped fields.
					channelInfo.setJsonStr(jChannel.toString());
					channelList.add(channelInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageInfo;
	}
	/**
	 * 报纸分类
	 * @param url
	 * @param channelList
	 * @return
	 */
	public static int loadNpChannels(String url, List<NPChannelInfo> channelList) {
		String json = null;
		JSONArray jChannels = null;
		JSONObject jChannel = null;
		json = HttpUtil2.get(url);
		if (json == null) {
			return 0;
		}
		NPChannelInfo channelInfo = null;
		int count = 0;
		try {
			// The body must be a top-level JSON array; otherwise the JSONException returns 0.
			jChannels = new JSONArray(json);
			for (int i = 0; i < jChannels.length(); i++) {
				// As in loadAreas, count includes slots that are not objects, so it can exceed the
				// number of NPChannelInfo entries added.
				count++;
				jChannel = jChannels.optJSONObject(i);
				if (jChannel != null) {
					channelInfo = new NPChannelInfo();
					channelInfo.setCover(jChannel.optString("cover"));
					channelInfo.setDxid(jChannel.optString("dxid"));
					channelInfo.setInsertTime(jChannel.optString("inserttime"));
					channelInfo.setNpName(jChannel.optString("npName"));
					channelInfo.setPubDate(jChannel.optString("pubDate"));
					channelInfo.setSorder(jChannel.optInt("sorder"));
					channelInfo.setUrl(jChannel.optString("url"));
					channelInfo.setJsonStr(jChannel.toString());
					channelList.add(channelInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return count;
		}
		return count;
	}

	/**
	 * 报纸分类
	 * @param url
	 * @param channelList
	 * @return
	 */
	public static PageInfo2 loadNpChannelPage(String url, List<NPChannelInfo> channelList) {
		String json = null;
		PageInfo2 pageInfo = new PageInfo2();
		json = HttpUtil2.get(url);
		if (json == null) {
			return pageInfo;
		}
		JSONObject jsonObject = null;
		NPChannelInfo channelInfo = null;
		try {
			jsonObject = new JSONObject(json);
			// Only a non-zero "result" fills anything; otherwise the empty PageInfo2 is returned.
			if (jsonObject != null && jsonObject.optInt("result") != 0) {
				jsonObject = jsonObject.optJSONObject("msg");
				JSONArray channelArray = jsonObject.optJSONArray("list");
				JSONObject jsonChannel = null;
				for (int i = 0; i < channelArray.length(); i++) {
					jsonChannel = channelArray.optJSONObject(i);
					if(jsonChannel != null){
						channelInfo = new NPChannelInfo();
						channelInfo.setCover(jsonChannel.optString("cover"));
						channelInfo.setDxid(jsonChannel.optString("dxid"));
						channelInfo.setInsertTime(jsonChannel.optString("inserttime"));
						channelInfo.setNpName(jsonChannel.optString("npName"));
						channelInfo.setPubDate(jsonChannel.optString("pubDate"));
						channelInfo.setSorder(jsonChannel.optInt("sorder"));
						// Unlike loadNpChannels, the channel URL here comes from "coverUrl".
						channelInfo.setUrl(jsonChannel.optString("coverUrl"));
						channelInfo.setJsonStr(jsonChannel.toString());
						channelList.add(channelInfo);
					}
				}
				// Page totals come from msg's allCount, page and pageCount and are set after the
				// entries are added.
				pageInfo.setCount(jsonObject.optInt("allCount"));
				pageInfo.setCurrentPage(jsonObject.optInt("page"));
				pageInfo.setTotalPage(jsonObject.optInt("pageCount"));
				// Items per page is set to 24 by the client rather than read from the response.
				pageInfo.setNumPerPage(24);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageInfo;
	}

	/**
	 * 视听课程
	 * @param url
	 * @param channelList
	 * @return
	 */
	public static PageInfo2 loadVideoChannels(String url,
			List<VideoChannel> channelList) {
		String json = null;
		JSONArray jChannels = null;
		JSONObject jChannel = null;
		json = HttpUtil2.get(url);
		PageInfo2 pageInfo = new PageInfo2();
		if (json == null) {
			return pageInfo;
		}
		VideoChannel channelInfo = null;
		JSONObject jbody = null;
		try {
			jbody = new JSONObject(json);
			// As in loadAudioChannels, a missing "pageInfo" or "videoList" throws and stops
			// parsing. The page fields are kept if only videoList is absent.
			JSONObject pageObj = jbody.getJSONObject("pageInfo");
			pageInfo.setCount(pageObj.optInt("count"));
			pageInfo.setCurrentPage(pageObj.optInt("cpage"));
			pageInfo.setTotalPage(pageObj.optInt("pages"));
			jChannels = jbody.getJSONArray("videoList");
			for (int i = 0; i < jChannels.length(); i++) {
				jChannel = jChannels.optJSONObject(i);
				if (jChannel != null) {
					channelInfo = new VideoChannel();
					channelInfo.setAuthor(jChannel.optString("author"));
					channelInfo.setCover(jChannel.optString("cover"));
					channelInfo.setDxid(jChannel.optString("dxid"));
					channelInfo.setInserttime(jChannel.optString("inserttime"));
					channelInfo.setKeyword(jChannel.optString("keyword"));
					channelInfo.setSeriesId(jChannel.optString("seriesId"));
					channelInfo.setVideoName(jChannel.optString("videoName"));
					channelInfo.setJsonStr(jChannel.toString());
					channelList.add(channelInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageInfo;
	}

	/**
	 * 频道列表，返回总页数
	 * @param url
	 * @param channelList
	 * @return
	 */
	public static int loadChannelInfos(String url,
			List<RssChannelInfo> channelList) {
		String json = null;
		JSONArray jChannels = null;
		JSONObject jChannel = null;
		json = HttpUtil2.get(url);
		if (json == null) {
			return 0;
		}
		RssChannelInfo channelInfo = null;
		JSONObject jbody = null;
		try {
			jbody = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		// totalPage is read before the list, but a missing or non-array channelList still returns
		// 0 and discards it.
		int totalPage = jbody.optInt("totalPage");
		try {
			jChannels = jbody.getJSONArray("channelList");
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		for (int i = 0; i < jChannels.length(); i++) {
			try {
				// Entries that are not objects are logged and skipped.
				jChannel = jChannels.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			channelInfo = new RssChannelInfo();
			// Every channel here gets resource type 5 whatever the entry contains. Unlike
			// parseRssChannel, no "url" or "cataId" is copied.
			channelInfo.setResourceType(5);
			channelInfo.setCataName(jChannel.optString("cataName"));
			channelInfo.setChannel(jChannel.optString("channel"));
			channelInfo.setLogoUrl(jChannel.optString("imgUrl"));
			channelInfo.setSorder(jChannel.optInt("sorder"));
			channelInfo.setUuid(jChannel.optString("uuid"));
			channelInfo.setJsonStr(jChannel.toString());
			channelList.add(channelInfo);
		}
		return totalPage;
	}

	/**
	 * 获取资源分类列表
	 * @param url
	 */
	public static void loadResourceCataList(String url, List<RssCataInfo> cataList) {
		String json = null;
		JSONArray childArray = null;
		json = HttpUtil2.get(url);
		if (json == null) {
			return;
		}
		try {
			// Follows the same flow as loadCataList: the body must be a top-level array and is
			// handed to parseCataList.
			childArray = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		parseCataList(cataList, childArray);
	}

	/**
	 * 移动互联网频道内容
	 * @param url
	 * @param channelItems
	 * @return
	 */
	public static PageInfo2 loadAdrChannelItems(String url,
			List<RssChannelItemInfo> channelItems) {
		String json = null;
		JSONArray jItems = null;
		JSONObject jItem = null;
		json = HttpUtil2.get(url);
		PageInfo2 pageInfo = new PageInfo2();
		if (json == null) {
			return pageInfo;
		}
		RssChannelItemInfo itemInfo = null;
		JSONObject jbody = null;
		try {
			jbody = new JSONObject(json);
			// A non-zero "result" is required. Page totals are taken from msg before the list is
			// read, so a missing "list" still returns the totals, with no items.
			if (jbody != null && jbody.optInt("result") != 0) {
				jbody = jbody.optJSONObject("msg");
				pageInfo.setCount(jbody.optInt("allCount"));
				pageInfo.setCurrentPage(jbody.optInt("page"));
				pageInfo.setTotalPage(jbody.optInt("pageCount"));
				jItems = jbody.getJSONArray("list");
			} else {
				return pageInfo;
			}
			for (int i = 0; i < jItems.length(); i++) {
				jItem = jItems.optJSONObject(i);
				if (jItem != null) {
					itemInfo = new RssChannelItemInfo();
					// Items from this feed are marked resource type 5 and take their cover from
					// "adrCover". loadChannelItems uses type 2 and "adrcover".
					itemInfo.setResourceType(5);
					itemInfo.setAdrCover(jItem.optString("adrCover"));
					itemInfo.setAuthor(jItem.optString("author"));
					String des = jItem.optString("description");
					if (des != null) {
						// HTML is stripped, then leading whitespace is removed. replaceFirst with
						// "[\\s]*" matches the whitespace run at index 0, so "\n  Hello" becomes
						// "Hello". Text with no leading whitespace gives an empty match and is
						// left unchanged.
						des = HtmlTextUtil.stripHtml(des);
						des = des.replaceFirst("[\\s]*", "");
						itemInfo.setDescription(des);
					}
					itemInfo.setId(jItem.optString("id"));
					itemInfo.setInsertTime(jItem.optInt("inserttime"));
					itemInfo.setIphCover(jItem.optString("iphcover"));
					// The item link comes from "infoUrl".
					itemInfo.setLink(jItem.optString("infoUrl"));
					itemInfo.setPubDate(jItem.optString("pubDate"));
					itemInfo.setChnlUuid(jItem.optString("chnlUuid"));
					String title = jItem.optString("title");
					if (title != null) {
						title = HtmlTextUtil.stripHtml(title);
						title = title.replaceFirst("[\\s]*", "");
						itemInfo.setTitle(title);
					}
					channelItems.add(itemInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageInfo;
	}

	/**
	 * 报纸文章列表内容
	 * @param url
	 * @param channelItems
	 * @return
	 */
	public static PageInfo2 loadChannelItems(String url,
			List<RssChannelItemInfo> channelItems) {
		String json = null;
		JSONArray jItems = null;
		JSONObject jItem = null;
		json = HttpUtil2.get(url);
		PageInfo2 pageInfo = new PageInfo2();
		if (json == null) {
			return pageInfo;
		}
		RssChannelItemInfo itemInfo = null;
		JSONObject jbody = null;
		try {
			jbody = new JSONObject(json);
			if (jbody != null && jbody.optInt("result") != 0) {
				jbody = jbody.optJSONObject("msg");
				pageInfo.setCount(jbody.optInt("allCount"));
				pageInfo.setCurrentPage(jbody.optInt("page"));
				pageInfo.setTotalPage(jbody.optInt("pageCount"));
				// The page's publication date is kept on PageInfo2, which loadAdrChannelItems does
				// not set.
				pageInfo.setPubDate(jbody.optString("pubDate"));
				jItems = jbody.getJSONArray("list");
			} else {
				return pageInfo;
			}
			for (int i = 0; i < jItems.length(); i++) {
				jItem = jItems.optJSONObject(i);
				if (jItem != null) {
					itemInfo = new RssChannelItemInfo();
					itemInfo.setResourceType(2);
					itemInfo.setAdrCover(jItem.optString("adrcover"));
					itemInfo.setAuthor(jItem.optString("author"));
					// The item's "newsid" is stored as its channel uuid. loadNewsItemDetail later
					// passes that value as the first format argument of the detail URL.
					itemInfo.setChnlUuid(jItem.optString("newsid"));
					itemInfo.setSource(jItem.optString("source"));
					itemInfo.setSourceUrl(jItem.optString("sourceUrl"));
					String des = jItem.optString("description");
					if (des != null) {
						des = HtmlTextUtil.stripHtml(des);
						des = des.replaceFirst("[\\s]*", "");
						itemInfo.setDescription(des);
					}
					itemInfo.setId(jItem.optString("id"));
					itemInfo.setInsertTime(jItem.optInt("inserttime"));
					itemInfo.setIphCover(jItem.optString("iphcover"));
					itemInfo.setLink(jItem.optString("infoUrl"));
					itemInfo.setPubDate(jItem.optString("pubDate"));
					// The "revision" value fills setReVersion.
					itemInfo.setReVersion(jItem.optString("revision"));
					String title = jItem.optString("title");
					if (title != null) {
						title = HtmlTextUtil.stripHtml(title);
						title = title.replaceFirst("[\\s]*", "");
						itemInfo.setTitle(title);
					}
					channelItems.add(itemInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageInfo;
	}

	/**
	 * 移动互联网内容详情
	 * @param url
	 * @return
	 */
	public static RssNewsDetailInfo parseAdrNewsDetail(String url) {
		String json = HttpUtil2.get(url);
		if (json == null) {
			return null;
		}
		JSONObject jsonObject = null;
		RssNewsDetailInfo newsDetail = null;
		try {
			// Returns null when there is no response or when the body is not a JSON object, since
			// newsDetail is only created after the constructor succeeds. Field reads after that
			// use opt methods, which do not throw.
			jsonObject = new JSONObject(json);
			newsDetail = new RssNewsDetailInfo();
			newsDetail.setAdrCover(jsonObject.optString("adrcover"));
			newsDetail.setArticle(jsonObject.optString("article"));
			newsDetail.setChnlUuid(jsonObject.optString("chnlUuid"));
			String des = jsonObject.optString("description");
			if (des != null) {
				des = HtmlTextUtil.stripHtml(des);
				des = des.replaceFirst("[\\s]*", "");
				newsDetail.setDescription(des);
			}
			newsDetail.setId(jsonObject.optString("id"));
			newsDetail.setInsertTime(jsonObject.optInt("inserttime"));
			newsDetail.setIphCover(jsonObject.optString("iphcover"));
			newsDetail.setLink(jsonObject.optString("link"));
			newsDetail.setPubDate(jsonObject.optString("pubDate"));
			newsDetail.setSource(jsonObject.optString("source"));
			newsDetail.setSourceUrl(jsonObject.optString("sourceUrl"));
			String title = jsonObject.optString("title");
			if (title != null) {
				// 剥离掉html代码
				title = HtmlTextUtil.stripHtml(title);
				title = title.replaceFirst("[\\s]*", "");
				newsDetail.setTitle(title);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsDetail;
	}

	/** 报纸内容详情 */
	public static RssNewsDetailInfo parseNewsDetail(String url) {
		String json = HttpUtil2.get(url);
		if (json == null) {
			return null;
		}
		JSONObject jsonObject = null;
		RssNewsDetailInfo newsDetail = null;
		try {
			// Follows parseAdrNewsDetail but reads no cover images, no insert time and no
			// chnlUuid.
			jsonObject = new JSONObject(json);
			newsDetail = new RssNewsDetailInfo();
			newsDetail.setLink(jsonObject.optString("link"));
			newsDetail.setArticle(jsonObject.optString("article"));
			String des = jsonObject.optString("description");
			if (des != null) {
				des = HtmlTextUtil.stripHtml(des);
				des = des.replaceFirst("[\\s]*", "");
				newsDetail.setDescription(des);
			}
			newsDetail.setId(jsonObject.optString("id"));
			newsDetail.setLink(jsonObject.optString("link"));
			newsDetail.setPubDate(jsonObject.optString("pubDate"));
			newsDetail.setSource(jsonObject.optString("source"));
			newsDetail.setSourceUrl(jsonObject.optString("sourceUrl"));
			String title = jsonObject.optString("title");
			if (title != null) {
				// 剥离掉html代码
				title = HtmlTextUtil.stripHtml(title);
				title = title.replaceFirst("[\\s]*", "");
				newsDetail.setTitle(title);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsDetail;
	}
	
	/** 报纸内容详情 */
	public static RssNewsDetailInfo buildNewsDetail(RssChannelItemInfo itemInfo, String url) {
		String json;
		RssNewsDetailInfo newsDetail = new RssNewsDetailInfo();
		// A null url returns null without fetching, and the RssNewsDetailInfo made above is
		// discarded.
		if (url == null) { 
			return null;
		}
		else {
			// The URL is encoded with HttpUtil2.encodeUrl, the raw response body, a web page
			// rather than JSON, is stored as the article, and the version is set to 1.
			json = HttpUtil2.get(HttpUtil2.encodeUrl(url));
			newsDetail.setArticle(json);// 网页
			newsDetail.setVersion(1);
		}
		// All other fields are copied from itemInfo, so itemInfo must be non-null.
		newsDetail.setId(itemInfo.getId());
		newsDetail.setLink(itemInfo.getLink());
		newsDetail.setDescription(itemInfo.getDescription());
		newsDetail.setTitle(itemInfo.getTitle());
		newsDetail.setPubDate(itemInfo.getPubDate());
		newsDetail.setAdrCover(itemInfo.getAdrCover());
		newsDetail.setAuthor(itemInfo.getAuthor());
		newsDetail.setResourceType(itemInfo.getResourceType());
		newsDetail.setIphCover(itemInfo.getIphCover());
		newsDetail.setChnlUuid(itemInfo.getChnlUuid());
		newsDetail.setCataId(itemInfo.getCataId());
		newsDetail.setSource(itemInfo.getSource());
		return newsDetail;
	}
	
	/**
	 * 报纸订阅
	 * @param url
	 * @return
	 */
	public static List<RssCollectionsInfo> loadNpCollections(String url) {
		// Unlike most loaders here, this method returns its own list. The list is empty when there
		// is no response, when result is 0, or when parsing fails early.
		List<RssCollectionsInfo> collectionsList = new ArrayList<RssCollectionsInfo>();
		String json = HttpUtil2.get(url);
		if (json == null) {
			return collectionsList;
		}
		RssCollectionsInfo channelInfo = null;
		JSONObject jbody = null;
		JSONArray jChannels = null;
		JSONObject jChannel = null;
		try {
			jbody = new JSONObject(json);
			if (jbody != null && jbody.optInt("result") != 0) {
				jbody = jbody.optJSONObject("msg");
				jChannels = jbody.optJSONArray("list");
				for (int i = 0; i < jChannels.length(); i++) {
					jChannel = jChannels.optJSONObject(i);
					channelInfo = new RssCollectionsInfo();
					channelInfo.setSiteId(jChannel.optString("dxid"));
					channelInfo.setSiteName(jChannel.optString("npName"));
					channelInfo.setCover(jChannel.optString("cover"));
					// Each entry is tagged resource type 2, with dxid, npName and cover mapped to
					// site id, site name and cover.
					channelInfo.setResourceType(2);
					collectionsList.add(channelInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return collectionsList;
	}

	/**
	 * 视听订阅
	 * @param url
	 * @return
	 */
	public static List<RssCollectionsInfo> loadCollections(String url) {
		List<RssCollectionsInfo> collectionsList = new ArrayList<RssCollectionsInfo>();
		String json = HttpUtil2.get(url);
		if (json == null) {
			return collectionsList;
		}
		RssCollectionsInfo channelInfo = null;
		JSONObject jbody = null;
		JSONArray jChannels = null;
		JSONObject jChannel = null;
		try {
			jbody = new JSONObject(json);
			if (jbody != null && jbody.optInt("result") != 0) {
				// Here "msg" is the array itself rather than an object holding "list".
				jChannels = jbody.optJSONArray("msg");
			} else {
				return collectionsList;
			}
			for (int i = 0; i < jChannels.length(); i++) {
				jChannel = jChannels.optJSONObject(i);
				channelInfo = new RssCollectionsInfo();
				channelInfo.setSiteId(jChannel.optString("dxid"));
				channelInfo.setSiteName(jChannel.optString("audioName"));
				channelInfo.setAudioEpisode(jChannel.optInt("itemCount"));
				channelInfo.setCover(jChannel.optString("cover"));
				channelInfo.setOwner(jChannel.optString("author"));
				channelInfo.setAbstracts(jChannel.optString("describe"));
				// Audio collections are tagged resource type 4, with itemCount as the episode
				// count, author as the owner and describe as the abstract.
				channelInfo.setResourceType(4);
				collectionsList.add(channelInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return collectionsList;
	}

	/**
	 * 新闻条目详情，填入itemInfo
	 * @param itemInfo
	 * @return
	 */
	public static boolean loadNewsItemDetail(RssChannelItemInfo itemInfo) throws JSONException {
		// The detail URL is built by formatting NP_DETAIL_CONTENT_URL with the item's chnlUuid and
		// then its id. For items from loadChannelItems, that chnlUuid holds the "newsid".
		String json = HttpUtil2.get(String.format(ApiUrls2.NP_DETAIL_CONTENT_URL, itemInfo.getChnlUuid(),
				itemInfo.getId()));
		// false only means there was no response. An unparseable body or a missing "msg" throws
		// JSONException to the caller, and itemInfo is then left unchanged, because every field is
		// set only after msg is read.
		if (json == null) {
			return false;
		}
		JSONObject jmsg = new JSONObject(json).getJSONObject("msg");
		// Fields are written into itemInfo in place, overwriting what the list parser set, such as
		// the HTML-stripped title and description.
		itemInfo.setLink(jmsg.optString("infoUrl"));
		itemInfo.setIphCover(jmsg.optString("iphcover"));
		itemInfo.setTitle(jmsg.optString("title"));
		itemInfo.setDescription(jmsg.optString("description"));
		itemInfo.setPubDate(jmsg.optString("pubDate"));
		itemInfo.setSiteName(jmsg.optString("newsname"));
		itemInfo.setResourceType(itemInfo.getResourceType());
		return true;
	}

	/**
	 * 频道条目详情，填入itemInfo
	 * @param itemInfo
	 * @return
	 */
	public static boolean loadChannelItemDetail(RssChannelItemInfo itemInfo) throws JSONException {
		// Works like loadNewsItemDetail but formats RSS_ITEM_INFO_SITE_URL, takes the site name
		// from "channel" and leaves iphcover untouched.
		String json = HttpUtil2.get(String.format(ApiUrls2.RSS_ITEM_INFO_SITE_URL, itemInfo.getChnlUuid(),
				itemInfo.getId()));
		if (json == null) {
			return false;
		}
		JSONObject jmsg = new JSONObject(json).getJSONObject("msg");
		itemInfo.setLink(jmsg.optString("infoUrl"));
		itemInfo.setTitle(jmsg.optString("title"));
		itemInfo.setDescription(jmsg.optString("description"));
		itemInfo.setPubDate(jmsg.optString("pubDate"));
		itemInfo.setSiteName(jmsg.optString("channel"));
		itemInfo.setResourceType(itemInfo.getResourceType());
		return true;
	}
}
