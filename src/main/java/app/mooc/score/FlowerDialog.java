/*
 * Shows a dialog listing a member's visit, note and topic flowers as rows whose image depends on
 * each petal's stage, and optionally lets the user add points to one. populateFlowers turns
 * MoocStaticDataItem records into row maps using stages from PetalRatioCalculator, and show()
 * refuses to open with no rows. Tapping a row's add button opens a number picker inside the
 * dialog; OK calls FlowerManager.addScore, and on success the data items are changed in place,
 * stages are recalculated and the row refreshed. The dismiss callback fires only if at least one
 * score was added while the dialog was open.
 */
package app.mooc.score;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.fanya.flower.NumberPickerEx;
import com.elnoren.mobile.fanya.flower.model.MoocStaticDataItem;
import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlowerDialog extends Dialog {

    public interface DismissCallback {
        void onDismiss();
    }

    public final static String TOPIC_TAG = "topic";
    public final static String FRIEND_TAG = "friend";
    public final static String NOTE_TAG = "note";
    public final static String VISIT_TAG = "visit";
    public final static String SUBSCRIPT_TAG = "subscript";

    public final static int VALUE_ONE = 1;
    public final static int VALUE_ZERO = 0;
    public final static int VALUE_MINUS_ONE = -1;

    private Context appContext;
    private ListView detailList;

    private DetailAdapter adapter;
    private View loadingView;
    private List<HashMap<String, Object>> items;          //花朵数据list
    private PetalRatioCalculator ratioCalculator;        //花朵处理类（计算花朵比例和亮度阶段）
    private List<MoocStaticDataItem> flowerData;      //当前展示的花朵数据
    /**
     * Mirrors the picker's start value of 1, because the change listener only fires when the user
     * scrolls; it is reset to 1 each time the picker opens.
     */
    private int pickedScore = VALUE_ONE;
    /**
     * Set on the first successful add and never reset, so every later dismiss of this dialog
     * reports a change.
     */
    private boolean scoreChanged = false;
    private DismissCallback dismissCallback;

    /**
     * Uses the customer_dialog_holo style; the other constructor passes cancel settings to Dialog
     * and sets no custom style.
     */
    public FlowerDialog(Context context) {
        super(context, R.style.customer_dialog_holo);
        this.appContext = context;
        initView();
    }

    public FlowerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.appContext = context;
        initView();
    }

    private void initView(){
        // The layout has to be set before the findViewById calls below, which would otherwise
        // return null.
        super.setContentView(com.elnoren.mobile.R.layout.dialog_mooc_flower_view);
        items = new ArrayList<>();
        detailList = (ListView) findViewById(com.elnoren.mobile.R.id.lvDetail);
        loadingView = findViewById(com.elnoren.mobile.R.id.viewLoading);
        TextView info = (TextView) findViewById(com.elnoren.mobile.R.id.ivInfo);
        info.setVisibility(View.GONE);
        adapter = new DetailAdapter();
        detailList.setAdapter(adapter);

        // The calculator is a shared static instance, so its cached standard values are the same
        // ones FlowerManager2 uses.
        ratioCalculator = PetalRatioCalculator.getInstance(appContext);
    }

    /**
     * flowerData is kept by reference and later mutated by submitScore, so added scores show up in
     * the list the caller passed.
     */
    public void populateFlowers(List<MoocStaticDataItem> flowerData, boolean isShowAddScore) {
        // Null data, or no stored standard values (calculateRatios returns null), leaves the row
        // list empty, so show() will not open the dialog.
        if (flowerData == null) return;
        this.flowerData = flowerData;    //用于后面的刷新
        // datas is indexed by petal kind, 0 visit, 1 note, 2 topic, in the order calculateRatios
        // returns them, not the order of flowerData.
        RatioData[] datas = ratioCalculator.calculateRatios(flowerData);

        if (datas == null) return;

        //加载各个花朵
        HashMap<String, Object> visitItem = null;
        HashMap<String, Object> noteItem = null;
        HashMap<String, Object> topicItem = null;
        // If a type appears more than once, the last item of that type wins, since each branch
        // replaces its map.
        for (int i = 0; i < flowerData.size(); i++) {
            MoocStaticDataItem item = flowerData.get(i);
            if (item.getType() == PetalRatioCalculator.PETAL_VISIT) {
                visitItem = new HashMap<>();
                visitItem.put("drawable", drawableForStage(datas[0].getStage()));
                visitItem.put("tag", VISIT_TAG);
                visitItem.put("value", "积分：" + item.getScore() + "分");
                // Rotations of 0, 120 and 240 degrees turn the same images a third of a turn apart
                // for the three rows.
                visitItem.put("rotateDegree", 0);
                visitItem.put("id", item.getId());
                visitItem.put("type", item.getType());
                visitItem.put("uid", item.getUid());
                visitItem.put("classId", item.getClassId());
            } else if (item.getType() == PetalRatioCalculator.PETAL_NOTE) {
                noteItem = new HashMap<>();
                noteItem.put("drawable", drawableForStage(datas[1].getStage()));
                noteItem.put("tag", NOTE_TAG);
                noteItem.put("value", "次数：" + item.getScore() + "次");
                noteItem.put("rotateDegree", 120);
                noteItem.put("id", item.getId());
                noteItem.put("type", item.getType());
                noteItem.put("uid", item.getUid());
                noteItem.put("classId", item.getClassId());
            } else if (item.getType() == PetalRatioCalculator.PETAL_TOPIC) {
                topicItem = new HashMap<>();
                topicItem.put("drawable", drawableForStage(datas[2].getStage()));
                topicItem.put("tag", TOPIC_TAG);
                // Topic scores are held in seconds; integer division shows whole minutes, so 150
                // seconds shows as 2 minutes.
                topicItem.put("value", "时长：" + item.getScore() / 60 + "分钟");
                topicItem.put("rotateDegree", 240);
                topicItem.put("id", item.getId());
                topicItem.put("type", item.getType());
                topicItem.put("uid", item.getUid());
                topicItem.put("classId", item.getClassId());
            }
        }

        // Rows are appended in visit, note, topic order regardless of input order, and are added
        // to any rows already present.
        if (visitItem != null)
            items.add(visitItem);
        if (noteItem != null)
            items.add(noteItem);
        if (topicItem != null)
            items.add(topicItem);

        // The add-button flag must be set before notifyDataSetChanged so the rebuilt rows pick it
        // up.
        adapter.setShowAddScore(isShowAddScore);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void show() {
        if (items == null || items.isEmpty()) return;
        super.show();
    }

    public void setDismissCallback(DismissCallback callBack) {
        this.dismissCallback = callBack;
    }

    private void openTraceWebPage() {
        Intent intent = new Intent(appContext, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        params.setUrl(ApiUrls.stuTrackUrl());
        params.setTitle("轨迹");
        params.setUseClientTool(1);

        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(appContext)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        appContext.startActivity(intent);
    }

    class DetailAdapter extends BaseAdapter {
        private boolean showAddScore = false;

        public void setShowAddScore(boolean isShowAddScoreBtn) {
            this.showAddScore = isShowAddScoreBtn;
        }

        @Override
        public int getCount() {
            return FlowerDialog.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return FlowerDialog.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // New rows are inflated once and later recycled through the ViewHolder stored in the
            // view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(appContext).inflate(com.elnoren.mobile.R.layout.item_detail_mooc_flower, null);
                holder.countView = (TextView) view.findViewById(com.elnoren.mobile.R.id.itemCount);
                holder.picView = (ImageView) view.findViewById(com.elnoren.mobile.R.id.itemPic);
                holder.addScoreView = (ImageView) view.findViewById(com.elnoren.mobile.R.id.itemAddScore);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // Hidden again on every bind because a recycled row may have shown the button before.
            holder.addScoreView.setVisibility(View.GONE);

            final HashMap<String, Object> data = FlowerDialog.this.items.get(position);
            if (data != null) {
                // The casts rely on populateFlowers and submitScore storing an Integer drawable
                // and rotation and a String value.
                holder.picView.setImageResource((int) data.get("drawable"));
                holder.picView.setRotation((int) data.get("rotateDegree"));
                holder.countView.setText((String) data.get("value"));
            }

            if (showAddScore) {
                holder.addScoreView.setVisibility(View.VISIBLE);

                // The listener captures this row's map, so the picker and submitScore update that
                // same map in place.
                holder.addScoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showScorePicker(data);
                    }
                });
            }

            return view;
        }

        class ViewHolder {
            TextView countView;
            ImageView picView;
            ImageView addScoreView;
        }
    }

    /**
     * @param stage 品阶（0-9一共10个阶段）
     * @return 返回各阶段花朵的图片
     */
    private int drawableForStage(int stage) {
        // Stages at or below 0 (calculateRatio gives -1 for no score and 0 for a score outside
        // every range) get the empty image; stages 1 to 6 and anything above 9 share the first
        // image, while 7, 8 and 9 each get their own.
        if (stage <= VALUE_ZERO) {
            return com.elnoren.mobile.R.drawable.mooc_flower_null;
        } else if (stage < 6 && stage > VALUE_ZERO) {
            return com.elnoren.mobile.R.drawable.dialog_mooc_flower_first;
        } else if (stage == 6) {
            return com.elnoren.mobile.R.drawable.dialog_mooc_flower_first;
        } else if (stage == 7) {
            return com.elnoren.mobile.R.drawable.dialog_mooc_flower_second;
        } else if (stage == 8) {
            return com.elnoren.mobile.R.drawable.dialog_mooc_flower_third;
        } else if (stage == 9) {
            return com.elnoren.mobile.R.drawable.dialog_mooc_flower_forth;
        }
        return com.elnoren.mobile.R.drawable.dialog_mooc_flower_first;
    }

    /**
     * Each call rebinds the picker and both buttons to the latest row's map, so OK submits for the
     * row last tapped.
     */
    public void showScorePicker(final HashMap<String, Object> data) {
        findViewById(com.elnoren.mobile.R.id.rlAddScore).setVisibility(View.VISIBLE);

        NumberPickerEx npScore = (NumberPickerEx) findViewById(com.elnoren.mobile.R.id.npScore);
        Button cancelBtn = (Button) findViewById(com.elnoren.mobile.R.id.btnCancel);
        Button okBtn = (Button) findViewById(com.elnoren.mobile.R.id.btnOk);

        // Blocking descendant focus keeps the picker's text field from taking focus and opening a
        // keyboard.
        npScore.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Choices run from 0 to 9 (points, or minutes for the topic petal) and start at 1.
        npScore.setMinValue(VALUE_ZERO);
        npScore.setMaxValue(9);
        npScore.setValue(VALUE_ONE);
        pickedScore = VALUE_ONE;
        npScore.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickedScore = newVal;
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(com.elnoren.mobile.R.id.rlAddScore).setVisibility(View.GONE);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitScore(data, pickedScore);
            }
        });

        // Registered here, so it replaces any dismiss listener set earlier on this dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (scoreChanged && dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
    }

    /**
     * data must hold an Integer id and type and String uid and classId as populateFlowers stores
     * them; the casts throw otherwise.
     */
    public void submitScore(final HashMap<String, Object> data, final int pickedScore) {
        int flowerId = (int) data.get("id");
        int flowerType = (int) data.get("type");
        String uid = (String) data.get("uid");
        String classId = (String) data.get("classId");

        ((TextView) loadingView.findViewById(com.elnoren.mobile.R.id.tvLoading)).setText("正在设置分数...");
        // The loading overlay stays up until one of the two callbacks hides it.
        loadingView.setVisibility(View.VISIBLE);

        FlowerManager.getInstance().addScore(appContext, flowerId, pickedScore, flowerType, uid, classId, new FlowerManager.AddScoreCallback() {
            @Override
            public void onError(String error) {
                loadingView.setVisibility(View.GONE);
                // A fixed message stands in when no error text is given.
                error = StringUtils3.isEmpty(error) ? "分数设置失败了，稍候再试吧" : error;
                CxToast.makeText(appContext, error).show();
            }

            @Override
            public void onSuccess() {
                scoreChanged = true;
                int flowerType = (int) data.get("type");
                MoocStaticDataItem updatedDataItemItem = null;
                // Every item of the chosen type is updated, and the last one found supplies the
                // new label.
                for (int i = 0; i < flowerData.size(); i++) {        //更改原始数据
                    MoocStaticDataItem item = flowerData.get(i);
                    if (flowerType == item.getType()) {
                        // Topic scores are stored in seconds, so picked minutes are multiplied by
                        // 60: picking 3 adds 180.
                        if (flowerType == 3) {
                            item.setScore(item.getScore() + pickedScore * 60);
                        } else {
                            item.setScore(item.getScore() + pickedScore);
                        }
                        updatedDataItemItem = item;
                    }
                }

                if (updatedDataItemItem != null) {
                    // Stages are recomputed from the whole list because each petal's stage comes
                    // from its own score against the stored ranges.
                    RatioData[] datas = ratioCalculator.calculateRatios(flowerData);       //生成新的比例和阶段列表
                    if (flowerType == 1) {
                        data.put("drawable", drawableForStage(datas[0].getStage()));
                        data.put("value", "积分：" + updatedDataItemItem.getScore() + "分");
                    } else if (flowerType == 2) {
                        data.put("drawable", drawableForStage(datas[1].getStage()));
                        data.put("value", "次数：" + updatedDataItemItem.getScore() + "次");
                    } else if (flowerType == 3) {
                        data.put("drawable", drawableForStage(datas[2].getStage()));
                        int score = updatedDataItemItem.getScore() / 60;
                        data.put("value", "时长：" + score + "分钟");
                    }
                }

                adapter.notifyDataSetChanged();
                // The picker closes only on success; after an error it stays open so the user can
                // retry.
                findViewById(com.elnoren.mobile.R.id.rlAddScore).setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        });
    }
}
