/*
 * Contract with two methods that each hand a View to the implementer.
 */
package app.view;

import android.view.View;

public interface EmptyViewHost {
	public void setEmptyView(View view);
	public void setEmptyViewInternal(View view);
}
