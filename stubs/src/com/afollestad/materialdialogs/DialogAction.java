// Stand-in for material-dialogs 0.9.x (served only for the old support library, which cannot
// load beside AndroidX): the button a dialog callback was fired for.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
