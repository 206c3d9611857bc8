/*
 * Static text helpers. One reads a string resource through the application context. The other
 * flattens a RobotEntity's result into a single string by appending each content title followed by
 * its row values, in order and with no separators; null or empty titles and row values are treated
 * as empty.
 */
package app.speech;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.robot.bean.ContentEntity;
import com.elnoren.mobile.robot.bean.ResultEntity;
import com.elnoren.mobile.robot.bean.RobotEntity;
import com.elnoren.mobile.robot.bean.RowEntity;

import java.util.List;

public class RobotTextUtils {

    /**
     * Throws when constructed, so the class is used only through its static methods.
     */
    public RobotTextUtils() {
        throw new UnsupportedOperationException();
    }


    public static String getStringById(Context context, int resId) {
        return context.getApplicationContext().getResources().getString(resId);
    }

    /**
     * Returns an empty string for a null entity, a null result, or null or empty data. For
     * example, title "A" with rows "1" and "2", followed by title "B" with no rows, gives "A12B".
     */
    public static String extractText(RobotEntity robotEntity) {
        if (robotEntity == null)
            return "";
        ResultEntity result = robotEntity.getResult();
        if (result == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        List<ContentEntity> entities = result.getData();
        if (entities == null || entities.isEmpty()) {
            return "";
        }
        for (ContentEntity entity : entities) {
            String title = entity.getContentTitle();
            title = TextUtils.isEmpty(title) ? "" : title;
            sb.append(title);

            List<RowEntity> rows = entity.getContentSubList();
            if (rows != null) {
                for (RowEntity row : rows) {
                    String rowValue = row.getRowValue();
                    rowValue = TextUtils.isEmpty(rowValue) ? "":rowValue;
                    sb.append(rowValue);
                }
            }
        }
        return sb.toString();
    }
}
