/*
 * Robolectric tests that drive the app through MainActivity. They cover recording from the button,
 * recording from the alarm receiver's start and stop intents, and booking and clearing alarms on
 * the clock screen. Each test starts the app with Device.startApp and calls Device.idle before
 * checking what the camera and alarm callbacks have done.
 */
package com.selvitro.LongExposureVideoCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.selvitro.LongExposureVideoCamera.Receivers.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    /**
     * The fragment is looked up by its tag, not by container, so the same instance stays reachable
     * while another fragment fills the content frame.
     */
    private static CameraFragment camera(MainActivity activity) {
        return (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getName());
    }

    @Test
    public void buttonRecordsIntoMoviesNvWithTheChosenSettingsAndStops() throws Exception {
        MainActivity activity = Device.startApp();
        CameraFragment camera = camera(activity);
        camera.mButtonVideo.performClick();
        // Right after the click only the request is in place: State is RECORDING_INIT, and the
        // button stays disabled until the session is configured.
        assertEquals(RecordingState.RECORDING_INIT, camera.State);
        assertFalse(camera.mButtonVideo.isEnabled());
        Device.idle();
        assertEquals(RecordingState.RECORDING, camera.State);
        assertTrue(camera.mButtonVideo.isEnabled());
        // The shadow exposes what the fragment set on its MediaRecorder.
        ShadowMediaRecorder recorder = shadowOf(camera.mMediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        File output = new File(recorder.getOutputPath());
        assertEquals(Device.MOVIES_NV, output.getParentFile());
        // The name comes from VideoEditorActivity.getDateStamp, with .mp4 appended.
        assertTrue(output.getName().matches("KVR-\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}\\.mp4"));
        // Profile "5" (720p) of camera 0, and the settings' defaults.
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(30, recorder.getVideoFrameRate());
        // The listFPS and listBitrate preferences are unset, so the fragment's defaults of 30 fps
        // and 10000000 bits per second apply.
        assertEquals(10000000, recorder.getVideoEncodingBitRate());

        camera.mButtonVideo.performClick();
        Device.idle();
        assertEquals(RecordingState.STOPPED, camera.State);
        assertTrue(camera.mButtonVideo.isEnabled());
        // After the stop the recorder was reset, not released, so it is back in its initial state
        // for the next recording.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
    }

    @Test
    public void alarmsFromTheReceiverStartAndStopARecording() throws Exception {
        MainActivity activity = Device.startApp();
        CameraFragment camera = camera(activity);
        // Switching to the gallery first lets the test show that the start alarm brings the camera
        // screen back.
        Device.choose(activity, R.id.nav_video_gallery);
        // Calling onReceive directly delivers the intent without going through the alarm manager.
        new AlarmReceiver().onReceive(activity, new Intent("com.selvitro.BVRUltimate.action.AlarmStartAndRecord"));
        Device.idle();
        assertEquals(RecordingState.RECORDING, camera.State);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CameraFragment);
        new AlarmReceiver().onReceive(activity, new Intent("com.selvitro.BVRUltimate.action.AlarmStopAndKill"));
        Device.idle();
        assertEquals(RecordingState.STOPPED, camera.State);
    }

    @Test
    public void clockBooksStartAndStopAlarmsAndClearCancelsThem() throws Exception {
        MainActivity activity = Device.startApp();
        Device.choose(activity, R.id.nav_alarm);
        ClockFragment clock = (ClockFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        clock.DisplayTime.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clock.rootView.findViewById(R.id.btnSetClock).performClick();
        Device.idle();

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // One alarm starts the recording and the other stops it.
        assertEquals(2, scheduled.size());
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow, which is where the booked alarm should be.
        if (next.getTimeInMillis() < System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // min and max are used because the test does not rely on the order of the scheduled
        // alarms.
        long start = Math.min(scheduled.get(0).getTriggerAtMs(), scheduled.get(1).getTriggerAtMs());
        long stop = Math.max(scheduled.get(0).getTriggerAtMs(), scheduled.get(1).getTriggerAtMs());
        assertEquals(next.getTimeInMillis(), start);
        // The stop alarm fires 60 seconds (60 * 1000 ms) after the start alarm.
        assertEquals(start + 60 * 1000, stop);
        // Setting an alarm brings the camera screen back.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CameraFragment);

        Device.choose(activity, R.id.nav_alarm);
        clock = (ClockFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Button clear = clock.rootView.findViewById(R.id.btnClearClock);
        clear.performClick();
        // Clearing cancels both alarms and hides the current-alarm text.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(View.INVISIBLE, clock.rootView.findViewById(R.id.txtCurrentAlarm).getVisibility());
    }
}
