/*
 * Binds RSS channel records to list rows, showing the name, a logo read from the local cache, an
 * owner line for channel 3 and an add/remove button. Channels that convert to a Resource are
 * checked against the ResourceManager root and saved through a folder picker. Other channels use
 * addState 2 to mean subscribed, and a click toggles it: removal goes through SubscriptionDb, and
 * adding goes through a folder dialog and then AddChannelTask, with an optional
 * SubscriptionListener told of each change. notifyDataSetChanged is held back while scrolling and
 * replayed once by setScrolling(false).
 */
package com.elnoren.mobile.contentcenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderChooser;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceFolderDialog;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ui.FolderMoveDialog;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskCallback;
import com.gartetor.ui.BaseListAdapter;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import resource.cache.CacheFileUtil;
import app.rss.AddChannelTask;
import app.favorite.RssPrefs;
import app.favorite.SubscriptionDb;

public class RssChannelAdapter extends BaseListAdapter<RssChannelInfo> {
	
	/**
	 * Shared loader used to read cached logos synchronously while a row is bound.
	 */
	public SSImageLoader imageLoader = SSImageLoader.getInstance();
	
	public class ViewHolder {   
	    public ImageView logo;
	    public TextView nameView;
	    public android.widget.ImageButton addButton;
	    public TextView addedText;
	    public TextView ownerText;

	}
	
	/**
	 * When true, getView inflates a fresh row every time instead of reusing convertView.
	 */
	public boolean added = false;
	/**
	 * Only 3 turns on the logo and owner display in getView.
	 */
	public int channel = 0;
	public boolean scrolling = false;
	/**
	 * Records a refresh requested during scrolling so setScrolling(false) can run it once.
	 */
	public boolean dataChangedWhileScrolling = false;
	public int layoutId;
	public SubscriptionListener subscriptionListener;
	/**
	 * May be null; unsubscribing then skips the database removal and its toast, but the state,
	 * icon and listener are still updated.
	 */
	public SubscriptionDb collectionsDao;

	public RssChannelAdapter(Context context, List<RssChannelInfo> list,
							 int layoutId) {
		super(context, list);
		this.layoutId = layoutId;
	}
	
	public RssChannelAdapter(Context context, List<RssChannelInfo> list){
		this(context, list, R.layout.rss_channel_list_item);
	}
	
	public void setAdded(boolean added) {
		this.added = added;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setCollectionsDao(SubscriptionDb collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	/**
	 * Passing null clears the image, so a recycled row never keeps another channel's logo.
	 */
	public final void setCoverBitmap(final ViewHolder holder, Bitmap bitmap) {
		if (bitmap != null) {
			holder.logo.setImageBitmap(bitmap);
		} else {
			holder.logo.setImageBitmap(null);
		}
    }

	/**
	 * Stopping with a pending change calls notifyDataSetChanged, which now reaches the superclass
	 * and resets the flag; starting to scroll only sets the field.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		if (!scrolling && dataChangedWhileScrolling) {
			notifyDataSetChanged();
		}
	}

	public void setSubscriptionListener(SubscriptionListener listener) {
		this.subscriptionListener = listener;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		// isAdded forces a new inflation even when a recycled view is offered.
		if (convertView == null || isAdded()) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.ivRssChannelLogo);
	        holder.nameView = (TextView) convertView.findViewById(R.id.tvRssChannelName);
	        holder.addButton = (ImageButton) convertView.findViewById(R.id.ibtnRssChannelAdd);
	        holder.addedText = (TextView) convertView.findViewById(R.id.tvRssChannelAdded);
	        holder.ownerText = (TextView) convertView.findViewById(R.id.tvVideoOwner);
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
        final RssChannelInfo info = dataList.get(pos);
        // The cache path is derived from the image URL and read on the calling thread during
        // binding.
        String cachePath = CacheFileUtil.getImagePath(info.getImgUrl());
		final Bitmap bm = imageLoader.loadLocalImageSync(cachePath);
		holder.nameView.setText(info.getChannel());
		if (channel == 3) {
			holder.logo.setBackgroundResource(com.gartetor.R.drawable.default_cover_bg);
			setCoverBitmap(holder, bm);
	        // Made visible first because a recycled row may have been hidden by an earlier empty
	        // owner.
	        holder.ownerText.setVisibility(View.VISIBLE);
			if (StringUtils2.isEmpty(info.getVideoOwner())) {
		        holder.ownerText.setVisibility(View.GONE);
			} else {
				holder.ownerText.setText(info.getVideoOwner() + "");
			}
		} 
		
		final Resource resource = ResourceClassBridge.channelInfoToResource(info);
		if (resource != null) {  // 资源库内容
			ResourceManager rm = ResourceManager.getInstanceFor(context);
			// Saved means found under the root by category id and key; the button then shows the
			// unadd icon, and the added label stays hidden in both cases.
			boolean existed = rm.findInRoot(resource.getCataid(), resource.getKey()) != null;
			if (existed) {
				holder.addButton.setImageResource(R.drawable.channel_btn_unadd);
				holder.addedText.setVisibility(View.GONE);
			} else {
				holder.addedText.setVisibility(View.GONE);
				holder.addButton.setImageResource(R.drawable.channel_btn_add);
			}
		} else {
			// add state 2 means the channel is subscribed
			if (info.getAddState() == 2) {
				holder.addButton.setImageResource(R.drawable.channel_btn_unadd);
				holder.addedText.setVisibility(View.GONE);
			} else {
				holder.addedText.setVisibility(View.GONE);
				holder.addButton.setImageResource(R.drawable.channel_btn_add);
			}
		}
		final ImageButton addButton = holder.addButton;
        // A new listener is set on every bind, so a recycled button acts on the channel it now
        // shows.
        addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (resource != null) {
					// A click on a resource-backed channel always resets the state to 0, shows the
					// add icon and opens the folder picker.
					info.setAddState(0);
					addButton.setImageResource(R.drawable.channel_btn_add);
					ResourceActions.pickFolderAndAddDefault(context, resource, new ResourceActions.CopyCallback() {

						@Override
						public void onStart() {
							info.setAddState(0);
							addButton.setImageResource(R.drawable.channel_btn_add);
						}
						
						@Override
						public void onResult(Result result) {
							// Assumes context is an Activity, and skips the toast when that
							// activity is finishing.
							if (!((Activity) context).isFinishing()) {
								CxToast.makeText(context, result.getMessage()).show();
							}
						}
					});
				} else {
					if (info.getAddState() == 2) {
						info.setAddState(0);
						addButton.setImageResource(R.drawable.channel_btn_add);
						if (collectionsDao != null) {
							// Removal is keyed by the channel uuid plus the current account's fid
							// and uid.
							collectionsDao.removeSubscription(info.getUuid(), AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid());
							if (context != null) {
								CxToast.makeText(context, R.string.cancel_subscription).show();
							}
						}
						if (subscriptionListener != null) {
							subscriptionListener.onChannelRemoved(info);
						}
					} else {
						// Not subscribed yet: the icon only changes after a folder is chosen in
						// this dialog.
						ResourceFolderDialog dialog = new ResourceFolderDialog(context);
						dialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {

							@Override
							public void onFolderSelected(final long parentId, Resource resource) {
								// The state and icon flip before the task finishes; the toast and
								// onChannelAdded, with the chosen parentId, come in onPostExecute.
								info.setAddState(2);
								addButton.setImageResource(R.drawable.channel_btn_unadd);
								AddChannelTask task = new AddChannelTask(context, collectionsDao);
								task.setCallback(new TaskCallback() {

									@Override
									public void onPostExecute(Object result) {
										if (context != null) {
											CxToast.makeText(context, R.string.add_subscription_success).show();
										}
										if (subscriptionListener != null) {
											subscriptionListener.onChannelAdded(info, parentId);
										}
									}
									
								});
								task.execute(new RssChannelInfo[]{info});
							}
						});
						dialog.showRoot();
					}
					// Stamped on every non-resource click, in both branches, before the folder
					// dialog's outcome is known.
					RssPrefs.setSubscriptionVersion(context, System.currentTimeMillis());
				}
				// Pairs with the enter call at the start of onClick.
				NBSActionInstrumentation.onClickEventExit();
			}
        	
        });
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// While scrolling, only the flag is set, so the list is not rebuilt mid-fling.
		if (!scrolling) {
			super.notifyDataSetChanged();
			dataChangedWhileScrolling = false;
		} else {
			dataChangedWhileScrolling = true;
		}
	}

	/**
	 * Does not notify; callers refresh when they are done adding.
	 */
	public void addChannel(RssChannelInfo channel) {
		dataList.add(channel);
	}

	public void clearChannels() {
		dataList.clear();
		notifyDataSetChanged();
	}

	public final void removeFromCollections(final Resource resource) {
		// The result toast shows only when context is an Activity that is not finishing; status 1
		// and other statuses show different toasts, the latter with the result's message.
		ResourceActions.deleteResource(context, resource, new ResourceActions.CopyCallback() {

			@Override
			public void onResult(Result result) {
				if (context instanceof Activity) {
					if (!((Activity) context).isFinishing()) {
						if (result.getStatus() == 1) {
							CxToast.makeText(context, "").show();
						} else {
							CxToast.makeText(context, result.getMessage()).show();
						}
					}
				}
			}

			@Override
			public void onStart() {
				
			}
		});
	}

	public int getChannel() {
		return channel;
	}

	public SubscriptionListener getSubscriptionListener() {
		return subscriptionListener;
	}

	public boolean isAdded() {
		return added;
	}

	public boolean isScrolling() {
		return scrolling;
	}
	
	public final void requestResource(final Resource resource, FolderChooser.FolderChooserCallback callback) {
		// Casts context, so the adapter must be built with an Activity to use this.
		Activity activity = (Activity) context;
		FolderChooser.openFolderChooser(activity, callback);
	}
	
	public final void showRemoveDialog(final Resource resource) {

		CustomerDialog confirmDialog = new CustomerDialog(context);
		String userPuid = "";
		String message = context.getString(R.string.something_xuexitong_isremoveclloction, userPuid);
		// The delete wording replaces the remove wording only when the category-id check passes
		// and the resource's author puid equals the signed-in account's puid.
		if (StringUtils3.isEqual(resource.getCataid(), "")
				&& StringUtils3.isEqual(ResourceClassBridge.getAuthorPuid(resource.getContent()),
						AccountManager.getInstance().getAccount().getPuid())) {
			message = context.getString(R.string.something_xuexitong_isdeleteclloction, userPuid);
		}

		confirmDialog.addMessage(message);
		confirmDialog.setNegativeButton(context.getString(R.string.something_xuexitong_cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface confirmDialog, int which) {
						// Cancel only closes the dialog; nothing is removed.
						confirmDialog.dismiss();
					}
				});

		confirmDialog.setPositiveButton(context.getString(R.string.something_xuexitong_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface confirmDialog, int which) {
						// Confirming hands off to removeFromCollections, which reports its own
						// result.
						removeFromCollections(resource);
					}
				});
		confirmDialog.show();
	}
	
	/**
	 * Told after a subscription toggle on a non-resource channel; onChannelAdded receives the
	 * parent folder id chosen in the dialog.
	 */
	public interface SubscriptionListener {
		void onChannelAdded(RssChannelInfo info, long parentId);
		void onChannelRemoved(RssChannelInfo info);
	}
}
