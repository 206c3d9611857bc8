/*
 * Shows a payment screen where the user pays an order amount, held in cents, from the wallet
 * balance, through WeChat or through Alipay, and sends the order to a server. onAttach reads the
 * order arguments and the last used method. onCreateView finds the views, and onActivityCreated
 * hides the methods that are not allowed, picks a default and starts a balance query that may
 * disable the wallet. The confirm button posts the order with the chosen type and the current
 * request uuid. The server's reply then goes to the WeChat SDK, to Alipay's PayTask or to a red
 * packet status query, and results reach showPayResult.
 */
package com.elnoren.mobile.pay.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.RedPacketPayStatusInfo;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

import app.content.GsonHolder;
import app.json.JsonUtils;
import app.pay.PayResult;
import app.sso.HttpHelper;
import alipay.AlipayResult;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import appinfo.AppInfo2;
import config.AppConfig;

/**
 * The checkboxes, not selectedPayType, decide what confirm pays with. selectedPayType only carries
 * the preferred method through setup and the balance check.
 */
@NBSInstrumented
public class PayFragment extends BaseFragment {
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructs it.
     * Background work uses it to get failure dialogs and the delayed hiding of the loading view
     * onto that thread.
     */
    public Handler handler = new Handler();
    /**
     * Set in onAttach and used as the context for prefs, dialogs, toasts and both payment SDKs.
     */
    public Activity activity;
    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public TextView moneyView;
    public View mainView;
    public LinearLayout walletLayout, wxPayLayout, aliPayLayout;
    public CheckBox walletCheckBox, wxCheckBox, aliCheckBox;
    public TextView balanceView, placeholderText;//余额
    /**
     * walletMask is shown over the wallet row when loadBalance finds that the balance can't cover
     * money.
     */
    public View placeholderView, walletMask;
    public CheckBox placeholderCheckBox;
    public Button confirmButton;
    /**
     * loadingView covers the screen while the balance loads and while an order is posted; only the
     * order step puts the wait message into loadingText.
     */
    public View loadingView;
    public TextView loadingText;
    public IWXAPI wxApi;
    /**
     * money is in cents, since formatMoney divides it by 100. A prizeSign of 1 locks the page to
     * wallet payment.
     */
    public int money, prizeSign;
    /**
     * orderInfo is a JSON string whose params, chparams and their signatures are forwarded to the
     * order call. payMethodTypes lists the allowed methods as digits, which are tested with
     * contains.
     */
    public String orderInfo, payMethodTypes, orderTitle, payActionName;
    /**
     * Only the values 2 and 3 change behaviour in this fragment.
     */
    public int category;//2-充值 3-红包
    /**
     * Method codes used for the checkbox rows, the saved preference and the type parameter of an
     * order; they are also the digits searched for in payMethodTypes.
     */
    public final static int WX_PAY = 1;
    public final static int ALI_PAY = 2;
    public final static int WALLET_PAY = 3;
    //1-微信 2-支付宝 3-钱包
    public int selectedPayType = WALLET_PAY;
    /**
     * These static single-thread executors are shared by every instance. Balance, order, Alipay
     * and report jobs therefore run one at a time in submit order, while red packet status queries
     * use their own thread and don't wait behind them.
     */
    public static ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
    public static ExecutorService redPacketExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set once a WeChat order has been handed to the WeChat app, so onResume can query the red
     * packet status when the user comes back.
     */
    public boolean redPacketQueryPending = false;
    public String toUid;
    public String redPacketId;
    /**
     * Sent as uuid with each order. It changes only when the user switches to a different method
     * or the page is set up, so confirming twice with the same method sends the same value.
     */
    public String requestUuid;

    /**
     * Inflates the layout without a parent and wires the views through initView; the NBS calls
     * bracket this work for tracing.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.pay.ui.PayFragment", container);
        View root = inflater.inflate(R.layout.fragment_pay, null);
        initView(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.pay.ui.PayFragment");
        return root;
    }

    /**
     * Must run before onActivityCreated, which uses every view found here. The WeChat and Alipay
     * checkboxes are looked up inside their own rows, and the back button relies on activity,
     * which onAttach has already set.
     */
    public final void initView(View root) {
        leftButton = root.findViewById(R.id.btnLeft);
        titleView = root.findViewById(R.id.tvTitle);
        rightButton = root.findViewById(R.id.btnRight);
        moneyView = root.findViewById(R.id.tvMoney);
        mainView = root.findViewById(R.id.vMain);
        walletLayout = root.findViewById(R.id.vg_wallet_pay);
        walletCheckBox = root.findViewById(R.id.cb_wallet_selected);
        balanceView = root.findViewById(R.id.tv_balances);
        walletMask = root.findViewById(R.id.vWalletMask);
        wxPayLayout = root.findViewById(R.id.vg_wx_pay);
        wxCheckBox = wxPayLayout.findViewById(R.id.cb_wx_selected);
        aliPayLayout = root.findViewById(R.id.vg_ali_pay);
        aliCheckBox = aliPayLayout.findViewById(R.id.cb_ali_selected);
        confirmButton = root.findViewById(R.id.btnOk);
        loadingView = root.findViewById(R.id.viewLoading);
        loadingText = root.findViewById(R.id.tvLoading);
        titleView.setText("支付");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                activity.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Later steps only ever hide the WeChat row, so once this flag hides it, it stays hidden.
        if (AppConfig.hideWxPay) {
            wxPayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after onAttach and initView, so money, category, payMethodTypes and selectedPayType are
     * already loaded.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For example, money 12345 is shown as ¥123.45.
        String moneyStr = formatMoney(money);
        moneyView.setText(moneyStr);
        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // A new uuid is drawn only when switching to this method; tapping a row that is
                // already checked keeps the current one.
                if (!walletCheckBox.isChecked()) {
                    requestUuid = UUID.randomUUID().toString();
                }
                uncheckAllPayMethods();
                walletCheckBox.setChecked(true);
                // The tapped method is saved as last_pay_type, which onAttach reads back next
                // time. selectedPayType itself is left unchanged.
                saveLastPayType(3);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // With prizeSign 1 the WeChat and Alipay rows ignore taps, which leaves the wallet
                // as the only choice.
                if (prizeSign == 1) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (!wxCheckBox.isChecked()) {
                    requestUuid = UUID.randomUUID().toString();
                }
                uncheckAllPayMethods();
                wxCheckBox.setChecked(true);
                saveLastPayType(1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (prizeSign == 1) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (!aliCheckBox.isChecked()) {
                    requestUuid = UUID.randomUUID().toString();
                }
                uncheckAllPayMethods();
                aliCheckBox.setChecked(true);
                saveLastPayType(2);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                confirmPayment();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Each missing digit hides its row and, if that row was the preferred method, moves the
        // preference to the next allowed one. For example, types "23" with WeChat preferred hides
        // WeChat, moves to Alipay because 2 is present, and since 3 is present shows loading and
        // fetches the balance.
        if (!TextUtils.isEmpty(payMethodTypes)) {
            if (!payMethodTypes.contains("1")) {
                wxPayLayout.setVisibility(View.GONE);
                if (selectedPayType == WX_PAY) {
                    if (payMethodTypes.contains("2")) {
                        selectedPayType = ALI_PAY;
                    } else if (payMethodTypes.contains("3")) {
                        selectedPayType = WALLET_PAY;
                    }
                }
                selectPayMethod(selectedPayType);
            }
            if (!payMethodTypes.contains("2")) {
                aliPayLayout.setVisibility(View.GONE);
                if (selectedPayType == ALI_PAY) {
                    if (payMethodTypes.contains("1")) {
                        selectedPayType = WX_PAY;
                    } else if (payMethodTypes.contains("3")) {
                        selectedPayType = WALLET_PAY;
                    }
                }
                selectPayMethod(selectedPayType);
            }
            // The balance is fetched only when the wallet is allowed. The main area and the
            // confirm button stay hidden until loadBalance's callback shows them.
            if (!payMethodTypes.contains("3")) {
                walletLayout.setVisibility(View.GONE);
                if (selectedPayType == WALLET_PAY) {
                    if (payMethodTypes.contains("1")) {
                        selectedPayType = WX_PAY;
                    } else if (payMethodTypes.contains("2")) {
                        selectedPayType = ALI_PAY;
                    }
                }
                selectPayMethod(selectedPayType);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                loadBalance();
            }
        } else {
            // With no type list, a recharge (category 2) never offers the wallet and turns a
            // wallet preference into WeChat. Other categories keep all rows and check the balance.
            if(category == 2){
                walletLayout.setVisibility(View.GONE);
                if (selectedPayType == WALLET_PAY) {
                    selectedPayType = WX_PAY;
                }
                selectPayMethod(selectedPayType);
            }else {
                // Prize payments shade the WeChat and Alipay rows and check the wallet before the
                // balance arrives.
                if (prizeSign == 1) {
                    wxPayLayout.setBackgroundColor(0xffDDDDDD);
                    aliPayLayout.setBackgroundColor(0xffDDDDDD);
                    selectPayMethod(WALLET_PAY);
                } else {
                    wxPayLayout.setBackgroundColor(0xffffffff);
                    aliPayLayout.setBackgroundColor(0xffffffff);
                }
                loadingView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                loadBalance();
            }
        }
        //标题显示
        if(category == 3){
            titleView.setText(getString(R.string.send_red_packet));
        }else if (!TextUtils.isEmpty(orderTitle)) {
            titleView.setText(orderTitle);
        }
        payActionName = category == 2 ? "充值" : "支付";
        // A zero amount can only be paid from the wallet. This runs after loadBalance has been
        // started, and a successful balance reply forces the wallet again, because any parsed
        // balance is at least 0.
        if (money == 0) {
            wxPayLayout.setVisibility(View.GONE);
            aliPayLayout.setVisibility(View.GONE);
            selectPayMethod(WALLET_PAY);
        }
        // A fresh uuid for each page setup, so the first confirm doesn't depend on a row tap.
        requestUuid = UUID.randomUUID().toString();
    }

    /**
     * Loads everything onActivityCreated needs. Missing arguments leave money and category at 0
     * and the strings null. Registers for EventBus events here and unregisters in onDetach, so
     * PayResult events arrive only while the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        EventBus.getDefault().register(this);
        // The saved method, or the wallet when none is saved, becomes the starting preference that
        // the type list and the balance may then change.
        selectedPayType = Integer.valueOf(SharedPrefsUtils.getInt2(this.activity, "last_pay_type", WALLET_PAY));
        Bundle bundle = getArguments();
        if (bundle != null) {
            money = bundle.getInt("money");
            orderInfo = bundle.getString("orderInfo");
            category = bundle.getInt("category");
            payMethodTypes = bundle.getString("type");
            orderTitle = bundle.getString("orderTitle");
            prizeSign = bundle.getInt("prize_sign");
            toUid = bundle.getString("toUid");
            redPacketId = bundle.getString("id");
        }
        // Created on each attach; it is used both for the install and version check and to send
        // the PayReq.
        wxApi = WXAPIFactory.createWXAPI(this.activity, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Receives PayResult events from the EventBus. Only a success is acted on, and it closes the
     * page through showPayResult.
     */
    @Subscribe
    public void onPayResult(PayResult payResult) {
        if (payResult.getPaySuccess()) {
            showPayResult(payResult.getPaySuccess(), null);
        }
    }

    public final void saveLastPayType(int type) {
        SharedPrefsUtils.putInt2(activity, "last_pay_type", type);
    }

    /**
     * The three checkboxes act as a single-choice group, so every selection clears all of them
     * first.
     */
    public final void uncheckAllPayMethods() {
        walletCheckBox.setChecked(false);
        wxCheckBox.setChecked(false);
        aliCheckBox.setChecked(false);
    }

    /**
     * Any type other than 1, 2 or 3, such as the -1 set in loadBalance, leaves nothing checked,
     * and confirmPayment then asks the user to pick a method.
     */
    public final void selectPayMethod(int type) {
        uncheckAllPayMethods();
        if (type == WX_PAY) {
            wxCheckBox.setChecked(true);
        } else if (type == ALI_PAY) {
            aliCheckBox.setChecked(true);
        } else if (type == WALLET_PAY) {
            walletCheckBox.setChecked(true);
        }
    }

    /**
     * Fetches the wallet balance in cents as a TMsg whose msg holds the number as text, using a
     * retry job on the shared network thread. A network or parse error yields null, which the
     * callback treats as a zero balance.
     */
    public final void loadBalance() {
        final String url = ApiUrls.walletBalanceUrl(activity);
        JobFactory.createRetryJob().submit(new BackgroundWork<TMsg<String>>() {
            @Override
            public TMsg<String> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    Type type = new TypeToken<TMsg<String>>() {
                    }.getType();
                    TMsg<String> tMsg = JsonUtils.fromJsonType(json, type);
                    return tMsg;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, networkExecutor).enqueue(new TaskCallback<TMsg<String>>() {
            @Override
            public void onComplete(@Nullable TMsg<String> result) {
                // Skips all UI work if the hosting activity was destroyed while the request was
                // running.
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                boolean hasEnoughBalance = false;
                int balance = 0;
                // Only result 1 with a numeric msg counts. For example, msg "5000" with money 3000
                // is enough, while "abc" leaves balance at 0 and hasEnoughBalance false, even when
                // money is 0.
                if (result != null && result.getResult() == 1) {
                    String balanceStr = result.getMsg();
                    try {
                        balance = Integer.parseInt(balanceStr);
                        if (balance >= money) {
                            hasEnoughBalance = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                String balanceText = formatMoney(balance);
                balanceText = String.format(getString(R.string.message_current_balance), balanceText);
                balanceView.setText(balanceText);
                if (hasEnoughBalance) {
                    // With enough balance, zero amounts and prize payments are forced onto the
                    // wallet; otherwise the preference settled during setup is checked again.
                    if (money == 0 || prizeSign == 1) {
                        selectPayMethod(WALLET_PAY);
                    } else {
                        selectPayMethod(selectedPayType);
                    }
                } else {
                    // Too little balance masks the wallet row and makes it unclickable. A wallet
                    // preference then moves to WeChat, or to Alipay when only Alipay is listed,
                    // and to -1, with nothing checked, when neither is listed.
                    walletLayout.setClickable(false);
                    walletMask.setVisibility(View.VISIBLE);
                    if (selectedPayType == WALLET_PAY) {
                        if (TextUtils.isEmpty(payMethodTypes)) {
                            selectedPayType = WX_PAY;
                        } else if (payMethodTypes.contains("1")) {
                            selectedPayType = WX_PAY;
                        } else if (payMethodTypes.contains("2")) {
                            selectedPayType = ALI_PAY;
                        } else {
                            uncheckAllPayMethods();
                            selectedPayType = -1;
                        }
                    }
                    selectPayMethod(selectedPayType);
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Treats price as cents: 12345 gives ¥123.45, 123456 gives ¥1,234.56, and 100 gives ¥1 because
     * the fraction digits are optional.
     */
    public String formatMoney(int price) {
        DecimalFormat df = new DecimalFormat("¥,###.##");
        return df.format(price / 100.0);
    }

    /**
     * Decides the method from the checkboxes. Alipay is tested first, the wallet asks for
     * confirmation before anything is sent, and any other checked box means WeChat.
     */
    public void confirmPayment() {
        if (!walletCheckBox.isChecked() && !wxCheckBox.isChecked() && !aliCheckBox.isChecked()) {
            CxToast.makeText(activity, "请选中支付方式").show();
            return;
        }
        if (aliCheckBox.isChecked()) {
            submitPayOrder(ALI_PAY);
        } else if (walletCheckBox.isChecked()) {//二次确认框
            // The wallet order is submitted only from the dialog's positive button; cancelling
            // sends nothing.
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.addMessage(getString(R.string.confirm_pay_by_wallet_balance))
                    .setPositiveButton(R.string.pcenter_contents_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitPayOrder(WALLET_PAY);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        } else {
            submitPayOrder(WX_PAY);
        }
    }

    /**
     * Refuses WeChat payment when the app is missing or reports a supported API level below a
     * fixed minimum, and shows a toast in each case.
     */
    public boolean checkWxPayAvailable() {
        if (!wxApi.isWXAppInstalled()) {
            CxToast.makeText(activity, "您还未安装微信").show();
            return false;
        }
        if (wxApi.getWXAppSupportAPI() < 620823808) {
            CxToast.makeText(activity, "微信版本过低，请升级微信客户端").show();
            return false;
        }
        return true;
    }

    /**
     * Posts the order to the pay URL with the chosen type and hands the reply to the step for that
     * method. The loading view is shown now and hidden 1.5 s after any completed request,
     * including an empty reply.
     */
    public void submitPayOrder(final int payType) {
        if (payType == WX_PAY) {
            if (!checkWxPayAvailable()) {
                return;
            }
        }
        loadingText.setText(R.string.common_please_wait);
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<String>() {
            @Override
            public String doInBackground() {
                String url = ApiUrls.payOrderUrl();
                // A blank URL returns null, so onComplete stops after scheduling the loading view
                // to hide, and no message is shown.
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                try {
                    // orderInfo must be valid JSON. A parse or request failure posts a failure
                    // dialog to the main thread through handler and then returns null.
                    JSONObject jsonObject = new JSONObject(orderInfo);
                    Map<String, String> param = new HashMap<>();
                    // versionType is empty when AppInfo2.isDefaultVersion() is true and "1"
                    // otherwise. optString sends a missing key as an empty string, and a null
                    // toUid is also sent as empty.
                    param.put("versionType", AppInfo2.isDefaultVersion() ? "" : "1");
                    param.put("type", payType + "");
                    param.put("params", jsonObject.optString("params"));
                    param.put("chparams", jsonObject.optString("chparams"));
                    param.put("params_sign", jsonObject.optString("params_sign"));
                    param.put("chparams_sign", jsonObject.optString("chparams_sign"));
                    param.put("uuid", requestUuid);
                    param.put("prize_sign", prizeSign + "");
                    param.put("toUid", toUid != null ? toUid : "");
                    String json = HttpHelper.getTextWithQuery(url, param);
                    return json;
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPayResult(false, null);
                        }
                    });
                }
                return null;
            }
        }, networkExecutor).enqueue(new TaskCallback<String>() {
            @Override
            public void onComplete(@Nullable String json) {
                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        loadingView.setVisibility(View.GONE);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 1500);
                // A null reply comes from a blank URL or from the caught exception above, which
                // has already posted its own failure dialog.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int result = jsonObject.optInt("result");
                    // Any result other than 1 shows the server's errorMsg, or the generic failure
                    // text when that is empty.
                    if (result != 1) {
                        String error = jsonObject.optString("errorMsg");
                        showPayResult(false, error);
                        return;
                    }
                    JSONObject payInfo = jsonObject.optJSONObject("msg");
                    if (payInfo == null) {
                        return;
                    }
                    // WeChat takes the user out of the app, so its status query waits for onResume
                    // through redPacketQueryPending. Alipay clears the flag and queries from its
                    // own callback.
                    if (payType == WX_PAY) {
                        payWithWechat(payInfo);
                        redPacketQueryPending = true;
                    } else if (payType == ALI_PAY) {
                        // The msg object is flattened into a string map through Gson, and
                        // payWithAlipay reads its sa entry.
                        Type type = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        Map<String, String> payParams = GsonHolder.gson().fromJson(payInfo.toString(), type);
                        payWithAlipay(payParams);
                        redPacketQueryPending = false;
                    } else if (payType == WALLET_PAY) {
                        // A red packet paid from the wallet (category 3) is confirmed by asking
                        // for its pay status. Other wallet orders count as paid once the result is
                        // 1.
                        if(category == 3){
                            queryRedPacketPayStatus();
                        }else {
                            showPayResult(true, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showPayResult(false, null);
                }

            }

            @Override
            public void onError(Throwable error) {
                showPayResult(false, null);
            }
        });
    }

    /**
     * Sends the Alipay result text to the notify URL on the network thread. It runs through
     * execute() with no callback, so the reply is ignored and errors are only printed.
     */
    public final void reportAlipayResult(String resultString) {
        final String url = ApiUrls.alipayNotifyUrl();
        final Map<String, String> params = new HashMap<>();
        params.put("resultString", resultString + "");
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    HttpHelper.getTextWithQuery(url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, networkExecutor).execute();
    }

    /**
     * Asks the server whether red packet redPacketId was paid and shows the outcome. Without an id
     * it returns at once and shows no result.
     */
    public final void queryRedPacketPayStatus() {
        if (TextUtils.isEmpty(redPacketId)) {
            return;
        }
        final String url = ApiUrls.packetPayStatusUrl(redPacketId);
        JobFactory.createRetryJob().submit(new BackgroundWork<TMsg<RedPacketPayStatusInfo>>() {
            @Override
            public TMsg<RedPacketPayStatusInfo> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    Type type = new TypeToken<TMsg<RedPacketPayStatusInfo>>(){}.getType();
                    return JsonUtils.fromJsonType(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, redPacketExecutor).enqueue(new TaskCallback<TMsg<RedPacketPayStatusInfo>>() {
            @Override
            public void onComplete(@Nullable TMsg<RedPacketPayStatusInfo> result) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                if (result == null) {
                    showPayResult(false, null);
                    return;
                }
                // Success needs both result 1 and a payStatus of 1. Result 1 with any other status
                // shows the generic failure, and other results show the server's errorMsg.
                if (result.getResult() == 1) {
                    RedPacketPayStatusInfo info = result.getMsg();
                    if (info.getPayStatus() == 1) {
                        showPayResult(true, null);
                    } else {
                        showPayResult(false, null);
                    }
                } else {
                    String error = result.getErrorMsg();
                    showPayResult(false, error);
                }
            }

            @Override
            public void onError(Throwable error) {
                showPayResult(false, null);
            }
        });
    }

    /**
     * Copies the server's lowercase keys into a PayReq and hands it to the WeChat app through
     * wxApi. A missing key throws JSONException, which is printed, and no request is sent.
     */
    public void payWithWechat(JSONObject jsonParms) {
        try {
            PayReq request = new PayReq();
            request.appId = jsonParms.getString("appid");
            request.partnerId = jsonParms.getString("partnerid");
            request.prepayId = jsonParms.getString("prepayid");
            request.nonceStr = jsonParms.getString("noncestr");
            request.timeStamp = jsonParms.getString("timestamp");
            request.packageValue = jsonParms.getString("package");
            request.sign = jsonParms.getString("sign");
            request.extData = "app data";
            wxApi.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * payV2 blocks until the Alipay flow returns, so it runs as background work on the network
     * thread. The sa entry is the order string passed to it.
     */
    public void payWithAlipay(final Map<String, String> params) {
        JobFactory.createRetryJob().submit(new BackgroundWork<Map<String, String>>() {
            @Override
            public Map<String, String> doInBackground() {
                String sa = params.get("sa");
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(sa, true);
                return result;
            }
        }, networkExecutor).enqueue(new TaskCallback<Map<String, String>>() {
            @Override
            public void onComplete(@Nullable Map<String, String> result) {
                AlipayResult alipayResult = new AlipayResult(result);
                String resultString = alipayResult.getResult();
                // On the success status the result text is reported to the server and the page
                // closes. The status query below runs afterwards in every case, and so does the
                // one in onError.
                if (TextUtils.equals(alipayResult.getResultStatus(), "9000")) {  //支付成功
                    reportAlipayResult(resultString);
                    showPayResult(true, null);
                }
                queryRedPacketPayStatus();
            }

            @Override
            public void onError(Throwable error) {
                queryRedPacketPayStatus();
            }
        });
    }

    /**
     * Does nothing once the activity is destroyed. On success it toasts the action name plus
     * "成功！", sets RESULT_OK and finishes the activity. On failure it shows message in a dialog, or
     * for example "支付失败！" when message is empty, and the dialog's button listener takes no action.
     */
    public final void showPayResult(boolean success, String message) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        if (success) {
            CxToast.makeText(activity, payActionName + "成功！").show();
            activity.setResult(Activity.RESULT_OK, null);
            activity.finish();
        } else {
            dialog.addMessage(TextUtils.isEmpty(message) ? payActionName + "失败！" : message).
                    setPositiveButton(com.gartetor.R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Nbs自动生成代码
     */
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the NBS trace before the superclass creates the fragment.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.pay.ui.PayFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.pay.ui.PayFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause( getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.pay.ui.PayFragment");
        super.onResume();
        // The flag is cleared right after the query starts, so only the first resume after a
        // WeChat order queries.
        if (redPacketQueryPending) {
            //微信支付返回后查询支付状态
            queryRedPacketPayStatus();
            redPacketQueryPending = false;
        }
        NBSFragmentSession.fragmentSessionResumeEnd( getClass().getName(), "com.elnoren.mobile.pay.ui.PayFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
