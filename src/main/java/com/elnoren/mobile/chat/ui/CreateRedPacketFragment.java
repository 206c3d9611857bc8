/*
 * Drives a screen for composing and paying for a red packet sent either to a group or to one
 * person. onAttach reads the launch arguments to set the target and member count.
 * onActivityCreated then picks the mode (packetType 1 or 2 without a single receiver, 3 with one),
 * binds the listeners and loads the limits config and blessing text on a two-thread executor.
 * Every edit runs refreshSubmitState, which recomputes money in hundredths and enables sending
 * only when the count, amount, fee limit and optional conditions agree. sendPacket posts the order
 * under a uuid kept across resends until something changes, then opens PayFragment; a successful
 * payment returns the packet attachment to the calling activity.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.Nullable;

import selection.ContactSelectionCache;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.RedPacketForPay;
import com.elnoren.mobile.chat.bean.RedPacketBless;
import com.elnoren.mobile.chat.bean.RedPacketCfg;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.chat.widget.RedPacketViewHolder2;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.pay.ui.PayFragment;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;
import app.json.JsonUtils;
import app.launch.FragmentIntents;
import app.sso.HttpHelper;

import chat.model.GroupWrapper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import com.google.gson.reflect.TypeToken;

/**
 * Keeps all form state in public fields shared by the listeners, the network callbacks and the
 * result handler; money is held in hundredths of the currency unit.
 */
@NBSInstrumented
public class CreateRedPacketFragment extends BaseFragment {
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so they must
     * stay distinct.
     */
    public static final int REQUEST_CHOOSE_PERSON = 0xfff2;
    public static final int REQUEST_CHOOSE_GROUP = 0xfff3;
    public static final int REQUEST_PAY = 0xfff1;
    /**
     * Created in onCreateView; every UI method below dereferences it, so none of them may run
     * before the view exists.
     */
    public RedPacketViewHolder2 views;
    /**
     * Set from getActivity in onAttach; used as the Context and finished on rejection, on cancel
     * or after a successful payment.
     */
    public Activity activity;
    /**
     * Read from the arguments; onActivityCreated rejects unlisted sources that have no members and
     * no person, and updateMemberInfo picks the member text by it.
     */
    public int sourceType;
    /**
     * 1 and 2 are the modes used without a single receiver and are toggled by 3 - packetType (1
     * becomes 2, 2 becomes 1); 3 means a single receiver and is set whenever personId is present.
     * In mode 1 the money input is the total, otherwise it is the amount per packet.
     */
    public int packetType = 1;
    /**
     * Runs the config, blessing and send requests; shut down in onDestroy.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Group size shown in the member hint; 0 hides the hint and, together with an empty personId,
     * can make onActivityCreated close the screen.
     */
    public int memberCount = 0;
    public String personId;
    /**
     * Total amount in hundredths as produced by yuanToFen, kept by setMoney and reset to 0 by
     * validateInput whenever input is invalid. Outside mode 1 it is the per-packet amount times
     * the count.
     */
    public int money;
    /**
     * Order returned by the send request; returnResult wraps it into the attachment once payment
     * succeeds.
     */
    public AttRedPacket redPacket;
    /**
     * Placeholder until loadConfig replaces it; getSize and getFee are read by the validators even
     * before the config has arrived.
     */
    public RedPacketCfg cfg = new RedPacketCfg();
    /**
     * Request id for sendPacket: created on the first send and reused on resends, so repeated
     * submissions carry the same id; any edit, a type switch, onResume or a successful order
     * clears it.
     */
    public String uuid = null;
    /**
     * Used only to delay hiding the keyboard in loadConfig.
     */
    public Handler handler12 = new Handler();
    /**
     * Parcelable from the arguments; choosing a receiver updates its sid and name,
     * hasFlowerPermission fills its permission data, and sendPacket serializes it to JSON, so
     * those updates must happen before a send.
     */
    public RedPaperParam redPaperParam;
    public String avatarUrl;

    /**
     * Group avatar list shown in the icon when there is no single receiver and chatType is not 11.
     */
    public ArrayList<String> avatarUrls;
    public int chatType;
    public int imageResource;
    /**
     * Default hint text set in onAttach and replaced by loadBless; updateBlessHint reads it
     * without a null check, so it relies on the arguments having been present.
     */
    public RedPacketBless bless;
    public NBSTraceUnit _nbs_trace;

    /**
     * Inflates with no parent, so the container's layout params are not applied, and builds the
     * holder that gives the other methods their widgets.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.CreateRedPacketFragment", container);
        View view = inflater.inflate(R.layout.fragment_create_red_packet, null);
        views = new RedPacketViewHolder2(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.CreateRedPacketFragment");
        return view;
    }

    /**
     * Runs after onAttach has read the arguments; validates the target, chooses the mode and
     * avatar, then shows the member info, binds listeners and starts loading the config.
     * bindListeners disables the send button and nothing after loadConfig re-enables it, so the
     * button only becomes active after the user edits a field.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        views.title.setText(getString(R.string.send_red_packet));
        // Unless the source is one of the four listed, the screen needs either a member count or a
        // single receiver; otherwise it shows a toast and closes the host activity.
        if (sourceType != CommonConstants.FROM_MEMBER_SOURCE && sourceType != CommonConstants.FROM_DIRECT_SOURCE
                && sourceType != CommonConstants.FROM_EXTERNAL_SOURCE
                && sourceType != CommonConstants.FROM_SHARED_SOURCE && memberCount == 0 && TextUtils.isEmpty(personId)) {
            CxToast.makeText(activity, "").show();
            activity.finish();
            return;
        }

        // A single receiver forces mode 3 and shows that person's avatar, with the default head
        // image as fallback.
        if (!TextUtils.isEmpty(personId)) {
            packetType = 3;
            views.avatar.setVisibility(View.VISIBLE);
            views.icon.setVisibility(View.GONE);
            ImageLoader2.loadImage(activity, avatarUrl, views.avatar, com.gartetor.R.drawable.icon_user_head_portrait);
        } else {
            views.avatar.setVisibility(View.GONE);
            views.icon.setVisibility(View.VISIBLE);
            // For chatType 11 a fixed icon is used, with imageResource taking precedence when
            // positive; other chats show the combined group avatars.
            if (chatType == 11) {
                views.icon.setImageResource(imageResource > 0 ? imageResource : R.drawable.resource_course_logo);
            } else {
                views.icon.setImage(avatarUrls);
            }
        }
        if (redPaperParam != null) {
            views.receiverName.setText(redPaperParam.getName());
        }
        updateMemberInfo();
        bindListeners();
        loadConfig();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                returnResult();
            }
        } else if (requestCode == REQUEST_CHOOSE_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                // Picks come from the intent extra, or from ContactSelectionCache when the extra
                // is missing; openAddMemberPage clears that cache before launching so stale picks
                // are not reused.
                ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
                if (null == persons) {
                    persons = ContactSelectionCache.getSelectedItems(true);
                }
                if (null == persons || persons.isEmpty()) {
                    return;
                }
                // Only the first chosen entry is used; later entries are ignored.
                ContactPersonInfo person = persons.get(0);

                if (null != person) {
                    // packetType is not changed here; this chooser is only opened from mode 3, so
                    // the mode already matches a single receiver.
                    personId = person.getUid();
                    views.receiverName.setText(person.getShowName());
                    ImageLoader2.loadImage(activity, person.getPic(), views.avatar, com.gartetor.R.drawable.icon_user_head_portrait);

                    // Keeps the request parameter in step with the shown receiver, since
                    // sendPacket serializes it.
                    if (null != redPaperParam) {
                        redPaperParam.setSid(person.getUid());
                        redPaperParam.setName(person.getShowName());
                    }
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ConversationInfo> conversations = data
                        .getParcelableArrayListExtra("selectedItems");
                if (null == conversations || conversations.isEmpty()) {
                    return;
                }
                ConversationInfo conversation = conversations.get(0);
                if (null != conversation) {
                    // Conversation type 11 gets the class-chat icon when ChatManager reports a
                    // class group and the course logo otherwise; other types show the group's
                    // member avatars.
                    GroupWrapper groupWrapper = ChatManager.getCachedGroup(conversation.getId());
                    views.receiverName.setText(conversation.getTitle());
                    if (conversation.getType() == 11) {
                        if (ChatManager.isClassGroup(groupWrapper)) {
                            views.icon.setImageResource(R.drawable.icon_class_chat);
                        } else {
                            views.icon.setImageResource(R.drawable.resource_course_logo);
                        }
                    } else {
                        views.icon.setImage(ChatManager.getInstance(activity).getGroupAvatars(groupWrapper, new ArrayList<String>()));
                    }
                    if (null != redPaperParam) {
                        redPaperParam.setSid(conversation.getId());
                        redPaperParam.setName(conversation.getTitle());
                    }

                    // Member count is refreshed from the group so the hint matches the new target;
                    // if the group cannot be fetched the old count stays.
                    EMGroup group = ChatManager.getGroupAndCache(conversation.getId());
                    if (group != null) {
                        memberCount = group.getMemberCount();
                        updateMemberInfo();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(),
                    -2534840, false);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), -2534840, false);
        }
        // With no arguments, sourceType and memberCount stay 0 and bless stays null.
        Bundle args = getArguments();
        if (null != args) {
            sourceType = args.getInt(CommonConstants.KEY_FROM);
            memberCount = args.getInt("memberCount");
            String emGroupId = args.getString("emGroupId");
            redPaperParam = args.getParcelable("attachs");
            avatarUrl = args.getString("");
            avatarUrls = args.getStringArrayList("");
            chatType = args.getInt("chatType");
            imageResource = args.getInt("imageResource");
            // A group id takes precedence: its live member count overrides the argument and
            // personId is not read. A group that cannot be fetched closes the screen.
            if (!TextUtils.isEmpty(emGroupId)) {
                EMGroup group = ChatManager.getGroupAndCache(emGroupId);
                if (null == group) {
                    CxToast.makeText(activity, getString(R.string.fail_to_get_group_chat_info)).show();
                    activity.finish();
                    return;
                }
                memberCount = group.getMemberCount();
            } else {
                personId = args.getString("personId");
            }
            bless = new RedPacketBless();
            bless.setBless(getString(R.string.red_packet_default_tip));
        }

    }

    /**
     * Called after payment succeeds; packs the order kept by sendPacket into an attachment of type
     * 19 and returns it with the mode and receiver parameter as RESULT_OK, then closes the host
     * activity.
     */
    public void returnResult() {
        Intent intent = new Intent();

        Attachment att = new Attachment();
        att.setAttachmentType(19);
        att.setAtt_red_packet(redPacket);

        intent.putExtra("attachment", att);
        intent.putExtra("packetType", packetType);
        intent.putExtra("attachs", redPaperParam);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Attaches all listeners. Each text edit clears uuid in onTextChanged and recomputes state in
     * afterTextChanged, so any change after a failed send produces a new request id.
     */
    public final void bindListeners() {
        //返回
        views.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                activity.finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //手气
        views.typeTipChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Switching type changes what the money field means, so the pending request id is
                // dropped and the labels and amount are rebuilt.
                uuid = null;
                // Flips 1 to 2 and 2 to 1; updateMemberInfo hides the type switch in mode 3, so 3
                // is not toggled here.
                packetType = 3 - packetType;
                updateModeViews();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //按钮
        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                sendPacket();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Starts disabled; refreshSubmitState is the only place that enables it.
        views.okButton.setClickable(false);

        //包的个数
        views.redPacketCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                uuid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // A count above cfg.getSize() is sent through the same catch path as unparseable
                // text, which recolours the field; the hint shows only while the field is empty.
                if (!text.isEmpty()) {
                    try {
                        views.redPacketCountHint.setVisibility(View.GONE);
                        if (Integer.parseInt(text) > cfg.getSize()) {
                            throw new NumberFormatException("");
                        }
                        views.redPacketCountInput.setTextColor(-13421773);
                    } catch (NumberFormatException e) {// inputed too much
                        views.redPacketCountInput.setTextColor(-2534840);
                    }
                } else {// empty
                    views.redPacketCountHint.setVisibility(View.VISIBLE);
                }
                // Recomputes money and the button state from all fields, since a new count changes
                // the total outside mode 1.
                refreshSubmitState();
            }
        });

        // Limits the amount to two decimals. A leading dot becomes 0., so typing . into an empty
        // field gives 0.; once two digits follow the dot (1.23: length 4 minus dot index 1 = 3 >
        // 2) further input after the dot is dropped, while 1.2 (3 - 1 = 2) still accepts a second
        // decimal and typing before the dot stays allowed.
        views.redPacketMoneyInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String sInput = source.toString();
                String tmp = dest.toString();
                if (tmp.length() == 0 && sInput.equals(".")) {
                    return "0" + sInput;
                }
                if (tmp.contains(".")) {
                    //小数点后最多两位
                    if (tmp.length() - tmp.indexOf(".") > 2
                            && views.redPacketMoneyInput.getSelectionStart() > tmp.indexOf(".")) {
                        return "";
                    }
                }
                return sInput;
            }
        }});
        //包的总金额
        views.redPacketMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                uuid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Converts the text to hundredths; outside mode 1 the input is per packet, so it
                // is multiplied by the count with an empty count treated as 1, e.g. 0.50 with
                // count 10 gives 50 × 10 = 500. A total above getPayFee recolours the field
                // instead of being stored.
                String text = s.toString();
                if (!text.isEmpty()) {
                    try {
                        views.redPacketMoneyHint.setVisibility(View.GONE);
                        views.redPacketMoneyInput.setTextColor(-13421773);
                        int money = yuanToFen(text);
                        if (packetType != 1) {
                            int count = getUnitCount();
                            count = count == 0 ? 1 : count;
                            money = new BigDecimal(money).multiply(new BigDecimal(count)).intValue();
                        }
                        if (money > getPayFee()) {
                            throw new NumberFormatException("");
                        }
                        setMoney(money);
                    } catch (NumberFormatException e) {
                        views.redPacketMoneyInput.setTextColor(-2534840);
                    }
                } else {
                    views.redPacketMoneyHint.setVisibility(View.VISIBLE);
                }
                // refreshSubmitState re-derives money through validateInput, so the value stored
                // above is checked again and may be reset to 0.
                refreshSubmitState();
                updatePrizeTip();
            }
        });

        //content edit
        views.redPacketDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The description is sent as the title, so editing it also invalidates the request
                // id.
                uuid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The five condition inputs share one watcher; their values reach hasFlowerPermission
        // through refreshSubmitState.
        views.usageCountInput.addTextChangedListener(textWatcher);
        views.noteCountInput.addTextChangedListener(textWatcher);
        views.attentionCountInput.addTextChangedListener(textWatcher);
        views.collectCountInput.addTextChangedListener(textWatcher);
        views.readCountInput.addTextChangedListener(textWatcher);

        // Toggling the prize option changes the fee ceiling used by getPayFee, the blessing hint
        // and the reward tip, so all three are refreshed.
        views.prizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshSubmitState();
                updateBlessHint();
                updatePrizeTip();
            }
        });
        // The conditions panel is shown only while the switch is on, and hasFlowerPermission
        // checks the fields only in that state.
        views.conditionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    views.conditionsPanel.setVisibility(View.VISIBLE);
                } else {
                    views.conditionsPanel.setVisibility(View.GONE);
                }
                refreshSubmitState();
            }
        });

        //选择群聊或者选人
        views.choosePersonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Mode 3 opens the person picker; the other modes open the group list. Results
                // come back through onActivityResult.
                if (packetType == 3) {
                    openAddMemberPage();
                } else {
                    openGroupChooser();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Initialized with the instance, so it already exists when bindListeners attaches it.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            uuid = null;
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSubmitState();
        }
    };

    /**
     * 更新奖励提示
     */
    public final void updatePrizeTip() {
        boolean visible = views.prizeLayout.getVisibility() == View.VISIBLE && !views.prizeSwitch.isChecked()
                && packetType == 3 && money > 20000;
        views.rewardFundTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the contact picker with an empty preselection; ContactSelectionCache is reset first
     * so the cache fallback in onActivityResult only sees this session's picks.
     */
    public final void openAddMemberPage() {
        Bundle args = new Bundle();
        Intent i = new Intent(activity, AddGroupNewMember2Activity.class);
        ArrayList<ContactPersonInfo> participants = new ArrayList<ContactPersonInfo>();
        ContactSelectionCache.setSelectedItems(new ArrayList<ContactPersonInfo>());
        args.putParcelableArrayList("selectedDeptItems", participants);
        args.putInt("", 1);
        args.putBoolean("onlyChoicePerson", false);
        args.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_RED_PACKET_PERSON);
        args.putString("pageTitle", activity.getString(R.string.red_packet_choose_person));

        i.putExtras(args);
        startActivityForResult(i, REQUEST_CHOOSE_PERSON);
    }

    /**
     * Opens the group list; the chosen conversation arrives under REQUEST_CHOOSE_GROUP.
     */
    public final void openGroupChooser() {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra("title", activity.getString(R.string.red_packet_choose_group_chat));
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_RED_PACKET_GROUP);
        startActivityForResult(intent, REQUEST_CHOOSE_GROUP);
    }

    /**
     * Converts a decimal string to hundredths by multiplying by 100 and dropping any remaining
     * fraction with intValue, e.g. 12.34 gives 1234. Unparseable text yields 0 instead of
     * throwing.
     */
    public final int yuanToFen(String value) {
        int money = 0;
        try {
            money = new BigDecimal(value).multiply(new BigDecimal(100)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return money;
    }

    /**
     * Builds the order request and hands the response to the payment page. It is reached through
     * the enabled button, so refreshSubmitState has already required a count of at least 1, which
     * the per-packet division below depends on.
     */
    public final void sendPacket() {
        String prizeDesc = views.redPacketDesc.getText().toString().trim();
        boolean prize = views.prizeSwitch.isChecked();
        // A prize packet needs a typed description; the hint alone is not accepted here, unlike
        // for the title below.
        if (prize && TextUtils.isEmpty(prizeDesc)) {
            CxToast.makeText(activity, "").show();
            return;
        }
        String url = ApiUrls.buildPacketSendUrl();
        views.loadingView.setVisibility(View.VISIBLE);

        // An empty description falls back to the current hint, which updateBlessHint filled with
        // the blessing text.
        String desc = views.redPacketDesc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            desc = views.redPacketDesc.getHint().toString();
        }

        int singleCount = getUnitCount();
        int singleMoney = 0;

        // Outside mode 1 the per-packet amount is the total over the count rounded half up, e.g.
        // 999 over 3 gives 333; in mode 3 the count is 1, so it equals money.
        if (packetType != 1) {
            BigDecimal total = new BigDecimal(this.money);
            BigDecimal count = new BigDecimal(singleCount);
            singleMoney = total.divide(count, 0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        // 同一次提交沿用同一个uuid，内容变化时会被清空
        if (null == uuid) {
            uuid = UUID.randomUUID().toString();
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("packetType", packetType + "");
        // The total is sent for modes 1 and 3 and left blank for mode 2, which relies on the
        // per-packet amount in the next entry; mode 1 leaves that entry blank.
        params.put("total_fee", (packetType == 1 || packetType == 3) ? money + "" : "");
        params.put("", packetType == 1 ? "" : singleMoney + "");
        params.put("size", singleCount + "");
        params.put("title", desc + "");
        // The receiver parameter, including any conditions written by hasFlowerPermission, is sent
        // as Gson JSON.
        params.put("attachs", redPaperParam != null ? GsonHolder.gson().toJson(redPaperParam) : "");
        params.put("uuid", uuid);

        JobFactory.createRetryJob().submit(new BackgroundWork<TMsg<RedPacketForPay>>() {
            @Override
            public TMsg<RedPacketForPay> doInBackground() {
                try {
                    // Network and parsing failures are caught here and become a null result, which
                    // onComplete reports with a toast.
                    String json = HttpHelper.getTextWithQuery(url, params);
                    return (TMsg<RedPacketForPay>) JsonUtils
                            .fromJsonType(json, new TypeToken<TMsg<RedPacketForPay>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, executor).enqueue(new TaskCallback<TMsg<RedPacketForPay>>() {

            @Override
            public void onComplete(TMsg<RedPacketForPay> result) {
                // Skips all UI work once the host activity is destroyed, since the views may no
                // longer be attached.
                if (ImageLoader2.isActivityDestroyed(CreateRedPacketFragment.this.getActivity())) {
                    return;
                }
                views.loadingView.setVisibility(View.GONE);
                if (result == null) {
                    CxToast.makeText(activity, "").show();
                } else if (result.getResult() == 1) {
                    RedPacketForPay redPacketForPay = result.getMsg();
                    redPacket = redPacketForPay;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("params", redPacketForPay.getParams());
                        jsonObject.put("params_sign", redPacketForPay.getParams_sign());
                        String toPayOrderInfo = jsonObject.toString();
                        Intent intent = new Intent(activity, PayFragment.class);
                        Bundle payParams = new Bundle();
                        payParams.putInt("money", money);
                        payParams.putString("orderInfo", toPayOrderInfo);
                        payParams.putString("orderTitle", getString(R.string.send_red_packet));
                        payParams.putInt("category", 3);
                        payParams.putInt("prize_sign", views.prizeSwitch.isChecked() ? 1 : 0);
                        payParams.putString("toUid", personId);
                        payParams.putString("", redPacketForPay.getId());
                        payParams.putString("type", cfg.getPayMent());
                        intent.putExtras(payParams);
                        FragmentIntents.startFragmentForResult(CreateRedPacketFragment.this, intent, REQUEST_PAY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A successful order consumes the request id, so a later send creates a new
                    // one.
                    uuid = null;
                } else {
                    // Server errors show the returned message or a fallback; uuid is kept, so an
                    // unchanged resend reuses it.
                    String error = result.getErrorMsg();
                    if (TextUtils.isEmpty(error)) {
                        error = "";
                    }
                    CxToast.makeText(activity, error).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                views.loadingView.setVisibility(View.GONE);
                CxToast.makeText(activity, "").show();
            }
        });
        // Hides the keyboard right after queuing, without waiting for the response.
        ImageLoader2.hideSoftInput(activity, views.redPacketDesc);
    }

    /**
     * Parses the trimmed text as an int; empty or invalid input gives 0, which hasFlowerPermission
     * treats as an unset condition.
     */
    public final int readIntField(EditText editText) {
        int count = 0;
        String text = editText.getText().toString().trim();
        try {
            count = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 验证输入
     */
    public void validateInput() {
        String text = views.redPacketCountInput.getText().toString();
        if (!text.isEmpty()) {
            try {
                if (Integer.parseInt(text) > cfg.getSize()) {
                    views.errorTip.setVisibility(View.VISIBLE);
                    views.errorTip.setText("\u4e00\u6b21\u6700\u591a\u53ef\u53d1" + cfg.getSize() + "");
                    setMoney(0);
                    return;
                }
            } catch (NumberFormatException e) {// inputed too much
                // An unparseable count only zeroes money here; the amount step below still runs
                // and may set money again.
                setMoney(0);
            }
        }
        String text2 = views.redPacketMoneyInput.getText().toString();
        if (!text2.isEmpty()) {
            try {
                views.redPacketMoneyInput.setTextColor(-13421773);
                int money = yuanToFen(text2);
                // Same per-packet scaling as the money watcher, with a zero count treated as 1.
                if (packetType != 1) {
                    int singleCount = getUnitCount();
                    singleCount = singleCount == 0 ? 1 : singleCount;
                    money = new BigDecimal(money).multiply(new BigDecimal(singleCount)).intValue();
                }
                if (money > getPayFee()) {
                    views.errorTip.setVisibility(View.VISIBLE);
                    views.errorTip.setText("\u5355\u6b21\u652f\u4ed8\u603b\u989d\u4e0d\u53ef\u8d85\u8fc7" + getPayFeeText());
                    setMoney(0);
                    return;
                } else {
                    setMoney(money);
                }
            } catch (NumberFormatException e) {
                setMoney(0);
            }
        } else {
            setMoney(0);
        }
        // In mode 1 each packet must get at least one hundredth, e.g. 0.05 (5) over 10 packets
        // fails because 5 < 10.
        int singleCount = getUnitCount();
        if (packetType == 1) {
            if (money > 0 && singleCount > 0 && money < singleCount) {
                views.errorTip.setVisibility(View.VISIBLE);
                views.errorTip.setText("\u5355\u4e2a\u7ea2\u5305\u91d1\u989d\u4e0d\u53ef\u4f4e\u4e8e0.01\u5143");
                setMoney(0);
                return;
            }
        }
        // Reached only when no check failed, so any earlier error is cleared.
        views.errorTip.setVisibility(View.GONE);
    }

    /**
     * Enables sending only when the count is between 1 and cfg.getSize(), money is positive and
     * within getPayFee(), money is at least the count (one hundredth per packet) and
     * hasFlowerPermission() passes; validateInput runs first so money reflects the current text.
     */
    public final void refreshSubmitState() {
        validateInput();
        int singleCount = getUnitCount();
        if (singleCount >= 1
                && singleCount <= cfg.getSize()
                && money > 0
                && money <= getPayFee()
                && singleCount <= money
                && hasFlowerPermission()) {
            views.buttonMask.setVisibility(View.GONE);
            views.okButton.setBackgroundResource(R.drawable.bg_btn_quit_group);
            views.okButton.setClickable(true);
        } else {
            views.buttonMask.setVisibility(View.VISIBLE);
            views.okButton.setBackgroundResource(R.drawable.bg_btn_packet_disable);
            views.okButton.setClickable(false);
        }
    }

    /**
     * The fee ceiling depends on the prize switch: the prize fee when checked, the regular fee
     * otherwise.
     */
    public final int getPayFee() {
        return views.prizeSwitch.isChecked() ? cfg.getPrizeFee() : cfg.getFee();
    }

    /**
     * Display form of the same ceiling, used in the over-limit message.
     */
    public final String getPayFeeText() {
        return views.prizeSwitch.isChecked() ? cfg.getFormartPrizeFee() : cfg.getFormartFee();
    }

    /**
     * Divides hundredths by 100 to two decimals with half-up rounding, then formats with grouping
     * separators, e.g. 123456 becomes 1,234.56 and 5 becomes 0.05.
     */
    public String formatYuan(int fen) {
        BigDecimal bigDecimal = new BigDecimal(fen);
        bigDecimal = bigDecimal.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
        double money = bigDecimal.doubleValue();
        DecimalFormat df = new DecimalFormat(",##0.00");
        return df.format(money);
    }

    /**
     * Mode 3 always counts one packet; otherwise the count field is parsed, and empty or invalid
     * text gives 0, which callers treat as invalid or replace with 1.
     */
    public final int getUnitCount() {
        if (packetType == 3) {
            return 1;
        } else {
            String countStr = views.redPacketCountInput.getText().toString();
            int singleCount = 0;
            try {
                singleCount = Integer.parseInt(countStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return singleCount;
        }
    }

    /**
     * Rounds half up to a whole number, e.g. 2.5 gives 3 and 2.4 gives 2; new BigDecimal(double)
     * uses the exact binary value of the double.
     */
    public int roundToInt(double d) {
        return new BigDecimal(d).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Modes 1 and 2 show the member count (hidden when unknown), rebuild the mode labels and focus
     * the count; mode 3 hides the count, member and type sections and focuses the amount.
     */
    public final void updateMemberInfo() {
        if (packetType != 3) {
            if (memberCount > 0) {
                String personNumText;
                if (sourceType == CommonConstants.FROM_MEMBER_SOURCE) {
                    personNumText = String.format("", memberCount);
                } else {
                    personNumText = String.format(getString(R.string.red_packet_group_person), memberCount);
                }
                views.groupPersonNum.setText(personNumText);
            } else {
                views.groupPersonNum.setVisibility(View.GONE);
            }
            updateModeViews();
            views.redPacketCountInput.requestFocus();
        } else {
            views.redPacketCountLayout.setVisibility(View.GONE);
            views.groupPersonNum.setVisibility(View.GONE);
            views.typeTipLayout.setVisibility(View.GONE);
            views.redPacketMoneyText.setText(getString(R.string.red_packet_total_sum));
            views.redPacketMoneyLayout.setVisibility(View.GONE);

            views.redPacketMoneyInput.requestFocus();
        }
    }

    /**
     * 按红包类型切换金额输入和类型提示
     */
    public final void updateModeViews() {
        if (packetType == 1) {
            views.redPacketMoneyText.setText(getString(R.string.red_packet_total_sum));
            views.redPacketMoneyLayout.setVisibility(View.VISIBLE);
            // In mode 1 the field shows the stored total; setting the text runs the money watcher,
            // which parses it again.
            if (money > 0) {
                views.redPacketMoneyInput.setText(formatYuan(money));
            }

            views.typeTipCurrent.setText(getString(R.string.is_hand_air_red_packet));
            views.typeTipChange.setText(getString(R.string.change_common_red_packet));
        } else {
            views.redPacketMoneyText.setText(getString(R.string.red_packet_single_amount));
            views.redPacketMoneyLayout.setVisibility(View.GONE);
            // The total is split into a rounded per-packet amount and money is rebuilt from it, so
            // it becomes a whole multiple of the count, e.g. 1000 over 3 gives 333 each and a
            // total of 999. With a count of 1 or less nothing changes.
            if (money > 0) {
                int singleCount = getUnitCount();
                if (singleCount > 1) {
                    BigDecimal total = new BigDecimal(money);
                    BigDecimal count = new BigDecimal(singleCount);
                    BigDecimal singlePacket = total.divide(count, 0, BigDecimal.ROUND_HALF_UP);
                    int singleMoney = singlePacket.intValue();
                    money = singlePacket.multiply(new BigDecimal(singleCount)).intValue();
                    views.redPacketMoneyInput.setText(formatYuan(singleMoney));
                    views.showMoney.setText("" + formatYuan(money));
                }
            }
            views.typeTipCurrent.setText(getString(R.string.is_common_red_packet));
            views.typeTipChange.setText(getString(R.string.change_hand_air_red_packet));
        }
    }

    /**
     * Fetches the limits config while showing the loading view, and also schedules a keyboard hide
     * and the blessing request. A missing or non-1 result falls back to a fresh RedPacketCfg.
     */
    public final void loadConfig() {
        String url = ApiUrls.buildVipRedPacketCfgUrl(activity);
        views.loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<RedPacketCfg>>() {
            @Override
            public TData<RedPacketCfg> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    return (TData<RedPacketCfg>) JsonUtils
                            .fromJsonType(json, new TypeToken<TData<RedPacketCfg>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, executor).enqueue(new TaskCallback<TData<RedPacketCfg>>() {

            @Override
            public void onComplete(TData<RedPacketCfg> result) {
                if (ImageLoader2.isActivityDestroyed(CreateRedPacketFragment.this.getActivity())) {
                    return;
                }
                views.loadingView.setVisibility(View.GONE);
                if (null != result && result.getResult() == 1) {
                    cfg = result.getData();
                    // When prizes are enabled, the prize fee's display text is built locally from
                    // its hundredths.
                    if (cfg.getShowPrize() == 1) {
                        cfg.setFormartPrizeFee(formatYuan(cfg.getPrizeFee()) + "");
                    }
                } else {
                    cfg = new RedPacketCfg();
                }
                // Missing limits get defaults: a fee ceiling of 20000 hundredths and at most 200
                // packets.
                if (cfg.getFee() == 0) {
                    cfg.setFee(20000);
                    cfg.setFormartFee("");
                }
                if (cfg.getSize() == 0) {
                    cfg.setSize(200);
                }

                // The prize section is offered only in mode 3; the conditions section appears when
                // the config's permission flag is 1.
                if (packetType == 3 && cfg.getShowPrize() == 1) {
                    views.prizeLayout.setVisibility(View.VISIBLE);
                    updatePrizeTip();
                }
                if (cfg.getPermission() == 1) {
                    views.conditionsLayout.setVisibility(View.VISIBLE);
                }
                // Opens the keyboard on the field filled first: the count in modes 1 and 2, the
                // amount in mode 3.
                if (packetType != 3) {
                    ImageLoader2.showSoftInput(activity, views.redPacketCountInput);
                } else {
                    ImageLoader2.showSoftInput(activity, views.redPacketMoneyInput);
                }

            }

            @Override
            public void onError(Throwable e) {
                views.loadingView.setVisibility(View.GONE);
            }
        });

        // Hides the keyboard for the description field 100 ms after the request starts, regardless
        // of its result.
        handler12.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ImageLoader2.hideSoftInput(activity, views.redPacketDesc);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
        loadBless();
    }

    /**
     * Fetches the blessing texts; only a result of 1 replaces bless and refreshes the hint, and
     * failures keep the default text.
     */
    public final void loadBless() {
        String url = ApiUrls.buildRedPacketBlessUrl(activity);
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<RedPacketBless>>() {
            @Override
            public TData<RedPacketBless> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    return (TData<RedPacketBless>) JsonUtils
                            .fromJsonType(json, new TypeToken<TData<RedPacketBless>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, executor).enqueue(new TaskCallback<TData<RedPacketBless>>() {

            @Override
            public void onComplete(TData<RedPacketBless> result) {
                if (ImageLoader2.isActivityDestroyed(CreateRedPacketFragment.this.getActivity())) {
                    return;
                }
                if (null != result && result.getResult() == 1) {
                    bless = result.getData();
                    updateBlessHint();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * The description hint uses the prize blessing when the prize switch is on and that text is
     * not empty, otherwise the normal blessing; sendPacket uses this hint as the title when the
     * field is left empty.
     */
    public final void updateBlessHint() {
        String bless = null;
        if (views.prizeSwitch.isChecked()) {
            bless = this.bless.getPrizeBless();
        } else {
            // Hides the prize description when the switch is off; this method never shows it
            // again.
            views.prizeDesc.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(bless)) {
            bless = this.bless.getBless();
        }
        views.redPacketDesc.setHint(bless);
    }

    /**
     * With conditions on, copies the five condition fields into redPaperParam, creating its
     * permission and flower objects when absent, and fails when all of them are 0. Read time is
     * typed in minutes and stored in seconds, e.g. 5 becomes 300. With conditions off or no
     * parameter it returns true. It runs on every refresh, so the parameter sent by sendPacket
     * holds the latest values.
     */
    public final boolean hasFlowerPermission() {
        if (views.conditionsSwitch.isChecked() && redPaperParam != null) {
            RedPaperParam.Permission permission = redPaperParam.getPermission();
            if (null == permission) {
                permission = new RedPaperParam.Permission();
                redPaperParam.setPermission(permission);
            }

            UserFlowerData flowerData = permission.getFlower();
            if (null == flowerData) {
                flowerData = new UserFlowerData();
                permission.setFlower(flowerData);
            }
            flowerData.setPv(readIntField(views.usageCountInput));
            flowerData.setNoteCount(readIntField(views.noteCountInput));
            flowerData.setFolowCount(readIntField(views.attentionCountInput));
            flowerData.setSubCount(readIntField(views.collectCountInput));
            flowerData.setReadDuration(readIntField(views.readCountInput) * 60);
            int count = 0;
            count += flowerData.getPv();
            count += flowerData.getNoteCount();
            count += flowerData.getFolowCount();
            count += flowerData.getSubCount();
            count += flowerData.getReadDuration();
            if (count == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the field and the shown total label in step; updateModeViews is the one place that
     * changes money without going through here.
     */
    public void setMoney(int money) {
        this.money = money;
        this.views.showMoney.setText("" + formatYuan(money));
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.CreateRedPacketFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.CreateRedPacketFragment");
    }

    /**
     * Clearing the id here also covers coming back from the payment page without a successful
     * payment.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.CreateRedPacketFragment");
        super.onResume();
        uuid = null;// 进入界面时重置UUID
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.CreateRedPacketFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
