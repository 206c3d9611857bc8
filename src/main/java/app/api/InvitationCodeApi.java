package app.api;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.main.branch.model.ResponseResult;

import retrofit2.http.GET;
import retrofit2.http.Url;

/** Checks an invitation code; the caller builds the whole url with the code in it. */
public interface InvitationCodeApi {

    @GET
    LiveData<Resource2<ResponseResult<ValidInvitationCodeResult>>> validateInvitationCode(@Url String url);
}
