/*
 * Builds styled text by appending SpanString pieces to one SpannableStringBuilder and applying
 * each piece's spans to the range just appended. Marks record offsets, the length at the time, so
 * callers can later span a range across several appends with setSpan. build returns a
 * SpannableString made from the accumulated text and spans.
 */
package app.text.span;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SpannableBuilder {

    public final SpannableStringBuilder builder;

    public final List<Integer> marks;

    public SpannableBuilder() {
        builder = new SpannableStringBuilder();
        marks = new ArrayList<>();
    }

    @NonNull
    public static SpannableBuilder create() {
        return new SpannableBuilder();
    }

    @NonNull
    public SpannableBuilder appendText(@Nullable String text) {
        // Plain text goes through a SpanString with no spans, so it is appended unstyled; null
        // text appends nothing.
        return text != null ? appendSpanString(SpanString.createBuilder(text).build()) : this;
    }

    @NonNull
    public SpannableBuilder appendSpanString(@Nullable SpanString spanString) {
        if (spanString != null) {
            builder.append(spanString.getText());
            Object[][] spans = spanString.getSpans();
            if (spans != null) {
                for (int i = 0; i < spans.length; i++) {
                    Object[] args = spans[i];
                    Object o = args[0];
                    // The stored flag must be an Integer; the cast unboxes it.
                    int flag = (int) args[1];
                    if (o != null) {
                        // The range is computed after the append: with 5 chars already present and
                        // "abc" appended, the length is 8 and the span covers 5 to 8.
                        builder.setSpan(o, builder.length() - spanString.getText().length(), builder.length(), flag);
                    }
                }
            }
        }
        return this;
    }

    public int addMark() {
        this.marks.add(builder.length());
        // Returns the mark's index, not its offset; the first mark returns 0, and getMark(0) gives
        // the recorded length.
        return marks.size() - 1;
    }

    public int getMark(int index) {
        return marks.get(index);
    }

    public int getLength() {
        return builder.length();
    }

    @NonNull
    public SpannableBuilder setSpan(@Nullable Object o, int start, int end) {
        return setSpanWithFlags(o, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, start, end);
    }

    @NonNull
    public SpannableBuilder setSpanWithFlags(@Nullable Object o, int flags, int start, int end) {
        // Out-of-range requests are skipped silently rather than throwing: start must be below the
        // current length, and end must be above 0 and no more than the length. With length 8, (2,
        // 8) applies but (8, 9) is skipped.
        if (o != null && start < builder.length() && end > 0 && end <= builder.length()) {
            builder.setSpan(o, start, end, flags);
        }
        return this;
    }

    @NonNull
    public SpannableString build() {
        return new SpannableString(builder);
    }
}
