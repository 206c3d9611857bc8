/*
 * Builds a picker of up to three wheels of items of type T, configured through the nested
 * OptionsPickerBuilder. The builder collects settings in public fields. The view's constructor
 * copies each one through the builder's static getters into its own fields, then calls initView,
 * which inflates the layout, wires the top bar and creates the WheelOptions that holds the wheels.
 * Items are supplied afterwards through one of the setItems methods, and these and the setSelected
 * methods all end in updatePicker, which pushes option1 to option3 into the wheels. A submit tap
 * reads the current wheel positions, hands them to the OnOptionsSelectListener, and then dismisses
 * the picker.
 */
package picker2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.elnoren.pickerview.view.BasePickerView;
import com.elnoren.pickerview.view.WheelOptions;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import listener.OnCustomLayoutListener;

/**
 * 条件选择器
 *
 */
@NBSInstrumented
public class OptionsPickerView<T> extends BasePickerView implements View.OnClickListener {

    /**
     * Tags that initView puts on the two default buttons. onClick compares a view's tag against
     * SUBMIT_TAG only, so CANCEL_TAG or any other String tag just dismisses.
     */
    public static final String SUBMIT_TAG = "submit";
    public static final String CANCEL_TAG = "cancel";

    /**
     * Created in initView, so it is non-null on any instance whose constructor has returned.
     * updatePicker still guards against null; submit and the setItems methods use it directly.
     */
    public WheelOptions<T> pickerView;


    /**
     * Found only in the default-layout branch of initView. When a custom layout listener is set,
     * these stay null, which is why the later titleView access is guarded.
     */
    public Button submitButton, cancelButton;
    public TextView titleView;
    public RelativeLayout topBar;
    /**
     * May be null, because submit checks it before reading the wheels.
     */
    public OnOptionsSelectListener optionsSelectListener;
    public String cancelText, submitText, titleText;
    /**
     * For submit, cancel, title, title background and content background, 0 means "not set", and
     * initView substitutes the base class defaults. This means a color value of exactly 0 cannot
     * be chosen for those five. textColorCenter, textColorOut and dividerColor get no fallback and
     * reach the wheels unchanged.
     */
    public int cancelColor, submitColor, titleColor, contentBgColor, titleBgColor, textColorCenter, textColorOut, dividerColor;
    /**
     * linkage is read only once, when initView creates WheelOptions. cancelable is used twice
     * there: for the base class initViews call and for setOutsideCancelable.
     */
    public boolean cyclic1, cyclic2, cyclic3, cancelable, linkage, centerLabel, isDialog;
    public String label1, label2, label3;
    public Typeface typeface;
    /**
     * option1 to option3 are the wheel indices applied by updatePicker. The three sizes go to
     * TextView.setTextSize (which reads them as scaled pixels) and to the wheels.
     */
    public int option1, option2, option3, submitCancelSize, titleSize, contentSize;
    /**
     * The constructor overwrites this default with the builder's value, which has the same
     * default.
     */
    public float lineSpacing = 1.6f;
    /**
     * Any layout given here must contain a LinearLayout with id optionspicker, because initView
     * looks it up and casts it in both branches. Without a custom layout listener, it must also
     * contain tvTitle, rv_topbar, btnSubmit and btnCancel.
     */
    public int layoutRes;
    /**
     * When set, initView hands it the container holding the inflated layout and skips all default
     * top-bar wiring.
     */
    public OnCustomLayoutListener customLayoutListener;
    /**
     * Null unless the builder set one, and passed to the wheels as is.
     */
    public WheelView.DividerType dividerType;

    /**
     * Every builder value is copied before initView runs, because initView reads these fields
     * (layoutRes, cancelable, colors, sizes, labels) to build the views. Calling it earlier would
     * build the picker from zero and null fields.
     */
    public OptionsPickerView(OptionsPickerBuilder builder) {
        super(OptionsPickerBuilder.getContext(builder));
        optionsSelectListener = OptionsPickerBuilder.getListener(builder);
        //内容区域背景
        contentBgColor = OptionsPickerBuilder.getContentBgColor(builder);
        //取消，标题，确定
        cancelText = OptionsPickerBuilder.getCancelText(builder);
        this.submitText = OptionsPickerBuilder.getSubmitText(builder);
        this.titleText = OptionsPickerBuilder.getTitleText(builder);
        //颜色
        cancelColor = OptionsPickerBuilder.getCancelColor(builder);
        submitColor = OptionsPickerBuilder.getSubmitColor(builder);
        this.titleColor = OptionsPickerBuilder.getTitleColor(builder);
        titleBgColor = OptionsPickerBuilder.getTitleBgColor(builder);
        //字体大小
        submitCancelSize = OptionsPickerBuilder.getSubmitCancelSize(builder);
        titleSize = OptionsPickerBuilder.getTitleSize(builder);
        contentSize = OptionsPickerBuilder.getContentSize(builder);
        //wheelView
        cyclic1 = OptionsPickerBuilder.isCyclic1(builder);
        cyclic2 = OptionsPickerBuilder.isCyclic2(builder);
        cyclic3 = OptionsPickerBuilder.isCyclic3(builder);
        this.cancelable = OptionsPickerBuilder.isCancelable(builder);
        this.linkage = OptionsPickerBuilder.isLinkage(builder);
        this.centerLabel = OptionsPickerBuilder.isCenterLabel(builder);
        label1 = OptionsPickerBuilder.getLabel1(builder);
        label2 = OptionsPickerBuilder.getLabel2(builder);
        label3 = OptionsPickerBuilder.getLabel3(builder);
        this.typeface = OptionsPickerBuilder.getTypeface(builder);
        this.option1 = OptionsPickerBuilder.getOption1(builder);
        this.option2 = OptionsPickerBuilder.getOption2(builder);
        this.option3 = OptionsPickerBuilder.getOption3(builder);
        textColorCenter = OptionsPickerBuilder.getTextColorCenter(builder);
        textColorOut = OptionsPickerBuilder.getTextColorOut(builder);
        dividerColor = OptionsPickerBuilder.getDividerColor(builder);
        this.lineSpacing = OptionsPickerBuilder.getLineSpacing(builder);
        customLayoutListener = OptionsPickerBuilder.getCustomLayoutListener(builder);
        layoutRes = OptionsPickerBuilder.getLayoutRes(builder);
        isDialog = OptionsPickerBuilder.isDialog(builder);
        dividerType = OptionsPickerBuilder.getDividerType(builder);
        initView(OptionsPickerBuilder.getContext(builder));
    }

    /**
     * 设置选中的item位置
     *
     * @param option1 第一级item的位置
     */
    public void setSelectedOption1(int option1) {
        // Only the first level changes. The stored option2 and option3 are re-applied alongside
        // it.
        this.option1 = option1;
        this.updatePicker();
    }

    /**
     * 设置选中的item位置
     *
     * @param option1
     * @param option2
     */
    public void setSelectedOptions12(int option1, int option2) {
        // Level three keeps whatever index it last had and is re-applied with the new pair.
        this.option1 = option1;
        this.option2 = option2;
        this.updatePicker();
    }

    /**
     * 设置选中的item位置
     *
     * @param option1
     * @param option2
     * @param option3
     */
    public void setSelectedOptions123(int option1, int option2, int option3) {
        // Example: setSelectedOptions123(2, 0, 5) stores all three and moves the wheels at once
        // through updatePicker.
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.updatePicker();
    }

    /**
     * 只有一级时,调用该方法设置条目数据
     *
     * @param options1Items
     */
    public void setItems(List<T> options1Items) {
        // A single level goes through the linked path, with null for levels two and three.
        this.setItemsLinked(options1Items, null, null);
    }

    /**
     * 只二级联动,调用该方法设置条目数据
     *
     * @param options1Items
     * @param options2Items
     */
    public void setItemsTwoLevels(List<T> options1Items,
                                  List<List<T>> options2Items) {
        // Two levels, passed on with a null third level, through the same linked path.
        this.setItemsLinked(options1Items, options2Items, null);
    }

    /**
     * 不联动情况下,调用该方法设置条目数据
     *
     * @param options1Items
     * @param options2Items
     * @param options3Items
     */
    public void setItemsThreeLevels(List<T> options1Items,
                                    List<T> options2Items, List<T> options3Items) {
        // Three flat, independent lists, one per wheel, unlike the nested lists of setItemsLinked.
        // updatePicker then re-applies the stored indices to the new data.
        this.pickerView.setNPicker(options1Items, options2Items, options3Items);
        this.updatePicker();
    }

    /**
     * 联动,调用该方法设置条目数据
     *
     * @param options1Items
     * @param options2Items
     * @param options3Items
     */
    public void setItemsLinked(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        // Nested lists: level two is a list of lists and level three a list of lists of lists.
        // initView never calls updatePicker, so this call is where the builder's initial option1
        // to option3 first reach the wheels.
        this.pickerView.setPicker(options1Items, options2Items, options3Items);
        this.updatePicker();
    }

    @Override
    public boolean isDialog() {
        // Reports the builder's setDialog value to the base class.
        return this.isDialog;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The cast assumes a String tag. Only the default-layout branch of initView sets tags and
        // registers this listener.
        String tag = (String) v.getTag();
        // The selection is reported before dismissal, while the wheels still hold their positions.
        if (tag.equals(SUBMIT_TAG)) {
            this.submit();
        }
        // Runs for every click, so both buttons close the picker.
        this.dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    public void submit() {
        if (optionsSelectListener != null) {
            // Read as at least three positions: indices 0, 1 and 2 map to levels one, two and
            // three. clickView comes from the base class and is passed through as the listener's
            // view argument.
            int[] optionsCurrentItems = pickerView.getCurrentItems();
            optionsSelectListener.onOptionsSelect(optionsCurrentItems[0],
                    optionsCurrentItems[1], optionsCurrentItems[2], clickView);
        }
    }

    /**
     * Pushes all three stored indices together, so changing one level re-applies the other two as
     * well.
     */
    public final void updatePicker() {
        if (pickerView != null)
            pickerView.setCurrentItems(option1, option2, option3);
    }

    /**
     * The four base class setup calls run before anything is inflated. The layout is then inflated
     * into the base class's pickerContainer, and the content container is looked up afterwards in
     * either branch.
     */
    public final void initView(Context context) {
        this.initViews(this.cancelable);
        this.init();
        this.initAnim();
        this.initEvents();
        if (customLayoutListener != null) {
            // Because inflate with a non-null root attaches the layout and returns that root, the
            // listener receives pickerContainer itself. Tags, click listeners, texts, colors and
            // sizes below are then not applied, so wiring buttons is left to the listener.
            customLayoutListener.customLayout(LayoutInflater.from(context).inflate(layoutRes, pickerContainer));
        } else {
            LayoutInflater.from(context).inflate(layoutRes, this.pickerContainer);
            titleView = (TextView) findViewById(R.id.tvTitle);
            topBar = (RelativeLayout) findViewById(R.id.rv_topbar);
            submitButton = (Button) findViewById(R.id.btnSubmit);
            cancelButton = (Button) findViewById(R.id.btnCancel);

            submitButton.setTag(SUBMIT_TAG);
            cancelButton.setTag(CANCEL_TAG);

            submitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            // Null or empty text falls back to string resources. For example, a builder that never
            // called setSubmitText shows R.string.pickerview_submit.
            submitButton.setText(TextUtils.isEmpty(submitText) ? context.getResources().getString(R.string.pickerview_submit) : submitText);
            cancelButton.setText(TextUtils.isEmpty(cancelText) ? context.getResources().getString(R.string.pickerview_cancel) : cancelText);
            titleView.setText(TextUtils.isEmpty(titleText) ? "" : titleText);

            //顶部标题
            submitButton.setTextColor(submitColor == 0 ? this.defaultButtonTextColor : submitColor);
            // Same fallback as submitColor: a cancelColor of 0 becomes defaultButtonTextColor.
            cancelButton.setTextColor(cancelColor == 0 ? this.defaultButtonTextColor : cancelColor);
            titleView.setTextColor(titleColor==0 ? this.defaultTitleTextColor : titleColor);

            //顶部背景
            topBar.setBackgroundColor(titleBgColor==0 ? this.defaultTopBarColor : titleBgColor);

            //顶部文字大小
            submitButton.setTextSize(submitCancelSize);
            // Defaults from the builder are 17 for the two buttons and 18 for the title.
            cancelButton.setTextSize(submitCancelSize);
            titleView.setTextSize(titleSize);

            //文字
            titleView.setText(titleText);
        }
        // 设置内容背景
        LinearLayout contentContainer = (LinearLayout) findViewById(R.id.optionspicker);
        // A content background of 0 becomes defaultBackgroundColor.
        contentContainer.setBackgroundColor(contentBgColor == 0 ? this.defaultBackgroundColor : contentBgColor);
        // WheelOptions gets the content container and the linkage flag once. Changing linkage on
        // this instance later does not reach the existing wheels.
        this.pickerView = new WheelOptions<T>(contentContainer, linkage);
        pickerView.setTextContentSize(contentSize);
        pickerView.setLabels(label1, label2, label3);
        pickerView.setCyclic(cyclic1, cyclic2, cyclic3);
        pickerView.setTypeface(typeface);
        // Uses the same cancelable flag that was passed to the base class initViews earlier in
        // this method.
        this.setOutsideCancelable(cancelable);
        // titleView is null in the custom-layout branch, so the title is only set when the default
        // views were found.
        if (titleView != null) {
            titleView.setText(titleText);
        }
        // Divider color, type, line spacing and the two text colors go to the wheels unchanged,
        // including 0 colors and a null divider type.
        pickerView.setDividerColor(dividerColor);
        pickerView.setDividerType(dividerType);
        pickerView.setLineSpacingMultiplier(lineSpacing);
        pickerView.setTextColorOut(textColorOut);
        pickerView.setTextColorCenter(textColorCenter);
        pickerView.setCenterLabel(centerLabel);
    }

    /**
     * Fluent settings holder whose setters each return this. Defaults are the options layout,
     * sizes 17/18/18, line spacing 1.6, cancelable, linkage and centerLabel true, no cyclic
     * wheels, and 0 colors that the view replaces with defaults.
     */
    public static class OptionsPickerBuilder {
        public Typeface typeface;
        public String label1;
        public String label2;
        public String label3;
        public String cancelText;
        public String submitText;
        public String titleText;

        public boolean cyclic1 = false;
        public boolean cyclic2 = false;
        public boolean cyclic3 = false;

        public int option1;
        public int option2;
        public int option3;
        public int cancelColor;
        public int submitColor;
        public int titleColor;
        public int contentBgColor;
        public int titleBgColor;
        public int textColorCenter;
        public int textColorOut;
        public int dividerColor;
        /**
         * Default layout. setLayoutRes replaces it together with the custom layout listener.
         */
        public int layoutRes = R.layout.cx_pickerview_options;
        public int submitCancelSize = 17;
        public int titleSize = 18;
        public int contentSize = 18;
        public float lineSpacing = 1.6f;
        public OnCustomLayoutListener customLayoutListener;
        public WheelView.DividerType dividerType;

        public OnOptionsSelectListener listener;
        public Context context;
        public boolean cancelable = true;
        public boolean linkage = true;
        public boolean centerLabel = true;
        public boolean isDialog;

        /**
         * 给WheelView设置条目数据字体大小,默认为18
         *
         * @param contentSize
         * @return
         */
        public OptionsPickerBuilder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        /**
         * Only the context and listener are required. A null listener is accepted, and submit then
         * does nothing.
         */
        public OptionsPickerBuilder(Context context,
                                    OnOptionsSelectListener listener) {
            this.listener = listener;
            this.context = context;
        }

        /**
         * The static getters each return one field unchanged, and the view's constructor reads the
         * builder only through them.
         */
        public static boolean isDialog(OptionsPickerBuilder builder) {
            return builder.isDialog;
        }

        public static WheelView.DividerType getDividerType(OptionsPickerBuilder builder) {
            return builder.dividerType;
        }

        public static String getTitleText(OptionsPickerBuilder builder) {
            return builder.titleText;
        }

        public static int getSubmitColor(OptionsPickerBuilder builder) {
            return builder.submitColor;
        }

        public static int getCancelColor(OptionsPickerBuilder builder) {
            return builder.cancelColor;
        }

        public static int getTitleColor(OptionsPickerBuilder builder) {
            return builder.titleColor;
        }

        public static int getContentBgColor(OptionsPickerBuilder builder) {
            return builder.contentBgColor;
        }

        public static int getTitleBgColor(OptionsPickerBuilder builder) {
            return builder.titleBgColor;
        }

        public static Context getContext(OptionsPickerBuilder builder) {
            return builder.context;
        }

        public static OnOptionsSelectListener getListener(OptionsPickerBuilder builder) {
            return builder.listener;
        }

        public static int getSubmitCancelSize(OptionsPickerBuilder builder) {
            return builder.submitCancelSize;
        }

        public static int getTitleSize(OptionsPickerBuilder builder) {
            return builder.titleSize;
        }

        public static int getContentSize(OptionsPickerBuilder builder) {
            return builder.contentSize;
        }

        public static boolean isCyclic1(OptionsPickerBuilder builder) {
            return builder.cyclic1;
        }

        public static boolean isCyclic2(OptionsPickerBuilder builder) {
            return builder.cyclic2;
        }

        public static boolean isCyclic3(OptionsPickerBuilder builder) {
            return builder.cyclic3;
        }

        public static boolean isCancelable(OptionsPickerBuilder builder) {
            return builder.cancelable;
        }

        public static boolean isLinkage(OptionsPickerBuilder builder) {
            return builder.linkage;
        }

        public static boolean isCenterLabel(OptionsPickerBuilder builder) {
            return builder.centerLabel;
        }

        public static String getLabel1(OptionsPickerBuilder builder) {
            return builder.label1;
        }

        public static String getSubmitText(OptionsPickerBuilder builder) {
            return builder.submitText;
        }

        public static String getLabel2(OptionsPickerBuilder builder) {
            return builder.label2;
        }

        public static String getLabel3(OptionsPickerBuilder builder) {
            return builder.label3;
        }

        public static Typeface getTypeface(OptionsPickerBuilder builder) {
            return builder.typeface;
        }

        public static int getOption1(OptionsPickerBuilder builder) {
            return builder.option1;
        }

        public static int getOption2(OptionsPickerBuilder builder) {
            return builder.option2;
        }

        public static int getOption3(OptionsPickerBuilder builder) {
            return builder.option3;
        }

        public static int getTextColorCenter(OptionsPickerBuilder builder) {
            return builder.textColorCenter;
        }

        public static int getTextColorOut(OptionsPickerBuilder builder) {
            return builder.textColorOut;
        }

        public static int getDividerColor(OptionsPickerBuilder builder) {
            return builder.dividerColor;
        }

        public static float getLineSpacing(OptionsPickerBuilder builder) {
            return builder.lineSpacing;
        }

        public static String getCancelText(OptionsPickerBuilder builder) {
            return builder.cancelText;
        }

        public static OnCustomLayoutListener getCustomLayoutListener(OptionsPickerBuilder builder) {
            return builder.customLayoutListener;
        }

        public static int getLayoutRes(OptionsPickerBuilder builder) {
            return builder.layoutRes;
        }

        /**
         * 设置是否循环滚动
         *
         * @param cyclic1 第一级
         * @param cyclic2 第二级
         * @param cyclic3 第三级
         * @return
         */
        public OptionsPickerBuilder setCyclic(boolean cyclic1, boolean cyclic2,
                                              boolean cyclic3) {
            // Each flag applies to one wheel and is passed to WheelOptions.setCyclic in level
            // order.
            this.cyclic1 = cyclic1;
            this.cyclic2 = cyclic2;
            this.cyclic3 = cyclic3;
            return this;
        }

        /**
         * 确认按钮文字颜色
         *
         * @param submitColor
         * @return
         */
        public OptionsPickerBuilder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        /**
         * 取消按钮文字颜色
         *
         * @param cancelColor
         * @return
         */
        public OptionsPickerBuilder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        /**
         * 标题文字颜色
         *
         * @param titleColor
         * @return
         */
        public OptionsPickerBuilder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /**
         * 标题背景颜色
         *
         * @param Color_leftBackground
         */
        public OptionsPickerBuilder setTitleBackgroundColor(
                int Color_leftBackground) {
            // Despite the parameter name, this value becomes titleBgColor, the top bar background.
            // 0 keeps the default.
            this.titleBgColor = Color_leftBackground;
            return this;
        }

        /**
         * 滚轮背景颜色
         *
         * @param contentBgColor
         * @return
         */
        public OptionsPickerBuilder setBackgroundWheelColor(int contentBgColor) {
            this.contentBgColor = contentBgColor;
            return this;
        }

        /**
         * 确定和取消文字大小
         *
         * @param submitCancelSize
         * @return
         */
        public OptionsPickerBuilder setSubmitCancelSize(int submitCancelSize) {
            this.submitCancelSize = submitCancelSize;
            return this;
        }

        /**
         * 标题文字大小
         *
         * @param titleSize
         * @return
         */
        public OptionsPickerBuilder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        /**
         * 取消按钮上的字
         *
         * @param Str_Cancel
         * @return
         */
        public OptionsPickerBuilder setCancelText(String Str_Cancel) {
            // An empty or null value makes initView use the cancel string resource.
            this.cancelText = Str_Cancel;
            return this;
        }

        /**
         * 确定按钮上的字
         *
         * @param Str_Cancel
         * @return
         */
        public OptionsPickerBuilder setSubmitText(String Str_Cancel) {
            // Despite the parameter name Str_Cancel, this sets the submit button text.
            this.submitText = Str_Cancel;
            return this;
        }

        /**
         * 设置标题
         *
         * @param Str_Title
         * @return
         */
        public OptionsPickerBuilder setTitleText(String Str_Title) {
            this.titleText = Str_Title;
            return this;
        }

        /**
         * 设置选项单位
         *
         * @param label1 第一级
         * @param label2 第二级
         * @param label3 第三级
         * @return
         */
        public OptionsPickerBuilder setLabels(String label1, String label2,
                                              String label3) {
            this.label1 = label1;
            this.label2 = label2;
            this.label3 = label3;
            return this;
        }

        /**
         * 设置布局
         *
         * @param layoutRes
         * @return
         */
        public OptionsPickerBuilder setLayoutRes(int layoutRes, OnCustomLayoutListener listener) {
            // Both values are replaced together. Passing a custom layoutRes with a null listener
            // uses the default wiring, which then requires all the default view ids in that
            // layout.
            this.layoutRes = layoutRes;
            this.customLayoutListener = listener;
            return this;
        }

        /**
         * 设置是否可取消
         *
         * @param cancelable
         * @return
         */
        public OptionsPickerBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 是否联动(默认true)
         *
         * @param linkage
         * @return
         */
        @Deprecated
        public OptionsPickerBuilder setLinkage(boolean linkage) {
            // Read once when the view creates WheelOptions, with the default true.
            this.linkage = linkage;
            return this;
        }

        /**
         * 单位是否居中显示
         *
         * @param centerLabel
         * @return
         */
        public OptionsPickerBuilder setCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        /**
         * 字体
         *
         * @param font
         * @return
         */
        public OptionsPickerBuilder setTypeface(Typeface font) {
            this.typeface = font;
            return this;
        }

        public OptionsPickerBuilder setOption1(int option1) {
            // Only stored here. These indices reach the wheels when one of the view's setItems
            // methods calls updatePicker.
            this.option1 = option1;
            return this;
        }

        public OptionsPickerBuilder setOptions12(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public OptionsPickerBuilder setOptions123(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            return this;
        }

        /**
         * Unlike the top-bar colors, 0 here is not replaced with a default.
         */
        public OptionsPickerBuilder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public OptionsPickerBuilder setTextColorOut(int textColorOut) {
            this.textColorOut = textColorOut;
            return this;
        }

        public OptionsPickerBuilder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public OptionsPickerBuilder setDividerType(WheelView.DividerType dividerType) {
            this.dividerType = dividerType;
            return this;
        }

        public OptionsPickerBuilder setLineSpacing(float lineSpacingMultiplier) {
            this.lineSpacing = lineSpacingMultiplier;
            return this;
        }

        public OptionsPickerBuilder setDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        /**
         * Each call creates a new view from the current settings. Items still have to be supplied
         * through one of its setItems methods.
         */
        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    public interface OnOptionsSelectListener {
        /**
         * Receives the wheel positions for levels one to three, plus the base class clickView.
         */
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }
}
