/*
 * Caches the grid item's image, name label, checked overlay and parent layout. It looks each one
 * up by id once when the holder is created, so binding avoids repeated findViewById calls.
 * GridAdapter sets the image, the text and the overlay's visibility through these fields.
 */
package com.selvitro.LongExposureVideoCamera.zoomablerecycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.LongExposureVideoCamera.R;

/**
 * View holder for displaying an item in grid view.
 *
 */
public class GridItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView Album;
    public TextView txt_name;
    public RelativeLayout lyt_checked;
    public View lyt_parent;


    public GridItemViewHolder(View itemView) {
        super(itemView);
        Album = itemView.findViewById(R.id.album);
        lyt_checked = itemView.findViewById(R.id.lyt_checked);

        lyt_parent = itemView.findViewById(R.id.lyt_parent);


        txt_name = itemView.findViewById(R.id.txt_name);
    }
}
