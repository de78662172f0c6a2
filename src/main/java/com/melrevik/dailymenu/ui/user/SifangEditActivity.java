/*
 * Screen for creating a new home-cooked dish entry or editing an existing one: a ResultsBean
 * passed through start() switches it into edit mode, and onCreate prefills the name, image,
 * cuisine and flavor from it. Tapping the image checks the storage permissions, opens a
 * single-image Matisse picker, then sends the pick to a square UCrop, and the cropped file's path
 * is kept in mImgPath. The two SelectDaDialog buttons set cChannel and cType. Posting validates
 * the fields and calls addSifang or editSifang, whose success posts UpdateSifangListEvent and
 * finishes. The back button and the system back key share one unsaved-changes check.
 */
package com.melrevik.dailymenu.ui.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.event.UpdateSifangListEvent;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.SifangListResponse;
import com.melrevik.dailymenu.ui.dialog.ExitEditDialog;
import com.melrevik.dailymenu.ui.dialog.SelectDaDialog;
import com.melrevik.dailymenu.utils.GlideUtil;
import com.melrevik.dailymenu.utils.GlobalUtil;
import com.melrevik.dailymenu.utils.ImgUtil;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import picturecrop.UCrop;
import picturecrop.view.PictureCropActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SifangEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key: start(Context, ResultsBean) writes the bean under it and onCreate reads it
     * back with getParcelableExtra, so the bean travels as a Parcelable.
     */
    private static final String SIFANGLISTRESPONSE = "SIFANGLISTRESPONSE";
    /**
     * Null means create mode and non-null means edit mode; this choice picks addSifang or
     * editSifang on post, and which comparison the back check makes.
     */
    private SifangListResponse.ResultsBean srBean;

    /**
     * Create-mode entry point; no extra is added, so srBean stays null in onCreate.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SifangEditActivity.class);
        context.startActivity(starter);
    }

    /**
     * Edit-mode entry point; the bean's id, name, image, cuisine and flavor prefill the form.
     */
    public static void start(Context context, SifangListResponse.ResultsBean srBean) {
        Intent starter = new Intent(context, SifangEditActivity.class);
        starter.putExtra(SIFANGLISTRESPONSE, srBean);
        context.startActivity(starter);
    }

    private ImageView back, star_pic, channel_add, type_add;
    private EditText edit_channel, edit_name, edit_type;
    private TextView post_wangt, channel_name, type_name;
    /**
     * Local path of the latest cropped image; it stays empty until handleCropResult resolves one,
     * and both upload methods check it to decide whether to attach a photo.
     */
    String mImgPath = "";
    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * this code.
     */
    private static final int IMG_CHOOSE_PIC_PERMISSION = 0x1041;
    /**
     * Request code for the Matisse picker; onActivityResult matches it to start cropping.
     */
    private static final int REQUEST_CODE_CHOOSE = 33;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sifangedit);
        srBean = getIntent().getParcelableExtra(SIFANGLISTRESPONSE);
        initView();
        if (srBean != null) {
            edit_name.setText(srBean.getName());
            // Puts the cursor after the prefilled name; this assumes getName() is non-null, since
            // length() is called on it.
            edit_name.setSelection(srBean.getName().length());
            GlideUtil.glideLoadImgDefRadius(this, srBean.getImage(), star_pic);
            // In edit mode the chosen values appear as labels, and the edit fields are set
            // INVISIBLE, so they keep their layout space.
            type_name.setVisibility(View.VISIBLE);
            edit_type.setVisibility(View.INVISIBLE);
            channel_name.setVisibility(View.VISIBLE);
            edit_channel.setVisibility(View.INVISIBLE);
            // Prefilling cChannel and cType lets a post pass validation without reopening the
            // dialogs, and gives the back check its starting values.
            cChannel = srBean.getCuisine();
            cType = srBean.getFlavor();
            type_name.setText(cType);
            channel_name.setText(cChannel);
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        star_pic = findViewById(R.id.star_pic);
        edit_channel = findViewById(R.id.edit_channel);
        edit_name = findViewById(R.id.edit_name);
        edit_type = findViewById(R.id.edit_type);
        post_wangt = findViewById(R.id.post_wangt);
        channel_add = findViewById(R.id.channel_add);
        type_add = findViewById(R.id.type_add);
        channel_name = findViewById(R.id.channel_name);
        type_name = findViewById(R.id.type_name);

        // All five clickable views share onClick, which dispatches on the view id.
        channel_add.setOnClickListener(this);
        type_add.setOnClickListener(this);
        back.setOnClickListener(this);
        star_pic.setOnClickListener(this);
        post_wangt.setOnClickListener(this);
    }

    private void openImageChoose() {
        // The picker allows one image plus a camera capture, which is written through the given
        // FileProvider authority; the chosen Uri comes back to onActivityResult under
        // REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula)//自定义主题 R.style.Matisse_Dracula
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.melrevik.dailymenu.fileProvider", "img"))
                .imageEngine(new GlideEngine())
                .countable(true)
                .maxSelectable(1)
                .autoHideToolbarOnSingleTap(true)
                .thumbnailScale(0.85f)
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Output file of the most recent crop, set each time startCropActivity runs.
     */
    private Uri mDestinationUri;

    //开始裁剪图片
    private void startCropActivity(Uri uri) {
        //裁剪后保存到文件中
        mDestinationUri = Uri.fromFile(new File(getCacheDir(), "crop"
                + System.currentTimeMillis() + "Image.jpeg"));
        // The cache-dir file name includes the current time in milliseconds, so each crop writes a
        // new file; the 1:1 ratio makes the result square, and it returns under
        // UCrop.REQUEST_CROP.
        UCrop uCrop = UCrop.of(uri, mDestinationUri).withTargetActivity(PictureCropActivity.class).
                        withAspectRatio(1f, 1f);
        uCrop.start(this);
    }

    //获取裁剪后的结果
    private void handleCropResult(Intent result) {

        // Reads the output Uri that the crop screen put into the result intent; null means no
        // cropped file was produced.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // The upload methods build a File from this path. If it stays empty, addSifang posts
            // without an image.
            mImgPath = GlobalUtil.getPath(this, resultUri);
            // The preview is reloaded only when the Uri resolved to a non-empty path.
            if (!TextUtils.isEmpty(mImgPath)) {
                GlideUtil.glideLoadImgDefRadius(this, mImgPath, star_pic);
            }
        } else {
            // Shown when the crop result carries no output Uri.
            ToastUtil.show(this, "无法剪切选择图片");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, such as from an interrupted request, is skipped.
        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == IMG_CHOOSE_PIC_PERMISSION) {
                // Both indexes are read because onClick requests exactly two permissions, read
                // first and write second; the picker opens only if both are granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openImageChoose();
                } else {
                    ToastUtil.show(this, "请先授予权限");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK, such as a cancelled picker, are ignored without a message, but
        // for the crop screen's error result.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                // maxSelectable(1) limits the picker to one image, so only the first Uri is used.
                if (Matisse.obtainResult(data) != null && Matisse.obtainResult(data).size() > 0) {
                    Uri uri = Matisse.obtainResult(data).get(0);
                    if (uri != null) {
                        startCropActivity(uri);
                    } else {
                        ToastUtil.show(this, "无法剪切选择图片");
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // A returned crop; its data goes to handleCropResult.
                if (data != null) {
                    LogUtil.d("裁剪头像图片");
                    handleCropResult(data);
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // The crop screen's error only shows the crop-error toast.
            ToastUtil.show(this, "裁剪出错，请重新拍照");
        }
    }

    /**
     * Create request: with no cropped image the text-only addSifang overload is used, otherwise
     * the overload that takes an image part.
     */
    private void addSifang(String sname, String cuisine, String flavor) {
        Call<ResponseBody> call;
        if (TextUtils.isEmpty(mImgPath)) {
            call = APIUtil.getApi(BaseApplication.getInstance().getModel().getToken())
                    .addSifang(sname, cuisine, flavor);
        } else {
            //压缩图片再上传
            //获取压缩后存放的文件
            File file = new File(mImgPath);
            // The compressed copy, not the cropped original, is wrapped as the image body.
            File f = ImgUtil.compressFile(this, file);
            RequestBody requestFile =
                    MultipartBody.create(MediaType.parse("image/*"), f);
            //上传图片&&新建私房菜
            call = APIUtil.getApi(BaseApplication.getInstance().getModel().getToken())
                    .addSifang(sname, cuisine, flavor, requestFile);
        }
        // Success needs an HTTP success, a body, and code 200 in the JSON. Success posts
        // UpdateSifangListEvent and closes the screen. Any other code shows the server's msg. An
        // HTTP error or an empty body shows nothing. A read error and onFailure show the
        // throwable's message.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String data;
                    try {
                        data = response.body().string();
                        // The body is read as a string and parsed into BaseResponse, so only its
                        // code and msg are used.
                        BaseResponse br = new Gson().fromJson(data, BaseResponse.class);
                        if (br.getCode() == 200) {
                            // Notifies any EventBus subscribers so a dish list can reload before
                            // this screen closes.
                            EventBus.getDefault().post(new UpdateSifangListEvent());
                            finish();
                        } else {
                            ToastUtil.show(SifangEditActivity.this, br.getMsg());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.show(SifangEditActivity.this, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.show(SifangEditActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Edit request for entry sId; it always sends the current name, cuisine and flavor together
     * with the optional photo.
     */
    private void editSifang(int sId, String sname, String cuisine, String flavor) {
        // Without a new photo the image part stays null, and Retrofit then sends no image part.
        RequestBody requestFile = null;
        if (!TextUtils.isEmpty(mImgPath)) {
            //压缩图片再上传
            //获取压缩后存放的文件
            File file = new File(mImgPath);
            // Same compression step as addSifang, so edited and new photos are uploaded the same
            // way.
            File f = ImgUtil.compressFile(this, file);
            requestFile = MultipartBody.create(MediaType.parse("image/*"), f);
        }
        //上传图片&&修改私房菜
        Call<ResponseBody> call1 = APIUtil.getApi(BaseApplication.getInstance().getModel().getToken())
                .editSifang(sId, sname, cuisine, flavor, requestFile);
        // Same response handling as addSifang: code 200 posts the event and finishes, any other
        // code shows msg.
        call1.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {

                    String data;
                    try {
                        data = response.body().string();
                        BaseResponse br = new Gson().fromJson(data, BaseResponse.class);
                        if (br.getCode() == 200) {
                            EventBus.getDefault().post(new UpdateSifangListEvent());
                            finish();
                        } else {
                            ToastUtil.show(SifangEditActivity.this, br.getMsg());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.show(SifangEditActivity.this, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.show(SifangEditActivity.this, t.getMessage());
            }
        });
    }


    @Override
    public void onClick(View view) {
        // The order of this array matters: onRequestPermissionsResult reads index 0 as read and
        // index 1 as write.
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        switch (view.getId()) {
            case R.id.post_wangt:
                // Checks run in the order name, cuisine, flavor, and only the first missing
                // field's toast is shown; the photo is optional.
                if (TextUtils.isEmpty(edit_name.getText().toString())) {
                    ToastUtil.show(this, "请先填写菜名");
                } else if (TextUtils.isEmpty(cChannel)) {
                    ToastUtil.show(this, "请先选择菜系");
                } else if (TextUtils.isEmpty(cType)) {
                    ToastUtil.show(this, "请先选择口味");
                } else {
                    if (srBean == null)
                        addSifang(edit_name.getText().toString(), cChannel, cType);
                    else
                        editSifang(srBean.getId(), edit_name.getText().toString(), cChannel, cType);
                }
                break;
            case R.id.star_pic:
                // Utils.isFastClick debounces repeated taps so the picker does not open twice.
                if (Utils.isFastClick()) {
                    return;
                }
                // When both permissions are already held the picker opens at once; otherwise the
                // request result decides in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    openImageChoose();
                } else {
                    ActivityCompat.requestPermissions(this, permission,
                            IMG_CHOOSE_PIC_PERMISSION);
                }
                break;
            case R.id.channel_add:
                // The anonymous subclass receives the picked text in onClickNoOK; an empty pick
                // still clears cChannel but leaves the label unchanged, so a later post asks for
                // the cuisine again.
                SelectDaDialog channelDalog = new SelectDaDialog(this, 0) {
                    @Override
                    public void onClickNoOK(String str) {
                        cChannel = str;
                        if (!TextUtils.isEmpty(cChannel)) {
                            channel_name.setVisibility(View.VISIBLE);
                            edit_channel.setVisibility(View.INVISIBLE);
                            channel_name.setText(cChannel);
                        }
                    }
                };
                channelDalog.show();
                break;
            case R.id.type_add:
                // Same flow as the cuisine dialog with mode 1, storing the pick in cType and
                // showing it in type_name.
                SelectDaDialog typeDalog = new SelectDaDialog(this, 1) {
                    @Override
                    public void onClickNoOK(String str) {
                        cType = str;
                        if (!TextUtils.isEmpty(cType)) {
                            type_name.setVisibility(View.VISIBLE);
                            edit_type.setVisibility(View.INVISIBLE);
                            type_name.setText(cType);
                        }
                    }
                };
                typeDalog.show();
                break;
            case R.id.back:
                //弹出是否退出编辑
                if (srBean == null) {
                    // In create mode the screen closes at once only when name, flavor and cuisine
                    // are all empty; a picked photo alone does not trigger the confirmation.
                    if (TextUtils.isEmpty(cType) && TextUtils.isEmpty(cChannel) && TextUtils.isEmpty(edit_name.getText().toString()))
                        finish();
                    else {
                        // Confirming in the dialog (onClickNoOK) closes the screen without saving.
                        ExitEditDialog exitEditDialog = new ExitEditDialog(this, "编辑的菜单还未完成，\n是否退出") {
                            @Override
                            public void onClickNoOK() {
                                finish();
                            }
                        };
                        exitEditDialog.show();
                    }
                } else {//修改菜单
                    // In edit mode each current value is compared with the bean; for example,
                    // renaming the dish from its saved name opens the dialog, while a new photo
                    // alone does not.
                    if (cType.equals(srBean.getFlavor()) && cChannel.equals(srBean.getCuisine())
                            && edit_name.getText().toString().equals(srBean.getName()))
                        finish();
                    else {
                        ExitEditDialog exitEditDialog = new ExitEditDialog(this, "编辑的菜单还未完成，\n是否退出") {
                            @Override
                            public void onClickNoOK() {
                                finish();
                            }
                        };
                        exitEditDialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }


    //菜系
    private String cChannel;

    //口味
    private String cType;

    @Override
    public void onBackPressed() {
        // Routes the system back key through the back button's click handler, so it gets the same
        // unsaved-changes check.
        back.callOnClick();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
