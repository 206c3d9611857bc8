/*
 * Builds a small drop-down PopupWindow of course menu entries and routes taps to a MenuListener.
 * createPopup picks one label array by menuType: 3 gives tutor, 2 gives member, and any other
 * value gives manager. It stores that array in currentItems, which MenuAdapter reads for its row
 * count and text. The click handler maps each (menuType, position) pair to one listener method and
 * then dismisses the popup. For a menuType outside 1–3, the manager labels appear but no listener
 * method is called, and the popup is still dismissed. setListener can be called before or after
 * createPopup because the click handler reads the field at tap time.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.gartetor.R;

public class NoteMenuPopup {

    /**
     * Shared by every popup this instance creates, because the adapter reads the field at draw
     * time; a later createPopup with another type changes what earlier adapters render.
     */
    public String[] currentItems;
    /**
     * Label order must match the position branches in onItemClick; for example, memberItems[3] is
     * the entry that calls openData.
     */
    public String[] managerItems = new String[]{"课程目录", "作业", "考试", "讨论", "成员", "管理"};
    public String[] memberItems = new String[]{"课程目录", "作业", "讨论", "资料", "通知", "课程信息"};
    public String[] tutorItems = new String[]{"课程目录","作业", "考试", "讨论", "答疑", "成员", "课程信息"};

    /**
     * Each type uses only some of these methods: openManagement only for type 1, openData and
     * openNotice only for type 2, and openQa only for type 3.
     */
    public interface MenuListener {
        void openCatalog();
        void openMembers();
        void openHomework();
        void openCourseInfo();
        void openData();
        void openManagement();
        void openNotice();
        void openDiscussion();
        void openExam();
        void openQa();
    }

    public MenuListener listener;

    public PopupWindow createPopup(Context context,final int menuType) {
        if(menuType == 3){
            currentItems = tutorItems;
        }else if(menuType == 2){
            currentItems = memberItems;
        }else{
            currentItems = managerItems;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        // Fixed width of 112dp converted to pixels, with height wrapping the list.
        PopupWindow popupWindow = new PopupWindow(contentView, (int)DimensionUtils.dpToPx(context,112), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout comes from the imported R, but the view ids are resolved through
        // com.elnoren.mobile.R.
        ListView listView = (ListView) contentView.findViewById(com.elnoren.mobile.R.id.listView);

        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Branches mirror the arrays: type 1 uses managerItems, type 2 uses
                    // memberItems and type 3 uses tutorItems, so position 4 opens members, notice
                    // and Q&A respectively.
                    if(menuType == 1){
                        if(position == 0){
                            listener.openCatalog();
                        }else if(position == 1){
                            listener.openHomework();
                        }else if(position == 2){
                            listener.openExam();
                        }else if(position == 3){
                            listener.openDiscussion();
                        }else if(position == 4){
                            listener.openMembers();
                        }else if(position == 5){
                            listener.openManagement();
                        }
                    }else if(menuType == 2){
                        if(position == 0){
                            listener.openCatalog();
                        }else if(position == 1){
                            listener.openHomework();
                        }else if(position == 2){
                            listener.openDiscussion();
                        }else if(position == 3){
                            listener.openData();
                        }else if(position == 4){
                            listener.openNotice();
                        }else if(position == 5){
                            listener.openCourseInfo();
                        }
                    }else if(menuType == 3){
                        if(position == 0){
                            listener.openCatalog();
                        }else if(position == 1){
                            listener.openHomework();
                        }else if(position == 2){
                            listener.openExam();
                        }else if(position == 3){
                            listener.openDiscussion();
                        }else if(position == 4){
                            listener.openQa();
                        }else if(position == 5){
                            listener.openMembers();
                        }else if(position == 6){
                            listener.openCourseInfo();
                        }
                    }
                }
                // Dismisses after every tap, including when no listener is set.
                popupWindow.dismiss();
            }
        });
        // A background drawable together with the outside-touchable and focusable flags lets taps
        // outside the window or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        return popupWindow;
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Inner class, so it reads the enclosing instance's currentItems. getItem returns null, so
     * callers must work from the position.
     */
    public class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentItems.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the ListView supplies one and only rebinds the text.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }
            TextView itemTextView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_item);
            itemTextView.setText(currentItems[position]);
            return convertView;
        }
    }
}
