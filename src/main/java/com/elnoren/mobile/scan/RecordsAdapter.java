/*
 * Supplies list rows for scan records, each row a map whose "resultInfo" entry holds a
 * SearchResultInfo that is shown as title, author, ISBN and a cover read from the local cache. A
 * set of selected row positions sits beside an edit-mode flag. Toggling a position redraws the
 * list, and leaving edit mode empties the set. Deleting the selection does not touch the list
 * itself: it hands each selected position to the registered delete listener, and removing the rows
 * is left to that listener's owner.
 */
package com.elnoren.mobile.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.loader.SSImageLoader;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

import resource.cache.CacheFileUtil;

public class RecordsAdapter extends BaseAdapter
{

    public LayoutInflater inflater; // 视图容器
    /**
     * Stored by reference from the constructor, so rows the caller adds or removes appear after
     * notifyDataSetChanged.
     */
    public ArrayList<Map<String, Object>> records;
    public int layoutId;
    public boolean editMode = false;
    public SSImageLoader imageLoader;
    /**
     * Row positions chosen in edit mode; a TreeSet keeps them sorted so deleteSelected can take
     * the highest one first.
     */
    public TreeSet<Integer> selectedPositions;
    public OnDeleteListener deleteListener;

    public interface OnDeleteListener
    {
        void onDelete(int position);
    }

    public RecordsAdapter(Context context, ArrayList<Map<String, Object>> _records, int layoutId)
    {
        imageLoader = SSImageLoader.getInstance();
        this.selectedPositions = new TreeSet<Integer>();
        this.inflater = LayoutInflater.from(context);
        this.records = _records;
        this.layoutId = layoutId;
    }

    /**
     * 删除列表中选中的数据项
     */
    public void deleteSelected()
    {
        if (selectedPositions.isEmpty()) return;
        while (!selectedPositions.isEmpty())
        {
            // Highest position first: taking out index 5 before index 2 leaves the row at index 2
            // where it was, while the reverse order would shift it down.
            int selectedPosition = selectedPositions.last();
            // Without a listener the positions are still cleared, so nothing is deleted.
            if (null != deleteListener)
            {
                deleteListener.onDelete(selectedPosition);
            }
            // Dropping the reported position is what lets the loop end once the set is empty.
            selectedPositions.remove(selectedPosition);
        }
    }

    public boolean isEditMode()
    {
        return this.editMode;
    }

    public boolean isSelectionEmpty()
    {
        return this.selectedPositions.isEmpty();
    }

    public void toggleSelection(int position)
    {
        if (selectedPositions.contains(position))
        {
            selectedPositions.remove(position);
        } else
        {
            selectedPositions.add(position);
        }
        // Redraw so bindView sets each visible row's checkbox again.
        this.notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
        // Leaving edit mode drops the selection; entering it keeps whatever is already selected.
        if (!editMode)
        {
            selectedPositions.clear();
        }
    }

    public void setOnDeleteListener(OnDeleteListener listener)
    {
        this.deleteListener = listener;
    }

    @Override
    public int getCount()
    {
        return records.size();
    }

    @Override
    public Object getItem(int position)
    {
        return records.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    public View getView(int position, View convertview, ViewGroup parent)
    {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only once per inflated view.
        if (convertview == null)
        {
            holder = new ViewHolder();
            convertview = inflater.inflate(layoutId, null);
            holder.cover = (ImageView) convertview.findViewById(com.elnoren.mobile.R.id.ivCover);
            holder.titleView = (TextView) convertview.findViewById(com.elnoren.mobile.R.id.tvTitle);
            holder.authorView = (TextView) convertview.findViewById(com.elnoren.mobile.R.id.tvAuthor);
            holder.yearView = (TextView) convertview.findViewById(com.elnoren.mobile.R.id.tvYear);
            holder.selectorBox = (CheckBox) convertview.findViewById(com.elnoren.mobile.R.id.cbSelector);
            convertview.setTag(holder);

        } else
        {
            holder = (ViewHolder) convertview.getTag();
        }
        bindView(holder, position);
        return convertview;
    }

    public final void bindView(ViewHolder holder, int position)
    {
        // Nothing is bound while the record list is empty.
        if (records.size() > 0)
        {
            // Each record must hold a SearchResultInfo under "resultInfo"; the cast fails
            // otherwise.
            SearchResultInfo result = (SearchResultInfo) records.get(position).get("resultInfo");
            holder.titleView.setText(result.getTitle());//控件赋值
            //作者
            holder.authorView.setText("作者：" + result.getAuthor());
            holder.yearView.setText("ISBN：" + result.getIsbn());
            //封面
            String cover = CacheFileUtil.getResourceCoverPath(result.getDxid());
            Bitmap bitmap = imageLoader.loadLocalImageSync(cover);//载入图片
            if(bitmap!=null){
                holder.cover.setImageBitmap(bitmap);//设置封面图片
                holder.cover.setBackgroundResource(R.drawable.book_cover_bg);//设置图片背景
            }else{
                holder.cover.setBackgroundResource(R.drawable.book_loading_cover);//设置加载时的图标
                holder.cover.setImageDrawable(null);//清除图片
            }

            if (isEditMode())
            {
                holder.selectorBox.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position))
                {
                    holder.selectorBox.setChecked(true);
                } else
                {
                    holder.selectorBox.setChecked(false);
                }
            } else
            {
                // INVISIBLE keeps the checkbox's space, so the row content stays in place whether
                // or not edit mode is on.
                holder.selectorBox.setVisibility(View.INVISIBLE);
            }

        }

    }


    /**
     * Holds one row's child views and is stored as that row view's tag.
     */
    public final class ViewHolder
    {
        public ImageView cover;
        public TextView titleView;
        public TextView authorView;
        public TextView yearView;
        public CheckBox selectorBox;
    }
}
