// Stand-in for the card payment SDK's merchant account (com.zalsavel.payments.android), not served.
// The sign-in service can't be had: a login leaves the account logged out.
package com.zalsavel.payments.android.sdk;

import android.content.Context;

import com.zalsavel.android.commons.state.State;

public class User {
    public abstract static class AuthState {
        public static final class LoggedIn extends AuthState {
        }

        public static final class LoggedOut extends AuthState {
        }
    }

    private final State<AuthState> state = new State<>(new AuthState.LoggedOut());

    public State<AuthState> getState() {
        return state;
    }

    public void login(Context context) {
        state.setValue(new AuthState.LoggedOut());
    }

    public void logout() {
        state.setValue(new AuthState.LoggedOut());
    }
}
