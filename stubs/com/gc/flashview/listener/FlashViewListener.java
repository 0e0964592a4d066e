/*
 * Stand-in for FlashView (com.gc.flashview, an image carousel), which no registry serves; only
 * the members this app calls.
 */
package com.gc.flashview.listener;

/** Tap on a carousel page; position counts from 0. */
public interface FlashViewListener {

    void onClick(int position);
}
