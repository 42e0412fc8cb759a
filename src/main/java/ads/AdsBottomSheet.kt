package ads

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet for ads; MainActivity dismisses it when it is destroyed. */
class AdsBottomSheet : BottomSheetDialogFragment()
