package filter;

import androidx.annotation.NonNull;

import com.elnoren.android.provider.columns.MediaColumns;

/**
 * Decides for each media row a MediaStore query returns whether it goes into the result list.
 */
public interface MediaFilter {
    boolean accept(@NonNull MediaColumns columns);
}
