/*
 * Shows an AlertDialog holding a date picker and a 24-hour time picker, seeded from a
 * "yyyy年MM月dd日HH:mm" string, and writes the chosen date as "yyyy-MM-dd" into a TextView when the
 * user confirms. The constructor fixes the seed text, showDialog inflates the layout, seeds the
 * pickers and builds the dialog, and both picker listeners route into onDateChanged. That method
 * updates the shared selectedDate and the dialog title. showDialog must run before any picker
 * callback, because onDateChanged reads the datePicker and dialog fields that showDialog assigns.
 */
package com.dorremex.fanlemeapp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorremex.fanlemeapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择器
 */
public class DateTimePickerDialog implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog dialog;
    private Activity activity;
    private String initialDateTime;
    private String selectedDate;

    public DateTimePickerDialog(Activity activity, String iDateTime) {
        // The caller passes only the date part; a fixed 18:18 is appended, so "2020年05月06日"
        // becomes "2020年05月06日18:18". An empty argument falls back to the first of January 2000 at
        // 18:18.
        String iDateTime1 = "2000年01月01日18:18";
        if (!"".equals(iDateTime)) {
            iDateTime1 = iDateTime + "18:18";
        }
        this.activity = activity;
        this.initialDateTime = iDateTime1;
    }

    /**
     * Splits totalStr at findStr: num "index" uses the first match and any other value uses the
     * last; lorf "front" returns the text before the match and any other value returns the text
     * after it. Only one character is skipped past the match, so findStr is taken to be one
     * character long. The result is "" when findStr is absent. Example: cutAt("18:18", ":",
     * "index", "back") gives "18".
     */
    public static String cutAt(String totalStr, String findStr, String num,
                               String lorf) {
        String cutStr = "";
        int position = 0;

        if (num.equalsIgnoreCase("index")) {
            position = totalStr.indexOf(findStr);
        } else {
            position = totalStr.lastIndexOf(findStr);
        }

        if (lorf.equalsIgnoreCase("front")) {
            if (position != -1) {
                cutStr = totalStr.substring(0, position);
            }
        } else {
            if (position != -1) {
                cutStr = totalStr.substring(position + 1, totalStr.length());
            }
        }
        return cutStr;
    }

    /**
     * Traced with "2000年01月01日18:18": date "2000年01月01", time "18:18", year "2000", month "01",
     * day "01", hour "18", minute "18". Calendar.set then receives (2000, 0, 1, 18, 18), because
     * Calendar months count from zero. Any empty or non-numeric piece makes Integer.valueOf throw
     * NumberFormatException.
     */
    private Calendar parseDateTime(String dateTime) {
        Calendar c = Calendar.getInstance();
        String date = cutAt(dateTime, "日", "index", "front");
        String time = cutAt(dateTime, "日", "index", "back");
        String year = cutAt(date, "年", "index", "front");
        String month = cutAt(date, "年", "index", "back");
        String day = cutAt(month, "月", "index", "back");
        month = cutAt(month, "月", "index", "front");
        String hour = cutAt(time, ":", "index", "front");
        String minute = cutAt(time, ":", "index", "back");

        c.set(Integer.valueOf(year.trim()), Integer.valueOf(month.trim()) - 1,
                Integer.valueOf(day.trim()), Integer.valueOf(hour.trim()),
                Integer.valueOf(minute.trim()));
        return c;
    }

    /**
     * The dialog title starts as the seed text and is replaced by the formatted date straight
     * after show.
     */
    public AlertDialog showDialog(final TextView textView) {
        LinearLayout dateTimeLayout = (LinearLayout) activity
                .getLayoutInflater().inflate(R.layout.common_datetime, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
        initPickers(datePicker, timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
        dialog = new AlertDialog.Builder(activity).setTitle(this.initialDateTime)
                .setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Only the date reaches the TextView; the time picker's value is never
                        // written out.
                        textView.setText(selectedDate);

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                    }
                }).show();
        // This call runs only after dialog is assigned, because onDateChanged calls
        // dialog.setTitle. It sets selectedDate and the title before the user touches a picker.
        onDateChanged(null, 0, 0, 0);
        return dialog;
    }

    public void initPickers(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        // The constructor always stores a non-empty string, so a dialog built through it takes the
        // parse branch.
        if (!(null == initialDateTime || "".equals(initialDateTime))) {
            calendar = this.parseDateTime(this.initialDateTime);
        } else {
            this.initialDateTime = calendar.get(Calendar.YEAR) + "年"
                    + calendar.get(Calendar.MONTH) + "月"
                    + calendar.get(Calendar.DAY_OF_MONTH) + "日" + " "
                    + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                    + calendar.get(Calendar.MINUTE);
        }
        // Passing this to init registers the date-change listener along with the starting date.
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * 自定义日期选择的方法
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        // The listener's arguments are ignored and the pickers are read directly, which lets
        // onTimeChanged and showDialog call this with zeros. Calendar.set with three arguments
        // leaves the time of day from getInstance unchanged, and the format keeps only the date.
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth());
        SimpleDateFormat sdf=new  SimpleDateFormat("yyyy-MM-dd");
        selectedDate=sdf.format(calendar.getTime());
        dialog.setTitle(selectedDate);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateChanged(null, 0, 0, 0);
    }
}
