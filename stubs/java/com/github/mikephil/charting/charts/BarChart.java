/*
 * Stand-in for the bar chart of the charting library (com.github.mikephil.charting), which no
 * registry reached here serves. It draws plainly on a Canvas: one bar per entry, the value axis
 * labelled through the left axis' formatter, each bar named through the x axis' formatter, the
 * data set's label on top, or the no-data text when there is no data.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    private static final int GRID_LINES = 4;

    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase xAxis = new AxisBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String noDataText = "No chart data available.";

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public AxisBase getXAxis() {
        return xAxis;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    private String label(AxisBase axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis) : String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.BLACK);
        List<BarEntry> entries = data == null ? null : data.getDataSet().getEntries();
        if (entries == null || entries.isEmpty()) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float max = 0;
        for (BarEntry entry : entries) {
            max = Math.max(max, entry.getY());
        }
        if (max <= 0) {
            max = 1;
        }
        float text = paint.getTextSize();
        float left = paint.measureText(label(axisLeft, max)) + text;
        float top = text * 3;
        float bottom = getHeight() - text * 3;
        float right = getWidth() - text;

        paint.setTextAlign(Paint.Align.LEFT);
        // The data set's label is written above the plot here, where the library shows it in a
        // legend instead.
        canvas.drawText(data.getDataSet().getLabel(), left, text * 1.5f, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= GRID_LINES; i++) {
            float value = max * i / GRID_LINES;
            float y = bottom - (bottom - top) * i / GRID_LINES;
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(label(axisLeft, value), left - text / 2, y + text / 3, paint);
        }

        float slot = (right - left) / entries.size();
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarEntry entry : entries) {
            float x = left + slot * entry.getX();
            // Negative values are clamped to zero here and draw no bar, unlike the library, which
            // draws negative bars below its zero line.
            float y = bottom - (bottom - top) * Math.max(0, entry.getY()) / max;
            paint.setColor(Color.rgb(21, 101, 192));
            canvas.drawRect(x + slot * 0.15f, y, x + slot * 0.85f, bottom, paint);
            paint.setColor(Color.BLACK);
            // Every other name sits a line lower, so that neighbours do not overlap.
            canvas.drawText(label(xAxis, entry.getX()), x + slot / 2, bottom + text * (1.2f + entry.getX() % 2), paint);
        }
    }
}
