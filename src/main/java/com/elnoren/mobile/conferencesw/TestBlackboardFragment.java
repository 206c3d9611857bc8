/*
 * Test fragment that inflates the blackboard layout and turns each tap on its surfaceView into a
 * ToggleListener onToggle call, if a listener was given through setListener.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;

public class TestBlackboardFragment extends BaseFragment {

    public View blackboardView;
    public TestClassroomActivity.ToggleListener listener;


    public static TestBlackboardFragment newInstance() {
        return new TestBlackboardFragment();
    }

    public void setListener(TestClassroomActivity.ToggleListener listener){
        this.listener = listener;
    }

    /**
     * Does nothing while no listener is set, so a tap before setListener is dropped.
     */
    public final void notifyListener(){
        if( listener != null){
            listener.onToggle();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_blackboard,container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click listener can only be attached here, after the layout has been inflated in
        // onCreateView.
        blackboardView=view.findViewById(R.id.surfaceView);
        blackboardView.setOnClickListener(clickListener);
    }

    /**
     * Dispatches by view id; only surfaceView is handled, and any other id falls through with no
     * effect.
     */
    public final View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.surfaceView:
                    notifyListener();
                    break;
            }
        }
    };

}
