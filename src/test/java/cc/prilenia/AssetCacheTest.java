/*
 * Checks the asset cache against a local HTTP server that each test starts on a free loopback
 * port. The app starts with asset_host pointing at that server, so its start-up download fills the
 * dyn folder under the files dir, which the tests then read. Asset requests go through the web
 * view client's shouldInterceptRequest with a ?tag= query, the way the page asks for them. The
 * server is stopped after every test, and one test stops it early to force answers from the cache
 * folder.
 */
package cc.prilenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.prilenia.helper.AssetCache;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The asset host is a local HTTP server: its dyn.json lists a file of the built-in manifest's tag again, a PNG, a JSON file and an entry whose cache name leaves the cache folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetCacheTest {
    /**
     * Tag of the PNG entry. The cached file name built from it is checked below.
     */
    private static final String PNG_TAG = "ff00ee11dd22";
    /**
     * Expected order of the merged manifest: the built-in logo.txt first, then the server's new
     * entries in dyn.json order.
     */
    private static final List<String> MERGED = Arrays.asList("logo.txt", "hero.png", "level.json", "evil.txt");

    private HttpServer server;
    private String assetHost;
    private byte[] png;
    private AppHost host;
    private File dyn;

    /** Collects the labels of a sync's or a download's progress. */
    private static class Progress implements AssetCache.SyncCallback, AssetCache.DownloadCallback {
        final List<String> labels = new ArrayList<>();

        @Override
        public void onProgress(String progressLabel, int fileIndex, int fileTotal) {
            labels.add(progressLabel);
        }

        /**
         * Completion is not recorded. The tests read the labels right after the call returns, so
         * they rely on progress being reported before the call returns.
         */
        @Override
        public void onDone() {
        }
    }

    /**
     * Each handler answers 200 with the fixed body and closes the exchange. The declared length is
     * body.length, so the client reads exactly that many bytes.
     */
    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @Before
    public void startTheAssetHostAndTheApp() throws Exception {
        // A 3x2 red bitmap compressed to PNG gives known bytes, whose size and colour are checked
        // after the round trip through the cache.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();

        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port, which is read back below to build assetHost. A
        // backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        serve("/assets/dyn.json", ("[{\"name\":\"logo.txt\",\"path\":\"res/logo2.txt\",\"tag\":\"aa11bb22cc33\"},"
                + "{\"name\":\"hero.png\",\"path\":\"img/hero.png\",\"tag\":\"" + PNG_TAG + "\"},"
                + "{\"name\":\"level.json\",\"path\":\"level.json\",\"tag\":\"123456789\"},"
                + "{\"name\":\"evil.txt\",\"path\":\"evil.txt\",\"tag\":\"/../../../evil\"}]").getBytes());
        serve("/assets/img/hero.png", png);
        serve("/assets/level.json", "{\"level\":1}".getBytes());
        serve("/assets/evil.txt", "evil".getBytes());
        server.start();
        assetHost = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/assets/";

        // asset_host must be set before start, because AppHost.setting writes manifest meta-data
        // that the app reads while starting.
        host = new AppHost().setting("asset_host", assetHost).start();
        // The tests take the first page load as the end of start-up's asset work, and read the dyn
        // folder only after it.
        AppHost.await(() -> shadowOf(host.webView).getLastLoadedUrl() != null);
        dyn = new File(host.app.getFilesDir(), "dyn");
    }

    @After
    public void stopTheAssetHost() {
        server.stop(0);
    }

    private WebResourceResponse open(String path, String tag) {
        return shadowOf(host.webView).getWebViewClient().shouldInterceptRequest(host.webView, assetHost + path + "?tag=" + tag);
    }

    @Test
    public void syncMergesTheBuiltInManifestWithTheCachedOne() {
        Progress progress = new Progress();
        AssetCache.getInstance().updateManifest(progress);
        // updateManifest reports one label per merged entry, so the list shows both what was
        // merged and in what order.
        assertEquals(MERGED, progress.labels);
    }

    @Test
    public void downloadListsTheAssetsWithProgressAndSavesTheManifestOnAFreshInstall() throws Exception {
        for (int i = 0; i < MERGED.size(); i++) {
            // Start-up already logged "asset i/4: name" for each entry. The counter is 1-based,
            // and 4 is the merged count.
            assertTrue(AppHost.logged("MainActivity", "asset " + (i + 1) + "/4: " + MERGED.get(i)));
        }
        // Emptying and removing dyn mimics a fresh install. listFiles would give null if dyn did
        // not exist, so this relies on start-up having created it.
        for (File file : dyn.listFiles()) {
            file.delete();
        }
        assertTrue(dyn.delete());
        Progress progress = new Progress();
        AssetCache.getInstance().downloadManifest(assetHost, progress);
        assertEquals(MERGED, progress.labels);
        assertTrue(new File(dyn, "manifest").exists());
    }

    @Test
    public void mergeKeepsTheBuiltInEntryOfATagAndAddsTheOthers() throws Exception {
        JSONArray manifest = new JSONArray(new String(Files.readAllBytes(new File(dyn, "manifest").toPath())));
        // Four entries: logo.txt keeps its built-in path res/logo.txt although dyn.json gives
        // res/logo2.txt for the same tag, and the PNG entry comes second.
        assertEquals(4, manifest.length());
        assertEquals("res/logo.txt", manifest.getJSONObject(0).getString("path"));
        assertEquals(PNG_TAG, manifest.getJSONObject(1).getString("tag"));
    }

    @Test
    public void anAssetIsAnsweredFromTheHostThenFromTheCacheFolder() throws Exception {
        // The first request for a tag not yet cached is answered with the server's bytes and the
        // MIME type image/png.
        WebResourceResponse fromHost = open("img/hero.png", PNG_TAG);
        assertEquals("image/png", fromHost.getMimeType());
        assertArrayEquals(png, fromHost.getData().readAllBytes());

        // The cache name joins the asset name, with its dot turned into an underscore, and the
        // tag: hero.png becomes hero_png_ followed by PNG_TAG.
        File cached = new File(dyn, "hero_png_" + PNG_TAG);
        // The file is written on another thread. await only sees that it exists, so the sleep
        // gives the write time to finish before it is read.
        AppHost.await(cached::exists);
        Thread.sleep(200);
        byte[] data = Files.readAllBytes(cached.toPath());
        // Only the first 8 bytes, the PNG signature, are compared, so the cached file may differ
        // in its encoding. The decode then checks the width of 3 and a red pixel.
        assertArrayEquals(Arrays.copyOf(png, 8), Arrays.copyOf(data, 8));
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(3, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));

        // With the server stopped, an answer can only come from the cache folder. A 7-character
        // prefix of the tag is still found, but ff00ee1x, which is not a prefix of the cached tag,
        // gets null.
        server.stop(0);
        assertNotNull(open("img/hero.png", PNG_TAG.substring(0, 7)));
        assertNull(open("img/hero.png", "ff00ee1x"));
    }

    @Test
    public void anEntryWhoseCacheNameLeavesTheCacheFolderIsSkipped() {
        // The JSON entry with a plain tag is served, which shows that the null below comes from
        // the escaping cache name, not from the host.
        assertNotNull(open("level.json", "123456789"));
        assertNull(open("evil.txt", "/../../../evil"));
    }
}
