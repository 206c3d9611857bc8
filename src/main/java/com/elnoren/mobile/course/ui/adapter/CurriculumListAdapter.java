/*
 * Shows a list of Curriculum.CustomItem rows in one of three layouts, chosen per row from the
 * accessory style of its right content. getItemViewType maps each item to an ItemStyle value,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder dispatches on
 * the holder's class to one of three bind methods. Each bind method copies the left and right text
 * and optional hex colors into the views, and attaches click or switch callbacks that forward to
 * the shared optionClickListener. Because views are recycled, binding clears listeners and
 * drawables it does not set. Each block sits in a try/catch, so a malformed item logs its
 * exception and leaves the row partly bound.
 */
package com.elnoren.mobile.course.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class CurriculumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter keeps the caller's list reference and reads rows from it by position on every
     * count, type and bind call, so changes to the list show only after the caller notifies the
     * adapter.
     */
    public List<Curriculum.CustomItem> items;

    public CurriculumListAdapter(List<Curriculum.CustomItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Curriculum.CustomItem item = items.get(position);
        if (item.getRightContent() == null) return ItemStyle.STYLE_DEFAULT;
        if (item.getRightContent().getAccessory() == null) return ItemStyle.STYLE_DEFAULT;
        if (item.getRightContent().getAccessory().getStyle() == 1) return ItemStyle.STYLE_1;
        if (item.getRightContent().getAccessory().getStyle() == 2) return ItemStyle.STYLE_2;
        return  ItemStyle.STYLE_DEFAULT;
    }

    /**
     * Read inside each click and switch callback when the event happens, not at bind time, so a
     * listener set or replaced after rows are bound still receives their events; while it is null,
     * events are dropped.
     */
    public OptionClickListener optionClickListener;

    public void setOptionClickListener(OptionClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Curriculum.CustomItem item = items.get(position);
        if (holder instanceof DefaultViewHolder) {
            DefaultViewHolder defaultHolder = (DefaultViewHolder) holder;
            bindDefaultHolder(defaultHolder, item);
        } else if (holder instanceof Style1ViewHolder) {
            Style1ViewHolder style1Holder = (Style1ViewHolder) holder;
            bindStyle1Holder(style1Holder, item);
        } else if (holder instanceof SwitchViewHolder) {
            SwitchViewHolder switchHolder = (SwitchViewHolder) holder;
            bindSwitchHolder(switchHolder, item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemStyle.STYLE_DEFAULT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_list_item_style_defalut, null);
            return new DefaultViewHolder(view);
        } else if (viewType == ItemStyle.STYLE_1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_list_item_style1, null);
            return new Style1ViewHolder(view);
        } else if (viewType == ItemStyle.STYLE_2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_list_item_style2, null);
            return new SwitchViewHolder(view);
        }
        return null;
    }

    /**
     * 切换开关
     */
    public final void bindSwitchHolder(SwitchViewHolder holder, final Curriculum.CustomItem item) {
        // Detaching the old listener first keeps the setChecked call below from firing
        // onSwitchChanged through the listener left from the row this recycled view showed before.
        holder.switchBtn.setOnCheckedChangeListener(null);
        if (item.getLeftContent() != null) {
            try {
                holder.tvLeft.setText(item.getLeftContent().getLeftText());

                if (item.getLeftContent().getColor() != null) {
                    // Normalizes a hex color such as "0xff3366" to "#FF3366" for Color.parseColor,
                    // which accepts #RRGGBB or #AARRGGBB; a string it cannot parse throws into the
                    // catch after the text was already set.
                    String color = item.getLeftContent().getColor().toLowerCase().replace("0x", "#").trim().toUpperCase();
                    holder.tvLeft.setTextColor(Color.parseColor(color));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (item.getRightContent() != null) {
            try {
                holder.tvLeftContent.setText(item.getRightContent().getText());
                // The click listener is set only when click == 1 and is removed otherwise, so a
                // recycled view does not fire onItemClick for a row whose click is not 1.
                if (item.getRightContent().getClick() == 1) {
                    holder.tvLeftContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (optionClickListener != null) {
                                optionClickListener.onItemClick(item);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    holder.tvLeftContent.setOnClickListener(null);
                }

                if (item.getRightContent().getColor() != null) {
                    // This parse shares a try with the switch setup below, so a right color that
                    // fails to parse also leaves the switch state and its listener unset for this
                    // row.
                    String color = item.getRightContent().getColor().toLowerCase().replace("0x", "#").trim().toUpperCase();
                    holder.tvLeftContent.setTextColor(Color.parseColor(color));
                }


                if (item.getRightContent().getAccessory() != null) {
                    // openState 1 means on; any other value, including 0, means off.
                    holder.switchBtn.setChecked(item.getRightContent().getAccessory().getOpenState() == 1 ? true : false);
                    // The item is captured per bind, so a toggle reports the item currently bound
                    // together with the new checked state.
                    holder.switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (optionClickListener != null) {
                                optionClickListener.onSwitchChanged(item, isChecked);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 右边是按钮
     */
    public final void bindStyle1Holder(Style1ViewHolder holder, final Curriculum.CustomItem item) {
        if (item.getLeftContent() != null) {
            try {
                holder.tvLeft.setText(item.getLeftContent().getLeftText());
                // Unlike the other color paths, this one has no null check, so a null color
                // throws and the left text keeps its previous color.
                String color = item.getLeftContent().getColor().toLowerCase().replace("0x","#").trim().toUpperCase();
                holder.tvLeft.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (item.getRightContent() != null) {
            try {
                holder.tvLeftContent.setText(item.getRightContent().getText());
                // Same rule as the other row types: only click == 1 forwards taps on the
                // right-hand text to onItemClick.
                if (item.getRightContent().getClick() == 1) {
                    holder.tvLeftContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (optionClickListener != null) {
                                optionClickListener.onItemClick(item);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    holder.tvLeftContent.setOnClickListener(null);
                }

                if (item.getRightContent().getColor() != null) {
                    String color = item.getRightContent().getColor().toLowerCase().replace("0x", "#").trim().toUpperCase();
                    holder.tvLeftContent.setTextColor(Color.parseColor(color));
                }


                if (item.getRightContent().getAccessory() != null) {

                    // Accessory text is set outside the inner try, so it shows even when the
                    // accessory color or click setup below fails.
                    holder.tvRight.setText(item.getRightContent().getAccessory().getText());

                    // The inner try keeps a bad accessory color from reaching the outer catch; a
                    // parse failure here skips only the button's click wiring below.
                    try {
                        if (item.getRightContent().getAccessory().getColor() != null) {
                            String color = item.getRightContent().getAccessory().getColor().toLowerCase().replace("0x", "#").trim().toUpperCase();
                            holder.tvRight.setTextColor(Color.parseColor(color));
                        }

                        // Here openState means the button is clickable, not a switch state. The
                        // callback is cleared otherwise, so a reused view does not keep it.
                        if (item.getRightContent().getAccessory().getOpenState() == 1) {
                            holder.tvRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v);
                                    if (optionClickListener != null) {
                                        optionClickListener.onAccessoryClick(item);
                                    }
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            });
                        } else {
                            holder.tvRight.setOnClickListener(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 默认
     */
    public final void bindDefaultHolder(DefaultViewHolder holder, final Curriculum.CustomItem item) {
        if (item.getLeftContent() != null) {
            try {
                holder.tvLeft.setText(item.getLeftContent().getLeftText());

                if (item.getLeftContent().getColor() != null) {
                    String color = item.getLeftContent().getColor().toLowerCase().replace("0x", "#").trim().toUpperCase();
                    holder.tvLeft.setTextColor(Color.parseColor(color));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (item.getRightContent() != null) {
            try {
                holder.tvLeftContent.setText(item.getRightContent().getText());
                // Rows with click == 1 get an end arrow drawable as a tap hint; relative placement
                // puts it on the trailing side in right-to-left layouts.
                if (item.getRightContent().getClick() == 1) {
                    holder.tvLeftContent.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                    holder.tvLeftContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (optionClickListener != null) {
                                optionClickListener.onItemClick(item);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    // Clears both the arrow and the listener, so a recycled view from a clickable
                    // row keeps neither.
                    holder.tvLeftContent.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tvLeftContent.setOnClickListener(null);
                }

                if (item.getRightContent().getColor() != null) {
                    String color = item.getRightContent().getColor().toLowerCase().replace("0x", "#").trim().toUpperCase();
                    holder.tvLeftContent.setTextColor(Color.parseColor(color));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the two text views shared by every layout: left_tv for the label and left_content for
     * the right content text.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView tvLeft;
        public AppCompatTextView tvLeftContent;
        public DefaultViewHolder(View convertView) {
            super(convertView);
            tvLeft = convertView.findViewById(R.id.left_tv);
            tvLeftContent = convertView.findViewById(R.id.left_content);
        }
    }

    /**
     * Adds btn_right, the accessory button whose text, color and click come from the accessory in
     * bindStyle1Holder.
     */
    public class Style1ViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView tvLeft;
        public AppCompatTextView tvLeftContent;
        public AppCompatTextView tvRight;
        public Style1ViewHolder(View convertView) {
            super(convertView);
            tvLeft = convertView.findViewById(R.id.left_tv);
            tvLeftContent = convertView.findViewById(R.id.left_content);
            tvRight = convertView.findViewById(R.id.btn_right);
        }
    }

    /**
     * Adds switch_btn, whose checked state and listener are set in bindSwitchHolder.
     */
    public class SwitchViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView tvLeft;
        public AppCompatTextView tvLeftContent;
        public SwitchButton switchBtn;
        public SwitchViewHolder(View convertView) {
            super(convertView);
            tvLeft = convertView.findViewById(R.id.left_tv);
            tvLeftContent = convertView.findViewById(R.id.left_content);
            switchBtn = convertView.findViewById(R.id.switch_btn);
        }
    }

    /**
     * Values returned by getItemViewType and tested in onCreateViewHolder; STYLE_1 and STYLE_2
     * equal the accessory style numbers they stand for.
     */
    public interface ItemStyle {
        int STYLE_DEFAULT = 0;
        int STYLE_1 = 1;
        int STYLE_2 = 2;
    }

    /**
     * Receives row events: onItemClick from the right content text when click is 1,
     * onAccessoryClick from the style-1 button when openState is 1, and onSwitchChanged on every
     * switch toggle after binding.
     */
    public interface OptionClickListener {
        void onItemClick(Curriculum.CustomItem item);

        void onAccessoryClick(Curriculum.CustomItem item);

        void onSwitchChanged(Curriculum.CustomItem item, boolean checked);

    }
}
