/*
 * Holds one shared, mutable static DateFormat instance.
 */
package app.reminder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateFormatHolder {
   public static DateFormat format = new SimpleDateFormat("");
}
