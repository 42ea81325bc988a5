/*
 * Lists the face-check kinds that a FaceRequestData can request.
 */
package com.ixdalio.rx.face

enum class FaceVerifyApiType{
    None, Add, RealNameAuth, Verify, ScanVerify, VideoPlayingVerify
}
