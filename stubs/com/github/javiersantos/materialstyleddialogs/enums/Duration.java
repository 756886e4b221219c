/* Stand-in for MaterialStyledDialogs (not served): the length of the dialog animation. */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Duration {
    FAST, NORMAL, SLOW
}
