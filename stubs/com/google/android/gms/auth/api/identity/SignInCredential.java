// Stand-in for Google Identity Services' SignInCredential: the credential the user picked; a
// password credential carries no Google ID token.
package com.google.android.gms.auth.api.identity;

public class SignInCredential {
    private final String googleIdToken;

    public SignInCredential(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }
}
