/*
 * Stores per-item crop geometry and rotation for batch images in one private SharedPreferences
 * file, where each item owns a set of entries whose names are the item key plus a field name.
 * BatchPreference lazily opens the file and a single Editor that every write method reuses and
 * commits synchronously, while the nested BatchPrefKeys builds the entry names from its enum
 * constants. Reads rebuild a Rect and a QuadrilateralF from those entries, and return null unless
 * all crop entries are present.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PointF
import android.graphics.Rect
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF

class BatchPreference(val context: Context, val preferenceName: String) {


    /**
     * The file name is a fixed prefix plus preferenceName, so instances built with the same name
     * share the same stored data.
     */
    private val pref: SharedPreferences by lazy {
        context.getSharedPreferences("com.intuit.mobilelib.imagecapture.batch.${preferenceName}", Context.MODE_PRIVATE)
    }

    /**
     * One Editor is kept for the life of this object, and each write method ends with commit(), so
     * edits are written before the method returns.
     */
    private val edit: SharedPreferences.Editor by lazy {
        pref.edit()
    }

    /**
     * Removes every entry in this preference file, for all items, and not only for one key.
     */
    fun deleteAll() {
        edit.clear()
        edit.commit()
    }

    /**
     * allKeys covers all 13 enum constants, so both the rotation entry and the 12 crop entries of
     * this item are removed in one commit.
     */
    fun deleteItem(key: String) {
        val batchPrefKeys = BatchPrefKeys(key)
        batchPrefKeys.allKeys.forEach {
            edit.remove(it)
        }
        edit.commit()
    }

    fun getCropPoints(key: String): Pair<Rect, QuadrilateralF>? {
        // Only this constructor call passes pref, because validateCropPointKeyExist returns false
        // when pref is null.
        val batchPrefKeys = BatchPrefKeys(key, pref)
        if (!batchPrefKeys.validateCropPointKeyExist()) {
            return null
        }
        // Rect takes left, top, right, bottom in that order. The 0 defaults are never used here
        // because the check above requires all crop entries to exist.
        val cropRect: Rect = Rect(
                pref.getInt(batchPrefKeys.cropRectLeft, 0),
                pref.getInt(batchPrefKeys.cropRectTop, 0),
                pref.getInt(batchPrefKeys.cropRectRight, 0),
                pref.getInt(batchPrefKeys.cropRectBottom, 0))
        val topLeft: PointF = PointF(
                pref.getFloat(batchPrefKeys.cropQuadTopLeft_x, 0.0f),
                pref.getFloat(batchPrefKeys.cropQuadTopLeft_y, 0.0f)
        )
        val topRight: PointF = PointF(
                pref.getFloat(batchPrefKeys.cropQuadTopRight_x, 0.0f),
                pref.getFloat(batchPrefKeys.cropQuadTopRight_y, 0.0f)
        )
        val bottomLeft: PointF = PointF(
                pref.getFloat(batchPrefKeys.cropQuadBottomLeft_x, 0.0f),
                pref.getFloat(batchPrefKeys.cropQuadBottomLeft_y, 0.0f)
        )
        val bottomRight: PointF = PointF(
                pref.getFloat(batchPrefKeys.cropQuadBottomRight_x, 0.0f),
                pref.getFloat(batchPrefKeys.cropQuadBottomRight_y, 0.0f)
        )
        // The corners are passed as topLeft, topRight, bottomLeft, bottomRight, the same order in
        // which saveCropPoints reads them from the quadrilateral.
        val quadrilateralF: QuadrilateralF = QuadrilateralF(topLeft, topRight, bottomLeft, bottomRight)
        return Pair(cropRect, quadrilateralF)
    }

    /**
     * Returns 0 when no rotation has been saved for this key.
     */
    fun getRotation(key: String): Int {
        val batchPrefKeys = BatchPrefKeys(key)
        return pref.getInt(batchPrefKeys.rotation, 0)
    }

    /**
     * A null key or null points, as when auto-crop is off, writes nothing. Any earlier crop
     * entries for the key are left in place.
     */
    fun saveCropPoints(key: String?, cropPoints: Pair<Rect, QuadrilateralF>?) {
        if (key == null || cropPoints == null) {
            return
        }
        val batchPrefKeys = BatchPrefKeys(key)
        val cropRect = cropPoints.first
        val quadrilateralF = cropPoints.second
        edit.putInt(batchPrefKeys.cropRectLeft, cropRect.left)
        edit.putInt(batchPrefKeys.cropRectRight, cropRect.right)
        edit.putInt(batchPrefKeys.cropRectBottom, cropRect.bottom)
        edit.putInt(batchPrefKeys.cropRectTop, cropRect.top)
        edit.putFloat(batchPrefKeys.cropQuadTopLeft_x, quadrilateralF.topLeft.x)
        edit.putFloat(batchPrefKeys.cropQuadTopLeft_y, quadrilateralF.topLeft.y)
        edit.putFloat(batchPrefKeys.cropQuadTopRight_x, quadrilateralF.topRight.x)
        edit.putFloat(batchPrefKeys.cropQuadTopRight_y, quadrilateralF.topRight.y)
        edit.putFloat(batchPrefKeys.cropQuadBottomLeft_x, quadrilateralF.bottomLeft.x)
        edit.putFloat(batchPrefKeys.cropQuadBottomLeft_y, quadrilateralF.bottomLeft.y)
        edit.putFloat(batchPrefKeys.cropQuadBottomRight_x, quadrilateralF.bottomRight.x)
        edit.putFloat(batchPrefKeys.cropQuadBottomRight_y, quadrilateralF.bottomRight.y)
        edit.commit()
    }

    fun saveRotation(key: String, rotation: Int) {
        val batchPrefKeys = BatchPrefKeys(key)
        edit.putInt(batchPrefKeys.rotation, rotation)
        edit.commit()
    }

    /**
     * Maps one item key to its stored entry names. For example, key "abc" gives "abc-rotation" and
     * "abc-cropRectLeft". Because the names come from the enum constant names, renaming a constant
     * makes earlier saved values unreachable.
     */
    private class BatchPrefKeys(val key: String, val pref: SharedPreferences? = null) {

        /**
         * Returns true only when pref is set and every constant whose isCropPoint() is true has an
         * entry. The rotation entry is not required.
         */
        fun validateCropPointKeyExist(): Boolean{
            if (pref == null){
                return false
            }
            Keys.values().forEach {
                if (it.isCropPoint() && !pref.contains(buildKey(it.name))){
                    return false
                }
            }
            return true
        }
        /**
         * There are 13 constants. Every constant except rotation overrides isCropPoint() to return
         * true.
         */
        enum class Keys() {
            rotation,
            cropRectLeft {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropRectTop {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropRectRight {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropRectBottom {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropQuadTopLeft_x {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropQuadTopLeft_y {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropQuadTopRight_x {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropQuadTopRight_y {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropQuadBottomLeft_x {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropQuadBottomLeft_y {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropQuadBottomRight_x {
                override fun isCropPoint(): Boolean {
                    return true
                }
            },
            cropQuadBottomRight_y {
                override fun isCropPoint(): Boolean {
                    return true
                }
            };

            open fun isCropPoint(): Boolean {
                return false
            }
        }

        /**
         * Entry names for all constants, crop and rotation alike. This list is used for deletion.
         */
        val allKeys: List<String>
            get() = Keys.values().map { buildKey(it.name) }

        private fun buildKey(propertyName: String): String {
            return "$key-$propertyName"
        }

        val rotation: String
            get() = buildKey(Keys.rotation.name)
        val cropRectLeft: String
            get() = buildKey(Keys.cropRectLeft.name)
        val cropRectTop: String
            get() = buildKey(Keys.cropRectTop.name)
        val cropRectRight: String
            get() = buildKey(Keys.cropRectRight.name)
        val cropRectBottom: String
            get() = buildKey(Keys.cropRectBottom.name)
        val cropQuadTopLeft_x: String
            get() = buildKey(Keys.cropQuadTopLeft_x.name)
        val cropQuadTopLeft_y: String
            get() = buildKey(Keys.cropQuadTopLeft_y.name)
        val cropQuadTopRight_x: String
            get() = buildKey(Keys.cropQuadTopRight_x.name)
        val cropQuadTopRight_y: String
            get() = buildKey(Keys.cropQuadTopRight_y.name)
        val cropQuadBottomLeft_x: String
            get() = buildKey(Keys.cropQuadBottomLeft_x.name)
        val cropQuadBottomLeft_y: String
            get() = buildKey(Keys.cropQuadBottomLeft_y.name)
        val cropQuadBottomRight_x: String
            get() = buildKey(Keys.cropQuadBottomRight_x.name)
        val cropQuadBottomRight_y: String
            get() = buildKey(Keys.cropQuadBottomRight_y.name)
    }
}
