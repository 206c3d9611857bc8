/*
 * Shows a calendar limited to the days between a conversation's first real message and its last
 * one, and opens a chat activity for the day the user picks. onActivityCreated looks up the
 * conversation named by the "conversationId" argument and finishes the host activity if none is
 * found. Otherwise it sets up the title bar and listener and calls showChatRangeInCalendar to set
 * the selectable range or show the no-data view. A tapped date goes through onDateSelected, which
 * turns it into a local-midnight timestamp, and then to launchSearchResult, which builds the
 * Intent. The NBS calls wrap lifecycle methods for tracing.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.common.CommonConstants;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.List;

import org.threeten.bp.LocalDate;

@NBSInstrumented
public class ChatRecordSearchByDateFragment extends BaseFragment implements OnDateSelectedListener {
    public NBSTraceUnit _nbs_trace;
    public TitleBarView titleBar;
    public MaterialCalendarView calendarView;


    /**
     * Set in onActivityCreated and read without null checks in later methods; the date listener is
     * registered only after this is known to be non-null, so date callbacks always see a
     * conversation.
     */
    public EMConversation conversation;
    /**
     * Read from the arguments under KEY_CHAT_TYPE and used only to choose which activity
     * launchSearchResult opens.
     */
    public int chatType;
    /**
     * Shown in place of the calendar when the conversation has nothing to pick a date from.
     */
    public TextView noDataView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchByDateFragment", container);
        View view = inflater.inflate(R.layout.fragment_chat_record_search_by_date, null);
        // Must run before onActivityCreated, which dereferences titleBar, calendarView and
        // noDataView.
        bindViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchByDateFragment");
        return view;
    }


    public final void bindViews(View view) {
        titleBar = view.findViewById(R.id.viewTitleBar);
        calendarView = view.findViewById(R.id.calendarView);
        noDataView = view.findViewById(R.id.tvNoData);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle is expected to carry the conversation id; an empty or missing id
        // leaves conversation null.
        String conversationId = bundle.getString("conversationId");
        if (!TextUtils.isEmpty(conversationId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        }
        // With no conversation the host activity is closed and no views or listeners are set up.
        if (conversation == null) {
            getActivity().finish();
            return;
        }
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(R.string.search_by_date);
        calendarView.setOnDateChangedListener(this);
        // Read after the early return, so chatType keeps its default of 0 when the activity is
        // finished.
        chatType = bundle.getInt(CommonConstants.KEY_CHAT_TYPE);
        showChatRangeInCalendar();
    }

    public final void showChatRangeInCalendar() {
        // A count of 0, or a count of 1 whose only message is the init message, means there is no
        // chat history to browse.
        int msgCount = conversation.getAllMsgCount();
        boolean isEmpty = msgCount == 0;
        boolean onlyWelcome = msgCount == 1 && WelcomeMessages.isInitMessage(conversation.getLastMessage());
        if (isEmpty || onlyWelcome) {
            noDataView.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);
        } else {
            // Loads up to two messages moving forward from timestamp 1, which gives the oldest
            // ones. Two are fetched so the second can stand in when the first is an init message.
            List<EMMessage> results = conversation.searchMsgFromDB(1L, 2, EMConversation.EMSearchDirection.DOWN);
            EMMessage firstMessage = results.get(0);

            // The newest message sets the end of the range and the day that is preselected.
            long lastMsgTime = conversation.getLastMessage().getMsgTime();
            // A leading init message does not count as the start of the chat
            EMMessage realFirstMessage = WelcomeMessages.isInitMessage(firstMessage) && results.size() > 1 ?
                    results.get(1) : firstMessage;
            long firstMsgTime = realFirstMessage.getMsgTime();
            // Calendar converts each millisecond time into a year and day-of-year in the device's
            // default time zone.
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(firstMsgTime);

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(lastMsgTime);

            // LocalDate.ofYearDay rebuilds the date from year and day-of-year. For example, day 32
            // of a year becomes February 1 of that year.
            calendarView.setSelectedDate(LocalDate.ofYearDay(endCalendar.get(Calendar.YEAR),
                    endCalendar.get(Calendar.DAY_OF_YEAR)));
            // The bounds are changed inside a single edit/commit, so both limits apply together.
            // Days before the first real message or after the last one cannot be selected.
            calendarView.state().edit()
                    .setMinimumDate(LocalDate.ofYearDay(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.DAY_OF_YEAR)))
                    .setMaximumDate(LocalDate.ofYearDay(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.DAY_OF_YEAR)))
                    .commit();
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        LocalDate selectedDate = date.getDate();
        Calendar calendar = Calendar.getInstance();
        // LocalDate months run from 1 to 12, but Calendar months run from 0 to 11. For example,
        // March gives 3 - 1 = 2.
        int month = selectedDate.getMonthValue() - 1;
        if (month < 0) {
            month = 0;
        }
        // Sets the time to local midnight of the chosen day, with milliseconds cleared as well.
        calendar.set(selectedDate.getYear(), month, selectedDate.getDayOfMonth(), 0, 0, 0);
        // calendar.set with six fields leaves the milliseconds from getInstance in place, so they
        // are cleared here to get an exact midnight.
        calendar.set(Calendar.MILLISECOND, 0);
        launchSearchResult(calendar.getTimeInMillis());
    }

    public final void launchSearchResult(long firstMsgTime) {

        Intent intent = null;
        // Course chats open CourseChatActivity, and every other chat type opens ChattingActivity.
        if (chatType == CommonConstants.CHAT_TYPE_COURSE) {
            intent = new Intent(getContext(), CourseChatActivity.class);
        } else {
            intent = new Intent(getContext(), ChattingActivity.class);
        }
        // Copies every fragment argument, including conversationId, into the launched activity.
        intent.putExtras(getArguments());
        // Written after the copy, so this replaces any KEY_CHAT_TYPE value that came from the
        // arguments.
        intent.putExtra(CommonConstants.KEY_CHAT_TYPE, CommonConstants.CHAT_TYPE_SINGLE);
        // Group conversations pass their id as "imGroupName" and others pass it as "imUsername",
        // so the target can tell which kind it gets.
        if (conversation.isGroup()) {
            intent.putExtra("imGroupName", conversation.conversationId());
        } else {
            intent.putExtra("imUsername", conversation.conversationId());
        }
        // The midnight timestamp from onDateSelected travels as "firstMsgTime".
        intent.putExtra("firstMsgTime", firstMsgTime);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        // The tracing hooks wrap super.onResume so its time is recorded.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchByDateFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchByDateFragment");
    }

    @Override
    public void onPause() {
        // The pause is reported before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        // The start hooks wrap super.onStart in the same way as onResume.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchByDateFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRecordSearchByDateFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported to tracing before the base class handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
