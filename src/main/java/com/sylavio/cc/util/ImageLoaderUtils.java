/*
 * Configures the global image loader and builds the display options that image requests use, plus
 * helpers that write bitmaps to JPEG files. initImageLoader sizes the thread pool from the CPU
 * count, sets memory and disk cache limits and installs createDisplayOptions(0, false) as the
 * default. The createDisplayOptions overloads each fill in one default and delegate down to the
 * five-argument form, which picks a rounded or fade-in displayer and hands off to
 * buildDisplayOptions. saveBitmap and saveBitmapToDir create missing folders and compress at JPEG
 * quality 100.
 */
package com.sylavio.cc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.util.cpu.CpuCounter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageLoaderUtils {

    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context);

    /* 1.配置线程
     * 单核时使用5个线程，否则使用CPU数+1个线程
     * */
        int threadCount = CpuCounter.getCpuCount();
        // A single core gets 5 threads, otherwise one more than the core count: 1 core gives 5, 4
        // cores give 5, 8 cores give 9.
        if (threadCount == 1){
            threadCount = 5;
        }else {
            threadCount = threadCount+1;
        }
        imageLoaderConfiguration.threadPoolSize(threadCount);


    /*2.禁用多余的外部图片大小缓存在内存中 (同一张图片输出为不同的显示大小)
     * */
        imageLoaderConfiguration.denyCacheImageMultipleSizesInMemory();

    /*3.Memory Cache
     * */
        imageLoaderConfiguration.memoryCacheExtraOptions(720, 1280); //内存缓存图片的最大宽高

    /*4.内存缓存大小
     * */
        float availableMemoryFactor = 0.1f; //内存缓存占比
        // Ten percent of the heap limit, used only to choose a branch: a 32 MB limit gives 3.2 MB,
        // under the 4 MB floor, so a fixed 4 MB is set; a 256 MB limit gives 25.6 MB, so the 10
        // percent setting, the same share, is used.
        long memoryCacheSize = (long) (Runtime.getRuntime().maxMemory() * availableMemoryFactor);
        if (memoryCacheSize < 1024 * 1024 * 4) { //内存缓存小于4M采用固定值
            imageLoaderConfiguration.memoryCacheSize(1024 * 1024 * 4);
        } else {
            imageLoaderConfiguration.memoryCacheSizePercentage(10);
        }

    /*5.文件名生成器
    	 * */
        imageLoaderConfiguration.diskCacheFileNameGenerator(new Md5FileNameGenerator());  //保存时的文件名

    /*6.硬盘缓存大小
     * */
        imageLoaderConfiguration.diskCacheSize(250 * 1024 * 1024);

    /*7.设置图片下载和显示的工作队列排序
     * */
	    imageLoaderConfiguration.tasksProcessingOrder(QueueProcessingType.LIFO);

    /*8.磁盘缓存数量
     * */
        imageLoaderConfiguration.diskCacheFileCount(1800);

    /*9.默认图片显示方式
     * */
        imageLoaderConfiguration.defaultDisplayImageOptions(createDisplayOptions(0, false));

        // The default options passed just above trace through createDisplayOptions(0, false) to no
        // placeholder image, no displayer, EXACTLY scaling and RGB_565.
        ImageLoader.getInstance().init(imageLoaderConfiguration.build());

    }


    /**
     * 创建自定义显示方式
     *
     * @param defaultImageResourceId 默认的图片资源id
     * @param isRound                是否圆角
     */
    public static DisplayImageOptions createDisplayOptions(int defaultImageResourceId, boolean isRound) {
        // Adds EXACTLY scaling; the next overload adds RGB_565, so createDisplayOptions(id, true)
        // ends at round 5, no fade, EXACTLY, RGB_565.
        return createDisplayOptions(defaultImageResourceId, isRound, ImageScaleType.EXACTLY);
    }

    /**
     * 创建自定义显示方式
     *
     * @param defaultImageResourceId 默认的图片资源id
     * @param isRound                是否圆角
     * @param imageScaleType         缩放类型
     */
    public static DisplayImageOptions createDisplayOptions(int defaultImageResourceId, boolean isRound, ImageScaleType imageScaleType) {
        return createDisplayOptions(defaultImageResourceId, isRound, imageScaleType, Bitmap.Config.RGB_565);
    }

    /**
     * 创建自定义显示方式
     *
     * @param defaultImageResourceId 默认的图片资源id
     * @param isRound                是否圆角
     * @param imageScaleType         缩放类型
     * @param bitmapConfig           颜色深度
     */
    public static DisplayImageOptions createDisplayOptions(int defaultImageResourceId,
                                                           boolean isRound, ImageScaleType imageScaleType, Bitmap.Config bitmapConfig) {
        // isRound maps to a fixed radius of 5 or to 0; the second argument is passed as false, so
        // options from this path never fade in.
        int round = isRound ? 5 : 0;
        return createDisplayOptions(defaultImageResourceId, false, round, imageScaleType, bitmapConfig);
    }

    /**
     * 创建自定义显示方式
     *
     * @param defaultImageResourceId 默认的图片资源id
     * @param showImageForEmptyUri   不圆角时，true--使用渐显动画
     * @param round                  圆角大小 0 不圆角, 非0为圆角半径(dp)
     * @param imageScaleType         缩放类型
     * @param bitmapConfig           颜色深度
     */
    public static DisplayImageOptions createDisplayOptions(int defaultImageResourceId,
                                                           boolean showImageForEmptyUri, int round, ImageScaleType imageScaleType, Bitmap.Config bitmapConfig) {
        BitmapDisplayer displayer = null;
        // A nonzero round wins: it is converted by CommerceHelper.dipToPx against the app context
        // and the flag is ignored; round 0 with true picks a 500 ms fade, and round 0 with false
        // leaves the displayer null.
        if (round != 0) {
            displayer = new RoundedBitmapDisplayer(CommerceHelper.dipToPx(MyApp.getContext(), round));
        } else if (round == 0 && showImageForEmptyUri) {
            displayer = new FadeInBitmapDisplayer(500); // 动画时间
        }
        return buildDisplayOptions(defaultImageResourceId, imageScaleType, bitmapConfig, displayer);
    }

    /**
     * 创建显示设置
     *
     * @param defaultImageResourceId 默认的图片资源id
     * @param bitmapConfig           解码类型
     * @param imageScaleType         缩放类型
     * @param displayer              显示方式
     */
    public static DisplayImageOptions buildDisplayOptions(int defaultImageResourceId,
                                                           ImageScaleType imageScaleType, Bitmap.Config bitmapConfig, BitmapDisplayer displayer) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // A resource id of 0 means no placeholder is set for loading, an empty URI or a failure.
        if (defaultImageResourceId != 0) {
            builder.showImageOnLoading(defaultImageResourceId)// 在加载过程中，显示的图片
                    .showImageForEmptyUri(defaultImageResourceId)// 在URI空时，显示的图片
                    .showImageOnFail(defaultImageResourceId);// 在加载失败时，显示的图片
        }
        builder.cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(imageScaleType)//缩放类型
                .bitmapConfig(bitmapConfig);//位图颜色深度
        // A null displayer leaves the builder's own default displayer in place.
        if (displayer != null) {
            builder.displayer(displayer);
        }
        return builder.build();
    }

    /**
     * 创建ARGB_8888的ImageLoader显示方式
     *
     * @param defaultImageResourceId 默认的图片资源id
     * @return defaultDisplayImageOptions
     */
    public static DisplayImageOptions createDefaultDisplayOptions(int defaultImageResourceId) {
        // Gives ARGB_8888, no scaling and no memory caching, since false is passed as the second
        // argument.
        return createArgbDisplayOptions(defaultImageResourceId, false);
    }

    /**
     * 创建ARGB_8888、不缩放的显示方式
     *
     * @param defaultImageResourceId 默认的图片资源id
     * @param considerExifParams     是否缓存到内存
     */
    public static DisplayImageOptions createArgbDisplayOptions(int defaultImageResourceId, boolean considerExifParams) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (defaultImageResourceId != 0) {
            builder.showImageOnLoading(defaultImageResourceId)// 在加载过程中，显示的图片
                    .showImageForEmptyUri(defaultImageResourceId)// 在URI空时，显示的图片
                    .showImageOnFail(defaultImageResourceId);// 在加载失败时，显示的图片
        }
        // The considerExifParams argument sets only memory caching here; EXIF data is considered
        // and disk caching is on in every case.
        builder.cacheInMemory(considerExifParams)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)//缩放类型
                .bitmapConfig(Bitmap.Config.ARGB_8888);//位图颜色深度

        return builder.build();
    }

    // 存文件
    @SuppressLint("SimpleDateFormat")
    public static String saveBitmap(String path, boolean isDirectory, Bitmap bm) throws IOException {
        File f;
        // The name is the current time to the second plus .jpg, so two saves within the same
        // second target the same file.
        if (isDirectory) {// path为目录时以当前时间命名文件
            File dirs = new File(path);// 保存文件夹所在路径
            Date date = new Date();
            path = new SimpleDateFormat("yyyyMMddHHmmss").format(date)
                    + ".jpg";
            if (!dirs.exists()) {
                makeDirectories(dirs);// 新建文件夹
            }
            f = new File(dirs, path);// 保存截取的图片文件
        } else {
            f = new File(path);
            // When the parent folder is missing it is created and no old file can exist; otherwise
            // an existing file at the path is deleted first and the delete result is printed.
            if (!f.getParentFile().exists()) {
                makeDirectories(f.getParentFile());
            } else if (f.exists()) {
                boolean delete = f.delete();
                System.out.println(delete);
            }
        }
        // If the file can't be opened, FileNotFoundException, an IOException, goes to the caller;
        // on success the returned path is the file written.
        FileOutputStream fos = new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        IoUtils.closeSilently(fos);
        return f.getPath();
    }

    // 目录不存在就创建
    public static boolean makeDirectories(File dirs) {
        // Recurses up to the first existing ancestor, then creates each level on the way back
        // down; only the result of the last mkdir, for dirs itself, is returned.
        if (!dirs.getParentFile().exists()) {
            makeDirectories(dirs.getParentFile());
        }
        return dirs.mkdir();
    }

    /**
     * 将bitmap保存到路径path中,名字 filename
     *
     * @param mBitmap 要保存的图片
     */
    public static File saveBitmapToDir(Bitmap mBitmap, String filename, String path) {
        File f = null;
        try {
            File dirs = new File(path);
            // mkdirs builds the whole missing chain in one call.
            if (!dirs.exists())
                dirs.mkdirs();
            f = new File(path, filename);
            if (!f.exists())
                f.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            // The finally block still closes the stream when compress, flush or close throws, and
            // closeSilently ignores errors from the second close.
            try {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } finally {
                IoUtils.closeSilently(bos);
            }
        } catch (IOException e) {
            // The IOException is printed and swallowed, and the File is returned either way, so
            // the result does not show whether writing succeeded.
            e.printStackTrace();
        }
        return f;
    }


}
