/*
 * A dialog pinned to the bottom of the screen that offers two display modes, by category (row 0)
 * and by file path (row 1), and puts a check mark on the current one. The current row arrives in
 * Params through the arguments bundle and is read in onCreate. onViewCreated binds the views and
 * marks that row, and onActivityCreated resizes the window to full width at the bottom. Tapping
 * the other row updates the marks, reports the row to the listener and dismisses; tapping the
 * current row only dismisses.
 */
package com.elnoren.files;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class DisplayByDialogFragment extends AppCompatDialogFragment {
    /**
     * Parcelable holder for the current row, kept in the fragment arguments. It writes and reads a
     * single int, so writeToParcel and the Parcel constructor must stay in the same order.
     */
    public static class Params implements Parcelable {

        public static Params create(int position) {
            Params params = new Params();
            params.position = position;
            return params;
        }

        private Params() {
        }

        public int position;

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(position);
        }

        public Params(Parcel in) {
            position = in.readInt();
        }
    }

    /**
     * Key under which newInstance stores Params and onCreate reads them back.
     */
    public static final String ARG_PARAMS = "params";

    public Params params;

    public TextView categoryText;
    public ImageView categoryChecked;
    public TextView filePathText;
    public ImageView filePathChecked;
    public View categoryView;
    public View filePathView;

    /**
     * Optional; selectOption skips the callback when it is null.
     */
    public OptionSelectedListener listener;

    public static DisplayByDialogFragment newInstance(@NonNull Params params) {
        DisplayByDialogFragment fragment = new DisplayByDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, the only code shown that sets ARG_PARAMS in the
        // arguments.
        params = getArguments().getParcelable(ARG_PARAMS);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cx_files_dialog_fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        applyInitialSelection();
    }

    /**
     * The window is sized here, where getDialog() already returns the dialog built for this
     * fragment.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureDialogWindow();
    }

    public final void bindViews() {
        categoryView = getView().findViewById(R.id.by_category_view);
        categoryView.setOnClickListener(clickListener);
        categoryText = getView().findViewById(R.id.tv_by_category);
        categoryChecked = getView().findViewById(R.id.iv_by_category_checked);
        filePathView = getView().findViewById(R.id.by_file_path_view);
        filePathView.setOnClickListener(clickListener);
        filePathText = getView().findViewById(R.id.tv_by_file_path);
        filePathChecked = getView().findViewById(R.id.iv_by_file_path_checked);
    }

    public final void applyInitialSelection() {
        updateCheckedState(params.position);
    }

    /**
     * Maps the two row views to indices 0 and 1; any other id is ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.by_category_view) {
                selectOption(0);
            } else if (id == R.id.by_file_path_view) {
                selectOption(1);
            }
        }
    };

    /**
     * Example: opened with position 1, a tap on the category row calls selectOption(0). That marks
     * row 0, calls listener.onOptionSelected(0) and dismisses. A tap on the path row only
     * dismisses, with no callback. params.position is not updated, because the dialog closes
     * straight after.
     */
    public final void selectOption(int row) {
        if (row == params.position) {
            dismiss();
            return;
        }

        updateCheckedState(row);
        if (listener != null) {
            listener.onOptionSelected(row);
        }
        dismiss();
    }

    /**
     * The matching row gets the first color and a visible check. The other row gets the second
     * color, and its check is GONE so it takes no space. Any value other than 0 or 1 leaves both
     * rows unchecked.
     */
    public final void updateCheckedState(int row) {
        categoryText.setTextColor(row == 0 ? 0xff0099ff : 0xff333333);
        categoryChecked.setVisibility(row == 0 ? View.VISIBLE : View.GONE);
        filePathText.setTextColor(row == 1 ? 0xff0099ff : 0xff333333);
        filePathChecked.setVisibility(row == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Stretches the window across the full width, sizes it to its content and pins it to the
     * bottom. Clearing the decor padding lets the content reach the edges, and the fully
     * transparent background leaves only the layout's own background visible.
     */
    public final void configureDialogWindow() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public interface OptionSelectedListener {
        void onOptionSelected(int position);
    }
}
