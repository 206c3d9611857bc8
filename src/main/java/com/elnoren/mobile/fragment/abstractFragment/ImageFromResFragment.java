/*
 * Shows a drawable resource in an ImageView, using a layout that each subclass supplies.
 * withImageResource stores the resource id and a name in the arguments Bundle. onAttach reads the
 * name. onCreateView inflates the layout, binds the view with id imageView and makes this fragment
 * its click listener. onActivityCreated then sets the image, which relies on onCreateView having
 * run first. Each lifecycle override also wraps its super call in NBS session or trace calls under
 * the concrete class name.
 */
package com.elnoren.mobile.fragment.abstractFragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public abstract class ImageFromResFragment extends Fragment implements View.OnClickListener {

	/**
	 * The keys are shared by withImageResource and the lifecycle readers, so both sides must use
	 * the same constants or the lookups find nothing.
	 */
	public static final String IMAGE_RESOURCE_KEY = "image_resource";
	public static final String IMAGE_NAME_KEY = "image_name";
	public ImageView imageView;
	public String imageName;
	public NBSTraceUnit traceUnit;
	/**
	 * The returned layout must contain an ImageView with id imageView, since onCreateView casts
	 * that view and calls methods on it.
	 */
	public abstract int getLayoutId();

	/**
	 * Returns the same instance it was given, with its arguments replaced by a new Bundle holding
	 * only these two entries.
	 */
	public static ImageFromResFragment withImageResource(
			ImageFromResFragment fragment, int imageResource, String imageName) {
		Bundle args = new Bundle();
		args.putInt(IMAGE_RESOURCE_KEY, imageResource);
		args.putString(IMAGE_NAME_KEY, imageName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// imageView is non-null here because onCreateView ran earlier in the lifecycle; getInt
		// yields 0 when the key is absent.
		int imageResource = getArguments().getInt(IMAGE_RESOURCE_KEY);
		imageView.setImageResource(imageResource);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The name becomes available at attach time, before any view exists.
		imageName = getArguments().getString(IMAGE_NAME_KEY);
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Tracing starts before super.onCreate so the traced span includes it.
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment", container);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(getLayoutId(), container, false);
		imageView = (ImageView) v.findViewById(R.id.imageView);
		// The class is abstract and does not define onClick, so each tap on the image goes to the
		// subclass's onClick.
		imageView.setOnClickListener(this);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment");
		return v;
	}

	@Override
	public void onPause() {
		// The pause is reported before super.onPause runs.
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		// The begin and end calls bracket super.onResume, so the recorded resume covers only the
		// framework work.
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The NBS session is told about visibility before the framework records the hint.
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

}
