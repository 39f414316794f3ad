/*
 * Opens the camera chosen in preferences on resume and closes it on pause, keeping one capture
 * session at a time. That session is either a preview on the TextureView or a record session that
 * feeds both the view and a MediaRecorder surface. Camera and session callbacks arrive on the
 * main-thread handler, and the State field plus the disabled button make clicks do nothing while a
 * start or stop is under way. A start asked for before the camera is open stays in RECORDING_INIT
 * until onOpened runs it. Focus, ISO, resolution, bitrate, frame rate, codec and orientation are
 * read from default shared preferences each time a session or recorder is set up.
 */
package com.selvitro.LongExposureVideoCamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.selvitro.LongExposureVideoCamera.Camera.BVRCamera2APIManager;
import com.selvitro.LongExposureVideoCamera.Editor.VideoEditorActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen: a live preview of the camera chosen in the settings, and a button that starts
 * and stops recording an mp4 into the folder that the gallery lists. MainActivity's alarm receiver
 * drives it too, through State, mButtonVideo, startRecordingVideo and stopRecordingVideo.
 */
public class CameraFragment extends Fragment {

    public String TAG = "nightvisionTAG";
    /**
     * Goes from STOPPED to PREVIEW once a preview session is configured, to RECORDING_INIT on a
     * start request and to RECORDING once the recorder runs. A stop click sets RECORDING_STOPPING,
     * and a finished stop or any failure returns it to STOPPED.
     */
    public RecordingState State = RecordingState.STOPPED;
    public Button mButtonVideo;
    public TextureView mTextureView;
    public CameraDevice mCameraDevice;
    /**
     * The one live session, preview or record; closeCamera drops it, and each path closes or
     * replaces it before building another.
     */
    public CameraCaptureSession mSession;
    /**
     * Created on the first recording and reused afterwards: stopRecordingVideo resets it, and
     * closeCamera releases it and clears the field.
     */
    public MediaRecorder mMediaRecorder;
    /**
     * Re-read from preferences on every openCamera; it also suffixes the per-camera preference
     * keys and is parsed as an int for CamcorderProfile.
     */
    public String mCameraId;
    /**
     * Set by setUpMediaRecorder before each recording and shown in the toast when the recording
     * stops.
     */
    public String mNextVideoAbsolutePath;
    public SharedPreferences mSharedPreferences;
    public BVRCamera2APIManager mgr;
    /** Camera callbacks arrive on the main thread. */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.camera_fragment, container, false);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mgr = new BVRCamera2APIManager(getContext());
        mTextureView = rootView.findViewById(R.id.texture);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                // Only the idle states ask for a preview, since a preview would replace a record
                // session being built. startPreview also returns early until the camera is open,
                // so whichever of the camera and the texture is ready last starts it.
                if (State == RecordingState.PREVIEW || State == RecordingState.STOPPED) {
                    startPreview();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning true lets the TextureView release the surface texture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
        mButtonVideo = rootView.findViewById(R.id.video);
        // Clicks in RECORDING_INIT or RECORDING_STOPPING match neither branch, and the button
        // stays disabled until the transition succeeds or recordingChangeFailed re-enables it.
        mButtonVideo.setOnClickListener(v -> {
            if (State == RecordingState.RECORDING) {
                State = RecordingState.RECORDING_STOPPING;
                mButtonVideo.setEnabled(false);
                stopRecordingVideo();
            } else if (State == RecordingState.PREVIEW || State == RecordingState.STOPPED) {
                State = RecordingState.RECORDING_INIT;
                mButtonVideo.setEnabled(false);
                startRecordingVideo();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        // Stopping first finalizes the file while the session and recorder still exist;
        // closeCamera then releases the recorder.
        if (State == RecordingState.RECORDING) {
            stopRecordingVideo();
        }
        closeCamera();
        super.onPause();
    }

    @SuppressLint("MissingPermission")
    public void openCamera() {
        // Camera "0" is used when none was chosen in the settings.
        mCameraId = mSharedPreferences.getString("listprefCamera", "0");
        CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // All three callbacks run on mHandler, the main thread.
            manager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    mCameraDevice = camera;
                    // A start requested while the camera was closed left State at RECORDING_INIT,
                    // so the recording begins now instead of a preview.
                    if (State == RecordingState.RECORDING_INIT) {
                        startRecordingVideo();
                    } else {
                        startPreview();
                    }
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    // State is left as it is; only the device reference is dropped.
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    camera.close();
                    mCameraDevice = null;
                    // Only a pending start is reported to the user; otherwise the failed camera is
                    // only closed.
                    if (State == RecordingState.RECORDING_INIT) {
                        recordingChangeFailed(RecordingState.STOPPED, "Camera error " + error);
                    }
                }
            }, mHandler);
        } catch (CameraAccessException | RuntimeException e) {
            // RuntimeException also covers what CameraManager throws for an unknown camera id or a
            // missing camera permission.
            Log.e(TAG, "Cannot open camera " + mCameraId + ": " + e);
        }
    }

    /**
     * Leaves State untouched. Each field is nulled so that the next openCamera and
     * setUpMediaRecorder start from scratch.
     */
    public void closeCamera() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /** Shows the camera on the preview area once both the camera and the area are ready. */
    public void startPreview() {
        // This is called from both onOpened and onSurfaceTextureAvailable, and either may come
        // first.
        if (mCameraDevice == null || !mTextureView.isAvailable()) {
            return;
        }
        try {
            // A new Surface wraps the view's texture for each session.
            Surface previewSurface = new Surface(mTextureView.getSurfaceTexture());
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(previewSurface);
            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(previewSurface);
            // A new session of the device replaces its previous one, so this path needs no
            // explicit close.
            createSession(surfaces, builder, () -> {
                // Only STOPPED becomes PREVIEW; a state set meanwhile by a start or stop is kept.
                if (State == RecordingState.STOPPED) {
                    State = RecordingState.PREVIEW;
                }
            });
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "Cannot start the preview: " + e);
        }
    }

    public void startRecordingVideo() {
        if (mCameraDevice == null) {
            // A screen just brought back is still opening its camera: onOpened starts the recording.
            if (!isAdded()) {
                // A fragment that is not attached has no camera on the way, so the request fails
                // back to STOPPED.
                recordingChangeFailed(RecordingState.STOPPED, "Camera is not ready");
            }
            return;
        }
        try {
            // The preview session is closed before the recorder is prepared and a record session
            // is built.
            if (mSession != null) {
                mSession.close();
                mSession = null;
            }
            // setUpMediaRecorder ends with prepare(), which the getSurface call below needs.
            setUpMediaRecorder();
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            List<Surface> surfaces = new ArrayList<>();
            // Without a ready view the session feeds the recorder alone, so a recording can still
            // start while another screen is shown.
            if (mTextureView.isAvailable()) {
                Surface previewSurface = new Surface(mTextureView.getSurfaceTexture());
                surfaces.add(previewSurface);
                builder.addTarget(previewSurface);
            }
            Surface recorderSurface = mMediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            builder.addTarget(recorderSurface);
            createSession(surfaces, builder, () -> {
                // The recorder starts only after the repeating request is running, so its surface
                // already receives frames.
                mMediaRecorder.start();
                State = RecordingState.RECORDING;
                mButtonVideo.setText(R.string.stop);
                mButtonVideo.setEnabled(true);
            });
        } catch (CameraAccessException | IOException | RuntimeException e) {
            // IOException comes from prepare. A non-numeric preference value throws
            // NumberFormatException, which is a RuntimeException. Each of these ends in STOPPED
            // with the button enabled.
            recordingChangeFailed(RecordingState.STOPPED, "Recording failed: " + e);
        }
    }

    public void stopRecordingVideo() {
        try {
            // Closing the session first stops frames reaching the recorder surface before stop().
            if (mSession != null) {
                mSession.close();
                mSession = null;
            }
            if (mMediaRecorder != null) {
                // stop() throws a RuntimeException when no data was recorded; the reset and the
                // toast are then skipped, but State and the button are still restored below.
                mMediaRecorder.stop();
                // reset returns the recorder to its initial state so that setUpMediaRecorder can
                // configure it again.
                mMediaRecorder.reset();
            }
            Toast.makeText(getContext(), "Video saved: " + mNextVideoAbsolutePath, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            Log.e(TAG, "Stopping the recording failed: " + e);
        }
        // Because this runs after the try, every stop, failed or not, ends in STOPPED with an
        // enabled Record button.
        State = RecordingState.STOPPED;
        mButtonVideo.setText(R.string.record);
        mButtonVideo.setEnabled(true);
        // A recording stopped by onPause needs no preview: the camera closes right after.
        if (isResumed()) {
            startPreview();
        }
    }

    /**
     * Shared failure path for starts and for sessions, preview ones included. The toast is skipped
     * when the fragment has no context.
     */
    private void recordingChangeFailed(RecordingState state, String message) {
        Log.e(TAG, message);
        State = state;
        mButtonVideo.setEnabled(true);
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * applySettings runs first, so the request built in onConfigured already carries the focus and
     * ISO settings. The callback runs only after setRepeatingRequest succeeds.
     */
    private void createSession(List<Surface> surfaces, CaptureRequest.Builder builder, Runnable onConfigured) throws CameraAccessException {
        applySettings(builder);
        mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                // The session is stored before the request is set, so stopRecordingVideo or
                // closeCamera can close it even if the request below throws.
                mSession = session;
                try {
                    session.setRepeatingRequest(builder.build(), null, mHandler);
                    onConfigured.run();
                } catch (CameraAccessException | RuntimeException e) {
                    recordingChangeFailed(RecordingState.STOPPED, "Camera session failed: " + e);
                }
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                recordingChangeFailed(RecordingState.STOPPED, "Camera session failed");
            }
        }, mHandler);
    }

    /** Autofocus saved for this camera, and the ISO when it is not automatic. */
    private void applySettings(CaptureRequest.Builder builder) {
        // The focus setting is kept per camera, e.g. "AFSelectedProfile1" for camera "1".
        String focus = mSharedPreferences.getString("AFSelectedProfile" + mCameraId, "continuous-video");
        mgr.ChooseFocusMode(builder, focusModeOf(focus), mCameraId);
        String iso = mSharedPreferences.getString("listISO", "auto");
        // Manual ISO: a value such as "800" turns auto-exposure off so that SENSOR_SENSITIVITY 800
        // takes effect. A non-numeric value throws NumberFormatException, which the callers catch.
        if (!"auto".equals(iso)) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, Integer.parseInt(iso));
        }
    }

    /** The CONTROL_AF_MODE value of an autofocus key, as BVRCamera2APIManager lists them. */
    public static int focusModeOf(String key) {
        switch (key) {
            case "auto":
                return CaptureRequest.CONTROL_AF_MODE_AUTO;
            case "macro":
                return CaptureRequest.CONTROL_AF_MODE_MACRO;
            case "continuous-video":
                return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            case "continuous-picture":
                return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            case "edof":
                return CaptureRequest.CONTROL_AF_MODE_EDOF;
            // Any other key, "noautofocus" among them, turns autofocus off.
            default:
                return CaptureRequest.CONTROL_AF_MODE_OFF;
        }
    }

    private void setUpMediaRecorder() throws IOException, CameraAccessException {
        // The recorder is kept across recordings; the reset after each stop makes it reusable
        // here.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        // On Q and later the videos go to Movies/NV; on older versions they go to NV at the
        // storage root.
        File folder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "NV")
                : new File(Environment.getExternalStorageDirectory() + File.separator + "NV");
        // The result is ignored, because an existing folder is fine.
        folder.mkdirs();
        mNextVideoAbsolutePath = new File(folder, VideoEditorActivity.getDateStamp() + ".mp4").getAbsolutePath();
        // The size is resolved before any recorder call, so a failure here leaves the recorder
        // unconfigured.
        Size size = videoSize();
        // MediaRecorder needs this order: sources, then output format, then file, encoder and size
        // settings, with prepare last.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(mNextVideoAbsolutePath);
        // Bitrate in bits per second and frame rate in frames per second, defaulting to 10000000
        // and 30.
        mMediaRecorder.setVideoEncodingBitRate(Integer.parseInt(mSharedPreferences.getString("listBitrate", "10000000")));
        mMediaRecorder.setVideoFrameRate(Integer.parseInt(mSharedPreferences.getString("listFPS", "30")));
        mMediaRecorder.setVideoSize(size.getWidth(), size.getHeight());
        mMediaRecorder.setVideoEncoder(Integer.parseInt(mSharedPreferences.getString("listprefvideocodec", "2")));
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Stored in the file as a rotation hint; it is 270 unless set.
        mMediaRecorder.setOrientationHint(Integer.parseInt(mSharedPreferences.getString("listprefOrientation", "270")));
        mMediaRecorder.prepare();
    }

    /**
     * The resolution saved for this camera: a CamcorderProfile quality, or 2001 for the largest
     * output size.
     */
    private Size videoSize() throws CameraAccessException {
        // The key is per camera, e.g. "SelectedProfile0", and mCameraId must be numeric here for
        // CamcorderProfile.
        int quality = Integer.parseInt(mSharedPreferences.getString("SelectedProfile" + mCameraId, "5"));
        int cameraId = Integer.parseInt(mCameraId);
        // 2001, or a profile the device lacks, falls through to the largest output size.
        if (quality != 2001 && CamcorderProfile.hasProfile(cameraId, quality)) {
            CamcorderProfile profile = CamcorderProfile.get(cameraId, quality);
            return new Size(profile.videoFrameWidth, profile.videoFrameHeight);
        }
        CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        StreamConfigurationMap map = manager.getCameraCharacteristics(mCameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size largest = null;
        for (Size s : map.getOutputSizes(SurfaceTexture.class)) {
            // Areas are compared, not widths: among 4000x1000, 3000x3000 and 3840x2160, 3000x3000
            // wins with 9,000,000 pixels. On a tie the size listed first stays.
            if (largest == null || s.getWidth() * s.getHeight() > largest.getWidth() * largest.getHeight()) {
                largest = s;
            }
        }
        return largest;
    }
}
