package com.intuit.mobilelib.imagecapture.common

import android.graphics.Rect
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF

/** Image rect the crop points belong to, and the crop quad itself. */
typealias CropPointsInfo = Pair<Rect, QuadrilateralF>
