/*
 * Backs a checkable list of audio or video files. Each row shows an icon, the file name and its
 * size as formatted by formatSize. The check box is ticked when the file's absolute path appears
 * in the selectedFiles list. fileType 3 switches to the ic_video_file icon and the
 * checkbox_group_one_member background, and every other value, including the default 0, uses the
 * voice icon and checkbox_group_member. The file and selection lists are held by reference and
 * replaced through setFiles and setSelectedFiles, so changes show only after a refresh.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceFileAdapter extends BaseAdapter {
	private ArrayList<File> files;
	private Context context;
	private ArrayList<File> selectedFiles;
	private boolean checkable;
	/**
	 * Set only through the three-argument constructor; getView compares it against 3 on every
	 * bind.
	 */
	private int fileType = 0 ;

	public VoiceFileAdapter(ArrayList<File> listFile, Context context){
		this.files = listFile;
		this.context = context;
	}

	public VoiceFileAdapter(ArrayList<File> listFile, Context context,int fileType){
		this.files = listFile;
		this.context = context;
		this.fileType = fileType;
	}

	/**
	 * Uses 1024 steps and truncates the tenths digit instead of rounding. For example, 500 gives
	 * "500B", 1536 gives 1 KB with (512*10)/1024 = 5, so "1.5KB", and 3670016 gives 3 MB with
	 * (524288*10)/1048576 = 5, so "3.5MB". Negative sizes give a zero or negative quotient and
	 * fall through to the byte form.
	 */
	public String formatSize(long size){
		long b = size / 1024;
		if (b > 0 ){
			long m = size /(1024*1024);
			if (m > 0){
				long n = (size %(1024*1024)) * 10 / (1024*1024);
				return m+ "."+ n + "MB";
			}
			else {
				long k = (size %1024) * 10 / 1024 ;
				return b +"." +k+ "KB";
			}

		}
		else
			return size+ "B";
	}

	@Override
	public int getCount() {
		return files == null?0: files.size();
	}

	@Override
	public Object getItem(int position) {
		return files == null? null:files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder viewHolder = null;
		// New rows are inflated and cached in a holder; recycled rows reuse the holder from their
		// tag.
		if(convertView == null ){
			viewHolder = new FileViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_voice_file_item, null);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_selected);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.ivImage);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.lengthText = (TextView)convertView.findViewById(R.id.tv_length);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (FileViewHolder)convertView.getTag();
		}

		// The icon is set on every bind so that recycled rows match this adapter's fileType.
		if (fileType == 3) {
			viewHolder.icon.setBackgroundResource(R.drawable.ic_video_file);
		}else{
			viewHolder.icon.setBackgroundResource(R.drawable.ic_voice_note);
		}
		File file = files.get(position);
		if(file != null){
			String name = file.getName();
			// An empty name falls back to a fixed placeholder text.
			if(name != null && !TextUtils.isEmpty(name)){
				viewHolder.nameText.setText(name);
			}else{
				viewHolder.nameText.setText("未知");
			}
			viewHolder.lengthText.setText(formatSize(file.length()));
		}
		if (fileType == 3) {
			viewHolder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_group_one_member));
			// The checked state is set explicitly on each bind because a recycled check box keeps
			// the state of the row it showed before.
			if (isSelected(file)) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		}else{
			viewHolder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(com.gartetor.R.drawable.checkbox_group_member));
			if (isSelected(file)) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		}
		return convertView;
	}

	/**
	 * Returns the list this adapter holds, not a copy.
	 */
	public List<File> getFiles() {
		return files;
	}

	/**
	 * Null until setSelectedFiles is called.
	 */
	public ArrayList<File> getSelectedFiles() {
		return selectedFiles;
	}

	class FileViewHolder {
		public CheckBox checkBox;
		public ImageView icon;
		public TextView nameText;
		public TextView lengthText;
	}

	/**
	 * Compares absolute paths, so separate File objects for the same path count as selected. It
	 * scans the list in order and returns false for a null file or a null or empty selection.
	 */
	public boolean isSelected(File file){
		if(file == null || selectedFiles == null || selectedFiles.isEmpty()){
			return false;
		}
		for(File file1 : selectedFiles){
			if(file1.getAbsolutePath().equals(file.getAbsolutePath())){
				return true ;
			}
		}
		return false;
	}

	/**
	 * Stored by reference; isSelected reads it on each bind, so call notifyDataSetChanged after
	 * changing it.
	 */
	public void setSelectedFiles(ArrayList<File> selectedFile) {
		this.selectedFiles = selectedFile;
	}

	/**
	 * Replaces the list by reference; getCount treats null as no rows.
	 */
	public void setFiles(ArrayList<File> files){
		this.files = files;
	}
}
