package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorsatix.chettinad_thari.support.Global;
import com.dorsatix.chettinad_thari.support.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, sign up, forgot password, terms and privacy. */
public class AccountJobsTest extends ShopTest {

    /** Types the values, taps the button and gives the errors the fields then show. */
    static String submit(Activity a, int button, int[] fields, String... values) {
        StringBuilder errors = new StringBuilder();
        // Fields and values are paired by index, so values must be at least as long as fields; any
        // extra values are ignored.
        for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(fields[i])).setText(values[i]);
        a.findViewById(button).performClick();
        for (int f : fields) {
            // The cast expects each EditText to sit two levels inside its TextInputLayout.
            CharSequence e = ((TextInputLayout) a.findViewById(f).getParent().getParent()).getError();
            // Each field adds its error, or nothing, plus '|'. With two login fields and only the
            // email wrong, the result is "Invalid Email Address||".
            errors.append(e == null ? "" : e).append('|');
        }
        return errors.toString();
    }

    static final int[] LOGIN = {R.id.lgn_email_edt, R.id.lgn_password_edt};
    static final int[] SIGN_UP = {R.id.su_name_edt, R.id.su_email_edt, R.id.su_phone_edt, R.id.su_password_edt};

    static String toastAfterReply() throws Exception {
        // A ProgressDialog stands for a request in flight; the wait ends when the latest dialog is
        // of another type or is gone.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void verifiedUserLogsInToHomeWithTheSessionSaved() throws Exception {
        Activity login = launch(Login_Page.class, null);
        submit(login, R.id.lgn_get_start_ll, LOGIN, "user@example.com", "secret123");
        Intent home = nextScreen(login, 5);
        assertEquals(Home_Page.class.getName(), home.getComponent().getClassName());
        // The flags must match exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        SessionManager s = new SessionManager(login);
        // Joins the four session values so that a single assertion shows all of them when it
        // fails.
        assertEquals("true 1 N_Login user@example.com", s.isLoggedIn() + " " + s.getUserID() + " " + s.getLogin_Type() + " " + s.getUser_Email());
        // Opens Home_Page with the intent the login produced.
        start(home);
    }

    @Test
    public void loginRefusesWrongPasswordUnverifiedAccountAndBadFields() throws Exception {
        Activity login = launch(Login_Page.class, null);
        submit(login, R.id.lgn_get_start_ll, LOGIN, "user@example.com", "wrongpass");
        assertEquals("Login Failed", toastAfterReply());
        submit(login, R.id.lgn_get_start_ll, LOGIN, "new@example.com", "welcome1");
        assertEquals("Your Account is Not Activated, please check your mailbox", toastAfterReply());
        assertEquals("Enter Email|Enter Password|", submit(login, R.id.lgn_get_start_ll, LOGIN, "", ""));
        assertEquals("Invalid Email Address||", submit(login, R.id.lgn_get_start_ll, LOGIN, "user@example", "secret123"));
        // With a valid email and a short password, only the second field shows an error.
        assertEquals("|Password should Minimum 5 characters|", submit(login, R.id.lgn_get_start_ll, LOGIN, "user@example.com", "abc"));
        // A mixed-case, hyphenated domain with several parts passes the email check, so again only
        // the password error appears.
        assertEquals("|Password should Minimum 5 characters|", submit(login, R.id.lgn_get_start_ll, LOGIN, "User@Mail.My-Shop1.co.in", "abc"));
        // None of these failed attempts may leave a saved session behind.
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void newUserSignsUpChecksTheVerificationAndLogsIn() throws Exception {
        Activity login = launch(Login_Page.class, null);
        login.findViewById(R.id.lgn_sign_up).performClick();
        final Activity signUp = follow(login);
        final Spinner codes = (Spinner) signUp.findViewById(R.id.spinner_country);
        // The country-code spinner fills from the server reply, so the test waits for all six
        // entries before selecting one.
        await(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 6);
        codes.setSelection(1);
        String password = "priya#1&2";   // sign-up and login both send it in the request body
        submit(signUp, R.id.su_signup_ll, SIGN_UP, "Priya Devi", "priya@example.com", "9876543210", password);
        assertEquals("Registered. A verification mail has been sent to priya@example.com", toastAfterReply());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).contains("Verification mail has been sent to priya@example.com"));

        // Before the mail's link is visited, the positive button only gets a "not verified" reply
        // and the alert stays open.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Your account is not verified yet. Please check your mailbox.", toastAfterReply());
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        HomeJobsTest.get("verify?user_id=3");   // the link in the mail
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Your account is verified. Please log in.", toastAfterReply());
        // Once the account is verified, Sign_Up finishes and the Login_Page activity still in the
        // test handles the login.
        assertTrue(signUp.isFinishing());

        submit(login, R.id.lgn_get_start_ll, LOGIN, "priya@example.com", password);
        assertEquals(Home_Page.class.getName(), nextScreen(login, 5).getComponent().getClassName());
    }

    @Test
    public void signUpFieldChecksShowTheirMessagesAndTermsAndPrivacyShowTheirPages() throws Exception {
        FragmentActivity a = launch(Sign_Up.class, null);
        // Each row holds four field values and then the expected errors; submit() ignores the
        // fifth element.
        String[][] cases = {{"", "", "", "", "Type Your Name|Type Your Email|Type Your Phone Number|Type Your Password|"},
                {"Al", "al@example.com", "98765", "secret1", "Name should Minimum 3 characters||||"},
                {"Alan", "alan@example", "98765", "secret1", "|Invalid Email Address|||"},
                {"Alan", "Alan.K@Mail.My-Shop1.co.in", "98765", "abc def", "|||Please remove empty spaces from password|"},
                {"Alan", "alan@example.com", "", "secret1", "||Type Your Phone Number||"},
                {"Alan", "alan@example.com", "98765", "abcd", "|||Password should Minimum 5 characters|"},
                {"Alan", "alan@example.com", "98765", "abc def", "|||Please remove empty spaces from password|"},
                {"Alan", "alan@example.com", "987 65", "secret1", "||Please remove empty spaces from Phone number||"}};
        for (String[] c : cases) assertEquals(c[4], submit(a, R.id.su_signup_ll, SIGN_UP, c));
        // No row may open any dialog, so every case is stopped by the field checks.
        assertNull(ShadowDialog.getLatestDialog());

        int[] links = {R.id.su_terms_of_use, R.id.su_privacy_policy};
        String[] heads = {"<h3>Terms and Conditions</h3>", "<h3>Privacy Policy</h3>"};
        for (int i = 0; i < 2; i++) {
            View sheet = sheet(a, links[i]);
            final WebView page = (WebView) sheet.findViewById(R.id.webview);
            // The page body arrives through loadDataWithBaseURL, possibly later, so the test waits
            // for it before checking the heading.
            await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith(heads[i]));
            sheet.findViewById(R.id.tc_done_btn).performClick();
        }
    }

    static View sheet(FragmentActivity a, int link) {
        a.findViewById(link).performClick();
        // Idling the main looper lets the fragment transaction commit, so the tag lookup below
        // finds the fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The same tag is used for the terms, privacy and forgot-password sheets.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("LP_Ter_Pri_Frag")).getDialog().getWindow().getDecorView();
    }

    @Test
    public void forgotPasswordAnswersKnownUnknownAndMalformedEmails() throws Exception {
        FragmentActivity login = launch(Login_Page.class, null);
        // Flat triples: the email, the expected toast, and the caption the sheet shows afterwards.
        String[] cases = {"user@example.com", "Reset password link sent to user@example.com",
                "We have send reset password link to your registered email address",
                "nobody@example.com", "This email address is not registered", "This email address is not registered with us."};
        for (int i = 0; i < cases.length; i += 3) {
            View sheet = sheet(login, R.id.lgn_forgot_password);
            ((EditText) sheet.findViewById(R.id.tc_email_edt_txt)).setText(cases[i]);
            sheet.findViewById(R.id.tc_submit_ep_btn).performClick();
            assertEquals(cases[i + 1], toastAfterReply());
            // The caption and the done text are joined with a space; the done text is expected to
            // show the submitted email.
            assertEquals(cases[i + 2] + " " + cases[i], ((TextView) sheet.findViewById(R.id.tc_done_caption_txt)).getText()
                    + " " + ((TextView) sheet.findViewById(R.id.tc_done_txt)).getText());
            sheet.findViewById(R.id.tc_done_btn).performClick();
        }
        EditText email = (EditText) sheet(login, R.id.lgn_forgot_password).findViewById(R.id.tc_email_edt_txt);
        email.setText("user@example");
        ((View) email.getParent()).findViewById(R.id.tc_submit_ep_btn).performClick();
        // A malformed address is refused on the device with an EditText error, before any request
        // is sent.
        assertEquals("Invalid Email id", email.getError().toString());
        // Clears earlier toasts, so the next check cannot pass on the toast from the previous
        // round.
        ShadowToast.reset();
        email.setText("Nobody@Mail.My-Shop1.co.in");
        ((View) email.getParent()).findViewById(R.id.tc_submit_ep_btn).performClick();
        assertEquals("This email address is not registered", toastAfterReply());
    }

    @Test
    public void withoutTheCountryCodesSignUpSaysSoAndSendsThePhoneAsTyped() throws Exception {
        String api = Global.Api_Url;
        // Points the API at a path the stub server does not serve, so the country-code request
        // fails.
        Global.Api_Url = Global.Server_Url + "down/";
        Activity signUp;
        try {
            signUp = launch(Sign_Up.class, null);
            await(() -> "Country code not available. Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally even if the wait fails, and before the sign-up, so registration
            // reaches the working API.
            Global.Api_Url = api;
        }
        submit(signUp, R.id.su_signup_ll, SIGN_UP, "Priya Devi", "priya@example.com", "9876543210", "secret12");
        assertEquals("Registered. A verification mail has been sent to priya@example.com", toastAfterReply());
        // The server stores the phone exactly as typed, without a country code.
        assertEquals(asList("9876543210"), AddressJobsTest.serverRow("user", "email", "priya@example.com", "phone"));
    }
}
