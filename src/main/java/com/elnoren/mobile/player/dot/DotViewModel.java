/*
 * Builds a signed play-progress URL and hands it to a DatalogSender. sendPlayLog reads the
 * account's puid, computes a signature over the same values that go into the URL, formats the
 * query string and may append the source.
 */
package com.elnoren.mobile.player.dot;

import androidx.lifecycle.ViewModel;

import app.datalog.DatalogSender;
import app.util4.HashUtil;

import com.elnoren.mobile.player.web.model.VideoSeriesExtendInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

/**
 * 上报数据
 */
public class DotViewModel extends ViewModel {
    public DatalogSender logSender = new DatalogSender();

    /**
     * Concatenates chapter id, position, a literal 0 (matching m=0 in the URL), video id, series
     * id, action type and puid, then a fixed trailing string, hashes the result and uppercases it;
     * the order of these appends decides the signature.
     */
    public final String buildSignature(String puid, VideoSeriesExtendInfo info, String videoId, int currentPosition, int subjectDotActionType) {
        StringBuffer sb = new StringBuffer();
        sb.append(info.getChapterId())
                .append(currentPosition)
                .append(0)
                .append(videoId)
                .append(info.getSeriesid())
                .append(subjectDotActionType)
                .append(puid)
                .append("SIGN_SALT_PLACEHOLDER");

        return HashUtil.hash(sb.toString()).toUpperCase();
    }

    public void sendPlayLog(VideoSeriesExtendInfo info,
                            String videoId,
                            int currentPosition,
                            int subjectDotActionType) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A null puid becomes empty so neither the signature nor the URL holds the text null.
        puid = puid == null ? "" : puid;

        String sig = buildSignature(puid, info, videoId, currentPosition, subjectDotActionType);

        String pattern = "https://datalog.example/analysis/datalog?u=%s&s=%s&c=%s&o=%s&st=%d&m=0&d=%d&enc=%s";
        String dotUrl = String.format(pattern,
                puid,
                info.getSeriesid(),
                info.getChapterId(),
                videoId,
                subjectDotActionType,
                currentPosition,
                sig);

        // The source parameter is added only when non-blank, goes in as is, and comes after the
        // signature.
        if (!StringUtils3.isBlank(info.getFrom())) {
            dotUrl += "&_from_=" + info.getFrom();
        }
        logSender.sendDatalog(dotUrl);
    }
}
