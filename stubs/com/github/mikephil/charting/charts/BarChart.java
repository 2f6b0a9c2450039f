/* Stand-in for the MPAndroidChart chart library, which no registry here serves: only the members
 * that ReportsActivity calls, holding the data it is given and drawing plain shapes from it. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Draws one bar per entry at its x index, scaled to the largest value, with x-axis labels. */
public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private boolean fitBars;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisRight() { return axisRight; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setFitBars(boolean enabled) { fitBars = enabled; }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        BarDataSet set = data.getDataSet();
        float max = 0;
        for (BarEntry entry : set.getEntries()) max = Math.max(max, entry.getY());
        int count = set.getEntries().size();
        float slot = (float) getWidth() / count;
        float labelSpace = 40f, top = getPaddingTop(), bottom = getHeight() - labelSpace;
        paint.setTextSize(28f);
        for (int i = 0; i < count; i++) {
            BarEntry entry = set.getEntries().get(i);
            float left = entry.getX() * slot + slot * (1 - data.getBarWidth()) / 2;
            float height = max > 0 ? entry.getY() / max * (bottom - top) : 0;
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, bottom - height, left + slot * data.getBarWidth(), bottom, paint);
            if (xAxis.getValueFormatter() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX()),
                        left, getHeight() - 8f, paint);
            }
        }
    }
}
