/*
 * Holds one listed video's name, path or Uri, size, length and dates, and sorts items newest first
 * by dateTime.
 */
package com.selvitro.LongExposureVideoCamera;

import android.net.Uri;

import java.util.Date;

    public class SquareViewItem implements Comparable {
        public String FileName;
        public String AbsolutePath;
        public Uri uri;
        public String LastModDate;
        public String Length;
        public String File_size;
        public boolean IsExternal = false;
        public boolean IsUri = false;
        public Date dateTime;

        // Newest first; items without a date come last
        @Override
        public int compareTo(Object obj) {
            SquareViewItem other = (SquareViewItem) obj;
            if (this.dateTime != null
            && other.dateTime != null)
                return  other.dateTime.compareTo(this.dateTime);
            // When exactly one date is null, the null side sorts later: if this is null and the
            // other is dated, 1-0=1. When both are null the result is 0 and they count as equal.
            return (this.dateTime == null ? 1 : 0) - (other.dateTime == null ? 1 : 0);
        }
    }
