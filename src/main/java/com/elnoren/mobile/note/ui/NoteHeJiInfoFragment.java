/*
 * Shows one note collection: a blurred header built from its logo, its title, author and read
 * count, a child list fragment of its notes, and a bottom bar for praising and replying.
 * onViewCreated binds the views, reads the NoteBook from the arguments into an activity-scoped
 * view model, then initViews fills the header and attaches the list fragment. The list fragment
 * calls back through UpdateRootUiListener to refresh the header or open the reply editor, and the
 * reply editor child fragment reports back through ReplyCompletedListener. Menu, share, sort, move
 * and select actions start other screens, and onActivityResult routes their results back by
 * request code.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.file.UriFile;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.widget.NoteHejiMenuPopup;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.HomeBackgroundStore;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import app.callback2.CallBackHub;
import app.content.GsonHolder;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts both the list fragment and the reply editor as child fragments and keeps the shown
 * NoteBook in the noteBook field, which is replaced whenever the list reports a reload or the edit
 * screen returns an updated copy.
 */
@NBSInstrumented
public class NoteHeJiInfoFragment extends BaseFragment implements BaseReplyEditorFragment.ReplyCompletedListener, 
        NoteHeJiInfoListFragment.UpdateRootUiListener {

    /**
     * Blur radius and downsampling factor passed to Blurry in setBackgroundBitmap; sampling 3
     * blurs a copy scaled down by a factor of three.
     */
    public static final int BLUR_RADIUS = 21;
    public static final int BLUR_SAMPLING = 3;
    /**
     * Request codes for startActivityForResult and the fragment launcher; each must stay distinct
     * because onActivityResult routes results only by this value.
     */
    public static final int REQUEST_LOGIN_INFO = 61408;
    public static final int REQUEST_CAMERA = 61409;
    public static final int REQUEST_ALBUM = 61410;
    public static final int REQUEST_EDIT_NOTE = 61411;
    public static final int REQUEST_MOVE_NOTE = 61412;
    public static final int REQUEST_SORT_NOTE = 61413;
    public static final int REQUEST_SELECT_NOTES = 65317;
    /**
     * Passed to the reply editor as its result image width.
     */
    public static final int RESULT_IMAGE_WIDTH = 720;
    /**
     * Width and height requested from the view model's avatar URL when loading the background,
     * while the small avatar uses its own view size.
     */
    public static final int MAX_IMAGE_SIZE = 1080;

    public ImageView backgroundImage;
    public AppBarLayout appBarLayout;
    public View headerView;
    public CollapsingToolbarLayout collapsingToolbar;
    public TextView nameView;
    public TextView authorView;
    public View bottomBar;
    public View toolbar;
    public TextView titleView;
    public ActionView leftActionView;
    public View leftAvatarView;
    public ImageView leftAvatarImage;
    public TextView leftActionText;
    public ActionView rightActionView;
    public ActionView rightSecondActionView;
    public TextView readersView;
    public ImageView avatarImage;
    public View listViewLayout;
    public FrameLayout replyContainer;
    public View replyBackground;
    public TextView replyEditText;
    public TextView imageCountView;
    public Button praiseButton;
    public ImageView selectImageButton;
    public NBSTraceUnit _nbs_trace;
    /**
     * Tag under which the reply editor is placed in the child fragment manager.
     */
    public String replyFragmentTag = "note_reply";
    public NoteHeJiInfoListFragment listFragment;
    public NoteHeJiInfoViewModel viewModel;
    public NoteHeJiReplyEditorFragment replyEditorFragment;
    /**
     * Last non-empty avatar URL loaded by refreshLogo, compared against the next one.
     */
    public String lastLogo;
    public NoteBook noteBook;
    /**
     * Set after the edit screen returns an updated collection.
     */
    public boolean dataChanged;
    /**
     * True from the moment a like request is sent until its LiveData reports a non-loading state;
     * togglePraise ignores taps while it is set.
     */
    public boolean praiseInProgress;

    /**
     * Standard factory; the bundle must hold a "noteBook" parcelable or loadNoteFromArguments
     * finishes the activity.
     */
    public static NoteHeJiInfoFragment newInstance(Bundle args) {
        NoteHeJiInfoFragment fragment = new NoteHeJiInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void doNothing() {
    }

    /**
     * Opens the collection editor; its result comes back under REQUEST_EDIT_NOTE with the changed
     * NoteBook under "hejiNoteBook".
     */
    public final void startCreateNote() {
        Intent intent = new Intent(getContext(), CreateNoteHeJiActivity.class);
        intent.putExtra("noteBook", noteBook);
        startActivityForResult(intent, REQUEST_EDIT_NOTE);
    }

    /**
     * Packs the current NoteBook under the same "hejiNoteBook" key the edit screen uses for its
     * result.
     */
    public Intent buildResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("hejiNoteBook", noteBook);
        return intent;
    }

    /**
     * Returns the first image URI only when the camera result is non-null, its mode equals 1 and
     * it holds at least one URI; every other case yields null, which the caller treats as nothing
     * to show.
     */
    public final Uri getCameraResultUri(JCameraResult jCameraResult) {
        if (jCameraResult != null && jCameraResult.getOptMode() == 1) {
            List<Uri> list = jCameraResult.getImageUris();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * Opens the editor for a new reply, with no reply being edited and no parent reply.
     */
    public final void showNewReplyEditor(int inputType, int position) {
        this.showReplyEditor(inputType, position, null, null);
    }

    /**
     * Builds editor arguments from the collection cid plus the optional reply to edit and the
     * parent reply, each converted with converReply. The arguments only reach a newly created
     * editor: if replyEditorFragment is still set, that instance is kept unchanged until
     * onReplyCompleted clears the field. The bottom bar is hidden and the dimmed reply background
     * shown while the editor is open.
     */
    public void showReplyEditor(int inputType, int position, CooperateNoteReply editReply, CooperateNoteReply parentReply) {
        Bundle args = new Bundle();
        args.putString("noteBookCid", noteBook.getCid());
        args.putInt("resultImageWidth", RESULT_IMAGE_WIDTH);
        args.putInt("inputType", inputType);
        args.putInt("canChooseOriginalImg", 1);
        if (parentReply != null) {
            args.putParcelable("parentReply", parentReply.converReply());
        }
        if (editReply != null) {
            args.putParcelable("editReply", editReply.converReply());
        }
        if (replyEditorFragment == null) {
            replyEditorFragment = NoteHeJiReplyEditorFragment.newInstance(args);
        }
        bottomBar.setVisibility(View.GONE);
        replyBackground.setVisibility(View.VISIBLE);
        // In protection mode the status bar is blended with white at the configured level;
        // otherwise it gets a half-transparent black tint (alpha 0x80) over the dimmed background.
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(getActivity().getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), 0xFFFFFFFF, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(getActivity().getWindow(), 0x80000000, true);
        }
        replyEditorFragment.setReplyCompletedListener(this);
        replyContainer.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the editor open even if the state has already been saved,
        // at the cost of losing this transaction on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_reply, replyEditorFragment, replyFragmentTag).commitAllowingStateLoss();
    }

    /**
     * The menu button (sort, move, edit) is shown only when the signed-in account's puid equals
     * the collection creator's puid. This method assumes noteBook and the view model were already
     * filled by loadNoteFromArguments.
     */
    public final void initViews() {
        if (noteBook != null && StringUtils3.isEqual(noteBook.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            rightSecondActionView.setVisibility(View.VISIBLE);
        } else {
            rightSecondActionView.setVisibility(View.GONE);
        }
        setupWindowInsets();
        applyHeaderPadding();
        loadBackground();
        refreshTitle();
        refreshLogo();
        refreshName();
        refreshAuthor();
        updateHeaderLayout();
        // The list fragment gets its own copy of the NoteBook through its arguments and reports
        // back through this fragment as its UpdateRootUiListener.
        Bundle args = new Bundle();
        args.putParcelable("noteBook", noteBook);
        listFragment = NoteHeJiInfoListFragment.newInstance(args);
        listFragment.setUpdateRootUiListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.list_view_layout, listFragment).commit();
    }

    /**
     * Precondition for everything after it: without arguments or without a "noteBook" parcelable
     * the host activity is finished and nothing is loaded.
     */
    public final void loadNoteFromArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            getActivity().finish();
            return;
        }
        noteBook = arguments.getParcelable("noteBook");
        if (noteBook == null) {
            getActivity().finish();
            return;
        }
        
        // When the author name is empty but the tag holds JSON, the name is read from its
        // "authorName" key, defaulting to an empty string; a malformed tag is only logged and the
        // name stays empty.
        if (StringUtils3.isEmpty(noteBook.getAuthorName()) && !StringUtils3.isEmpty(noteBook.getTag())) {
            try {
                JSONObject json = new JSONObject(noteBook.getTag());
                noteBook.setAuthorName(json.optString("authorName", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs before the view model is set because it reads only noteBook; initViews later reads
        // the name and logo from the view model.
        updateReadCount();

        viewModel.setNoteBook(noteBook);
    }

    /**
     * Sends the notes picked in the selection screen to the view model and observes the outcome
     * with the view lifecycle, so the callback stops when the view is destroyed. A null result is
     * handled like false: the second toast is shown and the list is not reloaded.
     */
    public final void submitSelectedItems(ArrayList<Parcelable> listSelected) {
        viewModel.addItemsToHeJi(listSelected).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    // 成功提示
                    com.elnoren.android.widget.CxToast.makeText(getContext(), "").setGravity(Gravity.CENTER, 0, 0).show();
                    // 刷新列表
                    if (listFragment != null) {
                        listFragment.reloadList(true);
                    }
                } else {
                    com.elnoren.android.widget.CxToast.makeText(getContext(), "").setGravity(Gravity.CENTER, 0, 0).show();
                }
            }
        });
    }

    /**
     * Restores the draft reply stored under "notebook_" plus the collection cid for the current
     * user: the draft text becomes the reply hint with smileys rendered at size 20, and the number
     * of draft images is shown as a badge. With no stored draft, or empty draft text, the default
     * hint is used.
     */
    public final void refreshReplyCount() {
        String replyKey = "notebook_" +
                this.noteBook.getCid();
        Map<String, String> map = GroupTopicReplyDao.getInstance(getContext(), AccountManager.getInstance().getAccount().getUid()).findReply(replyKey);
        if (map != null) {
            String replyContent = map.get("replyContent");
            if (StringUtils3.isEmpty(replyContent)) {
                replyEditText.setHint(getString(R.string.admin_can_comments));
            } else {
                Spannable smiledTextByIconSize = SmileUtils.getSmiledTextByIconSize(getContext(), replyContent, 20);
                replyEditText.setHint(smiledTextByIconSize);
            }
            String imagesJson = map.get("images");

            int imageCount = 0;
            // The images JSON is parsed first as a list of AlbumItem objects, counting non-null
            // entries. If that throws, it is parsed again as a list of strings, counting non-blank
            // ones; for example ["a", "", "b"] fails the first parse because its entries are not
            // objects, and the second parse counts 2.
            if (!StringUtils3.isBlank(imagesJson)) {
                try {
                    ArrayList<AlbumItem> albumItems = GsonHolder.gson().fromJson(imagesJson, new com.google.gson.reflect.TypeToken<ArrayList<AlbumItem>>() {
                    }.getType());
                    if (albumItems != null && !albumItems.isEmpty()) {
                        for (AlbumItem albumItem : albumItems) {
                            if (albumItem != null) {
                                imageCount++;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        List<String> imageUrls = GsonHolder.gson().fromJson(imagesJson, new com.google.gson.reflect.TypeToken<List<String>>() {
                        }.getType());
                        if (imageUrls != null && !imageUrls.isEmpty()) {
                            for (String imageUrl : imageUrls) {
                                if (!StringUtils3.isBlank(imageUrl)) {
                                    imageCount++;
                                }
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // Any parse failure leaves imageCount at 0, which hides the badge and clears its text.
            if (imageCount > 0) {
                imageCountView.setText(String.valueOf(imageCount));
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                imageCountView.setVisibility(View.GONE);
                imageCountView.setText("");
            }
        } else {
            replyEditText.setHint(getString(R.string.admin_can_comments));
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        }
    }

    /**
     * Opens the note list in choice mode for this collection; the picked notes come back under
     * REQUEST_SELECT_NOTES.
     */
    public final void openNoteListForSelection() {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putParcelable("hejiNoteBook", noteBook);
        args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_NOTE_HEJI);
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, args, REQUEST_SELECT_NOTES);
    }

    /**
     * Opens the move screen in choice mode; on success the list is reloaded under
     * REQUEST_MOVE_NOTE.
     */
    public final void openMoveToNote() {
        Intent intent = new Intent(getContext(), MoveHeJiToNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_MOVE_NOTE);
    }

    public final void loadBackground() {
        loadBackgroundImage();
    }

    /**
     * Updates the NoteBook first and sends the request afterwards, so the count and icon change at
     * once whatever the server answers. Liking adds one to the praise count, adds the current user
     * to the list fragment's praise list and blocks further taps until the request leaves the
     * loading state. Unliking lowers the count only while it is above 0 and clears the flag.
     */
    public final void togglePraise() {
        if (praiseInProgress || noteBook == null) {
            return;
        }
        if (noteBook.getIsPraise() == 0) {
            noteBook.setIsPraise(1);
            noteBook.setPraiseCount(noteBook.getPraiseCount() + 1);

            if (listFragment != null) {
                PraiseUser praiseUser = new PraiseUser();
                // The account puid is parsed as an int here, so it must be numeric or parseInt
                // throws NumberFormatException.
                praiseUser.setPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
                praiseUser.setUname(AccountManager.getInstance().getAccount().getName());
                listFragment.praiseUser(praiseUser);
            }

            praiseInProgress = true;
            viewModel.likeNoteBook().observe(getViewLifecycleOwner(), new Observer<Resource2<TData<PraiseResult>>>() {
                @Override public void onChanged(Resource2<TData<PraiseResult>> tDataApiResponse) {
                    if (tDataApiResponse.isLoading()) {
                        return;
                    }
                    praiseInProgress = false;
                }
            });
        } else {
            noteBook.setIsPraise(0);
            if (noteBook.getPraiseCount() > 0) {
                noteBook.setPraiseCount(noteBook.getPraiseCount() - 1);
                if (this.listFragment != null) {
                    this.listFragment.reportReplyCount(AccountManager.getInstance().getAccount().getPuid());
                }
            }
            viewModel.unlikeNoteBook().observe(getViewLifecycleOwner(), new Observer<Resource2<TData<PraiseResult>>>() {
                @Override public void onChanged(Resource2<TData<PraiseResult>> tDataApiResponse) {
                    if (tDataApiResponse.isLoading()) {
                        return;
                    }
                    praiseInProgress = false;
                }
            });
        }
        // Same icon choice as updatePraiseButton, applied from the flag that was just flipped.
        if (noteBook.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.group_praised), null, null, null);
        }
    }

    /**
     * Uses the stored author name or, if it is empty, the "authorName" key of the JSON tag,
     * storing the value found back on the NoteBook. The author row is hidden while the name stays
     * empty.
     */
    public final void refreshAuthor() {
        String authorName = noteBook.getAuthorName();
        if (StringUtils3.isEmpty(authorName) && !StringUtils3.isEmpty(noteBook.getTag())) {
            try {
                JSONObject json = new JSONObject(noteBook.getTag());
                authorName = json.optString("authorName");
                noteBook.setAuthorName(authorName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils3.isEmpty(authorName)) {
            authorView.setVisibility(View.GONE);
        } else {
            authorView.setText(noteBook.getAuthorName());
            authorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The avatar URL is requested at the avatar view's current size, which is 0 by 0 if the view
     * has not been laid out yet. An empty URL shows the default collection logo; otherwise the URL
     * is loaded with that logo as placeholder.
     */
    public final void refreshLogo() {
        String avatarUrl = viewModel.getAvatarUrl(avatarImage.getWidth(), avatarImage.getHeight());
        if (CommonUtils2.isEmpty(avatarUrl)) {
            Glide.with(this).load(R.drawable.icon_note_heji_default_logo)
                    .into(avatarImage);
        } else {
            ImageLoader2.loadImage(getContext(), avatarUrl, avatarImage, R.drawable.icon_note_heji_default_logo);
            if (!Objects.equals(avatarUrl, lastLogo) && viewModel.getLogo() == null) {
                viewModel.setLogo(null);
            }
            lastLogo = avatarUrl;
        }
    }

    /**
     * With no logo the background is decoded from the default logo drawable. Otherwise a 1080 by
     * 1080 avatar bitmap is loaded, and setResource is overridden so each loaded bitmap is also
     * passed on to be blurred.
     */
    public final void loadBackgroundImage() {
        if (CommonUtils2.isEmpty(viewModel.getLogo())) {
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_note_heji_default_logo);
            setBackgroundBitmap(bitmap);
        } else {
            String url = viewModel.getAvatarUrl(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
            Glide.with(this).asBitmap()
                    .load(url).into(new BitmapImageViewTarget(backgroundImage) {
                @Override public void setResource(Bitmap bitmap) {
                    super.setResource(bitmap);
                    if (bitmap != null) {
                        setBackgroundBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Called by the list fragment when it has loaded the collection; a null result is ignored and
     * the current NoteBook kept. The author line is not refreshed here, unlike in the edit result.
     */
    @Override
    public void onNoteBookLoaded(NoteBook noteBook) {
        if (noteBook != null) {
            this.noteBook = noteBook;
            refreshLogo();
            loadBackgroundImage();
            refreshName();
            refreshTitle();
            updatePraiseButton();
            updateReadCount();
        }
    }

    /**
     * Undoes showReplyEditor: the status bar goes back to transparent, the editor is removed and
     * the bottom bar restored. The field is nulled so the next showReplyEditor builds a fresh
     * editor with new arguments. The editor's bundle is forwarded to the list, and the draft hint
     * and image badge are read again.
     */
    @Override
    public void onReplyCompleted(Bundle bundle) {
        StatusBarUtils.applyStatusBarStyle(getActivity().getWindow(), getActivity().getResources().getColor(R.color.transparent), true);
        if (replyEditorFragment != null) {
            getChildFragmentManager().beginTransaction().remove(replyEditorFragment).commitAllowingStateLoss();
        }
        replyContainer.setVisibility(View.GONE);
        replyEditorFragment = null;
        replyBackground.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        if (listFragment != null) {
            listFragment.onReplyResult(bundle);
        }
        replyEditText.setHint(getString(R.string.admin_can_comments));
        refreshReplyCount();
    }

    /**
     * Shows the sharp bitmap at once, then Blurry blurs it in the background and replaces the
     * image with the blurred version when it is done.
     */
    public final void setBackgroundBitmap(Bitmap bitmap) {
        backgroundImage.setImageBitmap(bitmap);
        Blurry.with(getContext())
                .async()
                .radius(BLUR_RADIUS)
                .sampling(BLUR_SAMPLING)
                .from(bitmap)
                .into(backgroundImage);
    }

    /**
     * Reads the name from the view model, not from noteBook, so the view model must already hold
     * the current collection.
     */
    public final void refreshName() {
        nameView.setText(viewModel.getName());
        leftActionText.setVisibility(View.GONE);
    }

    /**
     * Makes the window draw edge to edge with a transparent navigation bar, then adds the system
     * insets as padding from a listener.
     */
    public final void setupWindowInsets() {
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor(Color.TRANSPARENT);
        getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // 状态栏下沉
        final int toolbarTopPadding = toolbar.getPaddingTop();
        // The base paddings are read once, outside the listener, so each inset dispatch adds the
        // inset to the same base instead of to padding added the time before.
        final int bottomPadding = getView().getPaddingBottom();
        getView().setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    bottomPadding + insets.getSystemWindowInsetBottom());
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbarTopPadding + insets.getSystemWindowInsetTop(),
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            // 更新 headerView 的 paddingTop 以匹配新的 Toolbar 高度
            toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int toolbarHeight = toolbar.getMeasuredHeight();
            headerView.setPadding(headerView.getPaddingLeft(), toolbarHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());
            // 确保CollapsingToolbarLayout的折叠高度也正确
            int headerBottomMarginHeight = ((ViewGroup.MarginLayoutParams) listViewLayout.getLayoutParams()).topMargin;
            // The collapsed height is the toolbar height minus the list layout's top margin; for
            // example a toolbar measured at 80 px and a top margin of 16 px give a minimum height
            // of 64 px.
            collapsingToolbar.setMinimumHeight(toolbarHeight + -headerBottomMarginHeight);
            return insets;
        });
    }

    public final void refreshTitle() {
        titleView.setText(viewModel.getName());
    }

    /**
     * Only re-applies applyHeaderPadding; since that sets an absolute value, calling both in
     * initViews leaves the same padding.
     */
    public final void updateHeaderLayout() {
        applyHeaderPadding();
    }

    /**
     * Shares the view model's NoteBook, not the noteBook field, as a single forwarded item with
     * source type 10.
     */
    public final void openShare() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(10);
        sourceData.setNoteBook(viewModel.getNoteBook());
        ForwardAttachmentFactory.startForwardSingle(getActivity(), sourceData);
    }

    /**
     * Builds the collection menu with its four actions wired to the sort, move-out, select and
     * edit screens, and shows it under the given view, offset by 7 dp horizontally and 1 dp
     * vertically and aligned to its end and bottom edges.
     */
    public final void showPopupMenu(ActionView targetView) {
        NoteHejiMenuPopup popup = new NoteHejiMenuPopup();
        popup.setListener(new NoteHejiMenuPopup.NoteHejiMenuListener() {
            @Override public void onSortClick() {
                openSort();
            }

            @Override public void onMoveOutClick() {
                openMoveToNote();
            }

            @Override
            public void onMoveToClick() {
                openNoteListForSelection();
            }

            @Override
            public void edit() {
                startCreateNote();
            }
        });
        PopupWindow window = popup.createPopup(getContext());
        window.showAsDropDown(targetView,
                (int) DimensionUtils.dpToPx(getContext(), 7), (int) DimensionUtils.dpToPx(getContext(), 1),
                Gravity.END | Gravity.BOTTOM);
        PopupManager.getInstance().register(window);
    }

    public final void openSort() {
        Intent intent = new Intent(getContext(), NoteHeJiSortActivity.class);
        intent.putExtra("noteBook", noteBook);
        startActivityForResult(intent, REQUEST_SORT_NOTE);
    }

    /**
     * Sets only the header's bottom padding, to 10 dp minus the negative 15 dp value, that is 25
     * dp; at a density of 2.0 that is 50 px. The top padding is left to the insets listener.
     */
    public final void applyHeaderPadding() {
        int moveUpTop = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int extraBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop(), headerView.getPaddingRight(), extraBottom + -moveUpTop);
    }

    /**
     * Lets the list fragment replace the reply bar hint.
     */
    @Override
    public void setReviewTitle(String title) {
        this.replyEditText.setHint(title);
    }

    public void updatePraiseButton() {
        if (noteBook.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.group_praised), null, null, null);
        }
    }

    /**
     * Shows the read count after the localized label only when it is above 0; a count of 0 hides
     * the row.
     */
    public void updateReadCount() {
        if (noteBook.getReadCount() > 0) {
            readersView.setText(getContext().getResources().getString(R.string.topiclist_code_Read) + noteBook.getReadCount());
            readersView.setVisibility(View.VISIBLE);
        } else {
            readersView.setVisibility(View.GONE);
        }
    }

    /**
     * For file URIs, returns early when the path is empty or no file exists there; content URIs
     * skip this check. The picked image is shown directly in the background view and header clicks
     * are disabled.
     */
    public final void showPickedImage(Uri srcUri) {
        if (UriFile.isFileUri(srcUri)) {
            String path = srcUri.getPath();
            if (CommonUtils2.isEmpty(path)) {
                return;
            }
            File cacheFile = new File(path);
            if (!cacheFile.exists()) {
                return;
            }
        }
        Glide.with(this).asBitmap().load(srcUri)
                .into(backgroundImage);
        headerView.setClickable(false);
        UriFile.factory().getLoader().loadFile(requireContext(), srcUri)
                .observe(this, new Observer<UriFile>() {
                    @Override
                    public void onChanged(@Nullable UriFile uriFile) {
                    }
                });
    }

    @Override
    public void onKeyboardStateChanged(boolean open) {
    }

    @Override
    public void setLoadingVisibility(int visibilityFlag) {
    }

    /**
     * Branches are chosen only by request code; within each branch the result code and intent data
     * decide what happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN_INFO) {
            // Posts the stored home background path to the avatar LiveData only when it is
            // non-null and differs from the current value, so observers are not triggered by an
            // unchanged path.
            String path = HomeBackgroundStore.getHomeBackground(getContext(), AccountManager.getInstance().getAccount().getPuid());
            if (path != null && !path.equals(viewModel.getAvatarUrlLiveData().getValue())) {
                viewModel.getAvatarUrlLiveData().postValue(path);
            }
        } else if (requestCode == 57569) {
            // nothing to handle for this request
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = getCameraResultUri(data.getParcelableExtra("data"));
                if (uri != null) {
                    showPickedImage(uri);
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            // Only the first URI of the album selection is used.
            if (resultCode == Activity.RESULT_OK && data != null) {
                AlbumResult albumResult = AlbumSelector.getResult(data);
                if (!albumResult.getSelectedList().isEmpty()) {
                    Uri uri = albumResult.getSelectedList().get(0);
                    if (uri != null) {
                        showPickedImage(uri);
                    }
                }
            }
        } else if (requestCode == REQUEST_EDIT_NOTE) {
            // Result of editing the collection
            if (resultCode == Activity.RESULT_OK && data != null) {
                NoteBook updated = data.getParcelableExtra("hejiNoteBook");
                if (updated != null) {
                    // The logo comparison is made before noteBook is replaced, and the logo and
                    // background are reloaded only when it changed.
                    boolean logoChanged = !StringUtils3.isEqual(noteBook.getLogo(), updated.getLogo());
                    noteBook = updated;
                    viewModel.setNoteBook(noteBook);
                    refreshTitle();
                    if (logoChanged) {
                        refreshLogo();
                        loadBackgroundImage();
                    }
                    refreshName();
                    refreshAuthor();
                    dataChanged = true;
                }
            }
        } else if (requestCode == REQUEST_MOVE_NOTE) {
            // Handle result from MoveHeJiToNoteActivity
            if (resultCode == Activity.RESULT_OK) {
                com.elnoren.android.widget.CxToast.makeText(getContext(), "").setGravity(Gravity.CENTER, 0, 0).show();
                if (listFragment != null) {
                    listFragment.reloadList(true);
                }
            }
        } else if (requestCode == REQUEST_SELECT_NOTES) {
            // When notes come back they are sent to the collection; a successful result without
            // data shows a toast and reloads the list, and result code 1 only shows a toast.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<Parcelable> listSelected = (ArrayList<Parcelable>) CallBackHub.getDataHolderCallBack().parseIntentData(data);
                    if (listSelected != null && !listSelected.isEmpty()) {
                        submitSelectedItems(listSelected);
                    }
                } else {
                    com.elnoren.android.widget.CxToast.makeText(getContext(), "").setGravity(Gravity.CENTER, 0, 0).show();
                    // 刷新列表
                    if (listFragment != null) {
                        listFragment.reloadList(true);
                    }
                }
            } else if (resultCode == 1) {
                com.elnoren.android.widget.CxToast.makeText(getContext(), "").setGravity(Gravity.CENTER, 0, 0).show();
            }
        } else if (requestCode == REQUEST_SORT_NOTE) {
            // Handle sort result
            if (resultCode == Activity.RESULT_OK) {
                // Refresh the list to show new order
                if (listFragment != null) {
                    listFragment.reloadList(true);
                }
            }
        }
    }

    /**
     * Opens the editor when the list fragment asks for a reply or an edit; the position argument
     * is not put into the editor arguments.
     */
    @Override
    public void showReplyInput(int inputType, int position, CooperateNoteReply editReply, CooperateNoteReply parentReply) {
        showReplyEditor(inputType, position, editReply, parentReply);
    }

    /**
     * The view model is scoped to the host activity, so other components that ask the same
     * activity's provider for this class get the same instance and state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(NoteHeJiInfoViewModel.class);
    }

    /**
     * Inflation is wrapped between the tracing hooks that record the start and end of view
     * creation.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoFragment", container);
        View inflate = inflater.inflate(R.layout.fragment_note_heji_info, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoFragment");
        return inflate;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Re-reads the reply draft on every resume so drafts saved while another screen was on top are
     * shown.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoFragment");
        super.onResume();
        refreshReplyCount();
        getHandler().post(NoteHeJiInfoFragment::doNothing);
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteHeJiInfoFragment");
    }

    /**
     * Binds every view before loadNoteFromArguments and initViews, since both write to these
     * views. A blurred default logo is set first so the header has a background before any
     * collection data loads.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backgroundImage = view.findViewById(R.id.iv_background);
        setBackgroundBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_note_heji_default_logo));

        appBarLayout = view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);

        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);

        headerView = view.findViewById(R.id.header_view);
        headerView.setOnClickListener(clickListener);
        toolbar = view.findViewById(R.id.toolbar);

        titleView = view.findViewById(R.id.tv_title);

        leftActionView = toolbar.findViewById(R.id.left_action);
        leftActionView.setOnClickListener(clickListener);

        leftAvatarView = toolbar.findViewById(R.id.left_avatar);
        leftAvatarView.setVisibility(View.GONE);
        leftAvatarView.setOnClickListener(clickListener);

        leftAvatarImage = toolbar.findViewById(R.id.left_iv_avatar);
        leftAvatarImage.setVisibility(View.GONE);

        leftActionText = toolbar.findViewById(R.id.left_tv_action_text);
        leftActionText.setVisibility(View.GONE);

        rightActionView = toolbar.findViewById(R.id.right_action);
        rightActionView.setActionIcon(R.drawable.ic_share_white);
        rightActionView.setVisibility(View.VISIBLE);
        rightActionView.setOnClickListener(clickListener);

        rightSecondActionView = toolbar.findViewById(R.id.right_action2);
        rightSecondActionView.setActionIcon(R.drawable.icon_menu_24dp_white);
        rightSecondActionView.setOnClickListener(clickListener);

        authorView = view.findViewById(R.id.tv_author);
        readersView = view.findViewById(R.id.tv_readers);
        readersView.setOnClickListener(clickListener);
        avatarImage = view.findViewById(R.id.iv_avatar);
        avatarImage.setOnClickListener(clickListener);
        nameView = view.findViewById(R.id.tv_name);
        listViewLayout = view.findViewById(R.id.list_view_layout);
        bottomBar = view.findViewById(R.id.bottomBar);
        replyContainer = view.findViewById(R.id.fl_reply);

        // The bottom bar's own share button is hidden; sharing is done from the toolbar's right
        // action.
        bottomBar.findViewById(R.id.btnShare).setVisibility(View.GONE);

        bottomBar.setVisibility(View.VISIBLE);

        replyBackground = view.findViewById(R.id.reply_bg);
        replyBackground.setVisibility(View.GONE);
        replyBackground.setOnClickListener(clickListener);

        replyEditText = view.findViewById(R.id.etReplyText);
        imageCountView = view.findViewById(R.id.tvImageCount);

        replyEditText.setHint(getString(R.string.admin_can_comments));

        praiseButton = view.findViewById(R.id.btnPraise);
        selectImageButton = view.findViewById(R.id.btnSelectImage);

        selectImageButton.setOnClickListener(clickListener);
        // The reply text is not focusable but clickable, so a tap opens the reply editor instead
        // of a keyboard on this view.
        replyEditText.setFocusable(false);
        replyEditText.setClickable(true);

        replyEditText.setOnClickListener(clickListener);
        praiseButton.setOnClickListener(clickListener);

        loadNoteFromArguments();
        initViews();
    }

    /**
     * Fades between header and title as the app bar collapses. The fraction is the offset over the
     * scroll range; for example a 600 px app bar with a 160 px minimum height scrolled by 220 px
     * gives 0.5, so title and header are both half visible. At the full 440 px the header reaches
     * alpha 0 and is made invisible while the title is shown.
     */
    public AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            //  Vertical offset == 0 indicates appBar is fully expanded.
            float value = (float) Math.abs(offset) / (appBarLayout.getHeight() - collapsingToolbar.getMinimumHeight());

            // 先让其渐变
            titleView.setAlpha(value);
            float headerAlpha = 1 - value;
            headerView.setAlpha(headerAlpha);
            if (headerAlpha == 0f) {
                // 头部视图完全透明时隐藏掉
                titleView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
                headerView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Clicks inside the throttle window are dropped. The tracing exit hook is called on that early
     * return as well as at the end, so every enter is paired with an exit.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (CommonUtils2.isClickThrottled()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = v.getId();
            if (id == R.id.left_action) {
                getActivity().onBackPressed();
            } else if (id == R.id.right_action) {
                openShare();
            } else if (id == R.id.header_view || id == R.id.iv_avatar || id == R.id.left_avatar) {
                // header and avatar clicks have no action here
            } else if (id == R.id.right_action2) {
                showPopupMenu(rightSecondActionView);
            } else if (v == replyEditText) {
                showNewReplyEditor(0, -1);
            } else if (v == replyBackground) {
                if (replyEditorFragment != null && replyEditorFragment.isAdded()) {
                    replyEditorFragment.onBackPressed();
                }
            } else if (id == R.id.btnPraise || v == praiseButton) {
                togglePraise();
            } else if (id == R.id.btnSelectImage) {
                // The image button opens the same editor as the reply bar, but with input type 1
                // instead of 0.
                showReplyEditor(1, -1, null, null);
            } else if (id == R.id.tv_readers) {
                // Opens the reader list with the collection cid and the current read count.
                Bundle args = new Bundle();
                args.putString("noteBookCid", noteBook.getCid());
                args.putInt("readCount", noteBook.getReadCount());
                FragmentLauncher.startFragment(getContext(), NoteBookReaderFragment.class, args);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Reports the visibility change to the tracing hooks before passing it on to the base
     * fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
