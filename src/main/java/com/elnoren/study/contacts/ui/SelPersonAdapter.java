/*
 * Feeds a list view with selected contacts: it pulls persons from a SelPersonInfo source, orders
 * them by puid with duplicates dropped, and binds each one to a row showing an avatar and a delete
 * control. The constructor and notifyDataSetChanged both ask the source to update and then rebuild
 * personList through reloadData, so the list is replaced as a whole on each refresh. Taps on a
 * row's delete control are passed, with that row's person, to the registered OnItemClickListener.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import image.ImageSize;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SelPersonAdapter extends BaseAdapter {

    public Context context;
    public List<ContactPersonInfo> personList;
    public OnItemClickListener listener;

    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    public ImageSize imageSize;
    public SelPersonInfo selPersonInfo;

    /**
     * The avatar width and height come from integer resources and are stored in imageSize; the
     * person list is loaded here only when a source is given.
     */
    public SelPersonAdapter(Context context, SelPersonInfo selPersonInfo) {
        super();
        this.context = context;
        this.selPersonInfo = selPersonInfo;


        // 初始化图片尺寸
        int width = this.context.getResources()
                .getInteger(R.integer.avatar_width);
        int height = this.context.getResources().getInteger(
                R.integer.avatar_height);
        imageSize = new ImageSize(width, height);
        if (selPersonInfo != null) {
            selPersonInfo.updateData(true);
            reloadData();
        }
    }

    @Override
    public int getCount() {
        return personList.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return personList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder2 holder2;
        // Rows are recycled: a row is inflated only when there is no convertView, and its holder
        // is kept in the view tag so later binds skip the findViewById lookups.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(com.elnoren.study.contacts.R.layout.item_sel_search_person, null);
            holder2 = new ItemViewHolder2(convertView);
            convertView.setTag(holder2);
        } else {
            holder2 = (ItemViewHolder2) convertView.getTag();
        }

        // title
        final Object data = getItem(position);

        // personList can hold null entries among the persons without a puid; instanceof is false
        // for null, so those rows skip avatar loading.
        if (data instanceof ContactPersonInfo) {
            ContactPersonInfo contactPersonInfo = (ContactPersonInfo) data;
            String avatar = contactPersonInfo.getPic();
            com.gartetor.util.ImageLoader2.loadImage(context, avatar, holder2.avatarView, R.drawable.icon_user_head_portrait);
        }

        if (null != holder2.deleteView) {
            // The listener is set again on every bind, so a recycled row reports the person at its
            // current position rather than the one it first showed.
            holder2.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0);
                    if (null != listener) {
                        listener.onItemClick(data);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        return convertView;

    }

    @Override
    public void notifyDataSetChanged() {
        selPersonInfo.updateData(true);
        reloadData();
        super.notifyDataSetChanged();
    }

    public final void reloadData() {
        // Each call replaces personList with a newly built sorted and deduplicated list.
        List<ContactPersonInfo> datas = selPersonInfo.getPersonList(11);
        personList = sortAndDeduplicate(datas);
    }

    /**
     * 给好友排序 ，并去重
     */
    public final List<ContactPersonInfo> sortAndDeduplicate(List<ContactPersonInfo> orderList) {
        // The TreeSet orders by natural string order of puid and treats equal puids as one entry;
        // add keeps the first person seen with a given puid and ignores later ones.
        Set<ContactPersonInfo> resultSet = new TreeSet<>(new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                // Only persons with a puid are put into this set.
                return o1.getPuid().compareTo(o2.getPuid());
            }
        });
        List<ContactPersonInfo> noPuidList = new ArrayList<>();
        for (ContactPersonInfo person : orderList) {
            if (person == null || TextUtils.isEmpty(person.getPuid())) {
                noPuidList.add(person);
            } else {
                resultSet.add(person);
            }
        }
        // Persons with a puid come first in ascending puid order, then null entries and persons
        // with an empty puid in their original order. Example: puids b, a, b, empty gives a, the
        // first b, then the empty one.
        List<ContactPersonInfo> resultList = new ArrayList<>(resultSet);
        resultList.addAll(noPuidList);
        return resultList;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the item of the row whose delete control was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Object object);
    }

    /**
     * Holds one row's views; findViewById gives null for a view missing from the layout, which
     * getView checks before wiring deleteView.
     */
    public static class ItemViewHolder2 {

        public View itemView;

        public CircleImageView avatarView;
        public CircleImageView tagView;
        public LinearLayout deleteView;

        public ItemViewHolder2(View itemView) {
            this.itemView = itemView;
            avatarView = (CircleImageView) itemView.findViewById(com.elnoren.study.contacts.R.id.ivAvatar);
            tagView = (CircleImageView) itemView.findViewById(com.elnoren.study.contacts.R.id.ivTag);
            deleteView = (LinearLayout) itemView.findViewById(com.elnoren.study.contacts.R.id.ivDelete);
        }
    }
}
