/*
 * Static helpers that shrink, crop, scale and overlay Android bitmaps and write encoded bytes to
 * files. The size-capped encoders first binary-search the compression quality. When quality alone
 * cannot reach the byte limit, they binary-search a scaled width instead. The file writers pass
 * those byte arrays to writeToFile. The crop, zoom and thumbnail helpers return bitmaps made by
 * Bitmap.createBitmap or createScaledBitmap, and createVideoThumb chains the 30K encoder,
 * zoomImage and a centered overlay. No state is kept between calls, since every field is a
 * constant.
 */
package com.ixvebex.android.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.tencent.mm.sdk.platformtools.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    static final String TAG = "BitmapUtil";

    /**
     * Lowest quality bound for the 100K quality search, and the fixed quality used while that path
     * searches widths. The 30K search sets its lower bound at this plus 64, which is 94.
     */
    static final int MIN_OPITONS_VALUE = 30;

    // 图片大小上限，100K
    static final int MAX_PICTURE_SIZE = 100 * 1024;

    /**
     * Steering target for both searches in compressBmpBelow30K: a result above 28K lowers the
     * upper bound, while any result of 31K or less is accepted.
     */
    static final int PICTURE_SIZE_30 = 28 * 1024;

    /**
     * Byte cap that compressBmpToFile300k passes to compressBmpBelow.
     */
    static final int PICTURE_SIZE_SHARE = 300 * 1024;

    // 压缩控制的上限允许5K的误差
    static final int MAX_ALLOW_RANGE = 5 * 1024;

    // 压缩到宽度只剩100px的时候，为了清晰度，应该停止压缩
    static final int MIN_PICTURE_WIDTH = 100;

    // 允许改变的宽度误差（5个像素）
    static final int MAX_WIDTH_ALLOW_RANGE = 5;


    /**
     * 将bitmap压缩到100K以下
     * 
     * @param bmp
     * @return 压缩完成后图片数据
     */
    public static byte[] compressBmpBelow100K (Bitmap bmp)
    {
        // JPEG is the default format for the 100K path.
        return compressBmpBelow100K(bmp, CompressFormat.JPEG);
    }

    public static byte[] compressBmpBelow100K (Bitmap bmp, CompressFormat cf)
    {
        return compressBmpBelow(bmp, cf, MAX_PICTURE_SIZE);
    }

    /**
     * Returns encoded bytes aimed at no more than maxSize plus MAX_ALLOW_RANGE. Quality is
     * bisected between 30 and 100 first. Only if even the lowest quality tried is too large does
     * it bisect the width at quality 30, scaling copies of the input. The caller's bitmap is never
     * recycled here, and the returned bytes are those of the last pass made.
     */
    public static byte[] compressBmpBelow (Bitmap bmp, CompressFormat cf, int maxSize)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        int length = 0;
        int ol = MIN_OPITONS_VALUE;
        int or = options;

        // Bisection over ol..or. Starting from 30 and 100, the qualities tried are 65, 47, 38, 34,
        // 32 and 31, stopping at the first that fits. Because or narrows to each quality that is
        // too large, 30 itself is never tried here.
        while ((or - ol) > 1)
        {
            options = (ol + or) / 2;
            // Reset so each attempt measures only its own output instead of appending to the
            // previous one.
            baos.reset();
            bmp.compress(cf, options, baos);
            length = baos.toByteArray().length;

            Log.d(TAG, "options: %d, length: %d", options, length / 1024);

            // Anything up to the limit plus the 5K slack is accepted, and no tighter fit is sought
            // once this holds.
            if (length <= maxSize + MAX_ALLOW_RANGE)
            {
                break;
            }

            if (length > maxSize)
            {
                or = options;
                continue;
            }
            else
            {
                ol = options;
                continue;
            }
        }

        // Quality alone did not bring the size under the limit plus slack, so the image is shrunk
        // instead.
        if (length > maxSize + MAX_ALLOW_RANGE)
        {
            int width1 = MIN_PICTURE_WIDTH;
            // The upper bound is twice the width minus 100, so the first midpoint is the original
            // width. For width 1000 the bounds are 100 and 1900 and the first try is 1000, which
            // compresses the unscaled input at quality 30.
            int width2 = bmp.getWidth() * 2 - width1;
            int width = bmp.getWidth();
            int originWidth = width;
            final Bitmap srcBmp = bmp;

            while ((width2 - width1) > 1)
            {
                width = (width1 + width2) / 2;
                // Height keeps the aspect ratio using integer math. For example, a 1000x750 source
                // at width 550 gives height 412.
                int height = srcBmp.getHeight() * width / originWidth;

                // The previous pass's scaled copy is freed before the next one is made; srcBmp
                // belongs to the caller and is left alone.
                if (bmp != srcBmp)
                {
                    bmp.recycle();
                }
                bmp = srcBmp;
                // each pass scales from the input bitmap, not from the last scaled copy
                if (width != originWidth)
                {
                    bmp = Bitmap.createScaledBitmap(srcBmp, width, height, true);
                }

                baos.reset();
                // Every width pass encodes at the minimum quality, because the quality range was
                // already used up above.
                bmp.compress(cf, MIN_OPITONS_VALUE, baos);
                length = baos.toByteArray().length;

                // stop once the size is within MAX_ALLOW_RANGE above the max
                // allowed size, or the width has reached the minimum
                if (length > maxSize && length - maxSize < MAX_ALLOW_RANGE
                        || Math.abs(width - MIN_PICTURE_WIDTH) < MAX_WIDTH_ALLOW_RANGE)
                {
                    break;
                }

                // A result that is too large lowers the upper bound, and one that is small enough
                // raises the lower bound to try a wider image. Continuing the 1000-wide example, a
                // first pass that is too large makes the next width 550.
                if (length > maxSize)
                {
                    width2 = width;
                }
                else
                {
                    width1 = width;
                }

                // 保证ROW2不能大于原始宽度
                if (width2 > originWidth)
                    width2 = originWidth;
            }
            // The last scaled copy is freed here, since its bytes are already in baos.
            if (bmp != srcBmp)
            {
                bmp.recycle();
            }

            byte[] array = baos.toByteArray();

            MiscUtils.safeClose(baos);

            return array;
        }
        else
        {
            byte[] array = baos.toByteArray();

            MiscUtils.safeClose(baos);

            return array;
        }
    }

    /**
     * Like compressBmpBelow, but with a fixed target of about 30K and a decoded Bitmap as the
     * result. Quality is bisected only within 94 to 100, so at most qualities 97 and 95 are tried.
     * If the result is still over 31K, widths are bisected at quality 90.
     */
    public static Bitmap compressBmpBelow30K (Bitmap bmp, CompressFormat cf)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        int length = 0;
        int ol = MIN_OPITONS_VALUE + 64;
        int or = options;

        while ((or - ol) > 1)
        {
            options = (ol + or) / 2;
            baos.reset();
            bmp.compress(cf, options, baos);
            length = baos.toByteArray().length;

            Log.d(TAG, "options: %d, length: %d", options, length / 1024);

            // 31K is the acceptance limit, so a result between 28K and 31K is taken as it is.
            if (length <= 31 * 1024)
            {

                break;
            }

            if (length > PICTURE_SIZE_30)
            {
                or = options;
                continue;
            }
            else
            {
                ol = options;
                continue;
            }

        }

        if (length > 31 * 1024)
        {
            int width1 = MIN_PICTURE_WIDTH;
            int width2 = bmp.getWidth() * 2 - width1;
            int width = width1;

            while ((width2 - width1) > 1)
            {
                width = (width1 + width2) / 2;
                int height = bmp.getHeight() * width / bmp.getWidth();

                if (width != bmp.getWidth())
                {
                    bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                }

                baos.reset();
                // Width passes encode at quality 90, far above the quality floor used by the 100K
                // path.
                bmp.compress(cf, 90, baos);
                length = baos.toByteArray().length;

                Log.d(TAG, "width: %d, height: %d, size: %d", width, height, length);

                // Stops as soon as the output is under 31K or the width is within 5px of 100.
                if (length < 31 * 1024
                        || Math.abs(width - MIN_PICTURE_WIDTH) < MAX_WIDTH_ALLOW_RANGE)
                {
                    break;
                }

                if (length > PICTURE_SIZE_30)
                {
                    width2 = width;
                }
                else
                {
                    width1 = width;
                }

                // 保证ROW2不能大于原始宽度
                if (width2 > bmp.getWidth())
                    width2 = bmp.getWidth();

            }

            byte[] array = baos.toByteArray();

            MiscUtils.safeClose(baos);

            Log.d(TAG, "length: %d", length / 1024);

            // The last compressed bytes are decoded back, so the returned Bitmap carries the JPEG
            // loss and the reduced size of the final pass.
            return BitmapFactory.decodeByteArray(array, 0, array.length);
        }
        else
        {
            byte[] array = baos.toByteArray();

            MiscUtils.safeClose(baos);

            Log.d(TAG, "length: %d", length / 1024);

            return BitmapFactory.decodeByteArray(array, 0, array.length);

        }
    }


    /**
     * 将bitmap压缩100K以下后保存到指定文件，使用指定key先异或
     * 
     * @param bmp，位图来源
     * @param file，存储文件
     * @param key，异或密钥
     * @return，成功/失败
     */
    public static boolean compressEncodeBmpToFile (Bitmap bmp, File file, byte[] key)
    {
        // Any null argument returns false before work starts. Otherwise the bytes are compressed
        // toward 100K as JPEG, handed with key to MiscUtils.xorByteArray, and then written.
        if (null == bmp || null == file || null == key)
        {
            Log.e(TAG, "invalid args");
            return false;
        }

        byte[] array = compressBmpBelow100K(bmp);

        MiscUtils.xorByteArray(array, key);

        return writeToFile(array, file);
    }

    public static boolean compressBmpToFile (Bitmap bmp, File file)
    {
        return compressBmpToFile(CompressFormat.JPEG, bmp, file);
    }

    public static boolean compressBmpToFile (CompressFormat cf, Bitmap bmp, File file)
    {
        // Returns false for null inputs; otherwise returns the result of writing the roughly 100K
        // encoding in the given format.
        if (null == bmp || null == file)
        {
            Log.e(TAG, "bmp or file is null");
            return false;
        }

        byte[] array = compressBmpBelow100K(bmp, cf);

        return writeToFile(array, file);
    }

    public static boolean compressBmpToFile300k (CompressFormat cf, Bitmap bmp, File file)
    {
        // Same flow as compressBmpToFile, but with a 300K cap plus the same 5K slack.
        if (null == bmp || null == file)
        {
            Log.e(TAG, "bmp or file is null");
            return false;
        }

        byte[] array = compressBmpBelow(bmp, cf, PICTURE_SIZE_SHARE);

        return writeToFile(array, file);
    }

    public static boolean saveBmpToFile (Bitmap bmp, File file)
    {
        if (null == bmp || null == file)
        {
            Log.e(TAG, "bmp or file is null");
            return false;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Encodes as JPEG at full quality with no size cap.
        bmp.compress(CompressFormat.JPEG, 100, baos);

        return writeToFile(baos.toByteArray(), file);
    }

    public static boolean writeToFile (byte[] array, File file)
    {
        // Returns true only when opening, writing, flushing and closing all succeed.
        // FileNotFoundException is an IOException, so a path that cannot be opened also yields
        // false.
        boolean ret = false;
        FileOutputStream foStream = null;

        try
        {
            foStream = new FileOutputStream(file);

            foStream.write(array);
            foStream.flush();

            foStream.close();

            ret = true;
        }
        catch (IOException e)
        {
            ret = false;
        }
        finally
        {
            // This covers a write or flush failure that skipped the earlier close; closing a
            // FileOutputStream a second time has no effect.
            if (foStream != null)
            {
                try
                {
                    foStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        return ret;
    }

    /**
     * Scales to exactly newWidth by newHeight through a Matrix, so the aspect ratio changes when
     * the two factors differ. For example, 300x200 scaled to 150x50 uses factors 0.5 and 0.25.
     */
    public static Bitmap zoomImage (Bitmap bgimage, double newWidth, double newHeight)
    {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The matrix maps the whole source, so the new bitmap's size comes from the scale factors,
        // not from the width and height passed here.
        return createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }


    public static Bitmap createBitmap (Bitmap source, int x, int y, int width, int height, Matrix m,
            boolean filter)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = Bitmap.createBitmap(source, 0, 0, width, height, m, true);
        }
        catch (OutOfMemoryError e)
        {
            // On OutOfMemoryError, garbage collection and finalization are requested and the call
            // is retried once; a second failure propagates to the caller.
            System.gc();
            System.runFinalization();
            bitmap = Bitmap.createBitmap(source, 0, 0, width, height, m, true);
        }
        return bitmap;
    }

    /**
     * 
     * @param bitmap Bitmap
     * @param isScale 是否要放大或缩小
     */

    public static Bitmap cropBitmap (Bitmap bitmap, boolean isScale, int targetWidth,
            int targetHeight)
    {
        // Starts as the input so that, if cropping runs out of memory, the uncropped bitmap is
        // returned instead.
        Bitmap bmp = bitmap;

        try
        {
            bmp = cropBitmapInternal(bitmap, isScale, targetWidth, targetHeight);
        }
        catch (OutOfMemoryError e)
        {

        }

        return bmp;
    }

    private static Bitmap cropBitmapInternal (Bitmap bitmap, boolean isScale, int targetWidth,
            int targetHeight)
    {
        // Center-crops to the target aspect ratio, then scales to the target size when isScale is
        // set. Returns null for a null input.
        Bitmap cropped = null;

        int dstHeight = targetHeight;
        int dstWidth = targetWidth;

        if (null == bitmap)
        {
            Log.e(TAG, "can't crop a null bitmap");
            return cropped;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Log.d(TAG, "crop bitmap, not need crop? " + (width * dstHeight == height * dstWidth));

        // The cross-multiplied ratio test avoids division. For 800x600 against 400x300, both sides
        // equal 240000, so the bitmap is returned as it is and is not scaled even when isScale is
        // true.
        if (width * dstHeight == height * dstWidth)
        {
            // 不需要裁剪
            cropped = bitmap;
        }
        else
        {
            int cropWidth = dstWidth;
            int cropHeight = dstHeight;
            // 如果宽或者高小了并且高或者宽大了
            if (width >= dstWidth && height <= dstHeight || height >= dstHeight && width >= dstWidth
                    && 1.0 * height / width < 1.0 * dstHeight / dstWidth || height <= dstHeight
                    && 1.0 * height / dstHeight < 1.0 * width / dstWidth)
            {// 裁掉左右两侧
                // The source is relatively wider, so the full height is kept and a centered strip
                // is taken. For example, 400x300 cropped for 100x100 gives cropWidth 300 starting
                // at x 50.
                cropWidth = height * dstWidth / dstHeight;
                cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, 0, cropWidth, height, null,
                        false);
            }// 如果宽或者高大了并且高或者宽小了
            else if (width <= dstWidth && height >= dstHeight || height >= dstHeight && width >= dstWidth
                    && 1.0 * height / width > 1.0 * dstHeight / dstWidth || width <= dstWidth
                    && height <= dstHeight && 1.0 * height / width > 1.0 * dstHeight / dstWidth)
            {// 裁掉上下两侧
                // The source is relatively taller, so the full width is kept and a centered band
                // is taken. For example, 300x400 cropped for 100x100 gives cropHeight 300 starting
                // at y 50.
                cropHeight = dstHeight * width / dstWidth;
                cropped = Bitmap.createBitmap(bitmap, 0, (height - cropHeight) / 2, width, cropHeight, null,
                        false);

            }

            // Because the crop already matches the target ratio, up to integer rounding, scaling
            // to the target size barely distorts the image.
            if (isScale)
            {
                // 剪取后并缩放
                cropped = Bitmap.createScaledBitmap(cropped, dstWidth, dstHeight, true);
            }

            Log.d(TAG, "createScaleBitmap targetWidth: " + dstWidth + " targetHeight: " + dstHeight);
        }

        return cropped;

    }

    /**
     * 生成索引图
     * 
     * @param bitmap，视频第一帧原始位图
     * @param bitmapCover，挂件位图
     * @return，生成后的位图
     */

    public static Bitmap createVideoThumb (Bitmap bitmap, Bitmap bitmapCover)
    {
        // Re-encodes the frame toward 30K, resizes it to 150px high, and draws the overlay at a
        // quarter of its size in the center.
        Bitmap bitmapBelow = compressBmpBelow30K(bitmap, CompressFormat.JPEG);

        // 计算比例，根据bitmapBelow的高来缩放，适应横屏视频和竖屏视频
        final float fRatio = bitmapBelow.getHeight() / THUMB_HEIGHT;
        // Width keeps the aspect ratio at 150px high. For example, a 300x450 frame gives ratio 3
        // and width 100.
        final int iToWidth = (int) (bitmapBelow.getWidth() / fRatio);

        bitmapBelow = zoomImage(bitmapBelow, iToWidth, THUMB_HEIGHT);

        // 挂件位图缩小为原来的1/4
        Bitmap bitmapCoverZoom = zoomImage(bitmapCover, bitmapCover.getWidth() / 4,
                bitmapCover.getHeight() / 4);

        // 在缩放后的位图上居中绘制挂件
        Canvas canvasTemp = new Canvas(bitmapBelow);
        // Half of the leftover space on each axis centers the overlay; an overlay larger than the
        // frame gives negative margins.
        final int iMarginLeft = (bitmapBelow.getWidth() - bitmapCoverZoom.getWidth()) / 2;
        final int iMarginTop = (bitmapBelow.getHeight() - bitmapCoverZoom.getHeight()) / 2;

        canvasTemp.drawBitmap(bitmapBelow, 0, 0, null);
        canvasTemp.drawBitmap(bitmapCoverZoom, iMarginLeft, iMarginTop, null);

        return bitmapBelow;
    }

    /**
     * 位图保存到文件
     * 
     * @param bitmap,位图来源
     * @param filepath，位图全路径
     * @param bCompress，开关，是否压缩
     * @return 成功/失败
     */

    public static boolean doSaveToFile (Bitmap bitmap, final String filepath,
            boolean bCompress)
    {
        // bCompress picks the roughly 100K JPEG path; otherwise the image is saved as a
        // quality-100 JPEG with no size cap.
        boolean bRet = false;

        if (bCompress)
        {
            bRet = BitmapUtils.compressBmpToFile(bitmap, new File(filepath));
        }
        else
        {
            bRet = BitmapUtils.saveBmpToFile(bitmap, new File(filepath));
        }
        return bRet;
    }

    /**
     * Returns a new ARGB_8888 copy of dst with mark scaled to 30% of dst's width, keeping its
     * aspect ratio, and placed at the bottom-right corner. For example, dst 1000x800 and mark
     * 200x100 give a 300x150 mark at 700,650.
     */
    public static Bitmap addWaterMark(Bitmap dst, Bitmap mark){
        Bitmap b=Bitmap.createBitmap(dst.getWidth(), dst.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(b);
        canvas.drawBitmap(dst, 0, 0, null);
        int targetW = (int) (dst.getWidth() * WATERMARK_SCALE);
        int targetH = mark.getHeight() * targetW / mark.getWidth();
        Bitmap scaleWatermark = Bitmap.createScaledBitmap(mark, targetW, targetH, true);
        mark = scaleWatermark;
        // Both margins are dst's width times WATER_MARK_MARGIN_RIGHT, which is 0, so the mark sits
        // flush in the corner.
        float left = dst.getWidth() - dst.getWidth()*WATER_MARK_MARGIN_RIGHT - targetW;
        float top = dst.getHeight() - dst.getWidth()*WATER_MARK_MARGIN_RIGHT - targetH;
        canvas.drawBitmap(mark, left, top, null);
        return b;
    }

    public final static float WATER_MARK_MARGIN_RIGHT = 0f;
    public final static float WATERMARK_SCALE = 0.3f;

    /**
     * Declared as a float so the ratio computed in createVideoThumb uses floating-point division.
     */
    static final float THUMB_HEIGHT = 150.0f;

}
