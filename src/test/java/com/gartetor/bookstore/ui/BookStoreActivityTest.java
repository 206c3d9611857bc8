/*
 * Drives the book store end to end under Robolectric. Start-up singletons are set first. The
 * activity then hosts a HotBookFragment whose click listener is the activity itself. A clicked
 * book travels as a serializable "bookInfo" extra to OpdsBookDetailActivity, and the detail page
 * is built from that recorded intent, so the steps must run in this order.
 */
package com.gartetor.bookstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.gartetor.R;
import com.gartetor.bookstore.document.BookInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

    @Test
    public void aHotBookOpensItsDetailPage() {
        // the application's start-up: its lifecycle manager and the image loader the book covers go through
        AppLifecycleManager.initInstance(RuntimeEnvironment.getApplication());
        // ImageLoader is a process-wide singleton, and the guard keeps it from being initialised a
        // second time when another test already did so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        // The fragment sits in the content root, so it is found by android.R.id.content, and the
        // identity check shows that book clicks go to the activity.
        HotBookFragment page = (HotBookFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(page.listener == activity);

        // Only title, author, summary and downloadUrl are given in the JSON the book is built
        // from.
        BookInfo book = BookInfo.getObjectByJson("{\"title\":\"Moby Dick\",\"author\":\"Melville\",\"summary\":\"A whale.\",\"downloadUrl\":\"http://b/1.epub\"}");
        page.onBookClick(book);
        // The shadow records the intent instead of launching anything, so the detail page is built
        // by hand from it below.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OpdsBookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Moby Dick", ((BookInfo) next.getSerializableExtra("bookInfo")).getTitle());

        // the detail page the click opened shows the book it was handed
        OpdsBookDetailActivity detail = Robolectric.buildActivity(OpdsBookDetailActivity.class, next).setup().get();
        assertEquals("Moby Dick", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        // The author field is shown with an "Author: " prefix, not as the bare value.
        assertEquals("Author: Melville", ((TextView) detail.findViewById(R.id.detail_info)).getText().toString());
        assertEquals("A whale.", ((TextView) detail.findViewById(R.id.detail_summary)).getText().toString());
    }
}
