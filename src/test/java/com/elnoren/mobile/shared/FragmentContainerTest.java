/*
 * Checks that startFragmentForResult on the base activity redirects an intent that names a
 * fragment class into FragmentContainerActivity. The outgoing intent carries the fragment's class
 * name under fragment. The container, built from that intent, creates the fragment, gives it the
 * intent's extras as arguments and adds it.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.app.FragmentContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FragmentContainerTest {

    /**
     * These classes are public and static so that the framework and Robolectric can create them by
     * class name.
     */
    public static class NoteFragment extends Fragment {
    }

    public static class HostActivity extends BaseActivity2 {
    }

    /** A screen opens a fragment for a result: the fragment's class travels to the container. */
    @Test
    public void fragmentOpensInTheContainerWithTheExtrasAsArguments() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The intent names a fragment class rather than an activity, and startFragmentForResult
        // rewrites it.
        Intent intent = new Intent(host, NoteFragment.class);
        intent.putExtra("noteId", "n42");
        host.startFragmentForResult(intent, 7);

        // Request code 7 goes out with the started intent, but only the intent itself is inspected
        // here.
        Intent started = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FragmentContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NoteFragment.class.getName(), started.getStringExtra("fragment"));

        FragmentContainerActivity container = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        assertTrue(container.fragment instanceof NoteFragment);
        Bundle args = container.fragment.getArguments();
        assertEquals("n42", args.getString("noteId"));
        assertTrue(container.fragment.isAdded());
    }
}
