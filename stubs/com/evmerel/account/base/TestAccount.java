package com.evmerel.account.base;

/**
 * The sign-in stand-in's one local test account. It is made up for the stand-in: no server knows
 * it, and its token opens nothing.
 */
final class TestAccount {
    static final String NAME = "Test parent";
    static final String OPENID = "test-openid-0001";
    static final String TOKEN = "test-token-0001";
    static final String UUID = "10000001";
    static final String PHONE = "10000000001";

    private TestAccount() {
    }
}
