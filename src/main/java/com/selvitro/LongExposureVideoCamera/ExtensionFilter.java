/*
 * A filename filter that accepts a name only when it ends with a dot followed by the stored
 * extension.
 */
package com.selvitro.LongExposureVideoCamera;

import java.io.File;
import java.io.FilenameFilter;

public final class ExtensionFilter implements FilenameFilter
{
    private final String extension;

    public ExtensionFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean accept(File dir, String name)
    {
        // The match is case-sensitive: with "mp4", "clip.MP4" is rejected.
        return (name.endsWith("." + extension));
    }
}
