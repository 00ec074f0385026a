package com.syrozo.obd_logic_frame;

/**
 * Progress of the device file sync; OLMgrUser calls one method per OLDelegateDeviceFileOptMsg kind.
 */
public interface IOLDeviceFileOptDelegate
{
    public void OnFileStatRecved(int finishRet);
    public void OnSyncFileProcStep(int fileId, int ratio);
    public void OnSyncFileFinished(int fileId, int finishRet);
    public void OnVehicleNotConnected();
    public void OnSyncFileDeled(int fileId, int finishRet);
    public void OnSyncFileDeling(int fileId);
}
