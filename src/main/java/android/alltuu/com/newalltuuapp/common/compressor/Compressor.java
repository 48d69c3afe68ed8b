/*
 * Shrinks one image file so it fits within maxWidth by maxHeight, then writes it with
 * compressFormat and quality under destinationDirectoryPath, keeping the source file's name. The
 * setters return this, so they can be chained before compressToFile. The image is first decoded at
 * a power-of-two sample size that still covers the target, then scaled exactly to fit, so a large
 * photo is not held in memory at full resolution.
 */
package android.alltuu.com.newalltuuapp.common.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 旧压缩框架：按最大宽高缩小图片，再按格式和质量写到目标目录（文件名不变）
 */
public class Compressor {
    private int maxWidth = 612;
    private int maxHeight = 816;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 80;
    private String destinationDirectoryPath;

    public Compressor(Context context) {
        // By default output goes to an images folder under the app's cache directory, and a file
        // of the same name there is replaced.
        destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
    }

    public Compressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Compressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Compressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public Compressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Compressor setDestinationDirectoryPath(String destinationDirectoryPath) {
        this.destinationDirectoryPath = destinationDirectoryPath;
        return this;
    }

    public File compressToFile(File imageFile) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // A bounds-only decode returns no pixels, so a width or height that is not positive means
        // BitmapFactory cannot read the file at all.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法读取图片: " + imageFile);
        }
        // 先按2的幂采样到不小于目标尺寸，再精确缩放
        int inSampleSize = 1;
        // The sample size doubles only while both halved sides stay at or above the limits. For
        // 4000x3000 against 612x816 it stops at 2 (2000x1500), because 4 would give a height of
        // 750, which is below 816.
        while (options.outWidth / (inSampleSize * 2) >= maxWidth && options.outHeight / (inSampleSize * 2) >= maxHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + imageFile);
        }
        // The cap at 1 keeps a small image from being enlarged, and taking the smaller ratio keeps
        // the aspect ratio. For 2000x1500 the ratios are 0.306 and 0.544, so the result is
        // 612x459.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            // Math.max(1, ...) stops a very thin image from having a side round down to zero.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dir = new File(destinationDirectoryPath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建目录: " + dir);
        }
        File out = new File(dir, imageFile.getName());
        FileOutputStream fos = new FileOutputStream(out);
        // The stream is closed and the bitmap recycled even if compress throws.
        try {
            bitmap.compress(compressFormat, quality, fos);
        } finally {
            fos.close();
            bitmap.recycle();
        }
        return out;
    }
}
