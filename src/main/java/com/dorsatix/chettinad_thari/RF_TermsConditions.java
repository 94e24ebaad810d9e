package com.dorsatix.chettinad_thari;

/**
 * Refer-and-earn terms, opened from Refer_Earn_Home. No endpoint of its own exists, so it shows the
 * shop's terms from static_content exactly as Nav_TermsConditions does; Back returns to
 * Refer_Earn_Home.
 */
public class RF_TermsConditions extends Nav_TermsConditions {

    @Override
    public void onBackPressed() {
        finish();
    }
}
