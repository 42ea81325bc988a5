// Stand-in for the Baidu face SDK (not served by any registry): outcome of a liveness capture.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK, Error_DetectTimeout, Error_LivenessTimeout, Error_Timeout
}
