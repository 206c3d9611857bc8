/*
 * Declares a runtime-retained annotation for fields that carries one required string value,
 * readable through reflection.
 */
package app.gallery3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image2.GlideImageLoader;
import app.image2.ImageLoader2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.gallery.R;
import com.elnoren.gallery.album.bean.AlbumFolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class AlbumFolderPopup {

  public PopupWindow popupWindow;

  public PopupListener listener;

  public FolderAdapter adapter;

  /**
   * The popup width matches the parent and popupHeight sets its height; the inflated layout is the
   * popup's root view and also receives the overlay clicks.
   */
  public AlbumFolderPopup(Context context, int popupHeight) {
    View view = LayoutInflater.from(context).inflate(R.layout.cx_gallery_window_album_folder, null);
    popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);

    // A focusable, outside-touchable popup closes on the back key or on a touch outside it, and
    // that close also runs onPopupDismiss.
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
    popupWindow.setFocusable(true);
    popupWindow.setAnimationStyle(R.style.cx_gallery_anim_popwindow);
    popupWindow.setOutsideTouchable(true);

    RecyclerView recyclerView = view.findViewById(R.id.rv_folder);
    recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    // The int cast truncates, so a value under one pixel becomes 0, which DividerDecoration then
    // replaces with 2 pixels.
    int height = (int) DimensionUtils.dpToPx(context, 0.5f);
    recyclerView.addItemDecoration(new DividerDecoration(height, Color.parseColor("#e5e5e5")));
    recyclerView.setHasFixedSize(true);
    adapter = new FolderAdapter();
    recyclerView.setAdapter(adapter);

    // The adapter reports picks back here, so the folder goes to the listener and the popup closes
    // in one step.
    adapter.setSelectionListener(this::onFolderSelected);
    view.setOnClickListener(v -> onOverlayClick(v));
    popupWindow.setOnDismissListener(this::onPopupDismiss);
  }

  /**
   * The listener is told before dismiss runs, so onFolderPicked always arrives before onDismiss.
   */
  private void onFolderSelected(AlbumFolder albumFolder) {
    if (listener != null) {
      listener.onFolderPicked(albumFolder);
    }
    dismiss();
  }

  /**
   * Row clicks are handled by the item views, so this fires for taps on the rest of the root view;
   * the NBS calls bracket the handler for click tracking.
   */
  private void onOverlayClick(View view) {
    NBSActionInstrumentation.onClickEventEnter(view);
    dismiss();
    NBSActionInstrumentation.onClickEventExit();
  }

  /**
   * Runs for every dismissal, whether it came from a pick, an overlay tap, the back key or an
   * outside touch.
   */
  private void onPopupDismiss() {
    if (listener != null) {
      listener.onDismiss();
    }
  }

  public void dismiss() {
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
  }

  public boolean isShowing() {
    return popupWindow != null && popupWindow.isShowing();
  }

  /**
   * The adapter keeps this same list reference rather than a copy.
   */
  public void setFolders(List<AlbumFolder> albumFolders) {
    adapter.setFolders(albumFolders);
  }

  public void setListener(PopupListener listener) {
    this.listener = listener;
  }

  /**
   * Anchors the popup directly below the given view with no x or y offset.
   */
  public void showAsDropDown(View view) {
    if (popupWindow != null) {
      popupWindow.showAsDropDown(view, 0, 0);
    }
  }

  @NBSInstrumented
  public static class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {
    public List<AlbumFolder> folders;
    /**
     * Each adapter creates its own GlideImageLoader for the folder covers.
     */
    public ImageLoader2 imageLoader = new GlideImageLoader();
    public OnFolderSelectedListener selectionListener;

    private void onItemClick(int index, View view) {
      NBSActionInstrumentation.onClickEventEnter(view);
      selectFolder(index);
      NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public int getItemCount() {
      // Reports zero rows until setFolders supplies a non-null list.
      return folders == null ? 0 : folders.size();
    }

    /**
     * Requires a non-null list and a valid index. For four folders and index 2, the flags become
     * false, false, true, false, so exactly one folder stays selected.
     */
    public final void selectFolder(int index) {
      for (int i = 0; i < folders.size(); i++) {
        folders.get(i).setSelected(index == i);
      }
      // Rebinds every row so the old and new selection marks both refresh; this also renews the
      // index captured by each row's click listener.
      notifyDataSetChanged();
      if (selectionListener != null) {
        selectionListener.onFolderSelected(folders.get(index));
      }
    }

    public void setFolders(List<AlbumFolder> albumFolders) {
      folders = albumFolders;
      notifyDataSetChanged();
    }

    public void setSelectionListener(AlbumFolderPopup.FolderAdapter.OnFolderSelectedListener listener) {
      this.selectionListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int index) {
      AlbumFolder folder = this.folders.get(index);
      holder.name.setText(folder.getBucketName());
      holder.count.setText(String.valueOf(folder.getAlbumCount()));
      // INVISIBLE rather than GONE keeps the mark's space in the layout, so row text does not
      // shift when the selection changes.
      holder.selectedMark.setVisibility(folder.isSelected() ? View.VISIBLE : View.INVISIBLE);
      holder.itemView.setSelected(folder.isSelected());
      // The placeholder drawable is passed for folders whose cover cannot be shown.
      imageLoader.loadImageSized(holder.cover.getContext(), holder.cover, folder.getCoverUri(), R.drawable.cx_gallery_bg_no_pictures);
      holder.itemView.setOnClickListener(v -> this.onItemClick(index, v));
    }

    @Override
    @NonNull
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cx_gallery_item_album_folder, parent, false);
      return new FolderViewHolder(view);
    }

    public interface OnFolderSelectedListener {
      void onFolderSelected(AlbumFolder albumFolder);
    }
  }

  public static class DividerDecoration extends RecyclerView.ItemDecoration {
    public int height;
    public Paint paint;

    public DividerDecoration(int height, int color) {
      // A height of zero or less falls back to 2 pixels so the divider stays visible.
      this.height = height <= 0 ? 2 : height;
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(color);
      paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      // Reserves height pixels under each row so the divider drawn in onDraw does not overlap the
      // next row.
      outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
      super.onDraw(canvas, parent, state);
      drawHorizontal(canvas, parent);
    }

    /**
     * For a child whose bottom is 120 with no bottom margin and a height of 1, the rectangle spans
     * y 120 to 121 across the padded width.
     */
    public final void drawHorizontal(Canvas canvas, RecyclerView parent) {
      int left = parent.getPaddingLeft();
      int right = parent.getMeasuredWidth() - parent.getPaddingRight();
      int childCount = parent.getChildCount();

      for (int i = 0; i < childCount; i++) {
        View child = parent.getChildAt(i);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = child.getBottom() + layoutParams.bottomMargin;
        int bottom = top + height;
        if (paint != null) {
          canvas.drawRect(left, top, right, bottom, paint);
        }
      }
    }
  }

  /**
   * Callbacks for the popup's owner: onFolderPicked for a chosen folder and onDismiss for any
   * close.
   */
  public interface PopupListener {
    void onDismiss();

    void onFolderPicked(AlbumFolder albumFolder);
  }

  public static class FolderViewHolder extends RecyclerView.ViewHolder {
    public ImageView cover;
    public ImageView selectedMark;
    public TextView name;
    public TextView count;

    public FolderViewHolder(View itemView) {
      super(itemView);
      cover = itemView.findViewById(R.id.iv_cover);
      name = itemView.findViewById(R.id.tv_folder_name);
      count = itemView.findViewById(R.id.tv_file_num);
      selectedMark = itemView.findViewById(R.id.iv_selected);
    }
  }
}
