package com.selvitro.LongExposureVideoCamera;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Same rule as ExtensionFilter: names ending in "." plus the extension, case-sensitively.
 */
public final class ExtensionFilter2 implements FilenameFilter
{
    private final String extension;

    public ExtensionFilter2(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean accept(File dir, String name)
    {
        return (name.endsWith("." + extension));
    }

}
