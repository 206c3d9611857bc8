/*
 * Handles a page request to open a user's subject list. It reads puid and sex from the JSON params
 * and opens the list screen for that user with a pronoun label. Empty params are ignored, and
 * parse failures are printed and dropped.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;

import com.elnoren.mobile.resource.ui.MyAndOthersSubjectListFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_SUBRES")
public class AboutUserSubresProtocol extends BaseJsExecutor{

	public AboutUserSubresProtocol(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void execute(String params) {
		if (StringUtils3.isEmpty(params)) {
			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(params);
			int puid = jsonObject.optInt("puid");
			int sex = jsonObject.optInt("sex");

			// The pronoun is empty when puid equals the signed-in account's puid. Otherwise sex 0
			// and sex 1 pick two fixed pronouns and any other value picks a third. optInt reads a
			// missing sex as 0 and a missing puid as 0, which is passed as "0".
			String pron = StringUtils3.isEqual(
					AccountManager.getInstance().getAccount().getPuid(), "" + puid) ? ""
					: (sex == 0 ? "她" : (sex == 1 ? "他" : "ta"));
			MyAndOthersSubjectListFragment.openSubjectList(activity, null, "" + puid,
					pron, 0);   
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
