/*
 * Holds a tour's metadata plus the path to its binary data, and converts them into a DriveRecord
 * that carries the file's bytes.
 */
package com.syrozo.obd_logic_frame.mgr_net.func_param;

import com.telsano.data.DriveRecord;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.StaticUtil;
import com.syrozo.obd_logic_frame.mgr_net.OLNTourInfo;

public class OLNReqFuncParamSampleUploadSample extends OLNReqFuncParam{
    public OLUuid vehicleUuid;
    public OLNTourInfo tourInfo;

    public String binaryDataFilePath;
    public int binaryDataFileSize; // binary content size. used for checking.


    /**
     * Returns null when tourInfo is missing, readFile returns null, the file is empty, or its
     * length differs from binaryDataFileSize; vehicleUuid is not used here.
     */
    public DriveRecord toSampleModel(){
        DriveRecord ret = null;
        if(null == tourInfo){
            return null;
        }
        byte[] binary = StaticUtil.readFile(binaryDataFilePath);
        if( (null == binary)||(binaryDataFileSize != binary.length)
                ||(binary.length == 0)){
            return null;
        }
        ret = tourInfo.toSampleModel();
        ret.setBytes(binary);
        return ret;
    }
}
