// Stand-in for the maker's trimmer view, which no registry serves: a small working replacement.
// It shows the video's start and length, lets the user pick a start and an end within the maximum
// duration, and on Save cuts that span of the mp4 with mp4parser into a new file beside the source.
package com.selvitro.BVRTrimmer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvitro.BVRTrimmer.interfaces.OnTrimVideoListener;
import com.selvitro.BVRTrimmer.interfaces.OnVideoListener;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BVRTrimmer extends LinearLayout {
    public final TextView information;
    public final SeekBar startBar;
    public final SeekBar endBar;
    public final Button saveButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnTrimVideoListener trimListener;
    private OnVideoListener videoListener;
    private int maxDurationMs;
    private String sourcePath;

    public BVRTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        information = new TextView(context);
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        saveButton = new Button(context);
        saveButton.setText("Save");
        addView(information);
        addView(startBar);
        addView(endBar);
        addView(saveButton);
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showSpan();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(update);
        endBar.setOnSeekBarChangeListener(update);
        saveButton.setOnClickListener(v -> save());
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnBVRVideoListener(OnVideoListener listener) {
        videoListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        information.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVideoURI(Uri uri) {
        sourcePath = uri.getPath();
        try {
            Movie movie = MovieCreator.build(sourcePath);
            long durationMs = 0;
            for (Track track : movie.getTracks()) {
                durationMs = Math.max(durationMs, track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
            }
            startBar.setMax((int) durationMs);
            endBar.setMax((int) durationMs);
            startBar.setProgress(0);
            endBar.setProgress((int) Math.min(durationMs, maxDurationMs));
            if (videoListener != null) {
                videoListener.onVideoPrepared();
            }
        } catch (IOException | RuntimeException e) {
            reportError("Cannot read the video: " + e.getMessage());
        }
    }

    private void showSpan() {
        information.setText(String.format(Locale.US, "Start: %.1f s  Length: %.1f s",
                startBar.getProgress() / 1000.0, (endBar.getProgress() - startBar.getProgress()) / 1000.0));
    }

    private void save() {
        final int startMs = startBar.getProgress();
        final int endMs = endBar.getProgress();
        if (sourcePath == null || endMs <= startMs || endMs - startMs > maxDurationMs) {
            reportError("Choose an end after the start, at most " + maxDurationMs / 1000 + " s later");
            return;
        }
        if (trimListener != null) {
            trimListener.onTrimStarted();
        }
        new Thread(() -> {
            try {
                File source = new File(sourcePath);
                String name = source.getName().replaceFirst("\\.mp4$", "");
                File output = new File(source.getParentFile(), name + "-" + startMs + "-" + endMs + ".mp4");
                cut(source, output, startMs / 1000.0, endMs / 1000.0);
                mainHandler.post(() -> {
                    if (trimListener != null) {
                        trimListener.getResult(Uri.fromFile(output));
                    }
                });
            } catch (IOException | RuntimeException e) {
                reportError("Trimming failed: " + e.getMessage());
            }
        }, "BVRTrimmer").start();
    }

    private void reportError(String message) {
        if (trimListener != null) {
            trimListener.onError(message);
        }
    }

    /**
     * Cuts [start, end) seconds, the start moved back to the video's previous key frame. Time is
     * counted in each track's own timescale units, so a start on a key frame keeps that frame.
     */
    static void cut(File source, File output, double start, double end) throws IOException {
        Movie movie = MovieCreator.build(source.getPath());
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new java.util.ArrayList<>());
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                start = previousSyncTime(track, start);
                break;
            }
        }
        for (Track track : tracks) {
            long sample = 0;
            long startSample = -1;
            long endSample = -1;
            long timescale = track.getTrackMetaData().getTimescale();
            long startUnits = Math.round(start * timescale);
            long endUnits = Math.round(end * timescale);
            long time = 0;
            for (long delta : track.getSampleDurations()) {
                if (time <= startUnits) {
                    startSample = sample;
                }
                if (time < endUnits) {
                    endSample = sample + 1;
                }
                time += delta;
                sample++;
            }
            if (startSample >= 0 && endSample > startSample) {
                movie.addTrack(new ClippedTrack(track, startSample, endSample));
            }
        }
        if (movie.getTracks().isEmpty()) {
            throw new IOException("nothing to cut");
        }
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream stream = new FileOutputStream(output)) {
            container.writeContainer(stream.getChannel());
        }
    }

    private static double previousSyncTime(Track track, double time) {
        long[] syncSamples = track.getSyncSamples();
        long timescale = track.getTrackMetaData().getTimescale();
        long limit = Math.round(time * timescale);
        long previous = 0;
        long current = 0;
        long sample = 1;
        for (long delta : track.getSampleDurations()) {
            if (current > limit) {
                break;
            }
            if (Arrays.binarySearch(syncSamples, sample) >= 0) {
                previous = current;
            }
            current += delta;
            sample++;
        }
        return (double) previous / timescale;
    }
}
