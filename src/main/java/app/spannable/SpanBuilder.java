/*
 * Builds styled text: each appended SpanString adds its text to a SpannableStringBuilder and
 * applies each non-null span to exactly that text range. mark records offsets that callers can use
 * to attach more spans through setSpan, which ignores null spans and out-of-range ends. build
 * copies the result into a SpannableString.
 */
package app.spannable;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SpanBuilder {

    public final SpannableStringBuilder builder = new SpannableStringBuilder();
    public final List<Integer> markPositions = new ArrayList<>();

    @NonNull
    public static SpanBuilder create() {
        return new SpanBuilder();
    }


    @NonNull
    public SpanBuilder append(@Nullable SpanString spanString) {
        if (spanString != null) {
            builder.append(spanString.getText());

            Object[][] objects = spanString.getSpans();
            if (objects != null) {
                for (int i = 0; i < objects.length; i++) {
                    Object span = objects[i][0];
                    int flag = (Integer) objects[i][1];
                    if (span != null) {
                        // The range covers only the text just appended: "ab" plus "cde" gives
                        // start 5 - 3 = 2 and end 5.
                        int start = builder.length() - spanString.getText().length();
                        int end = builder.length();
                        builder.setSpan(span, start, end, flag);
                    }
                }
            }
        }

        return this;
    }

    @NonNull
    public SpanBuilder appendText(@Nullable String text) {
        // Null text is skipped; other text becomes a SpanString with no spans.
        return text != null ? append(SpanString.builder(text).build()) : this;
    }


    @NonNull
    public SpannableString build() {
        return new SpannableString(builder);
    }

    public int getMarkPosition(int pos) {
        // pos is the index that mark returned, not a character offset; an index never issued
        // throws IndexOutOfBoundsException.
        return markPositions.get(pos);
    }

    public int length2() {
        return builder.length();
    }

    public int mark() {
        // Stores the current length, which is where the next appended text will start, and returns
        // its index in markPositions.
        markPositions.add(builder.length());
        return markPositions.size() - 1;
    }

    @NonNull
    public SpanBuilder setSpan(@Nullable Object what, int start, int end) {
        return setSpanWithFlags(what, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, start, end);
    }

    @NonNull
    public SpanBuilder setSpanWithFlags(@Nullable Object what, int flags, int start, int end) {
        if (what != null) {
            // On 4-char text, (4, 4) and (0, 5) are dropped without error.
            if (start < builder.length() && end > 0 && end <= builder.length()) {
                builder.setSpan(what, start, end, flags);
            }
        }

        return this;
    }

}
