/*
 * Keeps a device directory of model files in step with an assets folder. extractModels first
 * compares version.txt in the assets folder with the copy in modelsPath and extracts again when
 * they differ; only when the versions match does it check that each asset file name exists locally
 * and extract if one is missing. The result is true whenever an extraction ran, and IOExceptions
 * from reading or extracting reach the caller.
 */
package com.weltarix.facesdk.util

import android.content.Context
import android.util.Log

import java.io.IOException

object ModelsUtil {

    private const val TAG = "ModelsUtil"

    private const val VERSION_FILE = "version.txt"

    /**
     * Extracts at most once per call, because the missing-file check runs only when the version
     * check did nothing.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun extractModels(context: Context, assetsModel: String, modelsPath: String): Boolean {
        var isUpdated = updateExtractModels(context,assetsModel, modelsPath)
        if(!isUpdated) {
            isUpdated = missModelFileExtractModels(context,assetsModel, modelsPath)
        }

        return isUpdated
    }

    /**
     * Returns false without touching any files when the versions match.
     */
    private fun updateExtractModels(context: Context,assetsModel: String, modelsPath: String): Boolean {
        if (isSameVersion(context,assetsModel, modelsPath)) {
            return false
        }
        Log.d(TAG, "extractModels: local version is not same with assets version")
        AssetFileUtil.extract(context, assetsModel, modelsPath)
        return true
    }

    private fun missModelFileExtractModels(context: Context,assetsModel: String, modelsPath: String): Boolean {
        if (!missModelFile(context, assetsModel, modelsPath)) {
            Log.d(TAG, "extractModels: no need to extract models to device")
            return false
        }
        Log.d(TAG, "extractModels: miss model file")
        AssetFileUtil.extract(context, assetsModel, modelsPath)
        return true
    }

    @JvmStatic
    @Throws(IOException::class)
    fun isSameVersion(context: Context,assetsModel: String, modelsPath: String): Boolean {
        // Versions are compared with ==, so by string content rather than by order; an older asset
        // version also triggers extraction.
        val assetsVersion = AssetFileUtil.readFileContent(context, assetsModel, VERSION_FILE)
        val localVersion = FileUtil.readFileContent(modelsPath, VERSION_FILE)
        Log.d(TAG, "extractModels: localVersion $localVersion, assetsVersion $assetsVersion")
        return localVersion == assetsVersion
    }

    @JvmStatic
    @Throws(IOException::class)
    fun missModelFile(context: Context,assetsModel: String, modelsPath: String): Boolean {
        // Only names are compared, not sizes or contents, so a damaged local file with the right
        // name passes; an empty asset list returns false.
        val assetFiles = AssetFileUtil.list(context, assetsModel)
        val localFiles = FileUtil.list(modelsPath)
        // Each asset name is searched linearly in the local list, e.g. assets [a, b] with local
        // [a] returns true at b.
        for (assetFile in assetFiles) {
            var isExist = false
            for (localFile in localFiles) {
                if (assetFile == localFile) {
                    isExist = true
                    break
                }
            }
            if (!isExist) {
               Log.d(TAG, "missModelFile: can not found $assetFile")
                return true
            }
        }
        return false
    }

}
