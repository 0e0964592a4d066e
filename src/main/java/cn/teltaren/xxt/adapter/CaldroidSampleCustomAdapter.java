/*
 * Renders each day cell of a Caldroid month grid in three styling passes over one recycled cell
 * view: selected dates, disabled dates (before minDateTime, after maxDateTime or in disableDates),
 * and a plain pass for unmarked or other-month dates. Each pass sets the day number's background
 * and text colour, the today marker's visibility and the cell background, so a later pass
 * overrides an earlier one. Two flags carry the first two outcomes into the plain pass; text,
 * saved padding and setCustomResources come last.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.Map;

public class CaldroidSampleCustomAdapter extends CaldroidGridAdapter {

    public CaldroidSampleCustomAdapter(Context context, int month, int year,
                                       Map<String, Object> caldroidData,
                                       Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View cellView = convertView;

        // For reuse
        if (convertView == null) {
            cellView = inflater.inflate(R.layout.custom_cell, null);
        }

        // Padding is read before any background is set, because setting a background drawable can
        // replace a view's padding; it is put back near the end.
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();

        TextView tv1 = (TextView) cellView.findViewById(R.id.tv1);
        TextView tv2 = (TextView) cellView.findViewById(R.id.tv2);

        // A recycled cell keeps the text colour of the date it showed before, so a default is set
        // first and each pass only overrides it.
        tv1.setTextColor(Color.BLACK);

        // Get dateTime of this cell
        DateTime dateTime = this.datetimeList.get(position);
        Resources resources = context.getResources();

        // Set by the selected and disabled passes so the plain pass can tell whether the cell was
        // already styled.
        boolean shouldResetDiabledView = false;
        boolean shouldResetSelectedView = false;

        // Set selected dates
        // selectedDates array is set in externally. If the date exist within
        // selectedDates,
        // the cell will be set to have different background color
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            // A date that is both selected and disabled gets the blue oval with a red border
            // instead of the plain blue oval.
            if (disableDates != null && disableDates.indexOf(dateTime) != -1) {
                // 圆形背景
                tv1.setBackgroundResource(R.drawable.public_oval_solid_blue_border_red);
            } else {
                tv1.setBackgroundResource(R.drawable.solid_oval_bg_blue);
            }
            tv1.setTextColor(Color.WHITE);

            // tv2 is the marker shown only under today's date.
            if (dateTime.equals(getToday())) {
                tv2.setVisibility(View.VISIBLE);
                tv2.setBackgroundResource(R.drawable.bg_blue_rectangle_no_corners_shape);
            }else {
                tv2.setVisibility(View.GONE);
            }
            cellView.setBackgroundResource(R.drawable.cell_bg);

            shouldResetSelectedView = true;
        }

        // Set disableddates
        if (minDateTime != null && dateTime.lt(minDateTime)
                || maxDateTime != null && dateTime.gt(maxDateTime)
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

            // Reached only for disabled or out-of-range dates; when this cell is today and today
            // is selected, it keeps a selected look with the red-bordered oval.
            if (selectedDates != null && selectedDates.indexOf(getToday())!=-1 && dateTime.equals(getToday())){
                tv1.setBackgroundResource(R.drawable.public_oval_solid_blue_border_red);
                tv1.setTextColor(Color.WHITE);
                tv2.setBackgroundResource(R.drawable.bg_blue_rectangle_no_corners_shape);
                cellView.setBackgroundResource(R.drawable.cell_bg);
            }else if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
                // 圆形背景
                tv1.setBackgroundResource(R.drawable.public_oval_solid_blue_border_red);
                tv1.setTextColor(Color.WHITE);
                tv2.setVisibility(View.INVISIBLE);
                cellView.setBackgroundResource(R.drawable.cell_bg);
            }else {
                // For an unselected disabled date the disabled text colour applies, unless
                // disabledBackgroundDrawable is -1, where the red oval and black text replace it.
                tv1.setTextColor(CaldroidFragment.disabledTextColor);
                if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                    tv1.setBackgroundResource(R.drawable.oval_bg_red);
                    tv1.setTextColor(Color.BLACK);
                    tv2.setBackgroundResource(R.drawable.bg_blue_rectangle_no_corners_shape);
                    cellView.setBackgroundResource(R.drawable.cell_bg);
                } else {
                    cellView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
                }
            }

            // Whatever the branch above chose, the today marker's visibility and the cell
            // background are set again here from whether this date is today.
            if (dateTime.equals(getToday())){
                tv2.setVisibility(View.VISIBLE);
                tv2.setBackgroundResource(R.drawable.bg_blue_rectangle_no_corners_shape);
                cellView.setBackgroundResource(R.drawable.cell_bg);
            }else {
                tv2.setVisibility(View.GONE);
                cellView.setBackgroundResource(R.drawable.cell_bg);
            }
            shouldResetDiabledView = true;
        }

        // Plain style for dates that are neither selected nor disabled, and for dates of other months
        if (!shouldResetDiabledView && !shouldResetSelectedView
                || dateTime.getMonth() != month) {

            // The condition reads (neither flag set) or (other month), since && binds tighter than
            // ||, so a day of the previous or next month is restyled here even when selected or
            // disabled. Today keeps its marker, other-month days get grey text on study_item_bg,
            // and other days black on white.
            if (dateTime.equals(getToday())){
                tv1.setBackgroundColor(Color.WHITE);
                tv1.setTextColor(Color.BLACK);
                cellView.setBackgroundResource(R.drawable.cell_bg);
                tv2.setVisibility(View.VISIBLE);
                tv2.setBackgroundResource(R.drawable.bg_blue_rectangle_no_corners_shape);
            }else {
                if (dateTime.getMonth() != month) {
                    tv1.setTextColor(resources.getColor(R.color.common_gray));
                    tv1.setBackgroundColor(resources.getColor(R.color.study_item_bg));
                    cellView.setBackgroundColor(resources.getColor(R.color.study_item_bg));
                    tv2.setVisibility(View.GONE);
                } else {
                    tv1.setBackgroundColor(Color.WHITE);
                    tv1.setTextColor(Color.BLACK);
                    cellView.setBackgroundResource(R.drawable.cell_bg);
                    tv2.setVisibility(View.GONE);
                }
            }
        }

        // Set text
        if (dateTime.getDay() > 0 && dateTime.getDay() < 10) {
            // Days 1 to 9 are zero-padded, e.g. day 7 shows "07" while day 15 shows "15".
            tv1.setText("0" + dateTime.getDay());
        } else {
            tv1.setText("" + dateTime.getDay());
        }

        // This is to recover the padding
        cellView.setPadding(leftPadding, topPadding, rightPadding,
                bottomPadding);

        // Set custom color if required
        setCustomResources(dateTime, cellView, tv1);

        // setCustomResources ran after all the styling above, so nothing here overwrites what it
        // set.
        return cellView;
    }
}
