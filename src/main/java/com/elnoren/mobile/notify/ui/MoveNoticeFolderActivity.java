package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the folder that notices move to. The folder they are in ("folderId" extra) and, for one notice (put in
 * TempObjectCache under "noticeInfo" by the caller, who also takes it out), that notice's folder can't be
 * picked. The picked folder comes back as the "folder" extra with RESULT_OK.
 */
public class MoveNoticeFolderActivity extends BaseActivity implements MoveNoticeFolderAdapter.FolderClickListener {

    public CToolbar toolbar;
    public RecyclerView folderList;
    public MoveNoticeFolderAdapter adapter;
    public final List<Folders> folders = new ArrayList<>();
    public NoticeViewModel viewModel;
    public int folderId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_notice_folder);
        folderId = getIntent().getIntExtra("folderId", 0);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.move_notice_folder_title);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View actionView) {
                if (actionView == bar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        folderList = findViewById(R.id.rv_folders);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MoveNoticeFolderAdapter(this, folders);
        Object notice = TempObjectCache.getInstance().getObject("noticeInfo");
        if (notice instanceof NoticeInfo) {
            adapter.setNoticeInfo((NoticeInfo) notice);
        }
        adapter.setItemListener(this);
        folderList.setAdapter(adapter);
        viewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        viewModel.getFolders().observe(this, new Observer<List<Folders>>() {
            @Override
            public void onChanged(@Nullable List<Folders> list) {
                showFolders(list);
            }
        });
        viewModel.loadFolders();
    }

    public void showFolders(List<Folders> list) {
        folders.clear();
        if (list != null) {
            folders.addAll(list);
        }
        for (Folders folder : folders) {
            if (folder.getId() == folderId) {
                adapter.setSelectedFolder(folder);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFolderSelected(Folders folder) {
        Intent data = new Intent();
        data.putExtra("folder", folder);
        setResult(RESULT_OK, data);
        finish();
    }
}
