/*
 * Formats axis values with grouping separators and exactly one decimal digit; for example 1234567
 * gives "1,234,567.0" in an English locale.
 */
package tallano.solution.epronitor.chartCustom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MyAxisValueFormatter implements IAxisValueFormatter {

    private DecimalFormat mFormat;

    public MyAxisValueFormatter() {

        // The trailing "0.0" forces at least one integer digit, so zero prints as "0.0".
        // Separators follow the default locale.
        mFormat = new DecimalFormat("###,###,###,##0.0");

    }
@Override
public String getFormattedValue(float value, AxisBase axis) {

    return mFormat.format(value);
}
}
