/*
 * Prepares the face SDK's shared configuration and launches BdFaceLivenessActivity for a result.
 * faceQueryAndStartActivity chooses two random liveness actions for "authorize" and one for
 * anything else. It writes them, along with fixed quality thresholds, into the FaceSDKManager
 * singleton's config, then starts the activity with the same authorizeType. The config is written
 * before the intent is started, and the caller receives the outcome under
 * FACE_LIVENESS_REQUEST_CODE.
 */
package com.ixdalio.rx.face

import android.app.Activity
import android.content.Intent

import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum

import java.util.ArrayList
import java.util.Random

class FaceLinvenessConfig {
    /**
     * Rebuilt from scratch on every getRandomActions call, so its index order is fixed at Eye=0
     * through HeadLeftOrRight=6.
     */
    var livenessList: ArrayList<LivenessTypeEnum> = ArrayList()
    var isLivenessRandom = false

    private fun initLivenessList() {
        livenessList.clear()
        livenessList.add(LivenessTypeEnum.Eye)
        livenessList.add(LivenessTypeEnum.Mouth)
        livenessList.add(LivenessTypeEnum.HeadUp)
        livenessList.add(LivenessTypeEnum.HeadDown)
        livenessList.add(LivenessTypeEnum.HeadLeft)
        livenessList.add(LivenessTypeEnum.HeadRight)
        livenessList.add(LivenessTypeEnum.HeadLeftOrRight)
    }

    /**
     * Draws indexes by rejection: a flagged index is drawn again, so the actions returned are
     * distinct. Example with actionNum 2 and draws 3, 3, 5: the second 3 is rejected, giving
     * [HeadDown, HeadRight].
     */
    private fun getRandomActions(actionNum: Int): List<LivenessTypeEnum> {
        initLivenessList()
        val resultLivenessList = ArrayList<LivenessTypeEnum>()
        // Must equal the seven entries added by initLivenessList, otherwise indexes miss actions
        // or go out of range.
        val totalNum = 7
        val flags = BooleanArray(totalNum)
        var num: Int
        val random = Random()
        for (i in 0 until actionNum) {
            // 避免重复选取同一动作
            do {
                num = random.nextInt(totalNum)
            } while (flags[num])
            flags[num] = true
            resultLivenessList.add(livenessList[num])
        }

        return resultLivenessList
    }

    private fun setFaceConfig(actionNum:Int) {
        // Takes the singleton's config object, changes it in place, and assigns it back at the end
        // of the method.
        val manager = FaceSDKManager.getInstance()
        val faceConfig = manager.faceConfig

        // 活体动作列表
        val acitonList = getRandomActions(actionNum)
        faceConfig.livenessTypeList = acitonList
        // 设置动作活体是否随机
        faceConfig.isLivenessRandom = isLivenessRandom
        // 设置模糊度阈值
        faceConfig.blurnessValue = 0.5f
        // 设置最小光照阈值(暗)
        faceConfig.brightnessValue = 40f
        // 设置抠图高宽阈值（宽）
        faceConfig.cropFaceValue = 400
        // 设置人脸遮挡阈值
        faceConfig.occlusionValue = 0.5f
        // 设置姿态角阈值（pitch,垂直偏移）
        faceConfig.headPitchValue = 10
        // 设置姿态角阈值（roll，水平偏移）
        faceConfig.headRollValue = 10
        // 设置姿态角阈值（yaw，平面内旋转）
        faceConfig.headYawValue = 10
        // 设置可检测到的人脸大小
        faceConfig.minFaceSize = 200
        // 非检测状态最小人脸阈值
        faceConfig.notFaceValue = 0.6f

        //是否开启质量结果检测（及 FaceInfo 结果集）
        faceConfig.isCheckFaceQuality = true;
        //解码时并发数
        faceConfig.faceDecodeNumberOfThreads = 2;

        FaceSDKManager.getInstance().faceConfig = faceConfig
    }
    fun faceQueryAndStartActivity(activity: Activity,authorizeType: String){
        if (authorizeType == "authorize") {
            setFaceConfig(2)
        } else {
            setFaceConfig(1)
        }
        val intent = Intent(activity, BdFaceLivenessActivity::class.java)
        intent.putExtra("authorizeType",authorizeType)
        // The activity reports RESULT_OK or RESULT_CANCELED, which the caller matches under this
        // request code.
        activity.startActivityForResult(intent, FACE_LIVENESS_REQUEST_CODE)
    }
    companion object{
        const val FACE_LIVENESS_REQUEST_CODE = 123
    }
}
