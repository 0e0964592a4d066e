/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which no registry
 * serves; only the members this app calls.
 */
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as handed to OnRefreshListener. */
public interface RefreshLayout {
}
