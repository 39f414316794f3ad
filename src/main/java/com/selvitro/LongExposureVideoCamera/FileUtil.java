package com.selvitro.LongExposureVideoCamera;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class FileUtil
{

    /**
     * Returns the root path of the specified removable storage media like an SD card. In case of
     * an external SD card, there are multiple such media. To get the intended media, a path must
     * be provided, which should point to the general location of the SD card in the device like
     * "sdcard1". Eg. "/storage/sdcard1/Android/data/packageName/files" is a path to a file on
     * the external SD card and "sdcard1" should be provided to this method in order to get the
     * root path of the SD card in which the above said path points.
     * @param context the reference to the caller context
     * @param path the name of the storage folder, like "sdcard1"
     * @return the root path of the SD card, or an empty string if none matches
     */
    public static String getRemovableStorageRootPath(Context context, String path)
    {
        String rootPath = "";

        {
            File[] files = context.getExternalFilesDirs(null);

            for (File file : files)
            {
                // An unavailable volume has a null entry.
                if (file != null && file.getPath().contains(path))
                {
                    String[] folderNames = file.getPath().split(File.separator);
                    for (String folderName : folderNames)
                    {
                        if (folderName.equals(path))
                        {
                            rootPath += folderName;
                            break;
                        }
                        rootPath += folderName + File.separator;
                    }
                    // Only the first matching directory is used.
                    break;
                }
            }
        }
        return rootPath;
    }

    /**
     * Lists the non-empty files in the given directory which end with one of the given extensions
     * @param path The directory whose files have to be listed
     * @param extensions Extensions to be filtered
     * @return The sorted list of items describing the found files
     * @see #listFiles(File, FilenameFilter[], int)
     */
    public static ArrayList<SquareViewItem> findVideoFilesInDirectory(String path, String[] extensions)
    {
        ArrayList<SquareViewItem> list = new ArrayList<>();

        // One filter per extension. A name matching two extensions, such as a repeated one, is
        // listed twice.
        FilenameFilter filters[] = new FilenameFilter[extensions.length];
        int i=0;
        for(String extension : extensions)
        {
            filters[i] = new ExtensionFilter(extension);
            i++;
        }
        final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        Collection<File> tmp_list=FileUtil.listFiles(new File(path), filters, 0);
        final File[] files = tmp_list.toArray(new File[tmp_list.size()]);
        for(File file : files) {
            try {
                SquareViewItem item = new SquareViewItem();
                item.AbsolutePath = file.getAbsolutePath();
                item.FileName = file.getName();
                item.LastModDate = formatter.format(new Date(file.lastModified()));
                item.dateTime = new Date(file.lastModified());
                if (file.length()>0) {
                    // Integer division by 1,024,000. For example, 5,120,000 bytes shows as "5 MB",
                    // and anything under 1,024,000 bytes shows as "0 MB".
                    item.File_size = String.valueOf((file.length() / 1024000)) + " MB";
                    list.add(item);
                }
            } catch (Exception e) {
                e.toString();
            }
        }
        // Sorted in the order SquareViewItem defines.
        Collections.sort(list);
        return list;
    }

    /**
     * Lists all files which match the given filenameFilter in the given directory
     * @param directory The directory under which all the files have to be listed
     * @param filenameFilter The filters to apply on the files in the directory
     * @param recurse How deep to recurse into sub directories. Zero does not recurse, a negative
     *        value recurses without limit
     * @return The collection of listed files
     */
    public static Collection<File> listFiles(File directory, FilenameFilter[] filenameFilter, int recurse)
    {
        // List files in this directory which pass the filename filter
        Vector<File> files = new Vector<File>();
        File[] entries = directory.listFiles();

        // Go over entries
        if(entries!=null) {
            for (File entry : entries) {
                // Add the file / directory once for every filter that accepts it
                for (FilenameFilter filter : filenameFilter) {
                    if (filter.accept(directory, entry.getName()))
                        files.add(entry);
                }

                // Recurse into the entry while the recurse depth allows it
                if (recurse < 0 || (recurse > 0 && entry.isDirectory()))
                    files.addAll(listFiles(entry, filenameFilter, recurse - 1));
            }
        }

        // Return collection of files
        return files;
    }

}
