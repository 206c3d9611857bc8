/*
 * Forwards a click on a function tile to the adapter's listener, read at click time, passing the
 * tile's FuncItem; nothing happens if no listener is set.
 */
package app.ui.media;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.ui.activity.MainActivityNew;

import model.FuncItem;

@NBSInstrumented
public class MainFunctionClickListener implements View.OnClickListener {

	public final MainFunctionAdapter adapter;
	public final FuncItem item;

	public MainFunctionClickListener(MainFunctionAdapter adapter, FuncItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// FunctionListener declares no methods, so the listener must be a MainActivityNew for the
		// cast that reaches onFuncModeClick.
		if (MainFunctionAdapter.getListener(adapter) != null) {
			MainFunctionAdapter.FunctionListener listener = MainFunctionAdapter.getListener(adapter);
			((MainActivityNew) listener).onFuncModeClick(this.item);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

}
