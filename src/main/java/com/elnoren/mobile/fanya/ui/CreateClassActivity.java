/*
 * Names a class of a course, either renaming an existing one or creating a new one, depending on
 * whether a clazzid extra came in. The confirm button is enabled only for a trimmed, non-empty
 * name that differs from the current one, and submit disables it while a request runs. A rename
 * goes through a LoaderManager DataLoader built on an api url and returns the new name to the
 * caller. A creation goes through a Retrofit CourseApi call whose answer is parsed into a
 * CourseQrCode and opens the QR code page. A failed request re-enables the button and shows a
 * toast.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import api.service.CourseApi;
import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;
import network.ResponseConverter;
import okhttp3.ResponseBody;

import java.io.IOException;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ui.CourseQrCodeActivity;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

/**
 * The class name page of a course (extras courseid, title, and for a class that exists clazzid and
 * clazzname). With a clazzid it renames that class the way ClassEditNameActivity does
 * (editClazzNameUrl) and answers RESULT_OK with "clazz", "clazzid", "clazzname" and "className".
 * Without one it is the create page: confirm asks the course api to make the class (createTeachingClass), whose
 * answer holds the new class's invite code, and opens the class's QR code page (CourseQrCodeActivity, "create class").
 */
public class CreateClassActivity extends BaseActivity {

    /**
     * The loader id used for the rename; submit destroys it before each start.
     */
    public static final int LOADER_SAVE_NAME = 0xFF01;

    public String courseId;
    public String clazzId;
    public String clazzName;
    public EditText nameInput;
    public Button rightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);
        Bundle extras = getIntent().getExtras();
        // Without extras every field stays null, which means create mode with an empty name.
        if (extras == null) {
            extras = new Bundle();
        }
        courseId = extras.getString("courseid");
        clazzId = extras.getString("clazzid");
        clazzName = extras.getString("clazzname");
        String title = extras.getString("title");
        TextView titleView = findViewById(R.id.tvTitle);
        if (!StringUtils3.isEmpty(title)) {
            titleView.setText(title);
        }
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        rightButton = findViewById(R.id.btnRight);
        rightButton.setOnClickListener(v -> submit());
        nameInput = findViewById(R.id.et_class_name);
        if (!StringUtils3.isEmpty(clazzName)) {
            nameInput.setText(clazzName);
            // Puts the cursor after the current name so typing continues it.
            nameInput.setSelection(clazzName.length());
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        // Runs once for the initial text: in edit mode the prefilled, unchanged name leaves
        // confirm disabled.
        updateConfirmButton();
    }

    public boolean isEditMode() {
        return !StringUtils3.isEmpty(clazzId);
    }

    /**
     * Confirm is allowed for a non-blank name that differs from the current one.
     */
    public void updateConfirmButton() {
        String name = nameInput.getText().toString().trim();
        // The name is trimmed before comparing, so with a current name "A1", typing " A1 " still
        // leaves confirm disabled.
        rightButton.setEnabled(!name.isEmpty() && !StringUtils3.isEqual(name, clazzName));
    }

    public void submit() {
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            return;
        }
        // Disabled so a second tap cannot send a second request; both failure paths re-enable it
        // through updateConfirmButton.
        rightButton.setEnabled(false);
        if (!isEditMode()) {
            createClass(name);
            return;
        }
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader reuses a loader that already exists under the same id, with its old args and
        // result, so the old one is destroyed first and the new name's url takes effect.
        loaderManager.destroyLoader(LOADER_SAVE_NAME);
        Bundle args = new Bundle();
        // The name is Uri-encoded, so spaces and non-ASCII characters survive inside the url.
        args.putString("apiUrl", String.format(ApiUrls.editClazzNameUrl(), courseId, clazzId, Uri.encode(name), 1));
        loaderManager.initLoader(LOADER_SAVE_NAME, args, new SaveNameCallbacks(name));
    }

    /** makes the class; the answer's data is the new class's invite code, shown on the QR code page */
    public void createClass(String name) {
        // The converter keeps the raw body text on the Result and has DataParser fill it, with a
        // CourseQrCode expected as its data, before the observer sees it.
        new HttpClientBuilder().setJsonConverter(new ResponseConverter<Result>() {
            @Override
            public Result convert(ResponseBody body) throws IOException {
                Result result = new Result();
                result.setRawData(body.string());
                DataParser.parseObject(CreateClassActivity.this, result, CourseQrCode.class);
                return result;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .createTeachingClass(courseId, name, "0").observe(this, resource -> {
                    // Loading states carry no result yet, so only the final state is handled.
                    if (resource.isLoading()) {
                        return;
                    }
                    Result result = resource.data;
                    // Success needs the call to succeed, a non-null result and a status of 1;
                    // anything else falls through to the error toast.
                    if (resource.isSuccess() && result != null && result.getStatus() == 1) {
                        CourseQrCode qrCode = (CourseQrCode) result.getData();
                        Intent intent = new Intent(this, CourseQrCodeActivity.class);
                        intent.putExtra("from", CourseQrCodeActivity.FROM_CREATE_CLASS);
                        intent.putExtra("courseid", courseId);
                        intent.putExtra("clazzid", qrCode.getClazzid());
                        intent.putExtra("clazzName", name);
                        intent.putExtra("ClassQRCode", qrCode);
                        startActivity(intent);
                        // Finishes so that back from the QR page does not return to this form.
                        finish();
                        return;
                    }
                    updateConfirmButton();
                    String msg = result == null ? null : result.getMessage();
                    // Shows the server's message when it has one, otherwise the built-in text.
                    CxToast.makeText(this, StringUtils3.isEmpty(msg) ? getString(R.string.cross7_create_class_unavailable) : msg).show();
                });
    }

    /**
     * Carries the submitted name to onLoadFinished, since the input may have changed by the time
     * the answer arrives.
     */
    public class SaveNameCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private final String name;

        SaveNameCallbacks(String name) {
            this.name = name;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(CreateClassActivity.this, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    // Runs on the loader's background thread and sets the result's status and
                    // message from its raw data before onLoadFinished reads them.
                    DataParser.parseResultStatus(context, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            // Destroys the finished loader so that it does not deliver the same result again
            // later.
            LoaderManager.getInstance(CreateClassActivity.this).destroyLoader(loader.getId());
            if (result.getStatus() == 1) {
                // The returned Clazz holds only the id and the new name.
                Clazz clazz = new Clazz();
                clazz.id = clazzId;
                clazz.name = name;
                Intent data = new Intent();
                data.putExtra("clazz", (android.os.Parcelable) clazz);
                data.putExtra("clazzid", clazzId);
                data.putExtra("clazzname", name);
                // The same name goes out under both "clazzname" and "className".
                data.putExtra("className", name);
                setResult(RESULT_OK, data);
                ImageLoader2.hideSoftInput(CreateClassActivity.this, nameInput);
                finish();
            } else {
                updateConfirmButton();
            }
            // A server message is shown on success and on failure alike.
            if (!StringUtils3.isEmpty(result.getMessage())) {
                CxToast.makeText(CreateClassActivity.this, result.getMessage()).show();
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }
    }
}
