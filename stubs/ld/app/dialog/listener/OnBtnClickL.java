// Stand-in for the ld.app.dialog dialog library (not served by any registry): the click callback of a
// NormalDialog button, written from the app's calls; not the library's code.
package ld.app.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
