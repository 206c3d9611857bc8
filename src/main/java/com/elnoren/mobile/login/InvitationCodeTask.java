/*
 * Checks an invitation code with the server on a background thread and turns the JSON reply into a
 * TMsgNew carrying a ValidInvitationCodeResult. doInBackground builds the query parameters and
 * fetches the verification URL, then parseResponse branches on the numeric "result" field. For
 * result 2, it also saves the returned unit as the current selection in the "inviteUnit"
 * SharedPreferences. The registered listener is told before the request and again with the result,
 * and is then dropped.
 */
package com.elnoren.mobile.login;

import android.content.Context;
import android.content.SharedPreferences;

import app.content.GsonHolder;
import app.util4.CommonUtils2;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.InviteUnit;
import com.gartetor.R;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsgNew;
import com.gartetor.util.AppConfig;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *使用邀请码
 */
public class InvitationCodeTask extends MyAsyncTask<String, Void, TMsgNew<ValidInvitationCodeResult>> {

	public static final String TAG = "h";
	public Context context;
	public TaskListener listener;

	public InvitationCodeTask(Context context) {
		// Holding only the application context means the running task keeps no reference to an
		// Activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public TMsgNew<ValidInvitationCodeResult> doInBackground(String... params) {
		TMsgNew<ValidInvitationCodeResult> result;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("invitecode", params[0]));
		if (params.length >1) {
			if (Integer.parseInt(params[1]) > 0) {
				nvps.add(new BasicNameValuePair("loginId", params[1]));
			}
		}
		if (params.length > 2) {
			if (!StringUtils3.isBlank(params[2])) {
				nvps.add(new BasicNameValuePair("completeValue", params[2]));
			}
		}
		if (params.length > 3) {
			if (!StringUtils3.isBlank(params[3])) {
				nvps.add(new BasicNameValuePair("mustBindHome", params[3]));
			}
		}
		nvps.add(new BasicNameValuePair("version", AppConfig.VERSION));
		String url = ApiUrls.verifyInCodeUrl(nvps);
		String json = HttpUtil2.get(url);
		TMsgNew<ValidInvitationCodeResult> tmsg ;

		// An empty body counts as a failure with result 0, and a connectivity check picks between
		// the no-network message and a general retry message.
		if (StringUtils3.isEmpty(json)) {
			tmsg = new TMsgNew<ValidInvitationCodeResult>();
			tmsg.setResult(0);
			if (!CommonUtils2.isNetworkAvailable(this.context)) {
				tmsg.setErrorMsg(context.getString(R.string.message_no_network));
			} else {
				tmsg.setErrorMsg("网络出错了，请稍后重试吧");
			}
		} else {
			tmsg = parseResponse(json);
		}
		return tmsg;
	}
	
	/**
	 * Result codes 1 and 3 carry only "msg", and 2 carries "msg" and may store a unit. Code 4
	 * carries only a "data" object, while 5 and 6 carry both. Any other value, including 0 when
	 * "result" is missing, is an error whose "msg" is parsed as the result object. Any exception
	 * sets result 0 and a parse-error message.
	 */
	public final TMsgNew<ValidInvitationCodeResult> parseResponse (String json) {
		TMsgNew<ValidInvitationCodeResult> tmsg = new TMsgNew<ValidInvitationCodeResult>();
		try {
			JSONObject jsonO = new JSONObject(json);
			int r = jsonO.optInt("result");
			tmsg.setResult(r);
			if (r == 1) {
				tmsg.setMsgOK(jsonO.optString("msg"));
			} else if (r == 2) {
				tmsg.setMsgOK(jsonO.optString("msg"));
                JSONObject dataObject = jsonO.optJSONObject("data");
                if (dataObject != null) {
                    JSONObject inviteUnitObject = dataObject.optJSONObject("homeConfig");

                    if (inviteUnitObject != null) {
                        //存储单位信息到sp作为当前选中单位，并更新单位集合中相同项的选中状态
                        InviteUnit inviteUnit = GsonHolder.gson().fromJson(inviteUnitObject.toString(), InviteUnit.class);
                        SharedPreferences sp = context.getSharedPreferences("inviteUnit", Context.MODE_PRIVATE);
                        tmsg.setInviteUnitJson(inviteUnitObject.toString());
                        // commit() writes synchronously, which suits the background thread that
                        // doInBackground runs on. The unit is saved before the list update, so it
                        // stays stored even if that update fails.
                        sp.edit().putString("json", inviteUnitObject.toString()).commit();
                        try {
                            String json2 = sp.getString("list", null);
                            if (!StringUtils3.isEmpty(json2)) {
                                InviteUnit selectInviteUnit = null;
                                InviteUnit sameInviteUnit = null;
                                Gson gson = GsonHolder.gson();
                                Type type = new TypeToken<ArrayList<InviteUnit>>() {}.getType();
                                ArrayList<InviteUnit> inviteUnitList = gson.fromJson(json2, type);
                                // The loop stops once both an active unit and a dwcode match are
                                // found. Example: for a list A(active), B, C and a returned dwcode
                                // C, A becomes inactive and C active. If the returned unit is
                                // already the active one, it is set to 0 and then back to 1, so it
                                // stays active.
                                for (InviteUnit t : inviteUnitList) {
                                    if (t.getIsActive() == 1) {//找到选中的单位
                                        selectInviteUnit = t;
                                    }

                                   if (StringUtils3.isEqual(t.getDwcode(), inviteUnit.getDwcode())) {//找到相同的
                                       sameInviteUnit = t;
                                   }

                                    if(selectInviteUnit != null && sameInviteUnit != null) {
                                        break;
                                    }
                                }

                                if (selectInviteUnit != null) {
                                    selectInviteUnit.setIsActive(0);
                                }

                                if (sameInviteUnit != null) {

                                    sameInviteUnit.setIsActive(1);
                                }
                                // If no unit matches the returned dwcode, the old active unit is
                                // still cleared and written back, leaving none active.
                                sp.edit().putString("list", new Gson().toJson(inviteUnitList))
                                        .commit();

                            }
                        } catch (Exception e) {
                            // Errors in the list update are only logged; the reply still goes back
                            // with result 2.
                            e.printStackTrace();
                        }
                    }
                }
			} else if (r == 3) {
				tmsg.setMsgOK(jsonO.optString("msg"));
			}else if(r == 4){
				String receivedData = jsonO.optString("data");
				Gson gs = GsonHolder.gson();
				ValidInvitationCodeResult result = gs.fromJson(receivedData,ValidInvitationCodeResult.class);
				tmsg.setMsg(result);
			}else if (r == 5) {
				tmsg.setMsgOK(jsonO.optString("msg"));
				String receivedData = jsonO.optString("data");
				Gson gs = GsonHolder.gson();
				ValidInvitationCodeResult result = gs.fromJson(receivedData,ValidInvitationCodeResult.class);
				tmsg.setMsg(result);
			} else if(r == 6){
				tmsg.setMsgOK(jsonO.optString("msg"));
                String receivedData = jsonO.optString("data");
                Gson gs = GsonHolder.gson();
                ValidInvitationCodeResult result = gs.fromJson(receivedData,ValidInvitationCodeResult.class);
                tmsg.setMsg(result);
			} else {
				tmsg.setErrorCode(jsonO.optString("errorCode"));
				tmsg.setErrorMsg(jsonO.optString("errorMsg"));
				String msg = jsonO.optString("msg");
				Gson gs = GsonHolder.gson();
                // If Gson cannot read "msg" as this object, the outer catch overwrites result and
                // errorMsg with 0 and the parse-error message.
                ValidInvitationCodeResult result = gs.fromJson(msg,ValidInvitationCodeResult.class);
				tmsg.setMsg(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			tmsg.setResult(0);
			tmsg.setErrorMsg("解析异常");
		}
    	return tmsg;
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	public void onPostExecute(TMsgNew<ValidInvitationCodeResult> result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// Clearing the listener after delivery keeps the finished task from holding it, and
		// getAsyncTaskListener returns null from then on.
		listener = null;
	}

	@Override
	public TaskListener getAsyncTaskListener() {
		return listener;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
	
	public static ParameterizedType createParameterizedType(final Class rawType, final Type... typeArguments){
	    return new ParameterizedType() {
	        @Override
	        public Type[] getActualTypeArguments() {
	            return typeArguments;
	        }

	        @Override
	        public Type getOwnerType() {
	            return null;
	        }

	        @Override
	        public Type getRawType() {
	            return rawType;
	        }
	    };
	}
}
