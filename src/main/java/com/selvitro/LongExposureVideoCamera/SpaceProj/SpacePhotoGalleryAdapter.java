/*
 * Supplies the pages of a ViewPager that shows one image file per page, each taken by index from
 * the shared list of SquareViewItem entries. Each page is inflated, its image is loaded with
 * Glide, and three buttons are wired. Delete asks for confirmation, removes the file through a
 * storage-access tree or by its path, then has the outer SpacePhotoActivity rebuild the gallery
 * one page back. Info toggles a details panel, and share hands the file to another app through a
 * FileProvider URI. Toasts and reloads go through onClickListener, are skipped while it is null,
 * and cast it to SpacePhotoActivity.PagerClickListener.
 */
package com.selvitro.LongExposureVideoCamera.SpaceProj;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvitro.LongExposureVideoCamera.Animations.RoundedCornersTransformation;
import com.selvitro.LongExposureVideoCamera.R;
import com.selvitro.LongExposureVideoCamera.SquareViewItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SpacePhotoGalleryAdapter extends PagerAdapter {

    public Context mContext;
    public LayoutInflater mLayoutInflater;
    /**
     * The handlers look up their item by index when a button is tapped, so they act on whatever
     * entry sits at that index at that moment.
     */
    public List<SquareViewItem> mFiles;
    /**
     * Starts as the constructor's position; the delete handler overwrites it with the deleted
     * page's index and steps it back one before the reload.
     */
    public int mPosition;
    /**
     * One flag serves every page. Each tap on any page's info button flips it; the page's own
     * details panel decides whether a tap shows or hides it.
     */
    public boolean IsTextHide = true;
    /**
     * Null until the owner sets it; every toast and reload checks it first, and a non-null value
     * is cast to SpacePhotoActivity.PagerClickListener to reach its activity.
     */
    public OnClickListener onClickListener = null;

    /**
     * Empty type; the adapter never calls through it and only downcasts it to reach the outer
     * activity.
     */
    public interface OnClickListener {
    }

    public SpacePhotoGalleryAdapter(Context context, List<SquareViewItem> files, int position) {
        mFiles = files;
        this.mContext = context;
        this.mPosition = position;
        // The inflater is fetched once here and reused for every page.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, and the cast means the root of pager_item must be a
        // ConstraintLayout, since instantiateItem returns that root as the page key.
        return view == ((ConstraintLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false so the view can be added explicitly below and returned as the key
        // that isViewFromObject and destroyItem receive.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        ImageView share = itemView.findViewById(R.id.pagervideo_menu_share);
        ImageView info = itemView.findViewById(R.id.pagervideo_menu_info);
        ImageView delete = itemView.findViewById(R.id.pagervideo_menu_delete);

        // Glide loads the image straight from its absolute filesystem path.
        String imageUrl = mFiles.get(position).AbsolutePath;

        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions = requestOptions.placeholder(R.color.colorPrimary);
        requestOptions = requestOptions.dontAnimate();

        RoundedCornersTransformation content = new RoundedCornersTransformation(mContext, 15, 2);
        requestOptions = requestOptions.transform(content);

        requestOptions = requestOptions.format(DecodeFormat.PREFER_ARGB_8888);
        // The AUTOMATIC disk strategy set last on the builder replaces the ALL set in
        // requestOptions; the placeholder colour shows until the image arrives, and a failed load
        // shows the launcher icon.
        Glide.with(mContext).load(imageUrl).apply(requestOptions).error(R.mipmap.ic_launcher).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);

        // The page is attached to the container before it is returned, as PagerAdapter expects.
        container.addView(itemView);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final String FileName = mFiles.get(position).AbsolutePath;
                    // The absolute path drives the direct delete, while the display name is shown
                    // in the prompt and used to find the file in the storage tree.
                    final String MFileName = mFiles.get(position).FileName;

                    final Context context = mContext;

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialogTheme);
                    builder.setTitle("Confirm deletion");
                    String Text = mContext.getString(R.string.deletion_are_you_sure);
                    Text += MFileName;
                    builder.setMessage(Text);
                    builder.setIcon(R.mipmap.ic_delete);
                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The reload steps back from the deleted page, not from the page the pager opened at.
                            mPosition = position;
                            try {
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                                // When saving to external storage is on, the file lives in the
                                // tree whose URI string is stored under UriDir, and it is found
                                // there by display name rather than by path.
                                boolean checkBox = sharedPref.getBoolean("checkBoxSaveOnExternal", false);
                                if (checkBox) {
                                    String uriString = sharedPref.getString("UriDir", "");

                                    Uri uri = null;
                                    if (!uriString.equals("")) {
                                        uri = Uri.parse(uriString);
                                    }
                                    // Any exception thrown from here on lands in the outer catch,
                                    // which shows the general deletion error.
                                    DocumentFile documentDir = DocumentFile.fromTreeUri(context, uri);

                                    DocumentFile file = documentDir.findFile(MFileName);
                                    boolean deleted = false;
                                    // A match that is not a plain file gets the failure toast and
                                    // no reload.
                                    if (!file.isFile()) {
                                        String Text = context.getResources().getString(R.string.gallery_adapter_deletion_failed);
                                        try {
                                            if (onClickListener != null) {
                                                ToastOnActivity(Text);
                                            }
                                        } catch (Exception ex) {
                                            ex.toString();
                                        }
                                    } else {
                                        deleted = file.delete();
                                        if (deleted) {
                                            // Step back one page so the pager lands beside the
                                            // removed item: deleting index 3 reloads at 2, while
                                            // deleting index 0 stays at 0.
                                            if (mPosition > 0) {
                                                mPosition -= 1;
                                            }

                                            if (onClickListener != null) {
                                                // Both the stored position and the reload go to the
                                                // activity, which rebuilds the pager from the files
                                                // left on disk.
                                                SpacePhotoActivity activity = ((SpacePhotoActivity.PagerClickListener) onClickListener).outerActivity;
                                                activity.position = mPosition;
                                                activity.ReloadSpaceVideoGallery(mPosition);
                                            }
                                        } else {
                                            String Text = context.getResources().getString(R.string.gallery_adapter_deletion_failed);
                                            try {
                                                if (onClickListener != null) {
                                                    ToastOnActivity(Text);
                                                }
                                            } catch (Exception ex) {
                                                ex.toString();
                                            }
                                        }
                                    }
                                } else {
                                    // Without external saving, the file is removed directly by its
                                    // absolute path. A failed delete ends in the catch below.
                                    File file = new File(FileName);
                                    if (!file.delete()) {
                                        throw new IOException(FileName);
                                    }

                                    // The success message carries the full path, not just the
                                    // display name.
                                    String Text = "Long Exposure Video Camera - " + FileName + context.getString(R.string.file_deleted);
                                    try {
                                        if (onClickListener != null) {
                                            ToastOnActivity(Text);
                                        }
                                    } catch (Exception ex) {
                                        ex.toString();
                                    }
                                    // Same step back as in the tree branch: deleting index 5
                                    // reloads at 4.
                                    if (mPosition > 0) {
                                        mPosition -= 1;
                                    }
                                    if (onClickListener != null) {
                                        SpacePhotoActivity activity = ((SpacePhotoActivity.PagerClickListener) onClickListener).outerActivity;
                                        activity.position = mPosition;
                                        activity.ReloadSpaceVideoGallery(mPosition);
                                    }
                                }
                            } catch (Exception ex) {
                                // A failure in either branch, including the IOException thrown
                                // above, ends here with the general deletion error and no reload.
                                String Text = context.getResources().getString(R.string.spacephoto_error_deletion);
                                try {
                                    if (onClickListener != null) {
                                        try {
                                            ToastOnActivity(Text);
                                        } catch (Exception ex2) {
                                            ex2.toString();
                                        }
                                    }
                                } catch (Exception ex2) {
                                    ex2.toString();
                                }
                                ex.toString();
                            }
                            // The dialog is dismissed whether the deletion succeeded or failed.
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling only reports it; neither the file nor the position
                            // changes.
                            String Text = context.getResources().getString(R.string.deletion_canceled);
                            try {
                                if (onClickListener != null) {
                                    ToastOnActivity(Text);
                                }
                            } catch (Exception ex) {
                                ex.toString();
                            }
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Anything other than VISIBLE, including GONE, counts as hidden and leads to the
                // show branch.
                if (itemView.findViewById(R.id.layouttext).getVisibility() != View.VISIBLE) {
                    try {
                        SquareViewItem squareViewItem = mFiles.get(position);
                        TextView txtname = itemView.findViewById(R.id.txtname);
                        // Name, date and size are filled in again on every show, from the item at
                        // this index at that moment.
                        txtname.setText(mContext.getString(R.string.space_details_title) + " " + squareViewItem.FileName);
                        txtname.setVisibility(View.VISIBLE);
                        TextView txtdate = itemView.findViewById(R.id.txtdate);
                        txtdate.setText(mContext.getString(R.string.space_details_date) + " " + squareViewItem.LastModDate);
                        TextView txtsize = itemView.findViewById(R.id.txtsize);
                        txtsize.setText(mContext.getString(R.string.space_details_size) + " " + squareViewItem.File_size);
                        LinearLayout lyrtext = itemView.findViewById(R.id.layouttext);

                        // Set the View Visibility to visible.
                        lyrtext.setVisibility(View.VISIBLE);

                        // Bring the layout into view.
                        lyrtext.bringToFront();
                    } catch (Exception ex) {
                        ex.toString();
                    }
                    // The flag is cleared even if filling the texts threw, because the catch lets
                    // control fall through to here.
                    IsTextHide = false;
                } else {
                    LinearLayout lyrtext = itemView.findViewById(R.id.layouttext);

                    // Set the View to Invisible.
                    lyrtext.setVisibility(View.INVISIBLE);
                    IsTextHide = true;
                }
            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The read grant lets the receiving app open the content URI without storage
                    // permission of its own.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    String file = mFiles.get(position).AbsolutePath;
                    File media = new File(file);
                    // The authority must match the FileProvider declared for the app, and the file
                    // must lie under one of its configured paths, or this throws and the catch
                    // drops the share.
                    Uri uri = FileProvider.getUriForFile(mContext, "com.selvitro.LongExposureVideoCamera.provider", media);

                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // A path with no dot makes lastIndexOf return -1, so substring throws and the
                    // catch drops the share.
                    String extension = file.substring(file.lastIndexOf("."));
                    // The pager lists only .jpg files, so the type is always image/jpeg.
                    String mimeType = "image/jpeg";
                    // setDataAndType sets the URI and the type together, because setData alone
                    // would clear the type.
                    intent.setDataAndType(uri, mimeType);
                    // The activity is started only when some app can receive the share, which
                    // avoids an exception when none can.
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        });
        return itemView;
    }

    /**
     * Removes the view that instantiateItem returned; the cast requires the container to be a
     * ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    // Shows the message as a long toast on the activity behind the listener
    private void ToastOnActivity(String Text) {
        // Callers check for null first; this cast sits outside the try below, so a listener of
        // another type throws into the caller's catch.
        Activity activity = ((SpacePhotoActivity.PagerClickListener) onClickListener).outerActivity;
        try {
            if (!activity.isFinishing()) {
                // The toast uses the application context and is skipped once the activity is
                // finishing; the message is also logged at error level.
                Toast.makeText(activity.getApplicationContext(), Text, Toast.LENGTH_LONG).show();
                Log.e("nightvisionTAG", Text);
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }
}
