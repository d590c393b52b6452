/*
 * Contract for handing a back-button press to an implementing object.
 */
package icl.global.dialer.interfaces;

public interface OnBackPressed {

    void onBackPressed();
}
