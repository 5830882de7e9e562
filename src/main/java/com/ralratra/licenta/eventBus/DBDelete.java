/*
 * Event object holding one final boolean, readable only through the public field.
 */
package com.ralratra.licenta.eventBus;

public class DBDelete {
    public final boolean deleted;

    public DBDelete(boolean deleted) {
        this.deleted = deleted;
    }
}
