/*
 * Lets a Cocos2d-x Lua script pick a gallery image or take a camera photo, crop it, save it under
 * the app's cache directory and receive that file path through a Lua function. openPhoto and
 * openCamera store the request in static fields, then either launch the picker or camera or ask
 * for permissions. The hosting activity must call init first and forward
 * onRequestPermissionsResult and onActivityResult to the singleton. A picked or captured image
 * goes to startPhotoZoom, which either starts a system crop activity answering with PHOTORESOULT
 * or, from Android Q, saves the image at once. In both cases the path savePath/img_name is passed
 * to the Lua function on the GL thread, and the function is then released.
 */
package com.lantenor.ifrfu;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ImageCropper
{
    public static final int NONE = 0;  
    /**
     * PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT are the request codes passed to
     * startActivityForResult, and onActivityResult tells the three results apart by them.
     */
    public static final int PHOTOHRAPH = 1; // 拍照  
    public static final int PHOTOZOOM = 2; // 缩放  
    public static final int PHOTORESOULT = 3; // 结果  
    public static final String IMAGE_UNSPECIFIED = "image/*"; 

    private static String photoName = "";

    private static String TAG = "ImageCrop";

    /**
     * imag_file, savePath and imgUri are shared between calls; imgUri first holds the camera's
     * output target and is then replaced in startPhotoZoom by the crop output file, which the
     * PHOTORESOULT branch reads back.
     */
    private static File imag_file;
    private static String savePath;
    private static Uri imgUri;
    /**
     * Request parameters written by openPhoto and openCamera and read later by the result
     * handlers; a luaFunctionId of -1 means no Lua callback is made.
     */
    public static String img_name = "";
    public static int cwidth = 100;
    public static int cheight = 100;
    public static int clipType = 0;
    public static int luaFunctionId = 0;

    /**
     * Static, so every instance and every static method share the activity given to init.
     */
    private static Activity activity;
    private static ImageCropper instance;

    /**
     * Created lazily on first call and reused afterwards.
     */
    public static ImageCropper getInstance() {
        if (instance == null) {
            instance = new ImageCropper();
        }
        return instance;
    }

    public void init(Activity p_activity) {
        activity = p_activity;
    }

    /**
     * Picks the external cache directory when external storage is mounted or built in, otherwise
     * the internal cache directory.
     */
    public static String getCachePath(Context context) {
        String cachePath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * savePath becomes <cache>/CropImage. If READ_EXTERNAL_STORAGE is missing it is requested
     * under code 2, and choosePhoto then runs from onRequestPermissionsResult instead of here.
     */
    public static void openPhoto(String img_name, int clipType, int width, int height, int luaFunc) {

        savePath = getCachePath(activity) + "/CropImage";
        ImageCropper.img_name = img_name;
        ImageCropper.cwidth = width;
        ImageCropper.cheight = height;
        ImageCropper.clipType = clipType;
        ImageCropper.luaFunctionId = luaFunc;
        Log.e(TAG, "width = " + cheight);
        Log.e(TAG, "height = " + cwidth);
        Log.e(TAG, "functionId = "+ luaFunc);
        Log.e(TAG, "img_name = " + ImageCropper.img_name);
        Log.e(TAG, "clipType = " + ImageCropper.clipType);
        int permission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    2
            );
        }else{
            choosePhoto();
        }
    }


    /**
     * Opens the system picker over external images; the chosen URI comes back in onActivityResult
     * under PHOTOZOOM.
     */
    public static  void   choosePhoto()
    {
        // 从系统相册中选择图片
        Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
        activity.startActivityForResult(intent, PHOTOZOOM);
    }

    /**
     * Stores the same request fields as openPhoto; they decide the crop size and the name of the
     * saved file after capture.
     */
    public static void openCamera(String img_name, int clipType, int width, int height, int luaFunc) {

        savePath = getCachePath(activity) + "/CropImage";
        ImageCropper.img_name = img_name;
        ImageCropper.cwidth = width;
        ImageCropper.cheight = height;
        ImageCropper.clipType = clipType;
        ImageCropper.luaFunctionId = luaFunc;
        Log.e(TAG, "width = " + cheight);
        Log.e(TAG, "height = " + cwidth);
        Log.e(TAG, "functionId = "+ luaFunc);
        Log.e(TAG, "img_name = " + ImageCropper.img_name);
        Log.e(TAG, "clipType = " + ImageCropper.clipType);
        int permission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);
        // Both permissions are requested in one request under code 1 when either one is missing.
        // Only when both are granted does takePhoto run at once.
        if ((permission != PackageManager.PERMISSION_GRANTED) || (permission2 != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    1
            );
        }else{
            takePhoto();
        }
    }

    /**
     * Below SDK 24 the camera writes straight to savePath/img_name, which later becomes the crop
     * source.
     */
    public static  void  takePhoto()
    {
        //用于保存调用相机拍照后所生成的文件
        File path = new File(savePath);
        if (!path.exists()) {
            // 创建父文件夹
            path.mkdirs();
        }

        photoName = img_name;
        // imgUri is kept in the static field so the PHOTOHRAPH branch of onActivityResult can hand
        // the capture to startPhotoZoom.
        imgUri = Uri.fromFile(new File(savePath, photoName));
        // From SDK 24 a file URI may not leave the app: SDK 24 to 28 write through the FileProvider
        // declared in the manifest, and from SDK 29 the output goes to a new MediaStore entry.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imgUri = getPhotoUri();
        }
        // 跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        activity.startActivityForResult(intent, PHOTOHRAPH);
    }

    public static Uri getPhotoUri() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getUriAboveAndroidQ();
        }
        return getUriBelowAndroidQ();
    }
    /**
     * Inserts a new MediaStore image row under DCIM/Pictures named by the current time in
     * milliseconds, and returns its content URI as the camera's output target.
     */
    private static Uri getUriAboveAndroidQ() {
        // 首先创建文件
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "/IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Pictures");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    private static Uri getUriBelowAndroidQ() {
        // 首先创建文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".provider"; FileProvider throws if no
            // provider with that authority covers the file's directory.
            return FileProvider.getUriForFile(activity, activity.getPackageName()+".provider", getFilePath());
        } else {
            return Uri.fromFile(getFilePath());
        }
    }
    private static File getFilePath() {
        // Builds <external storage>/DCIM/CATCH/<millis>.jpg, creating the directory first through
        // checkDirPath.
        File file = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/DCIM/CATCH/"), System.currentTimeMillis() + ".jpg");
        return file;
    }

    /**
     * 检测目录路径，无效时的处理方法
     * @param dirPath （new File(path)）
     * @return：Empty,用于文件名部分
     */
    private static String checkDirPath(String dirPath) {
        // Null or empty input returns "" and creates nothing; otherwise missing directories are
        // created and the path is returned unchanged.
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * 检查权限后的回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "requestCode" + requestCode);
        // Code 2 runs choosePhoto whatever grantResults contain, while code 1 takes a photo only
        // when exactly two results are both granted.
        switch (requestCode) {
            case 2:
                choosePhoto();
                break;
            case 1:
                //如果有2个权限需要检查
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED &&grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    takePhoto();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 对于其它功能的调用，如拍照或图库，需要使用本方法将处理结果再回调给本类
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick, capture or crop does nothing here, so the Lua function is neither
        // called nor released.
        if(resultCode != Activity.RESULT_CANCELED)
        {
            // The camera has written its picture to the imgUri set in takePhoto, which is now
            // cropped.
            if (requestCode == PHOTOHRAPH)
            {
                // 照片的原始资源地址
                if (imgUri == null) {
                    Log.e(TAG, "PHOTOHRAPH imgUri is null");
                    return;
                }
                
                startPhotoZoom(imgUri);
            }
            // The picker's result carries the chosen image's URI in data.getData().
            if (requestCode == PHOTOZOOM)
            {
                if (data == null) {
                    Log.e(TAG, "data is null");
                    return;
                }
                if (data.getData() == null) {
                    Log.e(TAG, "data.getData() is null");
                    return;
                }
                startPhotoZoom(data.getData());
            }

            // 读取裁剪后的图片
            if (requestCode == PHOTORESOULT)
            {
                // imgUri now points at savePath/img_name, the file the crop activity wrote; it is
                // decoded and written back to the same path as PNG.
                Bitmap bitmap = decodeUriAsBitmap(imgUri);
                if (bitmap == null) {
                    Log.e(TAG, "bitmap is null");
                }else {
                    //saveMyBitmap函数是供用户保存bitmap用的
                    saveMyBitmap(savePath + "/" + img_name, bitmap);
                }

                // The Runnable reads the static fields when it runs on the GL thread, and the Lua
                // function is released right after the call, so that id cannot be called again.
                if (ImageCropper.luaFunctionId != -1) {
                    SdkConfig.appContext.runOnGLThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "luaFunctionId = "+ ImageCropper.luaFunctionId);
                                    String filePath = savePath + "/" + img_name;
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(ImageCropper.luaFunctionId, filePath);
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(ImageCropper.luaFunctionId);
                                }
                            });
                }
            }
        }
    }


    /**将bitmap数据保持到图片文件**/
    public String saveMyBitmap(String bitName, Bitmap mBitmap) {
        // Creates only the last level of savePath, then writes the bitmap as PNG; PNG ignores the
        // quality value 100. Failures are printed and swallowed, and bitName is returned either
        // way.
        File dir = new File(savePath);
        if (!dir.exists()) {
            //创建此路径
            dir.mkdir();
        }
        File f = new File(bitName);
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitName;
    }

    /** * 对相应图片进行裁切 * @param uri
     * urd为源地址 */
    public void startPhotoZoom(Uri uri)
    {
        // A null source finishes the host activity rather than reporting back to Lua.
        if (uri == null)
        {
            activity.finish();
            return;
        }
        // 实例化保存图片框。
        photoName = img_name;
        imag_file = new File(savePath, photoName);
        imgUri = Uri.fromFile(imag_file);


        //用于保存调用相机拍照后所生成的文件
        File path = new File(savePath);
        if (!path.exists()) {
            // 创建父文件夹
            path.mkdirs();
        }

        // From Android Q no crop activity is started: the source image is decoded and saved
        // directly, so clipType, cwidth and cheight have no effect, and Lua is called back the
        // same way as for PHOTORESOULT.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Bitmap bitmap = decodeUriAsBitmap(uri);
            if (bitmap == null) {
                Log.e(TAG, "bitmap is null");
            }else {
                //saveMyBitmap函数是供用户保存bitmap用的
                saveMyBitmap(savePath + "/" + img_name, bitmap);
            }
            if (ImageCropper.luaFunctionId != -1) {
                SdkConfig.appContext.runOnGLThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "luaFunctionId = "+ ImageCropper.luaFunctionId);
                                String filePath = savePath + "/" + img_name;
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(ImageCropper.luaFunctionId, filePath);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(ImageCropper.luaFunctionId);
                            }
                        });
            }
        }else {
            // The system crop action reads the source URI and writes its result to imgUri;
            // FLAG_GRANT_READ_URI_PERMISSION lets it open a FileProvider or MediaStore source.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");

            // clipType 0 fixes a 16:9 frame at 800 by 450 (both 50 times the ratio); any other
            // value passes the caller's width and height with no aspect extras.
            if (clipType == 0) {
                // aspectX aspectY 是宽高的比例，outputX，outputY，是裁剪图片的宽高
                intent.putExtra("aspectX", 16);
                intent.putExtra("aspectY", 9);
                intent.putExtra("outputX", 800);
                intent.putExtra("outputY", 450);
            } else { // 使用调用方传入的宽高
                intent.putExtra("outputX", cwidth);
                intent.putExtra("outputY", cheight);
            }
            intent.putExtra("return-data", false);// 此处传递false时才写数据到指定的imgUri路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            activity.startActivityForResult(intent, PHOTORESOULT);
        }
    }

    /**
     * Returns null when the stream cannot be opened or decoded; try-with-resources closes the
     * stream on every path.
     */
    private Bitmap decodeUriAsBitmap(Uri uri){
        Log.e(TAG, "decodeUriAsBitmap");
        Bitmap bitmap = null;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 50;
            //先以50%质量压缩到 baos，超过100KB时逐步降低质量
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Starting at quality 50, each pass over 100 KB lowers it by 5 (45, 40, ... 5), and
            // the loop stops at 5 even if the output is still larger, so it runs at most nine
            // extra compressions.
            while (baos.toByteArray().length > 100*1024) {
                baos.reset();
                quality -= 5;
                quality = quality <=5?5:quality;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                if( quality == 5)
                    break;
            }

            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
