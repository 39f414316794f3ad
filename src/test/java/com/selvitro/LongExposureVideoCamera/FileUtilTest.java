/*
 * Plain JUnit tests, without Robolectric, of FileUtil's two directory scans, run over files that
 * Device.file writes into a TemporaryFolder with chosen sizes and ages.
 */
package com.selvitro.LongExposureVideoCamera;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsNonEmptyFilesOfTheExactExtensionNewestFirst() throws Exception {
        File dir = folder.getRoot();
        Device.file(dir, "old.mp4", 5, 30);
        Device.file(dir, "new.mp4", 5, 1);
        Device.file(dir, "middle.mp4", 5, 10);
        // empty.mp4 has 0 bytes, upper.MP4 differs only in case and clip.mp4.txt ends in txt, so
        // none of these three may be listed.
        Device.file(dir, "empty.mp4", 0, 2);
        Device.file(dir, "upper.MP4", 5, 3);
        Device.file(dir, "clip.mp4.txt", 5, 3);
        List<String> names = new ArrayList<>();
        for (SquareViewItem item : FileUtil.findVideoFilesInDirectory(dir.getPath(), new String[]{"mp4"})) {
            names.add(item.FileName);
        }
        // Ages of 1, 10 and 30 minutes give the newest-first order new, middle, old.
        assertEquals(List.of("new.mp4", "middle.mp4", "old.mp4"), names);
    }

    @Test
    public void listFilesRecursesOnlyAsDeepAsAsked() throws Exception {
        File root = folder.getRoot();
        File sub = folder.newFolder("sub");
        File subSub = folder.newFolder("sub", "deeper");
        Device.file(root, "a.jpg", 1, 0);
        Device.file(sub, "b.jpg", 1, 0);
        Device.file(subSub, "c.jpg", 1, 0);
        FilenameFilter[] jpg = {new ExtensionFilter("jpg")};
        // Depth 0 reads only the root and 1 adds sub. -1 sets no limit and also reaches
        // sub/deeper.
        assertEquals(1, FileUtil.listFiles(root, jpg, 0).size());
        assertEquals(2, FileUtil.listFiles(root, jpg, 1).size());
        assertEquals(3, FileUtil.listFiles(root, jpg, -1).size());
    }
}
