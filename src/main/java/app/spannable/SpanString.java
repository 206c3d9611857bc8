/*
 * Pairs text with a table of (span, flag) rows that SpanBuilder.append reads. Rows come from the
 * single-span constructor or from a Builder that collects spans in order, each defaulting to
 * SPAN_EXCLUSIVE_EXCLUSIVE unless flags are given.
 */
package app.spannable;

import android.text.Spanned;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SpanString {
    public final String text;

    public final Object[][] spans;//最多允许多个段落 spans[i][0]表示Spans  spans[i][1]表示spans的flag

    public Object[][] getSpans() {
        return spans;
    }

    public String getText() {
        return text;
    }

    public SpanString(String text, Object span, int flag) {
        this.text = text;
        // One row: the span, then its flag boxed to Integer, which SpanBuilder casts back; a null
        // span is stored here and skipped by SpanBuilder.
        spans = new Object[1][2];
        spans[0][0] = span;
        spans[0][1] = flag;
    }

    public SpanString(Builder builder) {
        this.text = builder.text;
        spans = new Object[builder.spans.size()][2];
        for (int i = 0; i < spans.length; i++) {
            Object[][] span = builder.spans.get(i);
            // Each Builder entry is a one-row array, so only its first row is read and flattened
            // into row i.
            spans[i][0] = span[0][0];
            spans[i][1] = span[0][1];
        }
    }

    @NonNull
    public static Builder builder(@NonNull String text) {
        return new Builder(text);
    }

    public static class Builder {
        public String text;

        public List<Object[][]> spans = new ArrayList<>();

        public Builder(@NonNull String text) {
            this.text = text;
        }

        public Builder append(@NonNull Object span) {
            return appendWithFlags(span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public Builder appendWithFlags(@NonNull Object span, int flags) {
            // Appends in call order; SpanBuilder applies the spans in the same order over the same
            // text.
            spans.add(new Object[][]{{span, flags}});
            return this;
        }

        public SpanString build() {
            return new SpanString(this);
        }
    }


}
