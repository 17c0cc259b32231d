/*
 * Works as a bridge with no layout of its own. It launches the system gallery picker at once, and
 * when a pick returns it turns the content URI into a file path through the MediaStore DATA column
 * before finishing.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.android.packagelib.base.MyBaseActivity;

/**
 * 从相册选一张图片，以文件路径"photo_path"返回
 */
public class SelectPicActivity extends MyBaseActivity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or a null intent skips the lookup. finish still runs, so
        // the caller gets the default cancelled result.
        if (requestCode == PICK && resultCode == RESULT_OK && data != null) {
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // If the row cannot be read, no result is set and the caller also sees a cancel.
            if (cursor != null && cursor.moveToFirst()) {
                setResult(RESULT_OK, new Intent().putExtra("photo_path", cursor.getString(0)));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        finish();
    }
}
