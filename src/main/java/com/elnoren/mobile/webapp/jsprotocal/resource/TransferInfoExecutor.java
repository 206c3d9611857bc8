/*
 * Handles the CLIENT_TRANSFER_INFO call, which forwards a resource, a chat attachment or a web
 * image from the page. execute chooses the path: a non-blank cataid goes to forwardByCataid,
 * attachment type 49 downloads or reuses a cached image for forwardPicture, and any other
 * attachment type is deserialised and sent by forwardAttachment. Most paths add REQUEST_FORWARD_QR
 * to pendingRequestCodes and start the forward for a result, which onActivityResult turns into a
 * callback to the page. The cataid 100000020 branch and the picture path start without that code.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.json.JsonUtils;
import resource.cache.CacheFileUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_TRANSFER_INFO")
public class TransferInfoExecutor extends BaseJsExecutor {
    /**
     * Request code for every forward started for a result here; onActivityResult reacts only to
     * this code.
     */
    public final static int REQUEST_FORWARD_QR = 0xFE11;
    /**
     * Set from content.aid at the start of each forwardByCataid call, or an empty string when
     * content has no aid.
     */
    public String aid;
    /**
     * Reset to 0 by each forwardByCataid call; only the final cataid table gives it a non-zero
     * value.
     */
    public int sourceType;

    public TransferInfoExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }


    @Override
    public void execute(String params) {
        // Empty or null params are ignored without a callback.
        if (StringUtils3.isEmpty(params)) {
            return;
        }

        try {
            JSONObject jsonParams = new JSONObject(params);
            String cataid = jsonParams.optString("cataid");
            JSONObject jsonContent = jsonParams.optJSONObject("content");
            // -1 marks a missing attachmentType. Cataid takes priority, so params with both a
            // cataid and attachmentType 49 are handled as a cataid forward.
            int attachmentType = jsonParams.optInt("attachmentType", -1);

            if (!StringUtils3.isBlank(cataid)) {
                forwardByCataid(jsonContent, cataid, params);
            } else if (attachmentType != -1) {
                if (attachmentType == 49) {
                    handleImageMessage(attachmentType, jsonContent, params);
                } else {
                    // Any type other than 49 is deserialised from the whole params object as an
                    // Attachment, and a null result is dropped silently.
                    Attachment attachment = JsonUtils.fromJson(params, Attachment.class);
                    if (attachment != null) {
                        forwardAttachment(attachment);
                    }
                }
            }
        } catch (Exception e) {
            // All failures here are printed and swallowed with no callback, including a null
            // content object reaching forwardByCataid.
            e.printStackTrace();
        }
    }

    /**
     * 处理图片消息
     */
    public final void handleImageMessage(int attachmentType, JSONObject jsonContent, String params) {
        // The type is checked again, so a call with a type other than 49 does nothing; a blank
        // imageUrl also stops here.
        if (jsonContent == null) {
            return;
        }
        if (attachmentType == 49) {
            String imgUrl = jsonContent.optString("imageUrl");
            if (StringUtils3.isBlank(imgUrl)) {
                return;
            }
            loadImageAndForward(imgUrl);
        }

    }

    /**
     * 下载图片并转发
     */
    public final void loadImageAndForward(final String imgUrl) {
        // A cached copy at the path derived from the URL is forwarded at once, skipping the
        // download and the loading indicator.
        final String imagePath = CacheFileUtil.getImagePath(imgUrl);
        if (!StringUtils3.isBlank(imagePath)) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                forwardPicture(imagePath, imgUrl);
                return;
            }
        }

        // Otherwise Glide loads the bitmap; onLoadStarted shows the loader, and each callback
        // first checks that the activity is still present and not finishing.
        Glide.with(activity)
                .asBitmap()
                .load(imgUrl)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        webClient.hideLoading();
                        // The bitmap is written to the same cache path the lookup above used, so a
                        // later request for this URL takes the cached branch.
                        ImageLoader2.saveBitmap(resource, imagePath);
                        forwardPicture(imagePath, imgUrl);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // A failed download only hides the loader; nothing is forwarded or
                        // reported.
                        webClient.hideLoading();
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        webClient.showLoading();
                    }
                });
    }


    /**
     * 按 cataid 转发资源
     */
    public final void forwardByCataid(JSONObject jsonContent, String cataid, String params) {
        // jsonContent must be non-null, because optString on null throws and execute's catch
        // swallows the exception.
        aid = jsonContent.optString("aid");
        sourceType = 0;
        // Cataid 100000022 forwards a chat-course attachment built from params, with source type 9
        // and a sender holding only the current uid.
        if ("100000022".equals(cataid)) {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(buildChatAttachment(params));
            Account account = new Account();
            account.setUid(AccountManager.getInstance().getAccount().getUid());
            sourceData.setUser(account);
            // The code is added to pendingRequestCodes before the launch; the same step precedes
            // every for-result start in this class.
            pendingRequestCodes.add(REQUEST_FORWARD_QR);
            ForwardAttachmentFactory.startForwardFromFragmentSingleForResult(getFragment(), sourceData, REQUEST_FORWARD_QR);
        } else if ("100000019".equals(cataid)) {
            // A null Resource, or one DalneTiaFileUtils cannot convert, ends the call silently.
            Resource resource = GsonHolder.gson().fromJson(params, Resource.class);
            if (null == resource)
                return;
            DalneTiaFile1 dalneTiaFile = DalneTiaFileUtils.fromResource(resource);
            if (dalneTiaFile == null)
                return;
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);
            sourceData.setDalneTiaFile(dalneTiaFile);
            pendingRequestCodes.add(REQUEST_FORWARD_QR);
            ForwardAttachmentFactory.startForwardFromFragmentSingleForResult(getFragment(), sourceData, REQUEST_FORWARD_QR);
        } else if ("100000020".equals(cataid)) {

            Resource resource = GsonHolder.gson().fromJson(params, Resource.class);
            if (null == resource)
                return;

            // Cataid 100000020 wraps the Resource via createResourceAttachment for the current
            // account. It uses the non-result start, so no request code is registered and
            // onActivityResult sends no callback.
            Attachment attachment = ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount());

            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(attachment);

            ForwardAttachmentFactory.startForwardFromFragmentSingle(getFragment(), sourceData);
        } else {
            // 根据 cataid 确定转发类型
            if ("100000001".equals(cataid)) {
                // Example: cataid 100000026 maps to source type 41, while an unlisted cataid
                // returns before anything is launched.
                sourceType = 3;
            } else if ("100000005".equals(cataid)) {
                sourceType = 4;
            } else if ("100000008".equals(cataid)) {
                sourceType = 5;
            } else if ("100000006".equals(cataid)) {
                sourceType = 6;
            } else if ("100000018".equals(cataid)) {
                sourceType = 16;
            } else if ("100000015".equals(cataid)) {
                sourceType = 25;
            } else if ("100000026".equals(cataid)) {
                sourceType = 41;
            } else {
                return;
            }

            SourceData sourceData = new SourceData();
            sourceData.setSourceType(sourceType);
            // Only 100000015 builds an AttWebPage from content fields, defaulting toolbarType to 2
            // and showContent and resType to 0; the other mapped cataids pass the raw params as
            // subject JSON.
            if ("100000015".equals(cataid)) {
                AttWebPage object = new AttWebPage();
                String resTitle = jsonContent.optString("resTitle");
                String resUrl = jsonContent.optString("resUrl");
                String resLogo = jsonContent.optString("resLogo");
                int toolbarType = jsonContent.optInt("toolbarType", 2);
                int showContent = jsonContent.optInt("showContent");
                String resContent = jsonContent.optString("resContent");
                int  resType= jsonContent.optInt("resType", 0);
                object.setContent(resContent);
                object.setResType(resType);
                object.setTitle(resTitle);
                object.setLogo(resLogo);
                object.setUrl(resUrl);
                object.setShowContent(showContent);
                object.setToolbarType(toolbarType);
                sourceData.setAttWebPage(object);
                sourceData.setResWebJson(params);
            } else {
                sourceData.setSubjectJson(params);
            }
            pendingRequestCodes.add(REQUEST_FORWARD_QR);
            ForwardAttachmentFactory.startForwardFromFragmentSingleForResult(getFragment(), sourceData, REQUEST_FORWARD_QR);
        }
    }

    /**
     * Sends an attachment deserialised by execute as source type 9, with a sender carrying only
     * the current uid, and waits for a result under REQUEST_FORWARD_QR.
     */
    public final void forwardAttachment(Attachment attachment) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        Account account = new Account();
        account.setUid(AccountManager.getInstance().getAccount().getUid());
        sourceData.setUser(account);
        pendingRequestCodes.add(REQUEST_FORWARD_QR);
        ForwardAttachmentFactory.startForwardFromFragmentSingleForResult(getFragment(), sourceData, REQUEST_FORWARD_QR);
    }

    /**
     * Always returns a type-15 attachment, and the AttChatCourse is filled only for cataid
     * 100000022. A missing content or description object throws NullPointerException, which the
     * JSONException catch does not handle.
     */
    public Attachment buildChatAttachment(String params) {
        AttChatCourse course = new AttChatCourse();
        try {
            JSONObject jsonParams = new JSONObject(params);
            String cataid = jsonParams.optString("cataid");
            JSONObject content = jsonParams.optJSONObject("content");
            JSONObject description = content.optJSONObject("description");
            Map<String, Object> descriptionMap = GsonHolder.gson().fromJson(description.toString(), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            if ("100000022".equals(cataid)) {
                course.setDescription((HashMap) descriptionMap);
                course.setSubTitle(content.optString("subTitle"));
                course.setTitle(description.optString("liveTitle"));
                course.setType(4);
                course.setToolbarType(2);
                course.setLogo(content.optString("logo"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(course);
        return attachment;
    }

    /**
     * 转发图片
     *
     * @param imagePath 图片缓存路径
     * @param url       图片URL
     */
    public final void forwardPicture(String imagePath, String url) {
        // Builds a one-element picture list holding both the local file and its source URL. The
        // forward is started through startForwardWithCode on the activity, not the fragment, and
        // without REQUEST_FORWARD_QR, so onActivityResult does not report it.
        List<ForwardPictureInfo> pictureInfoList = new ArrayList<>();
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(imagePath);
        pictureInfo.setImgUrl(url);
        pictureInfoList.add(pictureInfo);

        SourceData data = new SourceData();
        data.setPictureInfoList(pictureInfoList);
        ForwardAttachmentFactory.startForwardWithCode(activity, 2, data, null, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class handles every result; only REQUEST_FORWARD_QR is
        // answered here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FORWARD_QR) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Example: RESULT_OK with extras target "shufang" and aid "a1" yields
                // {"result":1,"aid":"a1","target":"shufang"}. RESULT_OK with any other target
                // yields {"result":1}, and any other result code yields {"result":0}.
                if (resultCode == Activity.RESULT_OK) {
                    jsonObject.put("result", 1);
                    if (data != null && data.getExtras() != null) {
                        BaseBundle bundle = data.getExtras();
                        String target = bundle.getString("target");
                        if (!StringUtils3.isBlank(target) && StringUtils3.isEqual(target, "shufang")) {
                            jsonObject.put("aid", bundle.getString("aid"));
                            jsonObject.put("target", target);
                        }
                    }
                } else {
                    jsonObject.put("result", 0);
                }
                // The reply goes to the page under this protocol's name; a failure while building
                // it is printed and no reply is sent.
                webClient.callbackToJs("CLIENT_TRANSFER_INFO", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
