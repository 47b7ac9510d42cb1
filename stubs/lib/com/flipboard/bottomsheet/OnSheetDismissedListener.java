// Stand-in for Flipboard bottomsheet (com.flipboard.bottomsheet.OnSheetDismissedListener), written for this project.
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {

    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
