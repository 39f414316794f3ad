// Stand-in for the maker's trimmer view, which no registry serves: a small working replacement.
package com.selvitro.BVRTrimmer.interfaces;

public interface OnVideoListener {
    void onVideoPrepared();
}
