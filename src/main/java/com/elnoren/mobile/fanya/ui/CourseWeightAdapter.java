/*
 * Feeds a RecyclerView with two kinds of row, both drawn from one list of CourseWeightItem: switch
 * rows that edit a flag config, and weight rows showing a title, a proportion and a subtitle whose
 * config values become tappable links. getItemViewType picks the row kind from the item type.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder routes to bindFlagConfig
 * or bindWeightItem, which in turn calls bindSubtitle. Taps on proportions, config values and the
 * tip icon go to the single OnItemOperationListener when one is set, while switch changes are
 * written straight back into the items. bindSubtitle also rewrites the index stored on each Config
 * it binds.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.Config;
import com.elnoren.mobile.fanya.model.CourseWeightItem;
import com.elnoren.mobile.fanya.model.WeightItem;
import com.elnoren.mobile.fanya.view.AlignCenterImageSpan;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class CourseWeightAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Backing list, held by reference; size and positions are read from it on every call, and its
     * last index decides which row shows the footer.
     */
    public List<CourseWeightItem> items;
    /**
     * May stay null, in which case every tap handler below does nothing.
     */
    public OnItemOperationListener listener;

    public CourseWeightAdapter(Context context, List<CourseWeightItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Item type 1 means a flag switch row; any other value, including unexpected ones, falls
        // through to a weight row.
        if (items.get(position).getItemType() == 1) {
            return ITEM_TYPE.ITEM_FLAG_CONFIG.ordinal();
        } else {
            return ITEM_TYPE.ITEM_WEIGHT_ITEM.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CourseWeightItem item = items.get(position);
        if (holder instanceof FlagViewHolder) {
            bindFlagConfig(item, (FlagViewHolder) holder);
        } else if (holder instanceof WeightViewHolder) {
            bindWeightItem(item, (WeightViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the flag ordinal gets a weight row, mirroring the fallback in
        // getItemViewType.
        if (viewType == ITEM_TYPE.ITEM_FLAG_CONFIG.ordinal()) {
            View flagView = LayoutInflater.from(context).inflate(R.layout.item_flag_config, parent, false);
            return new FlagViewHolder(flagView);
        } else {
            View weightView = LayoutInflater.from(context).inflate(R.layout.item_course_weight, parent, false);
            return new WeightViewHolder(weightView);
        }
    }

    public interface OnItemOperationListener {
        void onProportionClick(CourseWeightItem item);

        void onConfigClick(CourseWeightItem item, Config config);

        void onTipClick(WeightItem item);
    }

    public OnItemOperationListener getListener() {
        return listener;
    }

    public void setOnItemOperationListener(OnItemOperationListener onItemOperationListener) {
        listener = onItemOperationListener;
    }

    /**
     * Binds one weight row; the position is used only to tell whether this is the last row.
     */
    public final void bindWeightItem(final CourseWeightItem item, WeightViewHolder holder, int position) {
        holder.titleView.setText(item.getWeightItem().getTitle());
        // With no proportion the text and click listener are cleared so nothing is left from
        // whatever item this recycled holder showed before.
        if (item.getWeightItem().getProportion() != null) {
            holder.proportionView.setText(item.getWeightItem().getProportion().getValue());
            holder.proportionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onProportionClick(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            holder.proportionView.setText("");
            holder.proportionView.setOnClickListener(null);
        }
        bindSubtitle(item, holder);
        // Only the last row shows the footer and hides its divider; with 5 items, position 4 gets
        // the footer and positions 0 to 3 get dividers.
        if (position == items.size() - 1) {
            holder.footerView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.footerView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindFlagConfig(final CourseWeightItem item, FlagViewHolder holder) {
        holder.flagView.setText(item.getFlagConfig().getTitle());
        // The old listener is cleared before the state is set and a new one is attached so a
        // recycled holder's switch never writes into the item it showed before.
        holder.switchButton.setOnCheckedChangeListener(null);
        // A stored flag of 1 shows the switch on; any other value shows it off, and switching off
        // writes 0.
        holder.switchButton.setChecked(item.getFlagConfig().getFlag() == 1);
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The item's own config is changed in place and nobody is notified, so callers
                    // read the result back from the items list.
                    item.getFlagConfig().setFlag(1);
                } else {
                    item.getFlagConfig().setFlag(0);
                }
            }
        });
    }

    public final void bindSubtitle(final CourseWeightItem item, WeightViewHolder holder) {
        holder.subtitleView.setText("");
        final WeightItem weightItem = item.getWeightItem();

        // Without configs the subtitle is shown as plain text, with no links and no tip icon even
        // when showTipIcon is 1.
        if (weightItem.getConfig() != null && weightItem.getConfig().size() > 0) {
            String subTitleText = weightItem.getSubtitle();
            // Replace each config key with its space-padded value and remember where it starts
            for (Config config : weightItem.getConfig()) {
                // The index is taken before this key is replaced, so it is measured in the text as
                // already changed by earlier configs; earlier indices are shifted for every
                // occurrence of this key that sits before them. Only the first occurrence is
                // recorded while replace() swaps every occurrence.
                if (subTitleText.contains(config.getKey())) {
                    // Growth of the text for each replaced occurrence: the value plus two padding
                    // spaces, minus the key. Key A with value 10 gives 2 + 2 - 1 = 3.
                    int shift = ("" + config.getValue()).length() + 2 - config.getKey().length();
                    // Trace with subtitle "B then A" and configs A=10 then B=5: A is found at 7
                    // and the text becomes "B then  10 ". For B the shift is 2 and one B lies
                    // before 7, so A moves to 9 and B is recorded at 0. The result is " 5  then
                    // 10 ", with spans at 0 and 9.
                    for (Config prior : weightItem.getConfig()) {
                        if (prior == config) {
                            break;
                        }
                        // Configs whose key was absent keep -1 and are never moved.
                        if (prior.getIndex() >= 0) {
                            prior.setIndex(prior.getIndex() + shift * countBefore(subTitleText, config.getKey(), prior.getIndex()));
                        }
                    }
                    config.setIndex(subTitleText.indexOf(config.getKey()));
                    subTitleText = subTitleText.replace(config.getKey(), " " + config.getValue() + " ");
                } else {
                    // The index lives on the Config object itself, so a value left over from an
                    // earlier bind is overwritten here.
                    config.setIndex(-1);
                }
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(subTitleText);
            for (final Config config : weightItem.getConfig()) {
                // A config whose key was never found has no span.
                int index = config.getIndex();
                if (index < 0) {
                    continue;
                }
                // The clickable span covers the value together with its two padding spaces
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget);
                        if (listener != null) {
                            listener.onConfigClick(item, config);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // Links are drawn in a fixed blue, underlined, at 16sp converted to pixels
                        // for this context.
                        ds.setColor(Color.parseColor("#0099ff"));
                        ds.setUnderlineText(true);
                        ds.setTextSize(DimensionUtils.spToPx(context, 16.0F));
                    }
                }, index, index + ("" + config.getValue()).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (weightItem.getShowTipIcon() == 1) {
                // A one-character placeholder carries the icon; both spans below cover exactly
                // that last character.
                builder.append("i");

                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_course_weight_tips);
                // Bounds are set to the drawable's intrinsic size so the image span has a size to
                // draw at.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                AlignCenterImageSpan itemAlignCenterSpan = new AlignCenterImageSpan(drawable, (int) DimensionUtils.dp2px(context, 4.0F), 0);
                builder.setSpan(itemAlignCenterSpan, builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget);
                        if (listener != null) {
                            // Reports the WeightItem rather than the CourseWeightItem, unlike the
                            // other two callbacks.
                            listener.onTipClick(weightItem);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }, builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.subtitleView.setText(builder);
            // LinkMovementMethod is what routes taps to the ClickableSpans; without it they never
            // fire.
            holder.subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight hides the tint that would otherwise cover a pressed link.
            holder.subtitleView.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
        } else {
            holder.subtitleView.setText(weightItem.getSubtitle());
        }
    }

    /**
     * Counts non-overlapping occurrences of key that start before limit. For text "xAxA", key "A"
     * and limit 3, the match at 1 counts but the next one at 3 does not, giving 1.
     */
    private static int countBefore(String text, String key, int limit) {
        int count = 0;
        int from = text.indexOf(key);
        while (from >= 0 && from < limit) {
            count++;
            // Stepping by at least 1 stops an empty key from matching the same index forever.
            from = text.indexOf(key, from + Math.max(1, key.length()));
        }
        return count;
    }

    /**
     * The ordinals of these constants serve as RecyclerView view types, so getItemViewType and
     * onCreateViewHolder must compare the same ordinal.
     */
    public enum ITEM_TYPE {
        ITEM_FLAG_CONFIG,
        ITEM_WEIGHT_ITEM
    }

    public class FlagViewHolder extends RecyclerView.ViewHolder {

        public TextView flagView;
        public SwitchButton switchButton;

        public FlagViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once when the holder is created, so binding never searches the
            // view tree again.
            flagView = itemView.findViewById(R.id.tv_flag);
            switchButton = itemView.findViewById(R.id.switch_button);
        }
    }

    public class WeightViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView proportionView;
        public TextView subtitleView;
        public TextView footerView;
        public View dividerView;

        public WeightViewHolder(@NonNull View itemView) {
            super(itemView);
            // Every weight row layout must provide all five ids, because binding uses each of
            // these views without a null check.
            titleView = itemView.findViewById(R.id.tv_title);
            proportionView = itemView.findViewById(R.id.tv_proportion);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            footerView = itemView.findViewById(R.id.tv_footer);
            dividerView = itemView.findViewById(R.id.divider_view);
        }
    }
}
