/*
 * Binds function tiles, setting each tile's background, icon and title, and sends each tile's
 * click through MainFunctionClickListener. The first time the tile at position 1 binds, it also
 * captures that tile's CircleProgressView. The progress setters forward to that view and do
 * nothing before it is captured.
 */
package app.ui.media;

import android.content.Context;

import com.torsavel.mobile.R;
import com.torsavel.mobile.component.view.CircleProgressView;
import com.torsavel.mobile.ui.adapter.utils.BaseListAdapter;
import com.torsavel.mobile.ui.adapter.utils.ViewHolder;

import model.FuncItem;

import java.util.List;

public class MainFunctionAdapter extends BaseListAdapter {
	public FunctionListener listener;
	public CircleProgressView progressView;

	public MainFunctionAdapter(Context context, List data, int itemResId) {
		super(context.getApplicationContext(), data, itemResId);
	}

	public static FunctionListener getListener(MainFunctionAdapter adapter) {
		return adapter.listener;
	}

	@Override
	public void bindItem(ViewHolder holder, Object t) {
		FuncItem item = (FuncItem) t;

		// Captured only once; later binds of position 1, even in a recycled view, keep the first
		// reference.
		if (this.progressView == null && holder.getPosition() == 1) {
			this.progressView = (CircleProgressView) holder
					.getView(R.id.circleProgressbar);
		}

		// Focused items get the focus background; the drawable is set on every bind, so a recycled
		// view does not keep the other state.
		holder.setImageResource(R.id.item_bg_imageView,
				item.focused ? R.drawable.function_item_bg_focus
						: R.drawable.function_item_bg);

		holder.setImageResource(R.id.item_function_imageView,
				item.iconRes);

		holder.setText(R.id.item_function_textView, item.title);

		holder.getConvertView().setOnClickListener(
				new MainFunctionClickListener(this, item));
	}

	public void setListener(FunctionListener listener) {
		this.listener = listener;
	}

	public void setProgressVisibility(int visible) {
		if (this.progressView != null)
			this.progressView.setVisibility(visible);
	}

	public void setMaxProgress(int progress) {
		if (this.progressView != null)
			this.progressView.setMaxProgress(progress);
	}

	public void setProgress(int progress) {
		if (this.progressView != null)
			this.progressView.setProgress(progress);
	}

	public interface FunctionListener {

	}
}
