/*
 * Fetches the bound apps of a category from the server, compares them with the local app cache for
 * the signed-in account, and brings the cache in line. getAppsForCata drives the work:
 * loadCachedApps fetches and parses through parseResponse, loadAppsFromDb reads the cache, and
 * syncApps applies updates, deletions and insertions. The changed field keeps the outcome of the
 * last successful sync for isChanged.
 */
package app.launch;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.favorite.RssActionHistoryDao;
import app.note.cache.AppInfoCache;
import app.sso.HttpHelper;

public class AppRepository {

	public boolean changed = false;

	/**
	 * Returns the response's result code, or 0 for null or unparsable text, and adds apps from the
	 * msg array only when that code is 1.
	 */
	public static int parseResponse(String response, List<AppInfo> apps) {
		if (response == null) {
			return 0;
		}

		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(response);
			result = jsonObject.optInt("result");
			if (result != 1) {
				return result;
			}
			JSONArray jsonArray = jsonObject.optJSONArray("msg");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					if (object != null) {
						AppInfo appInfo = AppJsonParser.parseAppInfo(object);
						if (appInfo != null) {
							apps.add(appInfo);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 将最新的应用信息保存到数据库
	 */
	public final boolean syncApps(Context context, List<AppInfo> remoteApps,
			List<AppInfo> dbApps, String cataId) {
		boolean result = false;
        Account account = AccountManager.getInstance().getAccount();
        AppInfoCache appDao = AppInfoCache.getInstance(context, cataId);

		// Each cached app is matched by aid, and a matched remote app is removed so that whatever
		// is left afterwards is new. For example, with cache {A, B} and remote {A', C}, A'
		// replaces A if it differs, B may be deleted, C is inserted, and the result is true.
		for (int i = 0; i < dbApps.size(); i++) {
			AppInfo dbApp = dbApps.get(i);

			boolean exist = false;
			for (int j = 0; j < remoteApps.size(); j++) {
				AppInfo remoteApp = remoteApps.get(j);
				if (dbApp.getAid().equals(remoteApp.getAid())) {
					if (!remoteApp.equals(dbApp)) {
                        remoteApp.setOwner(account.getUid());
                        remoteApp.setUnitId(account.getFid());
                        // The cached row's order is copied onto the update, so a server refresh
                        // does not reset the local ordering.
                        AppInfo oldAppInfo = appDao.getByKey(dbApp.getAid(), account.getUid(), account.getFid());
                        remoteApp.setOrder(oldAppInfo.getOrder());
                        appDao.update(remoteApp);
						result = true;
					}
					exist = true;
					remoteApps.remove(j);
					break;
				}
			}

			if (!exist) {
				// 不存在，移除该应用
				if (!AccountManager.getInstance().isGuest() || dbApp.getFocus() == 1) {
					// Reached for non-guests, and for guests only when focus is 1; a history
					// record with status 1 keeps the row, yet the result is still true.
					if (!notifyServer(context, dbApp.getAid(), null, account.getUid(), 1, 0)) {
                        appDao.deleteByKey(dbApp.getAid(), account.getUid(), account.getFid());
					}
					result = true;
				}
			}
		}

		// 新增加的
		if (remoteApps.size() > 0) {
			for (AppInfo appInfo : remoteApps) {
				// A history record with status 2, or an existing row, skips the insert.
				if (!notifyServer(context, appInfo.getAid(), null, account.getUid(), 2, 0)) {
                    appInfo.setOwner(account.getUid());
                    appInfo.setUnitId(account.getFid());
                    if (!appDao.isExist(appInfo.getAid(), appInfo.getOwner(), appInfo.getUnitId())) {
                        appDao.insert(appInfo);
					}
				}
			}
			// Cleared after processing.
			remoteApps.clear();
			result = true;
		}

		return result;
	}

	/**
	 * Returns true when the action history holds an entry for this app, user and status; callers
	 * then skip the delete or the insert.
	 */
	public final boolean notifyServer(Context context, String appid, String dxid, String uid, int status, int type) {
		String appId = appid;
		return RssActionHistoryDao.getInstance(context.getApplicationContext())
				.exists(appId, uid, status);
	}

	public List<AppInfo> getApps(Context context)  {
		return getAppsForCata(context, "0");
	}

	/**
	 * 从网络获取最新的应用信息，如果成功则保存到数据库。如果网络请求失败，则从数据库中取得应用信息。
	 */
	public List<AppInfo> getAppsForCata(Context context, String cataId)  {
		List<AppInfo> result = new ArrayList<AppInfo>();
		List<AppInfo> remoteApps = new ArrayList<AppInfo>();
        int response = loadCachedApps(context, remoteApps, cataId);
        Account account = AccountManager.getInstance().getAccount();
        List<AppInfo> dbApps = loadAppsFromDb(context, account.getFid(), account.getUid(), cataId);
		// A response code other than 1 means the request or parsing failed, so the cached list is returned
		// and changed keeps its earlier value.
		if (response != 1) {
			// 网络请求失败，取数据库中的数据
			result = dbApps;
		} else {
			// syncApps gets a copy because it removes and clears entries, while remoteApps itself
			// is returned intact.
			changed = syncApps(context, new ArrayList<AppInfo>(remoteApps), dbApps, cataId);
			result = remoteApps;
		}
		return result;
	}

	public List<AppInfo> loadAppsFromDb(Context context, String unitId, String uId, String cataId) {
        AppInfoCache appDao = AppInfoCache.getInstance(context, cataId);
		return appDao.getList(uId, unitId);
	}

	/**
	 * A network error is printed and gives 0, the same as a null response, which makes
	 * getAppsForCata fall back to the cache.
	 */
	public int loadCachedApps(Context context, List<AppInfo> remoteApps, String cataId)  {
		String url = ApiUrls.boundAppsUrl(context, cataId);
		String response = null;
		try {
			response = HttpHelper.getText(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response != null) {
			return parseResponse(response, remoteApps);
		}
		return 0;
	}

	public boolean isChanged() {
		return changed;
	}

}
