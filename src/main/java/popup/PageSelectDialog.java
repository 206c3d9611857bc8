/*
 * Dialog that lets the reader type a page number and jump to it. The views are found in onCreate,
 * which the show() inside showForBook triggers, so showForBook is the entry point: it shows the
 * dialog first, then stores the ReaderContext and fills in the tip and the current page number.
 * afterTextChanged trims a digit that pushes the number out of range as it is typed. The OK button
 * checks the whole number against the start page and page count before calling OnGotoPageListener.
 */
package popup;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import reader.model.ReaderContext;

/**
 * Description 书中页码跳转
 *
 */
@NBSInstrumented
public class PageSelectDialog extends AlertDialog implements TextWatcher, View.OnClickListener {

    public Context context;
    public EditText pageInput;
    public TextView pageTipView;
    public Button okButton;
    public Button cancelButton;
    public ReaderContext bookStorage;
    public OnGotoPageListener listener;

    public PageSelectDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnGotoPageListener(OnGotoPageListener onDialogGotoPageListener) {
        this.listener = onDialogGotoPageListener;
    }

    public void showForBook(ReaderContext bookStorage) {
        // Must come first, because pageTipView and pageInput are null until onCreate has run.
        super.show();
        // Assigned before setText below, because setText fires afterTextChanged, which reads
        // bookStorage.
        this.bookStorage = bookStorage;

        String pageTip = String.format("", bookStorage.getStartPage(), bookStorage.getPageNums());
        pageTipView.setText(pageTip);

        String pageNo = String.valueOf(bookStorage.getCurrentPage().getPageNo());
        pageInput.setText(pageNo);
        // Puts the cursor after the prefilled number, so typing extends it.
        pageInput.setSelection(pageNo.length());
    }

    public final void initViews() {
        //设置自动弹出键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        pageTipView = (TextView) findViewById(R.id.tv_page_tip);
        pageInput = (EditText) findViewById(R.id.et_page_no);
        okButton = (Button) findViewById(R.id.btnOK);
        cancelButton = (Button) findViewById(R.id.btnCancel);
    }

    public final void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pageInput.addTextChangedListener(this);
    }

    /**
     * Without a listener this returns at once, without hiding the keyboard. An empty input does
     * nothing. Accepted values run from getStartPage to getPageNums inclusive. For example, with
     * pages 1 to 300, 300 is passed on, 301 shows a toast, and text too long for an int goes to
     * the catch. onClick dismisses afterwards in every case.
     */
    public final void onSubmitPage() {
        if (listener == null) {
            return;
        }
        hideKeyboard(pageInput);
        String strPageNo = pageInput.getText().toString().trim();

        if (!TextUtils.isEmpty(strPageNo)) {
            try {
                int pageNo = Integer.parseInt(strPageNo);

                if (pageNo > this.bookStorage.getPageNums() || pageNo < this.bookStorage.getStartPage()) {
                    CxToast.makeText(context,
                            "").show();
                } else {
                    listener.onGotoPage(pageNo);
                }
            } catch (NumberFormatException e) {
                CxToast.makeText(context,
                        "").show();
            }
        }
    }

    /**
     * 隐藏键盘
     *
     * @param view
     */
    public final void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService("");
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_pdz_dialog_book_goto_page);
        initViews();
        bindListeners();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence inputText, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable == null) {
            return;
        }

        // The selection is captured before any edit, because the trimming below works from the
        // cursor position at the time of the change.
        int selectionStart = pageInput.getSelectionStart();
        int selectionEnd = pageInput.getSelectionEnd();

        String strPageNo = editable.toString().trim();
        if (strPageNo.length() <= 0) {
            return;
        }

        try {
            int pageNo = Integer.parseInt(strPageNo);

            //编辑框页码超过总页码或小于等于0，则弹出超出提示，并删除光标前的输入项
            if ((pageNo > this.bookStorage.getPageNums() || pageNo <= 0)
                    && selectionStart > 1
                    && selectionEnd >= selectionStart) {
                editable.delete(selectionStart - 1, selectionEnd);
                // Both the delete and this setText notify this watcher again with the shorter
                // text.
                pageInput.setText(editable);
                pageInput.setSelection(selectionStart - 1);

                CxToast.makeText(context,
                        "").show();
            }
        } catch (NumberFormatException e) {
            // Reached, for example, when the digits exceed the int range.
            CxToast.makeText(context,
                    "").show();
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int vid = view.getId();
        // OK submits and then dismisses, even when the number was rejected.
        if (vid == R.id.btnOK) {
            onSubmitPage();
            dismiss();
        } else if (vid == R.id.btnCancel) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnGotoPageListener {
        void onGotoPage(int pageNo);
    }
}
