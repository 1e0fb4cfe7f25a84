/*
 * Works as a static service locator. init stores a Context, and each getter builds its shared
 * object on first call and caches it from then on. The cached objects are Gson, a RegProvider over
 * the private "registry" SharedPreferences, a DatabaseConnection, a PersistentImageLoader, and a
 * set of DisplayImageOptions presets for logos, slogans and chat images. getRegProvider(),
 * getConn() and getImageLoader() read the stored context, so init must run first;
 * Application.onCreate does this. Nothing in the class clears a cached object once it is built.
 */
package com.minevex.qiwei;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.minevex.qiwei.database.DatabaseConnection;
import com.minevex.qiwei.json.SkipDeserializationExclusionStrategy;
import com.minevex.qiwei.json.SkipSerializationExclusionStrategy;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.PersistentImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.lang.reflect.Modifier;

public class ProviderFactory {
    /**
     * The two Builder fields are cached unbuilt, so callers can adjust them before calling
     * build(). Every caller gets the same Builder object, so changes made by one caller carry into
     * later builds.
     */
    private static DisplayImageOptions.Builder imageContentOptionsBuilder = null;
    private static DisplayImageOptions.Builder imageSelectOptionsBuilder = null;
    private static DisplayImageOptions userLogoOptions = null;
    private static DisplayImageOptions corpLogoOptions = null;
    private static DisplayImageOptions sloganOptions = null;
    private static DisplayImageOptions imageContentOptions = null;
    private static DisplayImageOptions imageSelectOptions = null;
    private static DisplayImageOptions workflowModuleOptions = null;

    /**
     * Set only by init. getRegProvider() dereferences it directly and throws NullPointerException
     * if init has not run.
     */
    private static Context context;
    private static PersistentImageLoader imageLoader;
    private static ImageLoaderConfiguration imageLoaderConfig;
    private static Gson gson;
    private static RegProvider regProvider;
    private static DatabaseConnection databaseConnection;

    public ProviderFactory() {
    }

    /**
     * A null context is logged but still stored, so the problem only shows when a getter uses it.
     * A later init replaces the context, but objects already built from the old one stay cached.
     */
    public static void init(Context contx) {
        if (contx == null) {
            Log.d("ProviderFactory", "contex null");
        }
        context = contx;
    }

    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder gb = new GsonBuilder();
            // Transient fields are skipped. This replaces Gson's default exclusion set, so static
            // fields are no longer excluded. serializeNulls writes null fields as JSON null.
            gb.excludeFieldsWithModifiers(Modifier.TRANSIENT);
            // Exclusion strategies are registered separately for each direction, so what is
            // skipped when writing JSON can differ from what is skipped when reading it.
            gb.addSerializationExclusionStrategy(new SkipSerializationExclusionStrategy());
            gb.addDeserializationExclusionStrategy(new SkipDeserializationExclusionStrategy());
            gb.serializeNulls();
            gson = gb.create();
        }
        return gson;
    }

    /**
     * Both overloads share one cached RegProvider. MODE_PRIVATE limits the "registry" file to this
     * app.
     */
    public static RegProvider getRegProvider() {
        if (regProvider == null) {
            SharedPreferences preference = context.getSharedPreferences("registry", Context.MODE_PRIVATE);
            regProvider = new RegProvider(preference);
        }
        return regProvider;
    }

    /**
     * Whichever overload runs first decides which Context opens the preferences file. After that,
     * the argument here is ignored.
     */
    public static RegProvider getRegProvider(Context contx) {
        if (regProvider == null) {
            SharedPreferences preference = contx.getSharedPreferences("registry", Context.MODE_PRIVATE);
            regProvider = new RegProvider(preference);
        }
        return regProvider;
    }

    public static Context getApplicationContext() {
        return context;
    }

    /**
     * A null context is only logged. The connection is still built with it and cached, so later
     * calls return that same object.
     */
    public static DatabaseConnection getConn() {
        if (context == null) {
            Log.d("ProviderFactory", "contex null");
        }
        if (databaseConnection == null) {
            databaseConnection = new DatabaseConnection(context);
        }
        return databaseConnection;
    }

    /**
     * If any step throws, the stack trace is printed and null is returned. imageLoader stays null,
     * so the next call tries again.
     */
    public static PersistentImageLoader getImageLoader() {
        if (imageLoader == null) {
            try {
                // When Tools.getCachedFolder() returns null, the images go under "images" inside
                // the app's private cache directory.
                String imageCacheDir = Tools.getCachedFolder();
                if (imageCacheDir == null) {
                    imageCacheDir = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator
                            + "images";
                }
                File cacheOn = new File(imageCacheDir);
                if (!cacheOn.exists()) {
                    cacheOn.mkdirs();
                }
                // The configuration runs decoding threads at priority 4, one below
                // Thread.NORM_PRIORITY. LIFO means the most recent requests load first. 104857600
                // is 100 MiB of memory cache, 603979776 is 576 MiB of disk, and (int) 1E7 allows
                // 10,000,000 files. Only one size per image URI is kept in memory, and cache files
                // are named by MD5.
                imageLoaderConfig = new ImageLoaderConfiguration.Builder(context).threadPriority(4)
                        .tasksProcessingOrder(QueueProcessingType.LIFO).memoryCache(new LruMemoryCache(104857600))
                        .memoryCacheSize(104857600).denyCacheImageMultipleSizesInMemory()
                        .diskCache(new UnlimitedDiskCache(cacheOn)).diskCacheSize(603979776).diskCacheFileCount((int) 1E7)
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
                // The shared instance is configured before it is cached in imageLoader, so callers
                // never receive an unconfigured loader from here.
                PersistentImageLoader.getInstance().init(imageLoaderConfig);
                imageLoader = PersistentImageLoader.getInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageLoader;
    }

    /**
     * Each options getter builds its result once and returns the same object after that. The
     * shared settings are: caching in memory and on disk, rotation from EXIF, exact stretching to
     * the view, and RGB_565 decoding, which uses 2 bytes per pixel instead of 4. User logos show
     * default_logo while loading, for an empty URI and on failure.
     */
    public static DisplayImageOptions getUserLogoOptions() {
        if (userLogoOptions == null) {
            userLogoOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_logo)
                    .showImageForEmptyUri(R.drawable.default_logo).showImageOnFail(R.drawable.default_logo)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return userLogoOptions;
    }

    /**
     * displayer is set twice; the later FadeInBitmapDisplayer(200), a 200 ms fade-in, replaces the
     * SimpleBitmapDisplayer set earlier.
     */
    public static DisplayImageOptions getCorpLogoOptions() {
        if (corpLogoOptions == null) {
            corpLogoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_corp)
                    .showImageForEmptyUri(R.drawable.ic_corp).showImageOnFail(R.drawable.ic_corp)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(200)).build();
        }
        return corpLogoOptions;
    }

    /**
     * Built the same way as the corporate logo options, with the 200 ms fade winning, but uses
     * ic_launcher as every placeholder.
     */
    public static DisplayImageOptions getSloganOptions() {
        if (sloganOptions == null) {
            sloganOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
                    .showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(200)).build();
        }
        return sloganOptions;
    }

    /**
     * Chat images show no_media while loading and for an empty URI, but default_chat_image when
     * loading fails.
     */
    public static DisplayImageOptions getImageContentOptions() {
        if (imageContentOptions == null) {
            imageContentOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_media)
                    .showImageForEmptyUri(R.drawable.no_media).showImageOnFail(R.drawable.default_chat_image)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new SimpleBitmapDisplayer())
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return imageContentOptions;
    }

    /**
     * Same settings as getImageContentOptions, except that no loading placeholder is set, so the
     * caller can add one before build().
     */
    public static DisplayImageOptions.Builder getImageContentOptionsBuilder() {
        if (imageContentOptionsBuilder == null) {
            imageContentOptionsBuilder = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_media)
                    .showImageOnFail(R.drawable.default_chat_image).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565);
        }
        return imageContentOptionsBuilder;
    }

    /**
     * Uses no_media for the loading, empty-URI and failure states.
     */
    public static DisplayImageOptions getImageSelectOptions() {
        if (imageSelectOptions == null) {
            imageSelectOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_media)
                    .showImageForEmptyUri(R.drawable.no_media).showImageOnFail(R.drawable.no_media)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return imageSelectOptions;
    }

    /**
     * Sets no placeholders and uses NONE_SAFE scaling. Images are not stretched and are only
     * scaled down when they exceed the maximum texture size.
     */
    public static DisplayImageOptions.Builder getImageSelectOptionsBuilder() {
        if (imageSelectOptionsBuilder == null) {
            imageSelectOptionsBuilder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.NONE_SAFE)
                    .displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565);
        }
        return imageSelectOptionsBuilder;
    }
}
