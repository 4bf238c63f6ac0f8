/*
 * Builds the rows of a profile-completion form in a ListView from a list of PerfectInfo entries,
 * choosing one of three row layouts for each entry. Picker rows (age, degree, city) launch another
 * activity for a result through the host PerfectInfoActivity. Text rows write every edit straight
 * back into the entry's value. Image rows show either the stored picture or a take-photo button,
 * which leads to a gallery-or-camera dialog. Adapter and activity share state: the adapter assigns
 * the activity's sdCardPath, fileUtils and temp fields and keeps the active row index, which
 * getPhotoPosition hands back when a result or permission answer arrives.
 */
package com.veldelin.simpleness.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.AddressActivity;
import com.veldelin.simpleness.activity.NeedPerfectInfoActivity;
import com.veldelin.simpleness.activity.PerfectInfoActivity;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class PerfectInfoAdapter extends BaseAdapter {

    /**
     * Keys compared exactly and case-sensitively with PerfectInfo.key to choose the row layout and
     * input style.
     */
    public final String AGE = "age";
    public final String DEGREE = "degree";
    public final String CITY = "city";
    public final String IDNO = "IDNo";
    public final String POSTCODE = "postcode";
    public final String MOBILE = "mobile";
    public final String QQ = "QQ";
    /**
     * Public and shared by reference: the text watchers and delete buttons write into these
     * entries, so the edited form can be read from this list.
     */
    public ArrayList<PerfectInfo> data;
    private LayoutInflater mInflater;
    private PerfectInfoActivity activity;
    /**
     * Index of the row whose photo is being chosen or taken; -1 until a photo flow starts.
     */
    private int position = -1;
    private Context context;

    public PerfectInfoAdapter(Context context, PerfectInfoActivity activity, ArrayList<PerfectInfo> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row's position doubles as its id.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // imageType is checked first, so an image entry is type 3 even when its key is a picker
        // key; picker keys give 1 and every other key gives 2.
        int type = 0;
        if (data.get(position).imageType) {
            type = 3;
        } else if (AGE.equals(data.get(position).key) || DEGREE.equals(data.get(position).key) || CITY.equals(data.get(position).key)) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderFirstType viewHolderFirstType = null;
        ViewHolderSecondType viewHolderSecondType = null;
        ViewHolderThirdType viewHolderThirdType = null;
        int type = getItemViewType(position);
        // convertView is not reused: each type branch below inflates a new row, so every call
        // builds fresh views and holders.
        View view = convertView;

        switch (type) {
            case 1:
                view = mInflater.inflate(R.layout.item_perfect_first_type, parent, false);
                viewHolderFirstType = new ViewHolderFirstType();
                viewHolderFirstType.rel_info = (RelativeLayout) view.findViewById(R.id.rel_info);
                viewHolderFirstType.txt_name = (TextView) view.findViewById(R.id.txt_name);
                viewHolderFirstType.txt_value = (TextView) view.findViewById(R.id.txt_value);
                break;

            case 2:
                view = mInflater.inflate(R.layout.item_perfect_second_type, parent, false);
                viewHolderSecondType = new ViewHolderSecondType();
                viewHolderSecondType.edt_value = (EditText) view.findViewById(R.id.edt_value);

                // Mobile, QQ and postcode get a numeric keyboard; both branches cap the text at 50
                // characters.
                if (MOBILE.equals(data.get(position).key) || QQ.equals(data.get(position).key) || POSTCODE.equals(data.get(position).key)) {
                    viewHolderSecondType.edt_value.setInputType(InputType.TYPE_CLASS_NUMBER);
                    viewHolderSecondType.edt_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                } else {
                    viewHolderSecondType.edt_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                }

                break;

            case 3:
                view = mInflater.inflate(R.layout.item_perfect_third_type, parent, false);
                viewHolderThirdType = new ViewHolderThirdType();
                viewHolderThirdType.txt_name = (TextView) view.findViewById(R.id.txt_name);
                viewHolderThirdType.img_take = (ImageView) view.findViewById(R.id.img_take);
                viewHolderThirdType.rel_photo = (RelativeLayout) view.findViewById(R.id.rel_photo);
                viewHolderThirdType.img_photo = (ImageView) view.findViewById(R.id.img_photo);
                viewHolderThirdType.img_delete = (ImageView) view.findViewById(R.id.img_delete);
                break;
        }

        switch (type) {
            case 1:
                // Status "2" marks a field as optional, shown by adding the optional tag to its
                // label.
                if ("2".equals(data.get(position).status)) {
                    viewHolderFirstType.txt_name.setText(data.get(position).name + "(非必填)");
                } else {
                    viewHolderFirstType.txt_name.setText(data.get(position).name);
                }

                viewHolderFirstType.txt_value.setText(data.get(position).value);
                viewHolderFirstType.rel_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Age and degree both open NeedPerfectInfoActivity and are told apart by
                        // the flag extra (false for age, true for degree); city opens
                        // AddressActivity. Each passes the row index so the answer can be written
                        // to this entry, and all use the SELECTED_INFO request code.
                        if (AGE.equals(data.get(position).key)) {
                            Intent intent = new Intent(context, NeedPerfectInfoActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("flag", false);
                            activity.startActivityForResult(intent, PerfectInfoActivity.SELECTED_INFO);
                        } else if (DEGREE.equals(data.get(position).key)) {
                            Intent intent = new Intent(context, NeedPerfectInfoActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("flag", true);
                            activity.startActivityForResult(intent, PerfectInfoActivity.SELECTED_INFO);
                        } else if (CITY.equals(data.get(position).key)) {
                            Intent intent = new Intent(context, AddressActivity.class);
                            intent.putExtra("position", position);
                            activity.startActivityForResult(intent, PerfectInfoActivity.SELECTED_INFO);
                        }
                    }
                });
                break;
            case 2:
                String isempty = "";
                if ("2".equals(data.get(position).status)) {
                    isempty = "(非必填)";
                }
                viewHolderSecondType.edt_value.setHint(data.get(position).name + isempty);

                // Only a non-empty value is set, so an empty entry leaves the hint showing.
                if (!TextUtils.isEmpty(data.get(position).value)) {
                    viewHolderSecondType.edt_value.setText(data.get(position).value);
                }

                // The watcher is added after setText, so prefilling does not fire it; each later
                // change stores the trimmed text, so typing " 123 " stores "123".
                viewHolderSecondType.edt_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        data.get(position).value = editable.toString().trim();
                    }
                });
                break;
            case 3:
                if ("2".equals(data.get(position).status)) {
                    viewHolderThirdType.txt_name.setText(data.get(position).name + "(非必填)");
                } else {
                    viewHolderThirdType.txt_name.setText(data.get(position).name);
                }

                // A non-empty imageUrl puts the row in preview mode (photo plus delete) and hides
                // the take button; an empty or null URL shows only the take button.
                if (!TextUtils.isEmpty(data.get(position).imageUrl)) {
                    Glide.with(viewHolderThirdType.img_photo.getContext())
                            .load(data.get(position).imageUrl)
                            .placeholder(R.drawable.default_load_school_ico)
                            .error(R.drawable.default_load_school_ico)
                            .into(viewHolderThirdType.img_photo);

                    viewHolderThirdType.img_take.setVisibility(View.GONE);
                    viewHolderThirdType.rel_photo.setVisibility(View.VISIBLE);
                } else {
                    viewHolderThirdType.img_take.setVisibility(View.VISIBLE);
                    viewHolderThirdType.rel_photo.setVisibility(View.GONE);
                }
                viewHolderThirdType.img_take.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From M on, the runtime CAMERA permission is checked; if it is missing,
                        // the row index is saved first so the permission result can be matched to
                        // this row. Below M, CameraUtils.isCameraCanUse decides instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                setPhotoPosition(position);
                                activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    CAMERA_PERMISSION);
                        }else {
                            openCamera(position);
                        }
                    }else {
                            if (CameraUtils.isCameraCanUse()) {
                                openCamera(position);
                            } else {
                                ToastUtils.makeText(context, "请打开相机权限", Toast.LENGTH_LONG);
                            }
                        }

                    }
                });

                // A final copy so the anonymous delete listener can reach this row's holder.
                final ViewHolderThirdType finalViewHolderThirdType = viewHolderThirdType;
                viewHolderThirdType.img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting only flips the views back and clears the entry's imageUrl.
                        finalViewHolderThirdType.rel_photo.setVisibility(View.GONE);
                        finalViewHolderThirdType.img_take.setVisibility(View.VISIBLE);
                        data.get(position).imageUrl = "";
                    }
                });
                break;
        }

        return view;
    }

    /**
     * 相机调取
     */
    public void openCamera(final int position) {
        // Picks the output file, in the app's external pictures directory when external storage is
        // mounted and in the internal files directory otherwise; the file name is fixed, so every
        // call points at the same file.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            activity.sdCardPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/uploadRegisterPic.jpg");
        } else {
            activity.sdCardPath = new File(context.getFilesDir(), "/uploadRegisterPic.jpg");
        }
        activity.fileUtils = new FileUtils(context);
        // Item 0 of the dialog picks from the gallery and item 1 takes a photo; which is the index
        // of the tapped label.
        new AlertDialog.Builder(context)
                .setItems(new String[]{"从相册选择", "拍照上传"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The index is saved before launching so the PHOTOZOOM result can
                                // be applied to this row.
                                setPhotoPosition(position);
                                //选择图片
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    activity.startActivityForResult(intent, PerfectInfoActivity.PHOTOZOOM);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    activity.startActivityForResult(intent, PerfectInfoActivity.PHOTOZOOM);
                                }
                                break;
                            case 1:
                                //启用相机之前先进行 CAMERA 权限的检测
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int checkCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                                    if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                                        //验证是否许可权限
                                        activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                1);
                                    } else {
                                        camera(position);
                                    }
                                } else {
                                    if (CameraUtils.isCameraCanUse()) {
                                        camera(position);
                                    } else {
                                        ToastUtils.makeTip(context, "请打开相机权限", Toast.LENGTH_LONG);
                                    }
                                }
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Launches the system camera to write temp.jpg at the external storage root and keeps that
     * file in activity.temp for the PHOTOHRAPH result; without mounted external storage only a
     * toast is shown.
     */
    private void camera(int position) {
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            setPhotoPosition(position);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            activity.temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.temp));
            // 跳转到相机Activity
            activity.startActivityForResult(intent, PerfectInfoActivity.PHOTOHRAPH);

        } else {
            ToastUtils.makeTip(context, "请确认已经插入SD卡", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Set before each launch that returns to the activity and read back through getPhotoPosition.
     */
    public void setPhotoPosition(int position) {
        this.position = position;
    }

    /**
     * Returns -1 if no photo flow has started yet.
     */
    public int getPhotoPosition() {
        return position;
    }

    /**
     * Plain field holders filled and used within one getView call; they are not stored on the
     * view.
     */
    private class ViewHolderFirstType {
        TextView txt_name;
        TextView txt_value;
        RelativeLayout rel_info;
    }

    private class ViewHolderSecondType {
        EditText edt_value;
    }

    private class ViewHolderThirdType {
        TextView txt_name;
        ImageView img_take;
        ImageView img_delete, img_photo;
        RelativeLayout rel_photo;
    }

    /**
     * Request code for the camera permission asked from the take-photo button; public, static and
     * not final.
     */
    public static int CAMERA_PERMISSION=5;
}
