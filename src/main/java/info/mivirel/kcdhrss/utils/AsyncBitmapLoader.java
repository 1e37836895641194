/*
 * Loads bitmaps by URL through three tiers. The first is a shared in-memory LRU cache. The second
 * is PNG files under AppConfig.CacheDir, keyed by the URL from the slash after its scheme. The
 * last is a download on a worker thread. Memory and file hits come back as the return value, while
 * a download makes loadBitmap return null, delivers the bitmap later through ImageCallBack on the
 * caller's thread and stores it in both caches. DeleteCache removes one URL from both tiers.
 */
package info.mivirel.kcdhrss.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.configs.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;

public class AsyncBitmapLoader {

    //内存缓存！
    private static LruCache<String, Bitmap> imageCache = null;

    //删除缓存
    public static void DeleteCache(String imageURL) {
        Log.d("ImageCache", "Deleting:" + imageURL);
        // Needs a loader to have been constructed first, since imageCache is only created in the
        // constructor; a null, empty or slash-free URL does nothing.
        if (!TextUtils.isEmpty(imageURL) && imageURL.indexOf("/") != -1) {

            imageCache.remove(imageURL);
            Log.d("ImageCache", "Deleted MemoryCache:" + imageURL);

            String bitmapPath = imageURL.substring(imageURL.indexOf("//") + 1);

            File cacheDir = new File(AppConfig.CacheDir);

            //获取全部缓存文件
            LinkedList<File> cacheFiles = new LinkedList<File>();
            File[] tempFiles = cacheDir.listFiles();
            if (tempFiles != null) Collections.addAll(cacheFiles, tempFiles);

            // The list grows while it is walked: each directory appends its children and the size
            // is re-read every pass, so nested folders are scanned breadth-first.
            for (int n = 0; n < cacheFiles.size(); n++) {
                File file = cacheFiles.get(n);
                if (file.isDirectory()) {
                    tempFiles = file.listFiles();
                    if (tempFiles != null) Collections.addAll(cacheFiles, tempFiles);
                }
            }

            if (cacheFiles != null) {
                int i = cacheFiles.size() - 1;
                // Scans from the end, so if several paths end with the key, only the last one
                // found is deleted.
                for (; i >= 0; i--) {
                    if (cacheFiles.get(i).getPath().endsWith(bitmapPath)) break;
                }
                if (i >= 0) {
                    try {
                        cacheFiles.get(i).delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Log.d("ImageCache", "Deleted FileCache:" + imageURL);
                } else {
                    Log.d("ImageCache", "No Cache Data In File:" + imageURL);
                }
            }
        }
    }

    /**
     * Runs on the thread that called loadBitmap, and only for bitmaps that had to be downloaded.
     */
    public interface ImageCallBack {
        void imageLoad(View view, Bitmap bitmap);
    }

    public AsyncBitmapLoader() {
        // The limit counts entries, since sizeOf is not overridden; each new loader replaces the
        // static cache and so drops what earlier loaders held.
        imageCache = new LruCache<String, Bitmap>(10);
    }

    /**
     * 加载Bitmap，优先在内存缓存中加载，内存中没有再从文件缓存中加载，缓存中没有才访问网络
     */
    public Bitmap loadBitmap(final View view, final String imageURL, final ImageCallBack imageCallBack) {

        Bitmap bitmap = imageCache.get(imageURL);

        if (bitmap == null) {

            //优先从文件缓存中进行获取，没有才访问网络
            // The file key keeps the host: "http://h/a.png" is cached as CacheDir + "/h/a.png".
            String bitmapPath = imageURL.substring(imageURL.indexOf("//") + 1);

            File cacheDir = new File(AppConfig.CacheDir);

            //获取全部缓存文件
            LinkedList<File> cacheFiles = new LinkedList<File>();
            File[] tempFiles = cacheDir.listFiles();
            if (tempFiles != null) Collections.addAll(cacheFiles, tempFiles);
            for (int n = 0; n < cacheFiles.size(); n++) {
                File file = cacheFiles.get(n);
                if (file.isDirectory()) {
                    tempFiles = file.listFiles();
                    if (tempFiles != null) Collections.addAll(cacheFiles, tempFiles);
                }
            }

            if (cacheFiles != null) {
                int i = 0;
                // The first match in walk order wins, with backslashes turned into slashes so the
                // suffix test also matches paths written with backslash separators.
                for (; i < cacheFiles.size(); i++) {
                    if (cacheFiles.get(i).getPath().replace("\\", "/").endsWith(bitmapPath)) break;
                }
                // A file hit that decodes is returned directly. It is not added to the memory
                // cache, and the callback is not called. One that doesn't decode (an empty or cut
                // off file) is downloaded again below.
                if (i < cacheFiles.size()) {
                    bitmap = BitmapFactory.decodeFile(cacheFiles.get(i).getPath());
                    if (bitmap != null) return bitmap;
                }
            }

            // A Handler built without a Looper binds to the calling thread's, so loadBitmap must
            // run on a thread that has one, such as the UI thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    imageCallBack.imageLoad(view, (Bitmap) msg.obj);
                }
            };

            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = App.current.httpHelper.getBitmap(imageURL);
                    // On a failed download nothing is cached and the callback never fires.
                    if (bitmap != null) {
                        // The bitmap is put in memory before the message is sent, so a call made
                        // from the callback already hits the cache.
                        imageCache.put(imageURL, bitmap);
                        Message msg = handler.obtainMessage(0, bitmap);
                        handler.sendMessage(msg);
                        //放入文件缓存
                        // Only a file inside the cache folder is written; a path that leads out of
                        // it through ".." is not cached.
                        try {
                            // Appending the separator keeps a sibling folder whose name starts
                            // with the cache folder's name from passing the prefix test.
                            if (!new File(AppConfig.CacheDir + bitmapPath).getCanonicalPath().startsWith(new File(AppConfig.CacheDir).getCanonicalPath() + File.separator))
                                return;
                        } catch (IOException e) {
                            return;
                        }
                        File dir = new File(AppConfig.CacheDir + bitmapPath).getParentFile();
                        if (!dir.exists()) dir.mkdirs();
                        File bitmapFile = new File(AppConfig.CacheDir + bitmapPath);
                        if (!bitmapFile.exists()) {
                            try {
                                bitmapFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            FileOutputStream fos = new FileOutputStream(bitmapFile);
                            // The bitmap is always re-encoded as PNG whatever its source format,
                            // and the quality value is ignored for PNG.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
        // Null here means a download has started and the result will come through the callback.
        return bitmap;
    }

}
