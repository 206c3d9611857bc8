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
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PhoneActionPopup {

    public PhoneActionListener listener;
    public View popupView;
    public int[] items = new int[]{
            R.string.chat_phone_call,
            R.string.chat_phone_copy,
            R.string.chat_phone_add_to_contact
    };

    public PopupWindow createPopup(Context context, String phoneNumber) {
        popupView = LayoutInflater.from(context).inflate(R.layout.popup_message_phone, null);
        final PopupWindow popup = new PopupWindow(popupView,
                        (int) DimensionUtils.dpToPx(context, 180),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView phoneText = popupView.findViewById(R.id.tvTitle);
        phoneText.setText(phoneNumber);
        ListView listView = popupView.findViewById(R.id.listView);
        listView.setAdapter(new PhoneActionAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Integer item = (Integer) parent.getItemAtPosition(position);
                if(listener != null) {
                    if(item == R.string.chat_phone_call) {
                        listener.onCall();
                    } else if(item == R.string.chat_phone_copy) {
                        listener.onCopy();
                    } else if(item == R.string.chat_phone_add_to_contact) {
                        listener.onAddToContact();
                    }
                }
                popup.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    public void setPopupBackground(int resId) {
        popupView.setBackgroundResource(resId);
    }

    public void setListener(PhoneActionListener listener) {
        this.listener = listener;
    }


    public class PhoneActionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(com.gartetor.R.layout.note_popupwindow_item, null);
            }
            TextView itemText = convertView.findViewById(R.id.tv_item);
            itemText.setText(items[position]);
            return convertView;
        }
    }

    public interface PhoneActionListener {
        void onCall();

        void onCopy();

        void onAddToContact();
    }
}
