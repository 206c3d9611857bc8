/*
 * Runs the file picker screen: two hub fragments sit in a ViewFlipper, child 0 browsing by
 * category and the other by folder path, while a shared FilesViewModel holds the options from the
 * intent and the chosen files. The selection's LiveData drives the title count and whether OK is
 * enabled. OK packs the chosen uris into the result and finishes. Back first pops the shown hub's
 * own page stack and only then leaves.
 */
package com.elnoren.files;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The file picker FilesIntents starts: files by category or by folder path, chosen files
 * counted in the title; OK hands their uris back as a Result under FilesIntents.EXTRA_RESULT.
 */
public class FilesActivity extends AppCompatActivity {
    public FilesViewModel filesViewModel;
    public ViewFlipper flipper;
    public TextView leftAction;
    public TextView titleView;
    public TextView rightAction;
    public TextView switchView;
    public FilesHubFragment categoryHub;
    public PathFileHubFragment pathHub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_files_activity_files);
        filesViewModel = new ViewModelProvider(this).get(FilesViewModel.class);
        // A missing options extra leaves the view model with default SelectOptions.
        filesViewModel.setSelectOptions(getIntent().getParcelableExtra(FilesIntents.EXTRA_OPTIONS));

        flipper = findViewById(R.id.vf_fragments);
        leftAction = findViewById(R.id.tv_left_action);
        titleView = findViewById(R.id.tv_title);
        rightAction = findViewById(R.id.tv_right_action);
        switchView = findViewById(R.id.tv_switch_category);
        leftAction.setOnClickListener(v -> onBackPressed());
        rightAction.setOnClickListener(v -> finishWithSelection());
        switchView.setOnClickListener(v -> showDisplayByDialog());

        categoryHub = new FilesHubFragment();
        pathHub = PathFileHubFragment.newInstance();
        // commitNow attaches both hubs at once; the next step uses the category hub's child
        // fragment manager, which throws if the hub is not attached yet.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment, categoryHub)
                .add(R.id.fragment1, pathHub)
                .commitNow();
        // The category page becomes the first back stack entry of its hub, so hasPrevious stays
        // false and back from it closes the screen.
        categoryHub.onFragmentSwitched(CategoryFragment.newInstance(), false, true);
        filesViewModel.getSelectedFiles().observe(this, files -> updateTitle(files));
        updateBackButton();
    }

    public FilesViewModel getFilesViewModel() {
        return filesViewModel;
    }

    public FilesHubFragment currentHub() {
        return flipper.getDisplayedChild() == 0 ? categoryHub : pathHub;
    }

    public void onSubPageOpened() {
        updateBackButton();
    }

    public void onCategoryFragmentViewCreated() {
        updateBackButton();
    }

    public void updateBackButton() {
        // Shows Back while the shown hub has a page below its top one, Cancel otherwise.
        leftAction.setText(currentHub().hasPrevious() ? R.string.back : R.string.cancel);
    }

    public void updateTitle(List<UriFile> files) {
        int count = files == null ? 0 : files.size();
        // With three files chosen the title gains " (3)" and OK is enabled; with none there is no
        // suffix and OK is disabled.
        titleView.setText(getString(R.string.cx_files_fragment_file_list_title) + (count > 0 ? " (" + count + ")" : ""));
        rightAction.setEnabled(count > 0);
    }

    public void showDisplayByDialog() {
        DisplayByDialogFragment dialog = DisplayByDialogFragment.newInstance(DisplayByDialogFragment.Params.create(flipper.getDisplayedChild()));
        dialog.setListener(position -> {
            // The dialog's position is the flipper child index, 0 for category.
            flipper.setDisplayedChild(position);
            switchView.setText(position == 0 ? R.string.cx_files_display_by_category : R.string.cx_files_display_by_file_path);
            updateBackButton();
        });
        dialog.show(getSupportFragmentManager(), "display_by");
    }

    public void finishWithSelection() {
        ArrayList<Uri> uris = new ArrayList<>();
        // The list is never null: the view model starts it empty and only replaces it with new
        // lists.
        for (UriFile file : filesViewModel.getSelectedFiles().getValue()) {
            uris.add(file.getUri());
        }
        Intent data = new Intent();
        data.putExtra(FilesIntents.EXTRA_RESULT, new Result(uris));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (currentHub().onBackPressed()) {
            updateBackButton();
            return;
        }
        super.onBackPressed();
    }
}
