/*
 * Builds the header of a forward panel: a grid of option cells, plus the rules that decide which
 * options are enabled for the content described by a ForwardParams. A caller runs
 * updateOptionAvailability on its ForwardOption list and then renderOptions. renderOptions trims a
 * copy of the list, lays the cells out four per row, and wires each enabled cell to
 * recordOptionClick followed by the matching OnForwardListener callback. Several availability
 * checks turn a single Attachment into a Resource or a WXShareBean, and treat a null result as
 * unavailable. Instance state is the context, the inflated views and the listener, which must be
 * set before any cell is clicked.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import config.AppConfig;
import app.content.GsonHolder;
import app.book.Md5Util;
import app.json.JsonUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCatalog;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors call initView, so the header layout exists as soon as the view is built,
 * whether it is created in code or inflated from XML with attributes.
 */
public class ForwardHeader extends LinearLayout {
    /**
     * Log tag, used when a topic attachment has no topic object.
     */
    public static final String TAG = "ForwardHeader";
    /**
     * Cells per row. renderOptions also uses it as each row's weight sum, so with every cell
     * weighted 1 each cell takes a quarter of the row width.
     */
    public static final int COLUMNS = 4;

    /**
     * Set by initView; createOptionItem and getForwardMoreItem build their cells with it.
     */
    public Context context;
    public LinearLayout headerView;
    /**
     * Holds the rows built by renderOptions and is cleared at the start of every render.
     */
    public LinearLayout itemContainer;
    /**
     * Hidden at start; only setHistoryTagVisibility changes it afterwards.
     */
    public TextView historyTagView;

    /**
     * Null until setOnForwardListener runs; the click handlers and handleOptionClick call it
     * without a null check.
     */
    public OnForwardListener forwardListener;

    public ForwardHeader(Context context) {
        super(context);
        initView(context);
    }

    public ForwardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Lets the anonymous click listeners reach the listener field through the outer instance. The
     * field is read at click time, so a listener set after rendering is still the one called.
     */
    public static OnForwardListener getListener(ForwardHeader header) {
        return header.forwardListener;
    }

    /**
     * Inflating with a null root means the layout attributes on the XML root element are not
     * applied; the header is then added as this view's child with default layout params.
     */
    public final void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);

        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.header_forward, null);
        itemContainer = headerView.findViewById(R.id.ll_items);
        historyTagView = headerView.findViewById(R.id.tv_history_tag);
        historyTagView.setVisibility(GONE);

        addView(headerView);
    }

    /**
     * Renders one cell per option after trimming, plus a trailing more cell when the input list
     * had more than seven entries. The caller's list is copied first so that trimOptions does not
     * shorten or reorder it. Unavailable options, and option keys not matched below, still get a
     * cell but no click listener, so tapping them does nothing.
     */
    public void renderOptions(List<ForwardOption> options, final ForwardParams params) {
        List<ForwardOption> newOptions = new ArrayList<>();
        newOptions.addAll(options);
        // trimOptions edits newOptions in place; the untouched options list is still needed for
        // the size test after the loop.
        trimOptions(newOptions);

        List<ForwardItem> items = new ArrayList<>();
        ForwardItem item;
        for (final ForwardOption option : newOptions) {
            item = createOptionItem();
            item.setData(option);
            // Each branch follows the same pattern: only an available option gets a listener, and
            // that listener records the click by option key before calling the callback for that
            // key. The NBS enter and exit calls bracket each click for the instrumentation
            // library, so they should stay paired if a branch changes.
            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COPY_LINK)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onCopyLink();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CHAT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onForwardToChat();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });

                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_GROUP)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onForwardToGroup();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CONTACT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onForwardToContact();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_NOTE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onForwardToNote();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_UNIT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onForwardToUnit();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FAVORITE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onFavorite();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onShareToWeChat();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT_MOMENTS)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onShareToWeChatMoments();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FOLDER)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onForwardToFolder();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_BROWSER)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onOpenInBrowser();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_QQ)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onShareToQQ();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLASS)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onForwardToClass();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COURSE)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onForwardToCourse();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_RECOMMEND)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onRecommend();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_REPORT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onReport();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SUBJECT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onForwardSubject();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLOUD_DISK)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            // The cloud-disk option maps to onSaveToDalneTia.
                            getListener(ForwardHeader.this).onSaveToDalneTia();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_PDF)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            // Both export options share onExport; the string argument picks the
                            // format and matches the values documented on
                            // OnForwardListener.onExport.
                            getListener(ForwardHeader.this).onExport("pdf");
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_WORD)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onExport("word");
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SUBMIT)) {
                if (option.isAvailable()) {
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            getListener(ForwardHeader.this).recordOptionClick(option.getOption());
                            getListener(ForwardHeader.this).onSubmit();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
            // Every option left after trimming becomes a cell, in list order, whether or not it
            // got a listener.
            items.add(item);
        }
        // This tests the untrimmed input, not newOptions. For example, 9 options are trimmed to 7
        // cells plus one "more" cell, which fills two rows of 4. An input of exactly 8 options
        // is also cut to 7 and gets the "more" cell.
        if (options.size() > 7) {
            items.add(getForwardMoreItem());
        }
        // Removing the old rows lets renderOptions be called again with a new list; the grid is
        // replaced rather than extended.
        itemContainer.removeAllViews();

        LinearLayout line;
        int number = COLUMNS;
        // Ceiling division gives the row count: 8 cells give (8 + 3) / 4 = 2 rows, 5 cells also
        // give 2, and 0 cells give 0.
        LinearLayout[] childLayouts = new LinearLayout[(items.size() + number - 1) / number];

        for (int i = 0; i < items.size(); i++) {
            // A new row starts at every index that is a multiple of COLUMNS. Rows get 12dp side
            // padding and 15dp top padding, converted to pixels for the screen density. The fixed
            // weight sum keeps the cells of a short last row at quarter width, leaving empty space
            // on the right instead of stretching them.
            if (i % number == 0) {
                line = new LinearLayout(context);
                line.setOrientation(HORIZONTAL);
                line.setPadding((int) DimensionUtils.dpToPx(context, 12),
                        (int) DimensionUtils.dpToPx(context, 15),
                        (int) DimensionUtils.dpToPx(context, 12),
                        0);
                line.setWeightSum(number);
                itemContainer.addView(line);
                // Stored so the following indices in the same row, which share the value i /
                // number, add their cells to it.
                childLayouts[i / number] = line;
            }

            childLayouts[i / number].addView(items.get(i));
        }
    }

    /**
     * Builds the overflow cell: always available, the same icon in both states, and a label from a
     * string resource. Its click calls onShowMore directly and skips recordOptionClick, unlike the
     * option cells.
     */
    private ForwardItem getForwardMoreItem() {
        ForwardOption forwardOption = new ForwardOption();
        forwardOption.setAvailable(true);
        forwardOption.setIcon("ic_forward_more");
        forwardOption.setDisabledIcon("ic_forward_more");
        forwardOption.setOption(context.getString(R.string.forward_more));

        ForwardItem options = createOptionItem();

        options.setData(forwardOption);
        options.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                getListener(ForwardHeader.this).onShowMore();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        return options;
    }

    /**
     * Reduces the list to at most seven entries in two steps. First, every unavailable option
     * except the chat and cloud-disk ones is moved, in order, to disabledOptions, so those two
     * stay in place whatever their state. Then, if fewer than seven remain, disabled
     * OPTION_WECHAT, OPTION_WECHAT_MOMENTS and OPTION_QQ entries are appended back in their
     * earlier order until the list reaches seven, and other disabled options are dropped. If eight
     * or more remain, only the first seven are kept.
     */
    public static void trimOptions(List<ForwardOption> options) {
        List<ForwardOption> disabledOptions = new ArrayList<>();
        Iterator<ForwardOption> it = options.iterator();
        ForwardOption option;
        while (it.hasNext()) {
            option = it.next();
            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CHAT)
                    || StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLOUD_DISK)) {
                continue;
            }
            if (!option.isAvailable()) {
                it.remove();
                disabledOptions.add(option);
            }
        }

        // Free cells below seven. Example: four available options plus an unavailable chat option
        // leave five entries, so seat is 2. If the disabled list holds OPTION_QQ, OPTION_REPORT
        // and OPTION_WECHAT, then QQ and WECHAT are appended and the list stops at seven.
        int seat = 7 - options.size();
        if (seat > 0) {
            // 可用选项过少，则将转发到固定顺序插入若干禁用项
            for (int i = 0; i < disabledOptions.size(); i++) {
                option = disabledOptions.get(i);
                if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT)
                        || StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT_MOMENTS)
                        || StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_QQ)) {
                    options.add(option);
                    // Returns as soon as seven entries exist, so any further disabled share
                    // options are left out.
                    if (options.size() >= 7) {
                        return;
                    }
                }
            }
        } else {
            // 可用选项超过上限，隐藏多余的可用选项
            if (options.size() >= 8) {
                List<ForwardOption> newList = new ArrayList<>();
                // The sublist is copied before clear, because a subList view is backed by options
                // and would be emptied by clearing it.
                newList.addAll(options.subList(0, 7));
                options.clear();
                options.addAll(newList);
            }
        }
    }

    /**
     * The result turns false when any attachment fails the test and never turns back; an empty
     * list gives true. Types 38, 29 and 26 always pass. Any other type passes when getResource
     * builds a Resource from it with the caller's source data. Failing that, a type 18 attachment
     * still passes when its cloud-disk entry's mirror flag is not 1. Example: a type 18 attachment
     * with a null resource and mirror flag 0 passes; with flag 1 it fails.
     */
    public final boolean areAllAttachmentsForwardable(List<Attachment> attachments, ForwardParams params) {
        boolean allowForward = true;
        if (!attachments.isEmpty()) {
            Iterator<Attachment> iterator = attachments.iterator();
            while (iterator.hasNext()) {
                Attachment attachment = iterator.next();
                if (attachment.getAttachmentType() != 38 && attachment.getAttachmentType() != 29
                        && attachment.getAttachmentType() != 26
                        && getResource(attachment, params.getSourceData()) == null
                        && (attachment.getAttachmentType() != 18
                        || attachment.getAtt_dalnetia().getIsMirror() == 1)) {
                    allowForward = false;
                }
            }
        }

        return allowForward;
    }

    /**
     * Sets isAvailable on each option from one predicate per option key; keys not listed keep
     * their current value. renderOptions reads these flags, so this must run first for them to
     * take effect. OPTION_FOLDER is always switched off, and both export options share
     * isChatNoteSource.
     */
    public void updateOptionAvailability(List<ForwardOption> options, ForwardParams params) {
        for (ForwardOption option : options) {
            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COPY_LINK)) {
                option.setAvailable(hasSingleAttachmentTitle(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CHAT)) {
                option.setAvailable(isSharingEnabled(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_GROUP)) {
                option.setAvailable(canForwardSourceTypes(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CONTACT)) {
                option.setAvailable(isDefaultEnabled(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_NOTE)) {
                option.setAvailable(isNotLive(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_UNIT)) {
                option.setAvailable(canForwardBySource(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FAVORITE)) {
                option.setAvailable(isAlwaysAvailable(params));
                continue;
            }

            // OPTION_WECHAT and OPTION_QQ use the same check. OPTION_WECHAT_MOMENTS uses the
            // with-target variant, which gives the same answer because its flag only changes the
            // share bean's text.
            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT)) {
                option.setAvailable(canForwardWithoutTarget(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT_MOMENTS)) {
                option.setAvailable(canForwardWithTarget(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FOLDER)) {
                option.setAvailable(false);
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_BROWSER)) {
                option.setAvailable(canForwardNonLive(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_QQ)) {
                option.setAvailable(canForwardWithoutTarget(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLASS)) {
                option.setAvailable(canForwardAsTeacher(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COURSE)) {
                option.setAvailable(isOptionAlwaysAvailable(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_RECOMMEND)) {
                option.setAvailable(canForwardSingle(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_REPORT)) {
                option.setAvailable(isPlainOptionEnabled(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SUBJECT)) {
                option.setAvailable(isSubjectForwardable(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLOUD_DISK)) {
                option.setAvailable(canForwardParams(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_PDF)) {
                option.setAvailable(isChatNoteSource(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_WORD)) {
                option.setAvailable(isChatNoteSource(params));
                continue;
            }

            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SUBMIT)) {
                option.setAvailable(isChatCardForwardable(params));
            }
        }
    }

    /**
     * True only for source type 9 whose chat attachment carries a note object; each link of the
     * chain is null-checked, so a partial source gives false.
     */
    public final boolean isChatNoteSource(ForwardParams params) {
        return params.getSourceType() == 9
                && params.getSourceData() != null
                && params.getSourceData().getChatAttachment() != null
                && params.getSourceData().getChatAttachment().getAtt_note() != null;
    }

    /**
     * Decides the cloud-disk option. With several attachments it is false if the source carries
     * text or a local picture exists, false above ten attachments, and otherwise every attachment
     * must pass areAllAttachmentsForwardable. With zero or one attachment, source type 9 with
     * pictures passes, forward mode 2 needs a local picture, and an empty list fails. A single
     * attachment passes when it is a cloud folder, builds a Resource, is a cloud-disk file whose
     * mirror flag is not 1, or carries a micro course, video or voice object.
     */
    public boolean canForwardParams(ForwardParams params) {
        List<Attachment> attachments = params.getAttachmentList();
        // A null list counts as zero, so the multi-attachment tests below can run before the null
        // check further down.
        int attachmentsCount = attachments == null ? 0 : attachments.size();

        if (attachmentsCount > 1 && ((params.getSourceData() != null && !CommonUtils2.isEmpty(params.getSourceData().getTextContent()))
                || hasLocalPicture(params))) {
            return false;
        }

        // Example: three attachments with no text and no local picture reach
        // areAllAttachmentsForwardable; eleven return false before any attachment is examined.
        if (attachmentsCount > 1) {
            if (attachments.size() > 10) {
                return false;
            }

            return areAllAttachmentsForwardable(attachments, params);
        }

        // This test comes before the forward-mode check, so a type 9 source with pictures passes
        // even in mode 2 without a local file.
        if (params.getSourceType() == 9 && params.getSourceData() != null
                && params.getSourceData().getPictureInfoList() != null && params.getSourceData().getPictureInfoList().size() > 0) {
            return true;
        }

        if (params.getForwardMode() == 2) {
            return hasLocalPicture(params); // 必须包含本地图片
        }

        if (params.getAttachmentList() == null || params.getAttachmentList().isEmpty()) {
            return false;
        }

        Attachment attachment = params.getAttachmentList().get(0);
        // The cloud-folder and resource tests take precedence over the mirror flag: a cloud-disk
        // attachment that builds a Resource passes even when its mirror flag is 1.
        if (attachment.getAtt_cloudFolder() != null || hasSingleResource(params)) {
            return true;
        } else if (attachment.getAtt_dalnetia() != null) {
            return attachment.getAtt_dalnetia().getIsMirror() != 1;
        } else {
            return attachment.getAtt_micro_course() != null
                    || attachment.getAtt_cloudFolder() != null
                    || attachment.getAtt_video() != null
                    || attachment.getAtt_voice() != null;
        }
    }

    /**
     * Unit option. It is off for source types 40, 50 and 38, and also off whenever isUnitValid
     * reports the current account's unit config as valid; it is on only when that check returns
     * false.
     */
    public final boolean canForwardBySource(ForwardParams params) {
        if (params.getSourceType() == 40) {
            return false;
        }
        if (params.getSourceType() == 50) {
            return false;
        }
        return !AccountManager.getInstance().isUnitValid(AccountManager.getInstance().getAccount().getUnitConfigInfo())
                && params.getSourceType() != 38;
    }

    /**
     * Favorite option: on for every params value, including null.
     */
    public final boolean isAlwaysAvailable(ForwardParams params) {
        return true;
    }

    /**
     * Course option: always on; the params argument is ignored.
     */
    public final boolean isOptionAlwaysAvailable(ForwardParams params) {
        return true;
    }

    /**
     * Report option: always on.
     */
    public final boolean isPlainOptionEnabled(ForwardParams params) {
        return true;
    }

    /**
     * Contact option: always on.
     */
    public final boolean isDefaultEnabled(ForwardParams params) {
        return true;
    }

    /**
     * Chat option. The global AppConfig.chatEnabled flag switches it off for every source.
     * Otherwise it is on for the listed source types, or for forward modes 2, 3 and 4 whatever the
     * source type.
     */
    public final boolean isSharingEnabled(ForwardParams params) {
        if (!AppConfig.chatEnabled) {
            return false;
        }

        int sourceType = params.getSourceType();
        return sourceType == 1 || sourceType == 2 || sourceType == 3 || sourceType == 4 || sourceType == 5
                || sourceType == 6 || sourceType == 8 || sourceType == 9 || sourceType == 11 || sourceType == 17
                || sourceType == 18 || sourceType == 7 || sourceType == 16 || sourceType == 20 || sourceType == 21
                || sourceType == 23 || sourceType == 22 || sourceType == 10 || sourceType == 24 || sourceType == 25
                || sourceType == 27 || sourceType == 37 || sourceType == 38 || sourceType == 39 || sourceType == 40
                || sourceType == 41 || sourceType == 43 || sourceType == 44 || sourceType == 47 || sourceType == 52
                || sourceType == 48 || sourceType == 50
                || params.getForwardMode() == 2
                || params.getForwardMode() == 4
                || params.getForwardMode() == 3;
    }

    /**
     * Group option: the same source-type and forward-mode list as isSharingEnabled plus source
     * type 45, without the global chat flag. Example: source type 45 in a mode other than 2, 3 or
     * 4 enables group but not chat.
     */
    public final boolean canForwardSourceTypes(ForwardParams params) {
        int sourceType = params.getSourceType();
        return sourceType == 1 || sourceType == 2 || sourceType == 3 || sourceType == 4 || sourceType == 5
                || sourceType == 6 || sourceType == 8 || sourceType == 9 || sourceType == 11 || sourceType == 17
                || sourceType == 18 || sourceType == 7 || sourceType == 16 || sourceType == 20 || sourceType == 21
                || sourceType == 23 || sourceType == 22 || sourceType == 10 || sourceType == 24 || sourceType == 25
                || sourceType == 27 || sourceType == 37 || sourceType == 38 || sourceType == 39 || sourceType == 40
                || sourceType == 41 || sourceType == 43 || sourceType == 45 || sourceType == 44 || sourceType == 47
                || sourceType == 52 || sourceType == 48 || sourceType == 50
                || params.getForwardMode() == 2
                || params.getForwardMode() == 4
                || params.getForwardMode() == 3;
    }

    /**
     * Note option: off only for source type 50.
     */
    public final boolean isNotLive(ForwardParams params) {
        return params.getSourceType() != 50;
    }

    /**
     * Recommend option. More than one attachment turns it off; otherwise ForwardChecker decides,
     * including for an empty list. The attachment list must not be null here, since size is called
     * on it directly.
     */
    public final boolean canForwardSingle(ForwardParams params) {
        if (params.getAttachmentList().size() > 1) {
            return false;
        }
        return ForwardChecker.getInstance().canForward(params);
    }

    /**
     * Browser option: source type 50 is excluded, and then the copy-link rule applies.
     */
    public final boolean canForwardNonLive(ForwardParams params) {
        if (params.getSourceType() == 50) {
            return false;
        }
        return hasSingleAttachmentTitle(params);
    }

    /**
     * Copy-link rule: there must be exactly one attachment, and ForwardAttachmentFactory must
     * return a non-empty share URL for it.
     */
    public final boolean hasSingleAttachmentTitle(ForwardParams params) {
        List<Attachment> attachments = params.getAttachmentList();
        if (attachments.size() != 1) {
            return false;
        }
        Attachment attachment = attachments.get(0);
        String title = ForwardAttachmentFactory.getAttachmentShareUrl(attachment);
        return !StringUtils3.isEmpty(title);
    }

    /**
     * True for source types 1, 2 and 8 with a non-null, non-empty attachment list.
     */
    public final boolean canForwardWithAttachments(ForwardParams params) {
        int sourceType = params.getSourceType();
        return (sourceType == 1 || sourceType == 2 || sourceType == 8)
                && params.getAttachmentList() != null
                && !params.getAttachmentList().isEmpty();
    }

    /**
     * Class option. It needs non-null params, a current user auth with role 5 and a non-empty
     * attachment list. It also needs one of these: a listed source type, a first attachment whose
     * chat course has type 4, or source type 9 whose first attachment has type 1 or 2. Example:
     * role 5, source 9 and first attachment type 2 give true; the same with type 8 gives false.
     */
    public final boolean canForwardAsTeacher(ForwardParams params) {
        if (params == null) {
            return false;
        }

        CurrentUserAuth currentUserAuth = UserAuthManager.getInstance().getUserAuth();
        if (currentUserAuth == null) {
            return false;
        }

        int role = currentUserAuth.getRole();
        int forwardSourceType = params.getSourceType();
        // Stays 0 when there are no attachments, so the source-type 9 clause cannot match.
        int attachmentType = 0;
        boolean isLiveChat = false;

        if (!params.getAttachmentList().isEmpty()) {
            Attachment attachment = params.getAttachmentList().get(0);
            attachmentType = attachment.getAttachmentType();
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse != null && chatCourse.getType() == 4) {
                isLiveChat = true;
            }
        }

        return role == 5 && (forwardSourceType == 3
                || forwardSourceType == 6
                || forwardSourceType == 7
                || forwardSourceType == 1
                || forwardSourceType == 2
                || forwardSourceType == 15
                || isLiveChat
                || forwardSourceType == 25
                || forwardSourceType == 41
                || (forwardSourceType == 9
                && (attachmentType == 1 || attachmentType == 2)))
                && params.getAttachmentList() != null
                && !params.getAttachmentList().isEmpty();
    }

    /**
     * Submit option: source type 9 with a chat attachment of type 42, 2 or 8. Any other source
     * gives false.
     */
    public final boolean isChatCardForwardable(ForwardParams params) {
        if (params.getSourceType() == 9
                && params.getSourceData() != null
                && params.getSourceData().getChatAttachment() != null) {
            int attachmentType = params.getSourceData().getChatAttachment().getAttachmentType();
            return attachmentType == 42 || attachmentType == 2 || attachmentType == 8;
        }

        return false;
    }

    /**
     * Looks only at the first video entry, and requires its local path to name a file that exists
     * on disk at the time of the call.
     */
    public final boolean hasLocalVideo(ForwardParams params) {
        SourceData sourceData = params.getSourceData();
        if (sourceData == null) {
            return false;
        }

        List<ForwardVideoInfo> videoInfos = sourceData.getVideoInfoList();
        if (videoInfos == null || videoInfos.isEmpty()) {
            return false;
        }

        String videoPath = videoInfos.get(0).getLocalPath();
        return !StringUtils3.isEmpty(videoPath) && new File(videoPath).exists();
    }

    /**
     * Same test as hasLocalVideo, applied to the first picture; forward mode 2 relies on it in
     * several option checks.
     */
    public final boolean hasLocalPicture(ForwardParams params) {
        SourceData sourceData = params.getSourceData();
        if (sourceData == null) {
            return false;
        }

        List<ForwardPictureInfo> pictureInfos = sourceData.getPictureInfoList();
        if (pictureInfos == null || pictureInfos.isEmpty()) {
            return false;
        }

        String imagePath = pictureInfos.get(0).getLocalPath();
        return !StringUtils3.isEmpty(imagePath) && new File(imagePath).exists();
    }

    /**
     * Counts the picture entries; gives 0 when the source data or its list is missing.
     */
    public final int getPictureCount(ForwardParams params) {
        SourceData sourceData = params.getSourceData();
        if (sourceData == null) {
            return 0;
        }

        List<ForwardPictureInfo> pictureInfos = sourceData.getPictureInfoList();
        if (pictureInfos == null || pictureInfos.isEmpty()) {
            return 0;
        }
        return pictureInfos.size();
    }

    /**
     * True for exactly one attachment that getFirstResource turns into a Resource. Since no source
     * data is passed, a type 25 attachment is built from its own web page data rather than from
     * JSON on the source.
     */
    public final boolean hasSingleResource(ForwardParams params) {
        List<Attachment> attachments = params.getAttachmentList();
        if (attachments.size() != 1) {
            return false;
        }
        Resource resource = getFirstResource(params);
        return resource != null;
    }

    /**
     * Used for OPTION_WECHAT and OPTION_QQ. In mode 2 only a local picture counts; otherwise
     * exactly one attachment must give a share bean with a non-empty target URL. isQQ only changes
     * the bean's text, so passing false does not affect the result.
     */
    public final boolean canForwardWithoutTarget(ForwardParams params) {
        if (params.getForwardMode() == 2) {
            return hasLocalPicture(params); // 必须包含本地图片
        } else {
            List<Attachment> attachments = params.getAttachmentList();
            if (attachments.size() != 1) {
                return false;
            }
            return buildShareBean(params, false, false) != null;
        }
    }

    /**
     * Moments variant. The true flag reaches each builder as its isFrients argument, which changes
     * only the friends flag and, for type 6 subjects, the title. No builder changes the target URL
     * with it, so this returns the same as canForwardWithoutTarget.
     */
    public final boolean canForwardWithTarget(ForwardParams params) {
        if (params.getForwardMode() == 2) {
            return hasLocalPicture(params); // 必须包含本地图片
        } else {
            List<Attachment> attachments = params.getAttachmentList();
            if (attachments.size() != 1) {
                return false;
            }
            return buildShareBean(params, true, false) != null;
        }
    }

    /**
     * Subject option: exactly one non-null attachment is required. Type 3 needs a subject with
     * category 0; type 6 needs settings whose source config has a non-blank getAidEncKey value;
     * every other type gives false.
     */
    public final boolean isSubjectForwardable(ForwardParams params) {
        if (params == null) {
            return false;
        }

        List<Attachment> attachments = params.getAttachmentList();
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }

        if (params.getAttachmentList().size() > 1) {
            return false;
        }

        Attachment attachment = params.getAttachmentList().get(0);
        if (attachment == null) {
            return false;
        }

        if (attachment.getAttachmentType() == 3) {
            AttSubject attSubject = attachment.getAtt_subject();
            return attSubject != null && attSubject.getCategory() == 0;
        } else if (attachment.getAttachmentType() == 6) {
            AttSubject attSubject = attachment.getAtt_subject();
            return attSubject != null && attSubject.getSettings() != null && attSubject.getSettings().getSourceConfig() != null && !StringUtils3.isBlank(attSubject.getSettings().getSourceConfig().getAidEncKey());
        }
        return false;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE for the history tag.
     */
    public void setHistoryTagVisibility(int visibility) {
        historyTagView.setVisibility(visibility);
    }

    /**
     * Runs the same dispatch as the grid's listeners for an option passed in from elsewhere. A
     * null option, an empty key or an unavailable option is ignored; otherwise the click is
     * recorded before the callback. A key not listed below is recorded but triggers no callback.
     * The listener field is used directly, so it must already be set.
     */
    public void handleOptionClick(ForwardOption option) {
        if (option == null || StringUtils3.isEmpty(option.getOption())
                || !option.isAvailable()) {
            return;
        }

        forwardListener.recordOptionClick(option.getOption());

        if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COPY_LINK)) {
            forwardListener.onCopyLink();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CHAT)) {
            forwardListener.onForwardToChat();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_GROUP)) {
            forwardListener.onForwardToGroup();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CONTACT)) {
            forwardListener.onForwardToContact();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_NOTE)) {
            forwardListener.onForwardToNote();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_UNIT)) {
            forwardListener.onForwardToUnit();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FAVORITE)) {
            forwardListener.onFavorite();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT)) {
            forwardListener.onShareToWeChat();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_WECHAT_MOMENTS)) {
            forwardListener.onShareToWeChatMoments();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_FOLDER)) {
            forwardListener.onForwardToFolder();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_BROWSER)) {
            forwardListener.onOpenInBrowser();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_QQ)) {
            forwardListener.onShareToQQ();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLASS)) {
            forwardListener.onForwardToClass();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_COURSE)) {
            forwardListener.onForwardToCourse();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_RECOMMEND)) {
            forwardListener.onRecommend();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_REPORT)) {
            forwardListener.onReport();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SUBJECT)) {
            forwardListener.onForwardSubject();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_CLOUD_DISK)) {
            forwardListener.onSaveToDalneTia();
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_PDF)) {
            forwardListener.onExport("pdf");
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_EXPORT_WORD)) {
            forwardListener.onExport("word");
        } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.OPTION_SUBMIT)) {
            forwardListener.onSubmit();
        }
    }

    /**
     * Zero width with weight 1 makes each cell an equal share of a row whose weight sum is
     * COLUMNS.
     */
    public final ForwardItem createOptionItem() {
        ForwardItem item = new ForwardItem(context);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        item.setLayoutParams(params);
        return item;
    }

    /**
     * Replaces any previous listener. Cells rendered earlier pick up the new one because they read
     * the field on each click.
     */
    public void setOnForwardListener(OnForwardListener listener) {
        this.forwardListener = listener;
    }

    /**
     * Every call through this path passes fromCourse 0.
     */
    public static Resource getResource(Attachment attachment, SourceData sourceData) {
        return buildResource(attachment, sourceData, 0);
    }

    /**
     * Passes null source data, so JSON carried on the source is never consulted.
     */
    public Resource getFirstResource(ForwardParams params) {
        return getAttachmentResource(null, params);
    }

    /**
     * Returns null unless the list holds exactly one non-null attachment; the first argument is
     * only forwarded to getResource.
     */
    public static Resource getAttachmentResource(SourceData sourceData, ForwardParams params) {
        List<Attachment> attachments = params.getAttachmentList();
        if (attachments == null || attachments.size() != 1) {
            return null;
        }

        Attachment attachment = attachments.get(0);
        if (attachment == null) {
            return null;
        }

        return getResource(attachment, sourceData);
    }

    /**
     * Converts one attachment into a Resource: a catalog id, a key, and JSON content built from a
     * type-specific bean. Types 1, 2, 10, 25, 41, 15, 8 and 7 are built here, types 3 to 6 by
     * buildSubjectResource, and type 18 by DalneTiaFileUtils. Any other type, or a missing
     * sub-object, gives null. Topic and note attachments also need a non-empty share URL.
     */
    public static Resource buildResource(Attachment attachment, SourceData sourceData, int fromCourse) {
        Resource resource = null;
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == 1) {
            AttTopic attTopic = attachment.getAtt_topic();
            // Without a share URL the topic gives null.
            if (attTopic != null && !StringUtils3.isEmpty(attTopic.getShareUrl())) {
                ResTopic resTopic = new ResTopic();
                resTopic.setCircleId(attTopic.getAtt_group().getId());
                resTopic.setBbsid(attTopic.getAtt_group().getBbsId());
                resTopic.setCircleName(attTopic.getAtt_group().getName());
                resTopic.setId(attTopic.getId() + "");
                resTopic.setUuid(attTopic.getUuid());

                List<String> imgs = attTopic.getImages();

                if (imgs == null) {
                    imgs = new ArrayList<>();
                }

                // At most five images are kept. Example: eight images keep the first five, as a
                // subList view over the topic's own list.
                if (!imgs.isEmpty() && imgs.size() > 5) {
                    resTopic.setImgs(imgs.subList(0, 5));
                } else {
                    resTopic.setImgs(imgs);
                }

                // Title fallback order: the topic's own title, then its content cut to 80
                // characters, then a fixed default string.
                String title = attTopic.getTitle();
                if (StringUtils3.isEmpty(title)) {
                    title = truncateTitle(attTopic.getContent());
                }

                resTopic.setTitle(StringUtils3.isEmpty(title) ? "未命名话题" : title);
                resTopic.setShareUrl(attTopic.getShareUrl());
                resTopic.setCreaterId(attTopic.getCreatorId());
                resTopic.setCreaterName(attTopic.getCreatorName());
                resource = new Resource();
                resource.setKey(attTopic.getId() + "");
                // Keyed by the topic id as a string.
                resource.setCataid("100000020");
                resource.setContent(GsonHolder.gson().toJson(resTopic));
            }
        } else if (attachmentType == 2) {
            AttNote attNote = attachment.getAtt_note();
            // Same shape as the topic branch: it needs a share URL, caps images at five, and falls
            // back from title to text content to a default. The key is the note cid.
            if (attNote != null && !StringUtils3.isEmpty(attNote.getShareUrl())) {
                ResNote resNote = new ResNote();
                resNote.setCreaterId(attNote.getCreatorId());
                resNote.setCreaterName(attNote.getCreatorName());
                resNote.setCid(attNote.getCid());
                resNote.setIsRtf(attNote.getIsRtf());
                List<String> imgs = attNote.getImages();

                if (imgs == null) {
                    imgs = new ArrayList<>();
                }

                if (!imgs.isEmpty() && imgs.size() > 5) {
                    resNote.setImgs(imgs.subList(0, 5));
                } else {
                    resNote.setImgs(imgs);
                }

                String title = attNote.getTitle();
                if (StringUtils3.isEmpty(title)) {
                    title = truncateTitle(attNote.getContentTxt());
                }

                resNote.setTitle(StringUtils3.isEmpty(title) ? "未命名笔记" : title);
                resNote.setShareUrl(attNote.getShareUrl());
                resNote.setExtension(attNote.getExtension());

                resource = new Resource();
                resource.setKey(attNote.getCid());
                resource.setCataid("100000021");
                resource.setContent(GsonHolder.gson().toJson(resNote));
            }
        } else if (attachmentType == 10) {
            // Notebook fields are copied into a NoteBook, keyed by cid and serialized with a new
            // Gson instance.
            if (attachment.getAtt_notebook() != null) {
                NoteBook noteBook = new NoteBook();
                noteBook.setCid(attachment.getAtt_notebook().getCid());
                noteBook.setName(attachment.getAtt_notebook().getName());
                noteBook.setIntroduce(attachment.getAtt_notebook().getIntroduce());
                noteBook.setOpenedState(attachment.getAtt_notebook().getOpenedState());
                resource = new Resource();
                resource.setCataid("100000023");
                resource.setKey(noteBook.getCid());
                resource.setContent(new Gson().toJson(noteBook));
            }
        } else if (attachmentType == 25) {
            // A web resource has two sources. JSON carried on the source data takes priority;
            // without it, the attachment's own web page fields are used.
            if (sourceData != null && !StringUtils3.isEmpty(sourceData.getResWebJson())) {
                try {
                    String resWebJson = sourceData.getResWebJson();
                    JSONObject resWebObj = new JSONObject(resWebJson);
                    String cataId = resWebObj.optString("cataid");
                    // Any catalog id other than 100000015 in that JSON ends the method with null.
                    if (!StringUtils3.isEqual(cataId, "100000015")) {
                        return null;
                    }

                    resource = new Resource();
                    JSONObject contentObj = resWebObj.optJSONObject("content");

                    // Content is kept as the raw JSON object text; ResWeb parsing is only used to
                    // find the key.
                    if (contentObj != null) {
                        ResWeb resWeb = ResWeb.parse(contentObj.toString());
                        resource.setCataid(cataId);
                        resource.setKey(resWeb.getResUid());
                        resource.setContent(contentObj.toString());

                        // An empty resource uid falls back to the MD5 hex of the URL with one
                        // trailing slash removed, so a/b/ and a/b get the same key.
                        if (CommonUtils2.isEmpty(resource.getKey())) {
                            String resUrl = resWeb.getResUrl();
                            resource.setKey(resUrl.lastIndexOf("/") == resUrl.length() - 1 ?
                                    Md5Util.md5Hex(resUrl.substring(0, resUrl.length() - 1)) : Md5Util.md5Hex(resUrl));
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the resource returned is whatever was built
                    // before the exception, possibly null.
                    e.printStackTrace();
                }
            } else {
                try {
                    // Fields are copied only when the web page has a non-empty URL; the key is
                    // then computed from that URL in the same way as above.
                    ResWeb resWeb = new ResWeb();
                    AttWebPage web = attachment.getAtt_web();
                    if (web != null && !StringUtils3.isEmpty(web.getUrl())) {
                        resWeb.setResTitle(web.getTitle());
                        resWeb.setResType(web.getResType());
                        resWeb.setResUrl(web.getUrl());
                        resWeb.setResContent(web.getContent());
                        resWeb.setToolbarType(web.getToolbarType());
                        resWeb.setResLogo(web.getLogo());
                    }

                    resource = new Resource();
                    resource.setCataid("100000015");
                    String resUrl = resWeb.getResUrl();
                    // 判断链接是否以"/"结尾
                    resource.setKey(resUrl.lastIndexOf("/") == resUrl.length() - 1 ?
                            Md5Util.md5Hex(resUrl.substring(0, resUrl.length() - 1)) : Md5Util.md5Hex(resUrl));

                    resource.setContent(GsonHolder.gson().toJson(resWeb));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (attachmentType == 3 || attachmentType == 4
                || attachmentType == 5 || attachmentType == 6) {
            // Subject types 3, 4, 5 and 6 share buildSubjectResource, whose result is returned
            // directly.
            return buildSubjectResource(attachment);
        } else if (attachmentType == 41) {
            // A micro course needs only its sub-object. Its uuid is the key, and the catalog name
            // comes from ResourceCatalog.CATA_NAMES.
            MicroCourse microCourse = attachment.getAtt_micro_course();
            if (microCourse == null) {
                return null;
            }

            ResMicroCourse resMicroCourse = new ResMicroCourse();
            resMicroCourse.setCover(microCourse.getCover());
            resMicroCourse.setInsertTime(microCourse.getInsertTime());
            resMicroCourse.setPuid(microCourse.getPuid());
            resMicroCourse.setTitle(microCourse.getTitle());
            resMicroCourse.setUrl(microCourse.getUrl());
            resMicroCourse.setUuid(microCourse.getUuid());

            resource = new Resource();
            resource.setCataid("100000026");
            resource.setCataName(ResourceCatalog.CATA_NAMES.get("100000026"));
            resource.setKey(resMicroCourse.getUuid());
            resource.setContent(GsonHolder.gson().toJson(resMicroCourse));
        } else if (attachmentType == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null) {
                return null;
            }

            // Without live params no resource is built. LiveParams is copied into ResLive by a
            // JSON round trip, and the stream name becomes the key.
            LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
            if (liveParams != null) {
                ResLive resLive = JsonUtils.fromJson(JsonUtils.toJson(liveParams), ResLive.class);

                resource = new Resource();
                resource.setCataid("100000022");
                resource.setKey(liveParams.getStreamName());
                resource.setContent(GsonHolder.gson().toJson(resLive));
            }
        } else if (attachmentType == 8) {
            AttNotice attNotice = attachment.getAtt_notice();
            if (attNotice == null) {
                return null;
            }

            // Numeric creator ids become strings by concatenation. The title falls back to content
            // cut to 80 characters, then to a fixed default.
            ResNotice resNotice = new ResNotice();
            resNotice.setCreaterId(attNotice.getCreaterId() + "");
            resNotice.setCreaterName(attNotice.getCreaterName());
            resNotice.setCreaterPuid(attNotice.getCreaterPuid() + "");
            resNotice.setId(attNotice.getId());
            String title = attNotice.getTitle();
            if (StringUtils3.isEmpty(title)) {
                title = truncateTitle(attNotice.getContent());
            }
            resNotice.setTitle(StringUtils3.isEmpty(title) ? "站内信函" : title);
            resNotice.setIdCode(attNotice.getIdCode());
            resNotice.setLogo(attNotice.getLogo());
            resNotice.setInsertTime(attNotice.getInsertTime());
            resNotice.setSourceType(attNotice.getSourceType());
            resNotice.setShareUrl(attNotice.getShareUrl());

            resource = new Resource();
            resource.setKey(attNotice.getId() + "");
            resource.setCataid("100000028");
            resource.setContent(GsonHolder.gson().toJson(resNotice));
        } else if (attachmentType == 7) {
            AttGroupInfo groupInfo = attachment.getAtt_group();
            if (groupInfo == null) {
                return null;
            }

            resource = new Resource();
            resource.setCataid("100000013");
            // Keyed by the getBbsId value.
            resource.setKey(groupInfo.getBbsId());

            Group group = new Group();
            group.setId(groupInfo.getGroupId());
            group.setBbsid(groupInfo.getBbsId());
            group.setName(groupInfo.getGroupName());
            List<String> photoList = groupInfo.getGroupLogo();
            // When the logo list is non-empty, its first entry becomes the group logo and the full
            // list is stored; otherwise the logo is set to null.
            String photo = null;
            if (photoList != null && !photoList.isEmpty()) {
                photo = photoList.get(0);
                group.setPhotoList(photoList);
            }

            group.setLogo(photo);
            group.setShareUrl(groupInfo.getShareUrl());
            group.setCreaterId(groupInfo.getCreatorId());
            group.setCreateRealName(groupInfo.getCreatorName());
            group.setCreateTime(groupInfo.getCreateTime());
            group.setInviteCode(groupInfo.getInviteCode());
            group.setCtype(groupInfo.getCtype());
            group.setIntroduce(groupInfo.getIntroduce());

            // This branch serializes with JsonUtils rather than GsonHolder.
            resource.setContent(JsonUtils.toJson(group));
        } else if (attachmentType == 18) {
            // A missing cloud-disk object gives null; otherwise the converted file and the current
            // account are handed to DalneTiaFileUtils.
            if (attachment.getAtt_dalnetia() == null) {
                return null;
            }

            return DalneTiaFileUtils.toResourceWithAccount(DalneTiaFileUtils.fromAttachment(attachment),
                    AccountManager.getInstance().getAccount());
        }

        return resource;
    }

    /**
     * Null or empty input gives null. A string longer than 80 chars keeps its first 80 UTF-16
     * units; for example, a 100-char string yields 80.
     */
    public static String truncateTitle(String title) {
        if (!StringUtils3.isEmpty(title)) {
            return title.length() > 80 ? title.substring(0, 80) : title;
        }
        return null;
    }

    // 非默认应用时在链接上附加应用标识
    public static String appendAppId(String url, int attachmentType) {
        // An APP_ID of 1000 returns the URL untouched.
        if (com.gartetor.util.AppConfig.APP_ID != 1000) {
            // Types other than 1, 2, 7 and 8 get appId inserted right after the first question
            // mark, or appended as a new query. Example with APP_ID 7 and type 25: x?y=1 becomes
            // x?appId=7&y=1.
            if (attachmentType != 7 && attachmentType != 2 && attachmentType != 8 && attachmentType != 2
                    && attachmentType != 1) {
                // The question mark is escaped because replaceFirst takes a regular expression, in
                // which a bare ? is a quantifier.
                if (url.contains("?")) {
                    url = url.replaceFirst("\\?", "?appId=" + com.gartetor.util.AppConfig.APP_ID + "&");
                } else {
                    url = url + "?appId=" + com.gartetor.util.AppConfig.APP_ID;
                }
            } else if (url.contains("?")) {
                // Types 1, 2, 7 and 8 get a parameter named a appended at the end instead. Example
                // with APP_ID 7: x?y=1 becomes x?y=1&a=7, and x becomes x?a=7.
                url = url + "&a=" + com.gartetor.util.AppConfig.APP_ID;
            } else {
                url = url + "?a=" + com.gartetor.util.AppConfig.APP_ID;
            }
        }
        return url;
    }

    /**
     * Category 0, and category 1 with a blank transfer key, produce a Resource with the subject's
     * unified catalog id, its getAid value as key, and its settings as JSON. Category 1 with a
     * transfer key becomes a web resource instead. Any other category, or a missing subject, gives
     * null.
     */
    public static Resource buildSubjectResource(Attachment subjectAtt) {
        AttSubject attSubject = subjectAtt.getAtt_subject();
        if (attSubject == null) {
            return null;
        }

        Resource resource = null;
        if (attSubject.getCategory() == 0) {
            resource = new Resource();
            resource.setCataid(attSubject.getUnifiedCateID());
            resource.setKey(attSubject.getAid());
            resource.setContent(GsonHolder.gson().toJson(attSubject.getSettings()));
        } else if (attSubject.getCategory() == 1) {
            if (StringUtils3.isBlank(attSubject.getTransferKey())) {
                resource = new Resource();
                resource.setCataid(attSubject.getUnifiedCateID());
                resource.setKey(attSubject.getAid());
                resource.setContent(GsonHolder.gson().toJson(attSubject.getSettings()));
            } else {
                String[] keys = null;
                if (!StringUtils3.isEmpty(attSubject.getTransferKey())) {
                    keys = attSubject.getTransferKey().split("_");
                }

                // The transfer key must split on underscores into at least two parts, and the
                // first part becomes the source; for example, abc_123 gives abc, while a key
                // without an underscore gives null. The whole key is the resource key, under
                // catalog 100000015 with toolbar type 2.
                if (keys != null && keys.length > 1) {
                    ResWeb resWeb = new ResWeb();
                    resWeb.set_source_(keys[0]);
                    resWeb.setResUid(attSubject.getTransferKey());
                    resWeb.setToolbarType(2);
                    resWeb.setResLogo(attSubject.getChapterLogo());
                    resWeb.setResTitle(attSubject.getChapterTitle());
                    resWeb.setResUrl(attSubject.getChapterLink());
                    SubjectSettings settings = attSubject.getSettings();
                    if (settings != null) {
                        resWeb.setSourceConfig(settings.getSourceConfig());
                    }

                    resource = new Resource();
                    resource.setKey(attSubject.getTransferKey());
                    resource.setCataid("100000015");
                    resource.setContent(GsonHolder.gson().toJson(resWeb));
                }
            }
        }

        return resource;
    }

    /**
     * Returns null unless there is exactly one non-null attachment and its share bean has a
     * non-empty target URL; the availability checks rely on that null.
     */
    public WXShareBean buildShareBean(ForwardParams params, boolean withTargetUrl, boolean isQQ) {
        List<Attachment> attachments = params.getAttachmentList();
        if (attachments == null || attachments.size() != 1) {
            return null;
        }

        Attachment attachment = attachments.get(0);
        if (attachment == null) {
            return null;
        }

        WXShareBean currentWXShareBean = buildShareBeanForAttachment(attachment, withTargetUrl, isQQ);
        return (currentWXShareBean == null || StringUtils3.isEmpty(currentWXShareBean.getWithTargetUrl()))
                ? null
                : currentWXShareBean;
    }

    /**
     * Picks a builder by attachment type; unlisted types give null. withTargetUrl is handed to
     * each builder as its isFrients argument. isQQ reaches only the topic, note and notice
     * builders, where it blanks the creator name.
     */
    public final WXShareBean buildShareBeanForAttachment(Attachment attachment, boolean withTargetUrl, boolean isQQ) {
        if (attachment == null) {
            return null;
        }

        WXShareBean shareBean = null;
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == 1) {
            shareBean = buildTopicShareBean(attachment, withTargetUrl, isQQ);
        } else if (attachmentType == 2) {
            shareBean = buildNoteShareBean(attachment, withTargetUrl, isQQ);
        } else if (attachmentType == 3 || attachmentType == 4
                || attachmentType == 5 || attachmentType == 6) {
            // Subject types need settings with a level of 200 or less; a higher level or missing
            // settings leaves the bean null.
            if (attachment.getAtt_subject() != null && attachment.getAtt_subject().getSettings() != null
                    && attachment.getAtt_subject().getSettings().getLevel() <= 200) {
                shareBean = buildSubjectShareBean(attachment, withTargetUrl);
            }
        } else if (attachmentType == 16) {
            shareBean = buildRegionShareBean(attachment, withTargetUrl);
        } else if (attachmentType == 17) {
            shareBean = buildCourseShareBean(attachment, withTargetUrl);
        } else if (attachmentType == 8) {
            shareBean = buildNoticeShareBean(attachment, withTargetUrl, isQQ);
        } else if (attachmentType == 7) {
            shareBean = buildGroupShareBean(attachment, withTargetUrl);
        } else if (attachmentType == 24) {
            shareBean = buildAppShareBean(attachment, withTargetUrl);
        } else if (attachmentType == 15) { // 直播
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            // Type 15 builds only for a chat course of type 4; other chat course types give null.
            if (chatCourse != null && chatCourse.getType() == 4) {
                shareBean = buildLiveShareBean(attachment, withTargetUrl);
            }
        } else if (attachmentType == 25) {
            shareBean = buildWebShareBean(attachment, withTargetUrl);
        } else if (attachmentType == 18) {//云盘
            shareBean = buildDalneTiaShareBean(attachment, withTargetUrl);
        } else if (attachmentType == 29) {//视频
            shareBean = buildVideoShareBean(attachment, withTargetUrl);
        } else if (attachmentType == 39) { // 图书
            shareBean = buildBookShareBean(attachment, withTargetUrl);
        } else if (attachmentType == 41) {// 微课
            shareBean = buildMicroCourseShareBean(attachment, withTargetUrl);
        } else if (attachmentType == 44) {
            shareBean = buildQrCodeShareBean(attachment, withTargetUrl);
        } else if (attachmentType == 50) {
            shareBean = buildMeetingNoteShareBean(attachment, withTargetUrl);
        }

        return shareBean;
    }

    /**
     * Class QR code share: the course name is the title, the description is the text, and a fixed
     * resource name is the media when the course logo is empty.
     */
    public final WXShareBean buildQrCodeShareBean(Attachment attachment, boolean isFrients) {
        AttClassQRCodeInfo classQRCodeInfo = attachment.getAtt_class_qrcode_info();

        if (classQRCodeInfo != null) {
            String desUrl = classQRCodeInfo.getUrl();
            String title = classQRCodeInfo.getCourseName();

            WXShareBean wXShareBean = new WXShareBean();
            wXShareBean.setWithTargetUrl(desUrl);
            wXShareBean.setTitleText(title);

            String withMedia = classQRCodeInfo.getCourseLogo();
            if (StringUtils3.isEmpty(withMedia)) {
                withMedia = "ic_web_link";
            }
            wXShareBean.setWithMedia(withMedia);
            wXShareBean.setWithText(classQRCodeInfo.getCourseDescription());
            wXShareBean.setIsFrients(isFrients);
            wXShareBean.setAttachmentType(attachment.getAttachmentType());
            return wXShareBean;
        }
        return null;
    }

    /**
     * Text and the friends flag are set only when card info exists; without it, the friends flag
     * keeps the bean's default.
     */
    public final WXShareBean buildMeetingNoteShareBean(Attachment attachment, boolean isFrients) {
        WXShareBean wxShareBean = new WXShareBean();
        MeetingNote meetingNote = attachment.getAtt_meeting_note();
        if (meetingNote == null) {
            return null;
        }
        wxShareBean.setWithTargetUrl(meetingNote.getShareurl());
        wxShareBean.setTitleText(meetingNote.getTitle());
        CardInfo cardInfo = attachment.getCardInfo();
        if (null != cardInfo) {
            wxShareBean.setWithText(cardInfo.getContent());
            wxShareBean.setIsFrients(isFrients);
        }
        wxShareBean.setAttachmentType(attachment.getAttachmentType());
        return wxShareBean;
    }

    /**
     * A blank URL gives null. A missing creator name becomes empty text, and an empty cover falls
     * back to the fixed media name.
     */
    public final WXShareBean buildMicroCourseShareBean(Attachment attachment, boolean isFrients) {
        WXShareBean wxShareBean = null;
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse != null && !StringUtils3.isBlank(microCourse.getUrl())) {
            String whitText = microCourse.getCreaterName() == null ? "" : microCourse.getCreaterName();
            wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(microCourse.getUrl());
            wxShareBean.setIsFrients(isFrients);
            wxShareBean.setTitleText(microCourse.getTitle());
            String covre = microCourse.getCover();
            if (StringUtils3.isEmpty(covre)) {
                covre = "ic_web_link";
            }
            wxShareBean.setWithMedia(covre);
            wxShareBean.setWithText(whitText);
            wxShareBean.setAttachmentType(attachment.getAttachmentType());
        }
        return wxShareBean;
    }

    /**
     * Book share: URL, title, description and cover, with the same media fallback as the other
     * builders.
     */
    public final WXShareBean buildBookShareBean(Attachment attachment, boolean isFrients) {
        WXShareBean wxShareBean = null;
        AttBook book = attachment.getAtt_book();
        if (book != null) {
            String desUrl = book.getBookUrl();
            String title = book.getBookTitle();
            wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(desUrl);
            wxShareBean.setTitleText(title);

            String withMedia = book.getBookCoverUrl();
            if (StringUtils3.isEmpty(withMedia)) {
                withMedia = "ic_web_link";
            }
            wxShareBean.setWithMedia(withMedia);
            wxShareBean.setWithText(book.getBookContent());
            wxShareBean.setIsFrients(isFrients);
            wxShareBean.setAttachmentType(attachment.getAttachmentType());
        }
        return wxShareBean;
    }

    /**
     * Gives null when the cloud-disk object is missing, or when the file is a video and video
     * sharing is switched off in AppConfig. The title is the file name, and the target URL comes
     * from ForwardAttachmentFactory. The text is empty for an empty size, a localized size label
     * plus the formatted size when the size parses as a number, and a fixed fallback when parsing
     * throws. Example: size 2048 is parsed to 2048.0 before formatting.
     */
    public final WXShareBean buildDalneTiaShareBean(Attachment attachment, boolean isFrients) {
        WXShareBean wxShareBean = null;
        AttDalneTiaFile att_dalnetia = attachment.getAtt_dalnetia();
        if (att_dalnetia != null) {
            if (DalneTiaFileUtils.isVideoAttachment(att_dalnetia)
                    && AppConfig.videoShareDisabled) {
                return null;
            }
            String desUrl = att_dalnetia.getName();
            String url = ForwardAttachmentFactory.buildDalneTiaFileUrl(att_dalnetia);
            String withText;
            if (StringUtils3.isEmpty(att_dalnetia.getSize())) {
                withText = "";
            } else {
                try {
                    double size = Double.parseDouble(att_dalnetia.getSize());
                    withText = getResources().getString(R.string.comment_size) + "：" + FileSizeFormatter.format(size);
                } catch (Exception e) {
                    e.printStackTrace();
                    withText = "云盘文件";
                }
            }
            String withMedia = DalneTiaFileUtils.getAttachmentIconName(att_dalnetia);
            wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(url);
            wxShareBean.setTitleText(desUrl);
            wxShareBean.setWithMedia(withMedia);
            wxShareBean.setWithText(withText);
            wxShareBean.setIsFrients(isFrients);
            wxShareBean.setAttachmentType(attachment.getAttachmentType());
        }
        return wxShareBean;
    }

    /**
     * Video sharing switched off in AppConfig, a missing video, or a blank getObjectId2 value each
     * give null. The target URL is formatted from that id and the resid. The title is a fixed
     * label, while the file title, or a default, goes into the text. The cover URL is used as is.
     */
    public final WXShareBean buildVideoShareBean(Attachment attachment, boolean isFrients) {
        if (AppConfig.videoShareDisabled) {
            return null;
        }
        WXShareBean wxShareBean = null;
        AttVideo video = attachment.getAtt_video();
        if (video == null || StringUtils3.isBlank(video.getObjectId2())) {
            return null;
        }
        String desUrl = String.format("https://share.example/share/%s/playVideo?resid=%s&version=1", video.getObjectId2(), video.getResid());
        String title = video.getFileTitle();
        if (StringUtils3.isEmpty(title)) {
            title = "视频";
        }
        String withMedia = video.getCoverUrl();
        wxShareBean = new WXShareBean();
        wxShareBean.setIsFrients(isFrients);
        wxShareBean.setTitleText("视频");
        wxShareBean.setWithText(title);
        wxShareBean.setWithTargetUrl(desUrl);
        wxShareBean.setWithMedia(withMedia);
        wxShareBean.setAttachmentType(attachment.getAttachmentType());
        return wxShareBean;
    }

    /**
     * Web share: a null page gives null, an empty logo falls back to a fixed media name, and the
     * page content becomes the text.
     */
    public final WXShareBean buildWebShareBean(Attachment attachment, boolean isFrients) {
        WXShareBean wxShareBean = null;
        AttWebPage web = attachment.getAtt_web();
        if (web != null) {
            String desUrl = web.getUrl();
            String title = web.getTitle();
            wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(desUrl);
            wxShareBean.setTitleText(title);

            String withMedia = web.getLogo();
            if (StringUtils3.isEmpty(withMedia)) {
                withMedia = "ic_web_link";
            }
            wxShareBean.setWithMedia(withMedia);
            wxShareBean.setWithText(web.getContent());

            wxShareBean.setIsFrients(isFrients);
            wxShareBean.setAttachmentType(attachment.getAttachmentType());
        }
        return wxShareBean;
    }

    /**
     * Knowledge fields fill the bean. When the forwarded course holds at least one entry, the
     * first entry's teacherfactor replaces the text.
     */
    public final WXShareBean buildCourseShareBean(Attachment attachment, boolean isFrients) {
        AttCourse courseModel = attachment.getAtt_course();
        String desUrl;
        String withMedia;
        String title;
        String withText;

        if (courseModel == null) {
            return null;
        }

        desUrl = courseModel.getKnowledgeUrl();
        withMedia = courseModel.getKnowledgeLogo();
        title = courseModel.getKnowledgeLabel();
        withText = courseModel.getKnowledgeContent();

        if (courseModel.getforwardCourse() != null && courseModel.getforwardCourse().getCourse() != null) {
            CourseList courseList = courseModel.getforwardCourse().getCourse();
            if (courseList.getData() != null && !courseList.getData().isEmpty()) {
                ForwardCourse forwardCourse = courseList.getData().get(0);
                withText = forwardCourse.getTeacherfactor();
            }
        }

        WXShareBean wxShareBean = new WXShareBean();
        wxShareBean.setWithTargetUrl(desUrl);
        wxShareBean.setWithMedia(withMedia);
        wxShareBean.setTitleText(title);
        wxShareBean.setWithText(withText);
        wxShareBean.setIsFrients(isFrients);
        wxShareBean.setAttachmentType(attachment.getAttachmentType());

        return wxShareBean;
    }

    /**
     * Region share: app URL, app logo, name and creator name map straight into the bean.
     */
    public final WXShareBean buildRegionShareBean(Attachment attachment, boolean isFrients) {
        Region region = attachment.getAtt_region();

        if (region == null) {
            return null;
        }

        String desUrl = region.getAppUrl();
        String withMedia = region.getAppLogo();
        String title = region.getName();
        String withText = region.getCreatorName();

        WXShareBean wxShareBean = new WXShareBean();
        wxShareBean.setWithTargetUrl(desUrl);
        wxShareBean.setWithMedia(withMedia);
        wxShareBean.setTitleText(title);
        wxShareBean.setWithText(withText);
        wxShareBean.setIsFrients(isFrients);
        wxShareBean.setAttachmentType(attachment.getAttachmentType());

        return wxShareBean;
    }

    /**
     * Category 0 reads the subject fields and category 1 the chapter fields; other categories
     * leave URL, title, text and media null. Empty title and text become empty strings. For type 6
     * only, category 1 titles come from the category name, and with isFrients true the text is
     * appended to the title. Example: title A and text B give A, a newline, then " - B".
     */
    public final WXShareBean buildSubjectShareBean(Attachment subjectAtt, boolean isFrients) {
        AttSubject attSubject = subjectAtt.getAtt_subject();
        String desUrl = null;
        if (attSubject == null) {
            return null;
        }
        String withMedia;
        String title;
        String withText;

        if (subjectAtt.getAttachmentType() == 6) {
            if (attSubject.getCategory() == 0) {
                desUrl = attSubject.getSubjectLink();
                withMedia = attSubject.getSubjectLogo();
                title = attSubject.getSubjectTitle();
                withText = attSubject.getSubjectDescription();

                if (StringUtils3.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils3.isEmpty(withText)) {
                    withText = "";
                }
                if (isFrients) {
                    title = title + "\n" + " - " + withText;
                }
            } else if (attSubject.getCategory() == 1) {
                desUrl = attSubject.getChapterLink();
                withMedia = attSubject.getChapterLogo();
                title = attSubject.getCategoryName();
                withText = attSubject.getChapterDescription();

                if (StringUtils3.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils3.isEmpty(withText)) {
                    withText = "";
                }
                if (isFrients) {
                    title = title + "\n" + " - " + withText;
                }
            } else {
                withText = null;
                withMedia = null;
                title = null;
            }
        } else {
            if (attSubject.getCategory() == 0) {
                desUrl = attSubject.getSubjectLink();
                withMedia = attSubject.getSubjectLogo();
                title = attSubject.getSubjectTitle();
                withText = attSubject.getSubjectDescription();

                if (StringUtils3.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils3.isEmpty(withText)) {
                    withText = "";
                }
            } else if (attSubject.getCategory() == 1) {
                desUrl = attSubject.getChapterLink();
                withMedia = attSubject.getChapterLogo();
                title = attSubject.getChapterTitle();
                withText = attSubject.getChapterDescription();

                if (StringUtils3.isEmpty(title)) {
                    title = "";
                }
                if (StringUtils3.isEmpty(withText)) {
                    withText = "";
                }
            } else {
                withText = null;
                withMedia = null;
                title = null;
            }
        }


        WXShareBean wxShareBean = new WXShareBean();
        wxShareBean.setWithTargetUrl(desUrl);
        wxShareBean.setWithMedia(withMedia);
        wxShareBean.setTitleText(title);
        wxShareBean.setWithText(withText);
        wxShareBean.setIsFrients(isFrients);
        wxShareBean.setAttachmentType(subjectAtt.getAttachmentType());

        return wxShareBean;
    }

    /**
     * Topic share. Once the default is applied the title is never empty, so shareTitle always ends
     * as the title. The text joins creator name and content with CRLF when both exist, uses either
     * one alone as is, and is empty when neither exists. For QQ shares the creator name is blank,
     * leaving only the content.
     */
    public final WXShareBean buildTopicShareBean(Attachment attachment, boolean isFriends, boolean isQQShare) {
        WXShareBean wxShareBean = new WXShareBean();

        AttTopic topic = attachment.getAtt_topic();

        if (topic == null) {
            LogFacade.createWriter().logger().e(TAG, "getTopicShareParam error");
            return null;
        }

        String title = topic.getTitle();
        String url = topic.getShareUrl();
        String content = topic.getContent();
        String creatorName = isQQShare ? "" : topic.getCreatorName();
        List<String> photos = topic.getImages();

        String shareTitle = "话题";
        if (StringUtils3.isEmpty(title)) {
            title = shareTitle;
        }
        if (!StringUtils3.isEmpty(title) || !StringUtils3.isEmpty(content)) {
            shareTitle = title;
        }

        String shareContent = "";
        if (!StringUtils3.isEmpty(creatorName) || !StringUtils3.isEmpty(content)) {
            if (StringUtils3.isEmpty(creatorName) && !StringUtils3.isEmpty(content)) {
                shareContent = topic.getContent();
            } else if (!StringUtils3.isEmpty(creatorName) && StringUtils3.isEmpty(content)) {
                shareContent = creatorName;
            } else {
                shareContent = creatorName + "\r\n" + topic.getContent();
            }
        }
        String shareImageUrl = null;
        if (photos != null && !photos.isEmpty()) {
            shareImageUrl = ImageUrlUtils.squareUrl(photos.get(0), 120);
        }
        // Media is the first image squared through ImageUrlUtils with size 120; with no images, or
        // an empty result, a fixed media resource name is used.
        shareImageUrl = CommonUtils2.isEmpty(shareImageUrl) ? "ic_share_topic" : shareImageUrl;

        wxShareBean.setIsFrients(isFriends);
        wxShareBean.setTitleText(shareTitle);
        wxShareBean.setWithText(shareContent);
        wxShareBean.setWithTargetUrl(url);
        wxShareBean.setWithMedia(shareImageUrl);
        wxShareBean.setAttachmentType(attachment.getAttachmentType());

        return wxShareBean;
    }

    /**
     * App download share: download URL, title and description; no media is set.
     */
    public final WXShareBean buildAppShareBean(Attachment attachment, boolean isFrients) {

        AppDownLoadObj downLoadAtt = attachment.getAtt_appdownload();

        if (downLoadAtt != null) {
            String desUrl = downLoadAtt.getDownloadUrl();
            String title = downLoadAtt.getAppTitle();

            WXShareBean wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(desUrl);
            wxShareBean.setTitleText(title);
            wxShareBean.setWithText(downLoadAtt.getDescription());
            wxShareBean.setIsFrients(isFrients);
            wxShareBean.setAttachmentType(attachment.getAttachmentType());
            return wxShareBean;
        }
        return null;
    }

    public final WXShareBean buildGroupShareBean(Attachment attachment, boolean isFrients) {

        AttGroupInfo groupInfo = attachment.getAtt_group();

        if (groupInfo != null) {
            String desUrl = groupInfo.getShareUrl();
            String title = groupInfo.getGroupName();

            WXShareBean wxShareBean = new WXShareBean();
            wxShareBean.setWithTargetUrl(desUrl);
            wxShareBean.setTitleText(title);
            // The first group logo is taken when the list has one. A missing or empty URL leaves
            // the media unset.
            List<String> logos = groupInfo.getGroupLogo();
            String imgUrl = logos == null || logos.isEmpty() ? null : logos.get(0);
            if (CommonUtils2.isNotEmpty(imgUrl)) {
                wxShareBean.setWithMedia(imgUrl);
            }
            // A missing creator name becomes empty text rather than null.
            wxShareBean.setWithText(CommonUtils2.isEmpty(groupInfo.getCreatorName()) ? "" : groupInfo.getCreatorName());
            wxShareBean.setIsFrients(isFrients);
            wxShareBean.setAttachmentType(attachment.getAttachmentType());
            return wxShareBean;
        }
        return null;
    }


    /**
     * Notice share. An empty logo picks a fixed icon name by notice source type: one for 1000, one
     * for 4000 to 4002, and one for all others. Title and text follow the topic pattern: the title
     * gets a default and is then always used, and creator name and content are joined with CRLF,
     * with the creator name blank for QQ shares.
     */
    public final WXShareBean buildNoticeShareBean(Attachment attachment, boolean isFrients, boolean isQQShare) {
        AttNotice attNotice = attachment.getAtt_notice();
        if (attNotice == null) {
            return null;
        }
        String url = attNotice.getShareUrl();
        String sharImgUrl = attNotice.getLogo();
        if (CommonUtils2.isEmpty(sharImgUrl)) {
            if (attNotice.getSourceType() == 1000) {
                sharImgUrl = "icon_att_letter";
            } else if (attNotice.getSourceType() == 4000 ||
                    attNotice.getSourceType() == 4001 ||
                    attNotice.getSourceType() == 4002) {
                sharImgUrl = "icon_att_approval";
            } else {
                attNotice.getSend_sign();
                sharImgUrl = "icon_att_notice";
            }
        }

        String title = attNotice.getTitle();
        String subTitle = attNotice.getContent();
        String creatorName = isQQShare ? "" : attNotice.getCreaterName();
        String shareDefaultLable = "通知";
        if (StringUtils3.isEmpty(title)) {
            title = shareDefaultLable;
        }
        if (!StringUtils3.isEmpty(title) || !StringUtils3.isEmpty(subTitle)) {
            shareDefaultLable = title;
        }
        // Neither part gives empty text. Content alone stays as is, because no branch matches that
        // case.
        if (StringUtils3.isEmpty(creatorName) && StringUtils3.isEmpty(subTitle)) {
            subTitle = "";
        } else if (!StringUtils3.isEmpty(creatorName) && StringUtils3.isEmpty(subTitle)) {
            subTitle = creatorName;
        } else if (!StringUtils3.isEmpty(creatorName) && !StringUtils3.isEmpty(subTitle)) {
            subTitle = creatorName + "\r\n" + subTitle;
        }
        WXShareBean bean = new WXShareBean();
        bean.setWithTargetUrl(url);
        bean.setWithMedia(sharImgUrl);
        bean.setTitleText(shareDefaultLable);
        bean.setWithText(subTitle);
        bean.setIsFrients(isFrients);
        bean.setAttachmentType(attachment.getAttachmentType());

        return bean;
    }

    /**
     * Note share, same pattern as the topic builder: a default title, creator name and plain-text
     * content joined with CRLF, the creator name blank for QQ, and the first image squared via
     * ImageUrlUtils with size 120, otherwise a fixed media name.
     */
    public final WXShareBean buildNoteShareBean(Attachment attachment, boolean isFriends,
                                                boolean isQQShare) {
        WXShareBean wxShareBean = new WXShareBean();

        AttNote note = attachment.getAtt_note();
        if (note == null) {
            return null;
        }
        String url = note.getShareUrl();
        String withMedia;
        String title = note.getTitle();
        String content = note.getContentTxt();
        String describe = isQQShare ? "" : note.getCreatorName();
        List<String> images = note.getImages();

        String tempTitle = "笔记";
        if (StringUtils3.isEmpty(title)) {
            title = tempTitle;
        }
        if (!StringUtils3.isEmpty(title) || !StringUtils3.isEmpty(content)) {
            tempTitle = title;
        }

        String withText = "";
        if (!StringUtils3.isEmpty(describe) || !StringUtils3.isEmpty(content)) {
            if (StringUtils3.isEmpty(describe) && !StringUtils3.isEmpty(content)) {
                withText = note.getContentTxt();
            } else if (!StringUtils3.isEmpty(describe) && StringUtils3.isEmpty(content)) {
                withText = describe;
            } else {
                withText = describe + "\r\n" + note.getContentTxt();
            }
        }
        if (images != null && !images.isEmpty()) {
            withMedia = images.get(0);
            withMedia = ImageUrlUtils.squareUrl(withMedia, 120);
        } else {
            withMedia = null;
        }
        withMedia = CommonUtils2.isEmpty(withMedia) ? "ic_share_note" : withMedia;

        wxShareBean.setIsFrients(isFriends);
        wxShareBean.setTitleText(tempTitle);
        wxShareBean.setWithText(withText);
        wxShareBean.setWithTargetUrl(url);
        wxShareBean.setWithMedia(withMedia);
        wxShareBean.setAttachmentType(attachment.getAttachmentType());

        return wxShareBean;
    }

    /**
     * When reached from buildShareBeanForAttachment, the chat course has already been checked as
     * non-null with type 4. Without live params the result is null. An empty logo falls back to
     * ApiUrls.liveImageUrl, an empty title to a fixed label, and an empty subtitle to a single
     * space, so the text is never empty.
     */
    public WXShareBean buildLiveShareBean(Attachment attachment, boolean isFrients) {
        AttChatCourse chatCourse = attachment.getAtt_chat_course();

        String withTargetUrl;
        String httpUrl;
        String withMedia;
        String title;
        String subTitle;

        LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
        if (liveParams == null) {
            return null;
        }

        withTargetUrl = ForwardAttachmentFactory.getLiveChatCourseUrl(attachment);

        httpUrl = withTargetUrl;
        withMedia = chatCourse.getLogo();
        title = chatCourse.getTitle();
        subTitle = chatCourse.getSubTitle();

        WXShareBean wxShareBean = new WXShareBean();
        wxShareBean.setWithTargetUrl(httpUrl);

        if (StringUtils3.isEmpty(withMedia)) {
            withMedia = ApiUrls.liveImageUrl();
        }
        wxShareBean.setWithMedia(withMedia);

        wxShareBean.setTitleText(title);
        if (StringUtils3.isEmpty(wxShareBean.getTitleText())) {
            wxShareBean.setTitleText("直播");
        }

        wxShareBean.setWithText(subTitle);
        if (StringUtils3.isEmpty(wxShareBean.getWithText())) {
            wxShareBean.setWithText(" ");
        }

        wxShareBean.setIsFrients(isFrients);

        wxShareBean.setAttachmentType(attachment.getAttachmentType());

        return wxShareBean;
    }

    /**
     * Callbacks for the forward panel. Option cells and handleOptionClick call recordOptionClick
     * with the option key before that option's own callback; the more cell calls onShowMore alone.
     */
    public interface OnForwardListener {

        void onCopyLink();

        void onForwardToChat();

        void onForwardToGroup();

        void onForwardToContact();

        void onForwardToNote();

        void onForwardToCourse();

        void onForwardToUnit();

        void onFavorite();

        void onShareToWeChat();

        void onShareToWeChatMoments();

        void onForwardToFolder();

        void onOpenInBrowser();

        void onShareToQQ();

        void onForwardToClass();

        void onRecommend();

        void onReport();

        void onDismiss();

        void onShowMore();

        void onPanelClick();

        void onForwardSubject();

        void onSaveToDalneTia();

        /**
         * @param transferType "pdf" or "word"
         */
        void onExport(String transferType);

        void onSubmit();

        /**
         * Receives the option key string, the same value compared against the ForwardActivity
         * OPTION_ constants.
         */
        void recordOptionClick(String option);
    }

}
