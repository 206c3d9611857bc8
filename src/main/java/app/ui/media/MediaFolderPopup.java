/*
 * Popup list of media folders, each shown as its name and count, with a check image on the
 * selected row. setupAdapter finds the list view and attaches an inline adapter.
 * setupItemClickListener uses that list view, so setupAdapter must run first. Picking a row
 * records selectedIndex and passes the chosen folder to the listener.
 */
package app.ui.media;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.torsavel.mobile.R;
import com.torsavel.mobile.ui.activity.PhotosListActivity;
import com.torsavel.mobile.ui.adapter.utils.BaseListAdapter;
import com.torsavel.mobile.ui.adapter.utils.BaseListPopup;
import com.torsavel.mobile.ui.adapter.utils.ViewHolder;

import model.MediaFolder;

import java.util.List;

public class MediaFolderPopup extends BaseListPopup<MediaFolder> {

	/**
	 * Index of the row whose check image is shown; it starts at 0, so the first folder is marked
	 * until another is picked.
	 */
	public int selectedIndex;
	public PopupListener listener;
	public ListView listView;

	public MediaFolderPopup(int width, int height, List<MediaFolder> data,
			View container) {
		super(container, width, height, true, data);
	}

	@Override
	public void bindData(Object... data) {
	}

	@Override
	public void setupItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (listener != null) {
					// Set only when a listener exists; the adapter is not notified here, so the
					// check image moves only when rows next bind.
					selectedIndex = position;
					MediaFolderPopup.PopupListener listener = MediaFolderPopup.this.listener;
					MediaFolder m = items.get(position);
					((PhotosListActivity) listener).onFolderSelected(m);
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
	}

	@Override
	public void setupAdapter() {
		listView = (ListView) findViewById(R.id.list_photo_dir);
		BaseListAdapter adapter = new BaseListAdapter(context, items,
				R.layout.item_photo_popup) {

			@Override
			public void bindItem(ViewHolder holder, Object t) {
				MediaFolder folder = (MediaFolder) t;
				// For example, a folder named Camera holding 12 items shows Camera(12).
				String countName = folder.name + "(" + folder.count + ")";
				holder.setText(R.id.item_popup_textView, countName);

				if (selectedIndex == holder.getPosition()) {
					holder.getView(R.id.item_popup_imageView)
							.setVisibility(View.VISIBLE);
				} else {
					holder.getView(R.id.item_popup_imageView)
							.setVisibility(View.GONE);
				}
			}
		};
		listView.setAdapter(adapter);

	}

	public void setListener(PopupListener listener) {
		this.listener = listener;
	}

	public interface PopupListener {
		void onFolderSelected(MediaFolder folderData);
	}
}
