/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which no registry
 * serves; only the members this app calls.
 */
package com.scwang.smartrefresh.layout.api;

/** A view shown above the content while it is pulled down. */
public interface RefreshHeader {
}
