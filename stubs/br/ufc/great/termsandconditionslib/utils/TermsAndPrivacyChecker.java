// Stand-in for the terms-and-conditions library's checker: only the choice of text (terms or
// privacy) that the app passes around.
package br.ufc.great.termsandconditionslib.utils;

public class TermsAndPrivacyChecker {

    public enum TermPrivacy {
        TERMS,
        PRIVACY
    }
}
