package com.gartetor.bookstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.bookstore.document.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpdsBookDetailActivityTest {

    @Test
    public void showsTheSharedBook() {
        BookInfo book = BookInfo.getObjectByJson("{\"title\":\"Moby Dick\",\"author\":\"Melville\",\"summary\":\"A whale.\",\"downloadUrl\":\"http://b/1.epub\"}");
        assertEquals("http://b/1.epub", book.getBookPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpdsBookDetailActivity.class).putExtra("bookInfo", book);
        OpdsBookDetailActivity activity = Robolectric.buildActivity(OpdsBookDetailActivity.class, intent).setup().get();
        assertEquals("Moby Dick", ((TextView) activity.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("Author: Melville", ((TextView) activity.findViewById(R.id.detail_info)).getText().toString());
        assertEquals("A whale.", ((TextView) activity.findViewById(R.id.detail_summary)).getText().toString());
        assertNull(BookInfo.getObjectByJson("not json"));
    }
}
