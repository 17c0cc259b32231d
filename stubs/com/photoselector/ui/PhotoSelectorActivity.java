// Stand-in for the photo picker's screen (the picker library is not served to this build). It
// lists the device's images from MediaStore, newest first, lets up to 9 be ticked, and "完成"
// returns them as a Serializable List<PhotoModel> under "photos" with RESULT_OK. Back returns
// RESULT_CANCELED and no data.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jm.jy.R;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity {

    private static final int MAX_PHOTOS = 9;

    private ListView listView;
    private final List<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_photo_selector);
        loadPaths();
        listView = findViewById(R.id.stub_photo_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tick beyond the ninth is taken back at once.
                if (listView.getCheckedItemCount() > MAX_PHOTOS) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(PhotoSelectorActivity.this, "最多选择" + MAX_PHOTOS + "张照片",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button done = findViewById(R.id.stub_photo_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPhotos();
            }
        });
    }

    /** The file paths of the device's images, newest first; none when MediaStore gives no cursor. */
    private void loadPaths() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    /** The ticked photos in list order; an empty list when none is ticked. */
    private void finishWithPhotos() {
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                photos.add(new PhotoModel(paths.get(i)));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", photos);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
