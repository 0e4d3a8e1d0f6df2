/*
 * Decodes picture files into bitmaps sized for a target by sub-sampling, centre-cropping, scaling
 * and EXIF rotation, writes compressed JPEGs and share images into the folder at cachePath, and
 * puts images into ImageViews. A network image is looked up in three places in turn: first
 * ApplicationCivo.thumbnailCache under a key built from the size and url, then the file in
 * cachePath named after the url's last path segment, and last through a FileDownloadTask whose
 * callback decodes the downloaded path and sets the view. The cachePath folder, the thumbnail
 * cache and the single shareimage.jpg file written by both export methods are shared by every
 * caller. rotateBitmap recycles its input whenever it returns a new bitmap, so callers must keep
 * only the returned one.
 */
package im.civo.client.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.FloatMath;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.geo.DistanceInfo;
import im.civo.client.geo.DistanceUtil;
import im.civo.client.model.Content;
import im.civo.client.session.SessionState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All members are static and the class keeps no per-instance state; the shared state is the
 * cachePath folder and ApplicationCivo.thumbnailCache.
 */
public class ImageUtils {

    /**
     * Folder prefix that is joined straight onto file names, as in cachePath + "shareimage.jpg",
     * so it must end with a path separator.
     */
    public static final String cachePath = SessionState.imageDir;
    private static final String TAG = ImageUtils.class.getName();
    /**
     * Shared Universal Image Loader singleton, used only by displayImageWithPlaceholder.
     */
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Keeps images on disc but not in memory, sub-samples by an integer factor while decoding, and
     * uses RGB_565 at 2 bytes per pixel with no alpha, which halves memory against ARGB_8888.
     */
    private static DisplayImageOptions displayOptions = new Builder()
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    
    /**
     * Maps the EXIF orientation tag of a JPEG to a clockwise angle of 0, 90, 180 or 270 degrees. A
     * missing tag, a flipped or normal orientation, and an unreadable file (IOException) all give
     * 0.
     */
    public static int readExifRotation(String filePath){
        int rotationInDegrees = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            if (exif != null) {

                // -1 is the fallback when the tag is absent; it matches no case, so the result
                // stays 0.
                int rotationInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                
                switch (rotationInt) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
                default:
                    /* do nothing */
                    break;
                }
            }
        } catch (IOException e) { // ignored
        }
        return rotationInDegrees;
    }

    /**
     * Sums the per-character widths, each rounded up, so the total can be slightly larger than the
     * paint's own measure. For widths 10.2 and 7.5 it gives 11 + 8 = 19. A null text gives 0.
     */
    private static int measureTextWidth(String text, Paint paint) {
        int width = 0;
        if (text != null) {
            float[] widths = new float[text.length()];
            paint.getTextWidths(text, widths);
            for (float w: widths) {
                // Rounding up each character on its own matches ellipsizeText, which uses the same
                // rule, so both agree on where the 450 and 500 pixel limits fall.
                width += (int)FloatMath.ceil(w);
            }
        }
        return width;
    }

    // Returns a circular crop of the bitmap's centre square; on out-of-memory the source bitmap is returned.
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap circleBitmap = bitmap;
        if (bitmap != null) {
            try {
                int bw = bitmap.getWidth(), bh = bitmap.getHeight();
                // The side of the output square is the shorter source side. A 120 x 80 bitmap
                // gives an 80 x 80 circle cut from x = 20, y = 0.
                int border = (bw < bh) ? bw : bh;
                Bitmap output = Bitmap.createBitmap(border, border, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                // Integer division happens before the float conversion, so an odd side of 81 gives
                // a radius of 40.
                float radius = border / 2;
                float[] corners;
                // RoundRectShape takes an x and a y radius for each of the four corners. Setting
                // all eight to half the side turns the rounded square into a full circle.
                corners = new float[8];
                for (int i = 0; i < corners.length; i++) {
                    corners[i] = radius;
                }

                ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(corners, null, null));
                shapeDrawable.setBounds(0, 0, border, border);
                // Cuts out the centred square so that the shader's origin lines up with the square
                // bounds of the drawable.
                Bitmap subBitmap = Bitmap.createBitmap(bitmap, (bw - border) / 2, (bh - border) / 2, border, border);
                BitmapShader bitmapShader = new BitmapShader(subBitmap, Shader.TileMode.CLAMP, Shader.TileMode.MIRROR);
                shapeDrawable.getPaint().setShader(bitmapShader);

                shapeDrawable.draw(canvas);
                circleBitmap = output;
            } catch (OutOfMemoryError e) {
                // If memory runs out, circleBitmap still points at the input, so the caller gets
                // back the unclipped source rather than null.
                System.gc();
                Log.d(TAG, "error", e);
            }
        }
        return circleBitmap;
    }

    // Returns the rotated bitmap, or the source bitmap when nothing was rotated.
    public static Bitmap rotateBitmap(Bitmap originBitmap, int rotation) {
        Bitmap rotatedBitmap = originBitmap;
        if (rotation != 0 && originBitmap != null) {
            Matrix matrix = new Matrix();

            // Rotates about the centre. createBitmap with a matrix sizes the result to the rotated
            // bounds, so 90 or 270 degrees turns a 400 x 300 bitmap into 300 x 400.
            matrix.setRotate(rotation, originBitmap.getWidth() / 2.0F, originBitmap.getHeight() / 2.0F);
            try {
                Bitmap result = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
                // createBitmap can return the same object when nothing changes. The source is
                // recycled only when a distinct bitmap came back, and after that the caller must
                // not touch originBitmap. If memory runs out, the source stays valid and is
                // returned.
                if (originBitmap != result) {
                    originBitmap.recycle();
                    rotatedBitmap = result;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                Log.d(TAG, "error", e);
            }
        }

        return rotatedBitmap;
    }

    /**
     * Same as the four-argument form without cover cropping.
     */
    public static Bitmap loadBitmapFromFile(String filePath, int width, int height) {
        return loadBitmapFromFile(filePath, width, height, false);
    }

    /**
     * Returns a bitmap decoded from filePath and fitted to width x height, or null. Passing -1 x
     * -1 decodes at full size. Equal sides give a centre-cropped square scaled to that size. A
     * height of -1 scales to the given width. With crop, the bitmap is cut to the target's aspect
     * ratio. Otherwise the longest side is shrunk to the larger requested side. When a transform
     * fails or is not needed, the sub-sampled decode itself is returned.
     */
    public static Bitmap loadBitmapFromFile(String filePath, int width, int height, boolean crop) {
        Bitmap bitmap = null;
        System.gc();
        Log.d("civo", "loadBitmapFromFile " + width + " x " + height + ", file: " + filePath);
        // Both sides at -1 means no target size, so the file is decoded whole with no
        // sub-sampling. Running out of memory gives null.
        if (width == -1 && height == -1) {
            try {
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (OutOfMemoryError e) {
                bitmap = null;
                Log.d(TAG, "error", e);
            }
        } else {
            boolean done = false;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The first pass only fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            
            // maxSize drives the fit-to-screen branch and minSize the sample size. With height -1,
            // minSize is -1, so tempSize comes out negative, which BitmapFactory treats like 1 (no
            // sub-sampling).
            int maxSize = width > height ? width : height;
            int minSize = width < height ? width : height;
            int outSize = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
            int outMinSize = options.outWidth < options.outHeight ? options.outWidth : options.outHeight;
            // outMinSize holds the source's shorter side, so the sample size is that side divided by
            // the requested shorter side, capped at 4. For a 3264 x 2448 file asked at 168 x 168
            // this gives 2448 / 168 = 14, capped to 4, and an 816 x 612 decode.
            int tempSize = outMinSize / minSize; 
            // Capping at 4 keeps at least a quarter of each side, so the later crop or scale still
            // has detail to work from. BitmapFactory rounds a factor such as 3 down to a power of
            // two.
            options.inSampleSize = tempSize > 4 ? 4 : tempSize;
            options.inJustDecodeBounds = false;
            Bitmap originBmp = null;
            File file = null;
            try {
                originBmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "error", e);
                return null;
            }
            // A null result means the bounds were read but the pixels could not be decoded, or the
            // file is missing. Either way the method returns null.
            if (originBmp == null) {
                // the file cannot be decoded, drop it
                file = new File(filePath);
                // Only a file in the app's own folder (a download) that fails to decode is deleted
                // from disk; the user's own photos stay.
                if (filePath.startsWith(cachePath)) file.delete();
                bitmap = null;
            } else {
                int bmpHeight = originBmp.getHeight();
                int bmpWidth = originBmp.getWidth();
                Log.d("civo", "open bitmap " + bmpWidth + " x " + bmpHeight);
                try {
                    // Centre-crops to the shorter side, then scales. An 816 x 612 decode asked at
                    // 168 x 168 is cut at x = 102 to 612 x 612 and scaled to 168 x 168.
                    if (width == height) {
                        int w = bmpWidth < bmpHeight ? bmpWidth : bmpHeight;
                        int x = (bmpWidth - w) / 2;
                        int y = (bmpHeight - w) / 2;
                        Bitmap tmp = Bitmap.createBitmap(originBmp, x, y, w, w);
                        bitmap = Bitmap.createScaledBitmap(tmp, width, height, false);
                    } else if (height == -1) {
                        // 按宽度铺开
                        int h = (int)((float)width * bmpHeight / bmpWidth) - 1;
                        // The height keeps the aspect ratio, minus 1. An 816 x 612 decode at width
                        // 640 gives 640 * 612 / 816 = 480, so the result is 640 x 479.
                        bitmap = Bitmap.createScaledBitmap(originBmp, width, h, false);
                    } else {
                        if (crop) {
                            // 裁切成封面
                            float ratio1 = (float)width / height;
                            // Compares the target and source aspect ratios to choose which side to
                            // trim. The crop keeps the source's own resolution and is not scaled
                            // to width x height.
                            float ratio2 = (float)bmpWidth / bmpHeight;
                            Log.d("civo", String.format("screen %d x %d rate %.2f, bitmap %d x %d rate %.2f",
                                    width, height, ratio1, bmpWidth, bmpHeight, ratio2));
                            if (ratio1 < ratio2) {
                                // 按高度铺开
                                int offset = (int)(bmpHeight * ratio1);
                                // The target is narrower than the source, so the full height is
                                // kept and the width is trimmed evenly on both sides. For a 480 x
                                // 800 target (ratio 0.6) and an 816 x 612 bitmap, offset = 367 and
                                // x = 224.
                                bitmap = Bitmap.createBitmap(originBmp, (bmpWidth - offset) / 2, 0, offset, bmpHeight);
                            } else {
                                // 按宽度铺开
                                int offset = (int)((float)bmpWidth / ratio1);
                                // The target is wider or the same shape, so the full width is kept
                                // and the height is trimmed to bmpWidth / ratio1, centred
                                // vertically.
                                bitmap = Bitmap.createBitmap(originBmp, 0, (bmpHeight - offset) / 2, bmpWidth, offset);
                            }
                        } else {
                            // 按屏幕缩小尺寸
                            if (bmpHeight > maxSize || bmpWidth > maxSize) {
                                // The longer side becomes maxSize and the other side keeps the
                                // ratio, minus 1. When both sides already fit, bitmap stays null
                                // and the decoded original is returned below.
                                if (bmpHeight < bmpWidth) {
                                    int h = (int)((float)maxSize * bmpHeight / bmpWidth) - 1;
                                    bitmap = Bitmap.createScaledBitmap(originBmp, maxSize, h, false);
                                } else {
                                    int w = (int)((float)maxSize * bmpWidth / bmpHeight) - 1;
                                    bitmap = Bitmap.createScaledBitmap(originBmp, w, maxSize, false);
                                }
                            }
                        }
                    }
                    // done is set only when a transform produced a bitmap. A null result or an
                    // out-of-memory error falls through to returning originBmp.
                    if (bitmap != null) {
                        Log.d("civo", "return bitmap " + bitmap.getWidth() + " x " + bitmap.getHeight());
                        done = true;
                    }
                } catch (OutOfMemoryError e) {
                    Log.d(TAG, "error", e);
                }
                // The fallback returns the sub-sampled decode unchanged, so callers can receive a
                // bitmap larger than they asked for.
                if (!done) {
                    Log.d("civo", "return origin bitmap " + originBmp.getWidth() + " x " + originBmp.getHeight());
                    bitmap = originBmp;
                    System.gc();
                }
            }
        }
        return bitmap;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePath;
        // file URIs carry the path directly; other URIs are resolved through the MediaStore DATA
        // column of the first row, or give "" when there is none.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            filePath = uri.getPath();
        } else {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            filePath = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(filePathColumn[0])) : "";
            cursor.close();
        }
        return filePath;
    }

    /**
     * Builds a 640-pixel-wide share card and writes it as JPEG to cachePath/shareimage.jpg,
     * returning that path. The card holds the picture, a round avatar on the picture's bottom
     * edge, a divider, the location, the date with an optional distance, and the caption. It
     * returns null when content is null, when the picture is not in the cache, or when writing
     * fails. exportViewImage writes to the same file, so each call overwrites the last export.
     */
    public static String exportShareImage(Context context, Content content) {
        Canvas canvas;
        System.gc();
        String filePath = cachePath + "shareimage.jpg";
        if (content == null) {
            return null;
        } else {
            // loadBitmap reads only the cached copy named after resUri's last segment. With height
            // -1 the picture is scaled to 640 wide at its own aspect ratio.
            Bitmap sourceBitmap = loadBitmap(content.resUri, 640, -1);
            if (sourceBitmap == null) {
                return null;
            }

            TextPaint captionPaint = new TextPaint();
            captionPaint.setColor(Color.BLACK);
            captionPaint.setTextSize(36);
            StaticLayout captionLayout = new StaticLayout(content.caption,
                    captionPaint, 600, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            int padding = 100;
            // An empty caption still reserves 40 pixels below the text block. Otherwise the footer
            // grows with the caption's wrapped height at 600 pixels wide.
            int footHeight = "".equals(content.caption) ? 40 : captionLayout.getHeight();
            int width = 640;
            // A 640 x 479 picture with an empty caption gives a 640 x 619 card: 479 + 100 + 40.
            int height = sourceBitmap.getHeight() + padding + footHeight;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Log.d("civo", "exportImage: " + bitmap.getWidth() + " x " + bitmap.getHeight());

            canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawColor(Color.WHITE);

            Resources resources = context.getResources();
            // picture
            int top = sourceBitmap.getHeight();
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            // The picture is recycled as soon as it has been drawn to free memory before the
            // avatar is decoded; only top, taken earlier, is used afterwards.
            sourceBitmap.recycle();

            // user avatar
            if (content.toUser() != null && !"".equals(content.toUser().avatar)) {
                // An 84 x 84 request takes the square branch of loadBitmapFromFile, so the avatar
                // comes back square and toCircleBitmap yields an 84-pixel circle.
                Bitmap avatar = loadBitmap(content.toUser().avatar, 84, 84);
                if (avatar != null && avatar.getWidth() > 0) {
                    Bitmap tmp = toCircleBitmap(avatar);
                    // Subtracting half the avatar's height centres it on the picture's bottom
                    // edge, 30 pixels from the left.
                    canvas.drawBitmap(tmp, 30, top - tmp.getHeight() / 2, paint);
                    tmp.recycle();
                } else {
                    Bitmap defaultAvatar = null;
                    try {
                        // When the avatar is not in the cache, the bundled share_avatar.png asset
                        // is drawn in its place.
                        InputStream is = context.getAssets().open("share_avatar.png");
                        defaultAvatar = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (Exception e) {
                    }
                    canvas.drawBitmap(defaultAvatar, 30, top - defaultAvatar.getHeight() / 2, paint);
                    defaultAvatar.recycle();
                }
            }

            // line
            paint.setColor(Color.GRAY);
            // A 600-pixel gray divider, 20 pixels in from each side, 80 pixels below the picture.
            canvas.drawLine(20, top + 80, 620, top + 80, paint);

            // distance info
            String location = null;
            Boolean hasLocationInfo = true;
            paint.setColor(Color.BLACK);
            paint.setTextSize(36);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // A null, empty or literal "null" location counts as unknown. It shows the localized
            // unknown string and also turns off the distance text below.
            if (content.location != null && !"".equals(content.location) && !"null".equals(content.location)) {
                location = content.location;
            } else {
                hasLocationInfo = false;
                location = resources.getString(R.string.unknown);
            }
            int textWidth = measureTextWidth(location, paint);
            // Text wider than 500 pixels is cut near 450 and "..." is appended, then measured
            // again so the right alignment uses the final width.
            if (textWidth > 500) {
                location = ellipsizeText(location, paint, 450) + "...";
            }
            textWidth = measureTextWidth(location, paint);
            // Right-aligned with a 20-pixel margin, with its baseline 40 pixels below the picture.
            canvas.drawText(location, width - textWidth - 20, top + 40, paint);

            // The distance is formatted as a number followed directly by its unit label, for
            // example 12 and a unit label joined with no space.
            DistanceInfo distanceInfo = DistanceUtil.computeDistance(content.latitude, content.longitude);
            String distanceStr = String.format("%d%s", distanceInfo.getDistance(), distanceInfo.getUnitLabel());
            Boolean hasDistanceInfo = hasLocationInfo;
            // The distance is left out for the current user's own content, and also whenever the
            // location is unknown.
            if (content.fromUid == ApplicationCivo.currentUser.id) {
                hasDistanceInfo = false;
            }
            // date info
            paint.setColor(Color.GRAY);
            paint.setTextSize(22);
            paint.setTypeface(Typeface.DEFAULT);
            // When a distance is shown it is put before the date with one space, and the result is
            // right-aligned at baseline top + 70.
            String dateStr = DateUtils.format(content.createdAt, "MM-dd-yyy");
            if (hasDistanceInfo) {
                dateStr = distanceStr + " " + dateStr;
            }
            textWidth = measureTextWidth(dateStr, paint);
            canvas.drawText(dateStr, width - textWidth - 20, top + 70, paint);

            if (!"".equals(content.caption)) {
                // caption
                canvas.save();
                // calculate x and y position where your text will be placed
                canvas.translate(20, top + 90);
                captionLayout.draw(canvas);
                canvas.restore();
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filePath);
                
                // Encodes at JPEG quality 75. The card is recycled only after compress has
                // finished writing.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                bitmap.recycle();
                out.close();
            } catch (IOException e) {
                // Any IOException while opening or writing makes the method return null instead of
                // the path.
                filePath = null;
                Log.d(TAG, "error", e);
            }
        }
        return filePath;
    }
    
    /**
     * Renders a view's current drawing into an ARGB_8888 bitmap and writes it as JPEG quality 75
     * to cachePath/shareimage.jpg, the same file exportShareImage uses. It returns the path, or
     * null when v is null, not yet measured, or the write fails.
     */
    public static String exportViewImage(View v) {
        // savedPath holds the written path on success and null otherwise.
        String savedPath = null;
        String filePath = cachePath + "shareimage.jpg";
        if (v != null) {
            int width = v.getWidth();
            int height = v.getHeight();
            Log.d("civo", "exportImage: " + width + " x " + height);
            // A view that has not been laid out has a width or height of 0, and
            // Bitmap.createBitmap would reject that size, so nothing is written.
            if (width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // draw() paints the view and its children as they are now into the off-screen
                // canvas.
                v.draw(canvas);
                
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    bitmap.recycle();
                    out.close();
                    savedPath = filePath;
                } catch (IOException e) {
                    savedPath = null;
                    Log.d(TAG, "error", e);
                }
            }
        }
        return savedPath;
    }

    /**
     * Returns the shortest prefix whose rounded-up width (the same rule as measureTextWidth)
     * passes maxWidth, or the whole text if it never does. The character that crosses the limit is
     * kept. With widths 200, 200 and 100 and a limit of 450, all three characters are returned.
     */
    private static String ellipsizeText(String text, Paint paint, int maxWidth) {
        String result = null;
        if (text != null) {
            float[] widths = new float[text.length()];
            paint.getTextWidths(text, widths);
            int w = 0;
            int count = 0;
            for (float f: widths) {
                w += (int)FloatMath.ceil(f);
                count++;
                // count is incremented before the check, which is why the crossing character is
                // part of the prefix.
                if (w > maxWidth) {
                    break;
                }
            }
            result = text.substring(0, count);
        }
        return result;
    }

    /**
     * Inserts a MediaStore row whose DATA column points at the existing file, so the gallery lists
     * it. Nothing is copied here, so the file must stay at filePath. Title, display name,
     * description and bucket name are all "civo" followed by the current milliseconds.
     */
    public static void saveImageToGallery(Context context, String filePath) {
        ContentValues values = new ContentValues();
        long timestamp = System.currentTimeMillis();
        String filename = "civo" + timestamp;
        values.put(Images.Media.TITLE, filename);
        values.put(Images.Media.DISPLAY_NAME, filename);
        values.put(Images.Media.DESCRIPTION, filename);
        values.put(Images.Media.DATE_TAKEN, new Date().getTime());
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.ORIENTATION, 0);
        // The bucket id is the Java hash code of the full path, so two saves of the same path land
        // in one bucket.
        values.put(Images.ImageColumns.BUCKET_ID, filePath.hashCode());
        values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, filename);
        values.put(Images.Media.DATA, filePath);
        // The insert goes to external image storage. The returned Uri is not used.
        context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void displayAvatar(String url, ImageView imageView, int width, int height) {
        displayImage(url, imageView, width, height, false, null);
    }

    /**
     * Shows url as a circular avatar by looking in three places in turn: the thumbnail cache, then
     * the cached file, then a download. The listener gets the local cache path on a hit, or the
     * downloaded path after the download.
     */
    public static void displayAvatar(String url, ImageView imageView, final int width, final int height,
            ImageLoadListener listener) {
        // The key holds the requested size, so the same url at 48 x 48 and 84 x 84 is kept as two
        // separate entries, both circular.
        String cacheKey = String.format("avatar_%d_%d_%s", width, height, url);
        Bitmap bitmap = ApplicationCivo.thumbnailCache.get(cacheKey);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onResult(ImageUtils.toLocalPath(url));
            }
        } else {
            bitmap = loadBitmap(url, width, height);
            // A recycled bitmap cannot be drawn or cropped, so it is treated as a miss and the
            // image is downloaded again.
            if (bitmap != null && (! bitmap.isRecycled())) {
                bitmap = toCircleBitmap(bitmap);
                imageView.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onResult(ImageUtils.toLocalPath(url));
                }
                // The entry is stored only if none exists yet, so a bitmap that another view may
                // be showing is never replaced.
                if (bitmap != null && ApplicationCivo.thumbnailCache.get(cacheKey) == null) {
                    ApplicationCivo.thumbnailCache.put(cacheKey, bitmap);
                }
            } else {
                // execute() is left empty; only apply() reacts to the finished download.
                FileDownloadTask task = new FileDownloadTask(new ResultHolder() {
                    @Override
                    public void execute() {
                    }

                    @Override
                    public void apply(String keys[], String values[]) {
                        // Only the first key is compared with url. On a match the first value is
                        // decoded as the downloaded file, made circular and set. If decoding
                        // fails, toCircleBitmap(null) returns null, so the view is cleared and
                        // nothing is cached.
                        if (url.equals(keys[0])) {
                            Bitmap bitmap = ImageUtils.loadBitmapFromFile(values[0], width, height);
                            bitmap = toCircleBitmap(bitmap);
                            imageView.setImageBitmap(bitmap);
                            if (bitmap != null && ApplicationCivo.thumbnailCache.get(cacheKey) == null) {
                                ApplicationCivo.thumbnailCache.put(cacheKey, bitmap);
                            }
                            if (listener != null) {
                                listener.onResult(values[0]);
                            }
                        }
                    }
                }, null);
                task.execute(url);
            }
        }
    }

    /**
     * Same as the six-argument form without a listener.
     */
    public static void displayImage(String url, ImageView imageView, final int width, final int height, final boolean crop) {
        displayImage(url, imageView, width, height, crop, null);
    }
    
    public static void displayImage(String url, ImageView imageView, final int width, final int height, final boolean crop,
            final ImageLoadListener listener) {
        if (url != null && url.startsWith("http://")) {
            Bitmap bitmap = loadBitmap(url, width, height, crop);
            if (bitmap != null) {
                if (listener != null) {
                    listener.onResult(ImageUtils.toLocalPath(url));
                }
                imageView.setImageBitmap(bitmap);
            } else {
                // The view's tag is downloaded as well, so both the url and the tag's resource are
                // fetched in one task.
                String resurl = (String)imageView.getTag();
                List<String> resurlList = new ArrayList<String>();
                resurlList.add(url);
                if (resurl != null) {
                    resurlList.add(resurl);
                }
                FileDownloadTask task = new FileDownloadTask(new ResultHolder() {
                    @Override
                    public void execute() {
                    }

                    @Override
                    public void apply(String keys[], String values[]) {
                        // Each non-null value is decoded and set in turn, so a later one replaces
                        // an earlier one in the view, and the listener is called once per value.
                        for (String value: values) {
                            if (value != null) {
                                Bitmap bitmap = ImageUtils.loadBitmapFromFile(value, width, height, crop);
                                if (listener != null) {
                                    listener.onResult(value);
                                }
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                }, null);
                task.execute(resurlList);
            }
        }
    }
    
    /**
     * Loads url into imageView through Universal Image Loader with displayOptions. When loading
     * finishes, it sets a cover drawable on targetView chosen by targetView's tag: "recommend"
     * picks the recommended cover, and anything else, including no tag, picks the plain one.
     */
    public static void displayImageWithPlaceholder(String url, ImageView imageView, int placeholder, ImageView targetView) {
        imageLoader.displayImage(url, imageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                // toString() lets a tag of any type be compared against "recommend".
                Object tag = targetView.getTag();
                String tagStr = (tag == null) ? "" : tag.toString();
                if ("recommend".equals(tagStr)) {
                    targetView.setImageResource(R.drawable.homepage_list_item_cover_recommend);
                } else {
                    targetView.setImageResource(R.drawable.homepage_list_item_cover);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                Log.e("loadBitmap2MainBigItem", "onLoadingFailed:" + imageUri);
            }
        });
    }


    /**
     * Same as the four-argument form without cover cropping.
     */
    public static Bitmap loadBitmap(String filePath, int width, int height) {
        return loadBitmap(filePath, width, height, false);
    }

    /**
     * Reads only the local copy: whatever the scheme, the last path segment is looked up in
     * cachePath. A path without "/" gives null.
     */
    public static Bitmap loadBitmap(String filePath, int width, int height, boolean crop) {
        Bitmap bitmap = null;
        if (filePath != null && filePath.contains("/")) {
            int pos = filePath.lastIndexOf("/");
            // For "x/y/photo.jpg" this decodes cachePath + "photo.jpg". The folder part of the
            // argument is ignored, so even an absolute local path is redirected to the cache.
            filePath = cachePath + filePath.substring(pos + 1);
            bitmap = loadBitmapFromFile(filePath, width, height, crop);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Prepares a picture file for upload. It decodes the file sub-sampled, shrinks the longest
     * side to 1024, applies the EXIF rotation and encodes JPEG quality 75 into cachePath under the
     * md5HexOfBytes result of the encoded bytes plus ".jpg". It returns that file, or null if
     * decoding runs out of memory, the file cannot be decoded, or writing fails.
     */
    public static File compressImageFile(String filePath) {
        Bitmap fullSizeBitmap = null;
        int rotation = 0;
        File file = null;
        
        // The rotation is read from the original file before decoding, because the decoded bitmap
        // carries no EXIF data.
        rotation = readExifRotation(filePath);
        Log.d("civo", "compressImage rotate degree: " + rotation);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 原图宽高
        options.inSampleSize = 2;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        
        int size = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
        // The factor is twice the longest side over 1024, capped at 4. A 5000-pixel side gives 9,
        // capped to 4, and a 1250-pixel decode. A 400-pixel side gives 0, which BitmapFactory
        // treats as 1.
        int compressed = (size * 2) / 1024;
        options.inSampleSize = compressed > 4 ? 4 : compressed;
        options.inJustDecodeBounds = false;
        
        try {
            fullSizeBitmap = BitmapFactory.decodeFile(filePath, options);
            if (fullSizeBitmap == null) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            fullSizeBitmap = null;
            Log.d(TAG, "error", e);
            return null;
        }
        
        int bmpHeight = fullSizeBitmap.getHeight();
        int bmpWidth = fullSizeBitmap.getWidth();
        
        Bitmap orig = null;
        // Only a decode longer than 1024 on either side is scaled. The longer side becomes 1024: a
        // 1250 x 938 decode becomes 1024 x 768.
        if (bmpHeight > 1024 || bmpWidth > 1024) {
            if (bmpHeight < bmpWidth) {
                int h = (int)(1024 * (float)bmpHeight / bmpWidth);
                orig = Bitmap.createScaledBitmap(fullSizeBitmap, 1024, h, false);
            } else {
                int w = (int)(1024 * (float)bmpWidth / bmpHeight);
                orig = Bitmap.createScaledBitmap(fullSizeBitmap, w, 1024, false);
            }
        }
        if (orig != null) {
            fullSizeBitmap.recycle();
            fullSizeBitmap = null;
        } else {
            orig = fullSizeBitmap;
        }
        
        // 调整图片方向
        Bitmap rotated = null;
        // rotateBitmap recycles orig itself whenever it returns a new bitmap.
        if (rotation != 0) {
            rotated = ImageUtils.rotateBitmap(orig, rotation);
        }
        // From here on, only rotated is used: the turned bitmap if one was produced, otherwise
        // orig unchanged.
        if (rotated != null && rotated != orig) {
            orig.recycle();
            orig = null;
        } else {
            rotated = orig;
        }
        
        // 保存原图
        Log.d("civo", "compressImage " + rotated.getWidth() + " x " + rotated.getHeight());
        // The whole JPEG is held in memory first so that its bytes can produce the file name
        // before anything is written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        byte[] bitmapByteData = baos.toByteArray();
        // The name comes only from the encoded bytes, not from the source path.
        String originImage = Md5Utils.md5HexOfBytes(bitmapByteData) + ".jpg";
        file = new File(cachePath + originImage);
        Log.d("civo", "filename: " + file.getAbsolutePath());
        Log.d("civo", "file size: " + bitmapByteData.length);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapByteData);
        } catch (FileNotFoundException e) {
            file = null;
            e.printStackTrace();
        } catch (IOException e) {
            file = null;
            e.printStackTrace();
        }
        
        return file;
    }

    /**
     * Same as the six-argument form without crop or listener.
     */
    public static void displayCachedImage(String url, ImageView imageView, int width, int height) {
        displayCachedImage(url, imageView, width, height, false, null);
    }
    
    public static void displayCachedImage(String url, ImageView imageView, int width, int height, boolean crop, final ImageLoadListener listener) {
        if (url != null && url.startsWith("http://")) {
            // The key holds the target size, so the same url shown at two sizes is cached as two
            // separate entries.
            String cacheKey = String.format("image_%d_%d_%s", width, height, url);
            Bitmap bitmap = ApplicationCivo.thumbnailCache.get(cacheKey);
            if (bitmap == null) {
                bitmap = loadBitmap(url, width, height, crop);
            }
            if (bitmap != null) {
                if (listener != null) {
                    listener.onResult(ImageUtils.toLocalPath(url));
                }
                imageView.setImageBitmap(bitmap);
                if (bitmap != null && ApplicationCivo.thumbnailCache.get(cacheKey) == null) {
                    ApplicationCivo.thumbnailCache.put(cacheKey, bitmap);
                }
            } else {
                List<String> resurlList = new ArrayList<String>();
                resurlList.add(url);
                // Two tags are used: key_resurl names an extra resource to download alongside the
                // url, and key_thumburl marks which url the view currently expects.
                String resurl = (String)imageView.getTag(R.string.key_resurl);
                if (resurl != null) {
                    resurlList.add(resurl);
                }
                
                FileDownloadTask task = new FileDownloadTask(new ResultHolder() {
                    @Override
                    public void execute() {
                    }

                    @Override
                    public void apply(String keys[], String values[]) {
                        // only apply when the view still shows this url
                        String thumbUrl = (String)imageView.getTag(R.string.key_thumburl);
                        if (url.equals(thumbUrl)) {
                            // Every non-null value is decoded and set, so the view ends on the
                            // last one. The cache keeps the first one stored, because later puts
                            // are skipped.
                            for (String value: values) {
                                if (value != null) {
                                    Bitmap bitmap = ImageUtils.loadBitmapFromFile(value, width, height, crop);
                                    if (listener != null) {
                                        listener.onResult(value);
                                    }
                                    imageView.setImageBitmap(bitmap);
                                    if (bitmap != null && ApplicationCivo.thumbnailCache.get(cacheKey) == null) {
                                        ApplicationCivo.thumbnailCache.put(cacheKey, bitmap);
                                    }
                                }
                            }
                        }
                    }
                }, null);
                task.execute(resurlList);
            }
        }
    }

    /**
     * Makes a 168 x 168 centre-cropped JPEG (quality 75) of a picture file and saves it in
     * cachePath under the md5HexOfBytes result of its bytes plus ".jpg". It returns null when the
     * picture cannot be decoded or the write fails.
     */
    public static File createThumbnail(String filePath) {
        Bitmap bitmap = null;
        File file = null;

        // Equal sides take the square branch of loadBitmapFromFile, which crops the centre and
        // scales to exactly 168 x 168 unless a fallback returns the decode as it is.
        bitmap = loadBitmapFromFile(filePath, 168, 168);
        if (bitmap != null) {
            ByteArrayOutputStream baos; 
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            byte[] bitmapByteData = baos.toByteArray();
            String originImage = Md5Utils.md5HexOfBytes(bitmapByteData) + ".jpg";
            file = new File(cachePath + originImage);
            Log.d("civo", String.format("thumbImage size %d x %d, filename: %s",
                    bitmap.getWidth(), bitmap.getHeight(), file.getAbsolutePath()));
            Log.d("civo", "file size: " + bitmapByteData.length);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bitmapByteData);
            } catch (FileNotFoundException e) {
                file = null;
                e.printStackTrace();
            } catch (IOException e) {
                file = null;
                e.printStackTrace();
            }
        }

        return file;
    }

    public static void displayAvatarCached(String url, ImageView imageView, int width, int height) {
        if (url != null && url.startsWith("http://")) {
            String cacheKey = String.format("avatar_%d_%d_%s", width, height, url);
            Bitmap bitmap = ApplicationCivo.thumbnailCache.get(cacheKey);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                bitmap = loadBitmap(url, width, height);
                // A recycled bitmap cannot be drawn, so it counts as a miss and leads to a
                // download.
                if (bitmap != null && (! bitmap.isRecycled())) {
                    bitmap = toCircleBitmap(bitmap);
                    imageView.setImageBitmap(bitmap);
                    if (bitmap != null && ApplicationCivo.thumbnailCache.get(cacheKey) == null) {
                        ApplicationCivo.thumbnailCache.put(cacheKey, bitmap);
                    }
                } else {
                    FileDownloadTask task = new FileDownloadTask(new ResultHolder() {
                        @Override
                        public void execute() {
                        }

                        @Override
                        public void apply(String keys[], String values[]) {
                            // only apply when the view's tag still matches the one given to the task
                            if ((getValue() == null && imageView.getTag() == null) ||
                                    (getValue() != null && imageView.getTag() != null && getValue().equals(imageView.getTag()))) {
                                Bitmap bitmap = ImageUtils.loadBitmapFromFile(values[0], width, height);
                                bitmap = toCircleBitmap(bitmap);
                                imageView.setImageBitmap(bitmap);
                                if (bitmap != null && ApplicationCivo.thumbnailCache.get(cacheKey) == null) {
                                    ApplicationCivo.thumbnailCache.put(cacheKey, bitmap);
                                }
                            }
                        }
                    }, null);
                    // The view's tag is stored on the task before it starts, so apply() can
                    // compare it with the tag the view has when the download finishes.
                    task.setCallbackValue(imageView.getTag());
                    task.execute(url);
                }
            }
        }
    }
    
    /**
     * Maps a url or path to its expected copy in the cache folder, as in "x/y/photo.jpg" to
     * cachePath + "photo.jpg". It uses the same rule as loadBitmap and gives null for null or a
     * string without "/".
     */
    public static String toLocalPath(String resUrl) {
        if (resUrl != null && resUrl.contains("/")) {
            return cachePath + resUrl.substring(resUrl.lastIndexOf("/") + 1);
        } else {
            return null;
        }
    }
    
    /**
     * Returns the text after the last "/", as in "x/y/photo.jpg" to "photo.jpg". A trailing "/"
     * gives "", and null or a string with no "/" gives null.
     */
    public static String getFileName(String resUrl) {
        if (resUrl != null && resUrl.contains("/")) {
            return resUrl.substring(resUrl.lastIndexOf("/") + 1);
        } else {
            return null;
        }
    }
}
