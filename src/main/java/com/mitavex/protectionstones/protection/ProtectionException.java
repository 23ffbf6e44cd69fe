/*
 * A refused protection action, carrying the message key and its arguments so the text can be
 * translated into the language of whoever receives it.
 */
package com.mitavex.protectionstones.protection;

import com.mitavex.protectionstones.lang.PSLang;

public class ProtectionException extends RuntimeException {
    private final String key;
    private final Object[] args;

    public ProtectionException(String key, Object... args) {
        super(key);
        this.key = key;
        this.args = args;
    }

    public String text(String language) {
        return PSLang.text(language, key, args);
    }
}
