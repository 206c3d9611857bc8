/*
 * The contract that ClazzManager delegates to: selecting and listing Clazz items, loading
 * resources through a callback, and prepare and release hooks that are forwarded unchanged.
 */
package app.course2;

import android.app.Activity;
import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;

import java.util.List;

public interface ClazzProvider {
    public void selectClazz(Activity activity, int requestCode);
    List<Clazz> getClazzList(Context ctx);
    public void prepare(Context context);
    void loadResources(Context context, ResourceCallback callback);
    void release();
}
