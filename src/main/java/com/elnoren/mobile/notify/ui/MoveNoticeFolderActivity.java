/*
 * Lists the user's notice folders so the user can pick a target. The view model loads them; the
 * observer copies them into the list the adapter shows and marks the folder whose id matches the
 * current one as selected. A tap returns that folder as a Parcelable extra with RESULT_OK and
 * closes the page.
 */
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
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the folder that the selected notices move to: the user's notice folders, the one they are
 * in ("folderId" extra) greyed out; the picked folder goes back as the "folder" extra.
 */
public class MoveNoticeFolderActivity extends BaseActivity {
    public int folderId;
    public List<Folders> folders = new ArrayList<>();
    public MoveNoticeFolderAdapter adapter;
    public NoticeViewModel viewModel;
    public View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_notice_folder);
        // Gives 0 when the extra is missing; then no folder is marked unless one has id 0.
        folderId = getIntent().getIntExtra("folderId", 0);
        findViewById(R.id.btn_move_folder_back).setOnClickListener(v -> finish());
        loadingView = findViewById(R.id.loading_view);
        RecyclerView folderList = findViewById(R.id.rv_move_folder);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MoveNoticeFolderAdapter(this, folders);
        adapter.setItemListener(new MoveNoticeFolderAdapter.FolderClickListener() {
            @Override
            public void onFolderSelected(Folders folder) {
                Intent data = new Intent();
                // Folders is Parcelable, so the whole folder goes back, not just its id.
                data.putExtra("folder", folder);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        folderList.setAdapter(adapter);
        viewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        viewModel.getFolders().observe(this, new Observer<List<Folders>>() {
            @Override
            public void onChanged(@Nullable List<Folders> list) {
                loadingView.setVisibility(View.GONE);
                // Clearing first means each answer replaces the list instead of adding to it; a
                // null answer leaves it empty.
                folders.clear();
                if (list != null) {
                    folders.addAll(list);
                    for (Folders folder : list) {
                        // Ids are compared directly; if several folders shared the id, the last
                        // one would end up marked.
                        if (folder.getId() == folderId) {
                            adapter.setSelectedFolder(folder);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The loading view stays until the first answer arrives, whether that answer is a list or
        // null.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadFolders();
    }
}
