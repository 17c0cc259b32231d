/*
 * Composes a post from message text, photos chosen in a photo picker, an optional nearby location
 * and a visibility level, then returns them to the caller. The grid adapter owns the selected
 * PhotoModel list: onActivityResult replaces it when the picker returns, and the publish click
 * reads its size and contents. The visibility code and the location coordinates are set by the
 * dialog and the location result, and are read only when the publish button packs the result
 * Intent and finishes the screen with RESULT_OK.
 */
package com.jm.jy.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.dialog.MyCustomDialog;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.adapter.MyPhotoAdapter2;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.myview.MyGridView;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.PhotoCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//发表说说
public class FriendWriteDynamicActivity extends NtsBaseActivity implements  View.OnClickListener {

    private EditText editTextMsg;
    private RelativeLayout base_right; //发表按钮
    private LinearLayout layout_insert_location;//插入位置
    private RelativeLayout layout_authority;//权限设置
    private TextView tv_authority;
    private TextView tv_inset_location;
    private MyGridView gv_photo;
    private MyBaseAdapter<PhotoModel> adapter2;
    private List<String> photoAdress = new ArrayList<String>();
    /**
     * Visibility code sent as "powercode". It is "0" for the first dialog option, "1" for the
     * second and "2" for any other choice, and stays "0" if the dialog is never used.
     */
    private String powercode = "0";
    /**
     * Coordinates from the location screen, sent as "lag" and "lng". They change only when a
     * non-empty poi_name comes back, so otherwise they stay empty or keep an earlier pick.
     */
    private String poiX="";
    private String poiY = "";
    private String poiName = "";
    private List<String> strings_photo = new ArrayList<String>();

    /**
     * Request codes that let onActivityResult tell the photo picker result from the location
     * result.
     */
    private final static int PHOTO = 0;
    private final static  int GETPOI = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writedynamic);
        Back_Finsh();
        SetMidTitle("发表说说");
        SetRightTitle("发表");
        initview();

    }
    private void initview(){

        base_right = findViewById(R.id.base_right);
        base_right.setVisibility(View.VISIBLE);
        base_right.setOnClickListener(this);

        tv_authority = findViewById(R.id.tv_authority);
        tv_inset_location = findViewById(R.id.tv_inset_location);
        layout_insert_location = findViewById(R.id.layout_insert_location);
        layout_authority= findViewById(R.id.layout_authority);
        editTextMsg = findViewById(R.id.editTextMsg);
        gv_photo = findViewById(R.id.gv_photo);
        adapter2 = new MyPhotoAdapter2<PhotoModel>(this);
        gv_photo.setAdapter(adapter2);
        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the cell after the last photo opens the photo picker
                if(position==adapter2.getList().size()){
                    // Started with request code PHOTO, so the picked photos come back through
                    // onActivityResult.
                    PhotoCommonUtils.launchActivityForResult(FriendWriteDynamicActivity.this,
                            PhotoSelectorActivity.class, PHOTO);
                }else{
                    // Any other cell is an already chosen photo, and tapping it only shows a
                    // toast.
                    Toast.makeText(getApplicationContext(), "浏览大图", Toast.LENGTH_LONG).show();
                }
            }
        });

        layout_insert_location.setOnClickListener(this);
        layout_authority.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.base_right:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("content",editTextMsg.getText().toString());
                // If the label still shows its placeholder text, no location was chosen, so an
                // empty location is sent instead of the placeholder.
                if(tv_inset_location.getText().toString().equals("插入位置")){
                    bundle.putString("location", "");
                }else{
                    bundle.putString("location",tv_inset_location.getText().toString());
                }
                bundle.putString("lag", poiX);
                bundle.putString("lng", poiY);
                bundle.putString("powercode",powercode);
                // The photo count is sent as text; three selected photos give "3".
                bundle.putString("imgnum",adapter2.getList().size()+"");

                // This cast needs the adapter's list object to implement Serializable at runtime.
                // onActivityResult fills it with the PhotoModel list the picker returned as a
                // Serializable extra.
                bundle.putSerializable("photo_path", (Serializable) adapter2.getList());
                intent.putExtras(bundle);
                // The caller gets every field through this result, and finish closes the editor at
                // once.
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.layout_insert_location:
                MyToast.showShort(this,"插入位置");
                Intent intent1 = new Intent(this,NearLocationActivity.class);
                startActivityForResult(intent1, GETPOI);
                break;
            case R.id.layout_authority:
                final String[] sting_authority = new String[]{"所有人可见", "仅好友可见", "仅自己可见"};

                MyCustomDialog.showListDialog(this, "权限设置",sting_authority,
                        new MyCustomDialog.DialogItemClickListener() {
                            @Override
                            public void confirm(String result) {
                                // Options are matched by their text, so picking the second entry
                                // sets "1".
                                if (result.equals(sting_authority[0])) {
                                    powercode = "0";
                                }else if (result.equals(sting_authority[1])) {
                                    powercode = "1";
                                }else{
                                    powercode = "2";
                                }

                                // The label shows the chosen option text, and powercode holds its
                                // code.
                                tv_authority.setText(result);
                            }

                        });
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StringBuffer sb;
        // Photos are read only on RESULT_OK with data. A cancelled picker leaves the current
        // selection as it is.
        if (requestCode == PHOTO
                && resultCode == RESULT_OK && data != null) {
            if (null != data.getExtras()) {
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
                        .getSerializable("photos");
                // A missing or empty list also keeps the photos already shown.
                if (photos != null && !photos.isEmpty()) {
                    sb = new StringBuffer();
                    // Clearing and then setting the list replaces the selection instead of adding
                    // to it, so picking twice keeps only the second batch.
                    adapter2.getList().clear();
                    adapter2.setList(photos);
                    for (PhotoModel photo : photos) {
                        sb.append(photo.getOriginalPath() + "\r\n");
                    }
                }
            }
        }
        // This switch runs for every request code. A PHOTO result falls to default here.
        switch (requestCode) {
            case GETPOI:
                // Unlike the photo branch, this does not check resultCode. A null Intent shows the
                // fallback label and leaves the coordinates untouched.
                if(data!=null){
                    // An empty poi_name means the user chose not to show a location. The label
                    // shows the fallback text and the coordinates are not updated.
                    if(data.getExtras().getString("poi_name").equals("")){
                        poiName = "不显示";
                    }else{
                        poiName = data.getExtras().getString("poi_name");
                        poiX = data.getExtras().getString("poi_x");
                        poiY = data.getExtras().getString("poi_y");
                    }
                }else{
                    poiName = "不显示";
                }
                // After a location result the label never still matches the placeholder, so
                // publishing sends this text as the location.
                tv_inset_location.setText(poiName);
                break;
            default:
                break;
        }
    }

}
