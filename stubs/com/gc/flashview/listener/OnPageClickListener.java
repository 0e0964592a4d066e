/*
 * Stand-in for FlashView (com.gc.flashview, an image carousel), which no registry serves; only
 * the members this app calls.
 */
package com.gc.flashview.listener;

/**
 * Tap on a carousel page, in the form whose caller counts pages from 1 (it checks
 * position >= 1 and reads item position - 1).
 */
public interface OnPageClickListener {

    void onPageClick(int position);
}
