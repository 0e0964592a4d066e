/*
 * Always returns false, so no long press is consumed and the view's normal handling goes on; the
 * context is accepted but not kept.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.view.View;

/**
 * Long press on a list of contacts (the receivers' grid). A long press on the grid itself, outside
 * a contact, has no action: it is left unconsumed so the press is handled as a normal one.
 */
public class ContactLongClickListener implements View.OnLongClickListener {

	public ContactLongClickListener(Context context) {
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
