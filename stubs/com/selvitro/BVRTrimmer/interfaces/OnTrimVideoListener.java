// Stand-in for the maker's trimmer view, which no registry serves: a small working replacement.
package com.selvitro.BVRTrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimStarted();

    void getResult(Uri uri);

    void onError(String message);
}
