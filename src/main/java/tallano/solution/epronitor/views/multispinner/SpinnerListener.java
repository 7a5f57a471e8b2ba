/*
 * Callback that receives the selected items each time a MultiSpinnerSearch dialog closes.
 */
package tallano.solution.epronitor.views.multispinner;

import java.util.List;

public interface SpinnerListener {
    void onItemsSelected(List<KeyPairBoolData> items);
}
