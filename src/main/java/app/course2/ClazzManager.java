/*
 * A process-wide holder that forwards Clazz operations to whichever ClazzProvider was set through
 * setProvider. Each method first checks for a provider. Without one, it does nothing, except
 * getClazzList, which returns a new empty list. Calls made before setProvider are therefore
 * dropped without any error.
 */
package app.course2;

import android.app.Activity;
import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;

import java.util.ArrayList;
import java.util.List;

public class ClazzManager {
    /**
     * Created eagerly and public, so code can also reach or replace it without getInstance.
     */
    public static ClazzManager instance = new ClazzManager();
    public ClazzProvider provider;
    public static ClazzManager getInstance(){
        return instance;
    }
    public void selectClazz(Activity mActivity,int requestCodeSelectClazz) {
    if (provider != null){
        provider.selectClazz(mActivity,requestCodeSelectClazz);
    }
    }
    public List<Clazz> getClazzList(Context ctx){
        if (provider != null){
            return provider.getClazzList(ctx);
        }
        return new ArrayList<>();
    }
    public void loadResources(Context context, ResourceCallback callback){
        if (provider != null){
            provider.loadResources(context,callback);
        }
    }

    public void prepare(Context context){
        if (provider != null){
            provider.prepare(context);
        }
    }
    public void  release(){
        if (provider != null){
            provider.release();
        }
    }
    /**
     * Replaces any earlier provider; passing null makes every call a no-op again.
     */
    public void setProvider(ClazzProvider callback){
        this.provider = callback;
    }
}
