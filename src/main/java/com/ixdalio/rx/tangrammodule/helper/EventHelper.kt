/*
 * Builds a BusinessModel from a Tangram cell's params or from a JSON string, taking title, action
 * and the business object's data and adsId. Title, data and adsId fall back to empty strings when
 * they cannot be read. Every other failure surfaces as a NullPointerException with a fixed
 * message.
 */
package com.ixdalio.rx.tangrammodule.helper

import com.ixdalio.rx.tangrammodule.model.Business
import com.ixdalio.rx.tangrammodule.model.BusinessModel
import com.tmall.wireless.tangram.structure.BaseCell
import org.json.JSONObject

object EventHelper {

    /**
     * 从 cell 的参数创建业务信息 Model
     */
    fun getBusinessModel(cell: BaseCell<*>):BusinessModel {
        var title = ""
        try {
            // A failure here only leaves title empty.
            title = cell.optStringParam("title")
        } catch (ignored: Exception) {
        }
        try {
            // This read is not guarded, so if it throws, the outer catch turns it into the
            // NullPointerException below.
            val action = cell.optStringParam("action")
            // 读取 business 失败时 data 和 adsId 保持为空
            val businessObj: JSONObject? = try {
                cell.optJsonObjectParam("business")
            } catch (ignored: Exception) {
                null
            }
            var data = ""
            try {
                // businessObj!! throws when business could not be read, and the catch absorbs
                // that.
                data = businessObj!!.optString("data")
            } catch (ignored: Exception) {
            }

            var adsId = ""
            try {
                adsId = businessObj!!.optString("adsId")
            } catch (ignored: Exception) {
            }

            val business = Business(data = data, adsId = adsId)
            return BusinessModel(title = title, business = business, action = action)
        } catch (e: Exception) {
            throw NullPointerException("解析异常")
        }
    }

    /**
     * 从 JSON 字符串创建业务信息 Model
     */
    fun getBusinessModel(jsonStr:String): BusinessModel {
        try {
            // Malformed JSON throws here and also ends in the NullPointerException at the end.
            val cellObject = JSONObject(jsonStr)
            var title = ""
            try {
                title = cellObject.optString("title")
            } catch (ignored: Exception) {
            }
            val eventObj = cellObject.optJSONObject("event")
            // A missing "event" object makes eventObj null and this call throw, which the outer
            // catch rethrows as NullPointerException.
            val action = eventObj.optString("action")
            val businessObj = eventObj.optJSONObject("business")
            var data = ""
            try {
                // businessObj is null when "event" has no "business" object, and the throw is
                // absorbed, leaving data empty.
                data = businessObj.optString("data")
            } catch (ignored: Exception) {
            }

            var adsId = ""
            try {
                adsId = businessObj.optString("adsId")
            } catch (ignored: Exception) {
            }

            val business = Business(data = data, adsId = adsId)
            return BusinessModel(title = title, business = business, action = action)
        } catch (e: Exception) {
            throw NullPointerException("解析异常")
        }
    }
}
