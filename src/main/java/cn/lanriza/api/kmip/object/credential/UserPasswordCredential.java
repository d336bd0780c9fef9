/*
 * Builds the Credential_Value structure for username-and-password login. setUsername and
 * setPassword each append a text-string child and return this for chaining, and Credential.set
 * pairs the result with the Username_and_Password type.
 */
package cn.lanriza.api.kmip.object.credential;

import cn.lanriza.api.kmip.enumeration.Tag;
import cn.lanriza.api.kmip.item.StructureItem;
import cn.lanriza.api.kmip.item.TextStringItem;

public class UserPasswordCredential extends StructureItem {
    public UserPasswordCredential() {
        super(Tag.Credential_Value);
    }

    public UserPasswordCredential setUsername(String username) {
        add(TextStringItem.create(Tag.Username, username));
        return this;
    }

    public UserPasswordCredential setPassword(String password) {
        add(TextStringItem.create(Tag.Password, password));
        return this;
    }
}
