/*
 * Shows a bottom-docked dialog that lists icon-and-title options above a cancel button. onCreate
 * inflates the layout, pins the window to the screen bottom and wires the views. showOptions then
 * displays the dialog and refills the list the adapter reads. Tapping a row dismisses the dialog
 * and passes the row's index to the OptionListener, while the cancel button only dismisses. The
 * options list is one shared instance handed to the adapter, so it is changed in place and never
 * reassigned.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

@NBSInstrumented
public class BottomOptionDialog extends Dialog implements View.OnClickListener, OnItemClickListener {

    public SwipeRecyclerView recyclerView;
    public TextView cancelView;
    public OptionAdapter adapter;


    /**
     * This same instance is handed to OptionAdapter in initViews. Replacing the reference instead
     * of its contents would leave the adapter showing the old list.
     */
    public List<OptionItem> options = new ArrayList<>();

    public BottomOptionDialog(@NonNull Context context) {
        this(context, R.style.StudyTheme_Dialog);
    }

    public BottomOptionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The dialog closes before the listener runs, so a listener that opens another dialog does
        // not stack it over this one. The position is an index into options as last filled by
        // showOptions.
        dismiss();
        if (listener != null) {
            listener.onOptionSelected(position);
        }
    }

    public OptionListener listener;


    public final Drawable createTopCornerBackground(){
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#FFFFFF"));
        int cornerSize = (int)DimensionUtils.dpToPx(getContext(), 10);
        // The radii array holds x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. Only the top two corners are rounded by 10dp, so the bottom edge
        // sits flush with the screen. The dp value is truncated to whole pixels by the int cast.
        bg.setCornerRadii(new float[]{cornerSize, cornerSize, cornerSize, cornerSize, 0f, 0f, 0f, 0f});
        bg.setShape(GradientDrawable.RECTANGLE);
        return bg;
    }

    public final Drawable createCancelBackground(){
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F5F6F8"));
        // A 28dp radius fully rounds the ends of any view up to 56dp tall, giving a pill-shaped
        // cancel button.
        bg.setCornerRadius(DimensionUtils.dpToPx(getContext(), 28));
        bg.setShape(GradientDrawable.RECTANGLE);
        return bg;
    }

    public final void applyBottomWindowStyle() {
        Window window = getWindow();
        // getWindow can be null, in which case the size and position are left unchanged.
        // Outside-touch cancelling is still enabled.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * Must run after setContentView, or the findViewById lookups return null. The adapter is given
     * the shared options list, not a copy.
     */
    public final void initViews(){
        LinearLayout container = findViewById(R.id.ll_option_container);
        container.setBackground(createTopCornerBackground());
        recyclerView = findViewById(R.id.rv_options);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemClickListener(this);
        adapter = new OptionAdapter(getContext(), options);
        recyclerView.setAdapter(adapter);
        cancelView = findViewById(R.id.tv_option_cancel);
        cancelView.setBackground(createCancelBackground());
        cancelView.setOnClickListener(this);
    }

    public void setOptionListener(OptionListener listener) {
        this.listener = listener;
    }

    public void showOptions(List<OptionItem> optionItemList){
        // On the first call, show() triggers onCreate, which is where the adapter is created.
        // Calling it before filling the list ensures the adapter exists. A null optionItemList
        // throws at addAll.
        show();
        if (adapter != null) {
            options.clear();
            options.addAll(optionItemList);
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls bracket the click handling. Any new branch must
        // still let the exit call run.
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the cancel view is routed here. Other ids fall through without dismissing.
        if(v.getId() == R.id.tv_option_cancel){
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_bottom_option);
        applyBottomWindowStyle();
        initViews();
    }

    /**
     * Receives the index of the tapped row within the list last passed to showOptions.
     */
    public interface OptionListener {
        void onOptionSelected(int position);
    }


    public static class OptionItem {
        @DrawableRes
        public int iconRes;
        public String title;

        public OptionItem(@DrawableRes int imageId, String title) {
            this.iconRes = imageId;
            this.title = title;
        }
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleView;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_option);
            titleView = itemView.findViewById(R.id.tv_option_title);
        }
    }

    /**
     * Holds a reference to the caller's list, so the dialog's in-place changes become visible
     * after notifyDataSetChanged. A null list reports zero items.
     */
    public static class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<OptionItem> options;
        public Context context;

        public OptionAdapter(Context context, List<OptionItem> optionList) {
            this.context = context;
            this.options = optionList;
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates OptionViewHolder instances, so this check passes for
            // every holder this adapter produces.
            if (holder instanceof OptionViewHolder) {
                OptionItem data = options.get(position);
                OptionViewHolder opHolder = (OptionViewHolder) holder;
                opHolder.icon.setImageResource(data.iconRes);
                opHolder.titleView.setText(data.title);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing false for attach lets RecyclerView attach the row itself, while the parent
            // still supplies the layout parameters.
            View view = LayoutInflater.from(context).inflate(R.layout.item_main_video_option, parent, false);
            return new OptionViewHolder(view);
        }
    }

}
