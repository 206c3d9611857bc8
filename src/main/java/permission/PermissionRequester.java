/*
 * Turns runtime permission requests into Observables. requestEach answers permissions already held
 * at once. For each missing one it registers a ReplaySubject, keyed by permission name, in a
 * retained headless RequestFragment, and then makes one system request for all of them. The
 * fragment's onRequestPermissionsResult later emits and completes those subjects. request and
 * requestCombined collect requestEach's answers into a list and reduce it to one value, so they
 * emit only after every permission has an answer.
 */
package permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

/**
 * Asks for runtime permissions and hands the answers back as an Observable. Permissions already
 * held answer at once; the others are asked for through a headless fragment of the screen.
 */
public class PermissionRequester {
    private static final String TAG = "PermissionRequester";
    /**
     * Passed with the system request; onRequestPermissionsResult does not check it.
     */
    private static final int REQUEST_CODE = 42;
    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;

    public PermissionRequester(@NonNull FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * The headless fragment is added to this fragment's child manager, so it lives and dies with
     * this fragment rather than with the whole screen.
     */
    public PermissionRequester(@NonNull Fragment fragment) {
        this.activity = fragment.getActivity();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One answer: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        // toList waits for every answer before the check. For example, CAMERA held and
        // RECORD_AUDIO denied gives false once the user has answered.
        return requestEach(permissions).toList().map(results -> {
            for (PermissionResult r : results) {
                if (!r.granted) {
                    return false;
                }
            }
            return true;
        }).toObservable();
    }

    /** One answer for all the permissions together: granted when each is granted. */
    public Observable<PermissionResult> requestCombined(final String... permissions) {
        return requestEach(permissions).toList().map(results -> {
            // Rationale is true when any single answer asks for one. The combined name joins the
            // inputs, e.g. "A, B".
            boolean granted = true, rationale = false;
            for (PermissionResult r : results) {
                granted &= r.granted;
                rationale |= r.shouldShowRationale;
            }
            return new PermissionResult(String.join(", ", permissions), granted, rationale);
        }).toObservable();
    }

    public Observable<PermissionResult> requestPermissions(String... permissions) {
        return requestEach(permissions);
    }

    /** One answer a permission, in the order asked. */
    public Observable<PermissionResult> requestEach(final String... permissions) {
        // answers keeps the input order; missing collects only the permissions the system must ask
        // about.
        List<Observable<PermissionResult>> answers = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        RequestFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                answers.add(Observable.just(new PermissionResult(permission, true, false)));
            } else {
                // The fragment is looked up or added only when something is missing, so an
                // all-granted call never touches the fragment manager.
                if (fragment == null) {
                    fragment = getFragment();
                }
                // A ReplaySubject keeps its answer, so a subscriber that arrives after the result
                // still receives it.
                ReplaySubject<PermissionResult> subject = ReplaySubject.create();
                fragment.subjects.put(permission, subject);
                answers.add(subject);
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Every missing permission goes into one system request.
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
        // concat subscribes to the answers one after another, so results come out in the order
        // asked, and each must complete before the next is read.
        return Observable.concat(answers);
    }

    private RequestFragment getFragment() {
        // Reusing the tagged fragment means repeated requests share one subjects map instead of
        // stacking fragments.
        Fragment f = fragmentManager.findFragmentByTag(TAG);
        if (f instanceof RequestFragment) {
            return (RequestFragment) f;
        }
        RequestFragment fragment = new RequestFragment();
        // commitNow attaches the fragment synchronously, so requestPermissions can be called on it
        // straight after.
        fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        final java.util.Map<String, ReplaySubject<PermissionResult>> subjects = new java.util.HashMap<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance survives configuration changes such as rotation, keeping the
            // pending subjects for the result that arrives afterwards.
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            for (int i = 0; i < permissions.length; i++) {
                // Removing the subject means each one is answered once; names this helper did not
                // register are skipped.
                ReplaySubject<PermissionResult> subject = subjects.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                // A missing entry in grantResults (for example an empty array) counts as denied.
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                // The rationale is only looked up for denied permissions; granted answers always
                // carry false.
                subject.onNext(new PermissionResult(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
