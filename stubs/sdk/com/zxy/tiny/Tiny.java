package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.Utils;
import com.zxy.tiny.common.FileResult;
import com.zxy.tiny.core.CompressKit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the Tiny image compression library (the app's fork, not served on Maven Central), called members
 * only: {@code Tiny.getInstance().source(path).asFile().withOptions(options).compressSync()}. Compresses for real
 * with Bitmap.compress (JPEG): the quality steps down from {@link FileCompressOptions#quality} until the file fits
 * {@link FileCompressOptions#size} KB ({@link CompressKit#DEFAULT_MAX_COMPRESS_SIZE} when 0), halving the pixel
 * size when the lowest quality is still too big. The fork's {@code rocketMode} (not 0) is the fast mode: one pass
 * at the given quality, no size search. Without {@code outfile} the result goes to the app's "tiny" folder.
 */
public class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public FileSource source(String path) {
        return new FileSource(path);
    }

    File outputDir() {
        Application app = application != null ? application : Utils.getApp();
        File dir = app.getExternalFilesDir("tiny");
        if (dir == null) {
            dir = new File(app.getCacheDir(), "tiny");
        }
        dir.mkdirs();
        return dir;
    }

    public static class BitmapCompressOptions {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    }

    public static class FileCompressOptions extends BitmapCompressOptions {
        public int quality = 90;
        /** largest result in KB; 0 = CompressKit.DEFAULT_MAX_COMPRESS_SIZE */
        public float size;
        public String outfile;
        /** the fork's fast mode: not 0 = one pass at quality */
        public int rocketMode;
    }

    public class FileSource {
        private final String path;

        FileSource(String path) {
            this.path = path;
        }

        public FileCompressEngine asFile() {
            return new FileCompressEngine(path);
        }
    }

    public class FileCompressEngine {
        private final String path;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressEngine(String path) {
            this.path = path;
        }

        public FileCompressEngine withOptions(FileCompressOptions options) {
            if (options != null) {
                this.options = options;
            }
            return this;
        }

        public FileResult compressSync() {
            FileResult result = new FileResult();
            try {
                BitmapFactory.Options decode = new BitmapFactory.Options();
                decode.inPreferredConfig = options.config;
                Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path, decode);
                if (bitmap == null) {
                    throw new IllegalArgumentException("not an image: " + path);
                }
                long maxBytes = (long) ((options.size > 0 ? options.size : CompressKit.DEFAULT_MAX_COMPRESS_SIZE) * 1024);
                byte[] bytes = encode(bitmap, options.quality);
                if (options.rocketMode == 0) {
                    int quality = options.quality;
                    while (bytes.length > maxBytes) {
                        if (quality > 10) {
                            quality = Math.max(10, quality - 5);
                        } else if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                            Bitmap half = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                            bitmap.recycle();
                            bitmap = half;
                        } else {
                            break;
                        }
                        bytes = encode(bitmap, quality);
                    }
                }
                bitmap.recycle();
                File out = options.outfile != null ? new File(options.outfile)
                        : new File(outputDir(), System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".jpg");
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
                result.success = true;
                result.outfile = out.getAbsolutePath();
            } catch (Throwable e) {
                result.success = false;
                result.throwable = e;
            }
            return result;
        }

        private byte[] encode(Bitmap bitmap, int quality) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            return bos.toByteArray();
        }
    }
}
