/*
 * Redirects an explicit intent aimed at a fragment class to a container activity in the same
 * package, passing the fragment's class name in the "fragment" extra. The regular start methods
 * load that class to choose between two containers, while the swipe-back methods always use
 * SwipeBackFragmentContainerActivity. Each method rewrites the caller's intent in place and needs
 * it to carry a component, because getComponent is dereferenced directly.
 */
package app.launch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elnoren.core.DefaultFragment;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * 使用Fragment容器打开Activity
 */
@Deprecated
public class FragmentIntents {

    /**
     * Only rewrites and returns the same intent without starting anything. For example, a
     * component for package p and class p.SomeFragment becomes class
     * SwipeBackFragmentContainerActivity in package p, with extra fragment = p.SomeFragment.
     */
    public static Intent buildSwipeBackIntent(Context context, Intent intent) {
        ComponentName comp = intent.getComponent();
        intent.setClassName(comp.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", comp.getClassName());
        return intent;
    }

    /**
     * Subclasses of DefaultFragment go to the core FragmentContainerActivity, and any other class
     * goes to the mobile app's container of the same simple name. If the class cannot be loaded,
     * the error is printed and no activity starts.
     */
    public static void startFragmentActivity(Context context, Intent intent) {
        try {
            ComponentName comp = intent.getComponent();
            Class<?> fragment = Class.forName(comp.getClassName());
            if (DefaultFragment.class.isAssignableFrom(fragment)) {
                intent.setClassName(comp.getPackageName(), FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(comp.getPackageName(), com.elnoren.mobile.app.FragmentContainerActivity.class.getName());
            }
            intent.putExtra("fragment", comp.getClassName());
            // Starting an activity from a non-activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same container choice as startFragmentActivity, with the result delivered to this activity's
     * onActivityResult under requestCode.
     */
    public static void startFragmentActivityForResult(Activity context, Intent intent, int requestCode) {
        try {
            ComponentName comp = intent.getComponent();
            Class<?> fragment = Class.forName(comp.getClassName());
            if (DefaultFragment.class.isAssignableFrom(fragment)) {
                intent.setClassName(comp.getPackageName(), FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(comp.getPackageName(), com.elnoren.mobile.app.FragmentContainerActivity.class.getName());
            }
            intent.putExtra("fragment", comp.getClassName());
            context.startActivityForResult(intent, requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same container choice, but the result comes back to this fragment's onActivityResult.
     */
    public static void startFragmentForResult(Fragment context, Intent intent, int requestCode) {
        try {
            ComponentName comp = intent.getComponent();
            Class<?> fragment = Class.forName(comp.getClassName());
            if (DefaultFragment.class.isAssignableFrom(fragment)) {
                intent.setClassName(comp.getPackageName(), FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(comp.getPackageName(), com.elnoren.mobile.app.FragmentContainerActivity.class.getName());
            }
            intent.putExtra("fragment", comp.getClassName());
            context.startActivityForResult(intent, requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * No class lookup happens here, so a missing fragment class is not detected at launch.
     */
    public static void startSwipeBackForResult(Activity context, Intent intent, int requestCode) {
        ComponentName comp = intent.getComponent();
        intent.setClassName(comp.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", comp.getClassName());
        context.startActivityForResult(intent, requestCode);
    }

    public static void startSwipeBackFragmentForResult(Fragment context, Intent intent, int requestCode) {
        ComponentName comp = intent.getComponent();
        intent.setClassName(comp.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", comp.getClassName());
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Swipe-back counterpart of startFragmentActivity, with the same new-task rule for
     * non-activity contexts.
     */
    public static void startSwipeBackActivity(Context context, Intent intent) {
        ComponentName comp = intent.getComponent();
        intent.setClassName(comp.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", comp.getClassName());
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
