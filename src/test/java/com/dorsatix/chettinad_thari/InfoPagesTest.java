/*
 * Tests the side-menu information pages, the contact-us screen, help and about, and the store,
 * reviews and social pages of a signed-in shopper under Robolectric. Each test launches the home
 * screen or the target screen, taps a menu entry through open, and checks what the new screen
 * shows or which intent it fires. The setUp step clears the page texts kept in Global, so every
 * test starts with nothing cached and the first information page has to load its text.
 */
package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.support.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static com.dorsatix.chettinad_thari.UserMenuJobsTest.list;
import static com.dorsatix.chettinad_thari.UserMenuJobsTest.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Information pages, contact us, help and about, locate store, reviews and Facebook page. */
@Config(qualifiers = "h1000dp")   // a screen tall enough for both contact cards
public class InfoPagesTest extends ShopTest {


    @Before
    public void setUp() {
        // Signing in first lets the menu screens open as a known user; the help test reads that
        // user's id back as "1".
        signIn();
        // Each page text starts out empty, so the first visit in a test loads it, and the reuse
        // checked below is proved within that one test.
        Global.about_us = Global.terms_condition = Global.secure_payment = Global.cancellation_policy = Global.return_policy = "";
        Global.faq = Global.privacy_policy = Global.shipping = Global.disclaimer = Global.intellectual = "";
    }

    /** Taps a view and starts the screen it opens. */
    static Activity open(Activity from, int id) throws Exception {
        // The click only asks for the next screen; follow starts whatever intent the click queued
        // and returns that screen.
        from.findViewById(id).performClick();
        return follow(from);
    }

    static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    /**
     * Sets the SIM state on the shadow TelephonyManager, which the contact screen checks before it
     * dials.
     */
    static void sim(int state) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    @Test
    public void eachInformationPageShowsItsOwnTextAndLaterVisitsReuseIt() throws Exception {
        Activity home = launch(Home_Page.class, null);
        // About us appears first and last, so the final pass checks a repeat visit to a page
        // already shown in this test.
        int[] items = {R.id.nav_aboutus_ll, R.id.nav_termsconditions_ll, R.id.nav_faq_ll, R.id.nav_disclaimer_ll, R.id.nav_ship_policy_ll,
                R.id.nav_cancellation_ll, R.id.nav_secure_ll, R.id.nav_intellectual_prop_rights_ll, R.id.nav_aboutus_ll};
        String[] text = {"About Chettinad Thari", "Terms and Conditions", "FAQ", "Disclaimer", "Shipping Policy",
                "Cancellation Policy</h3>.*<h3>Return Policy", "Secure Payment", "Intellectual Property Rights", "About Chettinad Thari"};
        for (int i = 0; i < items.length; i++) {
            WebView w = web(open(home, items[i]));
            // Only the first page waits for the load; the rest are asserted at once, which fails
            // if they have to load again.
            if (i == 0) await(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
            // the later pages show at once what the first one loaded
            String html = shadowOf(w).getLastLoadDataWithBaseURL().data;
            // matches needs the whole string to match, so each page must begin with its own
            // heading; the trailing .* allows the rest of the page.
            assertTrue(html, html.matches("<h3>" + text[i] + "</h3>.*"));
        }
    }

    @Test
    public void contactUsListsTheEntriesAndDialsOrMailsThem() throws Exception {
        // A ready SIM and an installed mail package are what let the dial and mail taps start
        // intents instead of showing toasts.
        sim(TelephonyManager.SIM_STATE_READY);
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gmail);
        Activity cu = open(launch(Home_Page.class, null), R.id.nav_contactus_ll);
        RecyclerView rv = list(cu, R.id.CU_recyclerview, 2);
        // The second card's second text is its address; its phone row dials a different number
        // from the first card's support row.
        assertEquals("22 Pondy Bazaar, T Nagar, Chennai, Tamil Nadu 600017", texts(rv.getChildAt(1)).get(1));
        rv.getChildAt(1).findViewById(R.id.cu_phone_ll).performClick();
        // Each tap must queue its own intent, and nextScreen takes them one at a time.
        Intent dial = nextScreen(cu, 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:04428345678", dial.getDataString());
        rv.getChildAt(0).findViewById(R.id.cu_support_ll).performClick();
        assertEquals("tel:18004251234", nextScreen(cu, 1).getDataString());
        rv.getChildAt(0).findViewById(R.id.cu_email_ll).performClick();
        Intent mail = nextScreen(cu, 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:karaikudi@chettinadthari.example", mail.getDataString());
    }

    @Test
    public void withoutSimOrMailAppContactUsSaysSo() throws Exception {
        // With the SIM absent and no mail package installed, both taps only show a toast.
        sim(TelephonyManager.SIM_STATE_ABSENT);
        Activity cu = launch(Nav_Contact_Us.class, null);
        RecyclerView rv = list(cu, R.id.CU_recyclerview, 2);
        rv.getChildAt(0).findViewById(R.id.cu_phone_ll).performClick();
        assertEquals("No Sim Card Found !!", toast());
        rv.getChildAt(0).findViewById(R.id.cu_email_ll).performClick();
        assertEquals("Your Device doesn't have Email Application", toast());
        // Neither tap may queue an activity.
        assertNull(shadowOf(cu).getNextStartedActivity());
    }

    @Test
    public void helpAndAboutShowsTheUserAndTheHelpText() throws Exception {
        Activity help = open(launch(Home_Page.class, null), R.id.nav_Help_about);
        assertEquals("1", ((TextView) help.findViewById(R.id.hb_user_id)).getText().toString());
        TextView text = (TextView) help.findViewById(R.id.hb_app_version);
        // The version text fills in after a delay, so the test waits for its opening line instead
        // of reading it at once.
        await(() -> text.getText().toString().startsWith("Chettinad Thari for Android\n"));
    }

    @Test
    public void locateStoreReviewsAndFacebookPageShowWhatTheShopServes() throws Exception {
        Activity home = launch(Home_Page.class, null);
        String map = shadowOf(web(open(home, R.id.nav_ourstores_ll))).getLastLoadedUrl();
        assertEquals(Global.Map_Url, map);
        // The map URL must serve a page that holds the store's street, which is read in full
        // through the \A delimiter.
        assertTrue(new Scanner(new URL(map).openStream(), "UTF-8").useDelimiter("\\A").next().contains("14 Muniyaiyah Kovil Street"));
        // The reviews entry must show three rows; the first holds the reviewer's name followed by
        // the review text.
        RecyclerView rv = list(open(home, R.id.hp_reviews_txt), R.id.rv_fb_review_demo, 3);
        assertEquals(Arrays.asList("Lakshmi Narayanan", "The Kandangi saree was exactly as pictured and arrived in three days."), texts(rv.getChildAt(0)));
        assertEquals(Global.Facebook_Url, shadowOf(web(open(home, R.id.hp_facebook_txt))).getLastLoadedUrl());
    }
}
