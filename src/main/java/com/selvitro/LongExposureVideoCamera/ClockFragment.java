/*
 * Lets the user pick a start time and a recording length of 1 to 60 minutes, then books two exact
 * wake-up broadcasts to AlarmReceiver: one with the start action at that time and one with the
 * stop action that many minutes later. The chosen hour, minute and length, plus an on/off flag,
 * are kept in the default shared preferences under clockHour, clockMin, clockDuration and
 * chkActivateAlarm, and the status text and the initial button state read them back. The time
 * picker and the number picker write the hour, min and duration fields, which the Set button then
 * stores and schedules. The Clear button turns the flag off and cancels both broadcasts. onCreate
 * must run before onCreateView, because the views read preferences loaded there.
 */
package com.selvitro.LongExposureVideoCamera;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvitro.LongExposureVideoCamera.Receivers.AlarmReceiver;

import java.util.Calendar;

/**
 * As a NumberPicker scroll listener it also clears the activity's focus when a touch scroll
 * starts.
 */
public class ClockFragment extends Fragment implements
        NumberPicker.OnScrollListener {

    /**
     * The host activity is cast in onAttach and again in onActivityCreated; a host that does not
     * implement ICommunicate fails with ClassCastException at that point.
     */
    public ICommunicate callback;
    public View rootView;
    /**
     * Shows the chosen time as H:MM and opens the time picker when tapped.
     */
    public Button DisplayTime;
    public SharedPreferences mSharedPreferences;

    /**
     * Starting hour and minute handed to the time picker; they are only set inside the DisplayTime
     * click handler.
     */
    public Calendar calendar;
    public int CalendarHour,CalendarMinute;
    public Context mContext;
    /**
     * Stays 0 until the picker value is changed, and the Set button then uses 1 in its place.
     */
    public int duration = 0; // min
    /**
     * Start time chosen in the picker or restored from preferences; it is 0 and 0 if neither has
     * happened, so Set would then book 0:00.
     */
    public int hour=0;
    public int min=0;
    public String TAG="nightvisionTAG";
    /**
     * Broadcasts booked by this instance and kept for cancelling; both use request code 5001 and
     * differ only in their action.
     */
    public PendingIntent pendingIntent;
    public PendingIntent pendingCancelIntent;

    /**
     * Reads the stored alarm rather than the fields, so it shows what is booked, not what is being
     * edited, and needs rootView from onCreateView. Minutes get a leading zero and hours do not:
     * hour 7, minute 5 and duration 10 give "Active at 7:05 for 10 min". INVISIBLE keeps the
     * text's space in the layout.
     */
    public final void DisplayTextCurrentAlarm() {
        TextView txtCurrentAlarm = rootView.findViewById(R.id.txtCurrentAlarm);
        if (mSharedPreferences.getBoolean("chkActivateAlarm", false)) {
            int min = mSharedPreferences.getInt("clockMin", 0);
            int hour = mSharedPreferences.getInt("clockHour", 0);
            int duration = mSharedPreferences.getInt("clockDuration", 0);
            if (min < 10) {
                txtCurrentAlarm.setText("Active at " + hour + ":" + 0 + min + " for " + duration + " min");
            } else {
                txtCurrentAlarm.setText("Active at " + hour + ":" + min + " for " + duration + " min");
            }
            txtCurrentAlarm.setVisibility(View.VISIBLE);
        } else {
            txtCurrentAlarm.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows and logs nothing once the fragment is detached or its activity is finishing; any
     * exception from building the toast is swallowed.
     */
    public final void ToastMe(String sma){
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getContext(), sma, Toast.LENGTH_LONG).show();
                Log.e(TAG, sma);
            }
        } catch (Exception e) {
            e.toString();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callback = (ICommunicate) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (ICommunicate) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a context that was set before onCreate; otherwise it takes the attached one, which
        // the preferences and the time picker dialog then use.
        if (mContext==null)
        {
            mContext = getContext();
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.clock_fragment,container, false);

        // Read once per view creation; the click handlers capture these values, so the picker's
        // starting time does not follow later Set or Clear presses until the view is rebuilt.
        final int alarmMin= mSharedPreferences.getInt("clockMin", 0);
        final int alarmHour= mSharedPreferences.getInt("clockHour", 0);
        mSharedPreferences.getInt("clockDuration", 0);
        final boolean IsActivateAlarm= mSharedPreferences.getBoolean("chkActivateAlarm", false);

        final Button btnClear=rootView.findViewById(R.id.btnClearClock);
        btnClear.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // commit writes synchronously, so the flag is already
                                          // off when the status text re-reads it at the end.
                                          SharedPreferences.Editor editor = mSharedPreferences.edit();
                                          editor.putBoolean("chkActivateAlarm", false);
                                          editor.commit();
                                          btnClear.setEnabled(false);
                                          ToastMe(getResources().getString(R.string.clock_schduele_recording_cancel));
                                          // A screen opened after the alarms were booked holds no PendingIntents:
                                          // the same request code and actions give back the booked ones.
                                          if (pendingIntent == null) pendingIntent = PendingIntent.getBroadcast(getActivity(), 5001, new Intent(getActivity(), AlarmReceiver.class).setAction("com.selvitro.BVRUltimate.action.AlarmStartAndRecord"), PendingIntent.FLAG_UPDATE_CURRENT);
                                          if (pendingCancelIntent == null) pendingCancelIntent = PendingIntent.getBroadcast(getActivity(), 5001, new Intent(getActivity(), AlarmReceiver.class).setAction("com.selvitro.BVRUltimate.action.AlarmStopAndKill"), PendingIntent.FLAG_UPDATE_CURRENT);

                                          if (pendingIntent != null) {
                                              AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                              alarmManager.cancel(pendingIntent);
                                          }
                                          if (pendingCancelIntent != null) {
                                              AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                              alarmManager.cancel(pendingCancelIntent);
                                          }
                                          // The flag is now false, so this hides the status text.
                                          DisplayTextCurrentAlarm();
                                      }
                                  }
        );
        DisplayTime = rootView.findViewById(R.id.btntextView1);

        // Clear is only enabled here when an alarm is stored; otherwise it keeps the state given
        // by the layout.
        if (IsActivateAlarm) {
            btnClear.setEnabled(true);
            // Keep the stored alarm time as the one to schedule again
            hour = alarmHour;
            min = alarmMin;
            // Same leading-zero rule as the status text: hour 9 and minute 3 show as 9:03.
            if (alarmMin < 10) {
                DisplayTime.setText(alarmHour + ":" + 0 + alarmMin);
            } else {
                DisplayTime.setText(alarmHour + ":" + alarmMin);
            }
        }

        final Button btnSetClock=rootView.findViewById(R.id.btnSetClock);
        btnSetClock.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // The picker shows 1 at first, but duration only changes
                                          // in onValueChange, so an untouched picker leaves 0;
                                          // this makes the booked length match the shown value.
                                          if(duration==0) {
                                              duration=1;
                                          }
                                          SharedPreferences.Editor editor = mSharedPreferences.edit();
                                          editor.putInt("clockMin", min);
                                          editor.putInt("clockHour", hour);
                                          editor.putInt("clockDuration", duration);
                                          editor.putBoolean("chkActivateAlarm", true);
                                          // Stored before booking, so the status text and a
                                          // rebuilt view both see the new alarm.
                                          editor.commit();


                                          Button button=rootView.findViewById(R.id.btnClearClock);
                                          button.setEnabled(true);

                                          AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                                          // Drops alarms that this instance booked earlier;
                                          // booking again with the same request code and action
                                          // would replace them anyway, since AlarmManager treats
                                          // equal PendingIntents as one alarm.
                                          if (pendingIntent != null) {
                                              alarmManager.cancel(pendingIntent);
                                          }
                                          if (pendingCancelIntent != null) {
                                              alarmManager.cancel(pendingCancelIntent);
                                          }
                                          Intent intent = new Intent(getActivity(), AlarmReceiver.class);
                                          intent.setAction("com.selvitro.BVRUltimate.action.AlarmStartAndRecord");
                                          // FLAG_UPDATE_CURRENT returns the existing matching
                                          // PendingIntent if there is one, so this is the same one
                                          // the Clear button looks up.
                                          pendingIntent = PendingIntent.getBroadcast(getActivity(), 5001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                          // Next occurrence of the chosen time, today or tomorrow
                                          Calendar calendar = Calendar.getInstance();
                                          calendar.setTimeInMillis(System.currentTimeMillis());
                                          calendar.set(Calendar.HOUR_OF_DAY, hour);
                                          calendar.set(Calendar.MINUTE, min);
                                          calendar.set(Calendar.SECOND,0);
                                          calendar.set(Calendar.MILLISECOND,0);
                                          // Worked case: at 14:30 a chosen 09:15 is already past,
                                          // so adding INTERVAL_DAY (86,400,000 ms) moves it to
                                          // 09:15 tomorrow; choosing the current minute also rolls
                                          // over once its first second has passed.
                                          if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                                              calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
                                          }
                                          // RTC_WAKEUP uses wall-clock time and wakes the device,
                                          // and the AllowWhileIdle variant still fires while the
                                          // device is in Doze.
                                          alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                                          ToastMe(getResources().getString(R.string.recording_was_scheduled));

                                          //Stop alarm, fires after the chosen duration
                                          Intent stopIntent = new Intent(getActivity(), AlarmReceiver.class);
                                          stopIntent.setAction("com.selvitro.BVRUltimate.action.AlarmStopAndKill");
                                          pendingCancelIntent = PendingIntent.getBroadcast(getActivity(), 5001, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                          // The stop time lies duration minutes after the start: a
                                          // duration of 5 gives 5*60*1000 = 300,000 ms. The int
                                          // product stays in range because the picker caps
                                          // duration at 60, which gives 3,600,000.
                                          alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (calendar.getTimeInMillis() + (duration*60*1000)), pendingCancelIntent);
                                          DisplayTextCurrentAlarm();
                                          // The host is told only after both broadcasts are
                                          // booked.
                                          if (callback!=null)
                                          {
                                              callback.onSetAlarmSuccess();
                                          }
                                      }
                                  }
        );

        DisplayTime.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View v) {
                                               calendar = Calendar.getInstance();
                                               // The picker opens at the stored alarm time when one
                                               // was active at view creation, and otherwise at the
                                               // current time.
                                               if (IsActivateAlarm)
                                               {
                                                   CalendarHour = alarmHour;
                                                   CalendarMinute = alarmMin;
                                               }
                                               else
                                               {
                                                   CalendarHour =
                                                           calendar.get(Calendar.HOUR_OF_DAY);
                                                   CalendarMinute =
                                                           calendar.get(Calendar.MINUTE);
                                               }
                                               try {
                                                   // The final true argument selects 24-hour mode,
                                                   // which matches the H:MM text without AM or PM.
                                                   new TimePickerDialog(
                                                           mContext,
                                                           new TimePickerDialog.OnTimeSetListener() {
                                                               // Only updates the fields and the button text;
                                                               // nothing is stored or scheduled until Set is
                                                               // pressed.
                                                               public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                                                   hour = hourOfDay;
                                                                   min = minute;
                                                                   if (minute < 10) {
                                                                       DisplayTime.setText(hourOfDay + ":" + 0 + minute);
                                                                   } else {
                                                                       DisplayTime.setText(hourOfDay + ":" + minute);
                                                                   }
                                                               }
                                                           },
                                                           CalendarHour,
                                                           CalendarMinute,
                                                           true).show();
                                               }catch (Exception e)
                                               {
                                                   Log.e(TAG, e.toString());
                                               }
                                           }
                                       }
        );
        // The range is 1 to 60 minutes and wraps from 60 back to 1; each change writes duration
        // directly.
        NumberPicker numberPicker = rootView.findViewById(R.id.np);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(60);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                duration = newVal;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the status text from preferences whenever the fragment returns to the
        // foreground.
        DisplayTextCurrentAlarm();
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // Only a touch scroll acts; the fling and idle states are ignored.
        switch (scrollState) {
            case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Clears focus from whichever view in the activity holds it as the user starts
                // dragging the picker.
                View currentFocus = getActivity().getCurrentFocus();
                if ( currentFocus != null) {
                    currentFocus.clearFocus();
                }
                break;
        }
    }

}
