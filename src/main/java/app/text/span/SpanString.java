/*
 * Holds a piece of text together with spans meant to cover all of it, each stored as a row of
 * {span, Spannable flag}. SpanStringBuilder collects the rows in order, and the constructor copies
 * them into a fixed array that SpannableBuilder reads when appending.
 */
package app.text.span;

import android.text.Spannable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SpanString {

    public final String text;

    public final Object[][] spans;

    @NonNull
    public static SpanStringBuilder createBuilder(@NonNull String text) {
        return new SpanStringBuilder(text);
    }

    public SpanString(SpanStringBuilder builder) {
        this.text = builder.text;
        // One two-slot row is made for each span added, in the order they were added.
        Object[][] spans = new Object[builder.spans.size()][2];
        this.spans = spans;
        for (int i = 0; i < spans.length; i++) {
            // Each builder entry is a single-row Object[][], so its row 0 holds the span and its
            // flag.
            this.spans[i][0] = builder.spans.get(i)[0][0];
            this.spans[i][1] = builder.spans.get(i)[0][1];
        }
    }

    /**
     * A shortcut for one span over the whole text; the int flag is boxed to Integer, and
     * SpannableBuilder later unboxes it.
     */
    public SpanString(String text, Object span, int flag) {
        this.text = text;
        spans = new Object[][]{{span, flag}};
    }

    public Object[][] getSpans() {
        return spans;
    }

    public String getText() {
        return text;
    }

    public static class SpanStringBuilder {

        public String text;

        public List<Object[][]> spans = new ArrayList<>();

        public SpanStringBuilder(@NonNull String text) {
            this.text = text;
        }

        public SpanStringBuilder addSpan(@NonNull Object span) {
            // SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at either edge is not covered by
            // the span.
            return addSpanWithFlags(span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanStringBuilder addSpanWithFlags(@NonNull Object span, int flags) {
            spans.add(new Object[][]{{span, flags}});
            return this;
        }

        public SpanString build() {
            return new SpanString(this);
        }
    }
}
