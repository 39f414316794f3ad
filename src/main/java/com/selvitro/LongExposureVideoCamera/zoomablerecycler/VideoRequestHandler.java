/*
 * Plugs into Picasso for URIs with the scheme "video". It makes a mini-size video thumbnail from
 * the file at the URI's path and reports it as loaded from disk.
 */
package com.selvitro.LongExposureVideoCamera.zoomablerecycler;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request request) {
        return "video".equals(request.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {

        // Only the URI's path is used; the scheme served only to route the request to this
        // handler.
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);

        return new RequestHandler.Result(bm, Picasso.LoadedFrom.DISK);
    }
}
