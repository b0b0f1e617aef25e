package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;

/**
 * {@link Constants#TYPE_TOKEN_INVALID}: the listed tokens are no longer valid; punishInfo tells why, for a banned account.
 */
public class TokenInvalidNotify extends BaseNotify<TokenInvalidNotify.Data> {
    public static class Data {
        private String[] tokens;
        private LoginForbiddenException.Data punishInfo;

        public String[] getTokens() {
            return tokens;
        }

        public LoginForbiddenException.Data getPunishInfo() {
            return punishInfo;
        }
    }
}
