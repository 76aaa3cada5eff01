/*
 * Loads the device's image albums through ImageStore, shows the first album's images in a
 * selectable grid, and on confirm turns the adapter's selected items into the result intent. The
 * confirm view is handed to the adapter, and both buttons end the screen.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.adapter.ImageGridAdapter;
import com.jd.mobiledd.sdk.gallery.ImageAlbum;
import com.jd.mobiledd.sdk.gallery.ImageStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks pictures from the device's images for the chat. The result carries the chosen paths in
 * "imgInfo", their thumbnails in "imgInfoThumbnailPath", and "isThumbnail" unless the original
 * box is ticked.
 */
public class ActivityPictureGallery extends BaseActivity implements View.OnClickListener {

    private ImageGridAdapter adapter;

    private CheckBox originalCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_gallery);
        TextView confirm = (TextView) findViewById(R.id.picture_gallery_confirm);
        confirm.setOnClickListener(this);
        findViewById(R.id.picture_gallery_back).setOnClickListener(this);
        originalCheckBox = (CheckBox) findViewById(R.id.picture_gallery_original);
        adapter = new ImageGridAdapter(this, new HashMap<Integer, Object>());
        adapter.setConfirmButton(confirm);
        ImageStore store = ImageStore.getInstance();
        // The shared store is initialised with this activity, read once, then cleared before this
        // method returns.
        store.init(this);
        List<ImageAlbum> albums = store.loadAlbums();
        // The first album holds every image.
        if (!albums.isEmpty()) {
            // The images are copied into a new list, so clearing the store below cannot empty the
            // list the adapter shows.
            adapter.setData(new ArrayList<Object>(albums.get(0).getImages()));
        }
        store.clear();
        ((GridView) findViewById(R.id.picture_gallery_grid)).setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Any other click, such as on the back view, sets no result, so the caller gets
        // RESULT_CANCELED with no data.
        if (v.getId() == R.id.picture_gallery_confirm) {
            ArrayList<String> paths = new ArrayList<String>();
            ArrayList<String> thumbnails = new ArrayList<String>();
            // Each selected item must be a Bundle. The two lists are filled in step, so index i in
            // both names the same picture.
            for (Object item : adapter.getSelectedItems()) {
                paths.add(((Bundle) item).getString("path"));
                thumbnails.add(((Bundle) item).getString("thumbnailpath"));
            }
            Intent data = new Intent();
            data.putExtra("isThumbnail", !originalCheckBox.isChecked());
            data.putStringArrayListExtra("imgInfo", paths);
            data.putStringArrayListExtra("imgInfoThumbnailPath", thumbnails);
            setResult(RESULT_OK, data);
        }
        // Reached for both buttons, so confirm also closes the screen once the result is set.
        finish();
    }

    @Override
    public void onNetOn() {
    }

    @Override
    public void onNetoff() {
    }
}
