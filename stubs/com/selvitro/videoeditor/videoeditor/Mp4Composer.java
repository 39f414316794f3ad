// Stand-in for the maker's video composer, a renderer that no registry serves: it draws no filter.
// It writes the input video to the output unchanged, off the main thread, and reports progress,
// completion, or failure when the input cannot be read as an mp4.
package com.selvitro.videoeditor.videoeditor;

import com.selvitro.videoeditor.FillMode;
import com.selvitro.videoeditor.filter.GlFilter;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Mp4Composer {
    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onFailed(Exception exception);
    }

    private final Object input;
    private final Object output;
    private Listener listener;

    public Mp4Composer(String inputPath, String outputPath) {
        input = inputPath;
        output = outputPath;
    }

    public Mp4Composer(FileDescriptor inputFd, FileDescriptor outputFd) {
        input = inputFd;
        output = outputFd;
    }

    public Mp4Composer size(int width, int height) {
        return this;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        return this;
    }

    public Mp4Composer filter(GlFilter filter) {
        return this;
    }

    public Mp4Composer mute(boolean mute) {
        return this;
    }

    public Mp4Composer flipHorizontal(boolean flip) {
        return this;
    }

    public Mp4Composer flipVertical(boolean flip) {
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(this::compose, "Mp4Composer").start();
        return this;
    }

    private void compose() {
        try (InputStream in = input instanceof String ? new FileInputStream((String) input) : new FileInputStream((FileDescriptor) input);
             OutputStream out = output instanceof String ? new FileOutputStream((String) output) : new FileOutputStream((FileDescriptor) output)) {
            long total = in.available();
            byte[] buffer = new byte[64 * 1024];
            int read = in.read(buffer);
            // An mp4 starts with its ftyp box.
            if (read < 8 || buffer[4] != 'f' || buffer[5] != 't' || buffer[6] != 'y' || buffer[7] != 'p') {
                throw new IOException("The input is not an mp4 video");
            }
            long done = 0;
            for (; read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
                done += read;
                if (listener != null && total > 0) {
                    listener.onProgress(Math.min(1.0, (double) done / total));
                }
            }
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onFailed(e);
            }
            return;
        }
        if (listener != null) {
            listener.onCompleted();
        }
    }
}
