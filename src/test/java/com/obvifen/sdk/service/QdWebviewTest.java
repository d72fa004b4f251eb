/*
 * Drives the customer-service page through QdCustomerService and QdWebview.start and checks what a
 * player would see. That covers the refusal when no uid is set, URL handling, the navigation,
 * reload and close buttons, the error view, and each answer the file chooser can hand back to the
 * page. Views are found by resource name through ResUtil, and the page's WebView callbacks are
 * called directly through Robolectric's ShadowWebView.
 */
package com.obvifen.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.obvifen.sdk.SdkTestBase;
import com.obvifen.sdk.config.UserConfig;
import com.obvifen.sdk.core.config.QdSdkConfig;
import com.obvifen.sdk.core.utils.ResUtil;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The customer-service page. */
public class QdWebviewTest extends SdkTestBase {

    private QdWebview openedPage() {
        // Takes, and removes, the next Activity the application was asked to start, so each call
        // consumes one start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QdWebview.class.getName(), intent.getComponent().getClassName());
        // Builds the page from that exact Intent, so its extras reach the page as they would on a
        // device.
        return Robolectric.buildActivity(QdWebview.class, intent).setup().get();
    }

    private View find(Activity page, String name) {
        // An unknown name gives id 0 from ResUtil, so a renamed view no longer matches here.
        return page.findViewById(ResUtil.getId(page, name));
    }

    /**
     * A one-element array lets the anonymous callback below store its value; it holds the latest
     * answer passed to the page's file input.
     */
    private final Uri[][] chosen = new Uri[1][];

    /** The page's file input is tapped; returns the chooser the page starts. */
    private Intent showChooser(QdWebview page) {
        WebView webView = (WebView) find(page, "qdservice_webview_page");
        // Calls the page's own WebChromeClient as the WebView would when a file input is tapped,
        // with null file-chooser params.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        // Removes and returns the request the page started for a result, so each call needs a new
        // chooser from the page.
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    @Test
    public void withoutUidNothingOpens() {
        initSdk("0");
        QdCustomerService.open(activity);
        // With no uid stored, only a toast with this text appears and the page stays closed.
        assertEquals("\u529f\u80fd\u6682\u672a\u5f00\u653e\uff0c\u656c\u8bf7\u671f\u5f85", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pageLoadsTheServiceUrlAndItsButtonsAct() {
        initSdk("0");
        // A stored uid lets open start the page.
        UserConfig.getInstance().setmUid("10001");
        QdCustomerService.open(activity);
        QdWebview page = openedPage();
        WebView webView = (WebView) find(page, "qdservice_webview_page");
        ShadowWebView web = shadowOf(webView);
        assertEquals(QdSdkConfig.getgServiceUrl(), web.getLastLoadedUrl());
        // A loading dialog is showing once the page has started its load.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        String second = QdSdkConfig.getgServiceUrl() + "?page=2";
        // A link under the service URL returns true and loads in the page itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, second));
        assertEquals(second, web.getLastLoadedUrl());
        String otherSite = "https://www.example.com/help";
        // A link to another site also returns true, but the page keeps its last URL and hands the
        // link to an ACTION_VIEW Intent instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, otherSite));
        assertEquals(second, web.getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(otherSite), browser.getData());
        find(page, "qdservice_btn_forward").performClick();
        // With no forward history, the forward button calls nothing.
        assertEquals(0, web.getGoForwardInvocations());
        // Back acts only once the WebView reports that it has history.
        web.setCanGoBack(true);
        find(page, "qdservice_btn_back").performClick();
        assertEquals(1, web.getGoBackInvocations());
        find(page, "qdservice_btn_reload").performClick();
        assertEquals(1, web.getReloadInvocations());

        View error = find(page, "qdservice_webview_error");
        assertEquals(View.GONE, error.getVisibility());
        // A load error for the service URL makes the hidden error view visible.
        web.getWebViewClient().onReceivedError(webView, -2, "unreachable", QdSdkConfig.getgServiceUrl());
        assertEquals(View.VISIBLE, error.getVisibility());

        Intent chooser = showChooser(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picture = Uri.parse("content://media/external/images/1");
        // A single picture in the result's data comes back as a one-element array.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, chosen[0]);

        find(page, "qdservice_btn_close").performClick();
        // The close button finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileChooserAnswersSeveralImagesTheCameraOrNothing() throws Exception {
        initSdk("0");
        UserConfig.getInstance().setmUid("10001");
        QdCustomerService.open(activity);
        QdWebview page = openedPage();

        Uri one = Uri.parse("content://media/external/images/1");
        Uri two = Uri.parse("content://media/external/images/2");
        Intent several = new Intent();
        // Several picked images arrive as ClipData, and all of them reach the page in their
        // original order.
        several.setClipData(new ClipData("images", new String[]{"image/*"}, new ClipData.Item(one)));
        several.getClipData().addItem(new ClipData.Item(two));
        shadowOf(page).receiveResult(showChooser(page), Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{one, two}, chosen[0]);

        Intent chooser = showChooser(page);
        // The camera request is the first initial intent of the Intent wrapped in the chooser; its
        // EXTRA_OUTPUT names where the photo is written.
        Intent camera = (Intent) ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An OK result with neither data nor ClipData is taken as a camera shot, so the page gets
        // that output Uri.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{photo}, chosen[0]);

        // Cancelling hands the page null, which clears chosen.
        shadowOf(page).receiveResult(showChooser(page), Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);

        // no folder for the camera's picture: the chooser offers the album alone
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("storage", ".file"));
        chooser = showChooser(page);
        // With the storage path pointing at a plain file, no camera request is offered.
        assertEquals(0, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, null);
        // An OK result with no Intent at all then gives the page an array holding Uri.EMPTY.
        assertArrayEquals(new Uri[]{Uri.EMPTY}, chosen[0]);
    }

    @Test
    public void singlePageButtonsAreGreyAndInert() {
        initSdk("0");
        UserConfig.getInstance().setmUid("10001");
        // Started directly with its last flag false, where QdCustomerService passes true.
        QdWebview.start(activity, QdSdkConfig.getgServiceUrl(), "", false, false);
        QdWebview page = openedPage();
        View back = find(page, "qdservice_btn_back");
        // In this mode back and forward are not clickable and back shows its grey drawable, while
        // reload keeps a background.
        assertFalse(back.isClickable());
        assertFalse(find(page, "qdservice_btn_forward").isClickable());
        assertEquals(ResUtil.getDrawableId(page, "obvifen_service_backward_gray"),
                shadowOf(back.getBackground()).getCreatedFromResId());
        assertNotNull(find(page, "qdservice_btn_reload").getBackground());
    }
}
