/*
 * Robolectric tests of WebViewActivity as Navigator opens it: which toolbar title it shows, the
 * share button and its panel, its refusal of an empty URL, and the JavaScript bridge registered
 * under "prints". Every test goes through open(), which starts the screen from a throwaway caller
 * so the activity receives exactly the intent Navigator builds. The shadow WebView loads nothing,
 * so loadTitle fetches the recorded URL itself and hands the page's title to the WebChromeClient,
 * which is how the screen learns it. Any tap that closes the share panel must be followed by
 * panelShown, because the panel only leaves once the main looper has run its animation.
 */
package com.eldaren.prints.partsmall.web;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eldaren.prints.partsmall.AppTest;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.module.cart.CartActivity;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.utils.PrintsJsSet;
import com.eldaren.prints.partsmall.widget.MyWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import partsserver.Catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private Application app;

    @Before
    public void setUp() {
        AppTest.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** The web page screen as Navigator opens it from a screen. */
    private WebViewActivity open(String url, String title, boolean share, boolean showTitle) {
        // A bare Activity serves as the caller; Robolectric records its startActivity instead of
        // launching anything, so the intent can be picked up on the next line.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openWebViewWithShare(caller, url, title, null, null, share, showTitle);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // setup() drives the activity through create, start and resume with Navigator's intent, so
        // the screen reads the same intent it would get in the app.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String title(WebViewActivity web) {
        return ((TextView) web.findViewById(R.id.tv_tb_main_title)).getText().toString();
    }

    /** Fetches the page from its host and hands its title to the screen, as the WebView does. */
    private static String loadTitle(WebViewActivity web) throws Exception {
        MyWebView view = web.findViewById(R.id.my_web_view);
        String html;
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // page as one token; an empty response would throw NoSuchElementException instead.
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // 7 is the length of "<title>", so the substring starts right after the opening tag; a
        // page without a title tag makes indexOf return -1 and substring throw.
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        // Calling onReceivedTitle by hand gives the screen the title the way a real WebView would
        // after loading the page.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        return title;
    }

    @Test
    public void pageShowsItsTitleAndTheShareDialogOpensAndCloses() throws Exception {
        // No title from the caller, with share and showTitle on: the toolbar must take the page's
        // own title.
        WebViewActivity web = open(AppConstants.AGREEMENT_URL, null, true, true);
        assertEquals("Parts Shop user agreement", loadTitle(web));
        assertEquals("Parts Shop user agreement", title(web));

        TextView share = web.findViewById(R.id.tv_tb_next);
        assertTrue(share.isShown());
        assertEquals("Share", share.getText().toString());
        // The first tap opens the panel and Cancel closes it; the second tap checks that choosing
        // WeChat closes it as well.
        share.performClick();
        assertTrue(web.findViewById(R.id.plus_dialog_cancel_tv).isShown());
        web.findViewById(R.id.plus_dialog_cancel_tv).performClick();
        assertFalse(panelShown(web));
        share.performClick();
        assertTrue(web.findViewById(R.id.share_wechat_layout).isShown());
        web.findViewById(R.id.share_wechat_layout).performClick();
        assertFalse(panelShown(web));
    }

    /** Whether the share panel is still on the screen once its closing animation has run. */
    private static boolean panelShown(Activity activity) {
        // Running the main looper for one simulated second lets the panel's delayed removal
        // happen; after that, the Cancel view is found only if the panel is still attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.findViewById(R.id.plus_dialog_cancel_tv) != null;
    }

    @Test
    public void titleRulesAndAnEmptyUrl() throws Exception {
        // A title given by the caller wins over the page's title, and share off hides the
        // toolbar's next button.
        WebViewActivity named = open(AppConstants.AGREEMENT_URL, "User agreement", false, true);
        loadTitle(named);
        assertEquals("User agreement", title(named));
        assertFalse(named.findViewById(R.id.tv_tb_next).isShown());
        // With showTitle off, the title stays empty even after the page reports one.
        WebViewActivity untitled = open(AppConstants.AGREEMENT_URL, null, false, false);
        loadTitle(untitled);
        assertEquals("", title(untitled));

        // open() still returns the activity here; it has already finished itself during setup and
        // shown a toast.
        WebViewActivity empty = open("", "x", false, true);
        assertTrue(empty.isFinishing());
        assertEquals("Parameter error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageCallsOpenAPartOrTheCartAndNothingElse() {
        WebViewActivity web = open(AppConstants.AGREEMENT_URL, null, false, true);
        MyWebView view = web.findViewById(R.id.my_web_view);
        PrintsJsSet js = (PrintsJsSet) shadowOf(view).getJavascriptInterface("prints");
        // Index 1 is the second catalog entry, so the store must hold at least two goods; its
        // part_id is the value that code 3 must pass on.
        int partId = new Catalog(AppTest.server().store()).goods().get(1).get("part_id").getAsInt();

        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // launch caused by the call just before it.
        js.jsCallApp("{\"code\":3,\"goodsid\":" + partId + "}");
        Intent detail = shadowOf(web).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(partId, detail.getIntExtra("extra_part_id", 0));
        js.jsCallApp("{\"code\":6}");
        assertEquals(CartActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // Code 4 and unparsable text must launch nothing; the single null check below covers both
        // calls.
        js.jsCallApp("{\"code\":4,\"goodsid\":" + partId + "}");
        js.jsCallApp("not json");
        assertNull(shadowOf(web).getNextStartedActivity());

        // closeWebPage must end the screen.
        js.closeWebPage();
        assertTrue(web.isFinishing());
    }
}
