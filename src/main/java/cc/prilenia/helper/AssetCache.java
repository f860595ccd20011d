/*
 * Resolves named, tagged assets to byte streams from three sources, tried in order: a file cached
 * under the dyn directory, an asset bundled in the APK, or a download from a base URL. A manifest
 * is built by merging the bundled dyn.json with a saved or downloaded one, and it becomes the
 * volatile infos list that openStream searches. Until updateManifest or downloadManifest publishes
 * that list, every lookup returns null. Bytes fetched from the APK or network are pushed onto
 * pendingQueue under lock and written to disk by one background CacheWriter thread. init starts
 * that thread and sets dynDir, so it must run before any other call.
 */
package cc.prilenia.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetCache {

    public interface DownloadCallback{
        void onProgress(String progressLabel, int fileIndex, int fileTotal);
        void onDone();
    }

    public interface SyncCallback{
        void onProgress(String progressLabel, int fileIndex, int fileTotal);
        void onDone();
    }

    private static final AssetCache instance = new AssetCache();

    private Context context = null;
    private String cacheRoot = "";
    private File dynDir = null;
    /**
     * Replaced as a whole new list and never mutated after publishing, so readers on other threads
     * see either the old or the new manifest.
     */
    private volatile ArrayList<AssetInfo> infos = null;
    /**
     * When true, manifest entries are accepted at once and fetched lazily on first open. When
     * false, files are fetched eagerly during the manifest update, and only entries that end up on
     * disk are kept.
     */
    private boolean useCache = true;
    /**
     * Set by downloadManifest and prefixed to each entry's path when openAsset downloads. It stays
     * null if only updateManifest has run.
     */
    private String baseUrl = null;

    private final Object lock = new Object();
    /**
     * Guarded by lock; openAsset callers add to it and CacheWriter drains it.
     */
    private LinkedList<QueuedAsset> pendingQueue = new LinkedList<QueuedAsset>();

    private class QueuedAsset{
        public final byte[] data;
        public final String name;
        public final String path;
        public QueuedAsset(String name, String path, byte[] data){
            this.name = name;
            this.path = path;
            this.data = data;
        }
    }

    private class CacheWriter implements Runnable{
        @Override
        public void run() {
            // Runs for the life of the process. It drains the whole queue while holding lock, then
            // writes outside the lock so producers never wait on disk I/O, and sleeps a second
            // between passes.
            while (true){
                LinkedList<QueuedAsset> queuedAssets = new LinkedList<QueuedAsset>();
                synchronized (lock){
                    QueuedAsset queuedAsset = null;
                    // Both the queue and the batch use push, which adds at the front, so the order
                    // is reversed twice. Assets queued as A then B are polled as B, A and written
                    // as A, B.
                    while ( (queuedAsset = pendingQueue.poll()) != null){
                        queuedAssets.push(queuedAsset);
                    }
                }
                for(QueuedAsset asset : queuedAssets){
                    if(writeCache(asset.name, asset.path, asset.data)){
                        Log.d("AssetUtil", "asset cached!" + asset.name);
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private AssetCache(){

    }

    public static AssetCache getInstance(){
        return instance;
    }

    /**
     * Tries the disk cache first, then the bundled asset whose path is the entry's tag, then the
     * network. The last two also queue the bytes for caching, so the next open of the same entry
     * reads the file. Returns null when all three fail.
     */
    private InputStream openAsset(AssetInfo assetInfo){
        InputStream inputStream = null;
        File cacheFile = new File(dynDir, assetInfo.getCacheName());
        if(cacheFile.exists()){
            try{
                inputStream = new FileInputStream(cacheFile);
                Log.d("AssetUtil", "use local cache!" + assetInfo.getName());
                return inputStream;
            }catch (Exception e){
                inputStream = null;
                e.printStackTrace();
            }
        }

        byte[] data = readAsset(assetInfo.getTag());
        if(data != null){
            inputStream = new ByteArrayInputStream(data);
            queueCache(assetInfo, data);
            Log.d("AssetUtil", "use asset and queue cache..." + assetInfo.getName());
        }else{
            String url = AppUtils.appendTimestamp(baseUrl + assetInfo.getPath());
            data = download(url);
            if(data != null){
                inputStream = new ByteArrayInputStream(data);
                queueCache(assetInfo, data);
                Log.d("AssetUtil", "download dyn asset and queue cache..." + assetInfo.getName());
            }
        }
        return inputStream;
    }

    /**
     * Bundled entries come first and win: a fetched entry is appended only if no bundled entry
     * shares its tag. Because sameTag never matches an empty tag, untagged fetched entries are
     * always appended. With only one side present, that side is returned as it is. A parse error
     * is logged and yields null; an error during merging returns the partially merged array.
     */
    private JSONArray mergeManifests(byte[] builtinData, byte[] fetchedData){
        JSONArray jsonArray = null;
        try{

            JSONArray fetchedArray = null;
            if(fetchedData != null){
                fetchedArray = new JSONArray(new String(fetchedData, "utf-8") );
            }
            JSONArray builtinArray = null;
            if(builtinData != null){
                builtinArray = new JSONArray(new String(builtinData, "utf-8") );
            }
            if(fetchedArray != null && builtinArray != null){
                // merge
                jsonArray = new JSONArray();
                for(int i = 0; i < builtinArray.length(); i++){
                    jsonArray.put(builtinArray.getJSONObject(i));
                }
                for(int i = 0; i < fetchedArray.length(); i++){
                    JSONObject obj = fetchedArray.getJSONObject(i);
                    if(!containsTag(obj, builtinArray)){
                        jsonArray.put(obj);
                    }
                }
            }else if(fetchedArray != null){
                jsonArray = fetchedArray;
            }else if(builtinArray != null){
                jsonArray = builtinArray;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    private void queueCache(AssetInfo assetInfo, byte[] data){
        File cacheFile = new File(dynDir, assetInfo.getCacheName());
        QueuedAsset asset = new QueuedAsset(assetInfo.getName(), cacheFile.getAbsolutePath(), data);
        synchronized (lock){
            pendingQueue.push(asset);
        }
    }

    /**
     * Writes to path.tmp and then renames it, so a reader checking exists() never opens a
     * half-written file. Names ending in png are decoded and re-encoded as PNG at quality 100.
     * Bytes that fail to decode are not written and give false, as do null data and I/O errors.
     */
    private boolean writeCache(String name, String path, byte[] data){
        boolean ret = false;
        if(data != null){
            try{
                if(name.endsWith("png")){
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if(bitmap == null){
                        return ret;
                    }else{
                        try (OutputStream outputStream = new FileOutputStream(path + ".tmp")) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            outputStream.flush();
                        }
                    }
                }else{
                    try (OutputStream outputStream = new FileOutputStream(path + ".tmp")) {
                        outputStream.write(data);
                        outputStream.flush();
                    }
                }
                ret = new File(path + ".tmp").renameTo(new File(path));
            }catch (IOException e){
                Log.e("AssetUtil", "cache asset failed! file: " + name);
            }
        }
        return ret;
    }

    /**
     * The separator is appended before the prefix test so that a sibling such as dyn2 is not taken
     * for a file inside dyn.
     */
    private boolean isInsideDynDir(File file){
        try{
            String base = dynDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }catch (IOException e){
            return false;
        }
    }

    /**
     * Linear scan; elements that are not JSON objects are skipped.
     */
    private boolean containsTag(JSONObject obj, JSONArray list){
        boolean ret = false;
        for(int i = 0; i < list.length(); i++){
            try {
                JSONObject obj0 = list.getJSONObject(i);
                if(AssetInfo.sameTag(obj0, obj)){
                    ret = true;
                    break;
                }
            }catch (Exception e){}
        }
        return ret;
    }

    /**
     * Uses a folder named after the package on external storage when it is mounted, otherwise the
     * app's internal files directory. Either way, assets live in its dyn subfolder, which the
     * manifest updates create.
     */
    private void initDirs(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String pkgName = context.getPackageName();
            File cacheDir = new File(Environment.getExternalStorageDirectory(), pkgName);
            this.cacheRoot = cacheDir.getAbsolutePath();

        }else{
            this.cacheRoot = context.getFilesDir().getAbsolutePath();
        }
        this.dynDir = new File(cacheRoot, "dyn");
    }

    /**
     * Reads the whole response into memory and returns null on any failure; the connection is
     * disconnected on every path.
     */
    private byte[] download(String link) {
        try {
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                BufferedInputStream bis = new BufferedInputStream(
                        connection.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(baos);
                byte[] buffer = new byte[8192];
                int bytesRead = 0;
                try {
                    while ((bytesRead = bis.read(buffer)) > 0) {
                        bos.write(buffer, 0, bytesRead);
                    }
                    bos.flush();
                    return baos.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the manifest is not loaded or either argument is null. Otherwise the first
     * entry matching name and tag is opened. With useCache false, a match without a cache file is
     * skipped and the search continues, and an exception on one entry is logged without stopping
     * the search.
     */
    public InputStream openStream(final String file, final String tag) {
        InputStream ret = null;
        if(infos == null){
            ret = null;
        }else if(file == null){
            ret = null;
        }else if(tag == null){
            ret = null;
        }else{
            for(AssetInfo assetInfo : infos){
                try{
                    if(assetInfo.matches(file, tag)){
                        if(useCache){
                            ret = openAsset(assetInfo);
                            break;
                        }else{
                            File cacheFile = new File(dynDir, assetInfo.getCacheName());
                            if(cacheFile.exists()){
                                ret = new FileInputStream(cacheFile);
                                break;
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Must be called before anything else because it fixes dynDir and starts the writer thread.
     * Each call starts another writer on the same queue.
     */
    public void init(Context context) {
        this.context = context;
        this.initDirs();
        Thread cacheWorkerThread = new Thread(new CacheWriter(), "AssetCache");
        cacheWorkerThread.start();
    }

    public void updateManifestInBackground(final SyncCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateManifest(callback);
            }
        }).start();
    }

    public void updateFromUrlInBackground(final String host, final DownloadCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadManifest(host, callback);
            }
        }).start();
    }

    /**
     * Sizes the buffer from available() and reads in chunks of at most 8192 bytes. A zero size, a
     * missing asset or a read error gives null.
     */
    public byte[] readAsset(String path){
        byte[] data = null;
        try (InputStream ins = context.getAssets().open(path, AssetManager.ACCESS_STREAMING)) {
            int size = ins.available();
            if(size > 0){
                data = new byte[size];
                int read = 0;
                while (read < size){
                    int n = ins.read(data, read, ((8192 > (size - read)) ? (size - read) : 8192));
                    if(-1 == n){
                        break;
                    }else{
                        read += n;
                    }
                }
            }
        }catch (IOException e){
            Log.e("AssetUtil", "read asset failed!");
            data = null;
        }
        return data;
    }

    /**
     * Offline refresh: merges the bundled dyn.json with the manifest saved by an earlier run,
     * saves the result and rebuilds infos. callback.onProgress fires for every entry, including
     * rejected ones, and onDone is called whether or not the rebuild succeeds.
     */
    public void updateManifest(AssetCache.SyncCallback callback){
        if(!dynDir.exists()) {
            dynDir.mkdirs();
        }
        byte[] builtinData = readAsset("dyn.json");
        byte[] cachedData = readCacheFile("manifest");
        JSONArray jsonArray = mergeManifests(builtinData, cachedData);
        if(jsonArray == null){
            callback.onDone();
            return;
        }else{
            try{
                File cacheFile = new File(dynDir, "manifest");
                byte[] data = jsonArray.toString().getBytes("utf-8");

                String path = cacheFile.getAbsolutePath();
                // infos is replaced only when the merged manifest was saved. Passing the name
                // dyn.json keeps writeCache on its raw-bytes branch.
                if(writeCache("dyn.json", path, data)){
                    ArrayList<AssetInfo> infos = new ArrayList<AssetInfo>();
                    for(int i = 0; i < jsonArray.length(); i++){
                        AssetInfo info = new AssetInfo(jsonArray.getJSONObject(i));
                        callback.onProgress(info.getName(), i+1, jsonArray.length());
                        // Rejects entries whose cache name resolves outside dyn, such as a tag
                        // containing ../ segments, since dots are replaced only in the name.
                        if(!isInsideDynDir(new File(dynDir, info.getCacheName()))){
                            Log.e("AssetUtil", "invalid cache name! file: " + info.getName());
                            continue;
                        }
                        if(useCache){
                            infos.add(info);
                        }else{
                            cacheFile = new File(dynDir, info.getCacheName());
                            if(cacheFile.exists()){
                                infos.add(info);
                            }else{
                                // Without useCache, the file is seeded from the bundled asset of
                                // the same name with .png swapped for .webp. writeCache then
                                // re-encodes it as PNG because the name still ends in png.
                                data = readAsset(info.getName().replace(".png", ".webp"));
                                if(writeCache(info.getName(), cacheFile.getAbsolutePath(), data)){
                                    infos.add(info);
                                }
                            }
                        }
                    }
                    this.infos = infos;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            callback.onDone();
        }
    }

    /**
     * Online refresh: sets baseUrl for later lazy downloads, fetches dyn.json with a timestamp,
     * merges it behind the bundled manifest and overwrites the saved copy. A failed download
     * leaves infos untouched. Any later exception is logged and still ends with onDone.
     */
    public void downloadManifest(final String host, DownloadCallback callback){
        baseUrl = host;
        dynDir.mkdirs();
        String url = AppUtils.appendTimestamp(baseUrl + "dyn.json");
        byte[] data = download(url);
        if(data == null){
            callback.onDone();
            return;
        }
        File dynFile = new File(dynDir, "manifest");
        try{
            byte[] builtinData = readAsset("dyn.json");
            JSONArray jsonArray = mergeManifests(builtinData, data);

            byte[] manifest = jsonArray.toString().getBytes("utf-8");
            try (OutputStream os = new FileOutputStream(dynFile.getAbsolutePath())) {
                os.write(manifest);
            }

            ArrayList<AssetInfo> infos = new ArrayList<AssetInfo>();

            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                AssetInfo item = new AssetInfo(itemObj);
                callback.onProgress(item.getName(), i+1, jsonArray.length());
                if(!isInsideDynDir(new File(dynDir, item.getCacheName()))){
                    Log.e("AssetUtil", "invalid cache name! file: " + item.getName());
                    continue;
                }
                if(useCache){
                    infos.add(item);
                }else{
                    File file = new File(dynDir, item.getCacheName());
                    if(file.exists()){
                        infos.add(item);
                        continue;
                    }else{
                        // In eager mode each missing file is downloaded now, and entries whose
                        // download or write fails are left out of infos.
                        url = AppUtils.appendTimestamp(baseUrl + item.getPath());
                        data = download(url);
                        if(data != null && writeCache(item.getName(), file.getAbsolutePath(), data)){
                            infos.add(item);
                        }
                    }
                }
            }
            this.infos = infos;
            callback.onDone();
        }catch (Exception e){
            e.printStackTrace();
            callback.onDone();
        }
    }

    /**
     * Returns the file's bytes from dyn, or null when it is missing or cannot be read.
     */
    public byte[] readCacheFile(String name){
        byte[] ret = null;
        try{
            File file = new File(dynDir, name);
            if(file.exists()){
                InputStream is = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(baos);
                byte[] buffer = new byte[8192];
                int bytesRead = 0;
                try {
                    while ((bytesRead = is.read(buffer)) > 0) {
                        bos.write(buffer, 0, bytesRead);
                    }
                    bos.flush();
                    return baos.toByteArray();
                } catch (Exception e) {
                    Log.e("AssetUtil", "read dyn file failed!");
                } finally {
                    bos.close();
                    is.close();
                }
            }
        }catch (IOException e){
            Log.e("AssetUtil", "read dyn file failed!");
        }
        return ret;
    }
}
