package com.quarovex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.hardware.Camera;
import android.net.*;
import android.os.*;
import android.webkit.WebView;
import android.widget.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarovex.client.*;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WebAgentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String shop = app.getString(R.string.app_url);
    private HttpServer server;
    private Activity activity;
    private WebView web;
    private ShadowWebView page;

    @Before
    public void setUp() throws Exception {
        // JUnit makes a new instance for each test, so server is null on the first setUp and the
        // app code is "5". When updateOpensDownloadOnlyAboveFive calls setUp again, the code is
        // "6".
        server = ShopServer.start(Uri.parse(shop).getPort(), server == null ? "5" : "6", shop + "/new.apk");
        // Camera is granted up front so the activity makes no permission request.
        // cameraPermissionAskedOnlyWhenMissing denies it later.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_SETTINGS");
        launch();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void launch() {
        ShadowLog.clear();
        activity = Robolectric.buildActivity(WebAgentActivity.class).setup().get();
        // The AgentWeb under stubs adds its WebView as the first child of ll_container, which is
        // how the test reaches it.
        web = (WebView) activity.<LinearLayout>findViewById(R.id.ll_container).getChildAt(0);
        page = shadowOf(web);
        await(() -> ShadowLog.getLogsForTag("response==").size() == 2);
    }

    private void await(BooleanSupplier done) {
        // Polls at most 500 times, 20 ms apart (about 10 s), before the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void opensShop() {
        assertEquals(shop + "/Shop/index/sid/1", page.getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith("quarovex_android"));
        assertTrue(page.getJavascriptInterface("wfx") instanceof AndroidJsInterface);
        page.getWebChromeClient().onReceivedTitle(web, "小店");
        assertEquals("小店", activity.<TextView>findViewById(R.id.tv_title).getText());
    }

    @Test
    public void backGoesBackThenCloses() {
        // With two history entries, the first back press returns to shop. The back icon then
        // finishes the activity.
        page.pushEntryToHistory(shop);
        page.pushEntryToHistory(shop + "/a");
        activity.onBackPressed();
        assertEquals(shop, web.getUrl());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRunsServerItems() {
        // The rows come from stubs/shop/menu.json. As used below, position 0 shares, 1 reloads, 2
        // scans and 3 opens the goods page.
        activity.findViewById(R.id.iv_right).performClick();
        ListView menu = shadowOf(app).getLatestListPopupWindow().getListView();
        assertEquals("全部商品", "" + menu.getItemAtPosition(3));
        menu.performItemClick(null, 3, 3);
        assertEquals(shop + "/Shop/goods/sid/1", page.getLastLoadedUrl());
        menu.performItemClick(null, 1, 1);
        assertEquals(1, page.getReloadInvocations());
        // Sets copy_url to shop, so the shared text below must end with it.
        page.getWebViewClient().onPageFinished(web, shop);
        menu.performItemClick(null, 0, 0);
        // createChooser wraps the send intent, so the test reads it back from EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(shop));
        menu.performItemClick(null, 2, 2);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Returning RESULT_OK with a "url" extra, as CaptureActivity does, makes the page load
        // that URL.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("url", shop + "/b"));
        assertEquals(shop + "/b", page.getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkOrJsonMenuStaysEmpty() {
        // Replaces every route with a 6-byte "<html>" reply, so the activity gets no JSON to
        // parse.
        server.removeContext("/");
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        launch();
        // Set only after launch(), so just the activity built next starts with no network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(WebAgentActivity.class).setup().get().findViewById(R.id.iv_right).performClick();
        assertTrue(ShadowToast.showedToast("网络异常！"));
        assertEquals("初始化中~~！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateOpensDownloadOnlyAboveFive() throws Exception {
        // App code "5" opens nothing. After the restart the code is "6", and an activity with data
        // shop/new.apk is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        tearDown();
        setUp();
        assertEquals(shop + "/new.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void longPressSavesOnlyPictures() throws Exception {
        // A long press with no image hit is not consumed. An IMAGE_TYPE hit on logo.png is
        // consumed and saves that file.
        assertFalse(page.getOnLongClickListener().onLongClick(web));
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, shop + "/logo.png"));
        assertTrue(page.getOnLongClickListener().onLongClick(web));
        var saved = new java.io.File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "logo.png");
        await(() -> ShadowToast.showedToast("图片已保存到" + saved));
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/shop/www/logo.png")), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void pickedPhotoReachesPage() {
        Uri[][] picked = new Uri[1][];
        page.getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An OK result whose data is Uri.EMPTY reaches the page as a one-element array. A
        // cancelled result with no intent reaches it as null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.EMPTY));
        assertArrayEquals(new Uri[]{Uri.EMPTY}, picked[0]);
        page.getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void cameraPermissionAskedOnlyWhenMissing() {
        // Granted in setUp, so nothing was requested. After the permission is denied, a fresh
        // launch requests it with request code 1.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        launch();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void scannerReturnsQrText() throws Exception {
        var capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        var qr = new QRCodeWriter().encode(shop, BarcodeFormat.QR_CODE, 640, 480);
        byte[] frame = new byte[640 * 480];
        // Byte i is the module at column i % 640 and row i / 640, 0 for dark and 255 for light.
        // For example, i = 641 is column 1, row 1.
        for (int i = 0; i < 640 * 480; i++) {
            frame[i] = (byte) (qr.get(i % 640, i / 640) ? 0 : 255);
        }
        ACache.get(app).put("code", "0");
        // Reads the private camera field so the shadow camera can feed the frame to the preview
        // callback.
        shadowOf((Camera) ReflectionHelpers.getField(capture, "camera")).invokePreviewCallback(frame);
        assertEquals(shop, shadowOf(capture).getResultIntent().getStringExtra("url"));
    }
}
