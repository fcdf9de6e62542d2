/*
 * Callback that receives the exported CSV path, which is empty when nothing was written.
 */
package com.pellevex.altivario;

public interface ExportListener {
    void onExportFinished(String filePath);
}
