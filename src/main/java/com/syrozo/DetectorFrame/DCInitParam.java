package com.syrozo.DetectorFrame;

/**
 * Start-up parameters handed to the native Detector_Init.
 */
public class DCInitParam {
	public String configFileName;	// 配置文件名
	public String workDir;			// 工作目录，以"/"结尾
	public boolean needSG;			// 是否启用电子眼功能
	public int sgKindMask;			// 启用的电子眼类型
}
