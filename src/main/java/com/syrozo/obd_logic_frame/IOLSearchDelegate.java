/*
 * Callbacks for a search or download; OLMgrDiag uses OnSearchFinished for report downloads.
 */
package com.syrozo.obd_logic_frame;

public interface IOLSearchDelegate
{
    public void OnSearchFinished(int finishRet);
    public void OnSearchPicUpdate(int picUpdateIdx, boolean isWholeFinished);
}
