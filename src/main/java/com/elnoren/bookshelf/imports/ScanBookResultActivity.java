/*
 * Lists the files a scan found, grouped by folder, and lets the user tick files not yet imported
 * and import them onto the bookshelf in the background. onCreate reads the scan type and a
 * serialized map whose "data" entry holds the groups. renderFiles then builds one group view per
 * entry and one row per child, recording each row's holder in itemViews. Tapping a row toggles it
 * in selectedFiles, and the import button starts a BookImportTask over that set. The task reports
 * back through ImportTaskListener, which counts results, restyles the matching rows and finally
 * clears the selection.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.core.DefaultActivity;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.zenvario.DeviceIdentity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 扫描结果
 */
@NBSInstrumented
public class ScanBookResultActivity extends DefaultActivity implements
		View.OnClickListener {
	/**
	 * Always two decimals with digit grouping; formatSize(1536) gives "1.50K".
	 */
	public static final DecimalFormat sizeFormat = new DecimalFormat(
			"#,##0.00");
	public List<ImportFileInfo> importFiles;
	public LinearLayout viewContainer;

	public Button importButton;
	public View blackLayer;
	public View importProgressView;
	public View waitView;
	public TextView importingText;
	/**
	 * Holds the holder of every row built by addFileItem; onUpdateProgress searches it for the
	 * rows whose file equals the one just reported.
	 */
	public Set<ScanItemHolder> itemViews;

	/**
	 * Files the user has ticked; startImport hands this set to the import task, and onPostExecute
	 * clears it.
	 */
	public Set<ImportFileInfo> selectedFiles;

	public BookImportTask importTask;

	public ShelfDao bookshelfDao;
	public BookDao bookDao;

	/**
	 * A value of 0 means selectable import mode, with checkboxes and the import button; any other
	 * value shows a forward arrow on each row instead. It defaults to 0 when the intent carries no
	 * extra.
	 */
	public int scanType;

	public LayoutInflater layoutInflater;
	public View emptyFolderView;

	/**
	 * Device identifier computed when the activity instance is created and passed to every import
	 * task.
	 */
	public String userKey = DeviceIdentity.getUniqueIdString();

	public ImageView backButton;

	public NBSTraceUnit traceUnit;

	// ===========================================override

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_book_scan_result);

		bookshelfDao = new WidgetShelfDao(this);
		bookDao = new SqliteBookDao(this);
		layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both sets must exist before renderFiles runs, because addFileItem adds each row's holder
		// to itemViews.
		selectedFiles = new HashSet<ImportFileInfo>();
		itemViews = new HashSet<ScanItemHolder>();

		initViews();

		scanType = getIntent().getIntExtra("scanType", 0);
		@SuppressWarnings("unchecked")
		HashMap<String, Object> extraMap = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("files");
		// If the map extra is absent, the wait indicator stays visible and no rows are built; if
		// the list is null or empty, the empty-folder view is shown instead of groups.
		if (extraMap != null) {
			importFiles = (List<ImportFileInfo>) extraMap.get("data");
			if (importFiles != null && importFiles.size() > 0) {
				renderFiles();
			} else {
				emptyFolderView.setVisibility(View.VISIBLE);
			}
			waitView.setVisibility(View.GONE);
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
	    NBSActionInstrumentation.onClickEventEnter(v);
		int vId = v.getId();
		// Row clicks carry the ScanItemHolder that addFileItem stored as the view's tag.
		if (vId == R.id.vChild) {
			ScanItemHolder holder = (ScanItemHolder) v.getTag();
			// 是图书或者语音 直接点击打开
			if (scanType == UploadFileInfo.bookType
					|| scanType == UploadFileInfo.audioType) {
				onFileClicked(holder.file);
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			// 已经导入的不能再导入
			if (holder.file.isImported()) {
				NBSActionInstrumentation.onClickEventExit();
				return;
			}

			// Each tap on a row not yet imported flips its membership in the set and mirrors it on
			// the checkbox.
			if (selectedFiles.contains(holder.file)) {
				selectedFiles.remove(holder.file);
				holder.checkBox.setChecked(false);
			} else {
				selectedFiles.add(holder.file);
				holder.checkBox.setChecked(true);
			}

			// The button appears only in scan type 0 and shows the current count, e.g. three
			// ticked files format import_to_bookshelf with 3; it is hidden once the count drops
			// back to 0.
			if (selectedFiles.size() > 0) {
				if (scanType == 0) {
					importButton.setVisibility(View.VISIBLE);
					importButton.setText(getString(R.string.import_to_bookshelf,
							selectedFiles.size()));
				}
			} else {
				importButton.setVisibility(View.GONE);
			}
		} else if (vId == R.id.btnImport) {
			// Importing needs at least one ticked file; otherwise a toast asks the user to select
			// one.
			if (selectedFiles.size() > 0) {
				startImport();
			} else {
				CxToast.makeText(getApplicationContext(),
						R.string.import_please_select_file).show();
			}

		} else if (vId == R.id.btnBack) {
			finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回文件大小文本
	 */
	public final String formatSize(long size) {
		// Divides by 1024 until the value is below 1024 or the unit reaches T. For example,
		// 1,572,864 becomes 1536 and then 1.5, so the result is "1.50M". A size of 2048 T stays in
		// T as "2,048.00T".
		String[] measure = { "B", "K", "M", "G", "T" };
		float ssize = size;
		int index = 0;
		while (index < 4) {
			if (ssize < 1024) {
				break;
			}
			ssize /= 1024;
			index++;
		}
		return sizeFormat.format(ssize) + measure[index];
	}

	// ===========================================event

	public void onFileClicked(ImportFileInfo file) {
	};

	// ===========================================method

	public final void startImport() {
		// An earlier task that is still running is cancelled before the field is replaced by the
		// new one.
		if (importTask != null && !importTask.isCancelled()) {
			importTask.cancel(true);
		}
		// The DAOs, the selection, the listener and the device id are all set before execute
		// starts the background work.
		importTask = new BookImportTask(this);
		importTask.setBookDao(bookDao);
		importTask.setShelfDao(bookshelfDao);
		importTask.setSelectedFiles(selectedFiles);
		importTask.setListener(new ImportTaskListener());
		importTask.setUniqueId(userKey);
		importTask.execute(new Void[] {});
	}

	public final void addFileItem(ViewGroup parentView, ImportFileInfo file) {
		ScanItemHolder itemHolder = new ScanItemHolder();
		View itemView = layoutInflater.inflate(R.layout.add_book_scan_item,
				null);
		itemHolder.nameView = (TextView) view(itemView,
				R.id.tvFileName);
		itemHolder.sizeView = (TextView) view(itemView,
				R.id.tvFileSize);
		itemHolder.checkBox = (CheckBox) view(itemView,
				R.id.cbSelector);
		itemHolder.divider = view(itemView, R.id.ivDivider);
		itemHolder.stateView = (TextView) view(itemView,
				R.id.tvState);
		itemHolder.arrowView = (ImageView) view(itemView,
				R.id.ivNext);
		itemHolder.itemView = itemView;
		itemHolder.file = file;

		// 添加事件
		itemView.setOnClickListener(this);
		itemView.setTag(itemHolder);

		// The size is appended to the name, e.g. a file of 1,572,864 bytes named a.pdf shows
		// "a.pdf  (1.50M)".
		String sizeText = String.format("  (%s)", formatSize(file.length()));
		itemHolder.nameView.setText(file.getName() + sizeText);
		// Only rows after an existing child get a visible divider; the first row of a group uses
		// INVISIBLE rather than GONE, so its space is kept.
		if (parentView.getChildCount() > 0) {
			itemHolder.divider.setVisibility(View.VISIBLE);
		} else {
			itemHolder.divider.setVisibility(View.INVISIBLE);
		}
		// In import mode, an imported file shows the state label in place of the checkbox; other
		// scan types show only the arrow.
		if (scanType == 0) {
			if (file.isImported()) {
				itemHolder.stateView.setVisibility(View.VISIBLE);
				itemHolder.checkBox.setVisibility(View.INVISIBLE);
			} else {
				itemHolder.stateView.setVisibility(View.INVISIBLE);
				itemHolder.checkBox.setVisibility(View.VISIBLE);
			}
		} else {
			itemHolder.arrowView.setVisibility(View.VISIBLE);
			itemHolder.checkBox.setVisibility(View.INVISIBLE);
			itemHolder.stateView.setVisibility(View.INVISIBLE);
		}

		// The row is added both to the on-screen group and to itemViews, so later progress updates
		// can find it.
		parentView.addView(itemView);
		itemViews.add(itemHolder);
	}

	public final void addFileGroup(ImportFileInfo group) {
		// Inflating against viewContainer without attaching applies that parent's layout params;
		// the group is then attached explicitly below, and its child rows go into the inner
		// container.
		LinearLayout groupView = (LinearLayout) layoutInflater.inflate(
				R.layout.add_book_scan_group, viewContainer, false);
		LinearLayout groupContainer = (LinearLayout) view(groupView,
				R.id.groupContianer);
		// 显示文件夹名称
		TextView groupTitle = (TextView) groupView
				.findViewById(R.id.tvGroupTitle);
		groupTitle.setText(group.getName());
		viewContainer.addView(groupView);
		// 添加子文件项目
		for (ImportFileInfo child : group.getChilds()) {
			addFileItem(groupContainer, child);
		}
	}

	public final void initViews() {
		importButton = (Button) view(R.id.btnImport);
		backButton = (ImageView) view(R.id.btnBack);
		viewContainer = (LinearLayout) view(R.id.viewContainer);
		blackLayer = view(R.id.vBlackLayer);
		importProgressView = view(R.id.vImportPorgress);
		importingText = (TextView) view(R.id.tvImporting);
		importButton = (Button) view(R.id.btnImport);
		waitView = view(R.id.pbWait);
		emptyFolderView = view(R.id.vEmptyFolder);
		// Only the back and import buttons are wired here; each file row gets its own click
		// listener in addFileItem.
		backButton.setOnClickListener(this);
		importButton.setOnClickListener(this);
	}

	public void renderFiles() {
		// Existing groups are removed first, so rendering again does not duplicate them.
		viewContainer.removeAllViews();
		for (ImportFileInfo importFileInfo : importFiles) {
			addFileGroup(importFileInfo);
		}
	}

	/**
	 * 淡入淡出动画
	 */
	public final void fadeView(final View view, boolean show) {
		// Each branch animates only when the visibility would actually change, so repeated calls
		// with the same flag do nothing.
		if (show) {
			if (view.getVisibility() != View.VISIBLE) {
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(400);
				fadeIn.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// Visibility is set to VISIBLE as the fade-in starts, so the view is drawn
						// throughout the animation.
						view.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				view.startAnimation(fadeIn);
			}
		} else {
			if (view.getVisibility() == View.VISIBLE) {
				AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
				fadeOut.setDuration(400);
				fadeOut.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						view.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				view.startAnimation(fadeOut);
			}
		}
	}

	public final void slideView(final View view, boolean show, int direction) {
		if (show) {
			if (view.getVisibility() != View.VISIBLE) {
				// Offsets are measured in multiples of the view's own height, so a direction of 1
				// starts the view one full height below its place and moves it up into position.
				TranslateAnimation slideIn = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, direction,
						Animation.RELATIVE_TO_SELF, 0f);
				slideIn.setDuration(400);
				slideIn.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						view.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
				view.startAnimation(slideIn);
			}
		} else {
			if (view.getVisibility() == View.VISIBLE) {
				TranslateAnimation slideOut = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, direction);
				slideOut.setDuration(400);
				slideOut.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// GONE is applied only when the slide-out ends, so the view stays drawn
						// while it moves from its place to direction times its height.
						view.setVisibility(View.GONE);
					}
				});
				view.startAnimation(slideOut);
			}
		}
	}

	// ===========================================inner class

	public class ImportTaskListener implements TaskCallback {

		/**
		 * startImport builds a fresh listener for each task, so both counters start at zero for
		 * every import run.
		 */
		public int importedCount;
		public int failedCount;

		@Override
		public void onPreExecute() {
			TaskCallback.super.onPreExecute();
			fadeView(blackLayer, true);
			slideView(importProgressView, true, 1);
		}

		@Override
		public void onPostExecute(Object result) {
			TaskCallback.super.onPostExecute(result);
			fadeView(blackLayer, false);
			slideView(importProgressView, false, 1);
			// The toast reports the success count; the selection is then cleared and the button
			// label is reset to a count of 0.
			CxToast.makeText(
					getApplicationContext(),
					getString(R.string.import_success_import_books,
							importedCount)).show();
			selectedFiles.clear();
			importButton.setText(getString(R.string.import_to_bookshelf, 0));
		}

		@Override
		public void onUpdateProgress(Object data) {
			TaskCallback.super.onUpdateProgress(data);

			// A null update is ignored; each non-null update is one finished file. For example,
			// with 5 selected, 2 imported and 1 failed, the button shows 5 - 2 - 1 = 2 remaining.
			if (data != null) {
				// 标记成功或者失败
				ImportFileInfo file = (ImportFileInfo) data;
				if (file.isImported()) {
					importedCount++;
				} else {
					failedCount++;
					CxToast.makeText(
							getApplicationContext(),
							getString(R.string.import_fail, file.getName()))
							.show();
				}
				importingText.setText(getString(
						R.string.importing_file_progress, file.getName(),
						importedCount, selectedFiles.size()));
				importButton.setText(getString(R.string.import_to_bookshelf,
						selectedFiles.size() - importedCount - failedCount));

				// 处理UI
				for (ScanItemHolder holder : itemViews) {
					// Rows are matched through equals. A successful import swaps the checkbox for
					// the state label, while a failure leaves the checkbox visible but unchecked.
					if (holder.file.equals(file)) {
						if (holder.file.isImported()) {
							holder.stateView.setVisibility(View.VISIBLE);
							holder.checkBox.setVisibility(View.INVISIBLE);
						} else {
							holder.stateView.setVisibility(View.INVISIBLE);
							holder.checkBox.setVisibility(View.VISIBLE);
							holder.checkBox.setChecked(false);
						}
					}
				}
			}
		}
	}

	/**
	 * One holder exists per row and is stored as the row's tag, so onClick and onUpdateProgress
	 * can reach the row's file, checkbox and state label.
	 */
	public class ScanItemHolder {
		public View itemView;
		public View divider;
		public TextView nameView;
		public TextView sizeView;
		public TextView stateView;
		public CheckBox checkBox;
		public ImageView arrowView;

		public ImportFileInfo file;
	}
}
