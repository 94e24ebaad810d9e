/*
 * Drives the user menu's screens (notifications, push messages, credits, refer and earn, rating
 * and change password) against the stub backend that ShopTest starts and resets before each test.
 * Each test signs in the seed user and resets the Global fields these screens read. A test
 * launches Home_Page or a screen directly, taps a popup entry through menu, and starts the next
 * screen with follow. It then waits through await or list for the backend's replies before it
 * checks texts, toasts, badge broadcasts, posted notifications or a later login. The Contacts
 * provider serves the contact list to the refer-and-earn tests.
 */
package com.dorsatix.chettinad_thari;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.dorsatix.chettinad_thari.FCM.MyFirebaseMessagingService;
import com.dorsatix.chettinad_thari.support.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, push, credits, refer and earn, rating and change password. */
public class UserMenuJobsTest extends ShopTest {
    /**
     * The action of the broadcasts that badge() reads; setUp registers a receiver for it, and each
     * matching broadcast carries the count in its "badge_count" extra.
     */
    static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /** The phone's contacts, as the host's contacts provider serves them sorted by name. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection, arguments and sort order and always answers the same
         * three rows, already in name order, so every query the app makes sees the list a sorting
         * host would give.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            for (String[] row : new String[][]{{"Anand", "9840011111"}, {"Priya Raman", "9840022222"}, {"Ravi", "9840033333"}}) c.addRow(row);
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    Context app = RuntimeEnvironment.getApplication();


    @Before
    public void setUp() {
        signIn();
        // These are static fields the screens read and write, so they are put back to fixed values
        // here: a value left by an earlier test, such as Noti_Count already at "2", would
        // otherwise let a wait pass before this test's own reply has arrived.
        Global.Noti_Count = Global.terms_condition = "";
        Global.refer_earn_status = 0;
        Global.currency_value = 1.0;
        Global.Cur_Type = "INR";
        // the host's launcher shows badges
        ComponentName launcher = new ComponentName("launcher", "launcher.Badge");
        // Adds a receiver whose intent filter matches BADGE, so a package-manager query for
        // receivers of that action finds one, as on a host whose launcher shows badges.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
    }

    int badge() {
        // Starts at -1 so that "no badge broadcast at all" can be told apart from a count of 0;
        // the loop keeps the last matching broadcast, so an earlier 2 followed by a later 0 gives
        // 0.
        int n = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (BADGE.equals(i.getAction())) n = i.getIntExtra("badge_count", -1);
        return n;
    }

    static String toast() {
        // Null when no toast has been shown yet, which is why the waits below call equals on the
        // expected text rather than on this value.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the user menu and taps one of its entries (none for 0); returns the menu. */
    static View menu(Activity a, int entry) {
        // The click has to come first: the popup it opens is then the latest PopupWindow the
        // application has shown, and that popup's content view is taken as the menu.
        a.findViewById(R.id.nav_user_menu).performClick();
        View m = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // An entry of 0 only opens the menu, so a caller can read the menu's own views, such as
        // the notification count.
        if (entry != 0) m.findViewById(entry).performClick();
        return m;
    }

    /** The RecyclerView once it shows the given number of rows. */
    static RecyclerView list(Activity a, int id, int n) throws Exception {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        // Waits for the adapter's item count and for the number of laid-out child views to both
        // equal n, because callers then read rows with getChildAt, which only sees rows that have
        // been laid out.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() == n);
        return rv;
    }

    static View dialog(Activity home, int entry) {
        menu(home, entry);
        // Runs the main looper so the fragment transaction that the menu entry posted is carried
        // out; without this, findFragmentByTag would not find the fragment yet.
        shadowOf(Looper.getMainLooper()).idle();
        // The rating entry and the change-password entry are both looked up under the tag
        // "RatingFragment".
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("RatingFragment").getView();
    }

    static EditText field(View v, int id) {
        return (EditText) v.findViewById(id);
    }

    @Test
    public void notificationsFromTheMenuAreListedAndRead() throws Exception {
        Activity home = launch(Home_Page.class, null);
        // Home_Page asks the backend for the unread count on launch; the seed user has two unread
        // notifications.
        await(() -> Global.Noti_Count.equals("2"));
        // The same count also reaches the launcher as a badge broadcast.
        assertEquals(2, badge());
        assertEquals("(2)", ((TextView) menu(home, 0).findViewById(R.id.usr_menu_my_notifications_count)).getText().toString());
        menu(home, R.id.usr_menu_my_notifications);
        // Opening the notification list starts a new screen; its list shows the user's three
        // notifications with the newest first.
        RecyclerView rv = list(follow(home), R.id.sc_recycler_view, 3);
        assertEquals(Arrays.asList("Your order 1004 has been dispatched", "2018-06-05 16:40:00"), texts(rv.getChildAt(0)));
        // Opening the list marks every notification read, and the app then broadcasts a badge of
        // 0.
        assertEquals(0, badge());
        launch(Home_Page.class, null);
        // A fresh Home_Page asks the backend again and now gets 0, which shows the read marks were
        // stored on the server and not only on this screen.
        await(() -> Global.Noti_Count.equals("0"));
    }

    @Test
    public void deletingOneRefreshesTheListAndClearAllEmptiesIt() throws Exception {
        Activity notes = launch(My_Notifications.class, null);
        list(notes, R.id.sc_recycler_view, 3).getChildAt(0).findViewById(R.id.mn_delete_img).performClick();
        // The app shows the toast "delete" when the delete succeeds, and only then reloads the
        // list, so this wait comes before the list is expected to have two rows.
        await(() -> "delete".equals(toast()));
        RecyclerView rv = list(notes, R.id.sc_recycler_view, 2);
        assertEquals("Your order 1005 has been confirmed", texts(rv.getChildAt(0)).get(0));
        // deleted meanwhile on another device: this delete fails and says so
        new URL(Global.Api_Url + "delete_notification?user_id=1&notification_id=2" + Global.Access_Token).openStream().close();
        rv.getChildAt(0).findViewById(R.id.mn_delete_img).performClick();
        await(() -> "notification is not deleted".equals(toast()));
        // The failed delete still reloads the list from the server, which now holds only one
        // notification.
        list(notes, R.id.sc_recycler_view, 1);
        notes.findViewById(R.id.sc_clear_all_ll).performClick();
        TextView empty = (TextView) notes.findViewById(R.id.sc_no_more_txt);
        // Clear all empties the server's list; the empty-tray text then shows and the clear-all
        // control is hidden.
        await(() -> empty.isShown() && empty.getText().toString().equals("Your Notification Tray is Empty"));
        assertFalse(notes.findViewById(R.id.sc_clear_all_ll).isShown());
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensHome() throws Exception {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "New arrivals are in")
                .putExtra("image", Global.Image_Url_500 + "offer-silk.png").putExtra("AnotherActivity", "True");
        // The push's data travels as intent extras; the messaging-service stub turns them into the
        // message data and hands the message to the app on a worker thread, which is why the
        // notification is waited for.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New arrivals are in", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_LARGE_ICON));
        // The saved intent is the one the notification opens on a tap; its "Home_page" extra
        // carries the push's "AnotherActivity" value.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("True", tap.getStringExtra("Home_page"));
        assertEquals(Home_Page.class, start(tap).getClass());
        // a second message while the first is untapped: its tap carries the second one's value
        push.putExtra("message", "Sale ends today").putExtra("AnotherActivity", "False");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 2);
        // Waits until the notification at index 0 shows the second message's title, since the
        // second push is handled on a worker thread like the first.
        await(() -> "Sale ends today".equals(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString()));
        assertEquals("False", shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("Home_page"));
    }

    @Test
    public void creditsShowTheUsersBalanceOrZero() throws Exception {
        Activity home = launch(Home_Page.class, null);
        menu(home, R.id.usr_menu_my_credits);
        TextView credits = (TextView) follow(home).findViewById(R.id.mc_credit_count_txt);
        // The seed user's 250 credits, shown with Global.Cur_Type "INR" and the currency_value of
        // 1.0 set in setUp.
        await(() -> credits.getText().toString().equals("INR 250.00"));
        // Switches the stored user to id 2 without a new login, so the next My_Credits page asks
        // the backend for that user's credits, which show as "0".
        new SessionManager(app).save_user_Values("2", "", "", "N_Login", "new@example.com", "welcome1");
        TextView none = (TextView) launch(My_Credits.class, null).findViewById(R.id.mc_credit_count_txt);
        await(() -> none.getText().toString().equals("0"));
    }

    @Test
    public void referAndEarnListsSearchesAndInvitesContactsAndShowsTerms() throws Exception {
        // Installs the Contacts provider under the contacts authority, so the app's query for
        // phone contacts is answered by that provider's three fixed rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity home = launch(Home_Page.class, null);
        // The refer-and-earn entry is used only after the backend has answered with a status of 1.
        await(() -> Global.refer_earn_status == 1);
        menu(home, R.id.usr_menu_refer_earn);
        Activity reh = follow(home);
        reh.findViewById(R.id.reh_invite_frnds_btn).performClick();
        Activity re = follow(reh);
        // Each row shows the name's first letter, the name in capitals and the number; "Anand"
        // comes first.
        assertEquals(Arrays.asList("A", "ANAND", "9840011111"), texts(list(re, R.id.fsg_gv_recycler, 3).getChildAt(0)));
        ((SearchView) re.findViewById(R.id.fsg_gv_search_view)).setQuery("ra", false);
        // The query "ra" matches "Priya Raman" and "Ravi" but not "Anand", so two rows are left,
        // with Priya Raman first.
        RecyclerView rv = list(re, R.id.fsg_gv_recycler, 2);
        assertEquals("PRIYA RAMAN", texts(rv.getChildAt(0)).get(1));
        rv.getChildAt(1).findViewById(R.id.rei_contact_ll).performClick();
        // Tapping a row shows that contact's number in a toast: the second row is Ravi,
        // 9840033333.
        assertEquals("9840033333", toast());
        reh.findViewById(R.id.reh_terms_condition).performClick();
        WebView page = (WebView) follow(reh).findViewById(R.id.webview);
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The terms page is loaded into the WebView as data, so the test reads the data it was
        // given rather than a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Refer and earn: credits are added"));
    }

    @Test
    public void withoutThePermissionTheContactsPageAsksToRefresh() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity re = launch(Refer_Earn.class, null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Without the contacts permission, the page shows this dialog instead of the list.
        assertEquals("Refresh this Page.!!", shadowOf(d).getMessage().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the permission is granted, the dialog's positive button opens the page again as a
        // new activity, which lists the three contacts, and the old one is finishing.
        list(follow(re), R.id.fsg_gv_recycler, 3);
        assertTrue(re.isFinishing());
    }

    @Test
    public void aRatingReachesTheShopAndAHighOneOpensTheStore() throws Exception {
        Activity home = launch(Home_Page.class, null);
        View d = dialog(home, R.id.usr_menu_rate_chettinad);
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(3);
        d.findViewById(R.id.rating_btn).performClick();
        // A rating of 3 needs a description; the check runs before any request is sent, so the
        // toast is read at once, without waiting.
        assertEquals("Please enter Your Description", toast());
        field(d, R.id.edit_description).setText("Colours & sizes");
        d.findViewById(R.id.rating_btn).performClick();
        // With a description, the rating is posted and the backend's reply message is shown as a
        // toast.
        await(() -> "Thanks for your feedback".equals(toast()));
        d = dialog(home, R.id.usr_menu_rate_chettinad);
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(5);
        // At a rating of 5, the description field is hidden.
        assertFalse(d.findViewById(R.id.edit_description).isShown());
        d.findViewById(R.id.rating_btn).performClick();
        // A high rating opens the Play Store page of the app; the started intent is read within
        // one second.
        assertEquals("https://play.google.com/store/apps/details?id=com.dorsatix.chettinad_thari", nextScreen(home, 1).getDataString());
    }

    @Test
    public void aChangedPasswordIsTheOneTheNextLoginTakes() throws Exception {
        View d = dialog(launch(Home_Page.class, null), R.id.usr_menu_change_password);
        // "secret123" is the seed user's password, which signIn also stores in the session.
        field(d, R.id.cp_old_pass_editText).setText("secret123");
        field(d, R.id.cp_new_pass_editText).setText("newpass9");
        field(d, R.id.cp_con_pass_editText).setText("newpass9");
        d.findViewById(R.id.cp_submit_btn).performClick();
        await(() -> "Password changed successfully".equals(toast()));
        // Logging out of the session lets Login_Page show its form instead of moving on.
        new SessionManager(app).loggedIn(false);
        Activity login = launch(Login_Page.class, null);
        View form = login.findViewById(android.R.id.content), go = login.findViewById(R.id.lgn_get_start_ll);
        field(form, R.id.lgn_email_edt).setText("user@example.com");
        field(form, R.id.lgn_password_edt).setText("newpass9");
        go.performClick();
        // Login succeeds only if the backend accepted the new password, since the stub compares
        // the password that login posts with the one it stores.
        assertEquals(Home_Page.class, follow(login).getClass());
    }

    @Test
    public void passwordFieldChecksShowTheirMessages() throws Exception {
        View d = dialog(launch(Home_Page.class, null), R.id.usr_menu_change_password), submit = d.findViewById(R.id.cp_submit_btn);
        EditText old = field(d, R.id.cp_old_pass_editText), pw = field(d, R.id.cp_new_pass_editText), con = field(d, R.id.cp_con_pass_editText);
        submit.performClick();
        // All three fields are empty, so the app only shows a toast.
        assertEquals("Enter All the Fields", toast());
        pw.setText("newpass9");
        submit.performClick();
        // With the old password empty, the error is set on the old password field; the
        // new-password field is checked only after it.
        assertEquals("password should minimum 5 characters", String.valueOf(old.getError()));
        old.setText("wrongpass");
        pw.setText("abc");
        submit.performClick();
        // "abc" has 3 characters, below the minimum of 5, so the error goes to the new-password
        // field; the expected text keeps the app's double space, since it is matched exactly.
        assertEquals("password should minimum  5 characters", String.valueOf(pw.getError()));
        pw.setText("newpass9");
        con.setText("newpass8");
        submit.performClick();
        // The new and confirm fields differ in their last character, so the app stops before
        // sending anything.
        assertEquals("New Password and Confirm Password must be Same", toast());
        con.setText("newpass9");
        submit.performClick();
        // Only here does a request reach the backend, which refuses "wrongpass" as the old
        // password.
        await(() -> "Your old password is not correct".equals(toast()));
    }
}
