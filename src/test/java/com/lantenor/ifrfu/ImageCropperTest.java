/*
 * Robolectric tests for ImageCropper's gallery and camera flows, started through its static calls.
 * Each test answers the permission prompt and the launched picker or camera through AppActivity.
 * It then checks the PNG saved in the CropImage folder under the cache path, and the Lua bridge
 * calls, which are observed as messages logged under the Cocos2dxLuaJavaBridge tag.
 */
package com.lantenor.ifrfu;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageCropperTest {
    private AppActivity activity;

    @Before
    public void startApp() {
        // Each test gets a fresh AppActivity, whose onCreate initialises ImageCropper with it, so
        // the static calls have an activity to work from.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Writes a real 4 by 4 PNG so the cropper has a decodable image to read.
     */
    private File png() throws Exception {
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private List<String> luaCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * Saved results land in CropImage under ImageCropper.getCachePath, named exactly as passed to
     * openPhoto or openCamera.
     */
    private File saved(String name) {
        return new File(ImageCropper.getCachePath(activity) + "/CropImage/" + name);
    }

    private void assertSavedAndHandedToLua(String name, int luaFunctionId) throws Exception {
        String path = saved(name).getPath();
        // ImageIO.read returns null for data it can't decode, so this confirms a real image was
        // written.
        assertNotNull(ImageIO.read(new File(path)));
        // Expects exactly two bridge calls, in order: the Lua function receives the saved path,
        // then it is released. Any extra call fails the comparison.
        assertEquals(Arrays.asList("callLuaFunctionWithString " + luaFunctionId + " " + path,
                "releaseLuaFunction " + luaFunctionId), luaCalls());
    }

    private IntentForResult pick() {
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        return pick;
    }

    @Test
    public void galleryAsksPicksSavesAndCallsLua() throws Exception {
        // Without storage permission, the call first requests READ_EXTERNAL_STORAGE under request
        // code 2; the picker opens only after the grant.
        ImageCropper.openPhoto("photo.png", 0, 100, 100, 7);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The activity's callback relays the grant to ImageCropper, which then starts the
        // ACTION_PICK intent.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        shadowOf(activity).receiveResult(pick().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        assertSavedAndHandedToLua("photo.png", 7);
    }

    @Test
    public void galleryWithoutLuaFunctionOrCancelledCallsNoLua() throws Exception {
        // Granting in advance skips the prompt, so the picker opens straight away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A Lua function id of -1 still saves the image but makes no bridge call.
        ImageCropper.openPhoto("quiet.png", 0, 100, 100, -1);
        shadowOf(activity).receiveResult(pick().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        assertTrue(saved("quiet.png").exists());
        ImageCropper.openPhoto("cancelled.png", 0, 100, 100, 8);
        // Cancelling the picker saves nothing and calls no Lua, not even a release for id 8.
        shadowOf(activity).receiveResult(pick().intent, Activity.RESULT_CANCELED, null);
        assertFalse(saved("cancelled.png").exists());
        assertEquals(new ArrayList<String>(), luaCalls());
    }

    @Test
    public void cameraAsksBothInOneRequestCapturesSavesAndCallsLua() throws Exception {
        // The camera needs WRITE_EXTERNAL_STORAGE and CAMERA together, in one request with code 1.
        ImageCropper.openCamera("camera.png", 0, 100, 100, 9);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                request.requestedPermissions);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture writes to the EXTRA_OUTPUT Uri, so PNG content is registered there before
        // RESULT_OK is reported with no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity.getContentResolver()).registerInputStream(output, new FileInputStream(png()));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertSavedAndHandedToLua("camera.png", 9);
    }

    @Test
    public void cameraBeforeSdk29CapturesThroughTheFileProviderThenCrops() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // SDK_INT is forced to 28 to take the pre-29 path; the finally block resets it to 35 so
        // later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // With 1 as the second argument, a crop request follows the capture instead of a
            // direct save.
            ImageCropper.openCamera("old.png", 1, 100, 100, 11);
            IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
            Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The regex strips the last path segment, so only the provider authority and the
            // /camera/ prefix are compared.
            assertEquals("content://com.lantenor.ifrfu.provider/camera/", output.toString().replaceAll("[^/]*$", ""));
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
            IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
            // The crop receives the same content Uri, with read permission granted so the crop
            // activity can open it.
            assertEquals(output, crop.intent.getData());
            assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void cameraWithOnePermissionDeniedDoesNotOpen() {
        ImageCropper.openCamera("denied.png", 0, 100, 100, 10);
        activity.onRequestPermissionsResult(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
