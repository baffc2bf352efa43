// Stand-in for the phone maker's list "holding mode" (a ListView/GridView switch that only its
// framework has). Stock lists have no such mode, so switching it does nothing here.
@file:JvmName("HoldingMode")

package android.widget

fun AbsListView.setHoldingModeEnabled(enabled: Boolean) {
}
