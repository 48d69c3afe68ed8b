/*
 * Static helpers for photo handling: compressing images into files, copying and reading EXIF data,
 * reading a rating, drawing QR codes, and small formatting and logging jobs. getBitmap chooses a
 * compression route by its quality code. Each route writes a compressed copy, copies the source
 * tags onto it with writeExif, and returns the new path, or the input path when the route fails.
 * Every branch except code 97 first sets the static CompressKit.DEFAULT_MAX_COMPRESS_SIZE, a value
 * that outlives the call; getBitmap and writeExif are synchronized on the class. compressBmpBelow
 * supplies compressBmpToFile with its bytes by searching quality first and width second, and
 * getExif gathers chosen EXIF fields, a file name and a full metadata-extractor tag map into one
 * map.
 */
package android.alltuu.com.newalltuuapp.common.utils;

import android.ixvebex.com.newalltuuapp.common.IxvebexConstant;
import android.alltuu.com.newalltuuapp.common.IxvebexFilePath;
import android.alltuu.com.newalltuuapp.common.compressor.Compressor;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.StringUtils;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.zxy.libjpegturbo.JpegTurboCompressor;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.FileResult;
import com.zxy.tiny.core.CompressKit;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Ixvebex 项目通用工具类
 */
public class IxvebexUtils {
    final static int MAX_ALLOW_RANGE = 1024 * 5;//ranged of max picture size above and below user set must be match
    /**
     * Default byte target for compressBmpToFile, 30 KB. compressBmpBelow accepts output up to this
     * plus MAX_ALLOW_RANGE, which is 35 KB.
     */
    final static int MAX_PICTURE_SIZE = 1024 * 30;
    /**
     * Lowest quality the search in compressBmpBelow tries. The scaling phase always encodes at
     * exactly this quality.
     */
    final static int MIN_OPITONS_VALUE = 30;
    /**
     * Lower bound in pixels for the width search. The search stops once a guessed width is within
     * MAX_WIDTH_ALLOW_RANGE of it.
     */
    final static int MIN_PICTURE_WIDTH = 100;
    final static int MAX_WIDTH_ALLOW_RANGE = 5;
    public static String TAG = "IxvebexUtils";

    /**
     * 根据”.“分割获取版本号，并到一起。(1.1.2 --> 112)
     *
     * @return 版本号
     */
    public static String getVersionNameCode() {
        // Each dot-separated part is appended in order with no separator, so a version name
        // without a dot comes back unchanged.
        String[] strs = AppUtils.getAppVersionName().split("\\.");
        String str = "";
        for (String s : strs) {
            str += s;
        }

        return str;
    }

    /**
     * 方便打印是否显示Log。
     *
     * @param tag     log的tag标签
     * @param message 自定义的内容
     */
    public static void IxvebexLoggerD(String tag, String message) {
        // Only this helper honours the switch. The Log.d calls elsewhere in this class log
        // regardless of it.
        if (IxvebexConstant.IxvebexAppLog) {
            Log.d(tag, message);
        }
    }

    /**
     * 获取机内存剩余容量
     *
     * @return 返回机内存剩余容量  单位：B
     */
    public static long getAvailableExternalSize() {
        // Free space is the block count available to the app times the block size, both as long.
        // It measures the volume that holds the primary external storage directory.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long availableBlocksLong = stat.getAvailableBlocksLong();
        long availableBlockSize = stat.getBlockSizeLong();
        return (availableBlocksLong * availableBlockSize);
    }

    /**
     * bitMap压缩写入文件方法
     *
     * @param bitmap   要写入的图片bitmap
     * @param filePath 写入的文件路径
     * @return 文件存储成功或失败
     * true 存储成功
     * false 存储失败
     */
    public static boolean compressBmpToFile(final Bitmap bitmap, final String filePath) {
        // Targets 30 KB, but the result can be larger because compressBmpBelow allows
        // MAX_ALLOW_RANGE above it and stops scaling near MIN_PICTURE_WIDTH. A null bitmap yields
        // null bytes, which writeToFile reports as false.
        int maxSize = MAX_PICTURE_SIZE;
        byte[] result = compressBmpBelow(bitmap, Bitmap.CompressFormat.JPEG, maxSize);
        return writeToFile(result, filePath);
    }

    /**
     * 比原图小的质量压缩图
     *
     * @param toCompressBmp 为 null 时返回 null
     * @param compressFormat CompressFormat.JPEG or PNG
     * @param maxSize
     * @return
     */
    public static byte[] compressBmpBelow(Bitmap toCompressBmp, Bitmap.CompressFormat compressFormat, final int maxSize) {
        // Works in two phases that share one stream: first a binary search over quality at full
        // size, then, if that fails, a binary search over width at the lowest quality.
        if (toCompressBmp == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bytesLength = 0;
        int from = MIN_OPITONS_VALUE;
        int to = 100;
        // Quality search: starting from 30 and 100, the tries run 65, 47, 38, 34, 32, 31 while
        // every encode stays too big. At most six encodes happen before the interval shrinks to
        // width one.
        while (to - from > 1) {
            int quality = (to + from) / 2;
            baos.reset();
            toCompressBmp.compress(compressFormat, quality, baos);
            bytesLength = baos.toByteArray().length;
            // Output within maxSize plus the allowance ends the search at once, so this is the
            // first quality that fits, not the highest.
            if (bytesLength <= maxSize + MAX_ALLOW_RANGE) {
                break;
            }
            // This point is reached only when the size exceeds the allowance, so the size is
            // always above maxSize here and the upper bound drops.
            if (bytesLength > maxSize) {
                to = quality;
            } else {
                from = quality;
            }
        }
        // bytesLength still holds the last encode's size, which tells whether the quality loop
        // ended by fitting or by running out of range.
        if (bytesLength <= maxSize + MAX_ALLOW_RANGE) {
            byte[] rs = baos.toByteArray();
            safeClose(baos);
            return rs;
        }
        //min picture width as max length back
        from = MIN_PICTURE_WIDTH;
        // The bounds are symmetric about the current width, so the first guess is the bitmap's own
        // width. For a 4000-pixel-wide image, from 100 and to 7900 give 4000, which skips scaling
        // and re-encodes the original at quality 30.
        to = toCompressBmp.getWidth() * 2 - from;
        final int guessWidth = toCompressBmp.getWidth();
        final Bitmap srcBmp = toCompressBmp;
        while (to - from > 1) {
            int guessToScale = (from + to) / 2;
            // Height keeps the aspect ratio with integer division. For example, a 3000-tall image
            // at width 4000 scaled to 2050 gives 1537.
            int heightGuessScale = srcBmp.getHeight() * guessToScale / guessWidth;
            //picture matrix change
            if (toCompressBmp != srcBmp) {
                // A scaled copy from the previous pass is freed before the next guess. srcBmp
                // itself is never recycled by this method.
                toCompressBmp.recycle();
            }
            toCompressBmp = srcBmp;
            if (guessToScale != guessWidth) {
                // Each pass scales from the input bitmap; the previous scaled copy is recycled.
                toCompressBmp = Bitmap.createScaledBitmap(srcBmp, guessToScale, heightGuessScale, true);
            }
            baos.reset();
            toCompressBmp.compress(compressFormat, MIN_OPITONS_VALUE, baos);
            bytesLength = baos.toByteArray().length;
            // Stops when the encoded size is over maxSize by less than MAX_ALLOW_RANGE, or when
            // the guess is within 5 pixels of MIN_PICTURE_WIDTH. A size at or under maxSize raises
            // the lower bound instead of stopping.
            if ((bytesLength > maxSize && bytesLength - maxSize < MAX_ALLOW_RANGE) || Math.abs(guessToScale - MIN_PICTURE_WIDTH) < MAX_WIDTH_ALLOW_RANGE) {
                break;
            } else if (bytesLength > maxSize) {
                to = guessToScale;
            } else {
                from = guessToScale;
            }

            // Caps the upper bound at the original width so later guesses never enlarge the image.
            if (to > guessWidth) {
                to = guessWidth;
            }
        }
        // Frees the last scaled copy. The returned bytes are those of the last guess the loop
        // tried.
        if (toCompressBmp != srcBmp) {
            toCompressBmp.recycle();
        }
        byte[] rs = baos.toByteArray();
        safeClose(baos);
        return rs;
    }


    /**
     * 将byte[]写入指定文件
     *
     * @param toWrite  需要写入的内容
     * @param filePath 写入的文件路径
     * @return 文件是否写入成功
     * true 写入成功
     * false 写入失败。
     */
    public static boolean writeToFile(final byte[] toWrite, final String filePath) {
        boolean result = false;
        // Null or empty input opens no file, writes nothing and returns false.
        if (toWrite != null && toWrite.length > 0) {
            // try-with-resources closes the stream even when the write throws. Either exception is
            // printed and yields false.
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                fos.write(toWrite);
                fos.flush();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * 安全Close Closeable
     *
     * @param close
     */
    public static boolean safeClose(Closeable close) {
        // A null argument counts as success. Only an IOException from close returns false, and it
        // is swallowed.
        if (close != null) {
            try {
                close.close();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tiny 压缩工具
     *
     * @param path           图片路径
     * @param quality        压缩模式,93,95,96,97 或其他
     * @param context        上下文
     * @param isOldCompress  是否使用旧框架
     * @param rocketMode
     * @return
     */
    public synchronized static String getBitmap(String path, int quality, Context context, boolean isOldCompress, int rocketMode) {
        //创建压缩后的图称文件夹
        File file = new File(IxvebexFilePath.FLASH_COMPRESS_PAHT);
        // Creates the output directory when it is absent. mkdir makes only the last path element,
        // and its result is not checked.
        if (file == null || !file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        // 尺寸品质压缩
        if (quality == 95) {
            // Code 95 sets the limit to 2048 and then picks the old Compressor route or the Tiny
            // route. The old route receives no rocketMode.
            IxvebexLoggerD(TAG,"isOldCompress:"+isOldCompress);
            // 默认最大质量压缩
            CompressKit.DEFAULT_MAX_COMPRESS_SIZE = 1024 * 2;
            if (isOldCompress){
                //旧框架压缩
                path = compressWithOldCompressor(path,context);
            }else {
                //新框架压缩
                path = compressWithCompressor(path,context,rocketMode);
            }

        } else if (quality == 96) {
            // 默认最大质量压缩
            CompressKit.DEFAULT_MAX_COMPRESS_SIZE = 3000;

            // The static limit set above stays set after return. Because this method is
            // synchronized on the class, two calls here cannot interleave between setting it and
            // compressing.
            path = compressWithCompressor(path, context,rocketMode);

        } else if (quality == 97) {
            // Code 97 skips Tiny. It reads only the bounds, picks a sample size from the shorter
            // side, decodes at that size and writes with libjpeg-turbo at quality 97.
            Log.d("BitmapUtils", "getBitmap: 这里是高清，开始尺寸压缩");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            //获取图片宽高信息
            BitmapFactory.decodeFile(path, options);
            // With inJustDecodeBounds set, only the size fields are filled and no pixels are
            // decoded.
            int width = options.outWidth;
            int height = options.outHeight;

            // 计算缩放比例inSampleSize
            int inSampleSize = 1;
            // The sample size comes from the shorter side: 1 up to 5000, 2 up to 14400, 4 up to
            // 28800, and 2 above that through the check below. For example, 6000 by 8000 uses
            // 6000, so 1 becomes 2 and the image decodes at 3000 by 4000.
            if (width <= height) {
                //如果高大于等于宽
                if (width < 7200) {
                    inSampleSize = 1;
                } else if (width <= 14400) {
                    inSampleSize = 2;
                } else if (width <= 28800) {
                    inSampleSize = 4;
                }
                if (inSampleSize == 1 && width > 5000) {
                    inSampleSize = 2;
                }
            } else {
                //如果宽大于高
                if (height < 7200) {
                    inSampleSize = 1;
                } else if (height <= 14400) {
                    inSampleSize = 2;
                } else if (height <= 28800) {
                    inSampleSize = 4;
                }
                if (inSampleSize == 1 && height > 5000) {
                    inSampleSize = 2;
                }
            }
            // This flag must be cleared before the second decode, or the decode would again return
            // no bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            //压缩后的bitmap
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // If the decode fails, null is passed here, and compressWithLibJpg then returns the
            // original path.
            path = compressWithLibJpg(path, quality, bitmap);

        } else if (quality == 93) {
            // 默认最大质量压缩
            CompressKit.DEFAULT_MAX_COMPRESS_SIZE = 1200;
            // Code 93 uses a limit of 1200. Any code other than 93, 95, 96 and 97 uses 2048
            // through Tiny.
            path = compressWithCompressor(path, context, rocketMode);
        } else {
            // 其他品质压缩
            // 默认最大质量压缩
            CompressKit.DEFAULT_MAX_COMPRESS_SIZE = 1024 * 2;

            // 尺寸质量压缩 2K
            path = compressWithCompressor(path, context, rocketMode);
        }

        // Returns the compressed file's path, or the input path when the chosen route reports
        // failure.
        return path;
    }

    /**
     * 压缩包压缩
     *
     * @param filePath
     * @param context
     * @return
     */
    private static String compressWithCompressor(String filePath, Context context,int rocketMode) {
        // Runs Tiny synchronously with the options and the static limit set by getBitmap, then
        // copies the source tags onto whatever path results.
        IxvebexLoggerD(TAG, "开始Tiny压缩\npath==>" + filePath+"//rocketMode==>"+rocketMode);
        String compressedPath = filePath;
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        // rocketMode is passed to Tiny's file options unchanged.
        options.rocketMode = rocketMode;
        FileResult fileResult = Tiny.getInstance().source(filePath).asFile().withOptions(options).compressSync();
        // On failure the original path is kept, and writeExif below then copies the file's tags
        // onto itself.
        if (fileResult.success) {
            compressedPath = fileResult.outfile;
        }

        IxvebexLoggerD(TAG, "极速压缩完成，开始写入Exif信息");

        writeExif(filePath, compressedPath);

        IxvebexLoggerD(TAG, "极速压缩，写入Exif信息完成");
        return compressedPath;
    }

    /**
     * 旧框架压缩工具
     *
     * @param path
     * @param context
     * @return
     */
    private static String compressWithOldCompressor(String path, Context context) {
        IxvebexLoggerD(TAG, "开始极速压缩");
        String compressedPath = path;
        try {
            // Bounds the output to 2048 by 1280 at JPEG quality 90 and writes it into the shared
            // compress directory.
            compressedPath = new Compressor(context)
                    .setMaxWidth(2048)
                    .setMaxHeight(1280)
                    .setQuality(90)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(IxvebexFilePath.FLASH_COMPRESS_PAHT)
                    .compressToFile(new File(path)).getAbsolutePath();
            IxvebexLoggerD(TAG, "极速压缩完成，开始写入Exif信息");
            writeExif(path, compressedPath);
            IxvebexLoggerD(TAG, "极速压缩，写入Exif信息完成");
        } catch (IOException e1) {
            // If compression itself throws, compressedPath is still the input path. If only the
            // tag copy throws, the compressed path is returned without its tags.
            e1.printStackTrace();
            IxvebexLoggerD(TAG, "极速压缩失败");
        } catch (Exception e) {
            e.printStackTrace();
            IxvebexLoggerD(TAG, "极速压缩失败");
        }
        return compressedPath;
    }

    /**
     * libjpg 压缩方法
     *
     * @param path    原始path
     * @param quality 压缩质量
     * @param bitmap
     * @return 压缩后的path，失败时返回原始path
     */
    public static String compressWithLibJpg(String path, int quality, Bitmap bitmap) {
        Log.d("BitmapUtils", "getBitmap: 压缩开始");
        String date;
        date = String.valueOf(new Date().getTime());
        Log.d("BitmapUtils", "getBitmap: date" + date);
        Log.d("BitmapUtils", "getBitmap: qualty" + quality);
        // The file name is the current time in milliseconds with a .JPG suffix, inside the
        // compress directory.
        String compressedPath = IxvebexFilePath.FLASH_COMPRESS_PAHT + date + ".JPG";

        // A null bitmap writes nothing, and the original path is returned.
        if (bitmap == null) {
            Log.d("BitmapUtils", "getBitmap: 压缩失败");

            //压缩失败后不进行
        } else {
            // Encodes with libjpeg-turbo at the given quality. The bitmap is recycled right after,
            // so the caller must not use it again.
            JpegTurboCompressor.compress(bitmap, compressedPath, quality);
            //没用的bitmap就回收
            bitmap.recycle();

            Log.d("BitmapUtils", "getBitmap: 压缩结束,开始写入Exif信息");

            // The encoded file is built from pixels only, so the source file's tags are copied
            // over here.
            writeExif(path, compressedPath);

            path = compressedPath;
        }
        return path;
    }

    /**
     * 写入Exif信息的方法
     *
     * @param filePath           原始文件的path
     * @param newCompressedImage 压缩后的文件path
     */
    public synchronized static void writeExif(String filePath, String newCompressedImage) {
        Log.d(TAG, "writeExif: " + filePath);
        Log.d(TAG, "writeExif: " + newCompressedImage);
        try {
            // Both files must open. An IOException here or in saveAttributes skips the whole copy
            // and is only logged.
            ExifInterface oldImage = new ExifInterface(filePath);
            ExifInterface newImage = new ExifInterface(newCompressedImage);
            IxvebexLoggerD("writeExif", "model-->" + oldImage.getAttribute(ExifInterface.TAG_MODEL));
            //利用反射取得ExifInterface的公开属性字段
            Class<ExifInterface> cls = ExifInterface.class;
            // getFields lists the public fields, including inherited ones. Those whose names begin
            // with TAG are treated as attribute-name constants.
            Field[] fields = cls.getFields();
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fields[i].getName();
                Log.d(TAG, "writeExif: " + fieldName);
                if (TextUtils.isEmpty(fieldName) || !fieldName.startsWith("TAG")) continue;
                try {
                    // The constants are static, so the object passed to get is ignored. The
                    // field's string value is the attribute name to read and write.
                    String propertyName = fields[i].get(cls).toString();
                    String propertyValue = oldImage.getAttribute(propertyName);
                    // Tags absent from the source are skipped rather than cleared on the target. A
                    // failure on one tag is logged without stopping the others.
                    if (propertyValue != null) {
                        newImage.setAttribute(propertyName, propertyValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "writeExif: 写入失败,TAG-->" + fieldName);
                }
            }
            // Nothing reaches the target file until this single save at the end.
            newImage.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "writeExif: 写入失败");
        }
    }

    /**
     * 获取Ecif中的字段信息
     *
     * @param path
     * @param filename
     * @return
     */
    @SuppressWarnings("deprecation")
    public static Map<String, Object> getExif(String path, String filename, int isAllowRaw, int vendorId) throws IOException {
        // A null path returns an empty map. Otherwise, a failure to open the file throws
        // IOException to the caller.
        Map<String, Object> map = new HashMap<String, Object>();
        long Start = System.currentTimeMillis();
        if (path != null) {
            ExifInterface exifInterface = new ExifInterface(path);

            String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);

            String phdate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            // The fnumber entry holds TAG_APERTURE_VALUE as read, not TAG_F_NUMBER.
            String fnumber = exifInterface.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
            String exposure = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            String focal = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            String iso = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String lon = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String latRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String lonRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            String latstr = null;
            String lonstr = null;

            // Coordinates are converted only when both are present. Each uses its own reference
            // letter for the sign.
            if (lat != null && lon != null) {
                latstr = String.valueOf(convertRationalLatLonToFloat(lat, latRef));
                lonstr = String.valueOf(convertRationalLatLonToFloat(lon, lonRef));
            }

            // A non-empty filename always becomes "name". Otherwise a default is chosen by
            // isAllowRaw and vendorId. With isAllowRaw 1, only vendorId 1193 and 1200 set a name,
            // so any other nonzero vendorId leaves "name" out of the map.
            if (isAllowRaw == 1 && vendorId != 0) {
                switch (vendorId) {
                    case 1193:
                        String cr2 = "Ixvebex_2017.CR2";
                        if (!StringUtils.isEmpty(filename)) {
                            cr2 = filename;
                        }
                        map.put("name", cr2);
                        break;
                    case 1200:
                        String nef = "Ixvebex_2017.NEF";
                        if (!StringUtils.isEmpty(filename)) {
                            nef = filename;
                        }
                        map.put("name", nef);
                        break;
                }
            } else if (isAllowRaw == 2 && vendorId != 0) {
                // This branch is reached only with a nonzero vendorId. isAllowRaw 2 with vendorId
                // 0 takes the final branch and gets the JPG default.
                String video = "Ixvebex_2017.MOV";
                if (!StringUtils.isEmpty(filename)) {
                    video = filename;
                }
                map.put("name", video);
            } else if (isAllowRaw == 3) {
                // With isAllowRaw 3, a zero vendorId gets a default without an extension, and any
                // other vendorId gets the JPG default.
                if (vendorId == 0) {
                    String jgd = "Ixvebex_2017";
                    if (!StringUtils.isEmpty(filename)) {
                        jgd = filename;
                    }
                    map.put("name", jgd);
                } else {
                    String jpg = "Ixvebex_2017.JPG";
                    if (!StringUtils.isEmpty(filename)) {
                        jpg = filename;
                    }
                    map.put("name", jpg);
                }
            } else {
                String jpg = "Ixvebex_2017.JPG";
                if (!StringUtils.isEmpty(filename)) {
                    jpg = filename;
                }
                map.put("name", jpg);
            }

            // Any value below may be null when its tag is absent, and the HashMap keeps such null
            // entries.
            map.put("phdate", phdate);
            map.put("fnumber", fnumber);
            map.put("exposure", exposure);
            map.put("focal", focal);
            map.put("iso", iso);
            map.put("model", model);
            map.put("lat", latstr);
            map.put("lon", lonstr);
            map.put("orientation", orientation);
            map.put("width", width);
            map.put("height", height);

            IxvebexLoggerD("BtnGetExif", "path-->" + path);
            IxvebexLoggerD("BtnGetExif", "model-->" + model);

            //用metadata-extractor读取全部标签
            File file = new File(path);
            Map<String, String> exifMap = new HashMap<>();
            try {
                // Reads every directory that metadata-extractor recognizes. An
                // ImageProcessingException is logged and leaves exifMap empty, while an
                // IOException goes to the caller.
                for (Directory directory : ImageMetadataReader.readMetadata(file).getDirectories()) {
                    for (Tag tag : directory.getTags()) {
                        Log.d("BtnGetExif", "BtnGetExif: " + tag);
                        // The key is the text before the first " - " of the tag's string form. The
                        // value is the text after it. Same keys from different directories overwrite
                        // each other.
                        String tagText = tag.toString();
                        int sep = tagText.indexOf(" - ");
                        exifMap.put(tagText.substring(0, sep + 1), tagText.substring(sep + 2));
                    }
                }
            } catch (ImageProcessingException e) {
                e.printStackTrace();
                Log.d("BtnGetExif", "框架解析失败了");
            }
            // exifMap is stored even when empty.
            map.put("exifMap", exifMap);
        }

        return map;

    }

    /**
     * 获取照片评分
     *
     * @param imageStream 照片路径InputStream
     * @return
     */
    public static int readRatingData(InputStream imageStream) {
        /**
         * 默认-1为异常，0、1、2、3、4、5 为标准rating返回值
         */
        String ratingData = "-1";
        // Directories are scanned in order. Within one, the first Rating tag's description is
        // taken, and the scan continues only while the value is still -1 or 0, so a later nonzero
        // rating replaces a zero.
        try {
            Metadata metadata = JpegMetadataReader.readMetadata(imageStream);
            for (Directory directory : metadata.getDirectories()) {
                for (Tag tag : directory.getTags()) {
                    if (tag.getTagName().equals("Rating")) {
                        ratingData = tag.getDescription();
                        break;
                    }
                }
                if (ratingData.equals("-1") || ratingData.equals("0")) {
                    continue;
                } else {
                    break;
                }
            }
        } catch (ImageProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the text before the first dot is parsed, so a description of 3.0 gives 3. Either
        // caught exception leaves the default and returns -1.
        return Integer.parseInt(ratingData.split("\\.")[0]);
    }

    /**
     * 将Exif中"度/1,分/1,秒/1"形式的经纬度转换为浮点数，南纬和西经为负
     *
     * @param rationalString
     * @param ref
     * @return
     */

    private static float convertRationalLatLonToFloat(String rationalString, String ref) {

        // Expects three comma-separated rationals: degrees, minutes and seconds. For example,
        // 30/1,15/1,36/1 gives 30 + 15/60 + 36/3600 = 30.26, and reference S makes it -30.26.
        String[] parts = rationalString.split(",");

        String[] pair;
        pair = parts[0].split("/");
        double degrees = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
        pair = parts[1].split("/");
        double minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
        pair = parts[2].split("/");
        double seconds = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());

        double result = degrees + (minutes / 60) + (seconds / 3600);
        // Any other reference, including null, keeps the value positive.
        if ("S".equals(ref) || "W".equals(ref)) {
            return (float) -result;
        }
        return (float) result;
    }

    /**
     * 保留一位，小数位 . kb mb gb
     *
     * @param byteNum
     * @return
     */
    public static String byte2FitMemorySize(final long byteNum) {
        // A negative input returns a message rather than a size. Each branch adds 0.0005 before
        // %.1f rounds, so 1536 bytes gives 1.5005, printed as 1.5KB, while 1048576 bytes moves to
        // the MB branch as 1.0MB. The default locale decides the decimal separator.
        if (byteNum < 0) {
            return "shouldn't be less than zero!";
        } else if (byteNum < 1024) {
            return String.format("%.1fB", (double) byteNum + 0.0005);
        } else if (byteNum < 1048576) {
            return String.format("%.1fKB", (double) byteNum / 1024 + 0.0005);
        } else if (byteNum < 1073741824) {
            return String.format("%.1fMB", (double) byteNum / 1048576 + 0.0005);
        } else {
            return String.format("%.1fGB", (double) byteNum / 1073741824 + 0.0005);
        }
    }

    /**
     * 生成二维码
     *
     * @param qrString 二维码的内容
     * @param widthPix 二维码的宽度尺寸
     * @param heightPix 二维码的高度尺寸
     * @return
     */
    public static Bitmap createQrCodeBitmap(String qrString, int widthPix, int heightPix) {
        // Returns null when encoding throws. The encoded matrix is cropped by deleteWhite before
        // the bitmap is built.
        Bitmap bitmap = null;

        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            BitMatrix result = writer.encode(qrString, BarcodeFormat.QR_CODE, widthPix, heightPix);
            result = deleteWhite(result);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(result);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Unsupported format
        }
        return bitmap;
    }

    /**
     * getEnclosingRectangle gives the left, top, width and height of the set cells. The copy
     * starts at that box's top-left corner, so the blank margin around the code is dropped.
     */
    private static BitMatrix deleteWhite(BitMatrix matrix) {
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }

    /**
     * 字符串转换成ASCII码
     * @param value
     * @return
     */
    public static String stringToAscii(String value)
    {
        // Each character's decimal UTF-16 code is appended with no separator, because append("")
        // adds nothing. For example, "AB" gives "6566", and an empty string gives an empty result.
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray(); //将字符串转为字符数组
        for (int i = 0; i < chars.length; i++) {
            if(i != chars.length - 1)
            {
                sbu.append((int)chars[i]).append("");
            }
            else {
                sbu.append((int)chars[i]);
            }
        }
        return sbu.toString();
    }

    /**
     * 将内容写入指定文件
     * @param path 要保存文件的path
     * @param msg 写入的信息
     */
    public static void writeLog(String path, String msg){
        // path is joined directly onto GIVE_PHOTO_LOG_PATH with no separator added. The true
        // argument appends to the file, and each message ends with a newline.
        FileIOUtils.writeFileFromString(IxvebexFilePath.GIVE_PHOTO_LOG_PATH + path, msg+"\n", true);
    }
}
