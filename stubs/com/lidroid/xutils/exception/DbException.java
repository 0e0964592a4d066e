/*
 * Stand-in for xUtils 2.x DbUtils (com.lidroid.xutils), a small SQLite ORM which no registry
 * serves; only the members this app calls.
 */
package com.lidroid.xutils.exception;

/** A database operation failed. */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
