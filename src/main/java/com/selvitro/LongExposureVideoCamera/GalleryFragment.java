/*
 * Lists the recorded mp4 videos as a zoomable grid, opens a tapped video in SpaceVideoActivity,
 * and lets the user multi-select and delete videos through a contextual action bar. RestartAdapter
 * rebuilds everything from scratch: the file scan, the grid layout manager, the adapter, the zoom
 * animator and the click listener. onResume, the floating button and a confirmed deletion all call
 * it. It needs recyclerView, rootView and mContext, which onCreateView sets. Selection state is
 * kept in the adapter's selected_items, keyed by grid position. actionMode is non-null only while
 * the action bar is open, and onDestroyActionMode clears both.
 */
package com.selvitro.LongExposureVideoCamera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.selvitro.LongExposureVideoCamera.SpaceProj.SpaceVideoActivity;
import com.selvitro.LongExposureVideoCamera.zoomablerecycler.GridAdapter;
import com.selvitro.LongExposureVideoCamera.zoomablerecycler.ZoomItemAnimator;
import com.selvitro.LongExposureVideoCamera.zoomablerecycler.ZoomingRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment extends Fragment {

    public ZoomingRecyclerView recyclerView;
    /**
     * Folder in the external storage root, used alone before API 29 and scanned in addition to the
     * Movies folder from API 29 on.
     */
    public String DIRECTORY_OLD = Environment.getExternalStorageDirectory().toString() + "/NV";
    /**
     * Folder inside the shared Movies directory, scanned only on API 29 (Q) and above.
     */
    public String DIRECTORY_MediaStore = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "NV";
    public ArrayList<SquareViewItem> mFiles; // files to show in the grid
    public FloatingActionButton fab = null;
    public GalleryFragment.ActionModeCallback actionModeCallback;
    public ActionMode actionMode;
    public Context mContext = null;
    public View rootView;
    public SharedPreferences mSharedPreferences;
    public GridLayoutManager layoutManager;
    public int spanCount = 2;
    public GridAdapter mAdapter;
    public ZoomItemAnimator itemAnimator;

    public GalleryFragment() {
    }

    public long mLastClickTime = 0;

    /**
     * Rescans the folders and replaces the grid's adapter and layout manager, discarding any
     * selection. It must run after onCreateView, because it uses recyclerView, rootView and
     * mContext.
     */
    public void RestartAdapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mFiles = FileUtil.findVideoFilesInDirectory(DIRECTORY_MediaStore, new String[]{"mp4"});
            // on API 29+ the recordings from the old directory are listed as well
            ArrayList<SquareViewItem> oldFiles = FileUtil.findVideoFilesInDirectory(DIRECTORY_OLD, new String[]{"mp4"});
            // Old-folder files are appended after the new ones: with 3 new and 2 old files, grid
            // positions 3 and 4 are the old recordings.
            if (oldFiles.size() > 0) {
                mFiles.addAll(oldFiles);
            }
        } else {
            mFiles = FileUtil.findVideoFilesInDirectory(DIRECTORY_OLD, new String[]{"mp4"});
        }

        // Detaches the old adapter and layout manager so the grid is rebuilt from the fresh list
        // and span count.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        // Loads default preferences if none were loaded yet.
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        // The span count defaults to 2 when no value has been stored.
        spanCount = mSharedPreferences.getInt("GridVideoSpanCount", 2);
        layoutManager = new GridLayoutManager(mContext, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new GridAdapter(mContext, rootView, mFiles, spanCount);
        // Stable ids must be declared before the adapter is attached, because RecyclerView refuses
        // the change once the adapter has observers.
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);

        recyclerView.setOnScaleEndListener(new ZoomingRecyclerView.OnScaleEndListener() {
        });
        // One ZoomItemAnimator acts as both the scale-gesture listener and the item animator, and
        // it is given the grid layout manager created above.
        itemAnimator = new ZoomItemAnimator();
        itemAnimator.recyclerView = recyclerView;
        itemAnimator.layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.setOnScaleGestureListener(itemAnimator);
        recyclerView.setItemAnimator(itemAnimator);




        // Positions from the previous list may no longer match the same files, so the selection is
        // dropped, any open action bar is closed and the status bar returns to the primary colour.
        mAdapter.selected_items.clear();
        mAdapter.notifyDataSetChanged();
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }


        recyclerView.setHasFixedSize(true);
        // While any item is selected, a tap toggles that item's selection. Otherwise the tapped
        // path, every path in grid order and the tapped position go to SpaceVideoActivity, so the
        // player can move between files.
        mAdapter.onClickListener = new GridItemClickListener(this) {

            @Override
            public void onItemClick(View view, SquareViewItem obj, int pos) {
                if (mAdapter.getSelectedItemCount() > 0) {
                    enableActionMode(pos);
                } else {
                    Intent intent = new Intent(mContext, SpaceVideoActivity.class);
                    intent.putExtra("FileName", mFiles.get(pos).AbsolutePath);
                    String[] FilesName = new String[mFiles.size()];
                    for (int i = 0; i < mFiles.size(); i++) {
                        FilesName[i] = mFiles.get(i).AbsolutePath;
                    }
                    intent.putExtra("FilesName", FilesName);
                    intent.putExtra("position", pos);
                    mContext.startActivity(intent);
                }
            }
        };
        // The click listener only reaches this callback when an item is tapped, so creating it
        // after the listener is fine.
        actionModeCallback = new ActionModeCallback();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on options-menu callbacks; onCreateOptionsMenu adds no items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gallery_fragment_menu, container, false);
        // The first context obtained is kept and reused by RestartAdapter and the dialogs.
        if (mContext == null) {
            mContext = getContext();
        }

        recyclerView = rootView.findViewById(R.id.recycler_view);

        fab = rootView.findViewById(R.id.fab);
        fab.setAlpha(0.7f);
        fab.setRippleColor(getResources().getColor(R.color.orange));
        if (fab != null) {
            // Tapping the button rescans the folders and rebuilds the grid.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RestartAdapter();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mContext == null) {
            mContext = getContext();
        }
        // Preferences are reloaded and the grid is rebuilt on every resume, so new recordings and
        // a changed span count show up when the user returns.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        RestartAdapter();
    }

    /**
     * Opens the action bar on the first selection, then toggles the given position.
     */
    public void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).getDelegate().startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * Flips one position's selection and updates the bar title with the count; actionMode must
     * already be open. For example, selecting position 4 and tapping it again gives a count of 0,
     * which finishes the bar, and onDestroyActionMode then clears selected_items and nulls
     * actionMode.
     */
    private void toggleSelection(int position) {
        mAdapter.current_selected_idx = position;
        if (mAdapter.selected_items.get(position, false)) {
            mAdapter.selected_items.delete(position);
        } else {
            mAdapter.selected_items.put(position, true);
        }
        mAdapter.notifyItemChanged(position);
        int count = mAdapter.getSelectedItemCount();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * Shows and logs the message only while the activity is not finishing. Any exception is
     * swallowed, for example when getActivity() returns null after the fragment has detached.
     */
    private void showToast(String message) {
        try {
            if (!getActivity().isFinishing()) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                Log.e("nightvisionTAG", message);
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Drives the contextual bar. Creating it darkens the status bar and inflates the delete menu;
     * destroying it clears the selection and restores the status bar colour.
     */
    public class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorDarkBlue2));
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                // The selected positions are copied now because mode.finish() below runs before
                // the user answers the dialog, and it clears selected_items. fList keeps the
                // current list even if RestartAdapter later replaces mFiles.
                case R.id.action_delete:
                    // delete all the selected files
                    ArrayList<SquareViewItem> fList = mFiles;
                    ArrayList<Integer> selectedPositions = new ArrayList<>(mAdapter.selected_items.size());
                    for (int i = 0; i < mAdapter.selected_items.size(); i++) {
                        selectedPositions.add(mAdapter.selected_items.keyAt(i));
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialogTheme);

                    builder.setTitle(getResources().getString(R.string.askbeforemultipledeletion_title))
                            .setMessage("Are you sure that you want to delete " + String.valueOf(selectedPositions.size()) + " files")
                            .setIcon(R.mipmap.ic_delete)
                            .setPositiveButton(getResources().getString(R.string.button_label_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean isSucceeded = true;
                                    // Each file is still attempted when an earlier one fails; a
                                    // false result from delete or any exception turns the final
                                    // toast into the error message.
                                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                                        try {
                                            String full_path = fList.get(selectedPositions.get(i)).AbsolutePath;
                                            File file = new File(full_path);

                                            // delete regular file
                                            if (!file.delete()) {
                                                isSucceeded = false;
                                            }
                                        } catch (Exception ex) {
                                            isSucceeded = false;
                                            ex.toString();
                                        }

                                    }

                                    if (isSucceeded) {
                                        showToast(getResources().getString(R.string.askbeforemultipledeletion_message_succeeded));
                                    } else {
                                        showToast(getResources().getString(R.string.askbeforemultipledeletion_message_error));
                                    }
                                    // Rescans after deleting so removed files leave the grid.
                                    RestartAdapter();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.button_label_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    // The bar closes at once, while the confirmation dialog is still showing.
                    mode.finish(); // Action picked, so close the CAB
                    return true;

                case R.id.gallerymenu_selectall:

                    // Marks every position of the adapter's list as selected and redraws each one.
                    for (int i = 0; i < mAdapter.mFileList.size(); i++) {
                        mAdapter.selected_items.put(i, true);
                        mAdapter.notifyItemChanged(i);
                    }
                    int count = mAdapter.getSelectedItemCount();
                    if (actionMode == null) {
                        Log.e("nightvisionTAG", "Major error - action mode was null line 281 GallerFragment");
                        enableActionMode(0);
                    }
                    actionMode.setTitle(String.valueOf(count));
                    actionMode.invalidate();

                    return true;

                default:
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulling actionMode means the next selection opens a fresh bar through
            // enableActionMode.
            mAdapter.selected_items.clear();
            mAdapter.notifyDataSetChanged();
            actionMode = null;
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * The grid's item listener made by GalleryFragment; GridAdapter reaches the fragment through
     * outerFragment.
     */
    public abstract static class GridItemClickListener implements GalleryAdapterOnClickListener {
        /**
         * The fragment that created this listener; GridAdapter uses it to reach the fragment.
         */
        public final GalleryFragment outerFragment;

        public GridItemClickListener(GalleryFragment fragment) {
            this.outerFragment = fragment;
        }
    }
}
