package com.facebook.login;

/** Stand-in for the Facebook SDK's LoginResult: a login that succeeded; its token is made current. */
public class LoginResult {
}
