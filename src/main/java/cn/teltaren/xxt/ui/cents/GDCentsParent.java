/*
 * Presents a full-width, wrap-height hint window from the cents_hint_qiandao layout. Tapping any
 * of its three hint images, or touching where no child consumes the event, closes it. Every exit
 * goes through finish(). closeDialog first dismisses the AlertDialog field if it is showing, and
 * onDestroy calls closeDialog again.
 */
package cn.teltaren.xxt.ui.cents;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.XXTBaseActivity;

public class GDCentsParent extends XXTBaseActivity implements View.OnClickListener {
    private AlertDialog dialog;

    private ImageView hintImage1;
    private ImageView hintImage2;
    private ImageView hintImage3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cents_hint_qiandao);
        // 设置dialog的宽和高
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 1.0f;
        this.getWindow().setAttributes(params);

        hintImage1 = (ImageView) this.findViewById(R.id.cents_hint_1);
        hintImage2 = (ImageView) this.findViewById(R.id.cents_hint_2);
        hintImage3 = (ImageView) this.findViewById(R.id.cents_hint_3);

        hintImage1.setOnClickListener(this);
        hintImage2.setOnClickListener(this);
        hintImage3.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three images lead to the same closeDialog call; the ids only filter out other views.
        if (id == R.id.cents_hint_1) {
            closeDialog();
        } else if (id == R.id.cents_hint_2) {
            closeDialog();
        } else if (id == R.id.cents_hint_3) {
            closeDialog();
        }
    }

    @Override
    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here. They finish the screen, and
        // returning true marks the event as handled.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it is still showing, so it is not left on the destroyed window.
        closeDialog();
    }
}
