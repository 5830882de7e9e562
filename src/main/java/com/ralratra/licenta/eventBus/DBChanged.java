/*
 * Event object that carries a Pattern, readable from the public field or from its getter.
 */
package com.ralratra.licenta.eventBus;

import com.ralratra.licenta.model.Pattern;

public class DBChanged {
    public final Pattern pattern;

    public DBChanged(Pattern pattern) {
        this.pattern = pattern;
    }

    public Pattern getPattern() {
        return pattern;
    }
}
