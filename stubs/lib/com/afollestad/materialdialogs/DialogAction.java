// Stand-in for Material Dialogs (served only as an AAR chain with appcompat resources): which button.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEGATIVE
}
