/*
 * Carries a username and an optional password as a credential value, with TTLV tags on both fields
 * and chainable setters.
 */
package cn.lanriza.api.kms.objects.base.credential;

import cn.lanriza.api.kms.core.TTLV;
import cn.lanriza.api.kms.core.enumeration.Tag;

/**
 * Username and password credential; the password is optional.
 */
public final class CredentialValueUsernameAndPassword implements CredentialValue {
    @TTLV(tag = Tag.Username, required = true)
    private String username;
    /**
     * Marked sensitive and not required, unlike the username, so it may stay null.
     */
    @TTLV(tag = Tag.Password, sensitive = true)
    private String password;

    public String getUsername() {
        return username;
    }

    /**
     * Returns this so calls chain, as in setUsername(u).setPassword(p).
     */
    public CredentialValueUsernameAndPassword setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public CredentialValueUsernameAndPassword setPassword(String password) {
        this.password = password;
        return this;
    }
}
