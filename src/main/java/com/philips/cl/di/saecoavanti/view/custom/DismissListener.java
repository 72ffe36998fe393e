/*
 * Single no-argument callback that carries no data.
 */
package com.philips.cl.di.saecoavanti.view.custom;

public interface DismissListener {
    void onDismiss();
}
