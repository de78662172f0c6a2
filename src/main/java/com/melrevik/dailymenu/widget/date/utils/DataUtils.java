package com.melrevik.dailymenu.widget.date.utils;

import com.melrevik.dailymenu.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date arithmetic on Utils.DATE_FORMAT text.
 */
public class DataUtils {

    /**
     * The date days after date (before it when negative), e.g. ("2024-03-01", -1) gives "2024-02-29".
     */
    public static String getSomeDays(String date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Utils.parseDate(date));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(Utils.DATE_FORMAT, Locale.US).format(calendar.getTime());
    }
}
