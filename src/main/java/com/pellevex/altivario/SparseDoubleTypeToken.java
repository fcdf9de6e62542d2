/*
 * Gson type token for SparseArray<Double> that holds the PanelWidgetProvider it was built for.
 */
package com.pellevex.altivario;

import android.util.SparseArray;

class SparseDoubleTypeToken extends com.google.gson.reflect.TypeToken<SparseArray<Double>> {
    final PanelWidgetProvider provider;

    SparseDoubleTypeToken(PanelWidgetProvider w)
    {
        provider = w;
    }
}
