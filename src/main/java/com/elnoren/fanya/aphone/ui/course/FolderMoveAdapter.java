/*
 * Lists candidate target folders for a move, greying folders that cannot be chosen and showing a
 * next button on folders that can be opened further. The folder list, current and parent folder
 * ids and mode are fixed at construction; setResources supplies the items being moved and switches
 * which rules bindHolder applies. Each row converts its Resource to FolderInfo through
 * ResourceClassBridge and compares its cfid with the stored ids and with the moved items. Pressing
 * next hands the row's folder to the FolderSelectListener when one is set.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class FolderMoveAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public List<Resource> folders;
	public List<Resource> resources;
	/**
	 * Compared with each row's cfid; a matching row is greyed in the other modes.
	 */
	public long currentFolderId;
	public long parentFolderId;
	public FolderSelectListener listener;
	/**
	 * 8744 is the value MoveCourseLauncher sends; in that mode every folder name stays dark.
	 */
	public int mode;
	/**
	 * Derived in setResources, so it only stays in step with resources when that method is used.
	 */
	public boolean hasResources;
	
	public FolderMoveAdapter(Context context, List<Resource> folders, long parentFolderId, long currentFolderId, int mode) {
		this.context = context;
		this.folders = folders;
		inflater = LayoutInflater.from(context);
		this.currentFolderId = currentFolderId;
		this.parentFolderId = parentFolderId;
		this.mode = mode;
	}
	
	public void setResources(List<Resource> resources) {
		// A null or empty list makes hasResources false, so bindHolder uses the nothing-to-move
		// rules.
		hasResources = !CollectionUtils.isEmpty(resources);
		this.resources = resources;
	}
	
	public void setListener(FolderSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return CollectionUtils.isEmpty(folders) ? 0 : folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new FolderViewHolder();
			view = inflater.inflate(R.layout.move_data_folder_item_layout, null);
			holder.nameView = (TextView) view.findViewById(R.id.tvName);
			holder.nextButton = (Button) view.findViewById(R.id.btnNext);
			holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FolderViewHolder) view.getTag();
		}
		
		// getItem and folders.get return the same element; the Resource is passed as well because
		// its sub-resources decide the next button.
		FolderInfo folder = ResourceClassBridge.resourceToFolderInfo((Resource)getItem(position));
		bindHolder(holder, folder, folders.get(position));
		return view;
	}
	
	// Whether the selected resources contain a folder with the given id
	public final boolean containsFolder(long cfid) {
		// Scans in order and stops at the first resource with the fixed folder category id whose
		// cfid matches; a null or empty list gives false.
		boolean contains = false;
		if (!CollectionUtils.isEmpty(resources)) {
			for (int i = 0; i < resources.size(); i++) {
				Resource resource = resources.get(i);
				if (resource.getCataid().equalsIgnoreCase("100000017")) {
					if (ResourceClassBridge.resourceToFolderInfo(resource).getCfid() == cfid) {
						contains = true;
						break;
					}
				}
			}
		}
		return contains;
	}
	
	public final void bindHolder(FolderViewHolder holder, final FolderInfo folder,
			Resource resource) {
		// With nothing to move: outside mode 8744 the parent and current folders are greyed, and
		// next shows for any other folder that has sub-resources.
		if(!hasResources) {
			if (mode == 8744) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
			} else {
				if (folder.getCfid() == parentFolderId || currentFolderId == folder.getCfid()) {
					holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
				} else {
					holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
				}
			}
			
			if(!CollectionUtils.isEmpty(resource.getSubResource()) && currentFolderId != folder.getCfid()) {
				holder.nextButton.setVisibility(View.VISIBLE);
			} else {
				holder.nextButton.setVisibility(View.GONE);
			}
		} else {
			// With items to move: outside mode 8744 a folder is greyed when it is the current
			// folder, the parent folder or one of the moved folders.
			if (mode == 8744) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
			} else {
				if (currentFolderId != folder.getCfid() && parentFolderId != folder.getCfid() && !containsFolder(folder.getCfid())) {
					holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
				} else {
					holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
				}
			}
			
			// Next is hidden when the parent is among the moved folders, for cfid -1, for a folder
			// being moved, or when there are no sub-resources; moving folder 5 hides next on row
			// 5. Each check may run a full containsFolder scan.
			if (containsFolder(parentFolderId) || folder.getCfid() == -1 || containsFolder(folder.getCfid()) 
					 || CollectionUtils.isEmpty(resource.getSubResource())) {
				holder.nextButton.setVisibility(View.GONE);
			} else {
				holder.nextButton.setVisibility(View.VISIBLE);
			}
		}
		
		// A fresh listener on each bind makes a recycled button report its current row's folder;
		// listener is read at click time, so setListener may come after binding.
		holder.nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The instrumentation enter and exit calls bracket the click handling and stay
				// paired.
				NBSActionInstrumentation.onClickEventEnter(v);
				if(listener != null) {
					listener.onNextClick(folder);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		holder.nameView.setText(folder.getFolderName());
		
	}
	
	public static class FolderViewHolder {
		public TextView nameView;
		public Button nextButton;
		public ImageView iconView;
	}
	
	/**
	 * onNextClick receives the FolderInfo of the row whose next button was pressed.
	 */
	public interface FolderSelectListener {
		void onFolderChanged(FolderInfo folder);
		
		boolean onNextClick(FolderInfo folder);
		
		boolean onFolderClick(FolderInfo folder);
	}

}
