// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud), which no registry serves: the result
// codes the app compares with and the ones this stand-in reports.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** no speech heard before the session ended ("您好像没有说话哦") */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** a session is already running */
    public static final int ERROR_ENGINE_BUSY = 20022;
    /** SpeechUtility.createUtility was not called (the component is missing) */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
    /** the engine was asked to work after destroy() */
    public static final int ERROR_ENGINE_INIT_FAIL = 20021;
}
