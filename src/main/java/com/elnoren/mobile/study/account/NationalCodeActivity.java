/*
 * Lets the user pick a country dialing code and returns it to the caller as a NationalCode
 * parcelable under the "nationalCode" extra with RESULT_OK. onCreate loads codes from the asset
 * nationalcode.json. groupByInitial then fills displayCodes, the list the NationalCodeAdapter
 * shares by reference, with the fixed COUNTRY_CODES first and then letter header rows, each
 * followed by its codes. An A–Z sidebar scrolls the list to a letter's header. A search-bar header
 * row opens NationalCodeSearchActivity with allCodes, and its result is forwarded as this
 * activity's own result.
 */
package com.elnoren.mobile.study.account;

import app.launch.LanguageUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.HeaderAndFooterViewRecyclerAdapter;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.util.StringUtils3;
import app.json.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 国家区号选择页面
 */
@NBSInstrumented
public class NationalCodeActivity extends BaseActivity {
    /**
     * Only results returned under this request code are forwarded by onActivityResult.
     */
    public static final int REQUEST_CODE_SEARCH = 39169;
    public Button backButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    public StiffSearchBar searchBar;
    public LinearLayout indicatorLayout;
    public NBSTraceUnit traceUnit;

    public HeaderAndFooterViewRecyclerAdapter adapter;
    /**
     * After groupByInitial this holds only codes whose first letter matched an ALPHABET group, in
     * grouped order and without header rows; it is the list handed to the search screen.
     */
    public ArrayList<NationalCode> allCodes = new ArrayList<>();
    /**
     * The adapter holds this same list instance, so it must be changed in place with clear and
     * addAll, not reassigned, or the list view would stop seeing updates.
     */
    public ArrayList<NationalCode> displayCodes = new ArrayList<>();
    /**
     * Chooses both the grouping key (initials field versus English name) and which name the
     * adapter shows.
     */
    public boolean isChinese;
    /**
     * Serves both as the sidebar letters and as the group keys; a code whose first character is
     * not one of these uppercase letters ends up in neither displayCodes nor allCodes.
     */
    public static char[] ALPHABET = {
            'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R',
            'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z'};

    /**
     * Shown at the top of the list without a header and never added to allCodes here, so the
     * scroll-to-letter lookup skips them.
     */
    public static List<NationalCode> COUNTRY_CODES;

    static {
        COUNTRY_CODES = new ArrayList<>();
        COUNTRY_CODES.add(new NationalCode("86", "China", "中国", "ZG"));
        COUNTRY_CODES.add(new NationalCode("852", "Hong Kong", "中国香港", "ZGXG"));
        COUNTRY_CODES.add(new NationalCode("853", "Macau", "中国澳门", "ZGHM"));
        COUNTRY_CODES.add(new NationalCode("886", "Taiwan", "中国台湾", "ZGTW"));
        COUNTRY_CODES.add(new NationalCode("1", "United States", "美国", "MG"));
        COUNTRY_CODES.add(new NationalCode("1", "Canada", "加拿大", "JND"));
        COUNTRY_CODES.add(new NationalCode("65", "Singapore", "新加坡", "XJP"));
        COUNTRY_CODES.add(new NationalCode("60", "Malaysia", "马来西亚", "MLXY"));
        COUNTRY_CODES.add(new NationalCode("44", "United Kingdom", "英国", "YG"));
        COUNTRY_CODES.add(new NationalCode("49", "Germany", "德国", "DG"));
        COUNTRY_CODES.add(new NationalCode("81", "Japan", "日本", "RB"));
    }

    /**
     * The caller receives the chosen code in its own onActivityResult under this request code, as
     * the parcelable extra "nationalCode".
     */
    public static void startFromActivity(Activity activity, int requstCode) {
        Intent intent = new Intent(activity, NationalCodeActivity.class);
        activity.startActivityForResult(intent, requstCode);
    }

    public static void startFromFragment(Fragment fragment, int requstCode) {
        Intent intent = new Intent(fragment.getContext(), NationalCodeActivity.class);
        fragment.startActivityForResult(intent, requstCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_national_code);

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(R.string.choose_nationalcode);

        backButton = findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        recyclerView = findViewById(R.id.rv_code_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The locale is read once per creation, and the adapter and the grouping both use this
        // value.
        isChinese = LanguageUtils.isChineseLocale(getApplicationContext());
        NationalCodeAdapter nationalCodeAdapter = new NationalCodeAdapter(displayCodes, isChinese);
        nationalCodeAdapter.setClickListener(itemClickListener);
        // Wrapping the list adapter lets the search bar be added as a header row.
        adapter = new HeaderAndFooterViewRecyclerAdapter(nationalCodeAdapter);

        // Must run after adapter is assigned, because setupSearchBar calls adapter.addHeaderView.
        setupSearchBar();

        recyclerView.setAdapter(adapter);

        indicatorLayout = findViewById(R.id.alphabet_indicator_layout);
        indicatorLayout.setOnTouchListener(indicatorTouchListener);

        // All 26 letters are added even when no code starts with them; scrollToIndicator simply
        // finds no header for such letters.
        for (int i = 0; i < ALPHABET.length; i++) {
            TextView textView = createIndicatorView(ALPHABET[i] + "");
            indicatorLayout.addView(textView);
        }

        // loadCodes returns null when the asset is empty or unreadable. In that case
        // groupByInitial is never called, so even COUNTRY_CODES are not shown.
        List<NationalCode> codes = loadCodes();
        if (codes != null && !codes.isEmpty()) {
            allCodes.addAll(codes);
            groupByInitial();
            // The parsed list is emptied after its contents are copied into allCodes.
            codes.clear();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void setupSearchBar() {
        searchBar = new StiffSearchBar(this);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                startSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter.addHeaderView(searchBar);
    }

    public NationalCodeAdapter.OnItemClickListener itemClickListener = new NationalCodeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(NationalCode code) {
            returnResult(code);
        }
    };

    /**
     * Returning true for every action keeps the sidebar receiving MOVE events after DOWN. UP and
     * CANCEL reset currentIndicator so that touching the same letter again scrolls again.
     */
    public View.OnTouchListener indicatorTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX();
                    float y = event.getRawY();
                    selectIndicatorAt(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    currentIndicator = null;
                    break;
            }
            return true;
        }
    };

    /**
     * The last letter scrolled to, so a finger resting on one letter scrolls only once.
     */
    public String currentIndicator;
    /**
     * Buffers reused on every move event instead of being allocated per touch.
     */
    public int[] location = new int[2];
    public RectF indicatorBounds = new RectF();

    /**
     * Compares the raw screen coordinates of the touch with each letter view's on-screen
     * rectangle, so both are in screen space. The first match wins, and a point between letters
     * does nothing.
     */
    public final void selectIndicatorAt(float x, float y) {
        int count = indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View currentView = indicatorLayout.getChildAt(i);
            currentView.getLocationOnScreen(location);
            indicatorBounds.set(
                    location[0],
                    location[1],
                    location[0] + currentView.getWidth(),
                    location[1] + currentView.getHeight());
            if (indicatorBounds.contains(x, y)) {
                String indicator = ((TextView) currentView).getText().toString();
                if (!indicator.equals(currentIndicator)) {
                    currentIndicator = indicator;
                    scrollToIndicator(indicator);
                }
                break;
            }
        }
    }

    public final int dpToPx(int dpVal) {
        // Rounds up, for example density 2.75 gives 8dp → 22 px and 1dp → 2.75 → 3 px.
        return (int) Math.ceil(getResources().getDisplayMetrics().density * dpVal);
    }

    /**
     * 按照首字母排序
     */
    public final void groupByInitial() {
        // The LinkedHashMap keeps the A–Z order. Each pass moves the matching codes out of oList,
        // so a code lands in at most one group, and the loop stops once oList is empty. Codes left
        // over are dropped. An empty initials or English name would throw from charAt(0). Example
        // with English names Japan and Germany: the display list becomes COUNTRY_CODES, header G,
        // Germany, header J, Japan.
        final Map<Character, List<NationalCode>> map = new LinkedHashMap<>();
        final List<NationalCode> oList = new ArrayList<>();
        oList.addAll(allCodes);

        for (int i = 0; i < ALPHABET.length; i++) {
            final List<NationalCode> vList = new ArrayList<>();
            Iterator<NationalCode> iterator = oList.iterator();
            while (iterator.hasNext()) {
                NationalCode code = iterator.next();
                if (isChinese) {
                    if (code.getInitials().charAt(0) == ALPHABET[i]) {
                        vList.add(code);
                        iterator.remove();
                    }
                } else {
                    if (code.getEn().charAt(0) == ALPHABET[i]) {
                        vList.add(code);
                        iterator.remove();
                    }
                }
            }
            if (isChinese) {
                Collections.sort(vList, new NationalCodeInitialsComparator());
            } else {
                Collections.sort(vList, new NationalCodeEnComparator());
            }
            map.put(ALPHABET[i], vList);
            if (oList.isEmpty()) {
                break;
            }
        }

        // Results are built in local buffers and copied into the fields only at the end, because
        // allCodes is still the source being read above.
        final List<NationalCode> displayCodeBuffer = new ArrayList<>();
        final List<NationalCode> allCodeBuffer = new ArrayList<>();
        for (Map.Entry<Character, List<NationalCode>> entry : map.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                NationalCode indicator = new NationalCode();
                indicator.setIndicator(entry.getKey() + "");
                displayCodeBuffer.add(indicator);
                displayCodeBuffer.addAll(entry.getValue());
                allCodeBuffer.addAll(entry.getValue());
            }
        }

        displayCodes.clear();
        allCodes.clear();

        // The fixed common codes go first, ahead of any header.
        displayCodes.addAll(COUNTRY_CODES);
        displayCodes.addAll(displayCodeBuffer);
        allCodes.addAll(allCodeBuffer);

        adapter.notifyDataSetChanged();
    }

    public final TextView createIndicatorView(String alphabet) {
        TextView textView = new TextView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        // Left padding is larger than right, which pushes each letter toward the right edge.
        textView.setPadding(dpToPx(8), dpToPx(1), dpToPx(2), dpToPx(1));
        textView.setTextSize(12);
        // Opaque ARGB colour, with alpha FF.
        textView.setTextColor(0xFF0099FF);
        textView.setText(alphabet);
        return textView;
    }

    public final void startSearch() {
        Intent intent = new Intent(NationalCodeActivity.this, NationalCodeSearchActivity.class);
        Bundle bundle = new Bundle();
        // The search activity passes these extras on as its fragment's arguments, so the fragment
        // receives the "nationalCodes" list.
        bundle.putParcelableArrayList("nationalCodes", allCodes);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final List<NationalCode> loadCodes() {
        // An empty string, which is also what a read failure returns, yields null instead of a
        // parse attempt.
        String json = readJsonFromAssets();
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        return (List<NationalCode>) JsonUtils.fromJsonType(json, new TypeToken<List<NationalCode>>() {
        }.getType());
    }

    public final String readJsonFromAssets() {
        AssetManager assetManager = getResources().getAssets();
        try {
            // Lines are joined without newlines, which JSON tolerates as long as no string value
            // spans lines. The streams are closed only when reading succeeds.
            InputStream is = assetManager.open("nationalcode.json");
            InputStreamReader in = new InputStreamReader(is, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(in);
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            in.close();
            is.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sets the chosen code under "nationalCode" and ends the screen; both the list click path and
     * the forwarded search result end here.
     */
    public final void returnResult(NationalCode code) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("nationalCode", code);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Header rows are the entries with a null code, so code-bearing rows, including COUNTRY_CODES,
     * are skipped. If no header has the letter, index stays -1 and nothing scrolls.
     */
    public final void scrollToIndicator(String indicator) {
        int index = -1;

        for (int i = 0; i < displayCodes.size(); i++) {
            NationalCode item = displayCodes.get(i);
            if (item.getCode() != null) {
                continue;
            }
            if (Objects.equals(item.getIndicator(), indicator)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(index, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A search pick finishes this screen as well, passing the same code back to the original
        // caller. A cancelled search leaves this screen open.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // If the extra is absent this is null, and returnResult passes it on unchanged.
                NationalCode code = bundle.getParcelable("nationalCode");
                returnResult(code);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override wraps the super call in tracing hooks and adds no behaviour of its
     * own.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
