/*
 * Shows a reservation form in an AlertDialog with a name field, a guest-count stepper starting at
 * one, and date and time labels that open pickers. One Calendar made in show() is shared by both
 * picker listeners and the submit handler, so every pick edits the same instant that is sent. On
 * submit the form values are copied into the fields and a reservation request goes to WebService.
 * On a non-empty reply a chat confirmation may be emitted and the reservations are fetched again.
 * setCallback has to be called before submit for the callback to run.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.basis.view.StepperLayout;
import velbeto.fandine.helpers.ChatMessageHelper;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.services.DateService;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReserveDialog {

    /**
     * One guest when the short constructor is used, which also matches the stepper minimum set in
     * show().
     */
    int guestsNo = 1;
    String requesterId;
    String requesterName;
    /**
     * Read as seconds when the dialog opens, since show() multiplies it by 1000, with zero meaning
     * no preset; after submit it holds the calendar's milliseconds.
     */
    long reserveDateTime;

    /**
     * Runs right after the request is sent, without waiting for the server reply.
     */
    Runnable callback;

    Context mContext;

    public ReserveDialog(Context context) {
        mContext = context;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Preset values open the form with a known requester, party size and time; a non-empty
     * requesterId also makes a successful submit emit a chat confirmation.
     */
    public ReserveDialog(Context context, String requesterId, String requesterName, int guestsNo, long reserveDateTime) {
        this(context);
        this.requesterId = requesterId;
        this.requesterName = requesterName;
        this.guestsNo = guestsNo;
        this.reserveDateTime = reserveDateTime;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(FanDineApplication.getResourceString(R.string.action_reserve));

        View view = View.inflate(mContext, R.layout.view_reserve_dialog, null);

        final EditText userNameEditor = (EditText) view.findViewById(R.id.userName);

        if (!TextUtils.isEmpty(requesterName))
            userNameEditor.setText(requesterName);

        TextView indicatorTextView = (TextView) view.findViewById(R.id.dialog_text);
        final StepperLayout stepperLayout = (StepperLayout) view.findViewById(R.id.dialog_stepper);
        stepperLayout.setMinValue(1);
        stepperLayout.setIndicator(indicatorTextView);
        stepperLayout.setValue(guestsNo);

        final Calendar calendar = Calendar.getInstance();

        TextView dateTextView = (TextView) view.findViewById(R.id.dialog_date);

        // The date dialog is built before the calendar moves to the preset or next-hour time, so
        // it opens on today and its minimum date is the current moment.
        final DatePickerDialog datePickerDialog = getDatePickerDialog(mContext, dateTextView, calendar);
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });


        final TextView timeTextView = (TextView) view.findViewById(R.id.dialog_time);

        Locale locale = mContext.getResources().getConfiguration().locale;
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", locale);


        // With no preset the time rounds up to the next whole hour, so 14:37 becomes 15:00; at
        // 23:20 the hour is set to 24, which the lenient Calendar rolls to 00:00 the next day.
        // Seconds and milliseconds of the current time are kept.
        if (reserveDateTime == 0) {
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            calendar.setTimeInMillis(reserveDateTime * 1000L);
        }

        // The label is built from the calendar, so it shows the day of the default or preset time.
        dateTextView.setText(DateService.getRelativeDate(calendar.getTimeInMillis()));
        timeTextView.setText(sdf.format(calendar.getTime()));

        // Built after the calendar is adjusted, so the picker opens on the shown time, in 12- or
        // 24-hour mode per the device setting.
        final TimePickerDialog timePickerDialog = getTimePickerDialog(mContext, timeTextView, sdf, calendar);
        timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog.show();
            }
        });

        builder.setView(view);

        builder.setPositiveButton(FanDineApplication.getResourceString(R.string.order_rating_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                guestsNo = stepperLayout.getValue();
                // Milliseconds, unlike the seconds the constructor takes; the chat message below
                // divides by 1000 to send seconds again.
                reserveDateTime = calendar.getTimeInMillis();
                requesterName = userNameEditor.getText().toString();

                WebService.getInstance().requestCreateReservationOrWaitNow(requesterId, requesterName, guestsNo, reserveDateTime, true, null, new ResponseReceiver<String>() {
                    @Override
                    public void onReceive(String data) {
                        // A non-empty reply counts as success; an empty or null one leads to no
                        // message and no refresh.
                        if (!TextUtils.isEmpty(data)) {
                            if (!TextUtils.isEmpty(requesterId)) {
                                ChatService.getInstance().emitMessage(ChatMessageHelper.reservationConfirmMessage(requesterId, guestsNo, reserveDateTime / 1000));
                            }
                            // refresh reservations of the checked-in restaurant
                            WebService.getInstance().fetchReservationOrWaitNow(ChatService.getInstance().checkedInRestaurantId(), null);
                        }
                    }
                });

                // Runs at once, before the reply arrives.
                if (callback != null)
                    callback.run();

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private DatePickerDialog getDatePickerDialog(Context context, final TextView dateTextView, final Calendar calendar) {

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Only year, month and day change, so a time picked earlier is kept.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);

                dateTextView.setText(DateService.getRelativeDate(calendar.getTimeInMillis()));
            }
        };

        DatePickerDialog dateDialog = new DatePickerDialog(context, onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));

        // The minimum is the calendar's instant when the dialog is built, the current time, so
        // earlier days can't be picked.
        dateDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

        return dateDialog;
    }



    private TimePickerDialog getTimePickerDialog(Context context, final TextView timeTextView, final SimpleDateFormat sdf, final Calendar calendar) {

        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {

                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                Calendar now = Calendar.getInstance();
                // When the chosen time is in the past, the label shows the current time instead.
                // The calendar is moved to the current time as well.
                if(calendar.before(now)) {
                    calendar.setTimeInMillis(now.getTimeInMillis());
                    timeTextView.setText(sdf.format(new Date(now.getTimeInMillis())));
                } else {
                    timeTextView.setText(sdf.format(new Date(calendar.getTimeInMillis())));
                }
            }
        };

        TimePickerDialog timeDialog = new TimePickerDialog(context, onTimeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(context));

        return timeDialog;
    }
}
