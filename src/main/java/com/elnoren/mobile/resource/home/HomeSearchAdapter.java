/*
 * Turns several sets of search results into one flat list for a BaseAdapter-backed list view:
 * resources, courses, groups, notebooks with notes, contacts and recommended groups, each framed
 * by an optional header row and an optional "more" row. getCount and getItem walk the section
 * lists in one fixed order and map a flat position to an entry of one list. getItemViewType maps
 * that entry to an ItemType, and getView inflates or reuses a row, caches its child views in a
 * holder and hands it to the matching bind method. The lists are held by reference, so changes the
 * caller makes show once the list is redrawn. Taps on row buttons go to listener objects set
 * through the setters, and setKeyWord supplies the text that the bind methods color in titles and
 * names.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.common.ListSeparation;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.main.ui.MineSearchFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.note.widget.NoteItem;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.ImageUrlUtils;

import java.util.List;

/**
 * Rows come through the BaseAdapter contract: the list view asks getCount, getViewTypeCount,
 * getItemViewType and getView, and hands back a recycled view only for the type it was made for,
 * which is what lets getView cast a convertView's tag to that type's holder class.
 */
public class HomeSearchAdapter extends BaseAdapter {

    /**
     * Value of Group.getIsFolder() that marks a recommended-market group; getItemViewType checks
     * it before the folder value 1, so such a group becomes a GROUP_MARKET row bound by
     * bindRecommendGroup rather than a folder row or a plain group row.
     */
    public static final int MARKET_FLAG = -65425;

    /**
     * Full result set for the resource section; its size is shown only as the header count in
     * bindSeparator, while the rows themselves come from resourceList, so the header can report
     * more hits than there are rows.
     */
    public List<Resource> allResources;
    public List<Resource> resourceList;
    /**
     * Header and "more" lists add only their size to the flat layout, so an empty list drops that
     * header or "more" row from getCount and getItem with no other change needed.
     */
    public List<ListSeparation> bookRoomSeparator;
    public List<ListSeparation> moreResource;
    public List<ListSeparation> courseSeparator;
    /**
     * Unlike resources, courses use this full list both as the rows in getCount and getItem and as
     * the header count; bindClazz and bindCourse also read its last entry to hide the divider
     * under the final course row.
     */
    public List<Resource> allCourses;
    public List<Resource> courseList;
    public List<ListSeparation> moreCourse;
    public List<ListSeparation> groupSeparator;
    /**
     * Groups follow the course pattern: this list is the row source, the header count, and the
     * reference for hiding the last row's divider in bindGroup.
     */
    public List<Group> allGroups;
    public List<Group> groupList;
    public List<ListSeparation> moreGroup;
    public List<ListSeparation> noteSeparator;
    /**
     * allNotes and allNoteBooks are only summed for the note header count; the note rows come from
     * noteBookList followed by noteList.
     */
    public List<Note> allNotes;
    public List<NoteBook> allNoteBooks;
    public List<Note> noteList;
    public List<NoteBook> noteBookList;
    public List<ListSeparation> moreNote;
    public List<ListSeparation> contactSeparator;
    /**
     * The contact header count comes from this list, while contactList supplies the contact rows.
     */
    public List<ContactPersonInfo> allContacts;
    public List<ContactPersonInfo> contactList;
    public List<ListSeparation> moreContact;
    public List<ListSeparation> groupMarketSeparator;
    /**
     * Rows of the recommended-group section; bindRecommendGroup treats a list of exactly five as
     * the case where the fifth entry's divider is hidden. This section's header count does not
     * come from this list but from adapterCallbacks.
     */
    public List<Group> onlineGroup;
    public List<ListSeparation> moreGroupMarketSeparator;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Text colored in titles and names by highlightKeyWord; null or blank turns highlighting off.
     */
    public String keyWord;
    /**
     * Called without a null check when a "more" row is tapped, so it must be set before such rows
     * can be clicked.
     */
    public MoreClickListener operationListener;
    /**
     * Source of the recommended-group header count; when it is null, that header shows an empty
     * count.
     */
    public AdapterCallbacks adapterCallbacks;
    public AddFriendListener onAddFriendListener;
    /**
     * Called by the join button of a recommended group that has not been joined yet.
     */
    public AddGroupListener onAddGroupListener;
    public PersonGroupDataManager contactHelper;
    /**
     * Target of the resource swipe options and of taps on the folder label of a class or course
     * row; none of these calls checks for null.
     */
    public CourseOperationListener courseOperationListener;
    /**
     * Target of the option and parent-label taps on group and group-folder rows, also called
     * without a null check.
     */
    public GroupOperationListener groupOperationListener;
    public FolderCallback folderCallback;

    /**
     * The lists are stored by reference, not copied, so later edits by the caller are seen on the
     * next getCount or getView. Each list that getCount sums is dereferenced on the first layout,
     * so none of them may be null; the headers also read allResources, allNotes, allNoteBooks and
     * allContacts.
     */
    public HomeSearchAdapter(Context context, List<Resource> allResources, List<Resource> resources,
                             List<ListSeparation> bookRoomSeparator, List<ListSeparation> moreResource,
                             List<ListSeparation> courseSeparator,
                             List<Resource> allCourses, List<Resource> courses, List<ListSeparation> moreCourse,
                             List<ListSeparation> groupSeparator,
                             List<Group> allGroups, List<Group> groups, List<ListSeparation> moreGroup,
                             List<ListSeparation> noteSeparator, List<Note> allNotes,
                             List<Note> notes, List<NoteBook> allNoteBooks, List<NoteBook> noteBooks,
                             List<ListSeparation> moreNote,
                             List<ListSeparation> contectSeparator,
                             List<ContactPersonInfo> allContacts, List<ContactPersonInfo> contacts,
                             List<ListSeparation> moreContact,
                             List<ListSeparation> groupMarketSeparator, List<Group> onlineGroup,
                             List<ListSeparation> moreGroupMarketSeparator) {
        this.context = context;
        // The inflater is taken from the given context once and reused for every row inflated in
        // getView.
        inflater = LayoutInflater.from(context);
        this.resourceList = resources;
        this.courseList = courses;
        this.groupList = groups;
        this.noteBookList = noteBooks;
        this.noteList = notes;
        this.contactList = contacts;
        this.onlineGroup = onlineGroup;

        this.allResources = allResources;
        this.allCourses = allCourses;
        this.allGroups = allGroups;
        this.allNotes = allNotes;
        this.allNoteBooks = allNoteBooks;
        this.allContacts = allContacts;

        this.bookRoomSeparator = bookRoomSeparator;
        this.moreResource = moreResource;
        this.courseSeparator = courseSeparator;
        this.moreCourse = moreCourse;
        this.groupSeparator = groupSeparator;
        this.moreGroup = moreGroup;
        this.noteSeparator = noteSeparator;
        this.moreNote = moreNote;
        this.contactSeparator = contectSeparator;
        this.moreContact = moreContact;
        this.groupMarketSeparator = groupMarketSeparator;
        this.moreGroupMarketSeparator = moreGroupMarketSeparator;

        contactHelper = PersonGroupDataManager.getInstance(this.context);
    }

    /**
     * The click handlers of "more" rows read this field when tapped, so a listener set later also
     * serves rows already on screen.
     */
    public void setOperationListener(MoreClickListener listener) {
        this.operationListener = listener;
    }

    /**
     * Rebinds both swipe options on each call, because a recycled row may still carry text, color
     * and listener from another resource. option2 always deletes; option1 edits when the cataid is
     * "100000017" and moves otherwise; option3 is not touched here. Once the options are set,
     * sliding is enabled and the option panel is pushed past the right edge.
     */
    public final void bindResourceActions(ResourceHolder holder, final Resource info) {
        if (StringUtils3.isEqual(info.getCataid(), "100000017")) {
            holder.option2.setText(R.string.delete);
            holder.option2.setBackgroundColor(context.getResources().getColor(com.elnoren.mobile.R.color.color_commen_del));
            holder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures the resource bound now; binding the row again
                    // replaces it, so a tap never reaches a resource this view showed earlier.
                    courseOperationListener.onDelete(info);
                }
            });
            holder.option2.setVisibility(View.VISIBLE);
            holder.option1.setText(com.elnoren.mobile.R.string.common_edit);
            holder.option1.setBackgroundColor(context.getResources().getColor(com.elnoren.mobile.R.color.color_commen_edit));
            holder.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseOperationListener.onEdit(info);
                }
            });
            // The panel is measured only after its labels are set, because the edit and move
            // labels can differ in width and the hidden margin must match the panel as it is now.
            adjustSwipeEnabled(holder.itemView, true);
            adjustResourceSwipe(holder);
        } else {
            holder.option2.setText(R.string.delete);
            holder.option2.setBackgroundColor(context.getResources().getColor(com.elnoren.mobile.R.color.color_commen_del));
            holder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseOperationListener.onDelete(info);
                }
            });
            holder.option2.setVisibility(View.VISIBLE);
            holder.option1.setText(com.elnoren.mobile.R.string.common_move);
            holder.option1.setBackgroundColor(context.getResources().getColor(com.elnoren.mobile.R.color.color_commen_move));
            holder.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseOperationListener.onMove(info);
                }
            });
            adjustSwipeEnabled(holder.itemView, true);
            adjustResourceSwipe(holder);
        }
    }

    /**
     * Hides the option panel past the row's right side: the panel is measured with UNSPECIFIED
     * specs to get its natural width, and the container's right margin is set to minus that width.
     * For a panel 240 px wide, rightMargin becomes -240, so the content fills the row and the
     * panel starts just beyond the edge, ready to slide in. The container's layout params must be
     * MarginLayoutParams or the cast throws.
     */
    public final void adjustResourceSwipe(ResourceHolder holder) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // measure is called directly because a freshly inflated row has not been laid out yet, so
        // getWidth would still be 0; getMeasuredWidth is filled right after measure.
        holder.optionsLayout.measure(widthSpec, heightSpec);
        int width = holder.optionsLayout.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        params.rightMargin = -width;
        holder.container.setLayoutParams(params);
    }

    /**
     * Region rows show the app logo with the generic default as fallback, the region name as title
     * and its creator as author.
     */
    public final void bindRegion(ResourceHolder holder, Resource resource, Region region) {
        loadAvatar(holder.groupAvatar, region.getAppLogo(), R.drawable.ic_elnoren_default);
        holder.title.setText(region.getName());
        holder.title.setVisibility(View.VISIBLE);
        holder.author.setText(region.getCreatorName());
        holder.author.setVisibility(View.VISIBLE);
    }

    public final void bindNote(ResourceHolder holder, Resource resource, ResNote resNote) {

        // No URL is given, so the avatar relies on the fixed note icon passed as default.
        loadAvatar(holder.groupAvatar, null, R.drawable.ic_resource_note);
        holder.title.setText(resNote.getTitle());
        holder.title.setVisibility(View.VISIBLE);

        holder.author.setText(resNote.getCreaterName());
        holder.author.setVisibility(View.VISIBLE);
    }

    /**
     * Topic rows use the same fixed-icon approach as notes, with the topic title and its creator
     * name.
     */
    public final void bindTopic(ResourceHolder holder, Resource resource, ResTopic resTopic) {
        loadAvatar(holder.groupAvatar, null, R.drawable.ic_resource_topic);
        holder.title.setText(resTopic.getTitle());
        holder.title.setVisibility(View.VISIBLE);
        holder.author.setText(resTopic.getCreaterName());
        holder.author.setVisibility(View.VISIBLE);
    }

    /**
     * The play tag is drawn to the right of the title; bindResourceByType clears compound
     * drawables before dispatching, so the tag does not carry over to a non-video row that reuses
     * this view.
     */
    public final void bindVideo(ResourceHolder holder, Resource resource, ResVideo video) {
        loadAvatar(holder.groupAvatar, video.getImgUrl(), R.drawable.ic_elnoren_default);
        holder.title.setText(video.getTitle());
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
        holder.title.setVisibility(View.VISIBLE);
        holder.author.setText(video.getCreator());
        holder.author.setVisibility(View.VISIBLE);
    }

    /**
     * Web rows fall back to the web icon when there is no logo. The author line is filled only
     * when a source config exists and gives a non-empty author; otherwise it stays hidden from the
     * reset in bindResourceByType.
     */
    public final void bindWeb(ResourceHolder holder, Resource resource, ResWeb resWeb) {
        loadAvatar(holder.groupAvatar, resWeb.getResLogo(), com.elnoren.mobile.R.drawable.ic_resource_webview);
        holder.title.setText(resWeb.getResTitle());
        holder.title.setVisibility(View.VISIBLE);
        // Starts empty so that a missing SourceConfig leads to the isEmpty check and the author
        // stays hidden.
        String author = "";
        SourceConfig config = resWeb.getSourceConfig();
        if (config != null) {
            author = config.getAuthor();
        }
        if (!StringUtils3.isEmpty(author)) {
            holder.author.setText(author);
            holder.author.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the logo URL, falling back to the image URL when the logo is empty, then sets text by
     * cataid: "100000011" shows the channel with a play tag and the video owner as author, while
     * "100000012" switches the default icon to the audio icon and adds a play tag. Only the
     * "100000011" branch makes title and author visible.
     */
    public final void bindRss(ResourceHolder holder, Resource resource, RssChannelInfo info) {
        holder.title.setVisibility(View.GONE);
        holder.title.setVisibility(View.GONE);
        String logoUrl = info.getLogoUrl();
        if (StringUtils3.isEmpty(logoUrl)) {
            logoUrl = info.getImgUrl();
        }
        int defaultIcon = R.drawable.ic_elnoren_default;
        if (StringUtils3.isEqual(resource.getCataid(), "100000005")) {
            holder.title.setText(info.getChannel());
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000011")) {
            holder.title.setText(info.getChannel());
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
            holder.title.setVisibility(View.VISIBLE);
            holder.author.setText(info.getVideoOwner());
            holder.author.setVisibility(View.VISIBLE);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000012")) {
            defaultIcon = com.elnoren.mobile.R.drawable.iv_audio_nomal;
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_play_tag, 0);
        }
        // The avatar is loaded after the branches so that a default icon changed by the
        // "100000012" branch is the one used.
        loadAvatar(holder.groupAvatar, logoUrl, defaultIcon);
    }

    /**
     * Entry point for resources that are neither a class nor a course. Because the holder is
     * reused, it first resets every field the subtypes may touch: title, author and position
     * hidden, divider shown, title drawables cleared. The content is then parsed by cataid and the
     * first matching runtime class picks the bind method. If the parsed object matches none of
     * them, nothing more is bound and title and author stay hidden.
     */
    public final void bindResourceByType(ResourceHolder holder, Resource info) {
        holder.author.setVisibility(View.GONE);
        holder.title.setVisibility(View.GONE);
        holder.position.setVisibility(View.GONE);
        holder.divider.setVisibility(View.VISIBLE);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // parseContentByCataid returns a plain Object whose class depends on the cataid; the
        // instanceof chain below is the only place it is narrowed.
        Object data = ResourceClassBridge.parseContentByCataid(info);
        if (data instanceof FolderInfo) {
            bindFolder(holder, info, (FolderInfo) data);
        } else if (data instanceof AppInfo) {
            bindApp(holder, info, (AppInfo) data);
        } else if (data instanceof RssChannelInfo) {
            bindRss(holder, info, (RssChannelInfo) data);
        } else if (data instanceof ResVideo) {
            bindVideo(holder, info, (ResVideo) data);
        } else if (data instanceof ResWeb) {
            bindWeb(holder, info, (ResWeb) data);
        } else if (data instanceof Region) {
            bindRegion(holder, info, (Region) data);
        } else if (data instanceof YunPan) {
            bindYunPan(holder, info, (YunPan) data);
        } else if (data instanceof ResTopic) {
            bindTopic(holder, info, (ResTopic) data);
        } else if (data instanceof ResNote) {
            bindNote(holder, info, (ResNote) data);
        }
    }

    /**
     * Sliding is switched only when the row root is a ViewSwipeListItem; for any other view, and
     * for null since isInstance returns false, the call does nothing.
     */
    public final void adjustSwipeEnabled(View view, boolean enabled) {
        if (ViewSwipeListItem.class.isInstance(view)) {
            ((ViewSwipeListItem) view).setSlideable(enabled);
        }
    }

    /**
     * Cloud-file rows use the thumbnail with the cloud-file default, then the file name and
     * author.
     */
    public final void bindYunPan(ResourceHolder holder, Resource resource, YunPan yunPan) {
        loadAvatar(holder.groupAvatar, yunPan.getThumbnail(), com.elnoren.mobile.R.drawable.cloud_file_defualt_pic);
        holder.title.setText(yunPan.getName());
        holder.title.setVisibility(View.VISIBLE);
        holder.author.setText(yunPan.getAuthor());
        holder.author.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the swipe actions of a group-folder row: edit, delete, move and a pin toggle. option3
     * reads "Top" when the folder is not pinned and "Unpin" otherwise, and both labels call
     * onToggleTop, so which way the toggle goes is left to that callback. Sliding is then enabled
     * and the panel hidden past the right edge.
     */
    public final void bindGroupFolderActions(final GroupFolderHolder holder, final Group group) {
        holder.option1.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Edit));
        holder.option1.setBackgroundResource(com.elnoren.mobile.R.color.color_commen_edit);
        holder.option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupOperationListener.onEditGroup(group);
            }
        });
        holder.option2.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Delete));
        holder.option2.setBackgroundResource(com.elnoren.mobile.R.color.color_commen_del);
        holder.option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupOperationListener.onDeleteGroup(group);
            }
        });
        holder.move.setText(context.getString(com.elnoren.mobile.R.string.bookCollections_Move));
        holder.move.setBackgroundResource(com.elnoren.mobile.R.color.color_commen_move);
        holder.move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupOperationListener.onMoveGroup(group);
            }
        });

        // Only GROUP_FOLDER rows reach this method, and getItemViewType sends only groups whose
        // isFolder is 1 there, so the label depends on top alone: top 0 gives "Top", top 1 or any
        // other value gives "Unpin".
        int top = group.getTop();
        if (group.getIsFolder() == 1 && top == 0) {
            holder.option3.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Top));
            holder.option3.setBackgroundResource(com.elnoren.mobile.R.color.color_commen_stick);
            holder.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupOperationListener.onToggleTop(group);
                }
            });
            holder.option3.setVisibility(View.VISIBLE);
        } else {
            holder.option3.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Unpin));
            holder.option3.setBackgroundResource(com.elnoren.mobile.R.color.color_commen_stick);
            holder.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupOperationListener.onToggleTop(group);
                }
            });
            holder.option3.setVisibility(View.VISIBLE);
        }
        // The margin is computed after option3 is made visible, since its width is part of the
        // measured panel.
        adjustSwipeEnabled(holder.itemView, true);
        adjustGroupFolderSwipe(holder);
    }

    /**
     * Colors only the first occurrence of keyWord, matching characters exactly since
     * String.indexOf is case-sensitive. With text "Java basics" and keyWord "basic", indexOf gives
     * 5 and the span covers indices 5 to 10. A null view is ignored; a blank keyword or no match
     * sets plain text. If text is null while keyWord is not blank, indexOf throws a
     * NullPointerException.
     */
    public final void highlightKeyWord(TextView tv, String text) {
        if (tv == null) {
            return;
        }
        if (StringUtils3.isBlank(keyWord)) {
            tv.setText(text);
            return;
        }
        int start = text.indexOf(keyWord);
        if (start == -1) {
            tv.setText(text);
            return;
        }
        SpannableString spannableString = new SpannableString(text);
        // The color string carries full alpha; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge of the match uncolored.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
        spannableString.setSpan(colorSpan, start, start + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    /**
     * Makes the avatar visible, then shows the local default when the URL is empty per
     * StringUtils3.isEmpty, or requests the URL's square variant for the value 120 with the
     * default as fallback. setShape(0) runs after either branch, so the shape is reset on every
     * call whatever an earlier binding set.
     */
    public final void loadAvatar(GroupAvatar gaIcon, String iconUrl, int defaultIcon) {
        gaIcon.setVisibility(View.VISIBLE);
        if (StringUtils3.isEmpty(iconUrl)) {
            gaIcon.setImageResource(defaultIcon);
        } else {
            gaIcon.setImageUrl(ImageUrlUtils.squareUrl(iconUrl, 120), defaultIcon);
        }
        gaIcon.setShape(0);
    }

    /**
     * Returns the callbacks given to setAdapterCallbacks, or null if none were given.
     */
    public AdapterCallbacks getAdapterCallbacks() {
        return adapterCallbacks;
    }

    /**
     * Must sum exactly the lists that getItem walks: the notes count noteBookList and noteList,
     * while courses and groups count allCourses and allGroups. If a list here differed from
     * getItem, positions near the end would run past the last list and get would throw
     * IndexOutOfBoundsException. Example: two headers, three resources, two courses, no "more"
     * rows and other sections empty give 1 + 3 + 1 + 2 = 7.
     */
    @Override
    public int getCount() {
        return bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()
                + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size() + contactSeparator.size()
                + contactList.size() + moreContact.size() + groupMarketSeparator.size() + onlineGroup.size()
                + moreGroupMarketSeparator.size();
    }

    /**
     * Maps a flat position by comparing it with running totals of the section sizes in a fixed
     * order and subtracting the sizes of every earlier section. With one book header, three
     * resources, one "more" row, one course header and two courses, position 0 is the header, 1 to
     * 3 are resources 0 to 2, 4 is the "more" row, 5 is the course header and 6 becomes allCourses
     * index 6-1-3-1-1 = 0. The sums are recomputed on each call from the lists as they are then.
     */
    @Override
    public Object getItem(int position) {
        if (position < bookRoomSeparator.size()) {
            return bookRoomSeparator.get(position);
        } else if (position < bookRoomSeparator.size() + resourceList.size()) {
            return resourceList.get(position - bookRoomSeparator.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size()) {
            return moreResource.get(position - bookRoomSeparator.size() - resourceList.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()) {
            return courseSeparator.get(position - bookRoomSeparator.size() - resourceList.size()
                    - moreResource.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size()) {
            return allCourses.get(position - bookRoomSeparator.size() - resourceList.size()
                    - moreResource.size() - courseSeparator.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size()) {
            return moreCourse.get(position - bookRoomSeparator.size() - resourceList.size()
                    - moreResource.size() - courseSeparator.size() - allCourses.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size()) {
            return groupSeparator.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size()) {
            return allGroups.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()) {

            return moreGroup.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                    - allGroups.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()
                + noteSeparator.size()) {

            return noteSeparator.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                    - allGroups.size() - moreGroup.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()
                + noteSeparator.size() + noteBookList.size()) {

            // Within the note section notebooks come first, so a notebook row is never placed
            // after a note row.
            return noteBookList.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                    - allGroups.size() - moreGroup.size() - noteSeparator.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()
                + noteSeparator.size() + noteBookList.size() + noteList.size()) {

            return noteList.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                    - allGroups.size() - moreGroup.size() - noteSeparator.size() - noteBookList.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()
                + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size()) {

            return moreNote.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                    - allGroups.size() - moreGroup.size() - noteSeparator.size() - noteBookList.size()
                    - noteList.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()
                + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size()
                + contactSeparator.size()) {

            return contactSeparator.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                    - allGroups.size() - moreGroup.size() - noteSeparator.size() - noteBookList.size()
                    - noteList.size() - moreNote.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()
                + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size()
                + contactSeparator.size() + contactList.size()) {

            return contactList.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                    - allGroups.size() - moreGroup.size() - noteSeparator.size() - noteBookList.size()
                    - noteList.size() - moreNote.size() - contactSeparator.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()
                + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size()
                + contactSeparator.size() + contactList.size() + moreContact.size()) {

            return moreContact.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                    - allGroups.size() - moreGroup.size() - noteSeparator.size() - noteBookList.size()
                    - noteList.size() - moreNote.size() - contactSeparator.size() - contactList.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()
                + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size()
                + contactSeparator.size() + contactList.size() + moreContact.size() + groupMarketSeparator.size()) {

            return groupMarketSeparator.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                    - allGroups.size() - moreGroup.size() - noteSeparator.size() - noteBookList.size()
                    - noteList.size() - moreNote.size() - contactSeparator.size() - contactList.size() - moreContact.size());
        } else if (position < bookRoomSeparator.size() + resourceList.size() + moreResource.size() + courseSeparator.size()
                + allCourses.size() + moreCourse.size() + groupSeparator.size() + allGroups.size() + moreGroup.size()
                + noteSeparator.size() + noteBookList.size() + noteList.size() + moreNote.size()
                + contactSeparator.size() + contactList.size() + moreContact.size() + groupMarketSeparator.size()
                + onlineGroup.size()) {

            return onlineGroup.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                    - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                    - allGroups.size() - moreGroup.size() - noteSeparator.size() - noteBookList.size()
                    - noteList.size() - moreNote.size() - contactSeparator.size() - contactList.size() - moreContact.size()
                    - groupMarketSeparator.size());
        }
        // A position past every earlier range falls through to this last list with no bounds check
        // of its own; a position at or beyond getCount, or a negative one, makes get throw
        // IndexOutOfBoundsException here.
        return moreGroupMarketSeparator.get(position - bookRoomSeparator.size() - resourceList.size() - moreResource.size()
                - courseSeparator.size() - allCourses.size() - moreCourse.size() - groupSeparator.size()
                - allGroups.size() - moreGroup.size() - noteSeparator.size() - noteBookList.size()
                - noteList.size() - moreNote.size() - contactSeparator.size() - contactList.size() - moreContact.size()
                - groupMarketSeparator.size() - onlineGroup.size());
    }

    /**
     * The position itself is the id, so an id names a slot, not a result; after the lists change,
     * the same id can refer to another entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Separators are classified by comparing their id with enum ordinals from two fragments:
     * section ids give COMMON_SEPARATOR rows and "more" ids give MORE_SEPARATOR rows. The checks
     * run in order and the first equal ordinal wins; an id that no check matches is treated as a
     * "more" row. The returned values are ItemType ordinals, which getView turns back into
     * ItemType.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof ListSeparation) {
            ListSeparation separation = (ListSeparation) item;
            if (separation.getId() == NewHomeSearchFragment.SeparatorId.BOOK_ROOM.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.MORE_RESOURCE.ordinal()) {
                return ItemType.MORE_SEPARATOR.ordinal();
            } else if (separation.getId() == NewHomeSearchFragment.SeparatorId.COURSE.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.MORE_COURSE.ordinal()) {
                return ItemType.MORE_SEPARATOR.ordinal();
            } else if (separation.getId() == NewHomeSearchFragment.SeparatorId.NOTE.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.MORE_NOTE.ordinal()) {
                return ItemType.MORE_SEPARATOR.ordinal();
            } else if (separation.getId() == NewHomeSearchFragment.SeparatorId.GROUP.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            } else if (separation.getId() == MineSearchFragment.SeparatorId.MORE_GROUP.ordinal()) {
                return ItemType.MORE_SEPARATOR.ordinal();
            } else if (separation.getId() == NewHomeSearchFragment.SeparatorId.CONTACT.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            } else if (separation.getId() == NewHomeSearchFragment.SeparatorId.GROUP_MARKET.ordinal()) {
                return ItemType.COMMON_SEPARATOR.ordinal();
            }
            return ItemType.MORE_SEPARATOR.ordinal();
        } else if (item instanceof Resource) {
            return ItemType.RESOURCE.ordinal();
        } else if (item instanceof Group) {
            // Groups split by isFolder: MARKET_FLAG gives a recommended row, 1 a folder row, any
            // other value a plain group row.
            Group g = (Group) item;
            if (g.getIsFolder() == MARKET_FLAG) {
                return ItemType.GROUP_MARKET.ordinal();
            } else if (g.getIsFolder() == 1) {
                return ItemType.GROUP_FOLDER.ordinal();
            } else {
                return ItemType.GROUP.ordinal();
            }
        } else if (item instanceof Note) {
            return ItemType.NOTE.ordinal();
        } else if (item instanceof NoteBook) {
            return ItemType.NOTEBOOK.ordinal();
        } else {
            // Given the list types, only ContactPersonInfo entries reach this branch; getView
            // casts the item to that class.
            return ItemType.CONTACT.ordinal();
        }
    }

    /**
     * Reuses convertView when the list view offers one. Holder-based types keep their holder in
     * the view tag, while notebook, note and contact rows are custom views bound directly with no
     * tag. Each branch assigns a newly built view to convertView, because that variable is what is
     * returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Converts the ordinal back to the enum, so the order of ItemType.values() must be the one
        // getItemViewType used.
        ItemType itemType = ItemType.values()[getItemViewType(position)];
        if (itemType == ItemType.COMMON_SEPARATOR) {
            SeparatorHolder holder;
            if (convertView == null) {
                // Inflated with a null root, so the XML root's layout_ attributes do not become
                // LayoutParams here; the list view assigns its own when it adds the row.
                convertView = inflater.inflate(com.elnoren.mobile.R.layout.common_search_separator, null);
                holder = new SeparatorHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SeparatorHolder) convertView.getTag();
            }
            bindSeparator(holder, (ListSeparation) getItem(position), position);
        } else if (itemType == ItemType.RESOURCE) {
            ResourceHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_search_resource, null);
                holder = new ResourceHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResourceHolder) convertView.getTag();
            }
            Resource resource = (Resource) getItem(position);
            // Class and course contents get their own binders, which also set the folder label and
            // divider; everything else goes through bindResourceByType. Swipe options are then
            // bound for every resource row, whichever binder ran.
            Object data = ResourceClassBridge.parseContentByCataid(resource);
            if (data instanceof Clazz) {
                bindClazz(holder, (Clazz) data, resource);
            } else if (data instanceof Course) {
                bindCourse(holder, (Course) data, resource);
            } else {
                bindResourceByType(holder, resource);
            }
            bindResourceActions(holder, resource);
        } else if (itemType == ItemType.GROUP_MARKET) {
            RecommendGroupHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_recommend_group, null);
                holder = new RecommendGroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecommendGroupHolder) convertView.getTag();
            }
            bindRecommendGroup(holder, (Group) getItem(position));
        } else if (itemType == ItemType.GROUP_FOLDER) {
            GroupFolderHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_group_folder, null);
                holder = new GroupFolderHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupFolderHolder) convertView.getTag();
            }
            bindGroupFolder(holder, (Group) getItem(position));
        } else if (itemType == ItemType.GROUP) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_group, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            bindGroup(holder, (Group) getItem(position));
        } else if (itemType == ItemType.NOTEBOOK) {
            if (convertView == null) {
                // Notebook rows are created in code rather than inflated; a recycled view is cast
                // straight to NoteBookItem.
                convertView = new NoteBookItem(parent.getContext());
            }
            NoteBookItem nbItem = (NoteBookItem) convertView;
            nbItem.setNoteBook((NoteBook) getItem(position));
            nbItem.setNumCountVisible(true);
        } else if (itemType == ItemType.NOTE) {
            if (convertView == null) {
                // The item_note layout's root must be a NoteItem, since the next line casts the
                // view itself.
                convertView = inflater.inflate(com.elnoren.mobile.R.layout.item_note, null);
            }
            NoteItem noteItem = (NoteItem) convertView;
            noteItem.setChoiceModel(false);
            noteItem.bind((Note) getItem(position), true);
            // Hidden after bind, so whatever bind did to the checkbox, search rows end without it.
            noteItem.selectedCheckBox.setVisibility(View.GONE);
        } else if (itemType == ItemType.CONTACT) {
            if (convertView == null) {
                // Likewise the root of item_person is cast straight to PersonItemView.
                convertView = inflater.inflate(com.elnoren.study.contacts.R.layout.item_person, null);
            }
            PersonItemView personItemView = (PersonItemView) convertView;
            bindContact(personItemView, (ContactPersonInfo) getItem(position));
        } else if (itemType == ItemType.MORE_SEPARATOR) {
            MoreHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(com.elnoren.mobile.R.layout.common_search_more, null);
                holder = new MoreHolder(convertView);
                convertView.setTag(holder);
            } else {
                // Unlike the other holder types, a convertView without a MoreHolder tag is not
                // reused: it is replaced by a fresh inflation with a new tag, so a wrong tag never
                // reaches the cast.
                if (convertView.getTag() != null && convertView.getTag() instanceof MoreHolder) {
                    holder = (MoreHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(com.elnoren.mobile.R.layout.common_search_more, null);
                    holder = new MoreHolder(convertView);
                    convertView.setTag(holder);
                }
            }
            bindMoreSeparator(holder, (ListSeparation) getItem(position));
        }
        return convertView;
    }

    /**
     * One view type per ItemType value; getItemViewType returns only these ordinals, which keeps
     * every type in the range 0 to getViewTypeCount minus 1 that the list view requires.
     */
    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    public void setAdapterCallbacks(AdapterCallbacks adapterCallbacks) {
        this.adapterCallbacks = adapterCallbacks;
    }

    /**
     * The title is the app name with the keyword colored. For cataId "0", "100000009" or
     * "100000003" the default icon is chosen by app id, either the literal "tushu" or ids read
     * from string resources; "100000001" shows the author and "100000006" the unit; any other
     * cataId leaves the author null. The author view is made visible in every case, even with null
     * text, and the logo is loaded last with the chosen default.
     */
    public final void bindApp(ResourceHolder holder, Resource resource, AppInfo info) {
        String cataId = info.getCataId();
        holder.title.setText(info.getName());
        highlightKeyWord(holder.title, info.getName());
        holder.title.setVisibility(View.VISIBLE);
        String iconUrl = info.getLogoUrl();
        int defaultIcon = R.drawable.ic_elnoren_default;
        String author = null;
        if (StringUtils3.isEqual(cataId, "0") || StringUtils3.isEqual(cataId, "100000009")
                || StringUtils3.isEqual(cataId, "100000003")) {
            // Within this group an app id matching none of the five ids keeps the generic default
            // icon.
            if (StringUtils3.isEqual(info.getAppId(), "tushu")) {
                defaultIcon = com.elnoren.mobile.R.drawable.home_icon_bookshelf;
            } else if (StringUtils3.isEqual(info.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_book_mark))) {
                defaultIcon = com.elnoren.mobile.R.drawable.ic_resource_bookmark;
            } else if (StringUtils3.isEqual(info.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_course))) {
                defaultIcon = com.elnoren.mobile.R.drawable.ic_resource_course;
            } else if (StringUtils3.isEqual(info.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_cloud))) {
                defaultIcon = com.elnoren.mobile.R.drawable.ic_resource_cloud;
            } else if (StringUtils3.isEqual(info.getAppId(), context.getString(com.elnoren.mobile.R.string.site_id_res_down))) {
                defaultIcon = com.elnoren.mobile.R.drawable.img_downloadcenter;
            }
        } else if (StringUtils3.isEqual(cataId, "100000001")) {
            author = info.getAuthor();
        } else if (StringUtils3.isEqual(cataId, "100000006")) {
            author = info.getUnit();
        }
        holder.author.setText(author);
        holder.author.setVisibility(View.VISIBLE);

        loadAvatar(holder.groupAvatar, iconUrl, defaultIcon);
    }

    /**
     * Binds a class through its course: avatar from the course image, title from the course name
     * with the keyword colored, and author from teacherfactor only when it is not blank.
     * clazz.course is read without a check, so a class without a course throws a
     * NullPointerException.
     */
    public final void bindClazz(ResourceHolder holder, Clazz clazz, final Resource info) {
        holder.title.setVisibility(View.GONE);
        holder.author.setVisibility(View.GONE);
        holder.position.setVisibility(View.GONE);
        loadAvatar(holder.groupAvatar, clazz.course.imageurl, R.drawable.ic_elnoren_default);
        String title = clazz.course.name;
        highlightKeyWord(holder.title, title);
        holder.title.setVisibility(View.VISIBLE);
        String teacherFactor = clazz.course.teacherfactor;
        if (!StringUtils3.isBlank(teacherFactor)) {
            holder.author.setText(teacherFactor);
            holder.author.setVisibility(View.VISIBLE);
        }

        // The parent's folder name comes from ResourceHelper.getFolderInfo, whose result is used
        // without a null check. A parent cfid of -2 is shown grey with no click handler, which
        // also clears one left from an earlier binding; any other cfid is shown blue and opens the
        // folder through onOpenFolder.
        final Resource parent = info.getParent();
        if (parent != null) {
            holder.position.setVisibility(View.VISIBLE);
            holder.position.setText(ResourceHelper.getFolderInfo(parent).getFolderName());
            if (parent.getCfid() == -2L) {
                holder.position.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.gray_999999));
                holder.position.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.position.setOnClickListener(null);
            } else {
                holder.position.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.blue_0099ff));
                holder.position.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.position.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        courseOperationListener.onOpenFolder(parent);
                    }
                });
            }
        } else {
            holder.position.setVisibility(View.GONE);
        }

        // Hides the divider under the row whose key equals the key of the last entry in
        // allCourses: with keys a, b and c, the row for c has no divider and rows a and b show it.
        // An empty allCourses leaves the divider as it was.
        if (!allCourses.isEmpty()) {
            if (StringUtils3.isEqual(allCourses.get(allCourses.size() - 1).getKey(), info.getKey())) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Text and count are hidden while updated, then shown. The bracketed count comes from the
     * section's full list, so two notebooks and five notes give "(7)"; the market count comes from
     * adapterCallbacks and is blank without it. The divider is hidden only for the row at flat
     * position 0, the first row of the whole list.
     */
    public final void bindSeparator(SeparatorHolder holder, ListSeparation separation, int position) {
        holder.text.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        holder.text.setText(separation.getTitle());
        holder.count.setVisibility(View.GONE);
        if (separation.getId() == NewHomeSearchFragment.SeparatorId.BOOK_ROOM.ordinal()) {
            holder.count.setText("(" + allResources.size() + ")");
        } else if (separation.getId() == NewHomeSearchFragment.SeparatorId.COURSE.ordinal()) {
            holder.count.setText("(" + allCourses.size() + ")");
        } else if (separation.getId() == NewHomeSearchFragment.SeparatorId.GROUP.ordinal()) {
            holder.count.setText("(" + allGroups.size() + ")");
        } else if (separation.getId() == NewHomeSearchFragment.SeparatorId.NOTE.ordinal()) {
            holder.count.setText("(" + (allNoteBooks.size() + allNotes.size()) + ")");
        } else if (separation.getId() == NewHomeSearchFragment.SeparatorId.GROUP_MARKET.ordinal()) {
            if (adapterCallbacks != null) {
                holder.count.setText("(" + adapterCallbacks.getMarketCount() + ")");
            } else {
                holder.count.setText("");
            }
        } else {
            // Each id not matched above, the contact header included, shows the contact total.
            holder.count.setText("(" + allContacts.size() + ")");
        }
        holder.count.setVisibility(View.VISIBLE);

        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.text.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the follow, selection, check and invite state before bindPerson because the view may
     * be recycled from another contact; the buttons are hidden after bindPerson, so they end
     * hidden whatever it set.
     */
    public final void bindContact(PersonItemView itemView, final ContactPersonInfo contactInfo) {

        itemView.attentionView.setVisibility(View.GONE);
        itemView.setSelect(false);
        itemView.setChecked(false);
        itemView.inviteView.setVisibility(View.GONE);
        itemView.bindPerson(contactInfo, -1);
        itemView.setButtonsVisible(false, false);
    }

    /**
     * Follows bindClazz, except that the author stays visible even when teacherfactor is empty.
     * The click listener set after the parent check is attached only for a parent whose cfid is
     * not -2, so a grey or missing parent stays unclickable.
     */
    public final void bindCourse(ResourceHolder holder, Course info, final Resource resource) {
        holder.title.setVisibility(View.GONE);
        holder.author.setVisibility(View.GONE);
        holder.position.setVisibility(View.GONE);
        loadAvatar(holder.groupAvatar, info.imageurl, R.drawable.ic_elnoren_default);
        highlightKeyWord(holder.title, info.name);
        holder.title.setVisibility(View.VISIBLE);
        String author = info.teacherfactor;
        holder.author.setText(author);
        holder.author.setVisibility(View.VISIBLE);

        // The folder label follows the same cfid rule as bindClazz: -2 is grey and unclickable,
        // any other value is blue and opens the folder.
        final Resource parent = resource.getParent();
        if (parent != null) {
            holder.position.setVisibility(View.VISIBLE);
            holder.position.setText(ResourceHelper.getFolderInfo(parent).getFolderName());
            if (parent.getCfid() == -2L) {
                holder.position.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.gray_999999));
                holder.position.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.position.setOnClickListener(null);
            } else {
                holder.position.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.blue_0099ff));
                holder.position.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.position.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        courseOperationListener.onOpenFolder(parent);
                    }
                });
            }
        } else {
            holder.position.setVisibility(View.GONE);
        }
        if (parent != null && parent.getCfid() != -2L) {
            holder.position.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseOperationListener.onOpenFolder(parent);
                }
            });
        }

        // Same last-key divider rule as bindClazz, comparing this resource's key with the last key
        // in allCourses.
        if (!allCourses.isEmpty()) {
            if (StringUtils3.isEqual(allCourses.get(allCourses.size() - 1).getKey(), resource.getKey())) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Read when a course or resource action is tapped, so it can be set after rows already exist.
     */
    public void setCourseOperationListener(CourseOperationListener courseOperationListener) {
        this.courseOperationListener = courseOperationListener;
    }

    public void setFolderCallback(FolderCallback folderCallback) {
        this.folderCallback = folderCallback;
    }

    /**
     * Same measurement as adjustResourceSwipe, for group-folder rows: the panel's natural width
     * becomes the container's negative right margin.
     */
    public final void adjustGroupFolderSwipe(GroupFolderHolder holder) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(widthSpec, heightSpec);
        int width = holder.optionsLayout.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        params.rightMargin = -width;
        holder.container.setLayoutParams(params);

    }

    /**
     * Loads the folder logo with the generic default; for cataid "100000017" it then swaps in the
     * group-folder icon, shows the folder name with the keyword colored and, when sub resources
     * exist, their count with a right arrow, so four sub resources show "4". For other cataids
     * only the avatar is set, so title and author stay hidden from the reset in
     * bindResourceByType.
     */
    public final void bindFolder(ResourceHolder holder, final Resource resource, FolderInfo info) {
        String iconUrl = info.getLogopath();
        loadAvatar(holder.groupAvatar, iconUrl, R.drawable.ic_elnoren_default);
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {//群组文件夹
            // Reloads with no URL so the group-folder icon replaces the logo loaded just above.
            loadAvatar(holder.groupAvatar, "", com.elnoren.mobile.R.drawable.ic_group_folder_blue);

            String title = info.getFolderName();
            highlightKeyWord(holder.title, title);
            holder.title.setVisibility(View.VISIBLE);
            // A null sub-resource list hides the count; an empty one shows "0".
            if (resource.getSubResource() != null) {
                String text = "" + resource.getSubResource().size();
                holder.position.setText(text);
                holder.position.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.gray_999999));
                holder.position.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.elnoren.mobile.R.drawable.ic_right_arrow, 0);
                holder.position.setVisibility(View.VISIBLE);
            } else {
                holder.position.setVisibility(View.GONE);
            }
            holder.author.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a plain group row: name with the keyword colored, avatar, member text, pinned tag,
     * parent label, creator tag, divider and three swipe options. Each field is set in both
     * branches of its condition because the holder may come from another group.
     */
    public final void bindGroup(GroupHolder holder, final Group item) {

        // The old listener is removed first, so a checked-state change on a recycled checkbox
        // cannot reach a handler meant for another group.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(View.GONE);

        int count = GroupManager.getInstance(context).getTopicCountById(item.getId());
        if (count > 0) {
            holder.messageTip.setVisibility(View.GONE);
        } else {
            holder.messageTip.setVisibility(View.GONE);
        }
        // Any non-zero top shows the pinned tag.
        if (item.getTop() == 0) {
            holder.tag.setVisibility(View.GONE);
        } else {
            holder.tag.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Top));
            holder.tag.setVisibility(View.VISIBLE);
        }
        holder.tagIcon.setVisibility(View.GONE);

        highlightKeyWord(holder.name, item.getName());
        String logoUrl;
        String content;

        // Folder groups get the fixed folder icon and no member text; other groups load the square
        // variant of the small logo, with the group head image as default.
        if (item.getIsFolder() == 1) {
            ImageLoader2.loadImage(context,
                    "",
                    holder.avatar, com.elnoren.mobile.R.drawable.ic_group_folder_blue);
            holder.content.setVisibility(View.GONE);

        } else {
            logoUrl = item.getLogo_img() != null ? item.getLogo_img().getLitimg() : null;
            logoUrl = ImageUrlUtils.squareUrl(logoUrl, 120);
            ImageLoader2.loadImage(context,
                    logoUrl,
                    holder.avatar, R.drawable.ic_group_head_item);
            // Above 100000 members the text is hidden; otherwise it joins the grouplist_Sharedwith
            // string, the member count and the grouplist_people string, so 35 members show the
            // count 35 between the two labels.
            if (item.getMem_count() > 100000) {
                holder.content.setVisibility(View.GONE);
            } else {
                content = context.getString(com.elnoren.mobile.R.string.grouplist_Sharedwith) + " " + item.getMem_count() + " " + context.getString(com.elnoren.mobile.R.string.grouplist_people);
                holder.content.setText(content);
                holder.content.setVisibility(View.VISIBLE);
            }
        }

        item.getTopic_Count();
        holder.topicCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // A parent with id "0" is shown as grey, unclickable text. Any other parent is blue and
        // opens it. With no parent the text and any listener left from an earlier binding are
        // cleared.
        final Group parent = item.getParent();
        if (parent != null) {
            holder.topicCount.setText(parent.getName());
            if (StringUtils3.isEqual("0", parent.getId())) {
                holder.topicCount.setOnClickListener(null);
                holder.topicCount.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.gray_999999));
            } else {
                holder.topicCount.setTextColor(context.getResources().getColor(com.elnoren.mobile.R.color.blue_0099ff));
                holder.topicCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        groupOperationListener.onOpenParentGroup(parent);
                    }
                });
            }

        } else {
            holder.topicCount.setText("");
            holder.topicCount.setOnClickListener(null);
        }

        // Only isCreater equal to 1 shows the self tag.
        if (item.getIsCreater() == 1) {
            holder.selfTag.setVisibility(View.VISIBLE);
        } else {
            holder.selfTag.setVisibility(View.GONE);
        }
        // Same last-entry rule as for courses, but comparing group ids with the last entry of
        // allGroups.
        if (!allGroups.isEmpty()) {
            if (StringUtils3.isEqual(allGroups.get(allGroups.size() - 1).getId(), item.getId())) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        holder.option1.setVisibility(View.VISIBLE);
        holder.option2.setVisibility(View.VISIBLE);
        holder.option3.setVisibility(View.VISIBLE);
        holder.option1.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Move));
        holder.option1.setBackgroundResource(com.elnoren.mobile.R.color.color_commen_move);
        // A missing GroupAuth is replaced by a new default one and stored back on the group, so
        // the model itself is changed and later calls to getGroupAuth return that same object.
        GroupAuth auth = item.getGroupAuth();
        if (auth == null) {
            auth = new GroupAuth();
            item.setGroupAuth(auth);
        }

        // option2 reads Quit for a non-folder group whose auth allows quitting, Delete for a
        // folder, and is hidden otherwise; a group with isFolder 0 and quit 0 has no second
        // option.
        if (item.getIsFolder() == 0 && auth.getQuit() == 1) {
            holder.option2.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Quit));
            holder.option2.setBackgroundResource(com.elnoren.mobile.R.color.color_commen_del);
        } else if (item.getIsFolder() == 1) {
            holder.option2.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Delete));
            holder.option2.setBackgroundResource(com.elnoren.mobile.R.color.color_commen_del);
            holder.option2.setVisibility(View.VISIBLE);
        } else {
            holder.option2.setVisibility(View.GONE);
        }

        if (item.getTop() == 0) {// 0 no top; 1 top
            holder.option3.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Top));
            holder.option3.setBackgroundResource(com.elnoren.mobile.R.color.color_commen_stick);
            holder.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupOperationListener.onTop(item);
                }
            });
            holder.option3.setVisibility(View.VISIBLE);
        } else {
            holder.option3.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Unpin));
            holder.option3.setBackgroundResource(com.elnoren.mobile.R.color.color_commen_stick);
            holder.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupOperationListener.onUnpin(item);
                }
            });
            holder.option3.setVisibility(View.VISIBLE);
        }

        // These listeners are attached after the labels are set and replace any listeners from the
        // group this view showed before.
        holder.option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupOperationListener.onMoveGroup(item);
            }
        });
        holder.option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupOperationListener.onQuitGroup(item);
            }
        });

        // Sliding and the panel margin are handled after option visibility is settled, because a
        // GONE option2 takes no width and changes the measured panel.
        adjustSwipeEnabled(holder.itemView, true);
        adjustGroupItemSwipe(holder);
    }

    /**
     * Hides the controls search does not use and shows the number of child groups, or blank when
     * there are none, so three children show "3"; item.getList() is read without a null check. The
     * pinned tag appears only for top 1, the icon is always the folder drawable, and the swipe
     * options are bound last by bindGroupFolderActions.
     */
    public final void bindGroupFolder(GroupFolderHolder holder, Group item) {
        holder.moveEnterFolder.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.messageTip.setVisibility(View.GONE);
        holder.sortIcon.setVisibility(View.GONE);
        holder.message.setVisibility(View.GONE);
        holder.groupCount.setVisibility(View.VISIBLE);
        if (item.getList().size() == 0) {
            holder.groupCount.setText("");
        } else {
            holder.groupCount.setText("" + item.getList().size());
        }
        if (item.getTop() == 1) {
            holder.topTag.setText(context.getString(com.elnoren.mobile.R.string.grouplist_Top));
            holder.topTag.setVisibility(View.VISIBLE);
        } else {
            holder.topTag.setVisibility(View.GONE);
        }

        highlightKeyWord(holder.name, item.getName());
        holder.icon.setImageResource(com.elnoren.mobile.R.drawable.ic_group_folder_blue);
        bindGroupFolderActions(holder, item);
    }

    public void setGroupOperationListener(GroupOperationListener groupOperationListener) {
        this.groupOperationListener = groupOperationListener;
    }

    /**
     * Same measurement as the other swipe rows, here for plain group rows.
     */
    public final void adjustGroupItemSwipe(GroupHolder holder) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(widthSpec, heightSpec);
        int width = holder.optionsLayout.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        params.rightMargin = -width;
        holder.container.setLayoutParams(params);

    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their old coloring until
     * the list binds them again.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * The listener is rebuilt on each bind, so a recycled "more" row reports the separation it
     * shows now, not the one it showed before.
     */
    public final void bindMoreSeparator(MoreHolder holder, final ListSeparation separation) {
        holder.text.setVisibility(View.GONE);
        holder.text.setText(separation.getTitle());
        holder.text.setVisibility(View.VISIBLE);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationListener.onMoreClick(separation);
            }
        });
    }

    public void setOnAddFriendListener(AddFriendListener onAddFriendListener) {
        this.onAddFriendListener = onAddFriendListener;
    }

    /**
     * Read when the join button of an unjoined recommended group is tapped.
     */
    public void setOnAddGroupListener(AddGroupListener onAddGroupListener) {
        this.onAddGroupListener = onAddGroupListener;
    }

    /**
     * Shows the logo as a square variant with the group head default and the name with the keyword
     * colored. The content line is the creator name, the member count with "人" and the topic count
     * with "话题", for example "creator, 12人, 3话题"; above 100000 members the member part is left
     * out, and a null creator name becomes empty.
     */
    public final void bindRecommendGroup(RecommendGroupHolder holder, final Group group) {
        String logoUrl = group.getLogo_img() != null ? group.getLogo_img().getLitimg() : null;
        logoUrl = ImageUrlUtils.squareUrl(logoUrl, 120);
        ImageLoader2.loadImage(context, logoUrl,
                holder.avatar, R.drawable.ic_group_head_item);
        highlightKeyWord(holder.name, group.getName());
        String content;
        String createName = group.getCreateRealName();
        if (createName == null) {
            createName = "";
        }
        if (group.getMem_count() > 100000) {
            content = createName + ", " + group.getTopic_Count() + "话题";
        } else {
            content = createName + ", " + group.getMem_count() + "人, " + group.getTopic_Count() + "话题";
        }
        holder.content.setText(content);

        // The divider is only changed when onlineGroup has exactly five entries: the row whose id
        // matches the fifth entry hides it and the rest show it. With any other size the divider
        // keeps the state from the layout or an earlier binding.
        if (!onlineGroup.isEmpty() && onlineGroup.size() == 5) {
            if (StringUtils3.isEqual(onlineGroup.get(4).getId(), group.getId())) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        // status_join 0 shows the join style and wires the button to onAddGroupListener; any other
        // status shows the joined style and removes the listener, so the button does nothing.
        if (group.getStatus_join() == 0) {
            holder.joinButton.setBackgroundResource(com.elnoren.mobile.R.drawable.btn_join);
            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddGroupListener.onJoinGroup(group);
                }
            });
        } else {
            holder.joinButton.setBackgroundResource(com.elnoren.mobile.R.drawable.btn_joined);
            holder.joinButton.setOnClickListener(null);
        }
    }

    /**
     * View types in ordinal order; getItemViewType returns ordinals and getView turns them back
     * with values(), so reordering changes the numbers but keeps both sides consistent, and a new
     * value raises getViewTypeCount on its own.
     */
    public enum ItemType {
        COMMON_SEPARATOR, MORE_SEPARATOR, RESOURCE, NOTE, NOTEBOOK, GROUP, CONTACT, GROUP_MARKET, GROUP_FOLDER
    }

    /**
     * Callback for folder resources, stored through setFolderCallback.
     */
    public interface FolderCallback {
        Resource getFolderResource(Resource parent);

        void onFolderAction(Resource folder);
    }

    /**
     * Called with the separation of the tapped "more" row, so the caller can tell which section
     * the tap belongs to.
     */
    public interface MoreClickListener {
        void onMoreClick(ListSeparation separation);
    }

    /**
     * Lets the caller supply the total shown in the market header, since the adapter holds only
     * the loaded onlineGroup rows.
     */
    public interface AdapterCallbacks {
        int getMarketCount();
    }

    public interface AddFriendListener {
        void onAddFriend(ContactPersonInfo person, boolean isAddFriend);
    }

    /**
     * Called only from a recommended group row whose status_join is 0.
     */
    public interface AddGroupListener {
        void onJoinGroup(Group group);
    }

    /**
     * onOpenFolder comes from the folder label of a class or course row; onMove, onEdit and
     * onDelete come from the resource swipe options, with onEdit only for cataid "100000017" and
     * onMove for every other cataid.
     */
    public interface CourseOperationListener {
        void onOpenFolder(Resource resource);

        void onMove(Resource resource);

        void onEdit(Resource resource);

        void onDelete(Resource resource);
    }

    /**
     * onEditGroup, onDeleteGroup, onMoveGroup and onToggleTop come from group-folder rows;
     * onMoveGroup, onQuitGroup, onTop and onUnpin come from plain group rows; onOpenParentGroup
     * comes from a plain group's parent label.
     */
    public interface GroupOperationListener {
        void onMoveGroup(Group item);

        void onDeleteGroup(Group item);

        void onToggleTop(Group item);

        void onUnpin(Group item);

        void onTop(Group item);

        void onQuitGroup(Group item);

        void onOpenParentGroup(Group parent);

        void onEditGroup(Group item);
    }

    /**
     * Caches the child views of item_search_resource once per inflation, so binding does not
     * repeat findViewById. The casts require the tv_ ids to be TextViews, itemContainer and
     * ll_options to be LinearLayouts and ga_icon to be a GroupAvatar.
     */
    public static class ResourceHolder {
        public View itemView;
        public LinearLayout container;
        public TextView title;
        public TextView author;
        public TextView position;
        public GroupAvatar groupAvatar;
        public ImageView folderIcon;
        public View divider;

        public LinearLayout optionsLayout;
        public TextView option1;
        public TextView option2;
        public TextView option3;

        public ResourceHolder(View contentView) {
            itemView = contentView;
            container = (LinearLayout) contentView.findViewById(com.elnoren.mobile.R.id.itemContainer);
            title = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_title);
            author = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_author);
            position = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_resource_position);
            groupAvatar = (GroupAvatar) contentView.findViewById(com.elnoren.mobile.R.id.ga_icon);
            folderIcon = (ImageView) contentView.findViewById(com.elnoren.mobile.R.id.iv_folder);
            divider = contentView.findViewById(com.elnoren.mobile.R.id.divider);
            optionsLayout = (LinearLayout) contentView.findViewById(com.elnoren.mobile.R.id.ll_options);
            option1 = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_option1);
            option2 = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_option2);
            option3 = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_option3);
        }
    }

    /**
     * Caches the child views of item_group_folder; option1 is looked up by tv_option rather than
     * tv_option1, the same id GroupHolder uses.
     */
    public static class GroupFolderHolder {

        public View itemView;
        public LinearLayout container;
        public CheckBox checkBox;
        public RelativeLayout iconContainer;
        public CircleImageView icon;
        public TextView messageTip;
        public TextView name;
        public TextView groupCount;
        public ImageView sortIcon;

        public LinearLayout optionsLayout;
        public TextView option1;
        public TextView option2;
        public TextView option3;

        public TextView topTag;
        public TextView move;
        public TextView moveEnterFolder;
        public TextView message;

        public GroupFolderHolder(View contentView) {
            itemView = contentView;
            container = (LinearLayout) contentView.findViewById(com.elnoren.mobile.R.id.itemContainer);
            checkBox = (CheckBox) contentView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            iconContainer = (RelativeLayout) contentView.findViewById(com.elnoren.mobile.R.id.rl_icon);
            icon = (CircleImageView) contentView.findViewById(com.elnoren.mobile.R.id.iv_icon);
            messageTip = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_message_tip);
            name = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_name);
            topTag = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_top_tag);
            groupCount = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_group_count);

            sortIcon = (ImageView) contentView.findViewById(com.elnoren.mobile.R.id.iv_sort);
            moveEnterFolder = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tvMoveEnterFolder);

            optionsLayout = (LinearLayout) contentView.findViewById(com.elnoren.mobile.R.id.ll_options);
            option1 = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_option);
            option2 = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_option2);
            option2 = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_option2);
            option3 = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_option3);
            move = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tvMove);
            message = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_message);
        }
    }

    /**
     * Caches the child views of item_group; its option ids match those of GroupFolderHolder.
     */
    public static class GroupHolder {

        public View itemView;
        public LinearLayout container;
        public CheckBox checkBox;
        public RelativeLayout avatarContainer;
        public RoundedImageView avatar;
        public TextView messageTip;
        public TextView name;
        public TextView content;
        public TextView topicCount;
        public TextView tag;
        public ImageView tagIcon;
        public View divider;
        public TextView selfTag;

        public LinearLayout optionsLayout;
        public TextView option1;
        public TextView option2;
        public TextView option3;

        public GroupHolder(View contentView) {
            itemView = contentView;
            container = (LinearLayout) contentView.findViewById(com.elnoren.mobile.R.id.itemContainer);
            checkBox = (CheckBox) contentView.findViewById(com.elnoren.mobile.R.id.cb_selector);
            avatarContainer = (RelativeLayout) contentView.findViewById(com.elnoren.mobile.R.id.rl_avatar);
            avatar = (RoundedImageView) contentView.findViewById(com.elnoren.mobile.R.id.ga_avatar);
            messageTip = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_message_tip);
            name = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_name);
            content = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_content);
            topicCount = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_topic_count);
            tag = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_tag);
            tagIcon = (ImageView) contentView.findViewById(com.elnoren.mobile.R.id.iv_tag2);
            divider = contentView.findViewById(com.elnoren.mobile.R.id.divider);
            selfTag = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_self);

            optionsLayout = (LinearLayout) contentView.findViewById(com.elnoren.mobile.R.id.ll_options);
            option1 = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_option);
            option2 = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_option2);
            option3 = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_option3);
        }
    }

    /**
     * Holds only the title of a "more" row; getView checks for this class before reusing a tag.
     */
    public static class MoreHolder {
        public TextView text;

        public MoreHolder(View contentView) {
            text = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_separator);
        }
    }

    /**
     * Header holder with title, count and the divider view that bindSeparator hides for the row at
     * position 0.
     */
    public static class SeparatorHolder {
        public TextView text;
        public View divider;
        public TextView count;

        public SeparatorHolder(View contentView) {
            text = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_separator);
            divider = contentView.findViewById(com.elnoren.mobile.R.id.divide_view);
            count = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_count);
        }
    }

    /**
     * Recommended-group holder; tv_join is a TextView whose background switches between the join
     * and joined styles.
     */
    public static class RecommendGroupHolder {
        public RoundedImageView avatar;
        public TextView name;
        public TextView content;
        public TextView joinButton;
        public View divider;

        public RecommendGroupHolder(View contentView) {
            avatar = (RoundedImageView) contentView.findViewById(com.elnoren.mobile.R.id.ga_avatar);
            name = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_name);
            content = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_content);
            joinButton = (TextView) contentView.findViewById(com.elnoren.mobile.R.id.tv_join);
            divider = contentView.findViewById(com.elnoren.mobile.R.id.divider);
        }
    }

}
