/*
 * Holds one static method with no parameters for each tracked user action, and every body is
 * empty. Any screen can report an action with a single call, and nothing is recorded, sent or
 * stored. No instance, setup or call order is needed.
 */
package analytics;

/** Usage events of the screens. The analytics service is not part of this build, so the events go nowhere. */
public class Analytics {
    /**
     * The on-prefixed methods here and the track-prefixed ones below behave alike: each returns at
     * once.
     */
    public static void onAddGroupMember() {
    }

    public static void onBackClick() {
    }

    public static void onContentEdited() {
    }

    public static void onNoteSaved() {
    }

    public static void onDraftMenuCancel() {
    }

    public static void onDraftMenuDiscard() {
    }

    public static void onDraftMenuSave() {
    }

    public static void onOpenNoteReply() {
    }

    public static void onOpenPraiseList() {
    }

    public static void onOpenTopicReply() {
    }

    public static void onPickCc() {
    }

    public static void onPickReceiver() {
    }

    public static void onScheduleOpen() {
    }

    public static void onScheduleOpened() {
    }

    public static void onSendClick() {
    }

    /**
     * Callers depend only on these method names. Nothing takes an event as a value, so a new event
     * needs a new static method.
     */
    public static void trackAccept() {
    }

    public static void trackAddMember() {
    }

    public static void trackAttentionOpen() {
    }

    public static void trackBuildDept() {
    }

    public static void trackCleanAll() {
    }

    public static void trackClearDrafts() {
    }

    public static void trackContactsOpened() {
    }

    public static void trackCreateGroup() {
    }

    public static void trackDeleteDraft() {
    }

    public static void trackDeptListOpened() {
    }

    public static void trackDeptOpen() {
    }

    public static void trackFaceToFaceGroup() {
    }

    public static void trackFollowerOpen() {
    }

    public static void trackGroupCreateOpened() {
    }

    public static void trackNameEdited() {
    }

    public static void trackNoticeListOpened() {
    }

    public static void trackNoticeTitleEdit() {
    }

    public static void trackOpenDraft() {
    }

    public static void trackReject() {
    }

    public static void trackReplyMeOpened() {
    }

    public static void trackScheduleOpened() {
    }

    public static void trackSearchClick() {
    }

    public static void trackSearchDrafts() {
    }

    public static void trackSearchOpened() {
    }

    public static void trackValidateMessagesOpened() {
    }

    /**
     * The schedule add, delete and done events, like all the others, carry no details of the
     * schedule itself.
     */
    public static void trackScheduleAdd() {
    }

    public static void trackScheduleDelete() {
    }

    public static void trackScheduleDone() {
    }
}
