/*
 * Collects image and media helpers around one Android context: an image-format capability check, a
 * choice between synchronous and asynchronous codec adapters, a dependency-graph builder, package
 * and instant-app lookups, and an image resizer. resizeImage reads only the image bounds, works
 * out target dimensions that keep the aspect ratio, and decodes with a power-of-two sample size.
 * It then passes the bitmap to saveScaledBitmap, which scales, compresses and writes it to the
 * cache directory before EXIF tags are copied. The no-argument constructor leaves context null,
 * which createComponent rejects and createCodecAdapter treats as lacking the TV-screen feature
 * below API 31.
 */
package image.picker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import androidx.core.util.Preconditions;
import androidx.exifinterface.media.ExifInterface;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.RendererCapabilities;

import app.plugin.bridge.ResultHandler;

import codec.CodecAdapter;
import codec.CodecAdapterFactory;
import codec.HandlerThreadSupplier;
import codec.SyncCodecAdapterFactory;

import codecasync.AsyncCodecAdapterFactory;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.wrappers.InstantApps;
import com.google.android.gms.internal.measurement.qa;

import creation.CreationContextFactory;

import dispatch.DefaultSchedulerFactory;

import errors.ErrorHandler;

import graph.ComponentGraph;
import graph.DefaultBinding;

import holder.ContextHolder;

import inject.ValueSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import media.Strings;

import platform.EventStoreFactory;
import platform.InitializerFactory;
import platform.RegistryFactory;

import provider.CachedProvider;

import scheduling.SchedulerFactory;

import shared.KeyMapState;

import support.ExifCopier;

import timing.ClockFactory;

import uploader.UploaderFactory;

import wiring.ContextFactory;

public final class ImagePickerComponent implements CodecAdapterFactory {
    public Context context;

    public ImagePickerComponent(Context context, boolean flag) {
        this.context = context;
    }

    // Reports whether a format is an image this device can decode.
    public static int getMimeTypeFlags(Format format) {
        // A missing or non-image MIME type gets level 0, the media3 FORMAT_UNSUPPORTED_TYPE value.
        String mimeType = format.sampleMimeType;
        if (mimeType == null || !MimeTypes.isImage(mimeType)) {
            return RendererCapabilities.create(0, 0, 0, 0);
        }

        mimeType = format.sampleMimeType;
        // Image types answer FORMAT_HANDLED (4) only at these API levels: AVIF from 34, HEIC and
        // HEIF from 26, and JPEG, WebP, BMP and PNG on any level. Other image types, or a listed
        // one on an older platform, fall through to FORMAT_UNSUPPORTED_SUBTYPE (1); for example
        // image/avif on API 33 returns 1.
        switch (mimeType) {
            case "image/avif":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    return RendererCapabilities.create(4, 0, 0, 0);
                }
                break;
            case "image/heic":
            case "image/heif":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return RendererCapabilities.create(4, 0, 0, 0);
                }
                break;
            case "image/jpeg":
            case "image/webp":
            case "image/bmp":
            case "image/png":
                return RendererCapabilities.create(4, 0, 0, 0);
            default:
                break;
        }

        return RendererCapabilities.create(1, 0, 0, 0);
    }

    // Builds the dependency graph around the stored context.
    public ComponentGraph createComponent() {
        Context localContext = context;
        if (localContext == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        ComponentGraph graph = new ComponentGraph();
        graph.rootProvider = CachedProvider.wrap(DefaultBinding.INSTANCE);
        // Order matters here: contextHolder is set before the registry and context factories read
        // it, and the context factory exists before the store provider built on it.
        ContextHolder contextHolder = new ContextHolder(localContext);
        graph.contextHolder = contextHolder;
        CreationContextFactory creationContextFactory = new CreationContextFactory(28, contextHolder);
        graph.registryProvider = CachedProvider.wrap(new RegistryFactory(17, contextHolder, creationContextFactory, false));
        ContextHolder holder = graph.contextHolder;
        graph.contextFactory = new ContextFactory(7, holder);
        ValueSource keyMapProvider = CachedProvider.wrap(new KeyMapState(8, holder));
        ContextFactory contextFactory = graph.contextFactory;
        // This one storeProvider is handed to several slots of the scheduler, default-scheduler,
        // uploader and initializer factories, so all of them share the same object.
        ValueSource storeProvider = CachedProvider.wrap(new EventStoreFactory(contextFactory, keyMapProvider));
        graph.storeProvider = storeProvider;
        ClockFactory clockFactory = new ClockFactory(5);
        ContextHolder holder1 = graph.contextHolder;
        SchedulerFactory schedulerFactory = new SchedulerFactory(holder1, storeProvider, clockFactory, 1);
        ValueSource rootProvider = graph.rootProvider;
        ValueSource registryProvider = graph.registryProvider;
        DefaultSchedulerFactory defaultSchedulerFactory =
                new DefaultSchedulerFactory(rootProvider, registryProvider, schedulerFactory, storeProvider, storeProvider);
        UploaderFactory uploaderFactory = new UploaderFactory();
        uploaderFactory.contextHolder = holder1;
        uploaderFactory.registryProvider = registryProvider;
        uploaderFactory.storeProvider = storeProvider;
        uploaderFactory.schedulerFactory = schedulerFactory;
        uploaderFactory.rootProvider = rootProvider;
        uploaderFactory.secondStoreProvider = storeProvider;
        uploaderFactory.thirdStoreProvider = storeProvider;
        InitializerFactory initializerFactory =
                new InitializerFactory(rootProvider, storeProvider, schedulerFactory, storeProvider);
        graph.runtimeProvider = CachedProvider.wrap(
                new ResultHandler(defaultSchedulerFactory, uploaderFactory, initializerFactory, 24, false));
        return graph;
    }

    @Override
    public CodecAdapter createCodecAdapter(qa configuration) throws IOException {
        // Below API 31 the synchronous adapter is used unless context is set, the level is at
        // least 28 and the device reports the TV-screen feature; from 31 on the asynchronous path
        // is always taken. For example API 30 without the feature is synchronous, API 29 with it
        // is asynchronous, and API 27 is synchronous either way.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 31) {
            Context localContext = context;
            if (localContext == null
                || sdkInt < 28
                || !localContext.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen")) {
                return new SyncCodecAdapterFactory().createCodecAdapter(configuration);
            }
        }

        int trackType = MimeTypes.getTrackType(((Format) configuration.c).sampleMimeType);
        String valueOf = Util.getTrackTypeString(trackType);

        androidx.media3.common.util.Log.i("DMCodecAdapterFactory", "Creating an asynchronous MediaCodec adapter for track type ".concat(valueOf));
        AsyncCodecAdapterFactory factory = new AsyncCodecAdapterFactory(
                new HandlerThreadSupplier(trackType, 0),
                new HandlerThreadSupplier(trackType, 1));
        factory.enabled = true;
        return factory.createCodecAdapter(configuration);
    }

    /**
     * Delegates to the context's PackageManager; an unknown package reaches the caller as
     * NameNotFoundException.
     */
    public ApplicationInfo getApplicationInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo getPackageInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * A call from this same UID is answered for the own app; otherwise, from API 26, the calling
     * UID is resolved to a package name and that package is checked. Before API 26, or when the
     * UID has no name, the result is false.
     */
    public boolean isCallerInstantApp() {
        Context localContext = context;
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantApps.isInstantApp(localContext);
        }
        if (PlatformVersion.isAtLeastO()) {
            String packageName = localContext.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (packageName != null) {
                return localContext.getPackageManager().isInstantApp(packageName);
            }
        }
        return false;
    }

    /**
     * Returns the resized copy's path, the original path when nothing needs changing or decoding
     * fails, or null after a write error; either limit may be null to leave that side unbounded.
     */
    public String resizeImage(String imagePath, Double maxWidth, Double maxHeight, int imageQuality) {
        // Decode only the bounds to learn the original size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // BitmapFactory reports -1 for both sides when the file cannot be decoded, which the check
        // below turns into returning the original path.
        float width = options.outWidth;
        float height = options.outHeight;
        Preconditions.checkArgumentFinite(width, "width");
        Preconditions.checkArgumentFinite(height, "height");

        // We need to return the original file in case none of the conditions below are true.
        if (width == -1.0F || height == -1.0F
                || (maxWidth == null && maxHeight == null && imageQuality >= 100)) {
            return imagePath;
        }

        try {
            String outputImageName;
            String[] pathParts = imagePath.split("/");
            String localImageFileName = pathParts[pathParts.length - 1];
            double originalWidth = width;
            double originalHeight = height;
            double ratioHW = originalWidth / originalHeight;
            boolean shouldDownscaleWidth = (maxWidth != null);
            boolean shouldDownscaleHeight = (maxHeight != null);

            // Each limit is rounded and capped at the original side; 4000x3000 with maxWidth 1000
            // and no maxHeight gives 1000 by 3000 before the ratio fix below.
            double downscaledWidth = shouldDownscaleWidth
                    ? Math.min(originalWidth, Math.round(maxWidth.doubleValue())) : originalWidth;
            double downscaledHeight = shouldDownscaleHeight
                    ? Math.min(originalHeight, Math.round(maxHeight.doubleValue())) : originalHeight;

            // These flags compare against the unrounded limits, so a limit at or above the
            // original side is no constraint.
            boolean widthDownscaled = shouldDownscaleWidth && maxWidth.doubleValue() < originalWidth;
            boolean heightDownscaled = shouldDownscaleHeight && maxHeight.doubleValue() < originalHeight;
            boolean shouldDownscale = widthDownscaled || heightDownscaled;

            // Shrinks whichever side is still too large for the other: in that example
            // possibleHeight is 1000 / 1.333 = 750, not above 3000, so the target is 1000x750. A
            // 3000x4000 portrait with limits 1000x1000 gets possibleHeight 1333, above 1000, so
            // the width becomes 750 instead.
            if (shouldDownscale) {
                double possibleWidth = downscaledHeight * ratioHW;
                double possibleHeight = downscaledWidth / ratioHW;

                if (possibleHeight > downscaledHeight) {
                    downscaledWidth = Math.round(possibleWidth);
                } else {
                    downscaledHeight = Math.round(possibleHeight);
                }
            }

            float targetWidth = (float) downscaledWidth;
            float targetHeight = (float) downscaledHeight;
            Preconditions.checkArgumentFinite(targetWidth, "width");
            Preconditions.checkArgumentFinite(targetHeight, "height");

            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            int requestedWidth = (int) targetWidth;
            int requestedHeight = (int) targetHeight;

            // Finds the largest power of two that keeps the decoded image at least the target size
            // on both sides. For 4000x3000 to 1000x750 the halves are 2000 and 1500: the checks at
            // 1 and 2 pass, doubling to 4, and the check at 4 fails, so inSampleSize is 4.
            int sampleSize = 1;
            final int sourceHeight = options.outHeight;
            final int sourceWidth = options.outWidth;
            if (sourceHeight > requestedHeight || sourceWidth > requestedWidth) {
                final int halfHeight = sourceHeight / 2;
                final int halfWidth = sourceWidth / 2;
                while (halfHeight / sampleSize >= requestedHeight && halfWidth / sampleSize >= requestedWidth) {
                    sampleSize *= 2;
                }
            }

            sampleOptions.inSampleSize = sampleSize;
            Bitmap scaledBitmap = BitmapFactory.decodeFile(imagePath, sampleOptions);
            if (scaledBitmap == null) {
                return imagePath;
            }
            // The float targets are boxed as Double here and truncated back to int by
            // saveScaledBitmap.
            File imageFile = saveScaledBitmap(
                    scaledBitmap, (double) targetWidth, (double) targetHeight, imageQuality, localImageFileName);
            outputImageName = imageFile.getPath();
            try {
                // Copy the existing EXIF tags to the resized image.
                ExifCopier.copy(new ExifInterface(imagePath), new ExifInterface(outputImageName));
            } catch (Exception e) {
                Log.e("ImageResizer", "Error preserving Exif data on selected image: " + e);
            }
            return imageFile.getPath();
        } catch (IOException e) {
            ErrorHandler.handle(e);
            return null;
        }
    }

    /**
     * Scales to exactly the given size without filtering and writes to scaled_ plus the input name
     * in the cache directory, overwriting an earlier output for the same input name.
     */
    public File saveScaledBitmap(Bitmap bitmap, Double maxWidth, Double maxHeight, int imageQuality, String localImageFileName) throws IOException {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth.intValue(), maxHeight.intValue(), false);

        String outputImageFileName = Strings.concat("/scaled_", localImageFileName);

        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Use PNG if the scaled image has transparency. JPEG also does not support transparency.
        final boolean sourceHasAlpha = scaledBitmap.hasAlpha();
        // PNG is lossless and ignores the quality value, so imageQuality only takes effect for
        // opaque bitmaps written as JPEG.
        if (sourceHasAlpha) {
            Log.d(
                    "ImageResizer",
                    "image_picker: compressing is not supported for type PNG. Returning the image with original"
                            + " quality");
        }
        scaledBitmap.compress(
                sourceHasAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, imageQuality, outStream);

        File outputImage = new File(context.getCacheDir(), outputImageFileName);

        if (!outputImage.getParentFile().exists()) {
            outputImage.getParentFile().mkdirs();
        }

        final FileOutputStream fileOutput = new FileOutputStream(outputImage);
        fileOutput.write(outStream.toByteArray());
        fileOutput.close();

        return outputImage;
    }

    /**
     * context stays null here and must be assigned before the methods that read it are called.
     */
    public ImagePickerComponent() {}
}
