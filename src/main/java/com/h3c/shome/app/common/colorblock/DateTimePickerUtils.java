/*
 * Shows a dialog with a date picker and a 24-hour time picker, used to choose one end of a
 * begin/end time range. Every change on either picker runs onDateChanged, which rebuilds dateTime
 * as yyyy-MM-dd HH:mm and shows it as the dialog title. On the set button the choice is checked
 * against otherDateTime with isVailedDate, which shows a toast and rejects a begin that is not
 * strictly earlier than the end. An accepted value is written to the TextView as time over date
 * and stored in the static initTimeMap.
 */
package com.h3c.shome.app.common.colorblock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.h3c.shome.app.R;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DateTimePickerUtils implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    /**
     * Tells which end this picker edits; it decides the argument order for isVailedDate and the
     * map key.
     */
    public enum SelectButton {
        BEGIN_TIME, END_TIME
    };

    /**
     * Shared by all instances: holds the last accepted values under the keys starttime and
     * stoptime.
     */
    public static Map<String, String> initTimeMap = new HashMap<String, String>();
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;
    /**
     * Current picker value as yyyy-MM-dd HH:mm, set only by onDateChanged and null until its first
     * call.
     */
    private String dateTime;
    /**
     * The opposite end of the range, which the chosen value is checked against.
     */
    private String otherDateTime;
    private SelectButton button;
    
    private String initDateTime; // 初始日期
    private Activity activity;

    public DateTimePickerUtils(Activity activity, String initDateTime, String otherDateTime, SelectButton button) {
        this.activity = activity;
        this.initDateTime = initDateTime;
        this.otherDateTime = otherDateTime;
        this.button = button;
    }

    /** 
     * 根据初始参数初始化时间和日期
     * @param datePicker
     * @param timePicker 
     */  
    public void init(DatePicker datePicker, TimePicker timePicker) {
        // Starts from the current time and is replaced by the parsed value when initDateTime is
        // not empty. An empty initDateTime is instead filled from the raw Calendar fields.
        Calendar calendar = Calendar.getInstance();

        if (initDateTime != null && !"".equals(initDateTime)) {
        	
            /** 
             * 如果初始化时间格式不为null或空字符串，则将初始化日期解析 
             * 将解析后的日期类型对象赋给calendar，因为下面的 
             * onDateChanged使用的是calendar 
             */  
            calendar = getCalendarByInintData(initDateTime);
        } else {
        	
            /** 
             * 如果初始化时间格式为null或空字符串，获取当前时间 
             * 获取当前日期时间，将dateTime初始化 
             * 年-月-日 小时:分钟 
             */  
            initDateTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-"
                + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE);
        }

        // 对datePicker进行初始化
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);

        // 对timePicker初始化 
        timePicker.setIs24HourView(true);
        // Hour and minute come from the same calendar as the date, so both pickers start on one
        // moment.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE)); 
    }

    /** 
     * 显示datetimepicker 
     * @param inputDate 
     * @return 
     */   
    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_datetime, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
        // The pickers must be found and initialised before the listener and dialog are set up
        // below.
        init(datePicker, timePicker);
        
        // Children of the pickers cannot take focus, so values change only through the pickers'
        // own controls.
        datePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        // Registered only after init has set the hour and minute, while ad is still null, so those
        // setters cannot lead into ad.setTitle.
        timePicker.setOnTimeChangedListener(this);

        ad = new AlertDialog.Builder(activity).setTitle(initDateTime).setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    	/** 
                         * 日期格式为yyyy-MM-dd HH:mm 
                         */  
                        boolean isVailed = false;
                        // The first argument is always the begin value: dateTime when editing the
                        // begin, otherDateTime when editing the end.
                        if (button == SelectButton.BEGIN_TIME) {
                            if (isVailedDate(dateTime, otherDateTime, button)) {
                                isVailed = true;
                            }
                        } else {
                            if (isVailedDate(otherDateTime, dateTime, button)) {
                                isVailed = true;
                            }
                        }
                        
                        if (isVailed) {
                            // Only an accepted value reaches the TextView and the map; a rejected
                            // one leaves both unchanged and the toast explains why.
                            inputDate.setText(setFormatTime(dateTime));
                            
                            if (button == SelectButton.BEGIN_TIME) {
                                initTimeMap.put("starttime", dateTime);
                            } else {
                                initTimeMap.put("stoptime", dateTime);
                            }
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

        // Runs once ad exists to fill dateTime and the title from the pickers. Without it,
        // pressing set before any change would use a null dateTime.
        onDateChanged(null, 0, 0, 0);
        return ad;
    }

    /**
     * Splits at the space and puts the time above the date: a value with date part D and time
     * 09:05 becomes "09:05", a line break, then D.
     */
    private String setFormatTime(String time) {
        String result = new String();
        String[] subTime = time.split(" ");
        result = subTime[1] + "\n" + subTime[0];

        return result;
    }

    /**
     * 时间变化
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Arguments are ignored; onDateChanged reads both pickers itself.
        onDateChanged(null, 0, 0, 0);
    }

    /**
     * 日期变化
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // All five fields are read from the pickers, not from the arguments, which is why callers
        // can pass null and zeros. Seconds left over from getInstance are dropped by the format.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                   timePicker.getCurrentMinute());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateTime = sdf.format(calendar.getTime());
        ad.setTitle(dateTime);
    }

    private Calendar getCalendarByInintData(String initDateTime) {
        Calendar calendar = Calendar.getInstance();

        // 将初始日期时间2010-07-07 13:07拆分成年 月 日 时 分 
        String[] times = initDateTime.split(" ");
        String date = times[0];
        String time = times[1];

        String yearStr = date.split("-")[0];
        String monthStr = date.split("-")[1];
        String dayStr = date.split("-")[2];

        String hourStr = time.split(":")[0];
        String minuteStr = time.split(":")[1];

        int currentYear = Integer.valueOf(yearStr.trim()).intValue();
        // Calendar months start at zero, so a text month "07" becomes 6.
        int currentMonth = Integer.valueOf(monthStr.trim()).intValue() - 1;
        int currentDay = Integer.valueOf(dayStr.trim()).intValue();
        int currentHour = Integer.valueOf(hourStr.trim()).intValue();
        int currentMinute = Integer.valueOf(minuteStr.trim()).intValue();
        calendar.set(currentYear, currentMonth, currentDay, currentHour, currentMinute);
        return calendar;
    }

    /**
     * 判断前后时间规则是否合法
     * 
     * @param beginTime
     *            起始时间
     * @param endTime
     *            终止时间
     * @param button
     *            当前选择的按钮
     * @return 合法返回true,反之返回false
     */
    public static boolean isVailedDate(String beginTime, String endTime, SelectButton button) {
        boolean ret = false;
        // Both strings are turned into int arrays by CommonUtils.getDateTime. The button only
        // chooses which toast text is shown; the result is true only when begin is strictly
        // earlier.
        int[] beginDates = CommonUtils.getDateTime(beginTime);
        int[] endDates = CommonUtils.getDateTime(endTime);

        if (button == SelectButton.BEGIN_TIME) {
            ret = compareDate(beginDates, endDates, "起始时间晚于或等于终止时间，请重新选择。");
        } else {
            ret = compareDate(beginDates, endDates, "终止时间早于或等于起始时间，请重新选择。");
        }

        return ret;
    }

    /**
     * 比较两个日期大小
     * 
     * @param begintime
     * @param endtime
     * @param msg
     * @return 开始时间小于结束时间，返回true
     */
    private static boolean compareDate(int[] begintime, int[] endtime, String msg) {
        boolean ret = false;
        // Compares the first five elements in order, and the first element that differs decides: a
        // larger begin value shows the toast and returns false, a smaller one returns true. If all
        // five are equal, the i == 4 branch shows the toast and returns false. For example, arrays
        // that match except 30 against 45 in the last element return true.
        for (int i = 0; i <= 4; i++) {
            if (begintime[i] > endtime[i]) {
                ViewInject.toast(msg);
                break;
            } else if (begintime[i] < endtime[i]) {
                ret = true;
                break;
            } else {
                if (i == 4) {
                    if (begintime[i] >= endtime[i]) {
                        ViewInject.toast(msg);
                    } else {
                        ret = true;
                    }
                    break;
                }
            }
        }
        return ret;
    }
}
