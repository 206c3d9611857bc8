/*
 * Decides how to play a cloud-drive attachment once its download record arrives. A record with a
 * local path is played from that file; otherwise the media info is requested from the cloud
 * service. The remote reply is parsed by CloudMediaCallback, and its result goes to
 * CloudMediaResponseObserver, which calls the shared VideoUrlResolver's handleCloudResult with
 * this observer's activity and file. The resolver's listener is read at callback time and receives
 * the url or the error.
 */
package com.elnoren.mobile.player.attachment;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.study.account.AccountManager;

import app.net2.RetrofitProvider;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;

import app.mirror.MirrorUtil;

import app.util4.CommonUtils2;

import app.util7.HexUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

public class DalneTiaFileObserver implements Observer<DownCloudData> {

    public final AttDalneTiaFile file;
    public final FragmentActivity activity;
    public final VideoUrlResolver resolver;

    public DalneTiaFileObserver(VideoUrlResolver resolver, AttDalneTiaFile file, FragmentActivity activity) {
        this.resolver = resolver;
        this.file = file;
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable DownCloudData downCloudData) {
        if (downCloudData == null
                || HexUtils.isBlank(downCloudData.getLocalPath())) {
            // A mirrored file whose fid differs from the signed-in account's fid is refused and no
            // request is made; the toast and onError happen only when a listener is set.
            if (file.getIsMirror() == 1
                    && CommonUtils2.hasNonBlankText(file.getFid())
                    && !Objects.equals(AccountManager.getInstance().getAccount().getFid(), file.getFid())) {
                if (resolver.getUrlListener() != null) {
                    CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
                    resolver.getUrlListener().onError();
                }
            } else {
                // The interceptor and the base url both come from the file's fid, isMirror and
                // mirrorConfig, and the request sends the account's puid with the file's resid and
                // fileId.
                MirrorTokenInterceptor interceptor = new MirrorTokenInterceptor(file.getFid(), file.getIsMirror(), file.getMirrorConfig());
                RetrofitProvider.createRetrofitBuilder()
                        .addInterceptor(interceptor)
                        .setJsonConverter(new CloudMediaCallback(this))
                        .build(MirrorUtil.resolveYunPanBaseUrl(file.getFid(), file.getIsMirror(), file.getMirrorConfig())) // 设置URL
                        .create(DalneTiaApi.class)
                        .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), file.getResid(), file.getFileId())
                        .observe(activity, new CloudMediaResponseObserver(DalneTiaFileObserver.this));
            }
        } else {
            if (resolver.getUrlListener() != null) {
                try {
                    resolver.getUrlListener().onUrlReady(URLDecoder.decode(Uri.fromFile(new File(downCloudData.getLocalPath())).toString(), "UTF-8"), "", "", "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
