/*
 * Process-wide registry of callback implementations supplied by the host app, held in static
 * fields. Each field has a setter and a getter, and the getters never return null because they
 * fall back to the type's DEFAULT. Some getters store that DEFAULT into the field, while others
 * return it without storing it. init fills every still-null field with its DEFAULT, and reset
 * clears exactly the fields that still hold a DEFAULT by reference.
 */
package app.callback2;

import app.callbacks.AttachmentFactory;
import app.callbacks.AttachmentPlayer;
import app.callbacks.ChatNavigator;
import app.callbacks.DalneTiaBridge;
import app.callbacks.ContactPicker;
import app.callbacks.ContextHook;
import app.callbacks.DownloadStarter;
import app.callbacks.FeatureToggle;
import app.callbacks.FieldFinder;
import app.callbacks.FileActionLauncher;
import app.callbacks.FlowerDialogHost;
import app.callbacks.FragmentLauncher;
import app.callbacks.GroupNavigator;
import app.callbacks.ImageActions;
import app.callbacks.LayoutParamsProvider;
import app.callbacks.LiveController;
import app.callbacks.NoteAnalysisCallback;
import app.callbacks.NoteEditorCallback;
import app.callbacks.NoteEditorHook;
import app.callbacks.NoteImageUploader;
import app.callbacks.PageLauncher;
import app.callbacks.ResourceHandler;
import app.callbacks.ResultStore;

public class CallBackHub {
    /**
     * These fields are static, so one set of callbacks is shared by every caller in the process.
     * They are also public, so they can be written directly without the setters.
     */
    public static ContactPicker chatCallBack;
    public static GroupNavigator groupCallBack;
    public static ChatNavigator userProfileCallBack;
    public static AttachmentFactory forwardCallBack;
    public static FlowerDialogHost flowerCallBack;
    public static ResourceHandler subscribeCallBack;
    public static NoteEditorHook noteCallBack;
    public static LayoutParamsProvider appCallBack;
    public static DalneTiaBridge dalneTiaCallBack;
    public static FragmentLauncher webAppCallBack;
    public static LiveController liveCallBack;
    public static AttachmentPlayer voiceVedioCallBack;
    public static PageLauncher courseCallBack;
    public static FileActionLauncher bottomOperationCallBack;
    public static ImageActions imageCallBack;
    public static DownloadStarter downloadCallBack;
    public static NoteEditorCallback audioRecordCallBack;
    public static FeatureToggle serviceConfigCallBack;
    public static ResultStore dataHolderCallBack;
    public static ContextHook recordServiceCallBack;
    public static NoteImageUploader imageUploadCallBack;
    public static NoteAnalysisCallback noteAnalysisCallBack;
    public static FieldFinder reflectCallBack;

    /**
     * Each setter stores its argument as given, null included. A null is later replaced by the
     * matching DEFAULT in the getter or in init.
     */
    public static void setChatCallBack(ContactPicker contactPicker) {
        chatCallBack = contactPicker;
    }

    public static void setDalneTiaCallBack(DalneTiaBridge dalneTiaBridge) {
        dalneTiaCallBack = dalneTiaBridge;
    }

    public static void setCourseCallBack(PageLauncher pageLauncher) {
        courseCallBack = pageLauncher;
    }

    public static void setDataHolderCallBack(ResultStore resultStore) {
        dataHolderCallBack = resultStore;
    }

    public static void setDownloadCallBack(DownloadStarter downloadStarter) {
        downloadCallBack = downloadStarter;
    }

    public static void setFlowerCallBack(FlowerDialogHost flowerDialogHost) {
        flowerCallBack = flowerDialogHost;
    }

    public static void setForwardCallBack(AttachmentFactory attachmentFactory) {
        forwardCallBack = attachmentFactory;
    }

    public static void setGroupCallBack(GroupNavigator groupNavigator) {
        groupCallBack = groupNavigator;
    }

    public static void setImageCallBack(ImageActions imageActions) {
        imageCallBack = imageActions;
    }

    public static void setImageUploadCallBack(NoteImageUploader noteImageUploader) {
        imageUploadCallBack = noteImageUploader;
    }

    public static void setLiveCallBack(LiveController liveController) {
        liveCallBack = liveController;
    }

    public static void setNoteAnalysisCallBack(NoteAnalysisCallback noteAnalysisCallback) {
        noteAnalysisCallBack = noteAnalysisCallback;
    }

    public static void setNoteCallBack(NoteEditorHook noteCallback) {
        noteCallBack = noteCallback;
    }

    public static void setRecordServiceCallBack(ContextHook contextHook) {
        recordServiceCallBack = contextHook;
    }

    public static void setReflectCallBack(FieldFinder fieldFinder) {
        reflectCallBack = fieldFinder;
    }

    public static void setServiceConfigCallBack(FeatureToggle featureToggle) {
        serviceConfigCallBack = featureToggle;
    }

    public static void setSubscribeCallBack(ResourceHandler resourceHandler) {
        subscribeCallBack = resourceHandler;
    }

    public static void setUserProfileCallBack(ChatNavigator chatNavigator) {
        userProfileCallBack = chatNavigator;
    }

    public static void setVoiceVedioCallBack(AttachmentPlayer voiceVedioCallback) {
        voiceVedioCallBack = voiceVedioCallback;
    }

    public static void setWebAppCallBack(FragmentLauncher fragmentLauncher) {
        webAppCallBack = fragmentLauncher;
    }

    /**
     * Stores LayoutParamsProvider.DEFAULT the first time it is read while unset. From then on the
     * field is non-null until reset or a setter clears it.
     */
    public static LayoutParamsProvider getAppCallBack() {
        if (appCallBack == null) {
            appCallBack = LayoutParamsProvider.DEFAULT;
        }
        return appCallBack;
    }

    /**
     * Passing null here clears the field only until the next getAppCallBack call stores the
     * default again.
     */
    public static void setAppCallBack(LayoutParamsProvider layoutParamsProvider) {
        appCallBack = layoutParamsProvider;
    }

    /**
     * Same store-on-first-read pattern, using NoteEditorCallback.DEFAULT.
     */
    public static NoteEditorCallback getAudioRecordCallBack() {
        if (audioRecordCallBack == null) {
            audioRecordCallBack = NoteEditorCallback.DEFAULT;
        }
        return audioRecordCallBack;
    }

    public static void setAudioRecordCallBack(NoteEditorCallback noteEditorCallback) {
        audioRecordCallBack = noteEditorCallback;
    }

    /**
     * Returns FileActionLauncher.DEFAULT without storing it, so the field stays null unless init
     * filled it.
     */
    public static FileActionLauncher getBottomOperationCallBack() {
        return bottomOperationCallBack == null ? FileActionLauncher.DEFAULT : bottomOperationCallBack;
    }

    public static void setBottomOperationCallBack(FileActionLauncher fileActionLauncher) {
        bottomOperationCallBack = fileActionLauncher;
    }

    /**
     * Example: after setChatCallBack(null), this call stores and returns ContactPicker.DEFAULT. A
     * later reset sees that reference and sets the field back to null.
     */
    public static ContactPicker getChatCallBack() {
        if (chatCallBack == null) {
            chatCallBack = ContactPicker.DEFAULT;
        }
        return chatCallBack;
    }

    /**
     * Non-storing fallback to DalneTiaBridge.DEFAULT; the field itself stays null.
     */
    public static DalneTiaBridge getDalneTiaCallBack() {
        return dalneTiaCallBack == null ? DalneTiaBridge.DEFAULT : dalneTiaCallBack;
    }

    /**
     * Non-storing fallback to PageLauncher.DEFAULT; the field itself stays null.
     */
    public static PageLauncher getCourseCallBack() {
        return courseCallBack == null ? PageLauncher.DEFAULT : courseCallBack;
    }

    /**
     * Stores ResultStore.DEFAULT on the first read while unset.
     */
    public static ResultStore getDataHolderCallBack() {
        if (dataHolderCallBack == null) {
            dataHolderCallBack = ResultStore.DEFAULT;
        }
        return dataHolderCallBack;
    }

    /**
     * Stores DownloadStarter.DEFAULT on the first read while unset.
     */
    public static DownloadStarter getDownloadCallBack() {
        if (downloadCallBack == null) {
            downloadCallBack = DownloadStarter.DEFAULT;
        }
        return downloadCallBack;
    }

    /**
     * Stores FlowerDialogHost.DEFAULT on the first read while unset.
     */
    public static FlowerDialogHost getFlowerCallBack() {
        if (flowerCallBack == null) {
            flowerCallBack = FlowerDialogHost.DEFAULT;
        }
        return flowerCallBack;
    }

    /**
     * Stores AttachmentFactory.DEFAULT on the first read while unset.
     */
    public static AttachmentFactory getForwardCallBack() {
        if (forwardCallBack == null) {
            forwardCallBack = AttachmentFactory.DEFAULT;
        }
        return forwardCallBack;
    }

    /**
     * Stores GroupNavigator.DEFAULT on the first read while unset.
     */
    public static GroupNavigator getGroupCallBack() {
        if (groupCallBack == null) {
            groupCallBack = GroupNavigator.DEFAULT;
        }
        return groupCallBack;
    }

    /**
     * Unlike most of its neighbours, this branch returns ImageActions.DEFAULT without assigning
     * it, so the field stays null.
     */
    public static ImageActions getImageCallBack() {
        if (imageCallBack == null) {
            return ImageActions.DEFAULT;
        }
        return imageCallBack;
    }

    /**
     * Stores NoteImageUploader.DEFAULT on the first read while unset.
     */
    public static NoteImageUploader getImageUploadCallBack() {
        if (imageUploadCallBack == null) {
            imageUploadCallBack = NoteImageUploader.DEFAULT;
        }
        return imageUploadCallBack;
    }

    /**
     * Returns LiveController.DEFAULT without assigning it, so the field stays null.
     */
    public static LiveController getLiveCallBack() {
        if (liveCallBack == null) {
            return LiveController.DEFAULT;
        }
        return liveCallBack;
    }

    /**
     * Stores NoteAnalysisCallback.DEFAULT on the first read while unset.
     */
    public static NoteAnalysisCallback getNoteAnalysisCallBack() {
        if (noteAnalysisCallBack == null) {
            noteAnalysisCallBack = NoteAnalysisCallback.DEFAULT;
        }
        return noteAnalysisCallBack;
    }

    /**
     * Stores NoteEditorHook.DEFAULT on the first read while unset.
     */
    public static NoteEditorHook getNoteCallBack() {
        if (noteCallBack == null) {
            noteCallBack = NoteEditorHook.DEFAULT;
        }
        return noteCallBack;
    }

    /**
     * Stores ContextHook.DEFAULT on the first read while unset.
     */
    public static ContextHook getRecordServiceCallBack() {
        if (recordServiceCallBack == null) {
            recordServiceCallBack = ContextHook.DEFAULT;
        }
        return recordServiceCallBack;
    }

    /**
     * Stores FieldFinder.DEFAULT on the first read while unset.
     */
    public static FieldFinder getReflectCallBack() {
        if (reflectCallBack == null) {
            reflectCallBack = FieldFinder.DEFAULT;
        }
        return reflectCallBack;
    }

    /**
     * Stores FeatureToggle.DEFAULT on the first read while unset.
     */
    public static FeatureToggle getServiceConfigCallBack() {
        if (serviceConfigCallBack == null) {
            serviceConfigCallBack = FeatureToggle.DEFAULT;
        }
        return serviceConfigCallBack;
    }

    /**
     * Stores ResourceHandler.DEFAULT on the first read while unset.
     */
    public static ResourceHandler getSubscribeCallBack() {
        if (subscribeCallBack == null) {
            subscribeCallBack = ResourceHandler.DEFAULT;
        }
        return subscribeCallBack;
    }

    /**
     * Stores ChatNavigator.DEFAULT on the first read while unset.
     */
    public static ChatNavigator getUserProfileCallBack() {
        if (userProfileCallBack == null) {
            userProfileCallBack = ChatNavigator.DEFAULT;
        }
        return userProfileCallBack;
    }

    /**
     * Non-storing fallback to AttachmentPlayer.DEFAULT; the field itself stays null.
     */
    public static AttachmentPlayer getVoiceVedioCallBack() {
        return voiceVedioCallBack == null ? AttachmentPlayer.DEFAULT : voiceVedioCallBack;
    }

    /**
     * Non-storing fallback to FragmentLauncher.DEFAULT; the field itself stays null.
     */
    public static FragmentLauncher getWebAppCallBack() {
        return webAppCallBack == null ? FragmentLauncher.DEFAULT : webAppCallBack;
    }

    /**
     * Created eagerly. It holds no state of its own, since init and reset work only on the static
     * fields.
     */
    private static final CallBackHub INSTANCE = new CallBackHub();

    public static CallBackHub getInstance() {
        return INSTANCE;
    }

    /**
     * Gives every callback that the host has not set its DEFAULT, so the pages opened next find each one.
     */
    public void init() {
        // Each check stands alone, so calling init again changes nothing, and a field the host set
        // earlier keeps its value.
        if (chatCallBack == null) chatCallBack = ContactPicker.DEFAULT;
        if (groupCallBack == null) groupCallBack = GroupNavigator.DEFAULT;
        if (userProfileCallBack == null) userProfileCallBack = ChatNavigator.DEFAULT;
        if (forwardCallBack == null) forwardCallBack = AttachmentFactory.DEFAULT;
        if (flowerCallBack == null) flowerCallBack = FlowerDialogHost.DEFAULT;
        if (subscribeCallBack == null) subscribeCallBack = ResourceHandler.DEFAULT;
        if (noteCallBack == null) noteCallBack = NoteEditorHook.DEFAULT;
        if (appCallBack == null) appCallBack = LayoutParamsProvider.DEFAULT;
        if (dalneTiaCallBack == null) dalneTiaCallBack = DalneTiaBridge.DEFAULT;
        if (webAppCallBack == null) webAppCallBack = FragmentLauncher.DEFAULT;
        if (liveCallBack == null) liveCallBack = LiveController.DEFAULT;
        if (voiceVedioCallBack == null) voiceVedioCallBack = AttachmentPlayer.DEFAULT;
        if (courseCallBack == null) courseCallBack = PageLauncher.DEFAULT;
        if (bottomOperationCallBack == null) bottomOperationCallBack = FileActionLauncher.DEFAULT;
        if (imageCallBack == null) imageCallBack = ImageActions.DEFAULT;
        if (downloadCallBack == null) downloadCallBack = DownloadStarter.DEFAULT;
        if (audioRecordCallBack == null) audioRecordCallBack = NoteEditorCallback.DEFAULT;
        if (serviceConfigCallBack == null) serviceConfigCallBack = FeatureToggle.DEFAULT;
        if (dataHolderCallBack == null) dataHolderCallBack = ResultStore.DEFAULT;
        if (recordServiceCallBack == null) recordServiceCallBack = ContextHook.DEFAULT;
        if (imageUploadCallBack == null) imageUploadCallBack = NoteImageUploader.DEFAULT;
        if (noteAnalysisCallBack == null) noteAnalysisCallBack = NoteAnalysisCallback.DEFAULT;
        if (reflectCallBack == null) reflectCallBack = FieldFinder.DEFAULT;
    }

    /**
     * Undoes init: the DEFAULTs it put in are dropped again; callbacks the host set stay.
     */
    public void reset() {
        // Compares by reference. A host callback that is equal to DEFAULT but a different object
        // stays. A DEFAULT the host set on purpose, or one stored by a lazy getter, is cleared as
        // well.
        if (chatCallBack == ContactPicker.DEFAULT) chatCallBack = null;
        if (groupCallBack == GroupNavigator.DEFAULT) groupCallBack = null;
        if (userProfileCallBack == ChatNavigator.DEFAULT) userProfileCallBack = null;
        if (forwardCallBack == AttachmentFactory.DEFAULT) forwardCallBack = null;
        if (flowerCallBack == FlowerDialogHost.DEFAULT) flowerCallBack = null;
        if (subscribeCallBack == ResourceHandler.DEFAULT) subscribeCallBack = null;
        if (noteCallBack == NoteEditorHook.DEFAULT) noteCallBack = null;
        if (appCallBack == LayoutParamsProvider.DEFAULT) appCallBack = null;
        if (dalneTiaCallBack == DalneTiaBridge.DEFAULT) dalneTiaCallBack = null;
        if (webAppCallBack == FragmentLauncher.DEFAULT) webAppCallBack = null;
        if (liveCallBack == LiveController.DEFAULT) liveCallBack = null;
        if (voiceVedioCallBack == AttachmentPlayer.DEFAULT) voiceVedioCallBack = null;
        if (courseCallBack == PageLauncher.DEFAULT) courseCallBack = null;
        if (bottomOperationCallBack == FileActionLauncher.DEFAULT) bottomOperationCallBack = null;
        if (imageCallBack == ImageActions.DEFAULT) imageCallBack = null;
        if (downloadCallBack == DownloadStarter.DEFAULT) downloadCallBack = null;
        if (audioRecordCallBack == NoteEditorCallback.DEFAULT) audioRecordCallBack = null;
        if (serviceConfigCallBack == FeatureToggle.DEFAULT) serviceConfigCallBack = null;
        if (dataHolderCallBack == ResultStore.DEFAULT) dataHolderCallBack = null;
        if (recordServiceCallBack == ContextHook.DEFAULT) recordServiceCallBack = null;
        if (imageUploadCallBack == NoteImageUploader.DEFAULT) imageUploadCallBack = null;
        if (noteAnalysisCallBack == NoteAnalysisCallback.DEFAULT) noteAnalysisCallBack = null;
        if (reflectCallBack == FieldFinder.DEFAULT) reflectCallBack = null;
    }
}
