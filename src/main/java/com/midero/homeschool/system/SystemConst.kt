/*
 * Resolves the app's storage paths under external files, creates its working directories and
 * unpacks the bundled H5StaticRes.zip asset into the base directory. The paths stay empty until
 * resolveDirs runs, and ensureDirs triggers that when baseDir has not yet been resolved. init must
 * run before anything depends on these folders.
 */
package com.midero.homeschool.system

import android.content.Context
import android.os.Environment
import com.midero.toolkit.thirdparty.reactivex.RxHelper
import com.midero.toolkit.thirdparty.reactivex.RxObserver
import com.qfleng.cryptokit.CryptoHelper
import java.io.File

/**
 *      1. 应用在系统的路径结果
 *      2. H5资源初始化
 */
object SystemConst {
    var baseDir: String = ""
        private set
    var cameraDir: String = ""
        private set
    var imageDir: String = ""
        private set
    var tmpDir: String = ""
        private set
    var appDir: String = ""
        private set
    private var fontDir: String = ""
    var h5Dir: String = ""
        private set
    private var soundDir: String = ""
    var adImageDir: String = ""
        private set

    /** Where the reading pen's audio packs are unpacked, one folder per pack id. */
    fun getAudioPackPath(): String = "$baseDir/audio_pack"

    //blank html page in assets
    val blankUrl = "file:///android_asset/blank.html"

    private fun ensureDirs(context: Context) {
        // Paths are resolved once, and later calls keep the stored values.
        if (baseDir.length == 0) {
            resolveDirs(context)
        }
        // ensureDir creates a single level, so baseDir must exist before the folders under it are
        // made.
        ensureDir(baseDir)
        ensureDir(imageDir)
        ensureDir(appDir)
        ensureDir(fontDir)
        ensureDir(soundDir)
        ensureDir(tmpDir)
        ensureDir(adImageDir)
    }

    fun ensureDir(str: String) {
        val file = File(str)
        if (file.exists() && file.isDirectory) {
            return
        }
        // This is reached when the path is missing or is a file. mkdir creates no parent folders.
        if (!file.isDirectory) {
            file.mkdir()
        }
    }

    fun resolveDirs(ctx: Context) {
        // getExternalFilesDir returns null when external storage is unavailable, and the !! turns
        // that into an exception here.
        baseDir = ctx.getExternalFilesDir(null)!!.absolutePath + "/app_data"
        cameraDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.absolutePath + "/Camera"
        imageDir = baseDir + "/image"
        tmpDir = baseDir + "/tmp"
        appDir = baseDir + "/app"
        fontDir = baseDir + "/font"
        h5Dir = baseDir + "/H5StaticRes"
        soundDir = baseDir + "/sound"
        adImageDir = baseDir + "/AD_image"
    }

    fun init(ctx: Context, complete: () -> Unit) {
        ensureDirs(ctx)
        // The unzip runs through RxHelper, and complete is called from the observer's callback.
        // Callers must therefore not assume the H5 files exist when init returns.
        RxHelper.execute({
            CryptoHelper.unZip(ctx.assets, "H5StaticRes.zip", baseDir)
        }, RxObserver<Boolean>({
            complete.invoke()
        }))
    }
}
