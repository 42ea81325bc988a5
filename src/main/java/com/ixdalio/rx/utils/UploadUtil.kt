/*
 * Uploads local image files one at a time, compressing each and starting a new thread per file,
 * then joins the strings the server returns with "|". Progress lives in the shared companion
 * fields uploadIndex and bigImagesBuilder. Each success appends its result, advances the index and
 * calls upload again. Once the index passes the end, the joined string goes to listener.success
 * and both fields reset. A failure leaves both fields unchanged, so the next call resumes at the
 * file that failed. Two sequences running at once would share the same index and buffer.
 */
package com.ixdalio.rx.utils

import com.ixdalio.rx.extensions.compress
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.common.ApiCommon
import java.io.File

class UploadUtil {

    companion object {

        /**
         * Index in picList of the next file to send. It persists across calls and is reset only
         * after the whole list succeeds.
         */
        var uploadIndex = 0
        var bigImagesBuilder = StringBuilder()

        @JvmStatic
        fun upload(loginName: String, type: String, picList: List<String>, listener: UploadListener) {
            if (uploadIndex < picList.size) {
                // A call that resumes after a failure finds the separator there already.
                if (uploadIndex > 0 && !bigImagesBuilder.endsWith("|")) {
                    // Example with files a and b: after a succeeds the builder holds "A". The call
                    // for b appends "|" and then "B", giving "A|B".
                    bigImagesBuilder.append("|")
                }
                Thread {
                    ApiCommon.uploadFile(loginName, type, File(picList[uploadIndex]).compress(),
                        object : Network.OnResponseImageStringListener {
                            override fun onFailure(status: Int, message: String) {
                                listener.fail(message)
                            }

                            override fun onError(message: String) {
                                listener.fail(message)
                            }

                            override fun onSuccess(images: String) {
                                bigImagesBuilder.append(images)
                                uploadIndex++
                                upload(loginName, type, picList, listener)
                            }
                        })
                }.start()
            } else {
                // An empty picList comes here straight away and reports an empty result.
                uploadIndex = 0
                val images = bigImagesBuilder.toString()
                listener.success(images)
                // Cleared after success so the next sequence starts with an empty buffer.
                bigImagesBuilder.delete(0, bigImagesBuilder.length)
            }
        }
    }

    interface UploadListener {
        fun success(images: String)
        fun fail(message: String)
    }

}
