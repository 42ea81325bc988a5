/*
 * Writes a downsampled JPEG copy of an image file into DirUtils.cacheDir under the same name. The
 * image bounds are read first without decoding pixels, a sample size is chosen, and the bitmap is
 * decoded. JPEG quality then drops in steps of 10 until the output is small enough. Returns the
 * written file, or null if writing fails.
 */
package com.ixdalio.rx.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixdalio.rx.utils.DirUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

fun File.compress(): File? {
    var dataFile: File? = File(DirUtils.cacheDir, name)
    val bitmap = BitmapFactory.Options()
    bitmap.inJustDecodeBounds = true
    //只读取图片宽高
    BitmapFactory.decodeFile(absolutePath, bitmap)
    bitmap.inJustDecodeBounds = false
    var be = 1 //be=1表示不缩放
    var w = bitmap.outWidth
    var h = bitmap.outHeight
    // For example, 6500x4000 gives be = 2 (6500/3000 truncated). Square images, and images whose
    // longer side is 3000 or less, keep be = 1.
    be = if (w > h && w > 3000f) {//如果宽度大的话根据宽度固定大小缩放
        (bitmap.outWidth / 3000f).toInt()
    } else if (w < h && h > 3000f) {//如果高度高的话根据高度固定大小缩放
        (bitmap.outHeight / 3000f).toInt()
    } else {
        1
    }
    if (be <= 0) be = 1
    bitmap.inSampleSize = be //设置缩放比例
    val showBitmap = BitmapFactory.decodeFile(absolutePath, bitmap)
    var quality = 100
    var dataOutput = ByteArrayOutputStream()
    showBitmap.compress(Bitmap.CompressFormat.JPEG, 100, dataOutput)
    //循环判断如果压缩后图片是否大于1024kb,大于继续压缩
    while (dataOutput.toByteArray().size / 1024 > 1024) {
        //重置dataOutput
        dataOutput.reset()
        // Each pass re-encodes the same bitmap. Because the test uses whole kilobytes, the loop
        // stops once the output is under 1,049,600 bytes.
        quality -= 10
        //按quality压缩，把压缩后的数据存放到dataOutput中
        showBitmap.compress(Bitmap.CompressFormat.JPEG, quality, dataOutput)
    }
    try {
        //判断文件是否存在
        if (dataFile!!.exists()) {
            dataFile.delete()
        }
        //创建文件
        dataFile.createNewFile()
        //创建输出流
        val fos = FileOutputStream(dataFile)
        //写入文件
        fos.write(dataOutput.toByteArray())
        //刷新
        fos.flush()
        //关闭流
        fos.close()
        return dataFile
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}
