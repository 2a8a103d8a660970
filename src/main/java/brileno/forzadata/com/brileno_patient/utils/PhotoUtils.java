/*
 * Gets a picture from the camera or the gallery, hands it to ClipPictureActivity for cropping, and
 * offers the bitmap steps around it: rotating by EXIF, compressing, scaling while decoding,
 * turning into bytes and saving. The flow runs through the caller's onActivityResult: getPhoto
 * starts the camera or gallery under the caller's request codes, then the caller passes the camera
 * file's path to onPhotoFromCamera or the gallery result to onPhotoFromPick, and both open the
 * crop screen under cropReq.
 */
package brileno.forzadata.com.brileno_patient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import brileno.forzadata.com.brileno_patient.ui.ClipPictureActivity;

/**
 * 拍照、相册选图、裁剪与图片处理
 */
public class PhotoUtils {

    /**
     * Names differ only by the second, so two names made within the same second are equal, and a
     * later file written under such a name in the same folder replaces the earlier one.
     */
    public static String getPhotoFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }

    /**
     * Asks camera or gallery. The camera writes the photo into out and answers cameraReq; the
     * gallery answers galleryReq with the picked picture's Uri as the result data.
     */
    public static void getPhoto(final Activity aty, final int cameraReq, final int galleryReq, final File out) {
        new AlertDialog.Builder(aty).setTitle("选择图片")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the chosen item: 0 is 拍照, and any other index
                        // opens the gallery.
                        if (which == 0) {
                            out.getParentFile().mkdirs();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
                            aty.startActivityForResult(intent, cameraReq);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            aty.startActivityForResult(intent, galleryReq);
                        }
                    }
                }).show();
    }

    /**
     * Opens the crop screen on the camera photo; it answers cropReq with extra "path".
     */
    public static void onPhotoFromCamera(Activity aty, int cropReq, String path) {
        Intent intent = new Intent(aty, ClipPictureActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("code", cropReq);
        // cropReq goes both into the "code" extra and into the request code, so the crop screen
        // receives the code it was opened under.
        aty.startActivityForResult(intent, cropReq);
    }

    /**
     * Opens the crop screen on the picked picture. When the picture has no readable file path,
     * its content is first copied into a file of the app's cache.
     */
    public static void onPhotoFromPick(Activity aty, int cropReq, String path, Intent data) {
        // A copy is needed when there is no path or no file at that path; data must then be the
        // gallery result whose getData is the picked Uri.
        if (path == null || !new File(path).exists()) {
            File copy = new File(aty.getCacheDir(), getPhotoFileName());
            try {
                InputStream in = aty.getContentResolver().openInputStream(data.getData());
                OutputStream os = new FileOutputStream(copy);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
                in.close();
                os.close();
                // path changes only after the whole copy has been written; on an IOException it
                // keeps the value it came in with.
                path = copy.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        onPhotoFromCamera(aty, cropReq, path);
    }

    /**
     * The file path behind a file: or media content: Uri, null when it has none.
     */
    public static String getRealPathFromURI(Context ctx, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // Only the first row is read; a null cursor or an empty result leaves path null.
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * The rotation (0, 90, 180 or 270) the photo's EXIF data asks for.
     */
    public static int readPictureDegree(String path) {
        try {
            // A photo without an orientation tag reads as ORIENTATION_NORMAL; any orientation
            // other than the three rotations, and an unreadable file, fall through to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Angle 0 hands back the same bitmap; any other angle makes a new one, with width and
        // height swapped for 90 and 270, so 4000x3000 becomes 3000x4000.
        if (angle == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap decodeUriAsBitmap(Context ctx, Uri uri) {
        try {
            return BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lowers the JPEG quality until the picture fits in 100 KB (or the quality reaches 10).
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Example: a picture of 300 KB at quality 100 is encoded again at 90, 80 and so on,
        // stopping at the first result of at most 102400 bytes; at most ten encodings are made,
        // and the last one, at quality 10, is kept even if it is still larger.
        while (baos.size() > 100 * 1024 && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The decoded bitmap has the same width and height as image; only the JPEG losses of the
        // chosen quality remain in its pixels.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    /**
     * Decodes the file scaled down by the largest power of two that keeps it at least width x
     * height.
     */
    public static Bitmap getLocalImage(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Example: a 4000x3000 file asked for at 800x600 tries sample 2 (2000x1500) and 4
        // (1000x750), rejects 8 (500x375 is too small), and decodes at sample 4 to 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Writes the bitmap as PNG to path, creating its folder.
     */
    public static void savePhotoToSDCard(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream os = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 is ignored; a failed write is only printed, and
            // the caller is not told.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
