/*
 * Gson type token for ArrayList<Integer>, which PanelLayout uses to parse its stored panel list.
 */
package com.pellevex.altivario;

import java.util.ArrayList;

class PanelListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<Integer>> {
    final PanelLayout panelLayout;

    PanelListTypeToken(PanelLayout panelLayout)
    {
        this.panelLayout = panelLayout;
    }
}
