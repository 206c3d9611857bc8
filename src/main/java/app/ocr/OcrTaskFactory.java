/*
 * Creates OCR image tasks and defines the builder base that holds their inputs. The constructor
 * keeps the application context and the image URI, and the chainable setters add an optional
 * dataId and account. execute is left to subclasses. SECRET_ID and SIGNATURE_SALT are used by
 * tasks when filling and signing request parameters.
 */
package app.ocr;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

public class OcrTaskFactory {

    public static final String SECRET_ID = "YOUR_SECRET_ID";
    public static final String SIGNATURE_SALT = "YOUR_SIGNATURE_SALT";


    public static OcrImageTask create(@NonNull Context context, @NonNull Uri uri) {
        return new OcrImageTask(context, uri);
    }

    public static abstract class OcrTaskBuilder<T> {

        public Uri uri;
        public Context context;

        public String dataId;
        public String account;

        public OcrTaskBuilder(@NonNull Context context, @NonNull Uri uri) {
            // Storing the application context prevents the task from holding on to an Activity
            // passed in by the caller.
            this.context = context.getApplicationContext();
            this.uri = uri;
        }

        /**
         * These values are read when execute builds the request, so they must be set before
         * execute is called.
         */
        public OcrTaskBuilder<T> setDataId(String dataId) {
            this.dataId = dataId;
            return this;
        }

        public OcrTaskBuilder<T> setAccount(String account) {
            this.account = account;
            return this;
        }

        public abstract LiveData<T> execute();
    }
}
